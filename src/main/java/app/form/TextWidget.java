package app.form;

import android.text.InputType;

/**
 * A free text answer of several lines; plainText is shown as its hint.
 */
public class TextWidget extends EditTextWidget {

    public TextWidget(String name, String label, boolean required, int id, String plainText) {
        super(name, label, required, id, plainText);
    }

    @Override
    public String getWidgetType() {
        return "FormText";
    }

    @Override
    protected int inputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }
}
