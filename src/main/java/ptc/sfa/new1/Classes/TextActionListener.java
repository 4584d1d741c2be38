/*
 * Dialog button listener that, whichever button is pressed, passes its stored text to
 * AppHelper.openWiki.
 */
package ptc.sfa.new1.Classes;

import android.content.DialogInterface;

public class TextActionListener implements DialogInterface.OnClickListener {

    private String text;

    public TextActionListener(String text) {
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppHelper.openWiki(text);
    }

}
