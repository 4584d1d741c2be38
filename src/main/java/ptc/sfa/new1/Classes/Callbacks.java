/*
 * Groups callback interfaces through which other code supplies labels, eligibility checks, integer
 * mapping, validation and item loading, and receives save, success or failure, boolean,
 * amount-change and confirm or cancel results; none of them holds state.
 */
package ptc.sfa.new1.Classes;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Callbacks {

    public interface LabelProvider {
        String label(LineItem item);
    }


    public interface EligibilityChecker {
        boolean isEligible(LineItem item);
        String describe(LineItem item);
    }


    public interface IntMapper {
        int mapValue(int value);
    }


    public interface Validator {
        ItemInfo validate();
    }


    public interface SaveListener {
        void onSaved(ItemInfo result);
    }


    public interface ResultListener {
        void onSuccess();
        void onFailure();
    }


    public interface ItemLoader {
        ItemInfo loadInvoice(LineItem item, int type);
        ArrayList<OrderLine> loadItems(LineItem item, int startIndex, int arg);
    }


    public interface BoolListener {
        void onResult(boolean result);
    }


    public interface AmountListener {
        /**
         * Implementers get an index, then the new amount before the previous one; both are
         * BigDecimal, so swapping them compiles silently.
         */
        void onAmountChanged(int index, BigDecimal newValue, BigDecimal oldValue);
    }


    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }
}
