/*
 * Drives the customer and visit screens end to end through the steps inherited from CustomerSteps.
 * Each test starts after that base class has logged in and downloaded, then opens the customer
 * list from the main page and acts on its views, dialogs and started intents. Outcomes are read
 * back from the views, the latest dialog, the Enterstore-StartTime user preference, and the local
 * tblActivity and tblCustomers rows. Tests that enter a visit first set the device fix with
 * hostLocation, because the enter button compares that fix with the customer's stored point.
 */
package ptc.sfa.new1.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.CustomerActivity;
import ptc.sfa.new1.CustomerDashboardActivity;
import ptc.sfa.new1.UserPagenew;
import stubserver.DataStore;
import testsupport.AppSession;
import welriDex.DatabaseHelper;

/** The customer jobs, each from the app's start: login to the stand-in, download, then the screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest extends CustomerSteps {
    @Test
    public void customerListSearchRouteFilterAndTapOpensDetails() throws Exception {
        CustomerActivity list = openCustomers();
        // Six rows are the customers the download brings; the search text then narrows them to
        // one.
        assertEquals(6, count(list));
        ((EditText) list.findViewById(R.id.et_customer_search)).setText("نیکان");
        // The idle lets the list's filtering run before the adapter count is read.
        AppSession.idle(100);
        assertEquals(1, count(list));
        ((EditText) list.findViewById(R.id.et_customer_search)).setText("");
        ((Spinner) list.findViewById(R.id.sp_customer_route)).setSelection(1);
        AppSession.idle(100);
        assertEquals(3, count(list));
        // Tapping the first remaining row fills the details views on the same activity, so the
        // name is read from list itself.
        tap(list, 0);
        assertEquals("سوپرمارکت امید", ((TextView) list.findViewById(R.id.txtCusNewAccName)).getText().toString());
    }

    @Test
    public void customerDetailsShowItsFieldsAndSaveTheRequiredCustomField() throws Exception {
        CustomerActivity list = openOmid();   // the details show on the first view
        // The phone view joins the customer's numbers with a space; trim drops any padding around
        // them.
        assertEquals("02166001122 09121110001", ((TextView) list.findViewById(R.id.txtCusNewPhone)).getText().toString().trim());
        String address = ((TextView) list.findViewById(R.id.txtCusNewAddress)).getText().toString();
        assertTrue(address, address.contains("ستارخان"));
        // Balance, credit and remaining credit are checked by their leading digits only, so
        // separators or units do not matter; 50 minus 18 gives the 32 remaining.
        assertTrue(((TextView) list.findViewById(R.id.tvBalance)).getText().toString().startsWith("18"));
        assertTrue(((TextView) list.findViewById(R.id.tvCredit)).getText().toString().startsWith("50"));
        assertTrue(((TextView) list.findViewById(R.id.tvRemainCredit)).getText().toString().startsWith("32"));

        // the required field is empty: entering is refused
        hostLocation(OMID_LAT, OMID_LON);
        // With the device at the customer's own point the range check would pass, so the refusal
        // comes from the empty required field.
        list.findViewById(R.id.btnEnter).performClick();
        assertEquals(list.getString(R.string.err_fill_cfs), message(dialog()));
        // The error dialog is closed first; fillRequiredField then saves P-123, and the row for
        // structure 50 holds it.
        press(DialogInterface.BUTTON_POSITIVE);
        fillRequiredField(list, "P-123");
        assertEquals("[P-123]", rows("select value from customfieldsvalue where idcustomfieldsstructure = 50").toString());
    }

    @Test
    public void enteringInsideTheRangeOpensTheDashboardWithItsTimer() throws Exception {
        CustomerActivity list = detailsOfOmid();
        // 0.0005 degree of latitude is about 55 m, inside the 200 m range set by CustomerSteps.
        hostLocation(OMID_LAT + 0.0005, OMID_LON);
        CustomerDashboardActivity dash = enter(list);
        AppSession.idle(1500);
        com.google.android.material.navigation.NavigationView nav = dash.findViewById(R.id.navView);
        String timer = nav.getMenu().findItem(R.id.cus_dash_menu_timer).getTitle().toString();
        // After 1.5 s of idle the timer reads under ten seconds, so the pattern allows one varying
        // last digit.
        assertTrue(timer, timer.matches("00:00:0\\d"));
    }

    @Test
    public void enteringOutsideTheRangeOffersAChangeRequestAndAnExtraPoint() throws Exception {
        CustomerActivity list = detailsOfOmid();
        // 0.01 degree of latitude is about 1.1 km, well outside the 200 m range, so the range
        // dialog shows instead of the dashboard.
        hostLocation(OMID_LAT + 0.01, OMID_LON);
        list.findViewById(R.id.btnEnter).performClick();
        AppSession.idle(300);
        AlertDialog range = dialog();
        // The negative button offers the extra point, and the message names the 200 m limit.
        assertEquals(list.getString(R.string.add_extra_point), range.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(message(range), message(range).contains("200"));
        press(DialogInterface.BUTTON_POSITIVE);   // request a location change
        // A confirmation may follow the positive press; it is pressed only when it shows.
        if (ShadowDialog.getLatestDialog().isShowing())
            press(DialogInterface.BUTTON_POSITIVE); // its confirmation
        // Type 11 rows record the change request with the device latitude, which starts 35.73 for
        // 35.7219 + 0.01 = 35.7319.
        assertEquals(1, rows("select LatitudePoint from tblActivity where Type = 11 and idCustomer = 1").size());
        assertTrue(rows("select LatitudePoint from tblActivity where Type = 11").get(0).startsWith("35.73"));
        // No activity was started, because an out-of-range enter never reaches the dashboard.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void orderByPhoneOpensTheDashboardWithoutRangeCheckOrTimer() throws Exception {
        CustomerActivity list = detailsOfOmid();
        // The phone order is pressed without hostLocation, so no fix is involved; the started
        // intent carries the orderByByPhone flag.
        list.findViewById(R.id.btnOrderByPhone).performClick();
        AppSession.idle(300);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("orderByByPhone", false));
        CustomerDashboardActivity dash = Robolectric.buildActivity(CustomerDashboardActivity.class, next).setup().get();
        AppSession.idle(1500);
        com.google.android.material.navigation.NavigationView nav = dash.findViewById(R.id.navView);
        // With that flag the timer menu item stays hidden and no visit start time is stored, so
        // Enterstore-StartTime keeps its -1 default.
        assertTrue(!nav.getMenu().findItem(R.id.cus_dash_menu_timer).isVisible());
        assertEquals("-1", AppHelper.getUserString("Enterstore-StartTime", "-1"));
        // A Type 6 row marks the phone order for customer 1.
        assertEquals(1, rows("select 1 from tblActivity where Type = 6 and idCustomer = 1").size());
    }

    @Test
    public void exitingTheVisitShowsTheSummaryAndYesEndsIt() throws Exception {
        CustomerActivity list = detailsOfOmid();
        hostLocation(OMID_LAT, OMID_LON);
        CustomerDashboardActivity dash = enter(list);
        // Back on the dashboard asks to end the visit with a dialog that summarises the day.
        dash.onBackPressed();
        AppSession.idle(200);
        String summary = message(dialog());
        assertTrue(summary, summary.contains(dash.getString(R.string.today_total_visit)));
        // Yes finishes the dashboard, resets the start time to -1 and writes one Type 5 row, the
        // exit record.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dash.isFinishing());
        assertEquals("-1", AppHelper.getUserString("Enterstore-StartTime", "-1"));
        assertEquals(1, rows("select 1 from tblActivity where Type = 5 and idCustomer = 1").size());
    }

    @Test
    public void registeringTheCustomersLocationFromTheDrawer() throws Exception {
        CustomerActivity list = detailsOfOmid();
        hostLocation(35.7225, 51.3350);    // about 70 m from the stored point
        CustomerDashboardActivity dash = enter(list);
        com.google.android.material.navigation.NavigationView nav = dash.findViewById(R.id.navView);
        // The drawer item is fired through the menu directly; its positive confirmation stores the
        // fix as the customer's point.
        nav.getMenu().performIdentifierAction(R.id.cus_dash_menu_location, 0);
        AppSession.idle(200);
        press(DialogInterface.BUTTON_POSITIVE);
        // rows joins the columns with |, and the longitude 51.3350 reads back as 51.335.
        assertEquals("[35.7225|51.335]", rows("select LatitudePoint, LongitudePoint from tblCustomers where idCustomer = 1").toString());
        // The activity row of the location type holds the new latitude as text.
        assertEquals(1, rows("select 1 from tblActivity where Type = " + ptc.sfa.new1.Classes.ActivityType.Location.getCode()
                + " and idCustomer = 1 and LatitudePoint = '35.7225'").size());
        assertEquals(dash.getString(R.string.registered_customer_location), ShadowToast.getTextOfLatestToast());
    }
}
