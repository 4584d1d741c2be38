/*
 * Puts an EditText under the label, reads and writes the value through its text, and validates in
 * two steps: emptiness against required, then the subclass rule in check. Subclasses change only
 * inputType and check, and the methods here read both.
 */
package app.form;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * A form field typed into an EditText under its label; the base of the text and number fields.
 */
abstract class EditTextWidget extends FormWidget {
    protected EditText editText;
    protected final String placeholder;

    EditTextWidget(String name, String label, boolean required, int id, String placeholder) {
        super(name, label, required, id);
        this.placeholder = placeholder;
    }

    /** The input type of the EditText. */
    protected int inputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    public void createView(Context context) {
        super.createView(context);
        editText = new EditText(context);
        editText.setId(getBaseId() + 1);
        editText.setLayoutParams(belowLabel());
        // inputType() is read here on each build, so a subclass override applies to every new
        // EditText.
        editText.setInputType(inputType());
        if (placeholder != null) {
            editText.setHint(placeholder);
        }
        layout.addView(editText);
        setClearListener(v -> editText.setText(""));
    }

    @Override
    public String getValue() {
        // Before the view exists, this falls back to the value held by FormWidget.
        return editText == null ? super.getValue() : editText.getText().toString();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        if (editText != null) {
            editText.setText(value);
        }
    }

    /** The rule of the field for a non-empty value: VALID or ERROR_INVALID. */
    protected int check(String value) {
        return VALID;
    }

    @Override
    public int validate(boolean showError) {
        int result;
        if (isEmpty()) {
            result = required ? ERROR_REQUIRED : VALID;
        } else {
            // check sees only non-empty trimmed text; a value of only spaces counts as empty and
            // never reaches it.
            result = check(getValue().trim());
        }
        markError(showError, result);
        if (showError && editText != null) {
            // The EditText shows "*" for a missing required value and "!" for a broken rule; null
            // removes an earlier mark.
            editText.setError(result == VALID ? null : (result == ERROR_REQUIRED ? "*" : "!"));
        }
        return result;
    }
}
