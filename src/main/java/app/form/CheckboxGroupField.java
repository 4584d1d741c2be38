/*
 * Shows one check box per option in a vertical column under the label, and turns the ticked boxes
 * into a JSON array of option texts and back. Box i always stands for options[i], so getValue and
 * setValue pair boxes and options by index. Before createView runs, both fall back to the text
 * that FormWidget keeps.
 */
package app.form;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Any number of options (check boxes); the value is a JSON array of the ticked options, e.g.
 * ["A","C"], and "" when none is ticked.
 */
public class CheckboxGroupField extends FormWidget {
    protected final String[] options;
    protected final ArrayList<CheckBox> boxes = new ArrayList<>();

    public CheckboxGroupField(String name, String label, boolean required, int id, String[] options) {
        super(name, label, required, id);
        this.options = options;
    }

    @Override
    public String getWidgetType() {
        return "FormCheckboxGroup";
    }

    @Override
    public void createView(Context context) {
        super.createView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setId(getBaseId() + 1);
        column.setLayoutParams(belowLabel());
        // build can call createView again; clearing first keeps one box per option, so each box's
        // index still matches options.
        boxes.clear();
        for (String option : options) {
            CheckBox box = new CheckBox(context);
            box.setText(option);
            boxes.add(box);
            column.addView(box);
        }
        layout.addView(column);
        setClearListener(v -> {
            for (CheckBox box : boxes) {
                box.setChecked(false);
            }
        });
    }

    @Override
    public String getValue() {
        if (boxes.isEmpty()) {
            return super.getValue();
        }
        JSONArray ticked = new JSONArray();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                ticked.put(options[i]);
            }
        }
        // The order follows options, not the order of ticking: ticking C and then A gives
        // ["A","C"].
        return ticked.length() == 0 ? "" : ticked.toString();
    }

    @Override
    public void setValue(String value) {
        // The value is also kept in the base, so a value set before the view exists survives until
        // build applies it.
        super.setValue(value);
        if (boxes.isEmpty()) {
            return;
        }
        ArrayList<String> chosen = new ArrayList<>();
        try {
            // A null or blank value becomes an empty array, which unticks every box.
            JSONArray array = new JSONArray(value == null || value.trim().isEmpty() ? "[]" : value);
            for (int i = 0; i < array.length(); i++) {
                chosen.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Text that is not a JSON array is taken as one option name: "B" ticks only the box of
            // option B.
            chosen.add(value);
        }
        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).setChecked(chosen.contains(options[i]));
        }
    }
}
