/*
 * Shows every cheque held in the receive store one at a time so the user can review it, edit its
 * serial, series, description and bank details, and save it back. onCreate loads the list, then
 * showCheque looks up the cheque's header to find the customer; loadBankAccounts fetches that
 * customer's accounts and wires the Next, Save and Prev buttons; setupChequeView and
 * populateFields then fill the form from cheques.get(currentIndex). currentIndex is shared by
 * these steps: showChequeAt moves it, and fillChequeFromForm writes the form into the cheque at
 * that index. Bank details picked in the spinner are cached in fields that the save copies. A
 * photo returned by CropImageActivity is stored with the cheque on its next save.
 */
package ptc.sfa.new1.tasvieh;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import welriDex.CropImageActivity;
import welriDex.Toaster;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ptc.sfa.Tools.PersianDate;
import ptc.sfa.Tools.PersianDatePicker;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AmountFormatWatcher;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.tasvieh.addtasvieh.AddTasviehActivity;

public class ChequeReviewActivity extends app.base.BaseActivity {

    private static final String IMAGE_PREFIX = "IMG_";
    public static final int REQUEST_CODE_CAPTURE = 9059;

    @BindView(R.id.iv_date)
    ImageView ivDate;
    @BindView(R.id.sp_bank)
    Spinner spBank;
    @BindView(R.id.tr_bank)
    TableRow trBank;
    @BindView(R.id.tv_bank_branch)
    TextView tvBankBranch;
    @BindView(R.id.tv_bank_city)
    TextView tvBankCity;
    @BindView(R.id.tv_bank_code)
    TextView tvBankCode;
    @BindView(R.id.tv_bank_hesab)
    TextView tvBankHesab;
    @BindView(R.id.tr_bank_details)
    TableRow trBankDetails;
    @BindView(R.id.et_chq_serial)
    TextInputEditText etChqSerial;
    @BindView(R.id.et_chq_series)
    TextInputEditText etChqSeries;
    @BindView(R.id.et_receive_date_y)
    TextInputEditText etReceiveDateY;
    @BindView(R.id.et_receive_date_m)
    TextInputEditText etReceiveDateM;
    @BindView(R.id.et_receive_date_d)
    TextInputEditText etReceiveDateD;
    @BindView(R.id.til_serial)
    TextInputLayout tilSerial;

    @BindView(R.id.til_receive_date_y)
    TextInputLayout tilReceiveDateY;
    @BindView(R.id.til_receive_date_m)
    TextInputLayout tilReceiveDateM;
    @BindView(R.id.til_receive_date_d)
    TextInputLayout tilReceiveDateD;

    @BindView(R.id.tr_serial)
    TableRow trSerial;
    @BindView(R.id.tr_cheque_date)
    TableRow trChequeDate;
    @BindView(R.id.et_desc)
    TextInputEditText etDesc;
    @BindView(R.id.tv_chq_serial_label)
    TextView tvChqSerialLabel;
    @BindView(R.id.til_desc)
    TextInputLayout tilDesc;
    @BindView(R.id.et_price)
    TextInputEditText etPrice;
    @BindView(R.id.til_price)
    TextInputLayout tilPrice;
    @BindView(R.id.rlChequeHeader)
    RelativeLayout rlChequeHeader;
    @BindView(R.id.ivCheque)
    ImageView ivCheque;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvIndexIndicator)
    TextView tvIndexIndicator;

    @BindView(R.id.no_picture_taken)
    TextView noPictureTaken;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.btnPrev)
    Button btnPrev;
    @BindView(R.id.btn_sabt)
    Button btnSabt;
    @BindView(R.id.et_bank)
    EditText etBank;
    @BindView(R.id.et_bank_code)
    EditText etBankCode;

    @BindView(R.id.et_city)
    EditText etCity;
    @BindView(R.id.et_branch)
    EditText etBranch;
    @BindView(R.id.et_account)
    EditText etAccount;

    @BindView(R.id.tr_bank_other_customer)
    TableRow tr_bank_other_customer;
    @BindView(R.id.tr_account_other_customer)
    TableRow tr_account_other_customer;
    @BindView(R.id.tr_branch_other_customer)
    TableRow tr_branch_other_customer;
    @BindView(R.id.tr_bank_code_other_customer)
    TableRow tr_bank_code_other_customer;
    @BindView(R.id.tr_city_other_customer)
    TableRow tr_city_other_customer;


    @BindView(R.id.btnTakePic)
    Button btnTakePicture;
    @BindView(R.id.tvCustomerName)
    TextView tvCustomerName;
    @BindView(R.id.trPrice)
    TableRow trPrice;

    /**
     * Absolute path of the picture for the cheque on screen. prepareImageFile sets it before
     * capture, the capture result's "res" extra can replace it, and fillChequeFromForm clears it
     * once the photo is stored.
     */
    private String photoFilePath;
    /** A photo was taken for the cheque in front and is not yet saved. */
    private boolean photoTaken;
    /**
     * Position in cheques of the cheque on screen. Besides its start value, only showChequeAt
     * assigns it, and only after a range check.
     */
    int currentIndex = 0;
    /**
     * Loaded once in onCreate. When it is null or empty, showCheque is never reached, so the Next,
     * Save and Prev buttons get no listeners.
     */
    ArrayList<Cheque> cheques;
    /**
     * Accounts of the current customer. A spinner position is an index into this list, and the
     * list is reloaded for every cheque shown.
     */
    private ArrayList<CustomerJariRecord> bankList;
    /**
     * bankCode, branchName, cityName, accountNumber, bankId and bankName are filled by
     * showBankDetails from the selected spinner row and copied into the cheque when it is saved.
     */
    private String bankCode = "";
    private String branchName = "";
    private String cityName = "";
    private String accountNumber = "";
    private int bankId = 0;
    /**
     * Gregorian date of the cheque. populateFields sets it from the stored cheque and
     * buildReceiveDate recomputes it. showDatePicker reads it as year-month-day separated by "-",
     * with an optional time after a space.
     */
    private String chequeDate = null;
    private boolean isNewCheque = false;
    private boolean isPhotoTaken = false;
    BankAdapter bankAdapter;


    private int chequeKey;
    private String bankName;
    /**
     * chequeId and customerId come from the cheque shown by showCheque; the customer id is used
     * both for the bank lookup and for the picture record.
     */
    private int chequeId;
    private int customerId;
    private int unusedIndex;
    private int chequeSource;

    /**
     * Path of the picture already stored for the current cheque, loaded by populateFields. A null
     * value or one shorter than two characters shows the "no picture" label.
     */
    String savedPhotoPath = null;

    /**
     * Creates an empty .jpg before capture, so photoFilePath is known even when the capture screen
     * returns no "res" path.
     */
    private File prepareImageFile() throws IOException {
        File photoFile = createTempImageFile();
        photoFilePath = photoFile.getAbsolutePath();
        return photoFile;
    }

    String customerCode = null;

    /**
     * Moves the index and updates the button label and the "n / total" indicator, but does not
     * refresh the form; callers follow it with showCheque. Out-of-range indexes are ignored. For
     * example, with 3 cheques and index 2, curIndex is 3, so Next shows the save label and the
     * indicator reads "3 / 3".
     */
    public void showChequeAt(int index) {
        if (index < 0 || index >= cheques.size())
            return;
        currentIndex = index;
        int curIndex = currentIndex + 1;
        if (curIndex == cheques.size())
            btnNext.setText(getString(R.string.btn_sabt));
        else
            btnNext.setText(getString(R.string.next));
        tvIndexIndicator.setText(curIndex + " / " + cheques.size());
    }

    private void reloadPicture() {

        if (photoFilePath != null) {
            loadPictureFromFile();
        }
    }

    /**
     * The first decode only reads the picture's size. The sample size is the smaller of width/1920
     * and height/1080 using integer division: a 4000x3000 photo gives min(2, 2) = 2, so it is
     * decoded at half size. A photo narrower than 1920 gives 0, which BitmapFactory treats as 1.
     */
    private void loadPictureFromFile() {
        // Resize the image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFilePath, options);

        int pictureWidth = options.outWidth, pictureHeight = options.outHeight;
        int scaleFactor = Math.min(pictureWidth / 1920, pictureHeight / 1080);

        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;

        Bitmap bm = BitmapFactory.decodeFile(photoFilePath, options);
        try {
            ExifInterface exifInterface = new ExifInterface(photoFilePath);

            // Maps the EXIF orientation to 90, 180 or 270 degrees and rotates the decoded bitmap
            // by that angle. A read failure is only logged.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
            if (rotationAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                bm.recycle();
                bm = rotatedBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageLoader.displayImage("file:///" + photoFilePath, ivCheque);
    }

    /**
     * Removes grouping commas and requires the amount to be greater than zero; compareTo returns 1
     * only for a larger value. For example, "1,500" passes and "0" fails. An empty field gets the
     * "enter a price" error, and any other failure gets the "correct price" error.
     */
    private boolean isPriceValid() {
        BigDecimal txtPrice = AppUtils.parseDecimal(etPrice.getText().toString().replaceAll(",", ""));
        if (txtPrice.compareTo(BigDecimal.ZERO) != 1) {
            if (etPrice.getText().toString().trim().length() == 0)
                tilPrice.setError(AppHelper.getSpannableString(R.string.t_tas_price));
            else
                tilPrice.setError(AppHelper.getSpannableString(R.string.t_tas_price_correct));
            etPrice.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Copies the form and the cached spinner bank details into the given cheque and saves it with
     * insertCheque. If the date yields an empty string, it returns before saving, but the fields
     * already set on the in-memory cheque stay changed.
     */
    private void fillChequeFromForm(Cheque cheque) {
        cheque.description = etDesc.getText().toString();
        try {
            // A non-numeric session user id leaves cheque.userId unchanged and is only logged.
            cheque.userId = Integer.parseInt(AppHelper.getSessionStore().getUserId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        cheque.customerCode = customerCode;
        cheque.bankCode = bankCode;
        cheque.branch = branchName;
        cheque.city = cityName;
        cheque.accountNumber = accountNumber;
        cheque.bankName = bankName;

        // Cheques not drawn on the customer's own account take the bank details from the free-text
        // fields instead of the spinner selection.
        if (!cheque.isCustomerAccount) {
            cheque.city = etCity.getText().toString();
            cheque.accountNumber = etAccount.getText().toString();
            cheque.bankName = etBank.getText().toString();
            cheque.bankCode = etBankCode.getText().toString();
            cheque.branch = etBranch.getText().toString();
        }

        // Serial and series are joined with the separator that populateFields splits on, so they
        // load back into the same two fields.
        cheque.serial = etChqSerial.getText().toString() + AddTasviehActivity.SERIAL_SEPARATOR + etChqSeries.getText().toString();
        cheque.description = etDesc.getText().toString();

        cheque.bankId = bankId;
        cheque.chequeId = chequeId;
        cheque.sendStatus = 0;
        cheque.status = AppHelper.getInvoiceStore().currentStatus();
        cheque.amount = AppUtils.parseDecimal(etPrice.getText().toString().replaceAll(",", ""));
        // buildReceiveDate returns chequeDate, which keeps its earlier value when conversion
        // fails, so this early return happens only when no date was ever set.
        cheque.chequeDate = buildReceiveDate();
        if (TextUtils.isEmpty(cheque.chequeDate))
            return;
        // Number of days from today to the cheque date; a value that does not parse becomes 0.
        cheque.dayCount = AppUtils.parseIntOrZero(getDateDifference());
        // Only the first ten characters of today's timestamp are kept, the date part.
        cheque.registerDate = AppHelper.dateUtil.today().substring(0, 10);
        if (imageId != originalImageId) {
            AppHelper.getWorkOrderStore().deleteImage(imageId);
            AppHelper.getWorkOrderStore().updateImage(originalImageId, cheque.id);
        }
        AppHelper.getTasviehReceiveStore().insertCheque(cheque);
        // a photo taken on this screen is kept as the cheque's picture (as AddTasviehActivity keeps it)
        if (photoTaken) {
            ExitRecord picture = new ExitRecord(cheque.chequeId, customerId, ActivityType.chequePicture.getCode(), getString(R.string.cheque));
            picture.pictureName = photoFilePath;
            AppHelper.getWorkOrderStore().insertActivity(picture);
            photoTaken = false;
            photoFilePath = null;
        }
    }

    private void onFieldsLoaded() {
    }

    /**
     * Opens the picker on the stored date, built with the deprecated Date constructor (year minus
     * 1900, zero-based month) and the day plus one. When daysDiff is true, confirming also saves
     * through saveNewCheque and closes the screen with RESULT_OK.
     */
    private void showDatePicker(final boolean daysDiff) {
        final PersianDatePicker picker = new PersianDatePicker(this);
        if (!TextUtils.isEmpty(chequeDate)) {
            int initDay = Integer.parseInt(chequeDate.split("-")[2].split(" ")[0]);
            initDay += 1;
            picker.setDisplayDate(new Date(Integer.parseInt(chequeDate.split("-")[0]) - 1900,
                    Integer.parseInt(chequeDate.split("-")[1]) - 1,
                    initDay));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(picker);
        builder.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDatePicked(picker, daysDiff);
            }
        }).setNegativeButton(R.string.btncancel, null);
        AlertDialog alert = builder.create();
        Toaster.show(alert);
    }

    /**
     * Takes year, month and day from the "/"-separated Persian format, and buildReceiveDate then
     * pads them and converts them to chequeDate.
     */
    private void onDatePicked(PersianDatePicker picker, boolean daysDiff) {
        PersianDate persianDate = picker.getDisplayPersianDate();
        etReceiveDateY.setText(persianDate.format().split("/")[0]);
        etReceiveDateM.setText(persianDate.format().split("/")[1]);
        etReceiveDateD.setText(persianDate.format().split("/")[2]);
        buildReceiveDate();
        etDesc.requestFocus();

        if (daysDiff) {
            saveNewCheque();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Runs for every cheque shown, so the button listeners are replaced each time. They always act
     * on cheques.get(currentIndex) as it is when clicked.
     */
    private void loadBankAccounts(int customerId) {
        bankList = AppHelper.getTasviehInvoice().getJarisWithBank(customerId);

        bankAdapter = new BankAdapter(bankList);
        bankAdapter.notifyDataSetChanged();

        // Saves, then moves forward. On the last cheque showChequeAt ignores the move, so the same
        // cheque is saved and shown again.
        btnNext.setOnClickListener(v -> {
            fillChequeFromForm(cheques.get(currentIndex));
            Toaster.show(getBaseContext(), getString(R.string.saved), 1).show();
            showChequeAt(currentIndex + 1);
            showCheque(cheques.get(currentIndex));
        });
        btnSabt.setOnClickListener(v -> {
            fillChequeFromForm(cheques.get(currentIndex));
            Toaster.show(getBaseContext(), getString(R.string.saved), 1).show();
        });
        // Moves back without saving; unsaved edits are replaced by the stored values when the
        // previous cheque is shown.
        btnPrev.setOnClickListener(v -> {
            showChequeAt(currentIndex - 1);
            showCheque(cheques.get(currentIndex));
        });

        setupChequeView(cheques.get(currentIndex));
    }

    /**
     * Review mode: price and date inputs are disabled, while serial, series, description and bank
     * stay editable. The selection listener is set before populateFields, so the setSelection made
     * there fills the cached bank fields through showBankDetails. Note that the form is filled
     * from cheques.get(currentIndex), not from the argument.
     */
    private void setupChequeView(Cheque cheque) {
        spBank.setAdapter(new ChequeReviewActivity.BankAdapter(bankList));
        trBank.setVisibility(View.VISIBLE);
        trBankDetails.setVisibility(View.VISIBLE);
        trSerial.setVisibility(View.VISIBLE);
        trChequeDate.setVisibility(View.VISIBLE);
        trChequeDate.setEnabled(false);
        etPrice.setEnabled(false);
        tilReceiveDateM.setEnabled(false);
        tilReceiveDateY.setEnabled(false);
        tilReceiveDateD.setEnabled(false);
        trPrice.setEnabled(false);
        ivCheque.setVisibility(View.VISIBLE);
        rlChequeHeader.setVisibility(View.VISIBLE);

        spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showBankDetails(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        populateFields();

        ivDate.setVisibility(View.INVISIBLE);
        ivDate.setOnClickListener(view -> showDatePicker(false));
        // Done on the serial field moves focus to the day field when the year is empty, otherwise
        // to the description.
        etChqSerial.setOnEditorActionListener((v, actionId, event) -> {
            if (AppUtils.isDoneAction(actionId, event)) {
                if (etReceiveDateY.getText().toString().trim().length() == 0)
                    etReceiveDateD.requestFocus();
                else
                    etDesc.requestFocus();
                return true;
            }
            return false;
        });

        // Hints show today's Persian year, month and day, split on "/".
        String persianToday = AppHelper.dateUtil.todayPersian();
        tilReceiveDateY.setHint(persianToday.split("/")[0]);
        tilReceiveDateM.setHint(persianToday.split("/")[1]);
        tilReceiveDateD.setHint(persianToday.split("/")[2]);
    }

    /**
     * Reads the three date fields, normalizes them, writes them back and converts the result to a
     * Gregorian chequeDate. Fields that do not parse count as 0.
     */
    private String buildReceiveDate() {
        int dd = AppUtils.parseIntOrZero(etReceiveDateD.getText().toString());
        int mm = AppUtils.parseIntOrZero(etReceiveDateM.getText().toString());
        int yy = AppUtils.parseIntOrZero(etReceiveDateY.getText().toString());
        // Pads single digits, so 5 becomes "05"; a 0 from an empty field becomes "00".
        String day = (dd < 10 ? "0" : "") + dd;
        String month = (mm < 10 ? "0" : "") + mm;
        // short years are expanded to a full Persian year
        String yearPrefix = yy > 90 && yy <= 99 ? "13" : (yy >= 0 && yy <= 90 ? (yy >= 10 ? "14" : "140") : "");
        // For example, 95 becomes "1395", 12 becomes "1412", 5 becomes "1405", an empty field (0)
        // becomes "1400", and 1402 is out of both ranges, so it gets no prefix and stays "1402".
        String year = yearPrefix + yy;

        etReceiveDateD.setText(day);
        etReceiveDateM.setText(month);
        etReceiveDateY.setText(year);
        // On a failed conversion only a toast is shown, and chequeDate keeps whatever it held
        // before.
        try {
            chequeDate = AppHelper.dateUtil.toGregorianDate(year + "/" + month + "/" + day);
        } catch (Exception e) {
            Toaster.show(getApplicationContext(),
                    getString(R.string.t_tas_chk_date), Toast.LENGTH_SHORT, -1).show();
        }
        return chequeDate;
    }

    /**
     * Days between today at midnight and chequeDate, as a string from the Jalali calendar helper;
     * callers parse it with parseIntOrZero.
     */
    private String getDateDifference() {
        String days = jalali.calendar.util.DateHelper.diffDays(AppHelper.dateUtil.today().substring(0, 10) + " 00:00:00", chequeDate);
        return days;
    }

    /**
     * Reads the first header with the cheque's headerId to find the customer; an empty result
     * throws here. It then shows the register date and the customer name and rebuilds the bank
     * list and the form.
     */
    private void showCheque(Cheque cheque) {
        chequeId = cheque.chequeId;
        TasviehHeader currentTasviehHeader = (TasviehHeader) AppHelper.getTasviehHeader().getById(cheque.headerId).get(0);
        customerId = currentTasviehHeader.idCustomer;

        tvDate.setText(AppHelper.dateUtil.toPersianDate(cheque.registerDate + " 00:00:00"));
        tvCustomerName.setText(AppHelper.getOrderFieldStore().getCustomerName(customerId));
        loadBankAccounts(customerId);
    }

    /**
     * Builds a new cheque with chequeKey as id and chequeSource as header and writes it with
     * updateCheque. Unlike fillChequeFromForm, it always uses the spinner's bank details and
     * stores no photo. It is reached only from onDatePicked with daysDiff true.
     */
    private void saveNewCheque() {
        Cheque cheque = new Cheque();
        cheque.id = chequeKey;
        cheque.createDate = AppHelper.dateUtil.today();

        cheque.description = etDesc.getText().toString();
        try {
            cheque.userId = Integer.parseInt(AppHelper.getSessionStore().getUserId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        cheque.bankName = bankName;
        cheque.customerCode = customerCode;
        cheque.bankCode = bankCode;
        cheque.branch = branchName;
        cheque.city = cityName;
        cheque.accountNumber = accountNumber;
        cheque.serial = etChqSerial.getText().toString() + AddTasviehActivity.SERIAL_SEPARATOR + etChqSeries.getText().toString();
        cheque.description = etDesc.getText().toString();

        cheque.bankId = bankId;
        cheque.chequeId = chequeId;
        cheque.sendStatus = 0;
        cheque.headerId = chequeSource;
        cheque.status = AppHelper.getInvoiceStore().currentStatus();
        cheque.amount = AppUtils.parseDecimal(etPrice.getText().toString().replaceAll(",", ""));

        cheque.chequeDate = buildReceiveDate();
        if (TextUtils.isEmpty(cheque.chequeDate))
            return;
        cheque.dayCount = AppUtils.parseIntOrZero(getDateDifference());
        cheque.registerDate = AppHelper.dateUtil.today().substring(0, 10);

        AppHelper.getTasviehReceiveStore().updateCheque(cheque);
    }

    /**
     * position must be a valid index into bankList. It fills the detail labels and the cached
     * fields that the save copies.
     */
    private void showBankDetails(int position) {
        tvBankBranch.setText(getString(R.string.branch) + ": " + bankList.get(position).bankDepName);
        tvBankCity.setText(getString(R.string.city) + ": " + bankList.get(position).chkCity);
        tvBankCode.setText(getString(R.string.bank_code) + ": " + bankList.get(position).bankDepCode);
        tvBankHesab.setText(getString(R.string.account_number) + ": " + bankList.get(position).chkJari);

        bankCode = bankList.get(position).bankDepCode;
        cityName = bankList.get(position).chkCity;
        branchName = bankList.get(position).bankDepName;
        accountNumber = bankList.get(position).chkJari;
        bankId = bankList.get(position).bankId;
        bankName = bankList.get(position).bankName;
    }


    /**
     * Any failure inside, such as a cheque date that cannot be converted, leaves the form partly
     * filled and is only logged.
     */
    private void populateFields() {
        try {

            Cheque cheque = cheques.get(currentIndex);

            etPrice.setText(AppUtils.formatDecimal(cheque.amount));
            // stored as serial###Q###series, as the payment screen stores it
            String[] serial = (cheque.serial == null ? "" : cheque.serial).split(AddTasviehActivity.SERIAL_SEPARATOR);
            etChqSerial.setText(serial[0]);
            etChqSeries.setText(serial.length > 1 ? serial[1] : "");
            etDesc.setText(cheque.description);
            chequeDate = cheque.chequeDate;
            String persianChqDate = AppHelper.dateUtil.toPersianDate(cheque.chequeDate + " 00:00:00");
            etReceiveDateY.setText(persianChqDate.split("/")[0]);
            etReceiveDateM.setText(persianChqDate.split("/")[1]);
            etReceiveDateD.setText(persianChqDate.split("/")[2]);

            int bankPos = 0;

            // Leaving the bank text field copies its text into the cached bankName.
            etBank.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        bankName = etBank.getText().toString();
                    }
                }
            });

            etBankCode.setText(cheque.bankCode);
            etCity.setText(cheque.city);
            etBranch.setText(cheque.branch);
            etAccount.setText(cheque.accountNumber);
            etBank.setText(cheque.bankName);
            onFieldsLoaded();

            // Selects the first account with the cheque's bankId; when none matches, position 0 is
            // used.
            for (int i = 0; i < bankList.size(); i++) {
                if (bankList.get(i).bankId == cheque.bankId) {
                    bankPos = i;
                    break;
                }
            }
            // The picture state is reset before the lookup, so a cheque without an image does not
            // show the previous cheque's picture.
            savedPhotoPath = null;
            imageId = Integer.MIN_VALUE;
            originalImageId = Integer.MIN_VALUE;
            ivCheque.setImageBitmap(null);
            try {
                // When the cheque has no image, get(0) throws; the catch keeps the reset state,
                // and the "no picture" label is shown.
                List<?> Images = AppHelper.getWorkOrderStore().getImages(cheque.id);
                ExitRecord image = (ExitRecord) Images.get(0);
                String imagePath = image.pictureName;
                imageId = image.id;
                originalImageId = image.id;
                savedPhotoPath = imagePath;
                Bitmap bmp = BitmapFactory.decodeFile(imagePath);
                ivCheque.setImageBitmap(bmp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            spBank.setSelection(bankPos);
            if (savedPhotoPath == null || savedPhotoPath.length() < 2) {
                noPictureTaken.setVisibility(View.VISIBLE);
            } else {
                noPictureTaken.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a unique file named after the current time plus a random part, under FieldApp/Images
     * on external storage, and creates the folder first if needed.
     */
    private File createTempImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/FieldApp/Images/");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return File.createTempFile(timeStamp + "_", ".jpg", storageDir);

    }

    /**
     * Spinner adapter over the customer's accounts. The closed view shows only the bank name,
     * while dropdown rows also show the account number. A new row is inflated on every call.
     */
    private class BankAdapter extends BaseAdapter {
        ArrayList<CustomerJariRecord> bankItems;

        public BankAdapter(ArrayList<CustomerJariRecord> bankItems) {
            this.bankItems = bankItems;
        }

        @Override
        public int getCount() {
            return bankItems.size();
        }

        @Override
        public Object getItem(int position) {
            return bankItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return bankItems.get(position).id;
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getApplicationContext()).
                    inflate(R.layout.bank_spinner_row, parent, false);
            TextView tv = view.findViewById(R.id.tv);
            TextView tvDetail = view.findViewById(R.id.tv_detail);
            tv.setText(bankItems.get(position).bankName);
            tvDetail.setText(getString(R.string.account_number) + ": " + bankItems.get(position).chkJari);
            AppHelper.styleTextView(tvDetail);
            AppHelper.styleTextView(tv);
            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(getApplicationContext()).
                    inflate(R.layout.bank_spinner_row, viewGroup, false);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(bankItems.get(position).bankName);
            view.findViewById(R.id.tv_detail).setVisibility(View.GONE);

            AppHelper.styleTextView(tv);
            if (Build.VERSION.SDK_INT > 16)
                ((LinearLayout) tv.getParent()).setBackground(null);
            else
                ((LinearLayout) tv.getParent()).setBackgroundDrawable(null);

            return view;
        }
    }

    /**
     * The longer side becomes maxSide, and the other follows the aspect ratio. For 4000x3000 and maxSide
     * 1920, the ratio is 1.333, giving 1920x1440.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        int bitmapWidth = 0;
        int bitmapHeight = 0;
        if (ratio > 1) {
            bitmapHeight = (int) (maxSide / ratio);
            bitmapWidth = maxSide;
        } else {
            // Portrait or square input: 3000x4000 with maxSide 1920 gives a ratio of 0.75 and a
            // result of 1440x1920, and a ratio of exactly 1 gives maxSide x maxSide.
            bitmapHeight = maxSide;
            bitmapWidth = (int) (maxSide * ratio);
        }

        return Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
    }

    public boolean compressImage(String path) {
        try {
            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This decode reads only the bounds and returns no bitmap; the real decode happens
            // inside the loop.
            options.inJustDecodeBounds = true;
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;


            long sizePrev = 0;
            // Each pass decodes the current file and overwrites it as JPEG quality 60, scaled to
            // the longer screen side. It stops when the file is at most 200 KB, or when a pass no
            // longer shrinks it below the size after the previous pass. Decode failure returns false.
            while (true) {
                File file;
                bm = BitmapFactory.decodeFile(path, options);
                if (bm == null) {
                    return false;
                }
                try {
                    Integer picSize = Integer.parseInt(String.valueOf((new File(path)).length() / 1024));
                    FileOutputStream out = new FileOutputStream(path);
                    // Scales to the longer screen side; on a 1080x2340 screen, maxSide is 2340.
                    Bitmap bitmap = displayMetrics.heightPixels > displayMetrics.widthPixels ? scaleBitmap(bm, displayMetrics.heightPixels) : scaleBitmap(bm, displayMetrics.widthPixels);

                    file = new File(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);

                    file = new File(path);

                    out.close();
                } catch (Exception e) {
                    AppHelper.getErrorLogger().logError(e, e.getStackTrace(), "inside takingpic ReduceQuality", 0);
                    e.printStackTrace();
                }
                file = new File(path);

                // Trace: sizes of 900, 450, 300 and then 190 KB stop at the 200 KB check. Sizes of
                // 300 and then 300 KB stop on the no-shrink check while still over 200 KB, and the
                // method still returns true.
                long sizeNew = file.length() / 1024;
                // sizePrev holds the size after the previous pass, so each pass is compared with
                // the one before it.
                if (sizePrev == 0) {
                    sizePrev = sizeNew;
                } else {
                    if (sizeNew >= sizePrev)
                        break;
                    sizePrev = sizeNew;
                }
                Log.e("size", String.valueOf(sizeNew));
                if (file.length() > 200 * 1024) continue;
                else break;
            }
            return true;
        } catch (Exception exception) {

            AppHelper.getErrorLogger().logError(exception, exception.getStackTrace(), "takingpic ReduceQuality", 0);
            return false;
        }

    }


    /**
     * Shared image loader instance used by loadPictureFromFile to display the captured photo.
     */
    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Id of the stored picture record for the current cheque, or MIN_VALUE when there is none.
     * populateFields resets both fields and then sets both to the same id.
     */
    int originalImageId = Integer.MIN_VALUE;
    int imageId = Integer.MIN_VALUE;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the capture launched in onCreate. Without a "res" extra, the path
        // prepared before capture is kept, and photoTaken is set whenever any path is held.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // path of the new picture
                if (data != null) {
                    if (data.getExtras().getString("res") != null)
                        photoFilePath = data.getExtras().getString("res");
                }
                photoTaken = photoFilePath != null;
                reloadPicture();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cheque_review);

        // Binding must come before any view is used, because the following calls fill and wire the
        // bound views.
        ButterKnife.bind(this);

        cheques = AppHelper.getTasviehReceiveStore().getAllCheques();

        setFinishOnTouchOutside(false);
        etPrice.addTextChangedListener(new AmountFormatWatcher());

        etPrice.setEnabled(false);

        // showCheque builds the form and the button listeners, then showChequeAt(0) sets the index
        // label and the Next label.
        if (cheques != null && cheques.size() > 0) {
            showCheque(cheques.get(0));
            showChequeAt(0);
        } else {
            Toast.makeText(this, getString(R.string.msg_no_cheque_for_review), Toast.LENGTH_SHORT).show();
        }

        // The temp file is prepared only when no path is held, so repeated captures before a save
        // keep the same path unless the capture screen returns a new one.
        btnTakePicture.setOnClickListener(v -> {
            if (photoFilePath == null)
                try {
                    prepareImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            Intent capture = new Intent(getBaseContext(), CropImageActivity.class)
                    .putExtra("capture", true)
                    .putExtra("isvisitor", false);
            startActivityForResult(capture, 1);
        });

    }
}
