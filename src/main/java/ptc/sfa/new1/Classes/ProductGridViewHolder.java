/*
 * Binds one product grid cell: the constructor looks up each child view by id into the
 * ProductViewHolder state object kept in viewState, then sets up its Handler, ItemAdapter and
 * image scaling. The three flags are only read here, so a holder keeps the settings it was built
 * with.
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

import androidx.recyclerview.widget.RecyclerView;

import me.grantland.widget.AutofitTextView;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.ProductActivity2;

public class ProductGridViewHolder
        extends RecyclerView.ViewHolder
        implements Marker
{
  public ProductViewHolder viewState = new ProductViewHolder();

  public ProductGridViewHolder(View itemView, boolean canSelect, boolean canStore, boolean showDiffMode)
  {
    super(itemView);

    viewState.unitText = ((TextView)itemView.findViewById(R.id.txtOrdercount));
    viewState.iconOne = ((ImageView)itemView.findViewById(R.id.imgProduct));
    // new Handler() ties to the Looper of the constructing thread, so the holder must be built on
    // a thread that has one, normally the UI thread.
    viewState.handler = new Handler();
    viewState.labelText = ((TextView)itemView.findViewById(R.id.btnbarcode));
    viewState.layoutTop = ((LinearLayout)itemView.findViewById(R.id.root_layer));
    viewState.captionFit = ((AutofitTextView)itemView.findViewById(R.id.txtProductName));
    viewState.iconTwo = ((ImageView)itemView.findViewById(R.id.btn_plus));
    viewState.subtitleFit = ((AutofitTextView)itemView.findViewById(R.id.txtPrice));
    viewState.totalText = ((TextView)itemView.findViewById(R.id.lblAvailableNo));
    viewState.availableNum = ((PTCAvailableNumTextView)itemView.findViewById(R.id.txtAvailableNo));
    viewState.deleteButton = ((ImageButton)itemView.findViewById(R.id.ib_image_viewer));
    viewState.countText = ((TextView)itemView.findViewById(R.id.txtcusprice));
    viewState.editText = ((EditText)itemView.findViewById(R.id.editProductNo));
    viewState.quantityText = ((TextView)itemView.findViewById(R.id.tv_purchased_units1));
    viewState.nameText = ((TextView)itemView.findViewById(R.id.tv_proof));
    viewState.codeText = ((TextView)itemView.findViewById(R.id.lbl_proof));
    // Hides the grandparent of the purchased-units text rather than the text itself, so the whole
    // enclosing group goes when difference mode is off; that view must sit two levels deep or this
    // throws.
    if (!showDiffMode) {
      ((View)viewState.quantityText.getParent().getParent()).setVisibility(View.GONE);
    }
    viewState.rowView = itemView.findViewById(R.id.ll_price);
    viewState.iconThree = ((ImageView)itemView.findViewById(R.id.btnMinus));
    viewState.titleText = ((TextView)itemView.findViewById(R.id.txtpack));
    viewState.checkIcon = ((ImageView)itemView.findViewById(R.id.iv_bookmark));
    viewState.statusImage = ((ImageView)itemView.findViewById(R.id.iv_fav));
    viewState.summaryText = ((TextView)itemView.findViewById(R.id.tv_desc));
    viewState.priceText = ((TextView)itemView.findViewById(R.id.tv_offer));
    viewState.layoutBottom = ((LinearLayout)itemView.findViewById(R.id.ll_price_));
    viewState.scrollLeft = ((HorizontalScrollView)itemView.findViewById(R.id.hs2));
    viewState.scrollRight = ((HorizontalScrollView)itemView.findViewById(R.id.hs3));
    viewState.progressBar = ((ProgressBar)itemView.findViewById(R.id.pb));
    // ProductActivity2.isDrawerMode is read once here, so later changes do not reach holders that
    // already exist.
    viewState.adapter = new ItemAdapter(canSelect, ProductActivity2.isDrawerMode, canStore);

    // Passing null resets both texts to the default typeface, dropping any typeface set in the
    // layout.
    viewState.priceText.setTypeface(null);
    viewState.labelText.setTypeface(null);
    viewState.descriptionText = ((TextView)itemView.findViewById(R.id.tvTaxAndPrice));

    // Only the image view is null-checked, so a layout without imgProduct still works, while the
    // other views used above must exist.
    if (viewState.iconOne != null)
    {
      // pref_image_scale defaults to true, which scales the image up or down to fit the view;
      // false only shrinks images larger than the view.
      if (AppHelper.getDefaultBoolean("pref_image_scale", true)) {
        viewState.iconOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
      } else {
        viewState.iconOne.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      }
    }
  }
}
