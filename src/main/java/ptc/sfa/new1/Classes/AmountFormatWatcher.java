/*
 * Rewrites the whole text of an editable field through AppUtils.formatNumberText after each
 * change, so the content is replaced by the formatted string.
 */
package ptc.sfa.new1.Classes;

import android.text.Editable;
import android.text.TextWatcher;

public class AmountFormatWatcher implements TextWatcher {

    boolean formatting;

    public AmountFormatWatcher() {
        formatting=false;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    synchronized public void afterTextChanged(Editable s) {

            if (!formatting) {

                // Set before clear and append because both edits fire afterTextChanged again on
                // this watcher, and the flag makes those nested calls return at once instead of
                // recursing. If formatting throws, the original text is written back.
                formatting = true;
                String num = s.toString();
                try {
                    num = AppUtils.formatNumberText(num);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                s.clear();
                s.append(num);
                formatting=false;
            }

    }



}
