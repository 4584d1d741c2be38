/*
 * Answers item loading for a LineItem by asking offer strategies in a fixed order: free-number,
 * amount, then quantity. The first strategy whose hasProducts accepts the item does the work, so
 * insertion order decides when more than one would accept. Both methods return null when none
 * accepts.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;

import java.util.ArrayList;

import ptc.sfa.new1.offer.AmountOfferStrategy;
import ptc.sfa.new1.offer.FreeNumberOfferStrategy;
import ptc.sfa.new1.offer.QuantityOfferStrategy;

public class PricingEngine implements Callbacks.ItemLoader {

    ArrayList<ProductRepository> rules=new ArrayList<>();

    public PricingEngine(Context context) {
        rules.add(new FreeNumberOfferStrategy(context));
        rules.add(new AmountOfferStrategy(context));
        rules.add(new QuantityOfferStrategy(context));
    }


    @Override
    public ItemInfo loadInvoice(LineItem m, int index) {
        for (int j = 0; j < rules.size(); j++) {
            ProductRepository rule = rules.get(j);
            if (rule.hasProducts(m)) {
                ItemInfo info = rule.findProduct(m,index);
                return info;
            }
        }
        return null;
    }


    @Override
    public ArrayList<OrderLine> loadItems(LineItem m, int start, int end) {
        for (int j=0;j<rules.size();j++) {
            ProductRepository rule=rules.get(j);
            if (rule.hasProducts(m)) {
                ArrayList<OrderLine> items=rule.findProducts(m,start,end);
                return items;
            }
        }
        return null;
    }

}
