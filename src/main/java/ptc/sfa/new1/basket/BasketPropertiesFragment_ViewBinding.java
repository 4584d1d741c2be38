/*
 * Wires BasketPropertiesFragment's fields to views found by id under a given root. These are text
 * views and labels for the order and customer details, a switch, a button, a spinner, a discount
 * input with its layout and table row, and a comment box. The constructor fills every field, and
 * unbind nulls the same fields in the same order. unbind can succeed only once.
 */
package ptc.sfa.new1.basket;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ptc.sfa.enterprise.R;

public class BasketPropertiesFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null means the fields were already released.
   */
  private BasketPropertiesFragment target;

  /**
   * Every lookup is required. A missing id, or a view of another class, stops binding with an
   * exception that names the quoted field, and any fields assigned before that point keep their
   * values.
   */
  @UiThread public BasketPropertiesFragment_ViewBinding(BasketPropertiesFragment target, View source) {
    this.target = target;

    target.tvFactorId = Utils.findRequiredViewAsType(source, R.id.tvFactorId, "field 'tvFactorId'", TextView.class);
    target.lblFactorId = Utils.findRequiredViewAsType(source, R.id.lblFactorId, "field 'lblFactorId'", TextView.class);
    target.tvTax = Utils.findRequiredViewAsType(source, R.id.tvTax, "field 'tvTax'", TextView.class);
    // Field and id names differ here (instantOrder comes from R.id.switch_instant_order), and the
    // layout view must be a SwitchCompat or a subclass of it.
    target.instantOrder = Utils.findRequiredViewAsType(source, R.id.switch_instant_order, "field 'instantOrder'", SwitchCompat.class);
    target.lblurgent = Utils.findRequiredViewAsType(source, R.id.lblurgent, "field 'lblurgent'", TextView.class);
    target.btnPayment = Utils.findRequiredViewAsType(source, R.id.btn_payment, "field 'btnPayment'", Button.class);
    target.spPayType = Utils.findRequiredViewAsType(source, R.id.spPayType, "field 'spPayType'", Spinner.class);
    target.lblFactorPayType = Utils.findRequiredViewAsType(source, R.id.lblFactorPayType, "field 'lblFactorPayType'", TextView.class);
    // etDiscount and tilDiscount are looked up separately by their own ids, and each must exist
    // under source.
    target.etDiscount = Utils.findRequiredViewAsType(source, R.id.et_discount, "field 'etDiscount'", TextInputEditText.class);
    target.tilDiscount = Utils.findRequiredViewAsType(source, R.id.til_discount, "field 'tilDiscount'", TextInputLayout.class);
    target.lblDiscount = Utils.findRequiredViewAsType(source, R.id.lbl_discount, "field 'lblDiscount'", TextView.class);
    target.trDiscount = Utils.findRequiredViewAsType(source, R.id.tr_discount, "field 'trDiscount'", TableRow.class);
    // etComment binds to R.id.txtFactorComment, another field whose name does not follow its id,
    // and it is typed as a plain EditText.
    target.etComment = Utils.findRequiredViewAsType(source, R.id.txtFactorComment, "field 'etComment'", EditText.class);
    target.lblFactorCommenttest = Utils.findRequiredViewAsType(source, R.id.lblFactorCommenttest, "field 'lblFactorCommenttest'", TextView.class);
    target.tvFactorType = Utils.findRequiredViewAsType(source, R.id.tvFactorType, "field 'tvFactorType'", TextView.class);
    target.tvDeliveryStatus = Utils.findRequiredViewAsType(source, R.id.tv_deliveryStatus, "field 'tvDeliveryStatus'", TextView.class);
    target.lblftype = Utils.findRequiredViewAsType(source, R.id.lblftype, "field 'lblftype'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tvCustomerName, "field 'tvCustomerName'", TextView.class);
    target.lblStroreName = Utils.findRequiredViewAsType(source, R.id.lblStroreName, "field 'lblStroreName'", TextView.class);
    target.tvCusFirstName = Utils.findRequiredViewAsType(source, R.id.tvCusFirstName, "field 'tvCusFirstName'", TextView.class);
    target.lblCusFirstName = Utils.findRequiredViewAsType(source, R.id.lblCusFirstName, "field 'lblCusFirstName'", TextView.class);
    target.tvCusNewLastName = Utils.findRequiredViewAsType(source, R.id.tvCusNewLastName, "field 'tvCusNewLastName'", TextView.class);
    target.lblCusNewLastName = Utils.findRequiredViewAsType(source, R.id.lblCusNewLastName, "field 'lblCusNewLastName'", TextView.class);
    target.tvCusAddress = Utils.findRequiredViewAsType(source, R.id.tvCusAddress, "field 'tvCusAddress'", TextView.class);
    target.lblCusNewAddress = Utils.findRequiredViewAsType(source, R.id.lblCusNewAddress, "field 'lblCusNewAddress'", TextView.class);
    target.tvCusNewPhone = Utils.findRequiredViewAsType(source, R.id.tvCusNewPhone, "field 'tvCusNewPhone'", TextView.class);
    target.lblCusNewPhone = Utils.findRequiredViewAsType(source, R.id.lblCusNewPhone, "field 'lblCusNewPhone'", TextView.class);
    target.tvCusCredit = Utils.findRequiredViewAsType(source, R.id.tvCusCredit, "field 'tvCusCredit'", TextView.class);
    target.lblCusCredit = Utils.findRequiredViewAsType(source, R.id.lblCusCredit, "field 'lblCusCredit'", TextView.class);
    target.tvPricekind = Utils.findRequiredViewAsType(source, R.id.tvPricekind, "field 'tvPricekind'", TextView.class);
    target.lblPricekind = Utils.findRequiredViewAsType(source, R.id.lblPricekind, "field 'lblPricekind'", TextView.class);
  }

  /**
   * Nulls all fields the constructor assigned so the fragment stops holding the views. When a
   * binding is added or removed, this list must stay in step with the constructor.
   */
  @Override @CallSuper public void unbind() {
    BasketPropertiesFragment target = this.target;
    // Guards against a second unbind, since the member is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFactorId = null;
    target.lblFactorId = null;
    target.tvTax = null;
    target.instantOrder = null;
    target.lblurgent = null;
    target.btnPayment = null;
    target.spPayType = null;
    target.lblFactorPayType = null;
    target.etDiscount = null;
    target.tilDiscount = null;
    target.lblDiscount = null;
    target.trDiscount = null;
    target.etComment = null;
    target.lblFactorCommenttest = null;
    target.tvFactorType = null;
    target.tvDeliveryStatus = null;
    target.lblftype = null;
    target.tvCustomerName = null;
    target.lblStroreName = null;
    target.tvCusFirstName = null;
    target.lblCusFirstName = null;
    target.tvCusNewLastName = null;
    target.lblCusNewLastName = null;
    target.tvCusAddress = null;
    target.lblCusNewAddress = null;
    target.tvCusNewPhone = null;
    target.lblCusNewPhone = null;
    target.tvCusCredit = null;
    target.lblCusCredit = null;
    target.tvPricekind = null;
    target.lblPricekind = null;
  }
}
