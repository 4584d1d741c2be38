/*
 * A form field shown as a drop-down spinner whose choices come from the options array, built once
 * in createView. disable, setValue, getValue and isEmpty all use the spinner and adapter that
 * createView assigns, so they must run after it. When there is more than one option, the first one
 * acts as the empty choice: clearing selects it and isEmpty reports it as empty.
 */
package app.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import ptc.sfa.enterprise.R;

public class ComboBoxField extends FormWidget {

    protected String[] options;
    protected OptionAdapter adapter;
    protected Spinner spinner;

    public String getWidgetType() {
        return "FormComboBox";
    }

    public ComboBoxField(String name, String label, boolean required, int id, String[] options) {
        super(name, label, required, id);
        this.options = options;
    }

    public void disable() {
        super.disable();
        spinner.setEnabled(false);
    }

    public void setValue(String str) {
        spinner.setSelection(adapter.getPosition(str));
    }

    @Override
    public String getValue() {

        return adapter.getItem(spinner.getSelectedItemPosition());
    }

    @Override
    public boolean isEmpty() {
        // Example: with options {"Pick one","A","B"}, selecting "Pick one" is empty and "A" is
        // not. With one option or none, only the value "{}" counts as empty.
        if(getValue().equals("{}"))
            return true;
        else if(options == null || options.length <= 1)
            return false;
        else if(getValue().equals(options[0])) {
            return true;
        }
        return false;
    }

    @Override
    public void createView(Context context) {
        super.createView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.BELOW,getBaseId());
        // The dimension is read in pixels, truncated to int, and used only as the right margin.
        int margin = (int) context.getResources().getDimension(R.dimen.form_items_margin);
        params.setMargins(0,0,margin,0);
        spinner = new AppCompatSpinner(context);
        spinner.setLayoutParams(params);
        // The spinner's id is the base id plus one, so it sits next to the id that the BELOW rule
        // refers to.
        spinner.setId(getBaseId() + 1);

        adapter = new OptionAdapter(context, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // The adapter is still empty here. The options are added just after, in array order, so
        // option 0 sits at position 0.
        spinner.setSelection(0);
        for(String s: options){
            adapter.add(s);
        }

        layout.addView(spinner);

        setClearListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing returns the selection to position 0, the first option.
                spinner.setSelection(0);
            }
        });
    }
}
