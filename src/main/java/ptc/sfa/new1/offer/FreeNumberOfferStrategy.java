/*
 * Handles offers that give free items: a positive multiplier with zero price and zero total.
 * findProduct checks stock, order limits and the offer range for the sold plus free quantity, then
 * reports either the counts or the joined error messages. findProducts builds the sold line and a
 * free line that points to it through their notes.
 */
package ptc.sfa.new1.offer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import welriDex.DatabaseHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.ItemInfo;
import ptc.sfa.new1.Classes.LineItem;
import ptc.sfa.new1.Classes.OfferLineFactory;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.Classes.ProductRepository;

public class FreeNumberOfferStrategy implements ProductRepository {
    Context context;

    public FreeNumberOfferStrategy(Context context) {
        this.context = context;
    }

    @Override
    public boolean hasProducts(LineItem offer) {

        // This kind cannot overlap the amount and quantity kinds, because both of those require a
        // zero multiplier.
        if (offer.getMultiplier() > 0 && offer.getPrice().compareTo(BigDecimal.ZERO) == 0 && offer.getTotal().compareTo(BigDecimal.ZERO) == 0) {

            Log.d("offer", "freeNum Matched");
            return true;
        }

        return false;
    }


    @Override
    public ItemInfo findProduct(LineItem offer, int extra) {

        OrderLimitValidator validator = new OrderLimitValidator(context);
        OfferDao offerDAO = new OfferDao(context);

        String orderMinMax = validator.getOrderCountError(offer.getMinValue(), OrderLimitValidator.isOverSale(), offer.getUnitsPerPack(), extra);
        String offerMinMax = validator.getOfferRangeError(offer, extra);
        // getFreeItems yields zero for visible offers, so in that case the stock check covers only
        // extra.
        int freeItems = offerDAO.getFreeItems(offer, extra);

        OfferAlgorithm errorCode = null;
        String message = "";

        // Each failing check overwrites errorCode, so the last failing one wins, while all
        // messages are joined with newlines. For example, if stock and the offer range both fail,
        // the code is offerAlg and the message has two lines.
        if (!validator.checkQuantity(offer.getMinValue(), (offer.getState()), OrderLimitValidator.isOverSale(), offer.getUnitsPerPack(), extra + freeItems)) {

            errorCode = OfferAlgorithm.stock;
            message = context.getString(R.string.err_product_stock);
        }

        if (orderMinMax != null) {

            errorCode = OfferAlgorithm.minMax;
            if (!TextUtils.isEmpty(message))
                message += "\n";
            message += orderMinMax;
        }

        if (offerMinMax != null) {
            errorCode = OfferAlgorithm.offerAlg;
            if (!TextUtils.isEmpty(message))
                message += "\n";
            message += offerMinMax;
        }

        if (errorCode != null) {

            Log.d("offer", "freeNum has error: " + message);
            return new ItemInfo(0, 0, message, true);
        }

        // Success carries the sold count and the free count.
        return new ItemInfo(extra,freeItems, null,  false);
    }



    @Override
    public ArrayList<OrderLine> findProducts(LineItem offer, int extra, int idTransaction) {

        ArrayList<OrderLine> results = new ArrayList<>();

        OfferDao offerDAO = new OfferDao(context);
        OfferLineFactory offerFactory = new OfferLineFactory(context, DatabaseHelper.getInstance(context));

        int freeItems = offerDAO.getFreeItems(offer, extra);
        // Stays 0 when nothing is sold, so a free line on its own refers to 0.
        int refId = 0;

        if (extra > 0) {

            OrderLine item = offerFactory.create(offer.minValue, offer.state, offer.getBaseAmount(), offer.position, offer.skipCount, offer.getUnitsPerPack(), extra, idTransaction, BigDecimal.ZERO, null, null );
            // The sold line's id is looked up through the factory and written into its note.
            refId = calculateRefId(item);
            item.setNote("TTT" + refId);

            results.add(item);

        }

        // the free line points back to the sold line
        if (freeItems > 0)
        {
            // Unlike the sold line, this passes zero as the third argument and offer.price where
            // the sold line passes zero.
            OrderLine item = offerFactory.create( offer.minValue, offer.getState(), BigDecimal.ZERO, offer.getPosition(), offer.getSkipCount(), offer.getUnitsPerPack(), freeItems, idTransaction, offer.price, null, null );
            item.setNote(String.format(Locale.US, "{idRefrence:%d}", refId));
            results.add(item);
        }
        return results;
    }

    /**
     * findId signals no match with Integer.MIN_VALUE, and the factory's last id is used instead.
     */
    private int calculateRefId(OrderLine line) {

        OfferLineFactory offerFactory = new OfferLineFactory( context, DatabaseHelper.getInstance( context ) );

        int refId = offerFactory.findId(line);
        if (refId == Integer.MIN_VALUE) refId = offerFactory.getLastId();
        return refId;
    }

}
