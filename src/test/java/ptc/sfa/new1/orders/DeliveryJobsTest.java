/*
 * The delivery user's job: cancel the delivery of an order from the delivery list
 * (OrdersListCustom), through the custom-field form when the company defines one.
 */
package ptc.sfa.new1.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.OrderCustomField;
import ptc.sfa.new1.OrdersListCustom;
import ptc.sfa.new1.UserPagenew;
import testsupport.AppSession;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeliveryJobsTest {
    @Rule
    public testsupport.FreshProcess fresh = new testsupport.FreshProcess();
    /**
     * Held in a field so tearDown can close it even when an assertion fails after start; it stays
     * null if the test never started a session.
     */
    private AppSession session;

    @After
    public void tearDown() {
        if (session != null) {
            session.close();
        }
    }

    /**
     * Returns the first column of the first row, or -1 when the query gives no row; count(*)
     * always gives a row, so the -1 case matters only for other queries.
     */
    private int count(String sql) {
        try (Cursor c = AppHelper.getOrders().getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void deliveryUserCancelsADelivery() throws Exception {
        session = AppSession.start();
        UserPagenew main = (UserPagenew) session.login("reza", "reza123");
        assertNotNull(main);
        assertTrue(session.download());
        // the delivery user's orders came into the delivery copy
        assertEquals(1, count("select count(*) from tblOrdersDeliveryForce where idOrder = 3001"));

        main.openHistory();
        AppSession.idle(500);
        // openHistory is expected to have put an OrdersListCustom in front; the cast fails
        // otherwise.
        OrdersListCustom list = (OrdersListCustom) main.currentPage;
        OrderListItem o = new OrderListItem();
        o.setPosition(3001);
        o.setSortOrder("101-20261128-1");
        o.setCount(1);
        // A hand-built row for order 3001 is posted on the default EventBus with code 11, and the
        // dialog it raises is confirmed next.
        org.greenrobot.eventbus.EventBus.getDefault().post(new OrdersRefreshEvent(11, new OrderLine(o, 0)));
        AppSession.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(300);

        // the company's order fields come first (form type 3); their OK goes on with the cancellation
        Intent fields = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OrderCustomField.class.getName(), fields.getComponent().getClassName());
        OrderCustomField form = Robolectric.buildActivity(OrderCustomField.class, fields).setup().get();
        AppSession.idle(300);
        // 1111 is the form's accept item; the form must finish on it.
        form.onOptionsItemSelected(new RoboMenuItem(1111));
        AppSession.idle(300);
        assertTrue(form.isFinishing());
        // The form's OK is delivered to main by hand with a null Intent, and the cancellation goes
        // on from there.
        shadowOf(main).receiveResult(fields, Activity.RESULT_OK, null);

        // The cancellation finishes in the background, so the test polls for up to 10 seconds for
        // status 1003.
        assertTrue(AppSession.waitFor(10000,
                () -> count("select count(*) from tblOrders where idOrder = 3001 and idStatusDelivery = 1003") == 1));
        // The order must also have left the delivery copy table.
        assertEquals(0, count("select count(*) from tblOrdersDeliveryForce where idOrder = 3001"));
        JsonObject held = null;
        for (JsonObject r : session.server.rows("tblOrders")) {
            // If the server held several rows for 3001, the last one found is checked.
            if (r.get("idOrder").getAsInt() == 3001) {
                held = r;
            }
        }
        assertEquals(1003, held.get("idStatusDelivery").getAsInt());
    }
}
