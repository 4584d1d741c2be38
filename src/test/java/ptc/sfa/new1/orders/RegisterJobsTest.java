/*
 * Registering an order: the refusals for required products and for credit, and the gift
 * picking screen of a tag gift (ProductGiftActivity) up to its cap, from the visit's basket.
 */
package ptc.sfa.new1.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.CustomerDashboardActivity;
import ptc.sfa.new1.ProductGiftActivity;
import ptc.sfa.new1.basket.NewBasket;
import testsupport.AppSession;

/**
 * Each test starts from setUp, which logs in, downloads and keeps the "set" extra that the order
 * button passes on. Tests then seed rows with sql, fill the basket with addLine and open NewBasket
 * through openBasket before registering.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterJobsTest {
    @Rule
    public testsupport.FreshProcess fresh = new testsupport.FreshProcess();
    private AppSession session;
    /**
     * The serializable "set" extra of the activity that the dashboard's order button started.
     * openBasket passes it to NewBasket unchanged, so the basket opens with what that button would
     * have given it.
     */
    private Serializable orderSet;

    /**
     * Steps run as a user would take them: dashboard, order fragment, order button. The idle calls
     * between them give posted work time to run. getNextStartedActivity takes the basket intent
     * off the started list, and only its "set" extra is kept.
     */
    @Before
    public void setUp() throws Exception {
        session = AppSession.start();
        assertNotNull(session.login("ali", "ali123"));
        assertTrue(session.download());
        CustomerDashboardActivity dashboard = Robolectric.buildActivity(CustomerDashboardActivity.class,
                CustomerDashboardActivity.createIntent(session.app, 1)).setup().get();
        AppSession.idle(300);
        dashboard.showOrderFragment();
        AppSession.idle(300);
        dashboard.findViewById(R.id.btnOrder).performClick();
        AppSession.idle(300);
        orderSet = shadowOf(dashboard).getNextStartedActivity().getSerializableExtra("set");
    }

    /**
     * AppConfig2.checkCredit is static and outlives a test. It is set back to false here, where it
     * runs even when creditAboveTheCustomersRemainIsRefused fails half way; otherwise later tests
     * would meet the credit check.
     */
    @After
    public void tearDown() {
        AppConfig2.checkCredit = false;
        session.close();
    }

    /**
     * Runs the statement text as given on the orders database's writable connection; there are no
     * bind arguments, so values are written into the text itself.
     */
    private void sql(String s) {
        AppHelper.getOrders().getWritableDatabase().execSQL(s);
    }

    /**
     * Returns the first column of the first row as an int, or -1 when the query yields no row. It
     * serves both counts and single-value lookups such as a barcode id or a PNo;
     * try-with-resources closes the cursor.
     */
    private int count(String s) {
        try (Cursor c = AppHelper.getOrders().getReadableDatabase().rawQuery(s, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** A quantity typed on a product card (pieces), as QuantityInputHandler writes it. */
    private void addLine(int productId, int pieces) {
        CartItem p = AppHelper.getLocalDb().getProductById(productId);
        // When the product has no barcodes row, count gives -1 and that -1 is handed to
        // addLineSimple as the barcode.
        int barcode = count("select idBarcode from barcodes where idProduct = " + productId);
        // The product's own selected index, unit factor, name and line total go in, so the line
        // matches the product as the local database loaded it.
        AppHelper.getBasket().addLineSimple(p, pieces, 1, false, p.selectedIndex, p.unitFactor, barcode, p.name, p.lineTotal, false);
    }

    /**
     * Customer 1, a new order (editmode and readonly false) and the set kept in setUp; setup()
     * creates and resumes NewBasket.
     */
    private NewBasket openBasket() throws Exception {
        Intent intent = new Intent(session.app, NewBasket.class)
                .putExtra("CurrentCustomer", AppHelper.getCustomers().getCustomer(1))
                .putExtra("editmode", false).putExtra("fromshowmod", false).putExtra("isOnlineEdit", false)
                .putExtra("isForDeliveryForce", false).putExtra("readonly", false)
                .putExtra("set", orderSet).putExtra("orderByByPhone", false);
        NewBasket basket = Robolectric.buildActivity(NewBasket.class, intent).setup().get();
        AppSession.idle(300);
        return basket;
    }

    /**
     * Menu item 1 starts registration. Only a showing androidx AlertDialog is returned; anything
     * else, including no dialog at all, gives null, which the tests' assertNotNull catches.
     */
    private static AlertDialog register(NewBasket basket) throws Exception {
        basket.onOptionsItemSelected(new RoboMenuItem(1));
        AppSession.idle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /**
     * List dialogs have no message view; for them "(a list)" is returned, so assertion messages
     * and contains checks still get text.
     */
    private static String message(AlertDialog d) {
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "(a list)" : m.getText().toString();
    }

    @Test
    public void requiredProductsMissingSendTheUserBackToThem() throws Exception {
        // customer 1's required-products tag (type 2 = "register anyway" offered) holds milk and soda
        sql("update tblTags set Type = 2 where idTag = 1");
        sql("update tblCustomers set idTagsInfo = 1 where idCustomer = 1");
        addLine(2, 12); // yogurt only
        NewBasket basket = openBasket();
        AlertDialog d = register(basket);
        assertNotNull(d);
        // Each assertTrue passes the dialog text as its message, so a failure shows what the
        // dialog said.
        assertTrue(message(d), message(d).contains("شیر کم چرب ۱ لیتری") && message(d).contains("نوشابه گازدار ۳۰۰ میلی"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // show me the required products
        AppSession.idle(300);
        // The positive button sends the user back: the basket finishes with RESULT_FIRST_USER and
        // req_products true for its caller, and tblOrders holds nothing for customer 1.
        assertTrue(basket.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(basket).getResultCode());
        assertTrue(shadowOf(basket).getResultIntent().getBooleanExtra("req_products", false));
        assertEquals(0, count("select count(*) from tblOrders where idCustomer = 1"));
    }

    @Test
    public void creditAboveTheCustomersRemainIsRefused() throws Exception {
        AppConfig2.checkCredit = true;
        // a credit pay type (60 days) as the customer's own, 1,000,000 of credit left
        sql("update tblCustomers set idPayment = 3, RemainCredit = '1000000' where idCustomer = 1");
        addLine(1, 24); // 640,000
        addLine(2, 12); // 900,000
        NewBasket basket = openBasket();
        AlertDialog d = register(basket);
        assertNotNull(d);
        // 640,000 + 900,000 = 1,540,000 in the basket; less the 1,000,000 of remaining credit,
        // that leaves the 540,000 the message must name.
        assertTrue(message(d), message(d).contains("540,000")); // 1,540,000 - 1,000,000
        d.dismiss();
        // Dismissing the refusal leaves the basket open and writes no order.
        assertTrue(!basket.isFinishing());
        assertEquals(0, count("select count(*) from tblOrders where idCustomer = 1"));
        // cash (نقدی) chosen in the basket asks for no credit: the order goes on to its confirmation
        ((android.widget.Spinner) basket.findViewById(R.id.spPayType)).setSelection(0);
        AppSession.idle(300);
        d = register(basket);
        assertNotNull(d);
        // A dialog still comes, but without the excess figure, so the credit refusal no longer
        // applies once cash is chosen.
        assertTrue(message(d), !message(d).contains("540,000"));
    }

    @Test
    public void tagGiftIsPickedInTheGiftScreen() throws Exception {
        // a for-all offer of tag 1: for each 12 pieces one gift, chosen among the products of tag 2 (the cake)
        sql("insert into tblofferinfo (idOffer, FromNumber, Foreach, ToNumber, FreeNumber, idTag, idProduct, isDeleted,"
                + " isForAll, giftCalculationType, OfferName) values (99, 1, 12, 1000, 1, 1, 0, 0, 1, 1, 'هدیه')");
        sql("insert into offergift (IdOffergift, idTag, idProduct, idOffer, offergiftCount, isDeleted) values (99, 2, 0, 99, 1, 0)");
        // With the prompt flag false the registration confirmation appears, so register returns a
        // dialog whose positive button leads on to the gifts.
        AppHelper.putBoolean("dontshoworderprompt", false);
        addLine(1, 24); // milk, tag 1: 24 / 12 = 2 gifts earned
        NewBasket basket = openBasket();
        AlertDialog confirm = register(basket);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(300);
        // the gifts to pick: one row for the tag
        AlertDialog gifts = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gifts.isShowing());
        android.widget.ListView rows = gifts.getListView();
        // The row view comes from the adapter rather than from the list's children;
        // performItemClick runs the click listener for position 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        AppSession.idle(300);
        // The pick screen is started for a result; it is built straight from that intent rather
        // than through the basket.
        Intent pick = shadowOf(basket).getNextStartedActivityForResult().intent;
        assertEquals(ProductGiftActivity.class.getName(), pick.getComponent().getClassName());
        ProductGiftActivity screen = Robolectric.buildActivity(ProductGiftActivity.class, pick).setup().get();
        LinearLayout list = screen.findViewById(R.id.ll);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        assertTrue(name, name.contains("کیک شکلاتی"));
        ((EditText) row.findViewById(R.id.et_count)).setText("99999999999"); // not an int: refused, no crash
        row.findViewById(R.id.iv_save).performClick();
        assertTrue(row.findViewById(R.id.et_count).isEnabled());
        ((EditText) row.findViewById(R.id.et_count)).setText("3"); // above the cap: refused
        row.findViewById(R.id.iv_save).performClick();
        assertTrue(row.findViewById(R.id.et_count).isEnabled());
        // the cap is the offer's gift count (offergiftCount 1, "تعداد پایه: 1"), not the 2 earned: 1 is taken and saved
        ((EditText) row.findViewById(R.id.et_count)).setText("1");
        row.findViewById(R.id.iv_save).performClick();
        // An accepted count disables its field; the screen's save then finishes it, and
        // tblTempOrder holds PNo 1 for product 6.
        assertTrue(!row.findViewById(R.id.et_count).isEnabled());
        screen.findViewById(R.id.iv_save).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, count("select PNo from tblTempOrder where PID = 6"));
    }
}
