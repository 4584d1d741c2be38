/*
 * Runs the location jobs on top of the CustomerSteps login and download, with the availability and
 * fused-provider classes replaced by shadows. One test binds the tracking service, feeds a host
 * fix and follows it into tblgps, the server's gpspositions and the foreground notification.
 * Others drive the find-me fetch and the nearest-customers menu on the customer list, and the map
 * menu's intent. Results come from tblgps counts, the list adapter, dialogs and the started
 * intents.
 */
package ptc.sfa.new1.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;

import com.mapswithme.maps.api.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import gpsTracker.LocationUpdatesService;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.GpsLocationTable;
import ptc.sfa.new1.CustomerActivity;
import testsupport.AppSession;
import welriDex.SyncLauncher;

/** The location jobs: background GPS tracking, "find me", nearest customers and the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {host.PlayServices.Availability.class, host.PlayServices.FusedProvider.class})
public class LocationJobsTest extends CustomerSteps {

    // Counts tblgps rows matching the where clause, which is appended as is; pass 1 = 1 to count
    // every row.
    static int gpsRows(String where) {
        try (Cursor c = GpsLocationTable.database.getReadableDatabase().rawQuery("select count(*) from tblgps where " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void backgroundTrackingRecordsHostPositionsShowsItsNotificationAndSyncSendsThem() throws Exception {
        // The service is created and bound here, then asked for updates before the host fix is
        // fed.
        ServiceController<LocationUpdatesService> controller = Robolectric.buildService(LocationUpdatesService.class,
                new Intent(main, LocationUpdatesService.class)).create();
        LocationUpdatesService service = controller.get();
        controller.bind();
        service.requestLocationUpdates();
        hostLocation(35.7001, 51.4001);
        AppSession.idle(300);
        // Waits up to 5 s for the fix to reach the server; it is also stored locally, with its
        // latitude saved under lastlatac.
        AppSession.waitFor(5000, () -> session.server.rows("gpspositions").size() >= 1);
        assertTrue(gpsRows("1 = 1") >= 1);
        assertEquals("35.7001", AppHelper.getUserString("lastlatac", ""));

        controller.unbind();    // the last client leaves: the service goes on in the foreground
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        // The foreground notification posts on channel_01.
        assertEquals("channel_01", n.getChannelId());

        // sendAll leaves no tblgps row with a status other than 2, and the server holds the fed
        // latitude.
        assertTrue(SyncLauncher.sendAll(main, null, null));
        assertEquals(0, gpsRows("status <> 2"));
        String sent = session.server.rows("gpspositions").toString();
        assertTrue(sent, sent.contains("35.7001"));
    }

    @Test
    public void findMeTakesAOneShotFixBehindItsProgressAndTheNearestCustomersFollow() throws Exception {
        CustomerActivity list = openCustomers();
        LocationManager lm = (LocationManager) AppHelper.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled and no fix is given, so asking for the nearest customers opens the
        // no-fix dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nearest_customers));
        AppSession.idle(200);
        // the no-fix dialog offers "find me": the one-shot fetch from the host's Play services
        assertEquals(list.getString(R.string.findMe), dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        // The neutral press shows a ProgressDialog while the fetch runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // the request is made on an io thread: the host's fix is given until it is taken
        AppSession.waitFor(8000, () -> {
            hostLocation(35.7215, 51.3340);                // next to customer 1
            return !progress.isShowing();
        });
        assertTrue(!progress.isShowing());
        // 35.7215, 51.3340 is about 80 m from customer 1's stored point, while the others fall
        // outside 2 km.
        assertEquals(1, count(list));                      // only customer 1 lies within 2 km
        assertEquals(1, ((ptc.sfa.new1.Classes.CustomerAddress) ((android.widget.ListView) list.findViewById(R.id.lv_customers))
                .getAdapter().getItem(0)).counter);
    }

    @Test
    public void theNearestCustomersAreSoughtPastTheFirstPageOfFifty() throws Exception {
        // Fifty rows with ids 100 to 149 fill a first page of fifty, so customer 1 is found only
        // if the search reads past that page.
        for (int i = 0; i < 50; i++)   // fifty far customers whose names sort before the stand-in's
            AppHelper.getCustomerTable().getWritableDatabase().execSQL("insert into tblCustomers (idCustomer, CustomerName,"
                    + " LatitudePoint, LongitudePoint, isDeleted) values (?, ?, '36.5', '51.0', 0)", new Object[] {100 + i, "انبار " + i});
        CustomerActivity list = openCustomers();
        hostLocation(35.7215, 51.3340);                    // next to customer 1
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nearest_customers));
        AppSession.idle(200);
        // Only customer 1 is in range; the added rows at 36.5, 51.0 are about 90 km away.
        assertEquals(1, count(list));
    }

    @Test
    public void findMeWithAnAccuracyLimitSkipsARoughFixAndTakesTheNextGoodOne() throws Exception {
        // The 20 m limit is reset to 0 in finally, so a failure cannot leave it set for other
        // tests.
        ptc.sfa.new1.Classes.AppConfig2.accuracyLimit = 20;
        try {
            LocationManager lm = (LocationManager) AppHelper.getContext().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // The listener count before the fetch, so the wait can tell when the fetch has
            // registered its own.
            int before = shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
            java.util.concurrent.atomic.AtomicReference<android.location.Location> found = new java.util.concurrent.atomic.AtomicReference<>();
            new ptc.sfa.new1.location.LocationFetcher(main, new ptc.sfa.new1.location.LocationCallback() {
                public void onStart() { }
                public void onLocationFound(android.location.Location location) { found.set(location); }
                public void onError(Throwable exception) { }
            }).onStart();
            AppSession.waitFor(5000, () -> shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() > before);
            android.location.Location rough = new android.location.Location(LocationManager.GPS_PROVIDER);
            rough.setLatitude(35.7215);
            rough.setLongitude(51.3340);
            rough.setAccuracy(80);                         // coarser than the 20 m limit
            rough.setTime(System.currentTimeMillis());
            rough.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            // The rough 80 m fix is sent only after registration, so the fetch receives it and
            // must reject it.
            shadowOf(lm).simulateLocation(rough);
            AppSession.idle(200);
            AppSession.waitFor(5000, () -> {
                hostLocation(35.7215, 51.3340);            // 5 m: within the limit
                return found.get() != null;
            });
            assertNotNull(found.get());
            // An accuracy of 5 shows the 80 m fix was skipped and the host fix taken.
            assertEquals(5f, found.get().getAccuracy(), 0f);
        } finally {
            ptc.sfa.new1.Classes.AppConfig2.accuracyLimit = 0;
        }
    }

    @Test
    public void showOnMapBuildsTheMapIntentWithTheCustomersPoints() throws Exception {
        ResolveInfo mapApp = new ResolveInfo();
        mapApp.activityInfo = new ActivityInfo();
        mapApp.activityInfo.packageName = "com.mapswithme.maps";
        mapApp.activityInfo.name = "com.mapswithme.maps.MwmActivity";
        // A resolve entry makes the map request intent resolvable, so the menu starts that intent.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Const.ACTION_MWM_REQUEST), mapApp);
        CustomerActivity list = openCustomers();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_customers_map));
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(Const.ACTION_MWM_REQUEST, map.getAction());
        String url = map.getStringExtra(Const.EXTRA_URL);
        // The URL lists customer 1 by its point and id; splitting on &ll= gives one part more than
        // there are points, so 6 means six customers.
        assertTrue(url, url.contains("ll=35.7219") && url.contains("&id=1&"));
        assertEquals(6, url.split("&ll=").length - 1);

        tap(list, 0);  // the details' map button shows the one customer
        list.findViewById(R.id.btn_map).performClick();
        Intent one = shadowOf(list).getNextStartedActivity();
        // The details' map button sends a single point.
        assertEquals(1, one.getStringExtra(Const.EXTRA_URL).split("&ll=").length - 1);
    }
}
