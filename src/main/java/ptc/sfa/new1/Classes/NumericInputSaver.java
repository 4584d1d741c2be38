/*
 * Parses the number typed into an EditText and saves it as the discount of a temporary order line,
 * then runs an optional callback. Invalid input shows a must-enter-number toast, and any other
 * failure shows its message in a toast. Nothing is saved when no order line is given.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.widget.EditText;

import java.math.BigDecimal;

import welriDex.Toaster;
import ptc.sfa.enterprise.R;

public class NumericInputSaver {

    private Activity activity;
    private EditText numericField;
    private BigDecimal parsedDecimal;
    private CartItem cartItem;
    private RequestType orderType;
    private boolean productIsDaily;
    private OrderLine orderItem;
    private Runnable onSavedCallback;


    NumericInputSaver(Activity hostActivity, EditText editText, CartItem currentItem, RequestType currentOrderType, boolean isDaily, OrderLine item, Runnable afterSave) {
        activity = hostActivity;
        numericField = editText;
        cartItem = currentItem;
        orderType = currentOrderType;
        productIsDaily = isDaily;
        orderItem = item;
        onSavedCallback = afterSave;
    }

    private void parseInput() throws NumberFormatException {
        String rawValue = numericField.getText().toString();
        // Text that AppUtils.isDecimal rejects raises NumberFormatException, which save turns into
        // a toast.
        if (!AppUtils.isDecimal(rawValue)) {
            throw new NumberFormatException();
        }

        // Accepted text that is blank or "0" after trimming becomes zero and the field is reset to
        // "0"; for example, " 0 " is shown as "0".
        if (!rawValue.trim().equals("") && !rawValue.trim().equals("0")) {
            parsedDecimal = AppUtils.parseDecimal(rawValue);
        } else {
            parsedDecimal = BigDecimal.ZERO;
            numericField.setText("0");
        }
    }

    void save() {
        try {
            parseInput();
            if(orderItem != null ) {
                // The field's tag is set to the line's quantity before the discount is written.
                numericField.setTag(String.valueOf(orderItem.quantity));
                // The row is chosen by orderItem.count, and the value is written as the
                // BigDecimal's text.
                AppHelper.getTempOrderTable().updateDiscount(orderItem.count, parsedDecimal.toString());
                if(onSavedCallback != null){
                    onSavedCallback.run();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toaster.show(activity, AppHelper.getStringResource(R.string.must_enter_number));
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.show(activity, e.getMessage());
        }
    }
}
