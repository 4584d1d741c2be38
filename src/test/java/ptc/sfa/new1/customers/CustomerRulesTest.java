/*
 * Checks the rules under the customer and visit jobs by calling the helpers directly rather than
 * through screens. It covers the range check, the accuracy limit, the age of held fixes, the exit
 * guard, the nearest-customer search, the day report, the find-me timeout, and the GPS table's
 * send and purge. Each test runs on a HomePage activity whose application is handed to AppHelper,
 * and the in-memory fixes are cleared first. The static AppConfig2 limits that tests change are
 * put back after each test, so one test's limits never reach the next.
 */
package ptc.sfa.new1.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.DayReport;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GeoPoint;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.Classes.GpsLocationTable;
import ptc.sfa.new1.HomePage;
import ptc.sfa.new1.NearestFinder;
import ptc.sfa.new1.location.LocationCallback;
import ptc.sfa.new1.location.LocationFetcher;
import testsupport.AppSession;
import welriDex.DatabaseHelper;

/** The rules the customer and visit jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRulesTest {
    /**
     * The activity passed as context to the helpers under test.
     */
    private Activity screen;

    @Before
    public void start() {
        screen = Robolectric.buildActivity(HomePage.class).setup().get();
        AppHelper.initContext(screen.getApplication());
        // Clears the static fixes GpsLocationHelper keeps, which would otherwise carry over from
        // an earlier test.
        CustomerSteps.forgetFixes();
    }

    @After
    public void limitsBack() {
        // A distance limit of 0 lets the range check pass at any distance, as the first test
        // shows.
        AppConfig2.distanceLimit = 0;
        AppConfig2.accuracyLimit = 0;
        AppConfig2.extraLocationsEnabled = false;
        AppConfig2.locationMaxAge = "1";
    }

    /**
     * Sets both the text and the numeric coordinates; the range test blanks latitudeText to get a
     * customer without coordinates, and counter serves as the id.
     */
    private static CustomerAddress customerAt(int id, double lat, double lon) {
        CustomerAddress c = new CustomerAddress();
        c.counter = id;
        c.street = "c" + id;
        c.latitudeText = String.valueOf(lat);
        c.longitudeText = String.valueOf(lon);
        c.setLatitude(lat);
        c.setLongitude(lon);
        return c;
    }

    /**
     * A fix stamped now in both wall-clock and elapsed time, so age checks see it as fresh.
     */
    private static Location fix(double lat, double lon, float accuracy) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void rangeCheckCountsTheCustomerPointTheLimitAndSkipsWithoutCoordinatesOrLimit() {
        CustomerAddress omid = customerAt(1, 35.7219, 51.3347);
        CustomerSteps.hostLocation(35.7219 + 0.0010, 51.3347);   // about 111 m away
        // With limit 0 there is no check; a 150 m limit covers the 111 m distance and a 100 m
        // limit does not.
        AppConfig2.distanceLimit = 0;
        assertTrue(GpsLocationHelper.isWithinCustomerRange(omid, screen, "x", null));
        AppConfig2.distanceLimit = 150;
        assertTrue(GpsLocationHelper.isWithinCustomerRange(omid, screen, "x", null));
        AppConfig2.distanceLimit = 100;
        assertFalse(GpsLocationHelper.isWithinCustomerRange(omid, screen, "x", null));
        // With an empty latitude text the check is skipped and passes, even though the numeric
        // point 0,0 lies far away.
        CustomerAddress nowhere = customerAt(2, 0, 0);
        nowhere.latitudeText = "";
        assertTrue(GpsLocationHelper.isWithinCustomerRange(nowhere, screen, "x", null));
    }

    @Test
    public void aFixLessAccurateThanTheLimitIsRefusedWithItsMessage() {
        android.location.LocationManager lm = (android.location.LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The provider is enabled so that the only cause left for refusal is the 80 m accuracy.
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        GpsLocationHelper.saveLastLocation(fix(35.70, 51.40, 80));   // the last fix: 80 m
        // Clearing the in-memory fixes leaves the saved last fix as the source.
        CustomerSteps.forgetFixes();
        // 80 m is coarser than the 50 m limit, so null comes back and the error message names the
        // 80.
        AppConfig2.accuracyLimit = 50;
        assertNull(GpsLocationHelper.getLocationOrShowError(screen, true, null));
        assertTrue(GpsLocationHelper.lastErrorMessage, GpsLocationHelper.lastErrorMessage.contains("80"));
        // Under a 100 m limit the same fix passes with its accuracy unchanged.
        AppConfig2.accuracyLimit = 100;
        assertEquals(80, GpsLocationHelper.getLocationOrShowError(screen, true, null).getAccuracy(), 0.1);
    }

    @Test
    public void aHeldFixOlderThanTheMaxAgeIsReplacedByTheDevicesFixForAnyCustomer() {
        AppConfig2.locationMaxAge = "2";
        Location old = fix(35.60, 51.30, 5);
        // The held fix is 30 minutes old, older than locationMaxAge allows, so the device's fix
        // must be taken instead.
        old.setTime(System.currentTimeMillis() - 30 * 60_000L);
        GpsLocationHelper.cacheLocation(0, old);                  // the background service's fix of half an hour ago
        CustomerSteps.hostLocation(35.7219, 51.3347);             // the device's fix now
        Location got = GpsLocationHelper.getLocation(screen, false, 45, null);   // customer 45's screen
        // The latitude matches the host's fix, not the held 35.60.
        assertEquals(35.7219, got.getLatitude(), 1e-6);
        AppHelper.putUserString("lastbestac", "");                // the saved best fix is not left to later cases
    }

    @Test
    public void exitGuardClosesARunningVisitOnceAndWaitsForAFixWhenAsked() {
        // The Type 5 count is taken first so that each step checks only the rows it adds.
        int before = CustomerSteps.rows("select 1 from tblActivity where Type = 5").size();
        AppHelper.putUserString("Enterstore-StartTime", "-1");   // no visit running
        assertTrue(AppHelper.getWorkOrderStore().exitGuard.checkAccess(false, screen, 1, null));   // no visit running
        // With no visit running the guard grants access and writes no exit row.
        assertEquals(before, CustomerSteps.rows("select 1 from tblActivity where Type = 5").size());

        // A running visit of customer 1 is set up through the same preferences the visit screens
        // use.
        AppHelper.putUserString("Enterstore-StartTime", "2026-12-15 09:00:00");
        AppHelper.putUserString("Enterstore-StartTime_Customer", "1");
        LocationCallback waiting = new LocationCallback() {
            public void onStart() { }
            public void onLocationFound(Location location) { }
            public void onError(Throwable exception) { }
        };
        AppConfig2.forceGps = false;
        android.location.LocationManager lm = (android.location.LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        // With forceGps off, GPS disabled and a callback given, the guard returns false to wait
        // for a fix and leaves the visit running.
        assertFalse(AppHelper.getWorkOrderStore().exitGuard.checkAccess(false, screen, 1, waiting)); // GPS off: waits
        assertEquals("2026-12-15 09:00:00", AppHelper.getUserString("Enterstore-StartTime", "-1"));

        // Without a callback the guard goes on without a fix: it closes the visit with one Type 5
        // row and resets the start time to -1.
        assertTrue(AppHelper.getWorkOrderStore().exitGuard.checkAccess(false, screen, 1, null));    // continue without a fix
        assertEquals(before + 1, CustomerSteps.rows("select 1 from tblActivity where Type = 5").size());
        assertEquals("-1", AppHelper.getUserString("Enterstore-StartTime", "-1"));
    }

    @Test
    public void nearestKeepsThoseInRangeClosestFirstUpToTheLimit() {
        // The customers lie on one meridian at about 3.3 km, 111 m, 1.1 km and 89 km north of
        // here.
        ArrayList<CustomerAddress> all = new ArrayList<>(Arrays.asList(
                customerAt(1, 35.7300, 51.4000), customerAt(2, 35.7010, 51.4000),
                customerAt(3, 35.7100, 51.4000), customerAt(4, 36.5000, 51.4000)));
        GeoPoint here = new GeoPoint();
        here.setLatitude(35.7000);
        here.setLongitude(51.4000);
        // With a 5000 m radius and limit 10 the first three come closest first and the 89 km one
        // is dropped; limit 2 keeps the two closest; a 50 m radius leaves none, since the nearest
        // is 111 m away.
        List<CustomerAddress> near = new NearestFinder<CustomerAddress>().findNearest(all, here, 5000, 10);
        assertEquals(Arrays.asList(2, 3, 1), ids(near));
        assertEquals(Arrays.asList(2, 3), ids(new NearestFinder<CustomerAddress>().findNearest(all, here, 5000, 2)));
        assertEquals(0, new NearestFinder<CustomerAddress>().findNearest(all, here, 50, 10).size());
    }

    private static List<Integer> ids(List<CustomerAddress> list) {
        List<Integer> out = new ArrayList<>();
        for (CustomerAddress c : list)
            out.add(c.counter);
        return out;
    }

    /**
     * Inserts an activity row with the given dates through the work order store; the other
     * ExitRecord fields keep their constructor values.
     */
    private static void activity(int customer, int type, String start, String end) {
        ExitRecord r = new ExitRecord(0, customer, type, "");
        r.startDate = start;
        r.endDate = end;
        AppHelper.getWorkOrderStore().insertActivity(r);
    }

    @Test
    public void dayReportSumsVisitMinutesAveragesThemAndCountsVisitsOrdersAndCustomers() throws Exception {
        // Logging in sets the salesman whose activities the report reads; the session closes at
        // once, as only the login is needed.
        try (AppSession session = AppSession.start()) {
            session.login("ali", "ali123");   // the report is of the salesman logged in
        }
        // tblActivity is emptied so that only the four rows below count.
        DatabaseHelper.getInstance(screen).getWritableDatabase().execSQL("delete from tblActivity");
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Today holds visits of 30 and 10 minutes and one order by customer 2; the visit on
        // another day must stay out.
        activity(1, ActivityType.EnterStore.getCode(), day + " 09:00:00", day + " 09:30:00");
        activity(2, ActivityType.EnterStore.getCode(), day + " 10:00:00", day + " 10:10:00");
        activity(2, ActivityType.Order.getCode(), day + " 10:05:00", day + " 10:06:00");
        activity(3, ActivityType.EnterStore.getCode(), "2020-01-01 10:00:00", "2020-01-01 10:20:00");
        ArrayList<DayReport> report = AppHelper.getWorkOrderStore().getMaxVersion(day + " 12:00:00");
        // One report row for today: 30 + 10 = 40 visited minutes, 40 / 2 = 20 average, two visits,
        // one ordered, two customers, and three activities, with the other day's row excluded.
        assertEquals(1, report.size());
        DayReport today = report.get(0);
        assertEquals(day, today.date);
        assertEquals("40", today.visitedMinutes);
        assertEquals("20", today.averageMinutes);
        assertEquals(2, today.visitCount);
        assertEquals(1, today.orderedCount);
        assertEquals(2, today.visitedCustomers);
        assertEquals(3, today.activities.size());
    }

    @Test
    public void findMeGivesUpAfterItsTimeout() throws Exception {
        // With the timeout preference at 1 and no fix simulated, the error callback is expected
        // within the 4000 ms wait.
        AppHelper.putDefaultString("pref_findMeTimeout", "1");
        final AtomicReference<Throwable> error = new AtomicReference<>();
        LocationFetcher fetcher = new LocationFetcher(screen, new LocationCallback() {
            public void onStart() { }
            public void onLocationFound(Location location) { }
            public void onError(Throwable exception) { error.set(exception); }
        });
        fetcher.onStart();
        AppSession.waitFor(4000, () -> error.get() != null);
        // The error must be a TimeoutException, not some other failure.
        assertTrue(error.get() instanceof java.util.concurrent.TimeoutException);
    }

    @Test
    public void sentGpsRowsAreMarkedAndThoseOlderThanTwoDaysPurged() throws Exception {
        try (AppSession session = AppSession.start()) {
            session.login("ali", "ali123");
            GpsLocationTable table = new GpsLocationTable(screen);
            // A row stamped three days ago goes straight into tblgps, past the two-day purge.
            String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 3 * 86400000L));
            ContentValues v = new ContentValues();
            v.put("latitude", 35.1);
            v.put("longtitude", 51.1);
            v.put("regtime", old);
            GpsLocationTable.database.getWritableDatabase().insert("tblgps", null, v);
            // A fresh fix is inserted through the table's own method.
            table.insertLocation(new ptc.sfa.new1.Classes.AddressResolver(fix(35.2, 51.2, 5)));
            // After sending, only the fresh row is left, its status set to 2; the old row is
            // purged.
            assertTrue(table.sendPendingData("GPSSent"));
            try (Cursor c = GpsLocationTable.database.getReadableDatabase().rawQuery("select latitude, status from tblgps", null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals(35.2, c.getDouble(0), 1e-9);
                assertEquals(2, c.getInt(1));
            }
            // The server received both rows, the old one and the fresh one.
            assertEquals(2, session.server.rows("gpspositions").size());
        }
    }
}
