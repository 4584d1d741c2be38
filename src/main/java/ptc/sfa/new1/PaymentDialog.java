/*
 * Records the payments of one order and shows how much of the order price remains. onCreate reads
 * the order id, unique number and price from the intent and fills the pay-type spinner. It shows
 * the add row only when "update" is true. The add button validates the amount, inserts a row
 * through addPayment and then calls refresh. refresh re-reads every non-deleted payment of the
 * order, sums the amounts and shows the order price minus that sum. The close button answers
 * RESULT_OK.
 */
package ptc.sfa.new1;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.ListItem2;
import ptc.sfa.new1.Classes.OrderPaymentStore;
import welriDex.Toaster;

/**
 * Payments of one order (POS, cash, cheque ... as the pay types say), shown as a dialog: the
 * order's amount, what has been paid and what remains, the recorded payments, and, while the order
 * may still change ("update"), a row to add a payment. Payments are kept in OrderPayment under the
 * order's id and unique number and go to the server with the order.
 * Extras: idorder, unique, editmode, orderprice, update, lastprice.
 */
public class PaymentDialog extends BaseActivity {

    private int orderId;
    private String uniqueNumber;
    /**
     * Parsed from a string extra; the shown remainder is orderPrice minus the payments and goes
     * negative on overpayment, e.g. 100 - 120 shows -20.
     */
    private BigDecimal orderPrice;
    /**
     * The spinner is built from this list in the same order, so the selected spinner position
     * indexes it directly.
     */
    private ArrayList<ListItem2> payTypes;
    private TextView remainView;
    private ListView paymentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d2_payment_dialog);
        orderId = getIntent().getIntExtra("idorder", 0);
        uniqueNumber = getIntent().getStringExtra("unique");
        orderPrice = AppUtils.parseDecimal(getIntent().getStringExtra("orderprice"));
        // Defaults to false, so without the extra the dialog only lists payments.
        boolean canAdd = getIntent().getBooleanExtra("update", false);

        ((TextView) findViewById(R.id.tvPaymentOrderPrice)).setText(AppUtils.formatDecimal(orderPrice));
        remainView = findViewById(R.id.tvPaymentRemain);
        paymentList = findViewById(R.id.lvPayments);
        final Spinner typeSpinner = findViewById(R.id.spPaymentType);
        final EditText amountText = findViewById(R.id.etPaymentAmount);
        final EditText descText = findViewById(R.id.etPaymentDesc);
        Button addButton = findViewById(R.id.btnPaymentAdd);

        payTypes = AppHelper.getPayTypes().getAll();
        typeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                ListItem2.getNames(payTypes)));
        findViewById(R.id.llPaymentAdd).setVisibility(canAdd ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal amount = AppUtils.parseDecimal(amountText.getText().toString());
                // The empty-list check comes first in effect: with no pay types the spinner
                // position would be invalid and payTypes.get would throw.
                if (amount.compareTo(BigDecimal.ZERO) <= 0 || payTypes.isEmpty()) {
                    Toaster.makeText(PaymentDialog.this, getString(R.string.must_enter_number), 0, -1).show();
                    return;
                }
                addPayment(payTypes.get(typeSpinner.getSelectedItemPosition()).id, amount, descText.getText().toString());
                // The inputs are cleared before refresh so the next payment starts blank.
                amountText.setText("");
                descText.setText("");
                refresh();
            }
        });
        findViewById(R.id.btnPaymentClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        refresh();
    }

    /**
     * Each payment row starts as not sent and not deleted.
     */
    private void addPayment(int payTypeId, BigDecimal amount, String description) {
        OrderPaymentStore store = AppHelper.getProductStore();
        ContentValues values = new ContentValues();
        values.put("idOrder", orderId);
        values.put("idOrderPaymentType", payTypeId);
        // toPlainString keeps the amount free of exponent notation, e.g. 100 stays "100" rather
        // than "1E+2".
        values.put("Amount", amount.toPlainString());
        values.put("Description", description);
        values.put("Uniqenumber", uniqueNumber);
        values.put("isSent", 0);
        values.put("isDeleted", 0);
        // refresh reads from the same store, so the new row appears in the next listing.
        store.getWritableDatabase().insert(store.tableName, null, values);
    }

    /** Lists the order's payments and shows what remains to pay. */
    private void refresh() {
        OrderPaymentStore store = AppHelper.getProductStore();
        ArrayList<String> rows = new ArrayList<>();
        BigDecimal paid = BigDecimal.ZERO;
        // A payment counts when it matches the order either by unique number or by order id.
        Cursor cursor = store.getReadableDatabase().rawQuery(
                "select idOrderPaymentType, Amount, Description from " + store.tableName
                        + " where isDeleted = 0 and (Uniqenumber = ? or idOrder = ?)",
                new String[]{uniqueNumber == null ? "" : uniqueNumber, String.valueOf(orderId)});
        try {
            while (cursor.moveToNext()) {
                BigDecimal amount = AppUtils.parseDecimal(cursor.getString(1));
                paid = paid.add(amount);
                // A pay type that can no longer be found gives an empty name before the colon.
                ListItem2 type = AppHelper.getPayTypes().getPayType(cursor.getInt(0));
                String desc = cursor.getString(2);
                rows.add((type != null ? type.name : "") + ": " + AppUtils.formatDecimal(amount)
                        + (TextUtils.isEmpty(desc) ? "" : " - " + desc));
            }
        } finally {
            // The cursor is closed in finally even when reading a row throws.
            cursor.close();
        }
        paymentList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // Shows order price minus the summed amounts, e.g. 500 with payments 200 and 150 shows
        // 150.
        remainView.setText(AppUtils.formatDecimal(orderPrice.subtract(paid)));
    }
}
