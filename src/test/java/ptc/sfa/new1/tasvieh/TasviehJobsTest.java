/*
 * Drives the settlement screens under Robolectric, each test from a fresh login and full download,
 * and checks the results in the local stores and in the rows that session.server holds. A test
 * opens screens the way a user reaches them. Then next builds whatever activity was started last,
 * while back and save hand a finished child's result to its parent by hand, since built activities
 * don't pass results to each other. dialog, press and dialogMessage work on the newest showing
 * dialog that the main page or the visit dashboard doesn't own. SettlementByBill is switched off
 * after each download through byBill, and the by-bill test turns it on only inside try/finally.
 * Started intents are consumed as they are read, so next must take each start, or a test peeks it
 * first when it needs that intent again.
 */
package ptc.sfa.new1.tasvieh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.CustomerDashboardActivity;
import ptc.sfa.new1.tasvieh.addtasvieh.AddTasviehActivity;
import testsupport.AppSession;

/**
 * The settlement jobs, each from the app's start: login to the stand-in, download,
 * open customer 1 (two open invoices of 18,000,000 and 4,000,000 and a bank account), then the
 * settlement screens as the drawer and menus join them.
 */
@RunWith(RobolectricTestRunner.class)
public class TasviehJobsTest {
    /**
     * Customer id used for the dashboard and for direct settlement intents; the invoice and
     * payment amounts the tests assert are those downloaded for it.
     */
    static final int CUSTOMER = 1;
    AppSession session;

    @Before
    public void loginAndDownload() throws Exception {
        session = AppSession.start();
        assertNotNull(session.login("ali", "ali123"));
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals. It keeps the title of the latest step, so a failed download names where it
        // stopped next to AppConfig.lastMessage; onRows is left empty.
        final String[] step = {""};
        boolean ok = welriDex.SyncLauncher.downloadAll(session.app, true, new welriDex.SyncLauncher.Progress() {
            @Override
            public void onStep(String title, int index, int count) {
                step[0] = title;
            }

            @Override
            public void onRows(int row, int total, int page) {
            }
        }, null);
        assertTrue("download stopped at " + step[0] + ": " + ptc.sfa.new1.Classes.AppConfig.lastMessage, ok);
        // the stand-in's company settles by bill; the per-invoice jobs run with that setting off
        AppHelper.refreshState();
        assertTrue(ptc.sfa.new1.Classes.AppConfig2.settlementByBill);
        byBill(false);
    }

    /** The company's "SettlementByBill" config row, as the next download would bring it. */
    static void byBill(boolean on) {
        // The row is changed with a bound value. The settings table is then reloaded and
        // AppHelper.refreshState run, so AppConfig2.settlementByBill follows it. Tests call byBill
        // again after each session.download(), since a download brings the value back.
        AppHelper.getSettingsTable().getWritableDatabase().execSQL("update config set value = ? where [key] = 'SettlementByBill'",
                new Object[]{on ? "1" : "0"});
        AppHelper.getSettingsTable().reload();
        AppHelper.refreshState();
    }

    @After
    public void stop() throws Exception {
        session.close();
    }

    // ------------------------------------------------------------------ helpers

    /** The screen the activity started last (for a result or not), created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // An activity started for a result wins over a plain start, and either is removed from the
        // started list when taken. The class is checked and setup() creates and resumes the
        // activity. waitFor(10000, ...) then holds until no progress dialog is in front, so a
        // screen that loads in the background is ready when returned.
        ShadowActivity s = shadowOf(from);
        Intent i = s.peekNextStartedActivityForResult() != null ? s.getNextStartedActivityForResult().intent
                : s.getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, i).setup().get();
        AppSession.waitFor(10000, () -> !progressShowing());
        AppSession.idle(200);
        return a;
    }

    /** Hands the finished child's result back to the screen that asked for it. */
    static void back(Activity parent, Activity child, Intent request) throws Exception {
        // Built activities don't deliver results to each other, so the child's result code and
        // intent reach the parent's onActivityResult through receiveResult, matched by the request
        // intent. The child must have finished; a child still open fails this assertion.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppSession.idle(300);
    }

    static boolean progressShowing() {
        // Only the latest dialog is looked at: a progress dialog behind a newer one reads as not
        // showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof android.app.ProgressDialog && d.isShowing();
    }

    /** The alert dialog in front (androidx or framework). */
    static Dialog dialog() {
        Dialog d = null;
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs newest first and takes the first one that is showing and that
        // neither the main page nor the visit dashboard owns. When none qualifies, the failure
        // message carries the latest toast.
        for (int i = shown.size() - 1; i >= 0 && d == null; i--) {
            Activity owner = ownerOf(shown.get(i));
            // the main screen and the visit dashboard, left behind, may still post their own notes
            if (shown.get(i).isShowing() && !(owner instanceof ptc.sfa.new1.UserPagenew) && !(owner instanceof CustomerDashboardActivity)) {
                d = shown.get(i);
            }
        }
        assertTrue("no dialog; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), d != null);
        return d;
    }

    static Activity ownerOf(Dialog d) {
        android.content.Context c = d.getContext();
        // The loop unwraps getBaseContext until it reaches an Activity, which is itself a
        // ContextWrapper and so has to stop the loop explicitly. A chain ending in any other
        // context gives null.
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Lays the screen out, so that lists have their row views. */
    static void layout(Activity a) {
        // A ListView makes row views only when laid out. Measuring the window at an exact 1080 by
        // 4000 gives room for the rows the tests tick, so getChildAt(i) is row i while the list
        // sits at its top.
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** Ticks the rows of the invoice list (row views as the list shows them). */
    static void tick(FactorSettlementAcivity f, int... rows) throws Exception {
        ListView lv = f.findViewById(R.id.lv);
        // The layout is redone before every click, as a tick can change the list and so its child
        // views. rows are visible positions: tick(f, 1, 0) ticks the second invoice first.
        for (int i : rows) {
            layout(f);
            lv.getChildAt(i).findViewById(R.id.cb).performClick();
            AppSession.idle(100);
        }
    }

    static void press(int which) throws Exception {
        Dialog d = dialog();
        // androidx and framework AlertDialog are unrelated classes, each with its own getButton,
        // so the dialog is cast to whichever it is; which is a DialogInterface button constant.
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((AlertDialog) d).getButton(which).performClick();
        }
        AppSession.idle(300);
    }

    static String dialogMessage() {
        Dialog d = dialog();
        TextView t = d.findViewById(android.R.id.message);
        // Gives "" for a dialog with no message view, such as a list.
        return t == null ? "" : t.getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void menu(Activity a, int id) throws Exception {
        // No menu is inflated: a RoboMenuItem with the screen's own id goes straight to
        // onOptionsItemSelected, so ids such as 1111 or 1118 must match what the screen switches
        // on.
        a.onOptionsItemSelected(new RoboMenuItem(id));
        AppSession.idle(300);
    }

    /** The customer's visit dashboard, then its drawer item "settlements". */
    CustomerPastTesviehFragment openPast() throws Exception {
        CustomerDashboardActivity dash = Robolectric.buildActivity(CustomerDashboardActivity.class,
                CustomerDashboardActivity.createIntent(session.app, CUSTOMER)).setup().get();
        AppSession.idle(300);
        NavigationView nav = dash.findViewById(R.id.navView);
        // performIdentifierAction returns true only when the drawer handled the item; next then
        // takes the screen it started.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.cus_dash_menu_tasvieh, 0));
        return next(dash, CustomerPastTesviehFragment.class);
    }

    /** A new settlement from the past-settlements list's "New" menu. */
    TasviehActivity newSettlement(CustomerPastTesviehFragment past) throws Exception {
        // Menu id 0 on the past-settlements screen starts a new settlement.
        menu(past, 0);
        return next(past, TasviehActivity.class);
    }

    /** The payment row of the settlement screen whose price reads so. */
    static View rowShowing(TasviehActivity t, String price) {
        ViewGroup rows = t.findViewById(R.id.lv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The price text is compared exactly as shown, grouping commas included, e.g.
            // "4,000,000"; with no such row the test fails with an AssertionError.
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_price)).getText().toString().equals(price)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no payment row of " + price);
    }

    static void location() {
        LocationManager lm = (LocationManager) AppHelper.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The same fix at 35.7, 51.4 with accuracy 5 goes to both the GPS and the network
        // provider, each enabled, stamped with the current wall-clock and elapsed-realtime times.
        // Tests call this right before pressing save on a settlement.
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(p);
            l.setLatitude(35.7);
            l.setLongitude(51.4);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** Picks payment kind label in the type dialog of the settlement screen and opens the add screen. */
    static AddTasviehActivity addPayment(TasviehActivity t, String label) throws Exception {
        // Uses the settlement screen's own new-payment button.
        return addPayment(t, R.id.btn_newTasvieh, label);
    }

    static AddTasviehActivity addPayment(Activity t, int button, String label) throws Exception {
        t.findViewById(button).performClick();
        AppSession.idle(200);
        Dialog d = dialog();
        ListView list = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getListView()
                : ((AlertDialog) d).getListView();
        int pos = -1;
        // Each item's text is compared with the label; if two match, the last one wins. Checking
        // the item and pressing positive lets the single-choice dialog read the checked position,
        // and next then takes the add screen it starts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                pos = i;
            }
        }
        assertTrue("no payment kind " + label, pos >= 0);
        list.setItemChecked(pos, true);
        press(AlertDialog.BUTTON_POSITIVE);
        return next(t, AddTasviehActivity.class);
    }

    /** Saves the payment screen and hands its result to the settlement screen. */
    static void save(Activity t, AddTasviehActivity add) throws Exception {
        add.findViewById(R.id.fab_save).performClick();
        AppSession.idle(200);
        // The add screen's own getIntent() serves as the request, so the settlement screen
        // receives the result as if it had come back by itself.
        shadowOf(t).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppSession.idle(300);
    }

    /** Adds a cash payment of 4,000,000 and a customer cheque of 17,000,000 (with all its fields and a photo). */
    static void addCashAndCheque(TasviehActivity t) throws Exception {
        // 4,000,000 plus 17,000,000 make the 21,000,000 paid that the tests read later.
        AddTasviehActivity cash = addPayment(t, t.getString(R.string.cash));
        type(cash, R.id.et_price, "4000000");
        save(t, cash);
        AddTasviehActivity chk = addPayment(t, t.getString(R.string.customer_cheque));
        type(chk, R.id.et_price, "17000000");
        type(chk, R.id.et_chq_serial, "123456");
        type(chk, R.id.et_chq_series, "A-12");
        type(chk, R.id.et_sayyad_number, "1234567890123456");
        type(chk, R.id.et_sheba_number, "IR120170000000123456789012");
        type(chk, R.id.et_chk_owner_name, "رضا احمدی");
        // The Persian date is formatted and split on "/" into the year, month and day fields, in
        // that order.
        String[] due = new ptc.sfa.Tools.PersianDate(1405, 10, 20).format().split("/");
        type(chk, R.id.et_receive_date_y, due[0]);
        type(chk, R.id.et_receive_date_m, due[1]);
        type(chk, R.id.et_receive_date_d, due[2]);
        chk.findViewById(R.id.btnTakePic).performClick();
        Intent camera = shadowOf(chk).getNextStartedActivityForResult().intent;
        java.io.File photo = java.io.File.createTempFile("cheque", ".jpg");
        // The camera's answer is a temp file's path under the "res" extra, taken as the cheque
        // photo.
        shadowOf(chk).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("res", photo.getPath()));
        save(t, chk);
    }

    List<JsonObject> serverRows(String table, String column, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : session.server.rows(table)) {
            // Values are compared as strings, so an int such as a header id matches however the
            // server row holds it; rows lacking the column are skipped.
            if (o.has(column) && o.get(column).getAsString().equals(String.valueOf(value))) {
                out.add(o);
            }
        }
        return out;
    }

    JsonObject serverRow(String table, String column, Object value) {
        List<JsonObject> rows = serverRows(table, column, value);
        // Exactly one row must match; the failure message prints the whole table.
        assertEquals(table + " " + column + "=" + value + " in " + session.server.rows(table), 1, rows.size());
        return rows.get(0);
    }

    /** What the screen shows now (for failure messages). */
    String state(Activity a) {
        // Only used in assertion messages: the latest dialog (marked closed when no longer
        // showing, with its message if any), the latest toast, the requests the server got and
        // AppConfig.lastMessage.
        Dialog d = ShadowDialog.getLatestDialog();
        String dialog = d == null ? "none" : (d.isShowing() ? "" : "closed ") + d.getClass().getSimpleName();
        if (d != null && d.findViewById(android.R.id.message) != null) {
            dialog += " " + ((TextView) d.findViewById(android.R.id.message)).getText();
        }
        return a.getClass().getSimpleName() + " finishing=" + a.isFinishing() + "; dialog: " + dialog + "; toast: "
                + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "; requests: " + session.server.getRequests()
                + "; message: " + ptc.sfa.new1.Classes.AppConfig.lastMessage;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void newSettlementWithCashAndChequeIsAllocatedSavedAndSent() throws Exception {
        TasviehActivity t = newSettlement(openPast());
        addCashAndCheque(t);
        // The two payments are stored under the settlement's local header id before any save.
        ArrayList<TasviehHeader2> items = AppHelper.getTasviehReceiveStore().getItemsByHeader(t.tasviehId);
        assertEquals(2, items.size());
        String paid = ((TextView) t.findViewById(R.id.tv_price_paid)).getText().toString();
        assertTrue(paid, paid.contains("21,000,000"));
        // allocate: tick both invoices
        t.findViewById(R.id.btn_tasviehOrder).performClick();
        AppSession.idle(200);
        // The request is peeked, not taken, so next can take it below and back can pass the same
        // intent.
        Intent req = shadowOf(t).peekNextStartedActivityForResult().intent;
        FactorSettlementAcivity f = next(t, FactorSettlementAcivity.class);
        // Both invoices are ticked, so the allocations total the 21,000,000 later read back from
        // the detail store; 1111 then confirms.
        tick(f, 0, 1);
        menu(f, 1111);
        press(AlertDialog.BUTTON_POSITIVE);
        back(t, f, req);
        // save
        location();
        t.findViewById(R.id.fab_save).performClick();
        AppSession.idle(200);
        // The first OK confirms the save.
        press(AlertDialog.BUTTON_POSITIVE);
        // the payments fall due later than the invoices: the app says so and saves on OK
        assertTrue(dialogMessage(), dialogMessage().contains(t.getString(R.string.t_err_duedate).substring(0, 10)));
        press(AlertDialog.BUTTON_POSITIVE);
        // Saving and sending end with the screen finishing; waitFor polls for that with a limit of
        // 20000.
        AppSession.waitFor(20000, () -> t.isFinishing());
        assertTrue(state(t), t.isFinishing());
        // the stand-in holds the header with its 2 receive items and 2 invoice details; the app's rows carry its ids
        JsonObject header = serverRow("tasviehheaders", "uniqueNumber", t.uniqueNumber);
        int serverId = header.get("idTasviehHeader").getAsInt();
        assertEquals(2, serverRows("tasviehrecieveitems", "idTasviehHeader", serverId).size());
        assertEquals(2, serverRows("tasviehinvoicedetails", "idTasviehHeader", serverId).size());
        // The local header is now found under the server's id and marked sent, and its two items
        // and its 21,000,000 of allocations moved with it.
        TasviehHeader mine = AppHelper.getTasviehHeader().getById(serverId).get(0);
        assertTrue(mine.isSent);
        assertEquals(2, AppHelper.getTasviehReceiveStore().getItemsByHeader(serverId).size());
        assertEquals(new BigDecimal("21000000"), AppHelper.getTasviehDetailStore().sumPaidPrice(serverId).setScale(0));
        // the sent allocations still count: a new settlement finds no open invoice
        TasviehActivity again = newSettlement(openPast());
        menu(again, 1118);
        assertEquals(View.VISIBLE, next(again, FactorSettlementAcivity.class).findViewById(R.id.tv).getVisibility());
        // the sent cheque, reviewed, goes to the server with the next sync
        ptc.sfa.new1.UserPagenew main = (ptc.sfa.new1.UserPagenew) session.next;
        assertTrue(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_cheque_review, 0));
        ChequeReviewActivity review = next(main, ChequeReviewActivity.class);
        type(review, R.id.et_chq_serial, "654321");
        review.findViewById(R.id.btn_sabt).performClick();
        // After sendAll the server holds the cheque's ChkSerial as the new serial "654321" and the
        // series "A-12" joined by "###Q###".
        assertTrue(welriDex.SyncLauncher.sendAll(session.app, null, null));
        assertEquals("654321###Q###A-12", serverRow("tasviehrecieveitems", "PaymentType", SettlementPaymentTypes.CUSTOMER_CHEQUE)
                .get("ChkSerial").getAsString());
    }

    @Test
    public void editAndDeleteOnePayment() throws Exception {
        TasviehActivity t = newSettlement(openPast());
        AddTasviehActivity cash = addPayment(t, t.getString(R.string.cash));
        type(cash, R.id.et_price, "4000000");
        save(t, cash);
        // The second payment is a POS one with its series; both rows then show on the list.
        AddTasviehActivity pos = addPayment(t, t.getString(R.string.pos));
        type(pos, R.id.et_price, "1000000");
        type(pos, R.id.et_pos_series, "778899");
        save(t, pos);
        ViewGroup rows = t.findViewById(R.id.lv);
        assertEquals(2, rows.getChildCount());
        // tap the cash row: the payment opens for editing
        rowShowing(t, "4,000,000").performClick();
        AddTasviehActivity edit = next(t, AddTasviehActivity.class);
        assertEquals("4,000,000", ((EditText) edit.findViewById(R.id.et_price)).getText().toString());
        type(edit, R.id.et_price, "4500000");
        save(t, edit);
        ArrayList<TasviehHeader2> items = AppHelper.getTasviehReceiveStore().getItemsByHeader(t.tasviehId);
        assertEquals(2, items.size());
        // Stored order is not assumed; the cash item is found by its payment type.
        TasviehHeader2 edited = items.get(0).paymentType == SettlementPaymentTypes.CASH ? items.get(0) : items.get(1);
        assertEquals(new BigDecimal("4500000"), edited.price.setScale(0));
        // the POS row's context menu: delete, confirmed
        View posRow = rowShowing(t, "1,000,000");
        // A ContextMenu built with java.lang.reflect.Proxy answers each add call with a new
        // RoboMenuItem and every other call with null. The screen builds its menu for the POS row
        // into it, then the delete item is chosen as after a long press.
        ContextMenu cm = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class[]{ContextMenu.class},
                (proxy, m, args) -> m.getName().equals("add") ? new RoboMenuItem() : null);
        t.onCreateContextMenu(cm, posRow, null);
        t.onContextItemSelected(new RoboMenuItem(R.id.menu_delete));
        AppSession.idle(200);
        press(AlertDialog.BUTTON_POSITIVE);
        items = AppHelper.getTasviehReceiveStore().getItemsByHeader(t.tasviehId);
        // After the confirmed delete only the cash item remains, the list shows one row and the
        // paid total falls to 4,500,000.
        assertEquals(1, items.size());
        assertEquals(SettlementPaymentTypes.CASH, items.get(0).paymentType);
        assertEquals(1, ((ViewGroup) t.findViewById(R.id.lv)).getChildCount());
        String paid = ((TextView) t.findViewById(R.id.tv_price_paid)).getText().toString();
        assertTrue(paid, paid.contains("4,500,000"));
    }

    @Test
    public void newSettlementLeftUnsavedTakesItsPaymentsAlong() throws Exception {
        CustomerPastTesviehFragment past = openPast();
        TasviehActivity t = newSettlement(past);
        AddTasviehActivity cash = addPayment(t, t.getString(R.string.cash));
        type(cash, R.id.et_price, "4500000");
        save(t, cash);
        // Back on an unsaved settlement asks cancel_exit, and OK finishes the screen.
        t.onBackPressed();
        AppSession.idle(200);
        assertEquals(t.getString(R.string.cancel_exit), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(t.isFinishing());
        // getItemsByHeader(0) is empty, so leaving kept no payment without a header.
        // past.onResume() refreshes the list screen before the next new settlement, which opens
        // with no rows.
        assertTrue(AppHelper.getTasviehReceiveStore().getItemsByHeader(0).isEmpty());
        past.onResume();
        TasviehActivity next = newSettlement(past);
        assertEquals(0, ((ViewGroup) next.findViewById(R.id.lv)).getChildCount());
    }

    @Test
    public void pastSettlementsListSumsBadgesHelpAndSentOneReadOnly() throws Exception {
        CustomerPastTesviehFragment past = openPast();
        ListView lv = past.findViewById(R.id.lv);
        // The download brings one past settlement for this customer; its row's sums include
        // 1,000,000 and its state reads sent.
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        String sums = ((TextView) row.findViewById(R.id.tv_detail)).getText().toString();
        assertTrue(sums, sums.contains("1,000,000"));
        assertEquals(past.getString(R.string.sent), ((TextView) row.findViewById(R.id.tv_stat)).getText().toString());
        // help page
        menu(past, 1);
        TasviehHelpActivity help = next(past, TasviehHelpActivity.class);
        assertEquals(past.getString(R.string.help_tasvieh_e), ((TextView) help.findViewById(R.id.tv_help_text)).getText().toString());
        // the sent settlement opens read-only
        lv.performItemClick(row, 0, lv.getItemIdAtPosition(0));
        TasviehActivity t = next(past, TasviehActivity.class);
        // A sent settlement opens read-only: no save button, no 1110 item but a 1114 one, and its
        // payment opens with no save and a disabled price.
        assertEquals(View.GONE, t.findViewById(R.id.fab_save).getVisibility());
        assertEquals(1, ((ViewGroup) t.findViewById(R.id.lv)).getChildCount());
        android.view.Menu options = shadowOf(t).getOptionsMenu();
        assertNull(options.findItem(1110));
        assertNotNull(options.findItem(1114));
        ((ViewGroup) t.findViewById(R.id.lv)).getChildAt(0).performClick();
        AddTasviehActivity shown = next(t, AddTasviehActivity.class);
        assertEquals(View.GONE, shown.findViewById(R.id.fab_save).getVisibility());
        assertFalse(shown.findViewById(R.id.et_price).isEnabled());
    }

    @Test
    public void sentSettlementOpenedEditableOffersNoDelete() throws Exception {
        // The first row's item id is the sent settlement's id.
        int sent = (int) ((ListView) openPast().findViewById(R.id.lv)).getItemIdAtPosition(0);
        // as on a device, the screen builds its menu before its load ends
        org.robolectric.android.util.concurrent.PausedExecutorService load = new org.robolectric.android.util.concurrent.PausedExecutorService();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(load);
        org.robolectric.android.controller.ActivityController<TasviehActivity> screen = Robolectric.buildActivity(TasviehActivity.class,
                TasviehActivity.createIntent(session.app, false, sent, CUSTOMER)).setup();
        AppSession.idle(300);
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        load.runAll();
        AppSession.waitFor(10000, () -> !progressShowing());
        AppSession.idle(300);
        // 1110 stays absent both after the late load and after recreate.
        assertNull(shadowOf(screen.get()).getOptionsMenu().findItem(1110));
        // the device turns: the screen is made again from its saved state
        screen.recreate();
        AppSession.idle(300);
        assertNull(shadowOf(screen.get()).getOptionsMenu().findItem(1110));
    }

    @Test
    public void sentSettlementOpensAfterTheNextDownload() throws Exception {
        // 5,000,000 settles F-1002 (3,000,000 open) in full and 2,000,000 of F-1001
        TasviehActivity t = newSettlement(openPast());
        FactorSettlementAcivity f = allocateCash(t, "5000000");
        // The second invoice is ticked first: it takes its 3,000,000 in full and the 2,000,000
        // left goes to the first.
        tick(f, 1, 0);
        menu(f, 1111);
        press(AlertDialog.BUTTON_POSITIVE);
        // allocateCash let next take the request, so the allocation screen's own intent goes to
        // back as the request.
        back(t, f, f.getIntent());
        saveSettlement(t);
        // the download brings F-1002 back settled: it is no longer an open invoice, yet this settlement pays it
        assertTrue(session.download());
        // Each download brings SettlementByBill back on, so byBill(false) follows it.
        byBill(false);
        CustomerPastTesviehFragment past = openPast();
        ListView lv = past.findViewById(R.id.lv);
        int mine = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The settlement is found by uniqueNumber; its position in the list is not assumed.
            if (t.uniqueNumber.equals(((TasviehHeader) lv.getAdapter().getItem(i)).uniqueNumber)) {
                mine = i;
            }
        }
        assertTrue(mine >= 0);
        lv.performItemClick(lv.getAdapter().getView(mine, null, lv), mine, lv.getItemIdAtPosition(mine));
        TasviehActivity shown = next(past, TasviehActivity.class);
        // It opens with no progress dialog left in front and shows its one payment of 5,000,000.
        assertFalse(progressShowing());
        assertEquals(1, ((ViewGroup) shown.findViewById(R.id.lv)).getChildCount());
        rowShowing(shown, "5,000,000");
    }

    @Test
    public void unsentSettlementIsListedNotSentAndDeleted() throws Exception {
        CustomerPastTesviehFragment past = openPast();
        TasviehActivity t = newSettlement(past);
        AddTasviehActivity cash = addPayment(t, t.getString(R.string.cash));
        type(cash, R.id.et_price, "3000000");
        save(t, cash);
        // allocate to the second invoice (3,000,000 open) and save while the server can't be reached
        t.findViewById(R.id.btn_tasviehOrder).performClick();
        AppSession.idle(200);
        Intent req = shadowOf(t).peekNextStartedActivityForResult().intent;
        FactorSettlementAcivity f = next(t, FactorSettlementAcivity.class);
        tick(f, 1);
        menu(f, 1111);
        press(AlertDialog.BUTTON_POSITIVE);
        back(t, f, req);
        // The server address is pointed at a local port the app can't connect to, so the save
        // toasts update_err_connecting and the settlement stays local. The real address is put
        // back right after.
        AppHelper.putUserStringSync("ServerAddress", "http://127.0.0.1:9/");
        saveSettlement(t);
        assertEquals(t.getString(R.string.update_err_connecting), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppHelper.putUserStringSync("ServerAddress", session.server.getBaseUrl());
        // the list shows it not sent; it opens editable and its menu deletes it
        past = openPast();
        ListView lv = past.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        // Two entries now, the downloaded sent one and this unsent one; the unsent one's position
        // follows from isSent of the first.
        int unsent = ((TasviehHeader) lv.getAdapter().getItem(0)).isSent ? 1 : 0;
        View row = lv.getAdapter().getView(unsent, null, lv);
        assertEquals(past.getString(R.string.notsent), ((TextView) row.findViewById(R.id.tv_stat)).getText().toString());
        int id = (int) lv.getItemIdAtPosition(unsent);
        lv.performItemClick(row, unsent, id);
        TasviehActivity open = next(past, TasviehActivity.class);
        assertEquals(View.VISIBLE, open.findViewById(R.id.fab_save).getVisibility());
        // Options item 1110, confirmed, deletes the header, its receive items and its invoice
        // details.
        menu(open, 1110);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHelper.getTasviehHeader().getById(id).isEmpty());
        assertTrue(AppHelper.getTasviehReceiveStore().getItemsByHeader(id).isEmpty());
        assertFalse(AppHelper.getTasviehDetailStore().hasDetailsForHeader(id));
    }

    /** A new settlement with one cash payment, and the allocation screen opened from it. */
    FactorSettlementAcivity allocateCash(TasviehActivity t, String amount) throws Exception {
        // next takes the started intent, so callers pass f.getIntent() to back as the request.
        AddTasviehActivity cash = addPayment(t, t.getString(R.string.cash));
        type(cash, R.id.et_price, amount);
        save(t, cash);
        t.findViewById(R.id.btn_tasviehOrder).performClick();
        AppSession.idle(200);
        return next(t, FactorSettlementAcivity.class);
    }

    @Test
    public void allocateInFullAndInPart() throws Exception {
        TasviehActivity t = newSettlement(openPast());
        FactorSettlementAcivity f = allocateCash(t, "19000000");
        // 19,000,000 pays the first invoice's 18,000,000 and leaves 1,000,000 for the second's
        // 3,000,000, so 2,000,000 stays open and the app offers a discount; the negative button
        // declines it.
        tick(f, 0, 1);
        // the pool ran out on the second invoice: 2,000,000 would be left, under the 2,500,000 limit
        assertTrue(dialogMessage().contains(f.getString(R.string.msg_add_discount_for_tasvieh).substring(0, 8)));
        press(AlertDialog.BUTTON_NEGATIVE);
        menu(f, 1111);
        press(AlertDialog.BUTTON_POSITIVE);
        back(t, f, f.getIntent());
        ArrayList<TasviehInvoiceDetail> details = AppHelper.getTasviehDetailStore().getDetailsByHeader(t.tasviehId);
        assertEquals(2, details.size());
        // Details are matched by order id, 5001 and 5002, not by list order.
        BigDecimal first = details.get(0).orderId == 5001 ? details.get(0).paidPrice : details.get(1).paidPrice;
        BigDecimal second = details.get(0).orderId == 5002 ? details.get(0).paidPrice : details.get(1).paidPrice;
        assertEquals(new BigDecimal("18000000"), first.setScale(0));
        assertEquals(new BigDecimal("1000000"), second.setScale(0));
        // the header got the weighted due days and date of what it settles
        try (android.database.Cursor c = AppHelper.getTasviehHeader().getReadableDatabase().rawQuery(
                "select RasFactorDate, RasRecievedItemDate from tasviehheaders where idTasviehHeader = ?",
                new String[]{String.valueOf(t.tasviehId)})) {
            assertTrue(c.moveToFirst());
            // After the allocation the header holds both dates as 10-character strings.
            assertEquals(10, c.getString(0).length());
            assertEquals(10, c.getString(1).length());
        }
    }

    @Test
    public void settlementTurnedWithTheDeviceIsSavedAndSentWhole() throws Exception {
        CustomerPastTesviehFragment past = openPast();
        menu(past, 0);
        ShadowActivity s = shadowOf(past);
        // Built by hand rather than by next, so the controller is kept and can recreate the
        // screen.
        Intent i = s.peekNextStartedActivityForResult() != null ? s.getNextStartedActivityForResult().intent : s.getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<TasviehActivity> screen = Robolectric.buildActivity(TasviehActivity.class, i).setup();
        AppSession.waitFor(10000, () -> !progressShowing());
        // The number is read before recreation; the same number after it shows the saved state
        // restored it.
        String number = screen.get().uniqueNumber;
        FactorSettlementAcivity f = allocateCash(screen.get(), "3000000");
        tick(f, 1);
        menu(f, 1111);
        press(AlertDialog.BUTTON_POSITIVE);
        back(screen.get(), f, f.getIntent());
        // the device turns: the screen is made again from its saved state
        screen.recreate();
        AppSession.idle(300);
        TasviehActivity t = screen.get();
        assertEquals(number, t.uniqueNumber);
        saveSettlement(t);
        JsonObject header = serverRow("tasviehheaders", "uniqueNumber", number);
        int serverId = header.get("idTasviehHeader").getAsInt();
        // The server has one receive item and one invoice detail, so the turn added no duplicates.
        assertEquals(1, serverRows("tasviehrecieveitems", "idTasviehHeader", serverId).size());
        assertEquals(1, serverRows("tasviehinvoicedetails", "idTasviehHeader", serverId).size());
    }

    @Test
    public void allocationTurnedWithTheDeviceKeepsItsTicksAndPool() throws Exception {
        TasviehActivity t = newSettlement(openPast());
        AddTasviehActivity cash = addPayment(t, t.getString(R.string.cash));
        type(cash, R.id.et_price, "5000000");
        save(t, cash);
        t.findViewById(R.id.btn_tasviehOrder).performClick();
        AppSession.idle(200);
        // The request is taken here and the controller kept, so the allocation screen itself can
        // be recreated.
        Intent req = shadowOf(t).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<FactorSettlementAcivity> screen =
                Robolectric.buildActivity(FactorSettlementAcivity.class, req).setup();
        AppSession.waitFor(10000, () -> !progressShowing());
        tick(screen.get(), 1);
        // the device turns while the screen holds F-1002 (3,000,000) ticked
        screen.recreate();
        AppSession.waitFor(10000, () -> !progressShowing());
        AppSession.idle(200);
        FactorSettlementAcivity f = screen.get();
        // The title shows the pool left: 5,000,000 less the ticked 3,000,000 is 2,000,000, the
        // same after recreation.
        assertEquals("2,000,000", ((TextView) f.findViewById(R.id.tvToolbarTitle)).getText().toString());
        menu(f, 1111);
        press(AlertDialog.BUTTON_POSITIVE);
        // No back is done: the detail is in the store as soon as 1111 is confirmed.
        ArrayList<TasviehInvoiceDetail> details = AppHelper.getTasviehDetailStore().getDetailsByHeader(t.tasviehId);
        assertEquals(1, details.size());
        assertEquals(new BigDecimal("3000000"), details.get(0).paidPrice.setScale(0));
    }

    @Test
    public void discountOfferedBelowTheThresholdSettlesTheRest() throws Exception {
        TasviehActivity t = newSettlement(openPast());
        FactorSettlementAcivity f = allocateCash(t, "19000000");
        tick(f, 0, 1);
        // Positive accepts the offered discount: a discount item of 2,000,000 joins the cash, and
        // the allocations sum to 19,000,000 + 2,000,000 = 21,000,000.
        press(AlertDialog.BUTTON_POSITIVE);
        menu(f, 1111);
        press(AlertDialog.BUTTON_POSITIVE);
        back(t, f, f.getIntent());
        ArrayList<TasviehHeader2> items = AppHelper.getTasviehReceiveStore().getItemsByHeader(t.tasviehId);
        assertEquals(2, items.size());
        TasviehHeader2 discount = items.get(0).paymentType == SettlementPaymentTypes.DISCOUNT ? items.get(0) : items.get(1);
        assertEquals(SettlementPaymentTypes.DISCOUNT, discount.paymentType);
        assertEquals(new BigDecimal("2000000"), discount.price.setScale(0));
        assertEquals(new BigDecimal("21000000"), AppHelper.getTasviehDetailStore().sumPaidPrice(t.tasviehId).setScale(0));
    }

    @Test
    public void systemDiscountAddsOnlyTheRestToAGivenDiscount() throws Exception {
        TasviehActivity t = newSettlement(openPast());
        AddTasviehActivity given = addPayment(t, t.getString(R.string.discount));
        type(given, R.id.et_price, "500000");
        save(t, given);
        // 19,000,000 and the given 500,000 leave 1,500,000 open; with the given one 2,000,000, under the limit
        FactorSettlementAcivity f = allocateCash(t, "19000000");
        tick(f, 0, 1);
        press(AlertDialog.BUTTON_POSITIVE);
        // getPriceByPaymentType gives 2,000,000: the given 500,000 plus 1,500,000 added, rather
        // than 2,000,000 added on top.
        BigDecimal discounts = AppHelper.getTasviehReceiveStore().getPriceByPaymentType(t.tasviehId);
        assertEquals(new BigDecimal("2000000"), discounts.setScale(0));
    }

    @Test
    public void discountPaymentOpensForEditAsDiscount() throws Exception {
        TasviehActivity t = newSettlement(openPast());
        AddTasviehActivity add = addPayment(t, t.getString(R.string.discount));
        type(add, R.id.et_price, "500000");
        save(t, add);
        rowShowing(t, "500,000").performClick();
        // The add screen's action-bar title names the kind. A discount item opens titled discount
        // both from the settlement list and from the received items of the by-bill screen that
        // 1125 opens.
        assertEquals(t.getString(R.string.discount), next(t, AddTasviehActivity.class).getSupportActionBar().getTitle().toString());
        // the same payment tapped on the settle-by-bill screen
        menu(t, 1125);
        TasviehByBillActivity bill = next(t, TasviehByBillActivity.class);
        ((ViewGroup) bill.findViewById(R.id.llReceivedItems)).getChildAt(0).performClick();
        assertEquals(t.getString(R.string.discount), next(bill, AddTasviehActivity.class).getSupportActionBar().getTitle().toString());
    }

    /** Saves the settlement (OK, and OK to the due-date note if it comes) and waits for its screen to close. */
    void saveSettlement(TasviehActivity t) throws Exception {
        location();
        // The due-date note is pressed only if a dialog is still showing after the first OK; then
        // waitFor holds, with a limit of 20000, until the screen finishes.
        t.findViewById(R.id.fab_save).performClick();
        AppSession.idle(200);
        press(AlertDialog.BUTTON_POSITIVE);
        if (ShadowDialog.getLatestDialog().isShowing()) {
            press(AlertDialog.BUTTON_POSITIVE); // the due-date note
        }
        AppSession.waitFor(20000, () -> t.isFinishing());
        assertTrue(state(t), t.isFinishing());
    }

    /** The due-date calculator's title: the open total of the customer's invoices. */
    static String openTotal(TasviehActivity t) throws Exception {
        // Options item 1118 opens the invoice screen, whose toolbar title carries the open total;
        // next takes the screen on each call.
        menu(t, 1118);
        return ((TextView) next(t, FactorSettlementAcivity.class).findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    @Test
    public void openInvoicesCountTheServerPaidSumAndEachPaymentOnce() throws Exception {
        // the office has 8,000,000 paid on F-1001 (18,000,000) outside any settlement; F-1002 has 3,000,000 open
        session.server.updateRow("invoice", 5001, java.util.Collections.singletonMap("paidPrice", "8000000"));
        assertTrue(session.download());
        byBill(false);
        TasviehActivity t = newSettlement(openPast());
        String open = openTotal(t);
        assertTrue(open, open.contains("13,000,000"));
        // 4,000,000 more on F-1001, sent: counted before the next download and once after it
        FactorSettlementAcivity f = allocateCash(t, "4000000");
        tick(f, 0);
        menu(f, 1111);
        press(AlertDialog.BUTTON_POSITIVE);
        back(t, f, f.getIntent());
        saveSettlement(t);
        open = openTotal(newSettlement(openPast()));
        // After sending 4,000,000 more, 13,000,000 − 4,000,000 = 9,000,000. The same figure after
        // the next download shows the payment counted once.
        assertTrue(open, open.contains("9,000,000"));
        assertTrue(session.download());
        byBill(false);
        open = openTotal(newSettlement(openPast()));
        assertTrue(open, open.contains("9,000,000"));
    }

    @Test
    public void dueDateCalculatorShowsTheWeightedDate() throws Exception {
        TasviehActivity t = newSettlement(openPast());
        menu(t, 1118);
        FactorSettlementAcivity f = next(t, FactorSettlementAcivity.class);
        tick(f, 0, 1);
        // 1118 on the invoice screen itself shows the weighted result; its message carries
        // 21,000,000, the total of both ticked invoices, and nothing is stored under header id 0.
        menu(f, 1118);
        String msg = dialogMessage();
        assertTrue(msg, msg.contains("21,000,000"));
        assertTrue(AppHelper.getTasviehDetailStore().getDetailsByHeader(0).isEmpty());
    }

    @Test
    public void settleByBillLoadsTheStatementTakesPaymentsAndSaves() throws Exception {
        // Turned on inside try/finally, so the setting goes back off even when an assertion fails.
        byBill(true);
        try {
            TasviehActivity t = newSettlement(openPast());
            menu(t, 1125);
            TasviehByBillActivity bill = next(t, TasviehByBillActivity.class);
            // The statement loads in the background; the wait ends once the list has an adapter.
            AppSession.waitFor(10000, () -> ((ListView) bill.findViewById(R.id.lv_tasviehItems)).getAdapter() != null);
            ListView lv = bill.findViewById(R.id.lv_tasviehItems);
            assertNotNull(state(bill), lv.getAdapter());
            assertEquals(3, lv.getAdapter().getCount()); // two invoices and the earlier receipt
            AddTasviehActivity cash = addPayment(bill, R.id.btnAddPayment, bill.getString(R.string.cash));
            type(cash, R.id.et_price, "5000000");
            save(bill, cash);
            // The by-bill screen shows the paid total in parentheses.
            assertEquals("(5,000,000)", ((TextView) bill.findViewById(R.id.tv_totalPaid)).getText().toString());
            // Options item 1 finishes the by-bill screen. Its result reaches the settlement screen
            // through back, with the by-bill screen's own intent as the request.
            menu(bill, 1);
            back(t, bill, bill.getIntent());
            location();
            t.findViewById(R.id.fab_save).performClick();
            AppSession.idle(200);
            // Only one OK is pressed here, with no due-date note. The server header then has
            // isByBill 1 and one receive item.
            press(AlertDialog.BUTTON_POSITIVE);
            AppSession.waitFor(20000, () -> t.isFinishing());
            assertTrue(state(t), t.isFinishing());
            JsonObject header = serverRow("tasviehheaders", "uniqueNumber", t.uniqueNumber);
            assertEquals(1, header.get("isByBill").getAsInt());
            assertEquals(1, serverRows("tasviehrecieveitems", "idTasviehHeader", header.get("idTasviehHeader").getAsInt()).size());
        } finally {
            byBill(false);
        }
    }

    @Test
    public void chequeReviewSavesBankSerialDescriptionAndPhoto() throws Exception {
        TasviehActivity t = newSettlement(openPast());
        addCashAndCheque(t);
        // The first cheque in the store is the one just added.
        int chequeId = AppHelper.getTasviehReceiveStore().getAllCheques().get(0).chequeId;
        ptc.sfa.new1.UserPagenew main = (ptc.sfa.new1.UserPagenew) session.next;
        NavigationView nav = main.findViewById(R.id.navigation_view);
        assertTrue(nav.getMenu().performIdentifierAction(R.id.menu_cheque_review, 0));
        ChequeReviewActivity review = next(main, ChequeReviewActivity.class);
        assertEquals("123456", ((EditText) review.findViewById(R.id.et_chq_serial)).getText().toString());
        assertEquals("A-12", ((EditText) review.findViewById(R.id.et_chq_series)).getText().toString());
        // A new serial, a description and a photo go in, and btn_sabt saves them to the same
        // receive item, the serial joined with the series as "654321###Q###A-12".
        type(review, R.id.et_chq_serial, "654321");
        type(review, R.id.et_desc, "بررسی شد");
        review.findViewById(R.id.btnTakePic).performClick();
        Intent camera = shadowOf(review).getNextStartedActivityForResult().intent;
        java.io.File photo = java.io.File.createTempFile("review", ".jpg");
        shadowOf(review).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("res", photo.getPath()));
        review.findViewById(R.id.btn_sabt).performClick();
        AppSession.idle(200);
        TasviehHeader2 stored = AppHelper.getTasviehReceiveStore().getItem(chequeId);
        assertEquals("654321###Q###A-12", stored.chkSerial);
        assertEquals("بررسی شد", stored.description);
        assertEquals("5566778899", stored.chkJari);
        ArrayList<ptc.sfa.new1.Classes.ExitRecord> pictures = AppHelper.getWorkOrderStore().getImages(chequeId);
        // The photo is the last image stored under the cheque's id.
        assertEquals(photo.getPath(), pictures.get(pictures.size() - 1).pictureName);
    }

    /** The outside app "ptc.barcode" (QR maker and reader), as if installed. */
    void installBarcodeApp() throws Exception {
        // Registers the component with a MAIN/LAUNCHER filter in the shadow package manager, so
        // the app finds it as it would an installed launcher activity.
        android.content.pm.PackageManager pm = session.app.getPackageManager();
        android.content.ComponentName cn = new android.content.ComponentName("ptc.barcode", "ptc.barcode.MainActivity");
        shadowOf(pm).addActivityIfNotPresent(cn);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void handOverSumsBuildsQrAndAMatchingAnswerMarksDelivered() throws Exception {
        installBarcodeApp();
        ptc.sfa.new1.UserPagenew main = (ptc.sfa.new1.UserPagenew) session.next;
        NavigationView nav = main.findViewById(R.id.navigation_view);
        assertTrue(nav.getMenu().performIdentifierAction(R.id.menu_deliver_tasvieh, 0));
        DeliverTasviehClientActivity client = next(main, DeliverTasviehClientActivity.class);
        // every undelivered payment starts ticked
        assertTrue(((android.widget.CheckBox) client.findViewById(R.id.cb_select_all)).isChecked());
        menu(client, 1118);
        String sums = dialogMessage();
        assertTrue(sums, sums.contains("1,000,000"));
        press(AlertDialog.BUTTON_POSITIVE);
        // the manager's screen: one cash payment of 1,000,000 -> QR text for "ptc.barcode"
        menu(client, 0);
        DeliverTasviehManagerActivity manager = next(client, DeliverTasviehManagerActivity.class);
        ViewGroup table = manager.findViewById(R.id.tl_items);
        ViewGroup cashRow = (ViewGroup) table.getChildAt(0);
        // The price field comes after the count field in either layout, so the fields are gathered
        // in order.
        List<EditText> fields = new ArrayList<>(); // count, then price (the label stands first or last)
        for (int i = 0; i < cashRow.getChildCount(); i++) {
            if (cashRow.getChildAt(i) instanceof EditText) {
                fields.add((EditText) cashRow.getChildAt(i));
            }
        }
        fields.get(0).setText("1");
        fields.get(1).setText("1,000,000");
        menu(manager, 1111);
        // The QR request is started from the application context, so it is read from the app's
        // shadow; its json carries csh-amount 1 under items.
        Intent qr = shadowOf(session.app).getNextStartedActivity();
        assertEquals("ptc.barcode", qr.getComponent().getPackageName());
        String json = qr.getStringExtra("json");
        org.json.JSONObject answer = new org.json.JSONObject(json);
        assertEquals(1, answer.getJSONObject("items").getInt("csh-amount"));
        // a wrong answer is refused
        DeliverTasviehClientActivity again = Robolectric.buildActivity(DeliverTasviehClientActivity.class).setup().get();
        org.json.JSONObject wrong = new org.json.JSONObject(json);
        wrong.getJSONObject("items").put("csh-price", "900000");
        scan(again, wrong.toString());
        assertFalse(AppHelper.getTasviehReceiveStore().getItem(801).isDelivered);
        assertEquals(again.getString(R.string.msg_delivered_successFully_error), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // the matching answer marks the item delivered, says so, and the list shows it delivered
        scan(again, json);
        assertTrue(AppHelper.getTasviehReceiveStore().getItem(801).isDelivered);
        assertEquals(again.getString(R.string.msg_delivered_successFully, 1), dialogMessage());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_stat).getVisibility());
        // after «ادامه» the sum no longer counts the payment just delivered
        menu(again, 1118);
        assertEquals(again.getString(R.string.t_err_select_at_least_onr_row),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannerDownloadedForTheHandOverOpensTheInstallerThroughTheAppsProvider() throws Exception {
        DeliverTasviehClientActivity client = Robolectric.buildActivity(DeliverTasviehClientActivity.class).setup().get();
        // The download ends in the start of an activity; waitFor watches for it with a limit of
        // 20000.
        new ptc.sfa.new1.Classes.ApkDownloadTask(client, null).execute(session.server.getBaseUrl() + "files/apk/salesapp-51907.apk");
        AppSession.waitFor(20000, () -> shadowOf(client).peekNextStartedActivity() != null);
        Intent install = shadowOf(client).getNextStartedActivity();
        // The installer intent carries a content URI, and read() on its stream is not -1, so the
        // file behind it has at least one byte.
        assertEquals("content", install.getData().getScheme());
        assertTrue(session.app.getContentResolver().openInputStream(install.getData()).read() >= 0);
    }

    /** Accept on the salesman's screen: the scanner app opens and answers with the scanned text. */
    static void scan(DeliverTasviehClientActivity client, String text) throws Exception {
        // 1111 on the client screen starts the scanner for a result, which comes back as RESULT_OK
        // with the text under SCAN_RESULT.
        menu(client, 1111);
        ShadowActivity.IntentForResult asked = shadowOf(client).getNextStartedActivityForResult();
        assertNotNull(asked);
        shadowOf(client).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        AppSession.idle(300);
    }
}
