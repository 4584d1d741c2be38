/*
 * Looks up the activity's widgets by resource ID under one root view and stores each in a field of
 * that activity, then later clears those fields again. The constructor fills every field. `unbind`
 * sets the same fields back to null and drops the stored activity reference. That reference is the
 * only state the two share. Construction must come first, and `unbind` may run once: a second call
 * throws because the reference is already null.
 */
package ptc.sfa.new1.tasvieh.addtasvieh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ptc.sfa.enterprise.R;

/**
 * Implements the ButterKnife `Unbinder` contract so the owner can hold this object and release all
 * widget references through one `unbind` call.
 */
public class AddTasviehActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until `unbind`; `unbind` treats null as the already-cleared state
   * and refuses to run again.
   */
  private AddTasviehActivity activity;

  /**
   * Convenience form that searches from the window's decor view, so any widget anywhere in the
   * activity's window can be found.
   */
  @UiThread
  public AddTasviehActivity_ViewBinding(AddTasviehActivity activity) {
    // Layout widgets only sit under the decor view once the activity has set its content view, so
    // this has to run after that or the required lookups below fail.
    this(activity, activity.getWindow().getDecorView());
  }

  /**
   * Main constructor: `source` is the root of the subtree searched, which lets a caller bind from
   * a view other than the decor view.
   */
  @UiThread
  public AddTasviehActivity_ViewBinding(AddTasviehActivity activity, View source) {
    // The target is kept before any lookup so that `unbind` can later reach the same activity
    // whose fields are filled here.
    this.activity = activity;
    // Each lookup finds the view with the given ID under `source` and casts it to the given class.
    // The quoted text names the field in the error raised when the ID is absent or the view has
    // another type, so a layout change must keep these IDs and classes in step.
    activity.etPrice = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'etPrice'", TextInputEditText.class);
    // Two separate spinners are bound, one for the bank and one for the destination bank. Each
    // gets its own row and deleted-notice text further down.
    activity.spBank = Utils.findRequiredViewAsType(source, R.id.sp_bank, "field 'spBank'", Spinner.class);
    activity.spDstBank = Utils.findRequiredViewAsType(source, R.id.sp_dst_bank, "field 'spDstBank'", Spinner.class);
    activity.tvBankBranch = Utils.findRequiredViewAsType(source, R.id.tv_bank_branch, "field 'tvBankBranch'", TextView.class);
    activity.tvBankCode = Utils.findRequiredViewAsType(source, R.id.tv_bank_code, "field 'tvBankCode'", TextView.class);
    activity.tvBankHesab = Utils.findRequiredViewAsType(source, R.id.tv_bank_hesab, "field 'tvBankHesab'", TextView.class);
    activity.tvBankCity = Utils.findRequiredViewAsType(source, R.id.tv_bank_city, "field 'tvBankCity'", TextView.class);
    // Widget IDs follow the layout's snake_case names while the fields use camelCase. The pairing
    // comes from these calls, not from any naming rule.
    activity.trBankDetails = Utils.findRequiredViewAsType(source, R.id.tr_bank_details, "field 'trBankDetails'", TableRow.class);
    activity.tvDeletedBank = Utils.findRequiredViewAsType(source, R.id.tv_deleted_bank, "field 'tvDeletedBank'", TextView.class);
    activity.tvDeletedDstBank = Utils.findRequiredViewAsType(source, R.id.tv_deleted_dst_bank, "field 'tvDeletedDstBank'", TextView.class);
    activity.etChqSerial = Utils.findRequiredViewAsType(source, R.id.et_chq_serial, "field 'etChqSerial'", TextInputEditText.class);
    activity.ivDate = Utils.findRequiredViewAsType(source, R.id.iv_date, "field 'ivDate'", ImageView.class);
    activity.payRmtIvDate = Utils.findRequiredViewAsType(source, R.id.pay_rmt_iv_date, "field 'payRmtIvDate'", ImageView.class);
    activity.etReceiveDateY = Utils.findRequiredViewAsType(source, R.id.et_receive_date_y, "field 'etReceiveDateY'", TextInputEditText.class);
    activity.etReceiveDateM = Utils.findRequiredViewAsType(source, R.id.et_receive_date_m, "field 'etReceiveDateM'", TextInputEditText.class);
    activity.etReceiveDateD = Utils.findRequiredViewAsType(source, R.id.et_receive_date_d, "field 'etReceiveDateD'", TextInputEditText.class);
    activity.payRmtEtReceiveDateY = Utils.findRequiredViewAsType(source, R.id.pay_rmt_et_receive_date_y, "field 'payRmtEtReceiveDateY'", TextInputEditText.class);
    activity.payRmtEtReceiveDateM = Utils.findRequiredViewAsType(source, R.id.pay_rmt_et_receive_date_m, "field 'payRmtEtReceiveDateM'", TextInputEditText.class);
    activity.payRmtEtReceiveDateD = Utils.findRequiredViewAsType(source, R.id.pay_rmt_et_receive_date_d, "field 'payRmtEtReceiveDateD'", TextInputEditText.class);
    activity.etDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'etDesc'", TextInputEditText.class);
    activity.fabSave = Utils.findRequiredViewAsType(source, R.id.fab_save, "field 'fabSave'", FloatingActionButton.class);
    // This is the only lookup without a class argument. `rootLayer` stays a plain `View`, so any
    // widget type with this ID is accepted.
    activity.rootLayer = Utils.findRequiredView(source, R.id.root_layer, "field 'rootLayer'");
    activity.trBank = Utils.findRequiredViewAsType(source, R.id.tr_bank, "field 'trBank'", TableRow.class);
    activity.trDstBank = Utils.findRequiredViewAsType(source, R.id.tr_dst_bank, "field 'trDstBank'", TableRow.class);
    // These five row fields keep snake_case names identical to their IDs, unlike the camelCase
    // fields around them. Code elsewhere must use them exactly as written.
    activity.tr_bank_other_customer = Utils.findRequiredViewAsType(source, R.id.tr_bank_other_customer, "field 'tr_bank_other_customer'", TableRow.class);
    activity.tr_branch_other_customer = Utils.findRequiredViewAsType(source, R.id.tr_branch_other_customer, "field 'tr_branch_other_customer'", TableRow.class);
    activity.tr_account_other_customer = Utils.findRequiredViewAsType(source, R.id.tr_account_other_customer, "field 'tr_account_other_customer'", TableRow.class);
    activity.tr_city_other_customer = Utils.findRequiredViewAsType(source, R.id.tr_city_other_customer, "field 'tr_city_other_customer'", TableRow.class);
    activity.tr_bank_code_other_customer = Utils.findRequiredViewAsType(source, R.id.tr_bank_code_other_customer, "field 'tr_bank_code_other_customer'", TableRow.class);
    activity.trSayyadNumber = Utils.findRequiredViewAsType(source, R.id.tr_sayyad_number, "field 'trSayyadNumber'", TableRow.class);
    activity.trShebaNumber = Utils.findRequiredViewAsType(source, R.id.tr_sheba_number, "field 'trShebaNumber'", TableRow.class);
    activity.trChkOwnerName = Utils.findRequiredViewAsType(source, R.id.tr_chk_owner_name, "field 'trChkOwnerName'", TableRow.class);
    activity.etSayyadNumber = Utils.findRequiredViewAsType(source, R.id.et_sayyad_number, "field 'etSayyadNumber'", TextInputEditText.class);
    activity.etShebaNumber = Utils.findRequiredViewAsType(source, R.id.et_sheba_number, "field 'etShebaNumber'", TextInputEditText.class);
    activity.etChkOwnerName = Utils.findRequiredViewAsType(source, R.id.et_chk_owner_name, "field 'etChkOwnerName'", TextInputEditText.class);
    // Text inputs are paired with their `TextInputLayout` wrappers: the `et*` field is the
    // editable text and the `til*` field is its container.
    activity.tilSayyadNumber = Utils.findRequiredViewAsType(source, R.id.til_sayyad_number, "field 'tilSayyadNumber'", TextInputLayout.class);
    activity.tilShebaNumber = Utils.findRequiredViewAsType(source, R.id.til_sheba_number, "field 'tilShebaNumber'", TextInputLayout.class);
    activity.tilChkOwnerName = Utils.findRequiredViewAsType(source, R.id.til_chk_owner_name, "field 'tilChkOwnerName'", TextInputLayout.class);
    activity.trSerial = Utils.findRequiredViewAsType(source, R.id.tr_serial, "field 'trSerial'", TableRow.class);
    activity.trChequeDate = Utils.findRequiredViewAsType(source, R.id.tr_cheque_date, "field 'trChequeDate'", TableRow.class);
    activity.trPayRmtDate = Utils.findRequiredViewAsType(source, R.id.tr_pay_rmt_date, "field 'trPayRmtDate'", TableRow.class);
    activity.dateLabel = Utils.findRequiredViewAsType(source, R.id.date_label, "field 'dateLabel'", TextView.class);
    activity.rlChequeHeader = Utils.findRequiredViewAsType(source, R.id.rlChequeHeader, "field 'rlChequeHeader'", RelativeLayout.class);
    activity.tilReceiveDateY = Utils.findRequiredViewAsType(source, R.id.til_receive_date_y, "field 'tilReceiveDateY'", TextInputLayout.class);
    activity.tilReceiveDateM = Utils.findRequiredViewAsType(source, R.id.til_receive_date_m, "field 'tilReceiveDateM'", TextInputLayout.class);
    activity.tilReceiveDateD = Utils.findRequiredViewAsType(source, R.id.til_receive_date_d, "field 'tilReceiveDateD'", TextInputLayout.class);
    activity.payRmtTilReceiveDateY = Utils.findRequiredViewAsType(source, R.id.pay_rmt_til_receive_date_y, "field 'payRmtTilReceiveDateY'", TextInputLayout.class);
    activity.payRmtTilReceiveDateM = Utils.findRequiredViewAsType(source, R.id.pay_rmt_til_receive_date_m, "field 'payRmtTilReceiveDateM'", TextInputLayout.class);
    activity.payRmtTilReceiveDateD = Utils.findRequiredViewAsType(source, R.id.pay_rmt_til_receive_date_d, "field 'payRmtTilReceiveDateD'", TextInputLayout.class);
    activity.tilPrice = Utils.findRequiredViewAsType(source, R.id.til_price, "field 'tilPrice'", TextInputLayout.class);
    activity.tilSerial = Utils.findRequiredViewAsType(source, R.id.til_serial, "field 'tilSerial'", TextInputLayout.class);
    activity.tilDesc = Utils.findRequiredViewAsType(source, R.id.til_desc, "field 'tilDesc'", TextInputLayout.class);
    activity.tvChqSerialLabel = Utils.findRequiredViewAsType(source, R.id.tv_chq_serial_label, "field 'tvChqSerialLabel'", TextView.class);
    // The toolbar must be the AndroidX AppCompat `Toolbar` class, not the framework one. A layout
    // using the other class would fail the cast here.
    activity.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    activity.ivTitle = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'ivTitle'", ImageView.class);
    activity.ivCheque = Utils.findRequiredViewAsType(source, R.id.ivCheque, "field 'ivCheque'", ImageView.class);
    // The field name differs from its ID (`clearAll` vs `clear_all_btn`), and the widget must be
    // an `ImageView`.
    activity.clearAll = Utils.findRequiredViewAsType(source, R.id.clear_all_btn, "field 'clearAll'", ImageView.class);
    // These five fields are typed as plain `EditText`, unlike the `TextInputEditText` inputs
    // above. A layout that swaps one for a subclass still passes the cast, but swapping to an
    // unrelated class does not.
    activity.etBranch = Utils.findRequiredViewAsType(source, R.id.et_branch, "field 'etBranch'", EditText.class);
    activity.etBankCode = Utils.findRequiredViewAsType(source, R.id.et_bank_code, "field 'etBankCode'", EditText.class);
    activity.etBank = Utils.findRequiredViewAsType(source, R.id.et_bank, "field 'etBank'", EditText.class);
    activity.etCity = Utils.findRequiredViewAsType(source, R.id.et_city, "field 'etCity'", EditText.class);
    activity.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    activity.noPictureTaken = Utils.findRequiredViewAsType(source, R.id.no_picture_taken, "field 'noPictureTaken'", TextView.class);
    // Here too the field name does not match the ID: `btnTakePicture` is bound from `btnTakePic`.
    activity.btnTakePicture = Utils.findRequiredViewAsType(source, R.id.btnTakePic, "field 'btnTakePicture'", Button.class);

    // Cheque-series and POS-series widgets form a separate group. Any binding added in this
    // constructor needs a matching null assignment in `unbind`, or the activity keeps that widget
    // after unbinding.
    activity.etChqSeries = Utils.findRequiredViewAsType(source, R.id.et_chq_series, "field 'etChqSeries'", TextInputEditText.class);
    activity.tilChqSeries = Utils.findRequiredViewAsType(source, R.id.til_chq_series, "field 'tilChqSeries'", TextInputLayout.class);
    activity.trPosSeries = Utils.findRequiredViewAsType(source, R.id.tr_pos_series, "field 'trPosSeries'", TableRow.class);
    activity.etPosSeries = Utils.findRequiredViewAsType(source, R.id.et_pos_series, "field 'etPosSeries'", TextInputEditText.class);
    activity.tilPosSeries = Utils.findRequiredViewAsType(source, R.id.til_pos_series, "field 'tilPosSeries'", TextInputLayout.class);
    activity.tvPosSeriesLabel = Utils.findRequiredViewAsType(source, R.id.tv_pos_series_label, "field 'tvPosSeriesLabel'", TextView.class);

  }

  /**
   * Releases the bindings exactly once. For example, the first call clears everything, and a
   * second call on the same object throws `IllegalStateException` before touching any field.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local so the stored reference can be cleared first while the
    // fields are still reached through the copy.
    AddTasviehActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the stored reference before clearing the fields is what makes any later call hit the
    // check above.
    this.activity = null;
    // Each field set in the constructor is nulled here in the same order. The activity then no
    // longer holds its widgets through these fields.
    target.etPrice = null;
    target.spBank = null;
    target.spDstBank = null;
    target.tvBankBranch = null;
    target.tvBankCode = null;
    target.tvBankHesab = null;
    target.tvBankCity = null;
    target.trBankDetails = null;
    target.tvDeletedBank = null;
    target.tvDeletedDstBank = null;
    target.etChqSerial = null;
    target.ivDate = null;
    target.payRmtIvDate = null;
    target.etReceiveDateY = null;
    target.etReceiveDateM = null;
    target.etReceiveDateD = null;
    target.payRmtEtReceiveDateY = null;
    target.payRmtEtReceiveDateM = null;
    target.payRmtEtReceiveDateD = null;
    target.etDesc = null;
    target.fabSave = null;
    target.rootLayer = null;
    target.trBank = null;
    target.trDstBank = null;
    // These snake_case fields are cleared under the same names used when binding.
    target.tr_bank_other_customer = null;
    target.tr_branch_other_customer = null;
    target.tr_account_other_customer = null;
    target.tr_city_other_customer = null;
    target.tr_bank_code_other_customer = null;
    target.trSayyadNumber = null;
    target.trShebaNumber = null;
    target.trChkOwnerName = null;
    target.etSayyadNumber = null;
    target.etShebaNumber = null;
    target.etChkOwnerName = null;
    target.tilSayyadNumber = null;
    target.tilShebaNumber = null;
    target.tilChkOwnerName = null;
    target.trSerial = null;
    target.trChequeDate = null;
    target.trPayRmtDate = null;
    target.dateLabel = null;
    target.rlChequeHeader = null;
    target.tilReceiveDateY = null;
    target.tilReceiveDateM = null;
    target.tilReceiveDateD = null;
    target.payRmtTilReceiveDateY = null;
    target.payRmtTilReceiveDateM = null;
    target.payRmtTilReceiveDateD = null;
    target.tilPrice = null;
    target.tilSerial = null;
    target.tilDesc = null;
    target.tvChqSerialLabel = null;
    target.toolbar = null;
    target.ivTitle = null;
    target.ivCheque = null;
    target.clearAll = null;
    target.etBranch = null;
    target.etBankCode = null;
    target.etBank = null;
    target.etCity = null;
    target.etAccount = null;
    target.noPictureTaken = null;
    target.btnTakePicture = null;

    // This tail mirrors the cheque-series and POS-series block that ends the constructor.
    target.etChqSeries = null;
    target.tilChqSeries = null;
    target.trPosSeries = null;
    target.etPosSeries = null;
    target.tilPosSeries = null;
    target.tvPosSeriesLabel = null;

  }
}
