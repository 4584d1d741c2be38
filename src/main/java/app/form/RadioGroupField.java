/*
 * Lets the user pick one of a fixed list of options with radio buttons. Each button's view id is
 * derived from the base id, and getValue and setValue map between those ids and option text.
 * Before createView both fall back to the base class value.
 */
package app.form;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * One of several options (radio buttons); the value is the chosen option, "" for none.
 */
public class RadioGroupField extends FormWidget {
    protected final String[] options;
    protected RadioGroup group;

    public RadioGroupField(String name, String label, boolean required, int id, String[] options) {
        super(name, label, required, id);
        this.options = options;
    }

    @Override
    public String getWidgetType() {
        return "FormRadioGroup";
    }

    @Override
    public void createView(Context context) {
        super.createView(context);
        group = new RadioGroup(context);
        // Ids: the group is base + 1, and option i gets base + 2 + i, so an id maps back to its
        // option index.
        group.setId(getBaseId() + 1);
        group.setLayoutParams(belowLabel());
        for (int i = 0; i < options.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(getBaseId() + 2 + i);
            button.setText(options[i]);
            group.addView(button);
        }
        layout.addView(group);
        setClearListener(v -> group.clearCheck());
    }

    @Override
    public String getValue() {
        if (group == null) {
            // No group yet, so the value the base class holds is returned.
            return super.getValue();
        }
        int checked = group.getCheckedRadioButtonId();
        // With base 100, a checked id of 103 gives index 1, the second option.
        int index = checked - getBaseId() - 2;
        // Returns -1 when nothing is checked; ids outside the option range also give "".
        return checked == -1 || index < 0 || index >= options.length ? "" : options[index];
    }

    @Override
    public void setValue(String value) {
        // Stored in the base class too, so the value holds before the group exists.
        super.setValue(value);
        if (group == null) {
            return;
        }
        // Clears first, so a value matching no option leaves nothing checked.
        group.clearCheck();
        for (int i = 0; i < options.length; i++) {
            // The match is exact and case-sensitive; with duplicate options the last match stays
            // checked.
            if (options[i].equals(value)) {
                group.check(getBaseId() + 2 + i);
            }
        }
    }
}
