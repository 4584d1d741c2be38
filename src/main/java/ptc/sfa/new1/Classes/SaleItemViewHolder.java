/*
 * Bundles the views of one sale item row, like ProductViewHolder but smaller: text labels, three
 * icons, a status image and an edit image, an edit box, a progress bar and an available-number
 * view. It also holds the adapter, a result listener and a Handler. All fields are public, and the
 * class has no logic.
 */
package ptc.sfa.new1.Classes;

import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import welriDex.PTCAvailableNumTextView;

public class SaleItemViewHolder implements ItemHolder {
    public TextView codeText;
    public TextView summaryText;
    public TextView titleText;

    public ProgressBar progressBar;
    public ItemAdapter adapter;
    public ImageView iconOne;
    public ImageView iconTwo;
    public ImageView iconThree;
    public EditText editText;
    public TextView unitText;
    public TextView quantityText;
    public TextView priceText;
    public TextView totalText;
    public TextView countText;
    public ImageView statusImage;
    public ImageView editIcon;
    public PTCAvailableNumTextView availableNum;

    public ListEvents.ResultListener listener;
    public Handler handler;
}
