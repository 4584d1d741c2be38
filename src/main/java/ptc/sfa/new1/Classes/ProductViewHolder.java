/*
 * Bundles the views of one product list row: text labels for code, title, price, quantity and
 * totals, autofit text views, icons and images, an edit box, a delete button, scroll views,
 * layouts and an available-number view. Next to them it keeps the row's adapter, a result
 * listener, a Handler and the root view, so code that receives the holder can reach them all at
 * once. Every field is public and set from outside, and the class has no logic.
 */
package ptc.sfa.new1.Classes;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import welriDex.PTCAvailableNumTextView;

import me.grantland.widget.AutofitTextView;

public class ProductViewHolder implements ItemHolder {
    public TextView codeText;
    public TextView summaryText;
    public AutofitTextView subtitleFit;
    public TextView titleText;
    public LinearLayout layoutBottom;
    public LinearLayout layoutTop;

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
    public TextView descriptionText;
    public HorizontalScrollView scrollLeft;
    public HorizontalScrollView scrollRight;
    public ImageView statusImage;
    public AutofitTextView captionFit;
    public PTCAvailableNumTextView availableNum;

    public ImageButton deleteButton;
    public ListEvents.ResultListener listener;
    public TextView nameText;
    public ImageView checkIcon;
    public Handler handler;
    public View rowView;
    public TextView labelText;
}
