/*
 * Accepts a signed whole number within min and max, both inclusive. The keyboard allows digits and
 * a sign, and check rejects text that does not parse or lies outside the bounds.
 */
package app.form;

import android.text.InputType;

/**
 * A whole number between min and max (Integer.MIN_VALUE / MAX_VALUE: no bound).
 */
public class NumberField extends EditTextWidget {
    protected final int min;
    protected final int max;

    public NumberField(String name, String label, boolean required, int id, int min, int max, String placeholder) {
        super(name, label, required, id, placeholder);
        this.min = min;
        this.max = max;
    }

    @Override
    public String getWidgetType() {
        return "FormNumber";
    }

    @Override
    protected int inputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
    }

    @Override
    protected int check(String value) {
        try {
            // Parsing as long lets text beyond int range, such as 3000000000, still parse and then
            // fail the bounds test. Text beyond long range goes to the catch and is also rejected.
            long number = Long.parseLong(value);
            return number < min || number > max ? ERROR_INVALID : VALID;
        } catch (NumberFormatException e) {
            return ERROR_INVALID;
        }
    }
}
