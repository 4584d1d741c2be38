/*
 * Shows a bold heading between form fields: it draws its label text in bold at size 16 and always
 * reports VALID from validate.
 */
package app.form;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A heading (legend) between fields; it has no value.
 */
public class LabelWidget extends FormWidget {

    public LabelWidget(String name, String text, boolean required, int id) {
        // The required argument is ignored and false is passed, so a heading is never marked
        // required, whatever the caller asks.
        super(name, text, false, id);
    }

    @Override
    public String getWidgetType() {
        return "FormLegend";
    }

    @Override
    public void createView(Context context) {
        super.createView(context);
        labelView.setText(label);
        labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
        labelView.setTextSize(16);
    }

    @Override
    public int validate(boolean showError) {
        return VALID;
    }
}
