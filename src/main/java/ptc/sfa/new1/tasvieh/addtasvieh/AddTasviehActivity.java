/*
 * Form for one settlement payment. onCreate reads the intent extras, shows only the rows the mode
 * needs, and fills the customer-account and destination-bank spinners before any stored row is
 * shown, so that spinner positions can be restored. For an edit, the row is loaded into item and
 * its fields and photo are displayed. Save runs validateAndFill, which checks the inputs and
 * copies them into item; it then stores item, records a newly taken cheque photo against the
 * returned id, and finishes with RESULT_OK. In justShow mode every input is disabled.
 */
package ptc.sfa.new1.tasvieh.addtasvieh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import app.base.BaseActivity;
import butterknife.ButterKnife;
import jalali.calendar.util.DateHelper;
import ptc.sfa.Tools.PersianDate;
import ptc.sfa.Tools.PersianDatePicker;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.tasvieh.CustomerJariRecord;
import ptc.sfa.new1.tasvieh.SettlementPaymentTypes;
import ptc.sfa.new1.tasvieh.TasviehHeader2;
import welriDex.CropImageActivity;
import welriDex.Toaster;

/**
 * Adds or edits one received payment of a settlement (a row of tasviehrecieveitems). The mode
 * says which kind: -7 cash, -6 POS, -9 remittance, -8 discount, -5 the customer's own cheque,
 * -10 another person's cheque. Cheques carry serial and series, sayad and sheba numbers, the
 * owner's name, the bank (the customer's account, or typed in for another person's cheque), the
 * cheque date and a photo; a remittance carries its destination bank and date. Save stores the
 * row (ReceiveItemTable.saveItem) and closes with RESULT_OK.
 */
public class AddTasviehActivity extends BaseActivity {
    public static final int MODE_CUSTOMER_CHEQUE = -5;
    public static final int MODE_POS = -6;
    public static final int MODE_CASH = -7;
    public static final int MODE_DISCOUNT = -8;
    public static final int MODE_REMITTANCE = -9;
    public static final int MODE_NON_CUSTOMER_CHEQUE = -10;
    /** Separates the serial from the series in ChkSerial (the receive store checks it). */
    public static final String SERIAL_SEPARATOR = "###Q###";
    private static final int REQUEST_PHOTO = 1;

    /**
     * View fields of the activity_add_tasvieh layout; ButterKnife.bind(this) runs in onCreate
     * before any of them is used.
     */
    TextInputEditText etPrice;
    Spinner spBank;
    Spinner spDstBank;
    TextView tvBankBranch;
    TextView tvBankCode;
    TextView tvBankHesab;
    TextView tvBankCity;
    TableRow trBankDetails;
    TextView tvDeletedBank;
    TextView tvDeletedDstBank;
    TextInputEditText etChqSerial;
    ImageView ivDate;
    ImageView payRmtIvDate;
    TextInputEditText etReceiveDateY;
    TextInputEditText etReceiveDateM;
    TextInputEditText etReceiveDateD;
    TextInputEditText payRmtEtReceiveDateY;
    TextInputEditText payRmtEtReceiveDateM;
    TextInputEditText payRmtEtReceiveDateD;
    TextInputEditText etDesc;
    FloatingActionButton fabSave;
    View rootLayer;
    TableRow trBank;
    TableRow trDstBank;
    TableRow tr_bank_other_customer;
    TableRow tr_branch_other_customer;
    TableRow tr_account_other_customer;
    TableRow tr_city_other_customer;
    TableRow tr_bank_code_other_customer;
    TableRow trSayyadNumber;
    TableRow trShebaNumber;
    TableRow trChkOwnerName;
    TextInputEditText etSayyadNumber;
    TextInputEditText etShebaNumber;
    TextInputEditText etChkOwnerName;
    TextInputLayout tilSayyadNumber;
    TextInputLayout tilShebaNumber;
    TextInputLayout tilChkOwnerName;
    TableRow trSerial;
    TableRow trChequeDate;
    TableRow trPayRmtDate;
    TextView dateLabel;
    RelativeLayout rlChequeHeader;
    TextInputLayout tilReceiveDateY;
    TextInputLayout tilReceiveDateM;
    TextInputLayout tilReceiveDateD;
    TextInputLayout payRmtTilReceiveDateY;
    TextInputLayout payRmtTilReceiveDateM;
    TextInputLayout payRmtTilReceiveDateD;
    TextInputLayout tilPrice;
    TextInputLayout tilSerial;
    TextInputLayout tilDesc;
    TextView tvChqSerialLabel;
    Toolbar toolbar;
    ImageView ivTitle;
    ImageView ivCheque;
    ImageView clearAll;
    EditText etBranch;
    EditText etBankCode;
    EditText etBank;
    EditText etCity;
    EditText etAccount;
    TextView noPictureTaken;
    Button btnTakePicture;
    TextInputEditText etChqSeries;
    TextInputLayout tilChqSeries;
    TableRow trPosSeries;
    TextInputEditText etPosSeries;
    TextInputLayout tilPosSeries;
    TextView tvPosSeriesLabel;

    /**
     * Written into every row saved from this screen, together with uniqueNumber.
     */
    private int headerId;
    private String uniqueNumber;
    private int customerId;
    /**
     * Id of the stored row to edit; 0 when a new payment is added.
     */
    private int itemId;
    private int mode;
    /**
     * True means the bank comes from the customer's account spinner, false means it is typed in.
     * It is always false for MODE_NON_CUSTOMER_CHEQUE.
     */
    private boolean chequeOwner;
    private boolean justShow;
    private boolean forBill;
    /**
     * The row being built: loaded from the store when editing, otherwise new with id 0.
     * validateAndFill writes into it and save stores it.
     */
    private TasviehHeader2 item;
    /**
     * Index-aligned with the entries of spBank.
     */
    private ArrayList<CustomerJariRecord> accounts = new ArrayList<>();
    /**
     * Together with dstBankNames, index-aligned with the entries of spDstBank, so a spinner
     * position maps to a bank id.
     */
    private final ArrayList<Integer> dstBankIds = new ArrayList<>();
    private final ArrayList<String> dstBankNames = new ArrayList<>();
    /**
     * photoPath is set both by a stored photo and by a new one. Only photoChanged, which is set
     * just by a new capture, makes save record a picture, so a loaded photo is not recorded twice.
     */
    private String photoPath;
    private boolean photoChanged;

    /** A new payment of the given kind (mode) for the settlement headerId / uniqueNumber. */
    public static Intent createAddIntent(Context context, int headerId, String uniqueNumber, int customerId,
                                         int mode, boolean chequeOwner, boolean forBill) {
        // onCreate reads these same extra keys back; editmode false makes onCreate start with a
        // fresh row.
        return new Intent(context, AddTasviehActivity.class)
                .putExtra("idTasviehHeader", headerId)
                .putExtra("uniqueNumber", uniqueNumber)
                .putExtra("idcus", customerId)
                .putExtra("mode", mode)
                .putExtra("chequeOwner", chequeOwner)
                .putExtra("forBill", forBill)
                .putExtra("editmode", false);
    }

    /** Edits (or, with justShow, shows) the stored payment itemId. */
    public static Intent createEditIntent(Context context, int headerId, String uniqueNumber, int customerId,
                                          int itemId, boolean justShow, int mode, boolean chequeOwner, boolean forBill) {
        // putExtra on an existing key replaces its value, so editmode ends up true here.
        return createAddIntent(context, headerId, uniqueNumber, customerId, mode, chequeOwner, forBill)
                .putExtra("idItem", itemId)
                .putExtra("justshow", justShow)
                .putExtra("editmode", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tasvieh);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        headerId = intent.getIntExtra("idTasviehHeader", 0);
        uniqueNumber = intent.getStringExtra("uniqueNumber");
        customerId = intent.getIntExtra("idcus", 0);
        // A missing mode falls back to cash.
        mode = intent.getIntExtra("mode", MODE_CASH);
        chequeOwner = intent.getBooleanExtra("chequeOwner", true);
        forBill = intent.getBooleanExtra("forBill", false);
        justShow = intent.getBooleanExtra("justshow", false);
        itemId = intent.getIntExtra("idItem", 0);
        // Applied after reading the extra, so another person's cheque always gets the typed-in
        // bank rows.
        if (mode == MODE_NON_CUSTOMER_CHEQUE) {
            chequeOwner = false;
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(titleOfMode());
        }

        // setupRows fits the rows to the mode first. Accounts and destination banks then load
        // before showItem, whose spinner selections depend on those lists.
        setupRows();
        loadAccounts();
        loadDestinationBanks();
        // Both editmode and a nonzero itemId are needed to load a stored row.
        if (intent.getBooleanExtra("editmode", false) && itemId != 0) {
            item = AppHelper.getTasviehReceiveStore().getItem(itemId);
            showItem(item);
        } else {
            item = new TasviehHeader2();
        }

        fabSave.setOnClickListener(v -> save());
        ivDate.setOnClickListener(v -> pickDate(etReceiveDateY, etReceiveDateM, etReceiveDateD));
        payRmtIvDate.setOnClickListener(v -> pickDate(payRmtEtReceiveDateY, payRmtEtReceiveDateM, payRmtEtReceiveDateD));
        clearAll.setOnClickListener(v -> clearFields());
        // The photo comes back through onActivityResult under REQUEST_PHOTO.
        btnTakePicture.setOnClickListener(v -> startActivityForResult(new Intent(getBaseContext(), CropImageActivity.class)
                .putExtra("capture", true).putExtra("isvisitor", false), REQUEST_PHOTO));

        // justShow hides Save and Clear, disables the photo button, and disables every view under
        // rootLayer recursively.
        if (justShow) {
            fabSave.setVisibility(View.GONE);
            clearAll.setVisibility(View.GONE);
            btnTakePicture.setEnabled(false);
            setEnabled(rootLayer, false);
        }
    }

    /**
     * Unknown modes fall to the cash title, the same default paymentTypeOfMode uses.
     */
    private String titleOfMode() {
        switch (mode) {
            case MODE_CUSTOMER_CHEQUE:
                return getString(R.string.customer_cheque);
            case MODE_NON_CUSTOMER_CHEQUE:
                return getString(R.string.non_customer_cheque);
            case MODE_POS:
                return getString(R.string.pos);
            case MODE_REMITTANCE:
                return getString(R.string.pay_rmt);
            case MODE_DISCOUNT:
                return getString(R.string.discount);
            default:
                return getString(R.string.cash);
        }
    }

    /** The PaymentType stored for the mode. */
    int paymentTypeOfMode() {
        // With the SettlementPaymentTypes methods shown, -5 maps to 3, -10 to 5, -6 to 2, -9 to 4
        // and -8 to 6; anything else maps to 1 (cash).
        SettlementPaymentTypes types = AppHelper.getInvoiceStore();
        switch (mode) {
            case MODE_CUSTOMER_CHEQUE:
                return types.getCustomerChequeTypeId();
            case MODE_NON_CUSTOMER_CHEQUE:
                return types.getNonCustomerChequeTypeId();
            case MODE_POS:
                return types.getPosTypeId();
            case MODE_REMITTANCE:
                return types.getRemittanceTypeId();
            case MODE_DISCOUNT:
                return types.getDiscountTypeId();
            default:
                return types.getCashTypeId();
        }
    }

    private boolean isCheque() {
        return mode == MODE_CUSTOMER_CHEQUE || mode == MODE_NON_CUSTOMER_CHEQUE;
    }

    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * For your own cheque, the account spinner and its details are shown. For another person's
     * cheque, the five typed bank rows are shown instead. A remittance shows the destination bank
     * and transfer date, and POS shows its series. The deleted-bank notes stay hidden unless
     * showItem cannot find the stored bank.
     */
    private void setupRows() {
        boolean cheque = isCheque();
        boolean own = cheque && chequeOwner;
        show(trBank, own);
        show(trBankDetails, own);
        show(tr_bank_other_customer, cheque && !own);
        show(tr_branch_other_customer, cheque && !own);
        show(tr_account_other_customer, cheque && !own);
        show(tr_city_other_customer, cheque && !own);
        show(tr_bank_code_other_customer, cheque && !own);
        show(trSerial, cheque);
        show(trChequeDate, cheque);
        show(trSayyadNumber, cheque);
        show(trShebaNumber, cheque);
        show(trChkOwnerName, cheque);
        show(rlChequeHeader, cheque);
        show(btnTakePicture, cheque);
        show(noPictureTaken, cheque);
        show(trDstBank, mode == MODE_REMITTANCE);
        show(trPayRmtDate, mode == MODE_REMITTANCE);
        show(trPosSeries, mode == MODE_POS);
        show(tvDeletedBank, false);
        show(tvDeletedDstBank, false);
        dateLabel.setText(R.string.ras_paid);

        // The hints need todayPersian to give three "/"-separated parts: year, month, day.
        String[] today = todayPersian().split("/");
        tilReceiveDateY.setHint(today[0]);
        tilReceiveDateM.setHint(today[1]);
        tilReceiveDateD.setHint(today[2]);
        payRmtTilReceiveDateY.setHint(today[0]);
        payRmtTilReceiveDateM.setHint(today[1]);
        payRmtTilReceiveDateD.setHint(today[2]);

        // Each selection refreshes the branch, city, code and account labels for that account.
        spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showAccount(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadAccounts() {
        // Each label is the account's toString, e.g. bank "Melli" and account "123" give "Melli -
        // 123".
        accounts = AppHelper.getTasviehInvoice().getJarisWithBank(customerId);
        ArrayList<String> labels = new ArrayList<>();
        for (CustomerJariRecord account : accounts) {
            labels.add(account.toString());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBank.setAdapter(adapter);
        // The first account is shown at once rather than waiting for the spinner's selection
        // callback.
        if (!accounts.isEmpty()) {
            showAccount(0);
        }
    }

    private void showAccount(int position) {
        // Ignores positions outside the list, such as -1 when nothing is selected.
        if (position < 0 || position >= accounts.size()) {
            return;
        }
        CustomerJariRecord account = accounts.get(position);
        tvBankBranch.setText(getString(R.string.branch) + ": " + account.bankDepName);
        tvBankCity.setText(getString(R.string.city) + ": " + account.chkCity);
        tvBankCode.setText(getString(R.string.bank_code) + ": " + account.bankDepCode);
        tvBankHesab.setText(getString(R.string.account_number) + ": " + account.chkJari);
    }

    /** The company's destination banks (banks.isDestination = 1) for remittances. */
    private void loadDestinationBanks() {
        dstBankIds.clear();
        dstBankNames.clear();
        try (Cursor c = AppHelper.getTasviehInvoice().getReadableDatabase().rawQuery(
                "select * from banks where ifnull(isDestination, 0) = 1 and ifnull(isDeleted, 0) = 0", null)) {
            // Uses column BankName, else Name; with neither, the name is "".
            int nameColumn = c.getColumnIndex("BankName") != -1 ? c.getColumnIndex("BankName") : c.getColumnIndex("Name");
            int accountColumn = c.getColumnIndex("AccountNumber");
            while (c.moveToNext()) {
                dstBankIds.add(c.getInt(c.getColumnIndex("idBank")));
                String name = nameColumn == -1 ? "" : c.getString(nameColumn);
                String account = accountColumn == -1 ? null : c.getString(accountColumn);
                // An account number is appended as "name - account"; without one, the label is the
                // name alone.
                dstBankNames.add(TextUtils.isEmpty(account) ? name : name + " - " + account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dstBankNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDstBank.setAdapter(adapter);
    }

    /**
     * Null-safe and trimmed, so an untouched field reads as "".
     */
    private static String text(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    private static String todayPersian() {
        return PersianDate.fromDate(new Date()).format();
    }

    /** The Gregorian "yyyy-MM-dd" of the three Jalali fields; "" when they are not a date. */
    static String gregorianOf(String y, String m, String d) {
        int yy = AppUtils.parseIntOrZero(y);
        int mm = AppUtils.parseIntOrZero(m);
        int dd = AppUtils.parseIntOrZero(d);
        if (yy > 0 && yy < 100) {
            yy += 1400;
        }
        if (yy < 1300 || mm < 1 || mm > 12 || dd < 1 || dd > DateHelper.jalaliMonthLength(yy, mm)) {
            return "";
        }
        int[] g = DateHelper.jalaliToGregorian(yy, mm, dd);
        return String.format(java.util.Locale.US, "%04d-%02d-%02d", g[0], g[1], g[2]);
    }

    /**
     * Reads fixed positions 0–4, 5–7 and 8–10, so it needs at least "yyyy-MM-dd". Anything shorter
     * or empty leaves the fields as they are. Month and day are written zero-padded, e.g. 5
     * becomes "05".
     */
    private static void setJalali(String gregorian, EditText y, EditText m, EditText d) {
        if (TextUtils.isEmpty(gregorian) || gregorian.length() < 10) {
            return;
        }
        int[] j = DateHelper.gregorianToJalali(AppUtils.parseIntOrZero(gregorian.substring(0, 4)),
                AppUtils.parseIntOrZero(gregorian.substring(5, 7)), AppUtils.parseIntOrZero(gregorian.substring(8, 10)));
        y.setText(String.valueOf(j[0]));
        m.setText(String.format(java.util.Locale.US, "%02d", j[1]));
        d.setText(String.format(java.util.Locale.US, "%02d", j[2]));
    }

    private void pickDate(final EditText y, final EditText m, final EditText d) {
        final PersianDatePicker picker = new PersianDatePicker(this);
        // The picker opens on the fields' date only when they form a valid date; otherwise it
        // keeps its own default.
        String current = gregorianOf(text(y), text(m), text(d));
        if (!current.isEmpty()) {
            int[] j = DateHelper.gregorianToJalali(AppUtils.parseIntOrZero(current.substring(0, 4)),
                    AppUtils.parseIntOrZero(current.substring(5, 7)), AppUtils.parseIntOrZero(current.substring(8, 10)));
            picker.setDisplayPersianDate(new PersianDate(j[0], j[1], j[2]));
        }
        Toaster.show(new AlertDialog.Builder(this).setView(picker)
                .setPositiveButton(R.string.btnOk, (dialog, which) -> {
                    // The picker's "/"-formatted date is split into year, month and day fields.
                    String[] parts = picker.getDisplayPersianDate().format().split("/");
                    y.setText(parts[0]);
                    m.setText(parts[1]);
                    d.setText(parts[2]);
                })
                .setNegativeButton(R.string.btncancel, null));
    }

    private void showItem(TasviehHeader2 stored) {
        if (stored.price != null) {
            // Only a non-null stored price is written into the field.
            etPrice.setText(AppUtils.formatDecimal(stored.price));
        }
        etDesc.setText(stored.description);
        if (isCheque()) {
            String serial = stored.chkSerial == null ? "" : stored.chkSerial;
            // The stored serial splits on the separator, e.g. "1234###Q###A" gives serial "1234"
            // and series "A". Without a separator, the whole value goes to the serial and the
            // series stays empty.
            String[] parts = serial.split(SERIAL_SEPARATOR);
            etChqSerial.setText(parts.length > 0 ? parts[0] : "");
            etChqSeries.setText(parts.length > 1 ? parts[1] : "");
            etSayyadNumber.setText(stored.sayadNumber);
            etShebaNumber.setText(stored.shebaNumber);
            etChkOwnerName.setText(stored.chkName);
            setJalali(stored.rasDate, etReceiveDateY, etReceiveDateM, etReceiveDateD);
            if (chequeOwner) {
                // An account must match on both bankId and chkJari; if several match, the last one
                // wins.
                int position = -1;
                for (int i = 0; i < accounts.size(); i++) {
                    if (accounts.get(i).bankId == stored.idBank && TextUtils.equals(accounts.get(i).chkJari, stored.chkJari)) {
                        position = i;
                    }
                }
                if (position >= 0) {
                    spBank.setSelection(position);
                } else if (stored.idBank != 0) {
                    tvDeletedBank.setText(stored.bankName + " - " + stored.chkJari);
                    show(tvDeletedBank, true);
                }
            } else {
                etBank.setText(stored.bankName);
                etBranch.setText(stored.bankDepName);
                etBankCode.setText(stored.bankDepCode);
                etCity.setText(stored.chkCity);
                etAccount.setText(stored.chkJari);
            }
            try {
                // Shows the last of the photos recorded under this row's id. A failure is only
                // printed, and the form is still shown.
                ArrayList<ExitRecord> pictures = AppHelper.getWorkOrderStore().getChequeByReference(stored.idTasviehRecieveItem);
                if (!pictures.isEmpty()) {
                    showPhoto(pictures.get(pictures.size() - 1).pictureName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mode == MODE_POS) {
            // A POS series is stored in the same chkSerial column that cheques use.
            etPosSeries.setText(stored.chkSerial);
        } else if (mode == MODE_REMITTANCE) {
            setJalali(stored.dateOfTransferToBank, payRmtEtReceiveDateY, payRmtEtReceiveDateM, payRmtEtReceiveDateD);
            // The destination bank is found by id in dstBankIds. A missing, nonzero id shows the
            // stored bank name in the deleted note instead.
            int position = dstBankIds.indexOf(stored.idDestinationBank);
            if (position >= 0) {
                spDstBank.setSelection(position);
            } else if (stored.idDestinationBank != 0) {
                tvDeletedDstBank.setText(stored.bankName);
                show(tvDeletedDstBank, true);
            }
        }
    }

    private void showPhoto(String path) {
        photoPath = path;
        // An empty path, or a file that does not decode, gives a null bitmap, and the "no picture"
        // label is shown.
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        ivCheque.setImageBitmap(bitmap);
        noPictureTaken.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
    }

    private void clearFields() {
        // Only text fields are cleared; spinner choices, the photo and item keep their values.
        for (EditText field : new EditText[]{etPrice, etDesc, etChqSerial, etChqSeries, etSayyadNumber, etShebaNumber,
                etChkOwnerName, etReceiveDateY, etReceiveDateM, etReceiveDateD, payRmtEtReceiveDateY, payRmtEtReceiveDateM,
                payRmtEtReceiveDateD, etBank, etBranch, etBankCode, etCity, etAccount, etPosSeries}) {
            field.setText("");
        }
    }

    /**
     * Recurses through every child, so nested rows are disabled too.
     */
    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Marks the field with an error and moves focus to it when it is empty; otherwise clears the
     * error.
     */
    private boolean required(TextInputLayout layout, EditText field) {
        if (text(field).isEmpty()) {
            layout.setError(getString(R.string.required_field_e));
            field.requestFocus();
            return false;
        }
        layout.setError(null);
        return true;
    }

    /** Checks the form; on success fills item and returns true. */
    boolean validateAndFill() {
        // Grouping commas are removed first, so "1,250,000" parses as 1250000. A value that does
        // not parse, or is zero or negative, is rejected. An empty field and a wrong value get
        // different messages.
        BigDecimal price = AppUtils.parseDecimal(text(etPrice).replaceAll(",", ""));
        if (price == null || price.compareTo(BigDecimal.ZERO) <= 0) {
            tilPrice.setError(getString(text(etPrice).isEmpty() ? R.string.t_tas_price : R.string.t_tas_price_correct));
            etPrice.requestFocus();
            return false;
        }
        tilPrice.setError(null);
        String today = new DateHelper().getToday();
        // Payments other than cheques use today as their due date.
        String dueDate = today;
        if (isCheque()) {
            // The checks short-circuit, so only the first empty field gets an error and the focus.
            if (!required(tilSerial, etChqSerial) || !required(tilChqSeries, etChqSeries)
                    || !required(tilSayyadNumber, etSayyadNumber) || !required(tilShebaNumber, etShebaNumber)
                    || !required(tilChkOwnerName, etChkOwnerName)) {
                return false;
            }
            dueDate = gregorianOf(text(etReceiveDateY), text(etReceiveDateM), text(etReceiveDateD));
            // An invalid cheque date is flagged on the year field only.
            if (dueDate.isEmpty()) {
                tilReceiveDateY.setError(getString(R.string.t_tas_chk_date));
                return false;
            }
            String serial = text(etChqSerial) + SERIAL_SEPARATOR + text(etChqSeries);
            // The row's own id is excluded, so re-saving an edited cheque with its own serial
            // passes; a new row checks against id 0.
            if (AppHelper.getTasviehReceiveStore().isChequeSerialUsed(serial, item.idTasviehRecieveItem)) {
                tilSerial.setError(getString(R.string.cheque_serial_used_e));
                return false;
            }
            item.chkSerial = serial;
            item.sayadNumber = text(etSayyadNumber);
            item.shebaNumber = text(etShebaNumber);
            item.chkName = text(etChkOwnerName);
            item.chequeOwner = chequeOwner;
            if (chequeOwner) {
                int position = spBank.getSelectedItemPosition();
                // Your own cheque cannot be saved without a selected customer account.
                if (position < 0 || position >= accounts.size()) {
                    Toaster.show(this, getString(R.string.t_err_no_account_e), 1).show();
                    return false;
                }
                CustomerJariRecord account = accounts.get(position);
                item.idBank = account.bankId;
                item.bankName = account.bankName;
                item.bankDepName = account.bankDepName;
                item.bankDepCode = account.bankDepCode;
                item.chkCity = account.chkCity;
                item.chkJari = account.chkJari;
            } else {
                // A typed-in bank has no bank id; 0 is stored instead.
                item.idBank = 0;
                item.bankName = text(etBank);
                item.bankDepName = text(etBranch);
                item.bankDepCode = text(etBankCode);
                item.chkCity = text(etCity);
                item.chkJari = text(etAccount);
            }
        } else if (mode == MODE_POS) {
            item.chkSerial = text(etPosSeries);
        } else if (mode == MODE_REMITTANCE) {
            int position = spDstBank.getSelectedItemPosition();
            // A position outside the list stores id 0 and a null name. An empty or invalid
            // transfer date falls back to today.
            item.idDestinationBank = position >= 0 && position < dstBankIds.size() ? dstBankIds.get(position) : 0;
            item.bankName = position >= 0 && position < dstBankNames.size() ? dstBankNames.get(position) : null;
            String transferDate = gregorianOf(text(payRmtEtReceiveDateY), text(payRmtEtReceiveDateM), text(payRmtEtReceiveDateD));
            item.dateOfTransferToBank = transferDate.isEmpty() ? today : transferDate;
        }
        item.idTasviehHeader = headerId;
        item.uniqueNumber = uniqueNumber;
        if (item.idTasviehRecieveItem == 0) {
            // an edited payment keeps its kind
            item.paymentType = paymentTypeOfMode();
        }
        item.price = price;
        item.description = text(etDesc);
        // Stores the due date; for payments other than cheques it equals today.
        item.rasDate = dueDate;
        // Gives the days between today and the due date; a non-numeric result becomes 0.
        item.rasInDay = AppUtils.parseIntOrZero(DateHelper.diffDays(today + " 00:00:00", dueDate + " 00:00:00"));
        // The receive date is set only on the first save, so edits keep the original date.
        if (TextUtils.isEmpty(item.tasviehrecieveitemsDate)) {
            item.tasviehrecieveitemsDate = today;
        }
        // A company id that is not numeric is stored as 0.
        item.idCompany = AppUtils.parseIntOrZero(AppHelper.getSessionStore().getCompanyId());
        return true;
    }

    private void save() {
        if (!validateAndFill()) {
            return;
        }
        // saveItem's returned id is used as the reference of the cheque picture record.
        int id = AppHelper.getTasviehReceiveStore().saveItem(item);
        // A picture is recorded only for cheques, only after a new capture, and only when a path
        // exists.
        if (isCheque() && photoChanged && !TextUtils.isEmpty(photoPath)) {
            ExitRecord picture = new ExitRecord(id, customerId, ActivityType.chequePicture.getCode(), getString(R.string.cheque));
            picture.pictureName = photoPath;
            AppHelper.getWorkOrderStore().insertActivity(picture);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries a "res" path is accepted; any other result leaves the
        // photo unchanged.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().getString("res") != null) {
            showPhoto(data.getExtras().getString("res"));
            photoChanged = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going back up returns RESULT_CANCELED without storing anything.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
