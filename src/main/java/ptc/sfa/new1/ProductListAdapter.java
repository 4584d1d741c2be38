/*
 * Binds each CartItem in the list to a product row. Texts, image, favourite, barcode or offer, and
 * the quantity controls go to one ProductCardBinder made at construction; the adapter fills the
 * other fields itself. A quantity change calls refreshSums, which recomputes the basket totals
 * from the temp order table for the binder's order type, and then rebinds the changed row. The
 * bookmark icon's listener can replace the filter through setFilterOrders or rebind the whole
 * list. setProducts swaps the list and rebinds everything.
 */
package ptc.sfa.new1;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.BookmarkClickListener;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.Checker;
import ptc.sfa.new1.Classes.Marker;
import ptc.sfa.new1.Classes.OrderFilter;
import ptc.sfa.new1.Classes.ProductCallback;
import ptc.sfa.new1.Classes.ProductGridViewHolder;
import ptc.sfa.new1.Classes.ProductViewHolder;

import welriDex.PendingOrder;

/**
 * Product rows (ProductGridViewHolder, layout product_row): name, price, consumer price, stock,
 * last order count, quantity with + / -, price + VAT, favourite, bookmark, barcodes and offers.
 * The basket's item count and total are written into the two summary texts after each change.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductGridViewHolder> {

    protected final Activity activity;
    protected ArrayList<CartItem> products;
    /**
     * Row height in pixels, applied in onCreateViewHolder only when fullWidth is false and the
     * value is positive; zero or less keeps the layout's own height.
     */
    protected final int itemHeight;
    protected final boolean showSummary;
    /**
     * Not final because the bookmark callback replaces it. Rows bound afterwards hand the new
     * filter to their listeners, while rows already bound keep the filter they were given.
     */
    protected OrderFilter filterOrders;
    protected final PendingOrder settings;
    /**
     * Either summary text may be null; refreshSums then skips it.
     */
    protected final TextView itemCountText;
    protected final TextView priceText;
    protected final boolean showImages;
    protected final Checker checker;
    protected final boolean fullWidth;
    protected final ProductCardBinder binder;

    public ProductListAdapter(Activity activity, ArrayList<CartItem> products, int itemHeight,
                              boolean showSummary, OrderFilter filterOrders, PendingOrder settings,
                              TextView itemCountText, TextView priceText, boolean showImages,
                              Checker checker, boolean fullWidth) {
        this.activity = activity;
        this.products = products;
        this.itemHeight = itemHeight;
        this.showSummary = showSummary;
        this.filterOrders = filterOrders;
        this.settings = settings;
        this.itemCountText = itemCountText;
        this.priceText = priceText;
        this.showImages = showImages;
        this.checker = checker;
        this.fullWidth = fullWidth;
        // One binder serves every row, so its order type decides which basket totals refreshSums
        // shows.
        this.binder = new ProductCardBinder(activity, settings, null);
    }

    public void setProducts(ArrayList<CartItem> products) {
        this.products = products;
        // Rebinds all rows, since no per-item difference is worked out. A null list makes
        // getItemCount report zero.
        notifyDataSetChanged();
    }

    public void setFilterOrders(OrderFilter filterOrders) {
        // Nothing is redrawn here; the filter only reaches listeners created by later binds.
        this.filterOrders = filterOrders;
    }

    @Override
    public ProductGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.product_row, parent, false);
        if (!fullWidth && itemHeight > 0) {
            view.getLayoutParams().height = itemHeight;
        }
        // The third argument is true only when order settings were given.
        return new ProductGridViewHolder(view, true, settings != null, showSummary);
    }

    /** Writes the basket's item count and total into the summary texts. */
    protected void refreshSums() {
        // Both totals use the same order type code, so basket lines of other order types are left
        // out of the count and the price.
        int type = binder.orderType().getCode();
        if (itemCountText != null)
            itemCountText.setText(activity.getString(R.string.count_abv) + ": "
                    + AppHelper.getTempOrderTable().sumQuantityByOrderType(type));
        if (priceText != null)
            priceText.setText(activity.getString(R.string.price_abv) + ": "
                    + AppUtils.formatDecimal(AppHelper.getTempOrderTable().sumDiscountedTotal(type)));
    }

    @Override
    public void onBindViewHolder(ProductGridViewHolder holder, int position) {
        // position indexes products directly; binds only come for positions below the count
        // getItemCount reported.
        final CartItem product = products.get(position);
        final ProductViewHolder v = holder.viewState;
        binder.bindTexts(product, v.captionFit, v.subtitleFit, v.descriptionText, v.availableNum, v.editText);
        binder.bindImage(product, v.iconOne, showImages);
        binder.bindFavorite(product, v.statusImage);
        binder.bindBarcodeAndOffer(product, position, v.labelText, v.priceText);
        // A null grossTotal shows an empty text rather than a formatted zero.
        if (v.countText != null)
            v.countText.setText(product.grossTotal != null ? AppUtils.formatDecimal(product.grossTotal) : "");
        if (v.titleText != null)
            v.titleText.setText(String.valueOf(product.unitFactor));
        if (v.unitText != null)
            v.unitText.setText(String.valueOf(product.lastCustomerOrderCount));
        if (v.summaryText != null)
            v.summaryText.setText(product.description);
        if (v.nameText != null)
            v.nameText.setText(product.proof);
        // The progress bar is hidden on every bind, so a recycled row that showed it is reset.
        if (v.progressBar != null)
            v.progressBar.setVisibility(View.GONE);
        // Copied into a final local so the Runnable can use it. It is the position at bind time,
        // so notifyItemChanged refreshes whatever row sits there when the callback runs.
        final int adapterPosition = position;
        binder.bindQuantity(product, v.editText, v.iconTwo, v.iconThree, v.availableNum, v.descriptionText,
                new Runnable() {
                    @Override
                    public void run() {
                        // The summary texts sit outside the rows, so they need this explicit
                        // refresh; notifyItemChanged then rebinds only this row.
                        refreshSums();
                        notifyItemChanged(adapterPosition);
                    }
                });
        if (v.checkIcon != null) {
            // The tag joins position and id: position 4 of product 17 gives "4-17". The same
            // product at another position does not match the stored bookmark.
            String tag = position + "-" + product.id;
            v.checkIcon.setTag(tag);
            boolean marked = tag.equals(BookmarkState.bookmarkPosition);
            v.checkIcon.setImageResource(marked ? R.drawable.ic_bookmark_24dp_w : R.drawable.ic_bookmark_outline_24dp);
            v.checkIcon.setOnClickListener(new BookmarkClickListener(activity, v.checkIcon, tag, "list",
                    new ProductCallback() {
                        @Override
                        public void onOfferApplied(OrderFilter filter) {
                            // Affects only later binds; the listener running now keeps the filter
                            // it was built with.
                            setFilterOrders(filter);
                        }

                        @Override
                        public void onRefresh() {
                            notifyDataSetChanged();
                        }

                        @Override
                        public boolean accepts(Marker holder) {
                            // The callback accepts only grid holders, the type this adapter
                            // creates.
                            return holder instanceof ProductGridViewHolder;
                        }
                    }, filterOrders, checker));
        }
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }
}
