/*
 * Reformats an EditText's content with AppUtils.formatNumberText only when the whole text passes
 * AppUtils.isNumeric, leaving other text exactly as typed. Two colors are read from resources at
 * construction.
 */
package ptc.sfa.new1.Classes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ptc.sfa.enterprise.R;

public class ConditionalFormatWatcher implements TextWatcher {

    EditText editText;
    boolean formatting;
    int colorNormal;
    int colorAlt;

    public ConditionalFormatWatcher(EditText editText) {
        this.editText = editText;
        formatting = false;
        colorNormal = ((EditText) editText).getContext().getResources().getColor(R.color.tc);
        colorAlt = ((EditText) editText).getContext().getResources().getColor(R.color.tct);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    synchronized public void afterTextChanged(Editable s) {

        if (s == null) {
            return;
        }
       if (!formatting) {
           // Guards against re-entry: clear and append below fire afterTextChanged again on this
           // watcher, and those nested calls must return without reformatting. Non-numeric text
           // skips the edit entirely.
           formatting=true;
           //filters formatted text
           String filteredText = s.toString();
           //only numeric text is reformatted
           if(AppUtils.isNumeric(filteredText)) {
               try {
                   filteredText = AppUtils.formatNumberText(filteredText);
               } catch (Exception exception) {
                   exception.printStackTrace();
               }
               s.clear();
               s.append(filteredText);
           }

                formatting=false;
       }

    }

}
