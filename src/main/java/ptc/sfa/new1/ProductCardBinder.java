/*
 * Holds the card-binding steps that ProductGridAdapter calls for each product. Each bind method
 * skips views that are null, so a card without some view still binds. Order state comes from the
 * PendingOrder settings: order type, return flag and warehouse. Defaults apply when the settings
 * or their data are null. Basket amounts are read in pieces from the temporary order table.
 * bindQuantity installs VatDisplayController listeners that save changes and then run the caller's
 * callback. postSums publishes the basket count and total for the current order type on the event
 * bus.
 */
package ptc.sfa.new1;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.BarcodeListLauncher;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.FavoriteToggleListener;
import ptc.sfa.new1.Classes.OfferListClickListener;
import ptc.sfa.new1.Classes.RequestType;
import ptc.sfa.new1.Classes.VatDisplayController;

import welriDex.PTCAvailableNumTextView;
import welriDex.PendingOrder;

/**
 * What every product card of the grid and list adapters does: shows name, price, stock and the
 * quantity in the basket, and wires + / - / typed quantity (VatDisplayController), favourite,
 * barcodes and offers of the product.
 */
class ProductCardBinder {

    /**
     * Used for strings, resources and as the context of every listener created here.
     */
    private final Activity activity;
    /**
     * May be null; each accessor below guards against that and falls back to a default.
     */
    private final PendingOrder settings;
    private final EventBus sumBus;
    /**
     * Created on first use in bindImage and then reused for all later cards.
     */
    private ImageLoader imageLoader;

    ProductCardBinder(Activity activity, PendingOrder settings, EventBus sumBus) {
        this.activity = activity;
        this.settings = settings;
        this.sumBus = sumBus;
    }

    /** Order type of the order being taken (Request when unknown). */
    RequestType orderType() {
        // Both settings and its data must be present; otherwise the order type defaults to
        // Request.
        if (settings != null && settings.data != null)
            return settings.getOrderType();
        return RequestType.Request;
    }

    /** True while a return order is being taken. */
    boolean isReturn() {
        return settings != null && settings.checked;
    }

    /** Current warehouse (idAnbar) of the order. */
    int warehouseId() {
        // Falls back to warehouse 0 without settings data.
        return settings != null && settings.data != null ? settings.data.quantity : 0;
    }

    /** Pieces of the product already in the basket under the current order type. */
    int basketQuantity(CartItem product) {
        // The sum is keyed by product id, order type code and pack size value, and it counts
        // pieces, not packs.
        return AppHelper.getTempOrderTable().sumPno(product.id, orderType().getCode(), product.getPackSizeValue());
    }

    void bindTexts(CartItem product, TextView nameView, TextView priceView, TextView taxView,
                   PTCAvailableNumTextView stockView, EditText quantityEdit) {
        if (nameView != null)
            nameView.setText(product.name);
        if (priceView != null)
            priceView.setText(product.price != null ? AppUtils.formatDecimal(product.price) : "");
        if (stockView != null) {
            stockView.item = product;
            stockView.showPrefix = true;
            int stock = product.getPriorityValue();
            // A return adds the basket to the stock and a sale subtracts it: with stock 50 and 12
            // pieces in the basket, a return shows 62 and a sale shows 38.
            stockView.setMyText(String.valueOf(isReturn() ? stock + basketQuantity(product) : stock - basketQuantity(product)));
        }
        if (quantityEdit != null) {
            int pieces = basketQuantity(product);
            // A zero or negative unitFactor is treated as 1 so the division below cannot fail.
            int factor = product.unitFactor > 0 ? product.unitFactor : 1;
            // Integer division drops partial packs: 25 pieces with factor 12 show 2; the tag keeps
            // the same pack count as the text.
            quantityEdit.setText(pieces == 0 ? "" : String.valueOf(pieces / factor));
            quantityEdit.setTag(pieces / factor);
        }
        if (taxView != null) {
            // The unit price, or the price of the packs in the basket once a quantity is entered.
            BigDecimal price = product.price != null ? product.price : BigDecimal.ZERO;
            // Uses the same pack count as the quantity field, so the price follows the number
            // shown there.
            int packs = basketQuantity(product) / (product.unitFactor > 0 ? product.unitFactor : 1);
            if (packs > 0)
                price = price.multiply(new BigDecimal(packs));
            // quantityDecimals serves as the percentage, rounded half up to whole units: 2 packs
            // of 1250 give 2500, and at 9 the tax is 22500 / 100 = 225.
            BigDecimal tax = price.multiply(new BigDecimal(product.quantityDecimals))
                    .divide(new BigDecimal(100), 0, java.math.RoundingMode.HALF_UP);
            taxView.setText(activity.getString(R.string.sumPriceAndTax,
                    AppUtils.formatDecimal(price), AppUtils.formatDecimal(tax)));
        }
    }

    /** Wires the quantity controls; onChanged runs after each saved change. */
    void bindQuantity(CartItem product, EditText quantityEdit, View plus, View minus,
                      PTCAvailableNumTextView stockView, TextView taxView, Runnable onChanged) {
        if (quantityEdit == null)
            return;
        if (product.isMultiple()) {
            // several barcodes: the card has none to book on; quantities go through the barcodes list
            quantityEdit.setEnabled(false);
            if (plus != null)
                plus.setEnabled(false);
            if (minus != null)
                minus.setEnabled(false);
            return;
        }
        // The unit price is the VAT base for all three controllers, with zero when the product has
        // no price.
        BigDecimal vatBase = product.price != null ? product.price : BigDecimal.ZERO;
        // The three controllers differ only in their last two flags: false/false for typed entry,
        // true/true for plus and false/true for minus.
        VatDisplayController typed = new VatDisplayController(activity, quantityEdit, product, stockView,
                orderType(), false, isReturn(), null, onChanged, null, false, false);
        // The same typed-entry controller handles both losing focus and the keyboard action.
        quantityEdit.setOnFocusChangeListener(typed);
        quantityEdit.setOnEditorActionListener(typed);
        if (taxView != null)
            typed.setVatInfo(taxView, vatBase, product.quantityDecimals);
        if (plus != null) {
            VatDisplayController up = new VatDisplayController(activity, quantityEdit, product, stockView,
                    orderType(), false, isReturn(), null, onChanged, null, true, true);
            if (taxView != null)
                up.setVatInfo(taxView, vatBase, product.quantityDecimals);
            plus.setOnClickListener(up);
        }
        if (minus != null) {
            VatDisplayController down = new VatDisplayController(activity, quantityEdit, product, stockView,
                    orderType(), false, isReturn(), null, onChanged, null, false, true);
            if (taxView != null)
                down.setVatInfo(taxView, vatBase, product.quantityDecimals);
            minus.setOnClickListener(down);
        }
    }

    void bindFavorite(CartItem product, ImageView favIcon) {
        if (favIcon == null)
            return;
        // The icon colour reflects product.flagged; the toggle listener receives the icon to
        // update it.
        favIcon.setColorFilter(activity.getResources().getColor(product.flagged ? R.color.tce : R.color.tcg));
        favIcon.setOnClickListener(new FavoriteToggleListener(activity, product, favIcon));
    }

    /** Barcodes button (only for a product with several barcodes) and offers text. */
    void bindBarcodeAndOffer(CartItem product, int position, TextView barcodeView, TextView offerView) {
        if (barcodeView != null) {
            if (product.isMultiple()) {
                barcodeView.setVisibility(View.VISIBLE);
                barcodeView.setText(R.string.barcode);
                // If building the launcher throws, the button stays visible but does nothing when
                // tapped.
                try {
                    barcodeView.setOnClickListener(new BarcodeListLauncher(product, position, activity, settings));
                } catch (Exception e) {
                    barcodeView.setOnClickListener(null);
                }
            } else {
                // INVISIBLE rather than GONE keeps the view's space, so card layouts stay aligned
                // whether or not a product has barcodes.
                barcodeView.setVisibility(View.INVISIBLE);
            }
        }
        if (offerView != null) {
            if (product.hasOffer > 0) {
                offerView.setVisibility(View.VISIBLE);
                offerView.setText(R.string.offer);
                // The barcode is looked up by the product's pack size value in the order's
                // warehouse, and the same warehouse id goes to the listener.
                offerView.setOnClickListener(new OfferListClickListener(activity, product,
                        AppHelper.getBarcodeTable().getBarcodeById(product.getPackSizeValue(), warehouseId()),
                        warehouseId(), position));
            } else {
                offerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    void bindImage(CartItem product, ImageView imageView, boolean showImages) {
        if (imageView == null)
            return;
        if (!showImages) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // The pref_image_thumb preference chooses the file name: the ref code when true and the
        // notes otherwise.
        String fileName = AppHelper.getDefaultBoolean("pref_image_thumb", false) ? product.getRefCode() : product.getNotes();
        // The literal text "null" is treated like a missing name and gets the placeholder image.
        if (TextUtils.isEmpty(fileName) || fileName.equalsIgnoreCase("null")) {
            imageView.setImageResource(R.drawable.ic_product_placeholder);
            return;
        }
        // ImageLoader is a process-wide singleton; it is initialised with the default
        // configuration only if nothing has initialised it yet.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited())
                imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        // An absolute path is used as given; any other name is resolved inside the images folder.
        String path = fileName.startsWith("/") ? fileName : AppConfig.getImagesPath() + fileName;
        imageLoader.displayImage("file:///" + path, imageView);
    }

    /** Posts "count----price" of the basket to the grid's summary texts. */
    void postSums() {
        if (sumBus == null)
            return;
        // Both totals are taken for the current order type code only.
        int type = orderType().getCode();
        String count = activity.getString(R.string.count_abv) + ": "
                + AppHelper.getTempOrderTable().sumQuantityByOrderType(type);
        String price = activity.getString(R.string.price_abv) + ": "
                + AppUtils.formatDecimal(AppHelper.getTempOrderTable().sumDiscountedTotal(type));
        sumBus.post(count + "----" + price);
    }
}
