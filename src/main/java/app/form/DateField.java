/*
 * Shows the picked Jalali date as text under the label. Tapping the text opens a dialog with a
 * PersianDatePicker, and its OK button writes the picked date back through setValue. Once the view
 * exists, the text in dateView is the value, so the picker starts from whatever the field shows.
 */
package app.form;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ptc.sfa.Tools.PersianDate;
import ptc.sfa.Tools.PersianDatePicker;
import ptc.sfa.enterprise.R;

/**
 * A Jalali date picked in a dialog; the value is "yyyy/MM/dd".
 */
public class DateField extends FormWidget {
    protected TextView dateView;

    public DateField(String name, String label, boolean required, int id) {
        super(name, label, required, id);
    }

    @Override
    public String getWidgetType() {
        return "FormDate";
    }

    @Override
    public void createView(Context context) {
        super.createView(context);
        dateView = new TextView(context);
        dateView.setId(getBaseId() + 1);
        dateView.setLayoutParams(belowLabel());
        // 8 dp turned into pixels: a density of 2 gives 16 px of padding on each side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        dateView.setPadding(pad, pad, pad, pad);
        dateView.setHint(R.string.date);
        dateView.setOnClickListener(v -> pickDate(context));
        layout.addView(dateView);
        setClearListener(v -> dateView.setText(""));
    }

    private void pickDate(Context context) {
        final PersianDatePicker picker = new PersianDatePicker(context);
        String current = getValue();
        // Only a value of three slash-separated numbers preselects the picker. Anything else,
        // including the empty value or a part that is not a number, leaves the picker as it
        // starts.
        String[] parts = current.split("/");
        if (parts.length == 3) {
            try {
                picker.setDisplayPersianDate(new PersianDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
            } catch (NumberFormatException ignored) {
            }
        }
        new AlertDialog.Builder(context).setView(picker)
                .setPositiveButton(R.string.btnOk, (dialog, which) -> setValue(picker.getDisplayPersianDate().format()))
                .setNegativeButton(R.string.btncancel, null)
                .show();
    }

    @Override
    public String getValue() {
        // Before createView this returns the value held by FormWidget, so build can carry it into
        // the new view.
        return dateView == null ? super.getValue() : dateView.getText().toString();
    }

    @Override
    public void setValue(String value) {
        // The value is held in the base as well, so setting it before the view exists is not lost.
        super.setValue(value);
        if (dateView != null) {
            dateView.setText(value);
        }
    }
}
