/*
 * Builds order lines for offers with a positive total, zero price and no multiplier, a kind that
 * cannot overlap the amount and free-number offers. findProducts returns a sold line for extra and
 * a free line for the count from calculateFreeItems.
 */
package ptc.sfa.new1.offer;

import android.content.Context;

import welriDex.DatabaseHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

import ptc.sfa.new1.Classes.ItemInfo;
import ptc.sfa.new1.Classes.LineItem;
import ptc.sfa.new1.Classes.OfferLineFactory;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.Classes.ProductRepository;

public class QuantityOfferStrategy implements ProductRepository {
    Context context;

    public QuantityOfferStrategy(Context context) {
        this.context = context;
    }


    @Override
    public boolean hasProducts(LineItem offer) {

        if (offer.getTotal().compareTo(BigDecimal.ZERO) == 1
                && offer.getPrice().compareTo(BigDecimal.ZERO) == 0
                && offer.getMultiplier() == 0) return true;

        return false;
    }

    @Override
    public ItemInfo findProduct(LineItem offer, int extra) {
        return null;
    }


    @Override
    public ArrayList<OrderLine> findProducts(LineItem offer, int extra, int idTransaction) {

        ArrayList<OrderLine> results = new ArrayList<>();

        OfferDao offerDAO = new OfferDao(context);
        OfferLineFactory offerFactory = new OfferLineFactory(context, DatabaseHelper.getInstance(context));


        // Called directly, so offers marked visible still yield free items.
        int freeItems = offerDAO.calculateFreeItems(offer, extra);

        if (extra > 0)
            results.add(offerFactory.create(offer.minValue, offer.state, offer.getBaseAmount(), offer.position, offer.skipCount, offer.getUnitsPerPack(), extra, idTransaction, BigDecimal.ZERO, null, null  ));

        // The free line takes offer.getTotal() as its third argument, where the amount strategy
        // passes the base amount; either line is skipped when its count is zero, so an empty list
        // is possible.
        if (freeItems > 0)
            results.add(offerFactory.create(offer.minValue, offer.getState(), offer.getTotal(), offer.getPosition(), offer.getSkipCount(), offer.getUnitsPerPack(), freeItems, idTransaction, offer.price, null, null ));

        return results;
    }

}
