/* Jobs of login and sync with the company server, each from the login screen against the stand-in. */
package ptc.sfa.new1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AddressResolver;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.GpsLocationTable;
import stubserver.StubServer;
import testsupport.AppSession;

/**
 * Every test starts an AppSession, drives the login screen and the main screen against the server
 * behind session.server, and checks both the local database and the server's request log and rows;
 * tearDown closes the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        session = AppSession.start();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void loginOpensMainScreenWithSalesmansName() throws Exception {
        // login returns the screen it reached, UserPagenew on success and null when the main
        // screen is not reached.
        Activity main = session.login("ali", "ali123");
        assertEquals(UserPagenew.class, main.getClass());
        // texts gathers every TextView's text in the window, so the salesman's name may appear in
        // any view.
        assertTrue(texts(main.getWindow().getDecorView()), texts(main.getWindow().getDecorView()).contains("علی رضایی"));
        List<String> seen = session.server.getRequests();
        // The server logs each request as method or kind, path and user; the login and the config
        // fetch must both be there.
        assertTrue(seen.toString(), seen.contains("LOGIN ali") && seen.contains("GET api/config ali"));
    }

    @Test
    public void wrongPasswordShowsServersMessageAndStays() throws Exception {
        assertNull(session.login("ali", "wrong"));
        assertFalse(session.loginScreen.isFinishing());
        // The message shown is the one the server returned for the bad password.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(StubServer.MSG_BAD_LOGIN));
    }

    @Test
    public void licenceRefusal902ShowsItsMessageAndBlocksTheProviderUntilCleared() throws Exception {
        android.net.Uri provider = ptc.sfa.new1.Classes.CPClass.LOCATION_URI;
        assertEquals(UserPagenew.class, session.login("ali", "ali123").getClass());
        // Setting licenceRefusal to 902 on the company document makes the server refuse the next
        // login with that code.
        session.server.getStore().document("company").addProperty("licenceRefusal", 902);
        assertNull(session.login("ali", "ali123"));
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(session.app.getString(R.string.up_err_licence_exp)));
        // While the refusal stands, the app's location provider answers a query with null.
        assertNull(session.app.getContentResolver().query(provider, null, null, null, null));
        // Clearing the refusal to 0 lets the next login reach the main screen, and the provider
        // returns a cursor again.
        session.server.getStore().document("company").addProperty("licenceRefusal", 0);
        assertEquals(UserPagenew.class, session.login("ali", "ali123").getClass());
        assertNotNull(session.app.getContentResolver().query(provider, null, null, null, null));
    }

    @Test
    public void connectionCheckerSetsAddressChecksAndRestoresDefault() throws Exception {
        Activity home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.imageView1).performClick();
        Activity checker = Robolectric.buildActivity(InternetCheckerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Item id 0 opens the server-address dialog.
        checker.onOptionsItemSelected(new RoboMenuItem(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only host and port are typed; the app stores the full address, which must equal the
        // server's base URL followed by "sfa/".
        editText(dialog.getWindow().getDecorView()).setText("127.0.0.1:" + session.server.getPort());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(100);
        String address = AppHelper.getUserString("ServerAddress", "");
        assertEquals(session.server.getBaseUrl() + "sfa/", address);

        // the check probes www.google.com first: this machine has no internet, so a proxy answers 200 for it
        final ServerSocket internet = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Reads one chunk of each request and answers 200 with an empty body; once the socket is
        // closed, accept throws and isClosed ends the loop.
        Thread answering = new Thread(() -> {
            while (!internet.isClosed()) {
                try (Socket c = internet.accept()) {
                    c.getInputStream().read(new byte[4096]);
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                } catch (IOException e) {
                    // closed
                }
            }
        });
        answering.start();
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("www.google.com".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", internet.getLocalPort())) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            ((EditText) checker.findViewById(R.id.et_url)).setText(address);
            ConnectivityManager cm = (ConnectivityManager) session.app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Robolectric reports a connected Wi-Fi network, so the checker goes on to probe the
            // addresses.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            checker.findViewById(R.id.btn_check).performClick();
            final TextView status = checker.findViewById(R.id.tv_stat);
            // The status view becomes visible only when the check ends; the wait allows up to 15
            // seconds.
            AppSession.waitFor(15000, () -> status.getVisibility() == View.VISIBLE);
            assertEquals(checker.getString(R.string.wifi_ok), status.getText().toString());
        } finally {
            // Restores the previous selector and closes the socket, which also ends the answering
            // thread.
            ProxySelector.setDefault(old);
            internet.close();
        }

        // The neutral button of the same dialog puts back the default address from the resources.
        checker.onOptionsItemSelected(new RoboMenuItem(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppSession.idle(100);
        assertEquals(checker.getString(R.string.server_def_address), AppHelper.getUserString("ServerAddress", ""));
    }

    @Test
    public void downloadAllThenOnlyTheChangedRow() throws Exception {
        UserPagenew main = (UserPagenew) session.login("ali", "ali123");
        // The first download fetches every row, so local counts equal the server's counts.
        syncPage(main, R.id.btnSyncDownload);
        assertEquals(session.server.rows("tblProducts").size(), count("tblProducts", "1=1"));
        assertEquals(session.server.rows("tblCustomers").size(), count("tblCustomers", "1=1"));

        // Changes only row 2 on the server, leaving the other rows as they were.
        session.server.updateRow("tblProducts", 2, Map.of("Name", "ماست کم چرب"));
        // a local mark on another row (a column out of the checksum): a full download would wipe it
        AppHelper.getProductTable().getWritableDatabase().execSQL("update tblProducts set Description='local' where idProduct=3");
        // The second download brings just the changed row: row 2 gets the new name and row 3 keeps
        // its local Description.
        syncPage(main, R.id.btnSyncDownload);
        assertEquals(1, count("tblProducts", "idProduct=2 and Name='ماست کم چرب'"));
        assertEquals(1, count("tblProducts", "idProduct=3 and Description='local'"));
    }

    @Test
    public void sendPendingGpsAndActivities() throws Exception {
        UserPagenew main = (UserPagenew) session.login("ali", "ali123");
        // Leaves one unsent GPS fix and one unsent activity before the send.
        pendingGpsAndActivity();
        syncPage(main, R.id.btnSyncSend);
        JsonObject sent = last(session.server.rows("tblActivity"));
        assertEquals("test visit note", sent.get("Content").getAsString());
        // The local activity is marked sent and carries the id the server gave it.
        assertEquals(1, count("tblActivity", "Content='test visit note' and IsSent=1 and idActivity=" + sent.get("idActivity").getAsInt()));
        assertFalse(session.server.rows("gpspositions").isEmpty());
        // The checksum was above zero with the fix pending and drops back to 0 once the fix has
        // gone to the server.
        assertEquals(0, new GpsLocationTable(session.app).computeChecksum());
    }

    @Test
    public void version905OpensForceUpdateWhichSendsAndDownloads() throws Exception {
        session.login("ali", "ali123");
        pendingGpsAndActivity();
        // A minimum client version above the app's own makes the next login answer 905.
        session.server.getStore().document("company").addProperty("minClientVersion", 99999999);
        Activity force = session.login("ali", "ali123");
        assertEquals(ForceUpdateActivity.class, force.getClass());
        DownloadManager dm = (DownloadManager) session.app.getSystemService(Activity.DOWNLOAD_SERVICE);
        // The force-update screen must queue a DownloadManager request within 30 seconds.
        boolean started = AppSession.waitFor(30000, () -> shadowOf(dm).getRequestCount() > 0);
        assertTrue(started);
        List<String> seen = session.server.getRequests();
        // lastIndexOf compares the latest entries, so the user-log post must come after the most
        // recent 905 login.
        assertTrue(seen.toString(), seen.lastIndexOf("POST login/userlog ali") > seen.lastIndexOf("LOGIN-905 ali"));
        assertTrue(session.server.getRequests().contains("LOGIN-905 ali"));
        // The pending activity reached the server and no local activity is left unsent.
        assertEquals("test visit note", last(session.server.rows("tblActivity")).get("Content").getAsString());
        assertEquals(0, count("tblActivity", "IsSent<>1"));
    }

    // ---------------------------------------------------------------- helpers

    private void pendingGpsAndActivity() {
        // A fix with 5 m accuracy and the current time, stored as one pending row.
        Location fix = new Location("gps");
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        new GpsLocationTable(session.app).insertLocation(new AddressResolver(fix));
        AppHelper.getWorkOrderStore().log(ptc.sfa.new1.Classes.ActivityType.log_InternetConnected.getCode(), "test visit note");
        // (the app may send the activity at once in the background; the sync sends what is left)
        assertEquals(1, count("tblActivity", "Content='test visit note'"));
        // A positive checksum shows the GPS table holds the pending fix.
        assertTrue(new GpsLocationTable(session.app).computeChecksum() > 0);
    }

    /** Opens the sync page of the main screen, clicks one of its buttons and waits for the outcome. */
    private void syncPage(UserPagenew main, int button) throws Exception {
        // Idling lets the fragment transaction that shows the sync page run before the page is
        // looked up.
        main.showUpdate();
        AppSession.idle(300);
        // get throws if no UpdateFragment was added, failing the test at this point.
        UpdateFragment page = (UpdateFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpdateFragment).findFirst().get();
        page.contentView.findViewById(button).performClick();
        final TextView log = page.contentView.findViewById(R.id.tvSyncLog);
        // The sync log stays empty until the sync ends; up to 120 seconds are allowed, and then
        // the text must be exactly the finish message.
        AppSession.waitFor(120000, () -> log.getText().length() > 0);
        assertEquals(main.getString(R.string.updatefinish), log.getText().toString());
    }

    private int count(String table, String where) {
        // Queries every table through the product store's database, so each counted table must
        // live in that same database; table and condition are pasted into the SQL as given.
        try (Cursor c = AppHelper.getProductTable().getReadableDatabase().rawQuery("select count(*) from " + table + " where " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Fails on an empty list; otherwise returns the row the server holds last in list order.
     */
    private static JsonObject last(List<JsonObject> rows) {
        assertFalse(rows.isEmpty());
        return rows.get(rows.size() - 1);
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when there is
     * none; the loop runs only for ViewGroups.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /**
     * Collects the text of every TextView in pre-order, one per line; buttons and edit fields
     * count as TextViews too.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
