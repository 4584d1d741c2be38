/*
 * Flags an offer as a discount when its price is positive and both its total and its multiplier
 * are zero; describe always returns the same label.
 */
package ptc.sfa.new1.offer;

import java.math.BigDecimal;

import ptc.sfa.new1.Classes.Callbacks;
import ptc.sfa.new1.Classes.LineItem;

public class DiscountOfferRule implements Callbacks.EligibilityChecker {
    @Override
    public boolean isEligible(LineItem offer) {
        return offer.getPrice().compareTo(BigDecimal.ZERO) == 1
                && offer.getTotal().compareTo(BigDecimal.ZERO) == 0
                && offer.getMultiplier() == 0;
    }

    @Override
    public String describe(LineItem offer) {
        return "discount";
    }
}
