/*
 * Displays a block of text with a thin grey rule beneath it, stacked under the label in the base
 * layout. It carries no answer, and validate always returns VALID.
 */
package app.form;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * A block of text with a line under it, between fields; it has no value.
 */
public class SeparatorWidget extends FormWidget {
    protected final String plainText;

    public SeparatorWidget(String name, String label, boolean required, int id, String plainText) {
        // The required argument is ignored; false is passed so this block is never required.
        super(name, label, false, id);
        this.plainText = plainText;
    }

    @Override
    public String getWidgetType() {
        return "FormTextBlock";
    }

    @Override
    public void createView(Context context) {
        super.createView(context);
        TextView body = new TextView(context);
        // The id is needed so the rule below can be placed BELOW this text by id.
        body.setId(getBaseId() + 1);
        body.setText(plainText);
        body.setLayoutParams(belowLabel());
        layout.addView(body);
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) context.getResources().getDisplayMetrics().density));
        params.addRule(android.widget.RelativeLayout.BELOW, body.getId());
        line.setLayoutParams(params);
        layout.addView(line);
    }

    @Override
    public int validate(boolean showError) {
        return VALID;
    }
}
