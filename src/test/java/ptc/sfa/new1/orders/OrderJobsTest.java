/*
 * The basket and order jobs, run from the app's start: log in, download
 * the stand-in's data, enter a customer's visit, then the basket and orders screens.
 */
package ptc.sfa.new1.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.List;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.CustomerDashboardActivity;
import ptc.sfa.new1.basket.NewBasket;
import testsupport.AppSession;

/**
 * Each test starts from a fresh login and download and stops at the product-screen request from
 * the customer's dashboard, keeping the "set" extra of that request for every basket it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    private AppSession session;
    private CustomerDashboardActivity dashboard;
    private Serializable orderSet;

    @Before
    public void setUp() throws Exception {
        session = AppSession.start();
        assertNotNull(session.login("ali", "ali123"));
        assertTrue(session.download());
        // Kept as a string; the 5% cap here is what makes the 80,000 order discount too large in
        // the totals test.
        AppConfig2.maxDiscountPercent = "5";
        // the customer's visit: the dashboard's orders page and its "new order" button
        dashboard = Robolectric.buildActivity(CustomerDashboardActivity.class,
                CustomerDashboardActivity.createIntent(session.app, 1)).setup().get();
        AppSession.idle(300);
        dashboard.showOrderFragment();
        AppSession.idle(300);
        dashboard.findViewById(R.id.btnOrder).performClick();
        AppSession.idle(300);
        // The product screen itself is never run; only its serializable "set" extra is kept,
        // because NewBasket needs it when opened directly.
        Intent products = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("ptc.sfa.new1.ProductActivity2", products.getComponent().getClassName());
        orderSet = products.getSerializableExtra("set");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** A quantity typed on a product card, as the product screen's QuantityInputHandler writes it. */
    private void addLine(int productId, int pieces) {
        CartItem p = AppHelper.getLocalDb().getProductById(productId);
        // count() just returns the first integer column, so here it reads the product's barcode,
        // not a number of rows.
        int barcode = count("select idBarcode from tblProducts where idProduct = " + productId); // the card's barcode
        AppHelper.getBasket().addLineSimple(p, pieces, 1, false, p.selectedIndex, p.unitFactor, barcode, p.name, p.lineTotal, false);
    }

    /** The basket as the product screen's basket menu opens it (ProductActivity2.openBasket). */
    private NewBasket openBasket() throws Exception {
        // The extras mirror those the product screen passes, so the basket can be opened straight
        // from an Intent.
        Intent intent = new Intent(session.app, NewBasket.class)
                .putExtra("CurrentCustomer", AppHelper.getCustomers().getCustomer(1))
                .putExtra("editmode", false).putExtra("fromshowmod", false).putExtra("isOnlineEdit", false)
                .putExtra("isForDeliveryForce", false).putExtra("readonly", false)
                .putExtra("set", orderSet).putExtra("orderByByPhone", false);
        NewBasket basket = Robolectric.buildActivity(NewBasket.class, intent).setup().get();
        AppSession.idle(300);
        return basket;
    }

    private static String text(android.app.Activity a, int id) {
        // Reads through the decor view so ids anywhere in the window are found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives the latest dialog only while it is a showing androidx AlertDialog; a dismissed
        // dialog or another kind gives null, which is how tests check that nothing was raised.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Clicks a button of the dialog in front (android or androidx AlertDialog). */
    private static void press(int which) throws Exception {
        // getButton is looked up by reflection so that framework and androidx dialogs both work
        // without a shared type.
        Dialog d = ShadowDialog.getLatestDialog();
        ((View) d.getClass().getMethod("getButton", int.class).invoke(d, which)).performClick();
        AppSession.idle(300);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search that returns the first view of the type, the root included, or null
        // when none exists.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The basket's line rows, laid out. */
    private static View lineRow(NewBasket basket, int position) {
        RecyclerView rv = basket.findViewById(R.id.rvOrders);
        // Measuring and laying out to 1000x4000 makes the RecyclerView bind rows without a real
        // window; without it findViewHolderForAdapterPosition finds no holder.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the requested columns of the product's temp line joined with "|", or null when the
     * product has no line; after the count edit, line(1, "PNo") gives "36". Only the first row is
     * read.
     */
    private String line(int productId, String columns) {
        try (Cursor c = query("select " + columns + " from tblTempOrder where PID = " + productId)) {
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                b.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            return b.toString();
        }
    }

    private static void menu(android.app.Activity a, int id) {
        // Menu ids go straight to onOptionsItemSelected; an interrupt during idling is rethrown
        // unchecked so callers need not declare it.
        a.onOptionsItemSelected(new RoboMenuItem(id));
        try {
            AppSession.idle(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the basket without sending it (the "send now" prompt is off). */
    private String registerUnsent(int productId, int pieces) throws Exception {
        AppHelper.putBoolean("dontshoworderprompt", false);
        addLine(productId, pieces);
        NewBasket basket = openBasket();
        // Menu item 1 starts registration, and the positive button of its confirm dialog saves the
        // order.
        menu(basket, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(500);
        assertTrue(basket.isFinishing());
        // Returns the Uniqenumber of an unsent order of customer 1; if several exist, only the
        // first row found is returned.
        try (Cursor c = query("select Uniqenumber from tblOrders where idCustomer = 1 and isSent = 0")) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** The order rows (number texts) the orders list shows. */
    private static java.util.ArrayList<View> orderRows(ptc.sfa.new1.OrdersList list) {
        // Each RecyclerView child is a day holding a llDayOrders container whose children are the
        // order rows; only laid-out children are seen, so the 4000-pixel height bounds how many
        // days are counted.
        RecyclerView rv = list.getView().findViewById(R.id.rView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.view.ViewGroup day = rv.getChildAt(i).findViewById(R.id.llDayOrders);
            for (int j = 0; j < day.getChildCount(); j++) {
                rows.add(day.getChildAt(j));
            }
        }
        return rows;
    }

    private ptc.sfa.new1.OrdersList show(ptc.sfa.new1.OrdersList list) throws Exception {
        dashboard.showFragment(list);
        AppSession.idle(500);
        return list;
    }

    /**
     * The caller owns the returned cursor and has to close it, which the helpers do with
     * try-with-resources.
     */
    private Cursor query(String sql) {
        return AppHelper.getOrders().getReadableDatabase().rawQuery(sql, null);
    }

    private int count(String sql) {
        try (Cursor c = query(sql)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void basketShowsTotalsDiscountAndPriceInfo() throws Exception {
        addLine(1, 24); // 2 packs of 12 at 320,000, VAT 9%
        addLine(2, 12); // 2 packs of 6 at 450,000, VAT 9%
        NewBasket basket = openBasket();
        // 1,540,000 + 9% = 1,678,600
        assertTrue(text(basket, R.id.tvSumPrice), text(basket, R.id.tvSumPrice).contains("1,678,600"));
        // 24 + 12 gives 36 pieces, which may be shown in Persian or Latin digits, so either form
        // is accepted.
        assertTrue(text(basket, R.id.tvSumNo).contains("۳۶") || text(basket, R.id.tvSumNo).contains("36"));

        // order discount above 5% of 1,540,000 (77,000) is refused at registration
        EditText discount = basket.findViewById(R.id.et_discount);
        // 80,000 is above the 77,000 cap, so registering raises no confirm dialog; 40,000 fits and
        // does raise one.
        discount.setText("80000");
        menu(basket, 1);
        assertNull(latestDialog());
        discount.setText("40000");
        menu(basket, 1);
        AlertDialog confirm = latestDialog();
        assertNotNull(confirm);
        // (1,540,000 - 40,000) x 1.09 = 1,635,000
        assertTrue(message(confirm), message(confirm).contains("1,635,000"));
        confirm.dismiss();

        basket.findViewById(R.id.ivSumPriceInfo).performClick();
        AppSession.idle(200);
        View info = latestDialog().getWindow().getDecorView();
        assertEquals("1,540,000", text(info, R.id.tvWholePriceWithoutTaxAndDiscount));
        assertEquals("40,000", text(info, R.id.tvOrderDiscount));
        // 9% of 1,500,000, which is the total after the 40,000 order discount, gives 135,000 tax.
        assertEquals("135,000", text(info, R.id.tvTax));
        assertEquals("1,635,000", text(info, R.id.tvWholePriceWithTaxAndDiscount));
    }

    @Test
    public void registerSavesAndSendsTheOrder() throws Exception {
        NewBasket empty = openBasket();
        // Registering an empty basket shows only the empty-order toast.
        menu(empty, 1);
        assertEquals(session.app.getString(R.string.t_err_empty_order), ShadowToast.getTextOfLatestToast());
        empty.finish();

        addLine(1, 24);
        NewBasket basket = openBasket();
        ((EditText) basket.findViewById(R.id.et_discount)).setText("0");
        // below the minimum order total nothing is saved
        AppConfig2.minOrderPrice = "1000000";
        // 24 pieces give 640,000, under the 1,000,000 minimum, so after confirming the basket
        // stays open, no order is written and the line stays in the basket.
        menu(basket, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(300);
        assertFalse(basket.isFinishing());
        assertEquals(0, count("select count(*) from tblOrders where idCustomer = 1"));
        assertEquals(1, AppHelper.getBasket().getAllItems().size());
        AppConfig2.minOrderPrice = "0";

        menu(basket, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending runs in the background; the result of waitFor is ignored and the next assertion
        // repeats the check.
        AppSession.waitFor(20000, () -> basket.isFinishing());
        assertTrue(basket.isFinishing());

        // saved: the order and its line, the basket empty
        assertEquals(0, AppHelper.getBasket().getAllItems().size());
        try (Cursor c = query("select Uniqenumber, isSent, idOrder, OrderTotalPrice from tblOrders where idCustomer = 1")) {
            assertTrue(c.moveToFirst());
            String unique = c.getString(0);
            assertEquals(1, c.getInt(1));
            // the stand-in holds the order with its line under its own id, which the app took over
            List<JsonObject> held = session.server.rows("tblOrders");
            JsonObject order = null;
            for (JsonObject o : held) {
                if (unique.equals(o.get("Uniqenumber").getAsString())) {
                    order = o;
                }
            }
            assertNotNull(order);
            // The local idOrder must equal the id the server gave the order, matched through the
            // Uniqenumber.
            assertEquals(order.get("idOrder").getAsInt(), c.getInt(2));
            // The stored total may end in a decimal part such as ".0", which the regex drops; 2
            // packs x 320,000 gives 640,000 before tax.
            assertEquals("640000", c.getString(3).replaceAll("\\.0+$", ""));
            int lines = 0;
            for (JsonObject d : session.server.rows("tblOrdersDetails")) {
                if (d.get("idOrder").getAsInt() == c.getInt(2)) {
                    lines++;
                    assertEquals(1, d.get("idProduct").getAsInt());
                }
            }
            // Exactly one server detail line must belong to the order, and the local table must
            // hold exactly one as well.
            assertEquals(1, lines);
            assertEquals(1, count("select count(*) from tblOrdersDetails where idOrder = " + c.getInt(2)));
        }
    }

    @Test
    public void stockAnswer475TrimsTheBasket() throws Exception {
        // the office sold most of the milk since the download: 12 pieces are left
        session.server.updateRow("anbarmojodi", 1, java.util.Collections.singletonMap("currentStock", 12));
        String stock = "select currentStock from anbarmojodi where idAnbar = 1 and idProduct = 1 and idBarcode = 1";
        // The local stock still reads 240 because only the server's row was lowered.
        assertEquals(240, count(stock));
        addLine(1, 24);
        addLine(2, 12);
        NewBasket basket = openBasket();
        menu(basket, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String stockError = session.app.getString(R.string.stock_error_count_reduced);
        boolean shown = AppSession.waitFor(20000, () -> latestDialog() != null && message(latestDialog()).equals(stockError));
        // On failure the message lists the dialog text, the last toast and the server's requests.
        assertTrue((latestDialog() == null ? "none" : message(latestDialog())) + " / " + ShadowToast.getTextOfLatestToast()
                + " / " + session.server.getRequests(), shown);

        // the line of the short product holds what the stand-in offered; the other stays
        try (Cursor c = query("select PID, PNo, oldCount from tblTempOrder order by PID")) {
            // Product 1 drops from 24 to 12 pieces with oldCount filled in, while product 2 keeps
            // its 12.
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(12, c.getInt(1));
            assertFalse(c.isNull(2));
            assertTrue(c.moveToNext());
            assertEquals(12, c.getInt(1));
        }
        // The refused order must not be marked sent.
        assertEquals(0, count("select count(*) from tblOrders where idCustomer = 1 and isSent = 1"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(300);
        assertTrue(basket.isFinishing());
        assertEquals(0, count("select count(*) from tblOrders where idCustomer = 1"));
        // the refused order gave back the stock it took; the trimmed basket registered again goes out and takes its 12
        assertEquals(240, count(stock));
        NewBasket again = openBasket();
        menu(again, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppSession.waitFor(20000, again::isFinishing));
        assertEquals(1, count("select count(*) from tblOrders where idCustomer = 1 and isSent = 1"));
        // The trimmed order takes its 12 pieces: 240 - 12 = 228.
        assertEquals(228, count(stock));
    }

    @Test
    public void ordersListFilterOpenInfoAndDelete() throws Exception {
        String unique = registerUnsent(1, 24);

        // all customers: today's order of customer 1 and the downloaded order of customer 2
        ptc.sfa.new1.OrdersList all = show(ptc.sfa.new1.OrdersListBasic.newInstance(0));
        // Two rows are expected, one per order, across the two customers.
        assertEquals(2, orderRows(all).size());
        all.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter_order_by_date));
        AppSession.idle(200);
        // The date filter opens a range dialog; preset 0 is the one the test treats as today.
        Dialog range = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) range.findViewById(R.id.spDatePreset)).setSelection(0); // today
        range.findViewById(R.id.btnRangeOk).performClick();
        AppSession.idle(300);
        java.util.ArrayList<View> rows = orderRows(all);
        assertEquals(1, rows.size());
        // Only the order registered in this test remains under the today filter.
        assertEquals(unique, text(rows.get(0), R.id.tvOrderNumber));
        all.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter_order_by_date));
        AppSession.idle(200);
        // Clearing the range brings both orders back.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRangeClear).performClick();
        AppSession.idle(300);
        assertEquals(2, orderRows(all).size());

        // the customer's orders as the visit shows them (showOrderFragment): open the order read-only
        ptc.sfa.new1.OrdersList mine = show(ptc.sfa.new1.OrdersList.newInstance(1, false, false));
        rows = orderRows(mine);
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        // Waits up to 3 seconds for the row click to start the read-only basket.
        AppSession.waitFor(3000, () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent readOnly = shadowOf(dashboard).getNextStartedActivity();
        assertTrue(readOnly.getBooleanExtra("readonly", false));
        NewBasket shown = Robolectric.buildActivity(NewBasket.class, readOnly).setup().get();
        AppSession.idle(300);
        assertEquals(1, shown.basketLines.size());
        // 640,000 plus 9% gives 697,600.
        assertTrue(text(shown, R.id.tvSumPrice).contains("697,600"));
        shown.finish();

        // the info dialog
        org.greenrobot.eventbus.EventBus.getDefault().post(new OrdersRefreshEvent(2, rowOf(mine, unique)));
        AppSession.idle(200);
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.tvCusName).getRootView();
        // The not-sent marker shows because the order was registered without sending.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_notSent).getVisibility());
        // The info dialog shows 640,000, the amount before tax.
        assertEquals("640,000", text(info, R.id.tvTotalPrice));
        ShadowDialog.getLatestDialog().dismiss();

        // delete the unsent order
        org.greenrobot.eventbus.EventBus.getDefault().post(new OrdersRefreshEvent(4, rowOf(mine, unique)));
        AppSession.idle(200);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(300);
        // No row of customer 1 with isDeleted 0 remains, so the order is either removed or
        // flagged.
        assertEquals(0, count("select count(*) from tblOrders where idCustomer = 1 and isDeleted = 0"));
        assertEquals(0, orderRows(mine).size());
    }

    /** The row of an order as the orders list hands it with an OrdersRefreshEvent. */
    private OrderLine rowOf(ptc.sfa.new1.OrdersList list, String unique) {
        // The item is filled from the stored order: position gets idOrder and count gets isSent,
        // so an unsent order gives count 0, and the sort order holds the unique number.
        OrderListItem o = new OrderListItem();
        // The unique number goes into the SQL text as a quoted literal.
        try (Cursor c = query("select idOrder, isSent from tblOrders where Uniqenumber = '" + unique + "'")) {
            assertTrue(c.moveToFirst());
            o.setPosition(c.getInt(0));
            o.setCount(c.getInt(1));
        }
        o.setSortOrder(unique);
        o.setActive(true);
        return new OrderLine(o, 0);
    }

    @Test
    public void basketEditsAndDeletesLinesAndChangesOrderType() throws Exception {
        // The order-wide cap of 20 is above the product's own cap of 10, so the product cap is
        // what cuts the line discount.
        AppConfig2.maxDiscount = new java.math.BigDecimal(20);
        addLine(1, 24);
        addLine(2, 12);
        NewBasket basket = openBasket();
        View row = lineRow(basket, 0);

        // a line discount above the product's cap (DiscountMax 10) is cut to it
        EditText discount = row.findViewById(R.id.txtdiscount);
        discount.setText("15");
        discount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppSession.idle(300);
        // 15 is cut down to the product's 10.
        assertEquals("10", line(1, "Discount"));

        // the count in packs
        EditText count = lineRow(basket, 0).findViewById(R.id.txtItemCount);
        count.requestFocus();
        count.setText("3");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppSession.idle(300);
        // 3 packs of 12 pieces give 36 pieces stored in PNo.
        assertEquals("36", line(1, "PNo"));

        // the comment
        lineRow(basket, 0).findViewById(R.id.txtdesc).performClick();
        AppSession.idle(200);
        // The comment dialog's field has no id used here, so it is found by type in the dialog's
        // view tree.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("تحویل صبح");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("تحویل صبح", line(1, "Desc"));

        // delete the second line
        lineRow(basket, 1).findViewById(R.id.imageButtonRemove).performClick();
        AppSession.idle(200);
        press(DialogInterface.BUTTON_POSITIVE);
        // Once the second line is removed, product 2 has no temp line at all.
        assertNull(line(2, "PNo"));
        // Called directly so the total is recomputed before it is read.
        basket.updateTotals();
        // 3 packs x 320,000 less 10% = 864,000, plus 9% = 941,760
        assertTrue(text(basket, R.id.tvSumPrice), text(basket, R.id.tvSumPrice).contains("941,760"));

        // the order type and warehouse: besides the request (warehouse 1), ali is the factor agent of warehouse 2
        AppHelper.getSession().getWritableDatabase().execSQL("insert into anbaragent (idAnbarAgent, idAgent, idAnbar, Type,"
                + " TimeStamp) values (3, 101, 2, 1, '20261201080000503')");
        ptc.sfa.new1.Classes.RequestType factor = ptc.sfa.new1.Classes.RequestType.Factor;
        ptc.sfa.new1.Classes.RequestType request = ptc.sfa.new1.Classes.RequestType.Request;
        assertEquals(request.getLabel(), text(basket, R.id.tvFactorType));
        pickOrderType(basket, factor);
        assertEquals(String.valueOf(factor.getCode()), AppHelper.getUserString("currentordertype", ""));
        // The session's computeChecksum().quantity follows the order type: 2 after picking factor
        // and 1 after going back to request.
        assertEquals(2, AppHelper.getSession().computeChecksum().quantity);
        assertEquals(factor.getLabel(), text(basket, R.id.tvFactorType));
        pickOrderType(basket, request);
        assertEquals(1, AppHelper.getSession().computeChecksum().quantity);
        assertEquals(request.getLabel(), text(basket, R.id.tvFactorType));
    }

    @Test
    public void recycledBasketRowShowsOnlyItsOwnLineSums() throws Exception {
        addLine(1, 24); // 2 packs of 12 at 320,000: 640,000
        addLine(2, 12); // 2 packs of 6 at 450,000: 900,000
        NewBasket basket = openBasket();
        // Lays out the list so the first holder exists before it is rebound.
        lineRow(basket, 0);
        RecyclerView rv = basket.findViewById(R.id.rvOrders);
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        // scrolling binds the same row view to other lines and back, as the list recycles it
        rv.getAdapter().bindViewHolder(row, 1);
        rv.getAdapter().bindViewHolder(row, 0);
        rv.getAdapter().bindViewHolder(row, 1);
        final java.util.List<String> shown = new java.util.ArrayList<>();
        TextView sum = row.itemView.findViewById(R.id.txtSumPrice);
        // Records every text set on the line sum after the last bind.
        sum.addTextChangedListener(new android.text.TextWatcher() {
            public void afterTextChanged(android.text.Editable e) { shown.add(e.toString()); }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        // a change of the row's total (as a count or price edit writes it) shows the second line's sum alone
        ((TextView) row.itemView.findViewById(R.id.txtSumPriceWithDiscount)).setText("981,000");
        // Exactly one update is expected, 2 packs x 450,000 = 900,000; a second entry would mean
        // an earlier bind also wrote to this view.
        assertEquals("[900,000]", shown.toString());
    }

    private static void pickOrderType(NewBasket basket, ptc.sfa.new1.Classes.RequestType type) throws Exception {
        // Menu item 0 opens the order-type list, which must hold exactly two entries.
        menu(basket, 0);
        Dialog types = ShadowDialog.getLatestDialog();
        android.widget.ListView list = types.findViewById(R.id.lvOrderTypes);
        assertEquals(2, list.getAdapter().getCount());
        // The position is chosen by label because the order of the two types in the list is not
        // fixed by the test.
        int at = list.getAdapter().getItem(0).equals(type.getLabel()) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        AppSession.idle(300);
        // Picking a type must close the dialog.
        assertFalse(types.isShowing());
    }

    @Test
    public void editSendAndDeleteThroughTheServer() throws Exception {
        String unique = registerUnsent(1, 24);
        ptc.sfa.new1.OrdersList mine = show(ptc.sfa.new1.OrdersListBasic.newInstance(1));

        // edit: the order's lines go back to the basket and the product screen opens in edit mode
        org.greenrobot.eventbus.EventBus.getDefault().post(new OrdersRefreshEvent(5, rowOf(mine, unique)));
        AppSession.idle(300);
        // Code 5 on the event makes the dashboard start the product screen in edit mode for this
        // unique number.
        Intent edit = shadowOf(dashboard).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("editmode", false));
        assertEquals(unique, edit.getStringExtra("uniquenum"));
        // The order's 24 pieces are back in the temp table before the basket is reopened.
        assertEquals("24", line(1, "PNo"));
        addLine(2, 6);
        // The edit-mode basket is opened directly with the extras the edit intent carried, the
        // "set" and "lastprice" values included.
        Intent intent = new Intent(session.app, NewBasket.class)
                .putExtra("CurrentCustomer", AppHelper.getCustomers().getCustomer(1))
                .putExtra("editmode", true).putExtra("isOnlineEdit", false).putExtra("isForDeliveryForce", false)
                .putExtra("readonly", false).putExtra("set", edit.getSerializableExtra("set"))
                .putExtra("uniquenum", unique).putExtra("lastprice", edit.getStringExtra("lastprice"));
        NewBasket basket = Robolectric.buildActivity(NewBasket.class, intent).setup().get();
        AppSession.idle(300);
        menu(basket, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(500);
        // Saving an edit keeps a single live order for the customer instead of adding a second
        // one.
        assertEquals(1, count("select count(*) from tblOrders where idCustomer = 1 and isDeleted = 0"));
        // The edited order now holds two detail lines, one for each product.
        assertEquals(2, count("select count(*) from tblOrdersDetails d join tblOrders o on o.idOrder = d.idOrder"
                + " where o.Uniqenumber = '" + unique + "'"));

        // send the saved order from its read-only view
        Intent readOnly = new Intent(session.app, NewBasket.class).putExtra("idcus", 1).putExtra("uniquenum", unique)
                .putExtra("readonly", true).putExtra("editmode", false).putExtra("isForDeliveryForce", false)
                .putExtra("set", edit.getSerializableExtra("set"));
        NewBasket shown = Robolectric.buildActivity(NewBasket.class, readOnly).setup().get();
        AppSession.idle(300);
        // Item 1120 of the read-only view starts sending, and its dialog is confirmed next.
        menu(shown, 1120);
        press(DialogInterface.BUTTON_POSITIVE);
        boolean sent = AppSession.waitFor(20000, () -> count("select count(*) from tblOrders where Uniqenumber = '" + unique
                + "' and isSent = 1") == 1);
        // On failure the last toast is shown as the message.
        assertTrue(ShadowToast.getTextOfLatestToast(), sent);
        // Once sent, the local idOrder is the server's id, which is used to find the server row
        // later.
        int serverId = count("select idOrder from tblOrders where Uniqenumber = '" + unique + "'");

        // delete it through the server (DELETE api/orderinfo)
        mine = show(ptc.sfa.new1.OrdersListBasic.newInstance(1));
        org.greenrobot.eventbus.EventBus.getDefault().post(new OrdersRefreshEvent(10, rowOf(mine, unique)));
        AppSession.idle(200);
        press(DialogInterface.BUTTON_POSITIVE);
        // The local row disappears only after the server answers, so the test polls for up to 10
        // seconds.
        assertTrue(AppSession.waitFor(10000, () -> count("select count(*) from tblOrders where Uniqenumber = '" + unique + "'") == 0));
        JsonObject held = null;
        for (JsonObject o : session.server.rows("tblOrders")) {
            if (o.get("idOrder").getAsInt() == serverId) {
                held = o;
            }
        }
        // The server keeps the order row and sets isDeleted to 1.
        assertEquals(1, held.get("isDeleted").getAsInt());
    }

    @Test
    public void orderCustomFieldsAreSavedAndSent() throws Exception {
        addLine(1, 24);
        NewBasket basket = openBasket();
        // Menu item 1124 opens the order custom-field screen.
        menu(basket, 1124);
        Intent fields = shadowOf(basket).getNextStartedActivity();
        ptc.sfa.new1.OrderCustomField screen = Robolectric.buildActivity(ptc.sfa.new1.OrderCustomField.class, fields).setup().get();
        AppSession.idle(300);
        screen.onOptionsItemSelected(new RoboMenuItem(1111)); // accept: the default "صبح" of the delivery-time field
        AppSession.idle(300);
        assertTrue(screen.isFinishing());
        // Before the order exists, the accepted value is kept as a temporary row.
        assertEquals(1, count("select count(*) from customfieldsvalue where formType = 4 and isTemp = 1"));

        // with signing required the signature screen comes first; its OK registers the order
        AppConfig2.hasSigning = true;
        // Both flags are set so that registering opens the signature screen; they are cleared
        // again before the result comes back, so later code in the run sees them off.
        AppConfig2.signOrders = true;
        menu(basket, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(300);
        Intent signing = shadowOf(basket).getNextStartedActivity();
        assertEquals("ptc.sfa.new1.singing.SigningActivity", signing.getComponent().getClassName());
        AppConfig2.hasSigning = false;
        AppConfig2.signOrders = false;
        // The signature screen's OK is delivered by hand, and that result is what registers the
        // order.
        shadowOf(basket).receiveResult(signing, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(AppSession.waitFor(20000, () -> count("select count(*) from tblOrders where idCustomer = 1 and isSent = 1") == 1));
        // count() reads the order's idOrder here, not a number of rows.
        int idOrder = count("select idOrder from tblOrders where idCustomer = 1");
        assertTrue(AppSession.waitFor(20000, // the field moves to the server's id after the order is marked sent
                () -> count("select count(*) from customfieldsvalue where formType = 4 and isTemp = 0 and idReferance = " + idOrder) == 1));
        assertTrue(AppSession.waitFor(20000, () -> {   // the rows arrive after the order is marked sent
            boolean held = false;
            for (JsonObject v : session.server.rows("customfieldsvalue")) {
                // Collected with |= so that any matching server row makes the check pass.
                held |= "صبح".equals(v.get("value").getAsString()) && v.get("idReferance").getAsInt() == idOrder;
            }
            return held;
        }));
    }

    @Test
    public void orderGlanceShowsTheLinesOfAnInvoice() throws Exception {
        // invoice 5001 of customer 1 came with the download; its lines as invoiceDetail rows
        // (no download step fills that table yet)
        AppHelper.getOrders().getWritableDatabase().execSQL("insert into invoiceDetail (idOrderDetail, idOrder, idProduct,"
                + " idBarcode, ProductCountConfirmed, ProductPrice, TotalPrice, Discount, FreeNumber, CountInUnit, idUnit, VAT,"
                + " isDeleted) values (1, 5001, 1, 1, 24, '320000', '640000', '0', 0, 12, 1, '9', 0)");
        ptc.sfa.new1.OrderGlance glance = Robolectric.buildActivity(ptc.sfa.new1.OrderGlance.class,
                ptc.sfa.new1.OrderGlance.createIntent(session.app, 5001)).setup().get();
        AppSession.idle(300);
        RecyclerView rv = glance.findViewById(R.id.rvOrders);
        rv.measure(0, 0);
        // Laid out so that the first holder can be read.
        rv.layout(0, 0, 1000, 4000);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // 24 pieces at 12 per unit show as 2.
        assertEquals("2", text(row, R.id.txtItemCount)); // packs of 12
        assertFalse(row.findViewById(R.id.txtItemCount).isEnabled()); // read-only
    }
}
