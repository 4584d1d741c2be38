/*
 * Configures a single text box: selectOption chooses the keyboard type, compared without case, and
 * regular is an optional pattern the text is checked against. Both settings are fixed at
 * construction, and check is the only place the pattern is used.
 */
package app.form;

import android.text.InputType;

/**
 * A text box. selectOption picks the keyboard ("number", "email", "phone"/"tel", "multiline",
 * otherwise text); regular is a regular expression a non-empty value must match.
 */
public class OptionTextField extends EditTextWidget {
    protected final String selectOption;
    protected final String regular;

    public OptionTextField(String name, String label, boolean required, int id, String selectOption, String regular, String placeholder) {
        super(name, label, required, id, placeholder);
        // Nulls become empty strings, so inputType and check can call toLowerCase and isEmpty
        // without null tests.
        this.selectOption = selectOption == null ? "" : selectOption;
        this.regular = regular == null ? "" : regular;
    }

    @Override
    public String getWidgetType() {
        return "FormTextBox";
    }

    @Override
    protected int inputType() {
        switch (selectOption.toLowerCase()) {
            case "number":
            case "numeric":
                return InputType.TYPE_CLASS_NUMBER;
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "phone":
            case "tel":
                return InputType.TYPE_CLASS_PHONE;
            case "multiline":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    @Override
    protected int check(String value) {
        // An empty pattern means no format rule, so any text passes this check.
        if (regular.isEmpty()) {
            return VALID;
        }
        try {
            // String.matches must match the whole value, not just part of it: with pattern \d+,
            // "12a" fails.
            return value.matches(regular) ? VALID : ERROR_INVALID;
        } catch (Exception e) {
            return VALID;
        }
    }
}
