/*
 * Shows a dialog that asks for a date range, either one of the DatePreset values picked in a
 * spinner or a custom start and end typed into two fields. The spinner starts at the preset given
 * to the constructor, and choosing CustomDate reveals the row holding the two fields. OK builds a
 * DateRangeFilter from the choice and passes its bounds and the preset's code to the listener,
 * while Clear and Cancel only dismiss the dialog and notify.
 */
package welriDex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.DateRangeFilter;

/**
 * Asks for a date range: a preset (today, yesterday, this week, ... see DatePreset) or a custom
 * start and end date. OK reports the range's bounds and the preset code; Clear (shown when
 * clearable) and Cancel report that no range was chosen.
 */
public class DateRangeDialog extends Dialog {

    /** Receives the outcome of the dialog. */
    public interface DateSelectListener {
        /**
         * Called after the dialog is dismissed; start and end come from DateRangeFilter's getters,
         * so for a preset other than CustomDate they are whatever the filter returns for that
         * preset.
         */
        void onDateSelected(String start, String end, int presetCode);

        void onClear();

        void onCancel();
    }

    private final boolean clearable;
    /**
     * Preset index to show first; onCreate clamps it into the spinner's range before selecting it.
     */
    private final int presetCode;
    private final DateSelectListener listener;

    public DateRangeDialog(Context context, boolean clearable, int presetCode, DateSelectListener listener) {
        super(context);
        this.clearable = clearable;
        this.presetCode = presetCode;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d2_date_range_dialog);
        setTitle(R.string.d2_date_range);
        final Spinner presetSpinner = findViewById(R.id.spDatePreset);
        final EditText startText = findViewById(R.id.etRangeStart);
        final EditText endText = findViewById(R.id.etRangeEnd);
        final View customRow = findViewById(R.id.llCustomRange);
        Button okButton = findViewById(R.id.btnRangeOk);
        Button clearButton = findViewById(R.id.btnRangeClear);
        Button cancelButton = findViewById(R.id.btnRangeCancel);

        final DatePreset[] presets = DatePreset.values();
        String[] names = getContext().getResources().getStringArray(R.array.d2_date_presets);
        presetSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, names));
        // Clamps the code into the presets' index range: if there were eight presets, a code of 12
        // would select index 7 and -1 would select 0.
        presetSpinner.setSelection(Math.max(0, Math.min(presets.length - 1, presetCode)));
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions map to DatePreset.values() by index, so the string array's
                // order must match the enum's order.
                customRow.setVisibility(presets[position] == DatePreset.CustomDate ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Clear is hidden unless the caller asked for a clearable dialog, so onClear only fires in
        // that case.
        clearButton.setVisibility(clearable ? View.VISIBLE : View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePreset preset = presets[presetSpinner.getSelectedItemPosition()];
                DateRangeFilter filter = new DateRangeFilter();
                filter.dateRange = preset;
                if (preset == DatePreset.CustomDate) {
                    // A custom range with either field empty leaves the dialog open and reports
                    // nothing to the listener.
                    if (TextUtils.isEmpty(startText.getText()) || TextUtils.isEmpty(endText.getText())) {
                        return;
                    }
                    filter.setStartDate(startText.getText().toString().trim());
                    filter.setEndDate(endText.getText().toString().trim());
                }
                // Every button closes the dialog before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onDateSelected(filter.getStartDate(), filter.getEndDate(), preset.getCode());
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClear();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
