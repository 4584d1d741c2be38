/*
 * Connects ChequeReviewActivity's 45 view fields to views in its layout. These cover the price,
 * bank, serial, receive date and description inputs, the table rows that group them, the header,
 * image and navigation controls, and the customer and date labels. The constructor looks each view
 * up by resource id and casts it to the field's class, and unbind nulls every one of those same
 * fields. Any field added to or removed from the activity must be changed in both methods.
 */
package ptc.sfa.new1.tasvieh;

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

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ptc.sfa.enterprise.R;

public class ChequeReviewActivity_ViewBinding implements Unbinder {
  private ChequeReviewActivity target;

  @UiThread
  public ChequeReviewActivity_ViewBinding(ChequeReviewActivity target) {
    // Searches from the window's decor view, so views anywhere in the activity layout are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChequeReviewActivity_ViewBinding(ChequeReviewActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception that quotes the description string, such as field
    // 'etPrice', when the id is missing or the view is of another class, so the layout must supply
    // every one of these ids.
    target.etPrice = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'etPrice'", TextInputEditText.class);
    // spBank is bound as a Spinner; the four text views after it and the trBankDetails row are
    // separate lookups, and each one is required on its own.
    target.spBank = Utils.findRequiredViewAsType(source, R.id.sp_bank, "field 'spBank'", Spinner.class);
    target.tvBankBranch = Utils.findRequiredViewAsType(source, R.id.tv_bank_branch, "field 'tvBankBranch'", TextView.class);
    target.tvBankCode = Utils.findRequiredViewAsType(source, R.id.tv_bank_code, "field 'tvBankCode'", TextView.class);
    target.tvBankHesab = Utils.findRequiredViewAsType(source, R.id.tv_bank_hesab, "field 'tvBankHesab'", TextView.class);
    target.tvBankCity = Utils.findRequiredViewAsType(source, R.id.tv_bank_city, "field 'tvBankCity'", TextView.class);
    target.trBankDetails = Utils.findRequiredViewAsType(source, R.id.tr_bank_details, "field 'trBankDetails'", TableRow.class);
    // Serial and series use TextInputEditText, so the layout views for these ids must be that
    // class or a subclass of it.
    target.etChqSerial = Utils.findRequiredViewAsType(source, R.id.et_chq_serial, "field 'etChqSerial'", TextInputEditText.class);
    target.etChqSeries = Utils.findRequiredViewAsType(source, R.id.et_chq_series, "field 'etChqSeries'", TextInputEditText.class);
    target.ivDate = Utils.findRequiredViewAsType(source, R.id.iv_date, "field 'ivDate'", ImageView.class);
    // The receive date is split into year, month and day inputs, each with its own
    // TextInputLayout, bound further down as tilReceiveDateY, tilReceiveDateM and tilReceiveDateD.
    target.etReceiveDateY = Utils.findRequiredViewAsType(source, R.id.et_receive_date_y, "field 'etReceiveDateY'", TextInputEditText.class);
    target.etReceiveDateM = Utils.findRequiredViewAsType(source, R.id.et_receive_date_m, "field 'etReceiveDateM'", TextInputEditText.class);
    target.etReceiveDateD = Utils.findRequiredViewAsType(source, R.id.et_receive_date_d, "field 'etReceiveDateD'", TextInputEditText.class);
    target.etDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'etDesc'", TextInputEditText.class);
    target.trBank = Utils.findRequiredViewAsType(source, R.id.tr_bank, "field 'trBank'", TableRow.class);
    // These five rows keep snake_case field names, unlike the other fields. The names are written
    // both here and in unbind, and they must match the activity's declarations exactly.
    target.tr_bank_other_customer = Utils.findRequiredViewAsType(source, R.id.tr_bank_other_customer, "field 'tr_bank_other_customer'", TableRow.class);
    target.tr_branch_other_customer = Utils.findRequiredViewAsType(source, R.id.tr_branch_other_customer, "field 'tr_branch_other_customer'", TableRow.class);
    target.tr_account_other_customer = Utils.findRequiredViewAsType(source, R.id.tr_account_other_customer, "field 'tr_account_other_customer'", TableRow.class);
    target.tr_city_other_customer = Utils.findRequiredViewAsType(source, R.id.tr_city_other_customer, "field 'tr_city_other_customer'", TableRow.class);
    target.tr_bank_code_other_customer = Utils.findRequiredViewAsType(source, R.id.tr_bank_code_other_customer, "field 'tr_bank_code_other_customer'", TableRow.class);
    target.trSerial = Utils.findRequiredViewAsType(source, R.id.tr_serial, "field 'trSerial'", TableRow.class);
    target.trChequeDate = Utils.findRequiredViewAsType(source, R.id.tr_cheque_date, "field 'trChequeDate'", TableRow.class);
    // From here on some ids are camelCase (trPrice, rlChequeHeader, tvIndexIndicator, ivCheque,
    // btnNext, btnPrev) while others stay snake_case, and a renamed id in the layout must be
    // renamed here too.
    target.trPrice = Utils.findRequiredViewAsType(source, R.id.trPrice, "field 'trPrice'", TableRow.class);
    target.rlChequeHeader = Utils.findRequiredViewAsType(source, R.id.rlChequeHeader, "field 'rlChequeHeader'", RelativeLayout.class);
    target.tilReceiveDateY = Utils.findRequiredViewAsType(source, R.id.til_receive_date_y, "field 'tilReceiveDateY'", TextInputLayout.class);
    target.tilReceiveDateM = Utils.findRequiredViewAsType(source, R.id.til_receive_date_m, "field 'tilReceiveDateM'", TextInputLayout.class);
    target.tilReceiveDateD = Utils.findRequiredViewAsType(source, R.id.til_receive_date_d, "field 'tilReceiveDateD'", TextInputLayout.class);
    target.tilPrice = Utils.findRequiredViewAsType(source, R.id.til_price, "field 'tilPrice'", TextInputLayout.class);
    target.tilSerial = Utils.findRequiredViewAsType(source, R.id.til_serial, "field 'tilSerial'", TextInputLayout.class);
    target.tilDesc = Utils.findRequiredViewAsType(source, R.id.til_desc, "field 'tilDesc'", TextInputLayout.class);
    target.tvChqSerialLabel = Utils.findRequiredViewAsType(source, R.id.tv_chq_serial_label, "field 'tvChqSerialLabel'", TextView.class);
    target.tvIndexIndicator = Utils.findRequiredViewAsType(source, R.id.tvIndexIndicator, "field 'tvIndexIndicator'", TextView.class);
    target.ivCheque = Utils.findRequiredViewAsType(source, R.id.ivCheque, "field 'ivCheque'", ImageView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", Button.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btnPrev, "field 'btnPrev'", Button.class);
    target.btnSabt = Utils.findRequiredViewAsType(source, R.id.btn_sabt, "field 'btnSabt'", Button.class);
    // These five bank inputs are plain EditText, unlike the TextInputEditText fields above.
    target.etBranch = Utils.findRequiredViewAsType(source, R.id.et_branch, "field 'etBranch'", EditText.class);
    target.etBankCode = Utils.findRequiredViewAsType(source, R.id.et_bank_code, "field 'etBankCode'", EditText.class);
    target.etBank = Utils.findRequiredViewAsType(source, R.id.et_bank, "field 'etBank'", EditText.class);
    target.etCity = Utils.findRequiredViewAsType(source, R.id.et_city, "field 'etCity'", EditText.class);
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    // These ids, tvCustomerName and tvDate, are distinct from the tv_customerName and tv_date ids
    // that SigningFragment_ViewBinding uses.
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tvCustomerName, "field 'tvCustomerName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    // Field names do not always match ids: noPictureTaken comes from no_picture_taken, and
    // btnTakePicture comes from btnTakePic.
    target.noPictureTaken = Utils.findRequiredViewAsType(source, R.id.no_picture_taken, "field 'noPictureTaken'", TextView.class);
    target.btnTakePicture = Utils.findRequiredViewAsType(source, R.id.btnTakePic, "field 'btnTakePicture'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChequeReviewActivity target = this.target;
    // target is cleared before the fields, so a repeated unbind throws here rather than touching
    // the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled here, in the same order, so the activity no
    // longer holds its views.
    target.etPrice = null;
    target.spBank = null;
    target.tvBankBranch = null;
    target.tvBankCode = null;
    target.tvBankHesab = null;
    target.tvBankCity = null;
    target.trBankDetails = null;
    target.etChqSerial = null;
    target.etChqSeries = null;
    target.ivDate = null;
    target.etReceiveDateY = null;
    target.etReceiveDateM = null;
    target.etReceiveDateD = null;
    target.etDesc = null;
    target.trBank = null;
    target.tr_bank_other_customer = null;
    target.tr_branch_other_customer = null;
    target.tr_account_other_customer = null;
    target.tr_city_other_customer = null;
    target.tr_bank_code_other_customer = null;
    target.trSerial = null;
    target.trChequeDate = null;
    target.trPrice = null;
    target.rlChequeHeader = null;
    target.tilReceiveDateY = null;
    target.tilReceiveDateM = null;
    target.tilReceiveDateD = null;
    target.tilPrice = null;
    target.tilSerial = null;
    target.tilDesc = null;
    target.tvChqSerialLabel = null;
    target.tvIndexIndicator = null;
    target.ivCheque = null;
    target.btnNext = null;
    target.btnPrev = null;
    target.btnSabt = null;
    target.etBranch = null;
    target.etBankCode = null;
    target.etBank = null;
    target.etCity = null;
    target.etAccount = null;
    target.tvCustomerName = null;
    target.tvDate = null;
    target.noPictureTaken = null;
    target.btnTakePicture = null;
  }
}
