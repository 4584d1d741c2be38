package ptc.sfa.new1.offer;

import java.math.BigDecimal;
import java.util.ArrayList;

import ptc.sfa.new1.Classes.Callbacks;
import ptc.sfa.new1.Classes.LineItem;

/**
 * Names the kind of an offer by asking a chain of rules in turn: free items ("freeNumber"),
 * a discount ("discount", DiscountOfferRule) or a special price ("specialPrice"). The first rule
 * that accepts the offer gives the label; an offer no rule accepts gets "".
 */
public class RuleChainResolver implements Callbacks.LabelProvider {

    private final ArrayList<Callbacks.EligibilityChecker> rules = new ArrayList<>();

    public RuleChainResolver() {
        rules.add(new FreeNumberRule());
        rules.add(new DiscountOfferRule());
        rules.add(new SpecialPriceRule());
    }

    @Override
    public String label(LineItem item) {
        for (Callbacks.EligibilityChecker rule : rules) {
            if (rule.isEligible(item))
                return rule.describe(item);
        }
        return "";
    }

    /** Same condition as FreeNumberOfferStrategy.hasProducts. */
    static class FreeNumberRule implements Callbacks.EligibilityChecker {
        @Override
        public boolean isEligible(LineItem offer) {
            return offer.getMultiplier() > 0
                    && offer.getPrice().compareTo(BigDecimal.ZERO) == 0
                    && offer.getTotal().compareTo(BigDecimal.ZERO) == 0;
        }

        @Override
        public String describe(LineItem offer) {
            return "freeNumber";
        }
    }

    /** Same condition as QuantityOfferStrategy.hasProducts. */
    static class SpecialPriceRule implements Callbacks.EligibilityChecker {
        @Override
        public boolean isEligible(LineItem offer) {
            return offer.getTotal().compareTo(BigDecimal.ZERO) == 1
                    && offer.getPrice().compareTo(BigDecimal.ZERO) == 0
                    && offer.getMultiplier() == 0;
        }

        @Override
        public String describe(LineItem offer) {
            return "specialPrice";
        }
    }
}
