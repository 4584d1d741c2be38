/*
 * Names product row views as interface fields, which Java makes public static final, so each is a
 * constant null that no implementing class can assign.
 */
package ptc.sfa.new1.Classes;

import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import welriDex.PTCAvailableNumTextView;

public abstract interface ProductViews
{
    TextView nameView = null;
    TextView priceView = null;
    PTCAvailableNumTextView availableView = null;
    EditText quantityEdit = null;
    ImageView imageIcon = null;
    ImageView plusIcon = null;
    ImageView minusIcon = null;
    TextView barcodeView = null;
    Handler uiHandler = null;
    TextView offerView = null;
    ImageView bookmarkIcon = null;
    ImageView favoriteIcon = null;
    ImageView viewerIcon = null;
    TextView unitView = null;
}
