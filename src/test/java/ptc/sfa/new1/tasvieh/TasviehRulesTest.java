/*
 * These tests seed a salesman's session and a customer's invoices, payments and allocations
 * directly into the local tables. They then build the settlement screens with Robolectric and
 * check the dialogs, remainders, totals and delivery flags those screens produce. The @Before
 * method resets the session and the static AppConfig2 flags and empties four tables, so every test
 * starts from no rows. The seeding helpers tie all rows to customer 7 and header 0, the settlement
 * not yet saved. The screen helpers wait for the progress indicator to disappear before any view
 * is read.
 */
package ptc.sfa.new1.tasvieh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ptc.sfa.new1.tasvieh.TasviehJobsTest.dialogMessage;
import static ptc.sfa.new1.tasvieh.TasviehJobsTest.menu;
import static ptc.sfa.new1.tasvieh.TasviehJobsTest.press;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.SessionInfo;
import testsupport.AppSession;

/**
 * The rules the settlement jobs rest on, on local data (a salesman's session and the customer's
 * invoices written straight into the app's tables): received equals due, weighted due days and
 * dates, partial allocation, the discount threshold and the hand-over match.
 */
@RunWith(RobolectricTestRunner.class)
public class TasviehRulesTest {
    /**
     * Every seeded invoice and both screens' intents use this id, so the screens find exactly the
     * rows written here.
     */
    static final int CUSTOMER = 7;

    @Before
    public void session() {
        // Runs at the start of every test, before any AppHelper store is fetched below.
        AppHelper.initContext(org.robolectric.RuntimeEnvironment.getApplication());
        SessionInfo s = new SessionInfo();
        // The hand-over test depends on this value: an answer with com-id 99 is rejected and one
        // with 12 is accepted.
        s.companyId = "12";
        s.companyName = "c";
        s.installSerial = "";
        s.salesArea = "";
        s.serial = "";
        s.server = "";
        s.userId = "ali";
        s.userPassword = "";
        s.versionModule = "";
        s.versionId = "101";
        s.versionName = "ali";
        s.lastDate = "2026-12-01";
        AppHelper.getSessionStore().saveUserLogin(s);
        // These static flags are changed inside tests, so resetting them here keeps one test's
        // setting from leaking into the next.
        AppConfig2.settlementByBill = false;
        AppConfig2.discountThreshold = "0";
        // Emptying these tables keeps rows from an earlier test from adding into the sums that
        // later tests compare.
        for (String table : new String[]{"invoice", "tasviehheaders", "tasviehrecieveitems", "tasviehinvoicedetails"}) {
            AppHelper.getTasviehItem().getWritableDatabase().execSQL("delete from " + table);
        }
    }

    /**
     * Returns the date fromToday days from now as yyyy-MM-dd; for example, -20 gives the date
     * twenty days back. Locale.US keeps the digits ASCII. Because dates are relative to today,
     * due-day counts stay the same whenever the tests run.
     */
    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** An open invoice of the customer, dated 20 days ago, due in dueIn days. */
    static void invoice(int id, String total, int dueIn) {
        // Deleting first lets a test call invoice twice with the same id without hitting an
        // existing row.
        AppHelper.getTasviehItem().getWritableDatabase().execSQL("delete from invoice where idOrder = ?", new Object[]{id});
        // The total goes into both price columns and paidPrice starts at 0. The trailing constants
        // set ItemCount 1, overDuedate 0, IsSent 1, isDeleted 0 and tasviehCompleted 0, so the
        // invoice counts as sent, live and still open for settlement.
        AppHelper.getTasviehItem().getWritableDatabase().execSQL("insert into invoice (idOrder, idCustomer, OrderTotalPrice, "
                        + "OrderTotalFinalPrice, paidPrice, StartTime, EndTime, duedate, ErpCode, GeneralCode, Uniqenumber, ItemCount, "
                        + "overDuedate, IsSent, isDeleted, tasviehCompleted) values (?, ?, ?, ?, '0', ?, ?, ?, ?, ?, ?, 1, 0, 1, 0, 0)",
                new Object[]{id, CUSTOMER, total, total, day(-20) + " 10:00:00", day(-20), day(dueIn), "F-" + id, "" + id, "U" + id});
    }

    /** A cash payment of the new settlement (header 0) due in dueIn days. */
    static void payment(String price, int dueIn) {
        TasviehHeader2 item = new TasviehHeader2();
        // Header 0 ties the payment to the unsaved settlement that the screens open.
        item.idTasviehHeader = 0;
        item.paymentType = SettlementPaymentTypes.CASH;
        item.price = new BigDecimal(price);
        item.tasviehrecieveitemsDate = day(0);
        // rasDate and rasInDay both describe the same due, dueIn days ahead, so they stay
        // consistent with each other.
        item.rasDate = day(dueIn);
        item.rasInDay = dueIn;
        AppHelper.getTasviehReceiveStore().saveItem(item);
    }

    static void allocation(int orderId, String amount) {
        TasviehInvoiceDetail d = new TasviehInvoiceDetail();
        d.orderId = orderId;
        // The same header 0 as the payments, so the allocation and the received items are compared
        // against each other.
        d.headerId = 0;
        d.paidPrice = new BigDecimal(amount);
        d.description = "";
        AppHelper.getTasviehDetailStore().insertDetail(d);
    }

    static TasviehActivity settlement() throws Exception {
        TasviehActivity t = Robolectric.buildActivity(TasviehActivity.class,
                TasviehActivity.createIntent(AppHelper.getContext(), CUSTOMER)).setup().get();
        // Waits up to 5000 ms for loading to finish, then idles 200 ms so the loaded data reaches
        // the views before they are read.
        AppSession.waitFor(5000, () -> !TasviehJobsTest.progressShowing());
        AppSession.idle(200);
        return t;
    }

    static FactorSettlementAcivity allocationScreen() throws Exception {
        // Opens the allocation screen for header 0 with canedit true, so rows can be ticked.
        Intent i = new Intent(AppHelper.getContext(), FactorSettlementAcivity.class).putExtra("idcus", CUSTOMER)
                .putExtra("idTasviehHeader", 0).putExtra("editmode", false).putExtra("canedit", true);
        FactorSettlementAcivity f = Robolectric.buildActivity(FactorSettlementAcivity.class, i).setup().get();
        AppSession.waitFor(5000, () -> !TasviehJobsTest.progressShowing());
        AppSession.idle(200);
        // Lays out the list so that its rows exist as children; rowRemainder relies on this.
        TasviehJobsTest.layout(f);
        return f;
    }

    static String rowRemainder(FactorSettlementAcivity f, int row) {
        TasviehJobsTest.layout(f);
        // The row index is a child index of the ListView, so only rows currently on screen can be
        // read.
        return ((TextView) ((ListView) f.findViewById(R.id.lv)).getChildAt(row).findViewById(R.id.tv_not_paid)).getText().toString();
    }

    @Test
    public void savingNeedsTheReceivedSumToEqualTheAllocatedSum() throws Exception {
        invoice(100, "1000", 10);
        payment("1200", 0);
        allocation(100, "1000");
        TasviehActivity t = settlement();
        t.findViewById(R.id.fab_save).performClick();
        AppSession.idle(200);
        // Received 1200 against 1000 allocated gives the expected argument 200.
        String more = t.getString(R.string.msg_tas_save_paid_moreThan_tasvied, "200");
        assertEquals(more, dialogMessage());
        // OK clears the allocation and reopens the invoices
        press(AlertDialog.BUTTON_POSITIVE);
        // Pressing OK must have removed every allocation of header 0.
        assertFalse(AppHelper.getTasviehDetailStore().hasDetailsForHeader(0));
        allocation(100, "1000");
        // Removes the 1200 payment so that only 700 is received; 1000 - 700 gives the 300
        // shortfall.
        AppHelper.getTasviehReceiveStore().deleteByHeader(0);
        payment("700", 0);
        t = settlement();
        t.findViewById(R.id.fab_save).performClick();
        AppSession.idle(200);
        assertEquals(t.getString(R.string.msg_tas_save_paid_lessThan_tasvied, "300"), dialogMessage());
        // equal sums: the save prompt
        payment("300", 0);
        t = settlement();
        t.findViewById(R.id.fab_save).performClick();
        AppSession.idle(200);
        assertEquals(t.getString(R.string.btn_save_data) + "!", dialogMessage());
        // by bill the sums need not agree
        AppConfig2.settlementByBill = true;
        // Received is now 1050 against 1000 allocated, yet with settlementByBill set the save
        // prompt still appears.
        payment("50", 0);
        t = settlement();
        t.findViewById(R.id.fab_save).performClick();
        AppSession.idle(200);
        assertEquals(t.getString(R.string.btn_save_data) + "!", dialogMessage());
    }

    @Test
    public void dueDaysAndDatesAreWeightedByAmount() throws Exception {
        // payments: 100 due in 10 days and 300 in 30 days -> (1000 + 9000) / 400 = 25 days
        invoice(100, "100", 10);
        invoice(101, "300", 30);
        payment("100", 10);
        payment("300", 30);
        TasviehActivity t = settlement();
        String ras = ((TextView) t.findViewById(R.id.tv_ras_paid)).getText().toString();
        // (100 × 10 + 300 × 30) / 400 = 10000 / 400 = 25 days.
        assertTrue(ras, ras.endsWith(": 25"));
        // nothing allocated yet: the footer weighs the open invoices, 10 and 30 days by 100 and 300
        assertEquals(android.view.View.VISIBLE, t.findViewById(R.id.ll_footer).getVisibility());
        String due = ((TextView) t.findViewById(R.id.tv_ras_bedehkari)).getText().toString();
        assertTrue(due, due.endsWith(": 25"));
        // the invoices' due-date calculator: the same weights give 25 days and a total of 400
        Intent i = new Intent(AppHelper.getContext(), FactorSettlementAcivity.class).putExtra("calc_due", true).putExtra("idcus", CUSTOMER);
        FactorSettlementAcivity f = Robolectric.buildActivity(FactorSettlementAcivity.class, i).setup().get();
        AppSession.waitFor(5000, () -> !TasviehJobsTest.progressShowing());
        // Ticks rows 0 and 1, so both invoices enter the weighting.
        TasviehJobsTest.tick(f, 0, 1);
        menu(f, 1118);
        String msg = dialogMessage();
        // The dialog shows the 25 days with four decimals, plus the total 100 + 300 = 400.
        assertTrue(msg, msg.contains(" 25.0000") && msg.contains("400"));
        // no row ticked: nothing to weigh
        f = Robolectric.buildActivity(FactorSettlementAcivity.class, i).setup().get();
        AppSession.waitFor(5000, () -> !TasviehJobsTest.progressShowing());
        // Clears the earlier dialog so that only a dialog raised by this menu call could count.
        ShadowDialog.reset();
        menu(f, 1118);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void partialAllocationLeavesTheRestOpenAndUntickingReturnsIt() throws Exception {
        invoice(100, "400", 10);
        payment("250", 0);
        FactorSettlementAcivity f = allocationScreen();
        TasviehJobsTest.tick(f, 0);
        // Ticking takes the full 250 received against the invoice's 400, leaving 150 open.
        assertEquals("150", rowRemainder(f, 0));
        TasviehJobsTest.tick(f, 0); // untick: the 250 go back to the pool
        assertEquals("400", rowRemainder(f, 0));
        TasviehJobsTest.tick(f, 0);
        menu(f, 1111);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // setScale(0) is needed because BigDecimal.equals compares scale, so a stored 250.00 would
        // not equal 250.
        assertEquals(new BigDecimal("250"), AppHelper.getTasviehDetailStore().sumPaidPrice(0).setScale(0));
        // nothing ticked: accept refuses
        f = allocationScreen();
        ShadowDialog.reset();
        menu(f, 1111);
        // With no row ticked, the menu call must raise no dialog at all.
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void discountIsOfferedOnlyUpToTheThreshold() throws Exception {
        invoice(100, "400", 10);
        payment("250", 0);
        // After the tick, 150 stays open (400 - 250). Thresholds of 150 and 1000 are at or above
        // that amount and the offer appears; thresholds of 100 and 0 raise no offer.
        String[][] cases = {{"150", "offered"}, {"1000", "offered"}, {"100", "not"}, {"0", "not"}};
        for (String[] c : cases) {
            AppConfig2.discountThreshold = c[0];
            FactorSettlementAcivity f = allocationScreen();
            // The reset comes before the tick so that only a dialog raised by the tick is
            // detected.
            ShadowDialog.reset();
            TasviehJobsTest.tick(f, 0);
            boolean offered = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            assertEquals("threshold " + c[0], c[1].equals("offered"), offered);
        }
    }

    @Test
    public void handOverAnswerMustComeFromTheSameCompanyWithTheSameSums() throws Exception {
        // The hand-over needs only a received item, not an invoice.
        payment("500", 0);
        DeliverTasviehClientActivity client = Robolectric.buildActivity(DeliverTasviehClientActivity.class).setup().get();
        assertTrue(((CheckBox) client.findViewById(R.id.cb_select_all)).isChecked());
        JSONObject summary = client.buildPaymentSummary();
        // One cash item at 500, and no dsc-amount key because nothing else was received.
        assertEquals(1, summary.getInt("csh-amount"));
        assertEquals("500", summary.getString("csh-price"));
        assertFalse(summary.has("dsc-amount"));
        // The item's id is kept so that it can be reread after each answer.
        int item = AppHelper.getTasviehReceiveStore().getItemsByHeader(0).get(0).idTasviehRecieveItem;
        JSONObject answer = new JSONObject().put("com-id", "99").put("user-delivered", 5).put("items", summary);
        answer(client, answer);
        // The answer from company 99 does not match session company 12, so the item stays
        // undelivered.
        assertFalse(AppHelper.getTasviehReceiveStore().getItem(item).isDelivered);
        answer.put("com-id", "12");
        answer(client, answer);
        assertTrue(AppHelper.getTasviehReceiveStore().getItem(item).isDelivered);
        // The user-delivered value from the answer is stored on the item.
        assertEquals(5, AppHelper.getTasviehReceiveStore().getItem(item).userDelivered);
    }

    static void answer(DeliverTasviehClientActivity client, JSONObject answer) throws Exception {
        // Simulates the scanner returning the answer JSON as text in SCAN_RESULT, then idles so
        // the handler's work completes.
        client.onActivityResult(DeliverTasviehClientActivity.REQUEST_SCAN, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", answer.toString()));
        AppSession.idle(200);
    }
}
