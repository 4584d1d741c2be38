/*
 * Builds order lines for offers with a positive price, a zero total and no multiplier. hasProducts
 * picks out that kind of offer. findProducts then emits a sold line for the ordered quantity and a
 * free line for the count from OfferDao.calculateFreeItems.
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

public class AmountOfferStrategy implements ProductRepository {
    Context context;

    public AmountOfferStrategy(Context context) {
        this.context = context;
    }


    @Override
    public boolean hasProducts(LineItem offer) {

        // compareTo returning 1 means strictly greater; this test matches
        // DiscountOfferRule.isEligible.
        if (offer.getPrice().compareTo(BigDecimal.ZERO) ==1
                &&offer.getTotal().compareTo(BigDecimal.ZERO)==0
                &&offer.getMultiplier()==0)return true;

        return false;
    }

    @Override
    public ItemInfo findProduct(LineItem offer, int extra) {
        return null;
    }

    /**
     * calculateFreeItems is called directly, so, unlike with getFreeItems, offers marked visible
     * still get free items.
     */
    @Override
    public ArrayList<OrderLine> findProducts(LineItem offer, int extra, int idTransaction) {

        ArrayList<OrderLine> results = new ArrayList<>();

        OfferDao offerDAO = new OfferDao(context);
        OfferLineFactory offerFactory = new OfferLineFactory( context, DatabaseHelper.getInstance(context));

        int freeItems = offerDAO.calculateFreeItems( offer , extra );

        if (extra >0)
        results.add( offerFactory.create( offer.minValue, offer.state , offer.getBaseAmount() ,  offer.position  , offer.skipCount , offer.getUnitsPerPack() , extra , idTransaction ,  BigDecimal.ZERO , null, null  )) ;

        // The free line carries offer.price where the sold line carries zero; a line is left out
        // when its count is zero, so the list may come back empty.
        if (freeItems > 0)
            results.add( offerFactory.create( offer.minValue,  offer.getState() , offer.getBaseAmount(),  offer.getPosition(), offer.getSkipCount(), offer.getUnitsPerPack(), freeItems, idTransaction, offer.price, null, null) );

        return results;
    }


}
