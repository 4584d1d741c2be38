/*
 * Shows an order line's total and tax next to its quantity field. It creates a
 * QuantityInputHandler for that field. On a click, on the editor's done action, or when focus
 * leaves, it submits the quantity through the handler and redraws the tax text with displayVat.
 * setVatInfo has to run first to supply the tax TextView; without it displayVat fails and only
 * logs the error. The pref_show_tax preference decides whether the tax area is visible at all.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import welriDex.PTCAvailableNumTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import ptc.sfa.enterprise.R;

public class VatDisplayController implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private QuantityInputHandler quantityController;

    /**
     * Stays Integer.MIN_VALUE until displayVat first runs.
     */
    public int quantity = Integer.MIN_VALUE;
    TextView vatTextView;
    double vatPercent;
    BigDecimal vatBase;
    String productName;

    CartItem product;

    public VatDisplayController(Activity context, EditText edtQuantity, CartItem
            product, PTCAvailableNumTextView tvAvailableNum, RequestType requestType,
                                boolean canSale, boolean allowForcePayment, OrderLine orderLine,
                                Runnable redrawCart, Runnable closeInputEvt,
                                boolean showAvailable,
                                boolean showOnlyAvailable) {
        this.productName = product.description;
        this.product = product;
        quantityController = new QuantityInputHandler(context, edtQuantity, product,
                tvAvailableNum, requestType, canSale, allowForcePayment, orderLine, redrawCart, closeInputEvt, showAvailable, showOnlyAvailable);
    }

    /**
     * Differs from the first constructor only in passing a BarcodeItem on to QuantityInputHandler.
     */
    public VatDisplayController(Activity context, EditText edtQuantity, CartItem product,
                                PTCAvailableNumTextView tvAvailableNum,
                                RequestType requestType,
                                boolean canSale,
                                boolean allowForcePayment,
                                OrderLine orderLine,
                                Runnable redrawCart,
                                Runnable closeInputEvt,
                                boolean showAvailable, boolean showOnlyAvailable,
                                BarcodeItem barcodeItem) {
        this.productName = product.description;
        this.product = product;
        quantityController = new QuantityInputHandler(context, edtQuantity, product, tvAvailableNum,
                requestType, canSale, allowForcePayment, orderLine, redrawCart, closeInputEvt, showAvailable, showOnlyAvailable, barcodeItem);
    }

    public void setVatInfo(TextView tvVatPercent, BigDecimal vatBase, double vatPercent) {
        vatTextView = tvVatPercent;
        // A non-positive percent is ignored, which keeps the earlier value, or 0.0 if none was
        // set.
        if (vatPercent > 0) {
            this.vatPercent = vatPercent;
            Log.d("vat percent", "for product " + productName + "  with value " + vatPercent);
        }
        this.vatBase = vatBase;
    }

    @Override
    public void onClick(View view) {
        displayVat(getQuantity(), product);
    }

    private int getQuantity() {
        return this.quantityController.submitQuantity();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (AppUtils.isDoneAction(actionId, event)) {
            displayVat(getQuantity(), product);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            displayVat(getQuantity(), product);
        }
    }

    public void displayVat(int quantity, CartItem productItem) {
        this.quantity = quantity;
        try {
            // For multiple-type products only the TextView itself is shown or hidden; for others,
            // its parent layout is.
            View view = (View) this.vatTextView.getParent();
            if (this.product.isMultiple()) {
                view = this.vatTextView;
            }
            if (!AppHelper.getDefaultBoolean("pref_show_tax", false)) {
                // INVISIBLE keeps the hidden view's space in the layout.
                view.setVisibility(View.INVISIBLE);
                return;
            }
            try {
                view.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
            Log.d("vat", " calcualted vat for " + this.productName + " with percent " + productItem.quantityDecimals + " is " + Math.round(((double) this.quantity) * this.vatBase.doubleValue() * (((double) productItem.quantityDecimals) / 100.0d)));
            String rawString = this.vatTextView.getContext().getResources().getString(R.string.sumPriceAndTax);
            // The displayed figures come from the product's summed amount in the temporary order
            // table, not from the quantity argument.
            BigDecimal price = AppHelper.getTempOrderTable().sumAmount(this.product.id);
            DecimalFormat df = new DecimalFormat("#,###,###");
            // Tax is price × quantityDecimals / 100, with the ratio cut to four decimals using
            // AppConstants.roundingMode. Example: price 1,250,000 and 9 give a ratio of 0.0900 and
            // tax of 112,500. The "#,###,###" pattern prints both figures with grouping and no
            // decimals.
            this.vatTextView.setText(String.format(rawString, new Object[]{df.format(price), df.format(price.multiply(new BigDecimal(productItem.quantityDecimals).divide(new BigDecimal(100), 4, AppConstants.roundingMode)))}));
        } catch (Exception e2) {
            Log.e("vat", "could not display vat for " + this.productName, e2);
        }
    }
}
