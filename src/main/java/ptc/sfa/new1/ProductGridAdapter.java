/*
 * Binds each CartItem to a product_card view in a RecyclerView. Texts, image, favourite, barcodes,
 * offers and quantity controls go through a ProductCardBinder built from the activity, order
 * settings and event bus. The adapter itself adds the unit name, discount text and bookmark icon.
 * A saved quantity change posts new basket sums and rebinds only that card. The bookmark listener
 * can swap the filter or rebind the whole list.
 */
package ptc.sfa.new1;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.BookmarkClickListener;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.Checker;
import ptc.sfa.new1.Classes.OrderFilter;
import ptc.sfa.new1.Classes.ProductCallback;
import ptc.sfa.new1.Classes.ProductViewHolder2;
import ptc.sfa.new1.Classes.SaleItemViewHolder;

import welriDex.PendingOrder;

/**
 * Product cards of the product screen's grid (ProductGridFragment2): image, name, price, stock,
 * quantity with + / -, price + VAT, favourite, bookmark, barcodes and offers of each product.
 */
public class ProductGridAdapter extends RecyclerView.Adapter<ProductViewHolder2> {

    private final Activity activity;
    /**
     * Replaced through setProducts; null is allowed and gives an empty list.
     */
    private ArrayList<CartItem> products;
    private final int itemHeight;
    /**
     * Handed to bookmark listeners when a card is bound, so a new filter reaches only cards bound
     * after setFilterOrders.
     */
    private OrderFilter filterOrders;
    private final PendingOrder settings;
    private final boolean showImages;
    private final Checker checker;
    private final boolean fullWidth;
    private final ProductCardBinder binder;

    public ProductGridAdapter(Activity activity, ArrayList<CartItem> products, int itemHeight,
                              OrderFilter filterOrders, PendingOrder settings, boolean showImages,
                              Checker checker, EventBus eventBus, boolean fullWidth) {
        this.activity = activity;
        this.products = products;
        this.itemHeight = itemHeight;
        this.filterOrders = filterOrders;
        this.settings = settings;
        this.showImages = showImages;
        this.checker = checker;
        this.fullWidth = fullWidth;
        this.binder = new ProductCardBinder(activity, settings, eventBus);
    }

    public void setProducts(ArrayList<CartItem> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    public void setFilterOrders(OrderFilter filterOrders) {
        this.filterOrders = filterOrders;
    }

    @Override
    public ProductViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.product_card, parent, false);
        // The fixed height applies only in grid mode with a positive height; full-width cards keep
        // the layout's own height.
        if (!fullWidth && itemHeight > 0) {
            view.getLayoutParams().height = itemHeight;
        }
        // Selection is off only for an admin user who has no order settings.
        boolean canSelect = !AppHelper.isAdminUser() || settings != null;
        return new ProductViewHolder2(view, canSelect, settings != null);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder2 holder, int position) {
        final CartItem product = products.get(position);
        final SaleItemViewHolder v = holder.viewState;
        binder.bindTexts(product, v.codeText, v.summaryText, v.quantityText, v.availableNum, v.editText);
        binder.bindImage(product, v.iconOne, showImages);
        binder.bindFavorite(product, v.statusImage);
        binder.bindBarcodeAndOffer(product, position, v.unitText, v.countText);
        if (v.priceText != null)
            v.priceText.setText(product.defUnitName);
        if (v.totalText != null)
            v.totalText.setText(product.getDiscountPercent() > 0 ? product.getDiscountText() : "");
        if (v.progressBar != null)
            v.progressBar.setVisibility(View.GONE);
        // The callback refreshes the position the card had when it was bound.
        final int adapterPosition = position;
        binder.bindQuantity(product, v.editText, v.iconTwo, v.iconThree, v.availableNum, v.quantityText,
                new Runnable() {
                    @Override
                    public void run() {
                        // Sums are posted before the rebind so the summary reflects the newly
                        // saved quantity.
                        binder.postSums();
                        notifyItemChanged(adapterPosition);
                    }
                });
        if (v.editIcon != null) {
            // The tag joins position and product id, e.g. "3-1057"; only an exact match with the
            // stored bookmark shows the filled icon.
            String tag = position + "-" + product.id;
            v.editIcon.setTag(tag);
            boolean marked = tag.equals(BookmarkState.bookmarkPosition);
            v.editIcon.setImageResource(marked ? R.drawable.ic_bookmark_24dp_w : R.drawable.ic_bookmark_outline_24dp);
            v.editIcon.setOnClickListener(new BookmarkClickListener(activity, v.editIcon, tag, "grid",
                    new ProductCallback() {
                        @Override
                        public void onOfferApplied(ptc.sfa.new1.Classes.OrderFilter filter) {
                            // Keeps the filter that the bookmark listener reports for cards bound
                            // later.
                            setFilterOrders(filter);
                        }

                        @Override
                        public void onRefresh() {
                            // Rebinds every card, so all bookmark icons are compared against the
                            // current bookmark again.
                            notifyDataSetChanged();
                        }

                        @Override
                        public boolean accepts(ptc.sfa.new1.Classes.Marker holder) {
                            // Only grid view holders are accepted by this callback.
                            return holder instanceof ProductViewHolder2;
                        }
                    }, filterOrders, checker));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return products == null ? 0 : products.size();
    }
}
