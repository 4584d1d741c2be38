/*
 * Holds the setup and the user steps shared by the customer and location tests that extend it.
 * Before each test it clears held fixes, starts an AppSession, seeds the stub server's config and
 * custom-field tables, logs in through the login screen and downloads. After each test it closes
 * the session. The other members are small helpers: they feed host fixes to the shadow location
 * manager, read local rows as strings, find and press the latest dialog, and walk from the main
 * page to the customer list, customer 1's details and the dashboard, idling the looper after each
 * action.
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

/**
 * The start of each job of the customers and visits: the stand-in with the company's settings
 * these jobs use, the login through the login screen, the download; and the steps a person takes.
 */
public abstract class CustomerSteps {
    /** Customer 1 of the stand-in, "سوپرمارکت امید". */
    static final double OMID_LAT = 35.7219, OMID_LON = 51.3347;
    protected AppSession session;
    protected UserPagenew main;

    /** Forgets the fixes the helper keeps in memory (static, so kept between tests). */
    static void forgetFixes() {
        try {
            // Both static fields are nulled by reflection; a missing field fails the test with an
            // AssertionError instead of passing silently.
            for (String name : new String[] {"cachedLocation", "locationCache"}) {
                java.lang.reflect.Field f = ptc.sfa.new1.Classes.GpsLocationHelper.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void loginAndDownload() throws Exception {
        forgetFixes();
        session = AppSession.start();
        // the company's settings for these jobs: a 200 m range, phone orders and extra points
        setting("activitySubmitRangeForCustomer", "200");
        setting("EnableFeatPhoneOrder", "1");
        setting("addCustomerExtraPoint", "1");
        setting("edition", "full");
        // Custom field structure 50 is required and editable; the details screen refuses entry
        // until it is filled, and tests read its value by this id.
        JsonObject field = new JsonObject();
        field.addProperty("idcustomfieldsstructure", 50);
        field.addProperty("name", "شماره پروانه");
        field.addProperty("type", 1);
        field.addProperty("formType", 2);
        field.addProperty("isRequired", 1);
        field.addProperty("isEditable", 1);
        field.addProperty("SortOrder", 1);
        field.addProperty("isDeleted", 0);
        save("customfieldsstructure", field);
        // login returns the main page, and download must succeed before any screen reads
        // customers.
        main = (UserPagenew) session.login("ali", "ali123");
        assertNotNull(main);
        assertTrue(session.download());
    }

    @After
    public void stop() {
        session.close();
    }

    protected void setting(String key, String value) {
        JsonObject row = new JsonObject();
        // Each config row gets a distinct id of 1000 plus the rows already there; with three rows
        // present, the next id is 1003.
        row.addProperty("idConfig", 1000 + session.server.rows("config").size());
        row.addProperty("key", key);
        row.addProperty("value", value);
        row.addProperty("isDeleted", 0);
        save("config", row);
    }

    /**
     * Writes a row straight into the stub server's table through its DataStore.
     */
    protected void save(String table, JsonObject row) {
        DataStore store = session.server.getStore();
        store.save(store.table(table), row);
    }

    /** A fix from the device's location providers (the host). */
    static void hostLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) AppHelper.getContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS and network are both enabled and given the same 5 m fix, so whichever provider the
        // app asks returns it now.
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /**
     * Each row becomes its columns joined by |, for example 35.7225|51.335; args bind the ?
     * placeholders.
     */
    static List<String> rows(String sql, String... args) {
        List<String> out = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance(AppHelper.getContext()).getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++)
                    sb.append(i > 0 ? "|" : "").append(c.getString(i));
                out.add(sb.toString());
            }
        }
        return out;
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is showing, so later reads never act on a closed one.
        assertTrue("a dialog shows", d != null && d.isShowing());
        return (AlertDialog) d;
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses a button on the showing dialog, then idles 200 ms so its handler's work completes.
     */
    static void press(int which) throws Exception {
        dialog().getButton(which).performClick();
        AppSession.idle(200);
    }

    protected CustomerActivity openCustomers() throws Exception {
        // openCustomers on the main page only starts an intent; the list activity is built from
        // that intent and set up here, since Robolectric does not launch it.
        main.openCustomers();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), next.getComponent().getClassName());
        CustomerActivity list = Robolectric.buildActivity(CustomerActivity.class, next).setup().get();
        AppSession.idle(200);
        return list;
    }

    /**
     * Counts what the adapter holds after filtering, not what is drawn.
     */
    static int count(Activity a) {
        return ((ListView) a.findViewById(R.id.lv_customers)).getAdapter().getCount();
    }

    static void tap(Activity a, int position) throws Exception {
        ListView lv = a.findViewById(R.id.lv_customers);
        // performItemClick needs a view, so one is made from the adapter for that position.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
        AppSession.idle(300);
    }

    /** The list, customer 1's details with its required field filled and saved. */
    protected CustomerActivity detailsOfOmid() throws Exception {
        CustomerActivity list = openOmid();
        fillRequiredField(list, "P-123");
        return list;
    }

    protected CustomerActivity openOmid() throws Exception {
        CustomerActivity list = openCustomers();
        ((EditText) list.findViewById(R.id.et_customer_search)).setText("امید");
        AppSession.idle(100);
        tap(list, 0);
        return list;
    }

    static void fillRequiredField(Activity a, String value) throws Exception {
        // The custom fields button fills tl_add_view; the first EditText there is taken as the
        // required field, the save button is found by its label, and the last press dismisses the
        // confirmation.
        a.findViewById(R.id.btn_customer_cf).performClick();
        ViewGroup table = a.findViewById(R.id.tl_add_view);
        EditText input = findEdit(table);
        input.setText(value);
        findSave(table).performClick();
        AppSession.idle(100);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search that returns the first EditText, or null when there is none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    /**
     * Depth-first search for the first Button whose label equals the save string.
     */
    private static View findSave(View v) {
        if (v instanceof android.widget.Button && ((TextView) v).getText().toString().equals(v.getContext().getString(R.string.btn_save_data)))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View e = findSave(((ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    /** Clicks enter in the details and opens the dashboard the fragment started. */
    protected CustomerDashboardActivity enter(Activity list) throws Exception {
        list.findViewById(R.id.btnEnter).performClick();
        AppSession.idle(300);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull("the dashboard was started", next);
        assertEquals(CustomerDashboardActivity.class.getName(), next.getComponent().getClassName());
        CustomerDashboardActivity dash = Robolectric.buildActivity(CustomerDashboardActivity.class, next).setup().get();
        // Waiting until Enterstore-StartTime leaves -1, for up to 5 s, confirms the visit began
        // before the dashboard is returned.
        AppSession.waitFor(5000, () -> !"-1".equals(AppHelper.getUserString("Enterstore-StartTime", "-1")));
        return dash;
    }
}
