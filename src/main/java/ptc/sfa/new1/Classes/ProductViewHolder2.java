/*
 * Binds one product row card: the constructor looks each child view up by id into a
 * SaleItemViewHolder, keeps the card itself in rootCard, and sets up a Handler, an ItemAdapter and
 * image scaling from the flags and preferences of that moment.
 */
package ptc.sfa.new1.Classes;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import welriDex.PTCAvailableNumTextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.ProductActivity2;

public class ProductViewHolder2
        extends RecyclerView.ViewHolder
        implements Marker
{
    /**
     * Cast to CardView, so R.id.root_layer in this layout must be a CardView or construction
     * throws ClassCastException.
     */
    public CardView rootCard;
    public SaleItemViewHolder viewState = new SaleItemViewHolder();

    public ProductViewHolder2(View itemView, boolean canSelect, boolean canStore)
    {
        super(itemView);
        viewState.iconOne = (ImageView) itemView.findViewById(R.id.imgProduct);
        viewState.handler = new Handler();
        viewState.totalText = (TextView) itemView.findViewById(R.id.tvCustomerDiscount);
        viewState.unitText = (TextView) itemView.findViewById(R.id.btnbarcode);
        viewState.codeText = (TextView) itemView.findViewById(R.id.txtProductName);
        rootCard = (CardView) itemView.findViewById(R.id.root_layer);
        viewState.iconTwo = (ImageView) itemView.findViewById(R.id.btn_plus);
        viewState.summaryText = (TextView) itemView.findViewById(R.id.txtPrice);
        viewState.availableNum = (PTCAvailableNumTextView) itemView.findViewById(R.id.tvInfo);
        viewState.editText = (EditText) itemView.findViewById(R.id.editProductNo);
        viewState.iconThree = (ImageView) itemView.findViewById(R.id.btnMinus);
        viewState.editIcon = (ImageView) itemView.findViewById(R.id.iv_bookmark);
        viewState.statusImage = (ImageView) itemView.findViewById(R.id.iv_fav);
        viewState.countText = (TextView) itemView.findViewById(R.id.tv_offer);
        viewState.priceText = (TextView) itemView.findViewById(R.id.tvUnit);
        viewState.progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
        viewState.quantityText = (TextView) itemView.findViewById(R.id.tvTaxAndPrice);
        // Checks the text as inflated from the layout, so the parent is only ever shown here,
        // never hidden; text set later does not pass through this test.
        if (viewState.quantityText.getText().length() > 0){
            ((View)viewState.quantityText.getParent()).setVisibility(View.VISIBLE);
        }
        // ProductActivity2.isDrawerMode is read once at construction, as in the grid holder.
        viewState.adapter = new ItemAdapter(canSelect, ProductActivity2.isDrawerMode, canStore);
        // Unlike the grid holder, iconOne is not null-checked here, so the layout must contain
        // imgProduct.
        if (AppHelper.getDefaultBoolean("pref_image_scale", true)) {
            viewState.iconOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        else{
            viewState.iconOne.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }
}
