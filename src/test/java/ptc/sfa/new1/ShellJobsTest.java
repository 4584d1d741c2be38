/* Jobs of the main screen and the app's shell, each from the login screen against the stand-in. */
package ptc.sfa.new1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.KeyEvent;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.settings.SettingsActivity;
import testsupport.AppSession;
import testsupport.FreshProcess;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShellJobsTest {
    /**
     * The rule wraps every test, and JUnit runs it around setUp and tearDown, so the reset it
     * makes is already in place when setUp checks AppHelper's statics.
     */
    @Rule
    public FreshProcess fresh = new FreshProcess();
    /**
     * Opened in setUp and closed in tearDown, so each test gets its own session; it supplies the
     * login, its server's received rows, the app, the download and the idle and waitFor helpers
     * used below.
     */
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        // FreshProcess also clears AppHelper's one static with an initializer; a new process has it
        if (AppHelper.dateHelper == null) {
            // Created only when the reset left it null, so a value that survived is not replaced.
            AppHelper.dateHelper = new jalali.calendar.util.DateHelper();
        }
        // Comes after the static is restored, because the session's start runs app code that may
        // read it.
        session = AppSession.start();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test never starts on this test's session.
        session.close();
    }

    private UserPagenew login() throws Exception {
        // session.login returns whatever screen follows the login.
        Activity main = session.login("ali", "ali123");
        // Checked before the cast, so a failed login stops here with the wrong class named rather
        // than with a ClassCastException.
        assertEquals(UserPagenew.class, main.getClass());
        return (UserPagenew) main;
    }

    /** Chooses a drawer item as a tap would; returns the page or screen it opened. */
    static String open(UserPagenew main, int id) throws Exception {
        // The drawer's menu is reached through the NavigationView; its header view is used further
        // down for the picture and the gear.
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // getNextStartedActivity removes the oldest pending intent, so the empty loop drains the
        // queue; without it an intent from an earlier tap would be read below as this item's
        // screen.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before this tap
        }
        // Runs the item's selection through the menu, as a tap does; flag 0 asks for no special
        // handling.
        nav.getMenu().performIdentifierAction(id, 0);
        // Lets the main looper run work the item posted, such as a fragment transaction, before
        // the result is read.
        AppSession.idle(300);
        Intent started = shadowOf(main).getNextStartedActivity();
        // A started screen is checked first, because the old fragment stays in the container when
        // an item opens a screen instead of a page.
        if (started != null) {
            // The greedy pattern removes everything up to the last dot, so a short name such as
            // ".customers.CustomerActivity" becomes "CustomerActivity".
            return started.getComponent().getShortClassName().replaceFirst(".*\\.", "");
        }
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.my_fragmentcontainer);
        // "none" is returned when the container holds no fragment, so that case shows up in the
        // comparison instead of as a NullPointerException.
        return page == null ? "none" : page.getClass().getSimpleName();
    }

    @Test
    public void drawerListsItsItemsAndEachOpensItsPage() throws Exception {
        UserPagenew main = login();
        // After login the container already holds the company page, which is the state the
        // menu_home item must bring back at the end of the loop.
        assertEquals("CompanyFragment", main.getSupportFragmentManager().findFragmentById(R.id.my_fragmentcontainer).getClass().getSimpleName());
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // A one-element array lets the anonymous listener write a value the test can read; -1
        // stays when the drawer's state never changes.
        final int[] moved = {-1};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                moved[0] = state;
            }
        });
        // Recorded before the key so the check below can accept either direction of the toggle.
        boolean wasOpen = drawer.isDrawerOpen(Gravity.LEFT);
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        AppSession.idle(500);
        // the Menu key toggles the drawer: it flips, or is set opening (Robolectric draws no frames to end the slide)
        java.lang.reflect.Field openState = DrawerLayout.LayoutParams.class.getDeclaredField("openState");
        openState.setAccessible(true);
        int state = openState.getInt(main.findViewById(R.id.navigation_view).getLayoutParams());
        // Any one of three signs passes: the open state flipped, the listener saw the settling
        // state, or a closed drawer's flags carry the opening bit (value 2). The message prints
        // all three values for a failure.
        assertTrue(wasOpen + " " + moved[0] + " " + state, drawer.isDrawerOpen(Gravity.LEFT) != wasOpen
                || moved[0] == DrawerLayout.STATE_SETTLING || (!wasOpen && (state & 2) != 0));

        // A LinkedHashMap keeps insertion order, so both maps print in the same order. Home goes
        // last so the container ends on the company page it started with.
        Map<Integer, String> expected = new LinkedHashMap<>();
        expected.put(R.id.menu_activities, "NewActivityFragment");
        expected.put(R.id.menu_visitor_dashboard, "VisitorDashboard");
        expected.put(R.id.menu_customers, "CustomerActivity");
        expected.put(R.id.menu_products, "ProductActivity2");
        expected.put(R.id.menu_orders, "OrdersListBasic");
        expected.put(R.id.menu_history, "OrdersListCustom");
        expected.put(R.id.menu_cheque_review, "ChequeReviewActivity");
        expected.put(R.id.menu_deliver_tasvieh, "DeliverTasviehClientActivity");
        expected.put(R.id.menu_report_builder, "ReportGenerator");
        expected.put(R.id.menu_reports, "Reportlist");
        expected.put(R.id.menu_forms, "FormFragment");
        expected.put(R.id.menu_files, "Bank");
        expected.put(R.id.menu_update, "UpdateFragment");
        expected.put(R.id.menu_home, "CompanyFragment");
        Map<Integer, String> seen = new LinkedHashMap<>();
        // Each call drains the queue first, so a screen started by one item is never counted for
        // the next.
        for (int id : expected.keySet()) {
            seen.put(id, open(main, id));
        }
        // Comparing the printed maps reports every mismatched item in one failure instead of
        // stopping at the first.
        assertEquals(expected.toString(), seen.toString());
        // the products page builds its grid: the warehouse and order kind come with the intent ("set")
        NavigationView drawerMenu = main.findViewById(R.id.navigation_view);
        // Tapped without draining: the last item in the loop (home) starts no screen and open
        // drained before it, so the next intent in the queue is this one.
        drawerMenu.getMenu().performIdentifierAction(R.id.menu_products, 0);
        Intent products = shadowOf(main).getNextStartedActivity();
        // The products screen needs this extra; without it the build on the next line would run
        // without its warehouse and order kind.
        assertNotNull(products.getSerializableExtra("set"));
        // Building the screen with the same intent runs its grid setup, so a failure there fails
        // this test.
        org.robolectric.Robolectric.buildActivity(ProductActivity2.class, products).setup();
        AppSession.idle(500);

        // the header: the picture opens the visitor's picture page, the gear the settings screen
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // Header view 0 is the drawer's header; clicking it replaces the page in the container
        // instead of starting a screen.
        nav.getHeaderView(0).performClick();
        AppSession.idle(300);
        assertEquals("VisitorPicFragment", main.getSupportFragmentManager().findFragmentById(R.id.my_fragmentcontainer).getClass().getSimpleName());
        nav.getHeaderView(0).findViewById(R.id.iv_setting).performClick();
        // The gear starts a screen, which is read from the queue rather than from the container.
        assertEquals(ptc.sfa.new1.settings.SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the sync item sends and downloads behind its dialog, then tells the result
        open(main, R.id.menu_sync);
        // Waits up to 60 seconds for the finishing toast, since the upload and download run off
        // the main thread.
        AppSession.waitFor(60000, () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && main.getString(R.string.updatefinish).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Repeated after the wait so a timeout fails with the toast text that was actually shown.
        assertEquals(main.getString(R.string.updatefinish), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enterCompanyWaitLeaveSavesTheVisitWithTheTimerAndSyncSendsIt() throws Exception {
        UserPagenew main = login();
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // The first tap starts a company visit, and the item's title becomes the visit's running
        // time as hours:minutes:seconds.
        nav.getMenu().performIdentifierAction(R.id.menu_CompanyEnter, 0);
        // About 2.5 seconds pass, which shows as 00:00:02; the pattern accepts 1 to 4 seconds so
        // that rounding or a late tick does not fail it.
        AppSession.idle(2500);
        String title = nav.getMenu().findItem(R.id.menu_CompanyEnter).getTitle().toString();
        assertTrue(title, title.matches("00:00:0[1-4]"));

        // A second tap on the same item asks, in a dialog, whether to leave.
        nav.getMenu().performIdentifierAction(R.id.menu_CompanyEnter, 0);
        AppSession.idle(100);
        androidx.appcompat.app.AlertDialog leave = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String asked = ((android.widget.TextView) leave.findViewById(android.R.id.message)).getText().toString();
        // The pattern pins the time between the message's fixed words. The company name after them
        // may be anything.
        assertTrue(asked, asked.matches("شما 00:00:0\\d در شرکت .*"));   // the spaces around the time stay
        // The positive button confirms leaving; that saves the visit and puts the item's starting
        // title back.
        leave.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(100);
        assertEquals(main.getString(R.string.companyEnter), nav.getMenu().findItem(R.id.menu_CompanyEnter).getTitle().toString());
        // Type 7 is the kind of row this visit is saved as, found as the newest such row.
        String[] row = activityRow("Type=7");
        assertEquals(main.getString(R.string.entrance_company), row[0]);
        // Start and end are compared as text, which orders them correctly only while both are
        // written in the same fixed-width form.
        assertTrue(row[1] + " .. " + row[2], row[1].compareTo(row[2]) < 0);

        open(main, R.id.menu_sync);
        // The sync sends tblActivity rows to the session's server; the wait ends when the server
        // has at least one.
        AppSession.waitFor(60000, () -> !session.server.rows("tblActivity").isEmpty());
        // The extra idle lets the rest of the upload reach the server before its last row is read.
        AppSession.idle(500);
        JsonObject sent = last(session.server.rows("tblActivity"));
        assertEquals(7, sent.get("Type").getAsInt());
        // The sent row must carry the same start time that was saved on the device, so a visit's
        // time survives the trip unchanged.
        assertEquals(row[1], sent.get("StartTime").getAsString());
    }

    @Test
    public void mainScreenClosedStopsListeningForGpsSwitchesAndItsVisitTimer() throws Exception {
        UserPagenew main = login();
        // Counted after login, so the screen the login opened is already part of the base.
        int before = gpsSwitchListeners();
        // A second main screen is built through its whole setup with the same intent.
        org.robolectric.android.controller.ActivityController<UserPagenew> c =
                org.robolectric.Robolectric.buildActivity(UserPagenew.class, main.getIntent()).setup();
        AppSession.idle(300);
        // Building the screen must register exactly one more GPS-switch receiver.
        assertEquals(before + 1, gpsSwitchListeners());
        // a company visit's timer runs; closing the screen stops it from counting on the closed screen
        NavigationView nav = c.get().findViewById(R.id.navigation_view);
        // The timer runs on the second screen, so closing that screen is what must stop it.
        nav.getMenu().performIdentifierAction(R.id.menu_CompanyEnter, 0);
        AppSession.idle(1500);
        // The full pause, stop and destroy; after it the receiver count is back to the base, so
        // the screen unregisters what it registered.
        c.pause().stop().destroy();
        assertEquals(before, gpsSwitchListeners());
        AppSession.idle(300);
        // The menu object of the closed screen stays readable, so its title shows where the timer
        // stopped.
        String shown = nav.getMenu().findItem(R.id.menu_CompanyEnter).getTitle().toString();
        assertTrue(shown, shown.matches("00:00:0\\d"));
        // Another 2.5 seconds pass; an unchanged title shows the timer no longer updates the
        // closed screen.
        AppSession.idle(2500);
        assertEquals(shown, nav.getMenu().findItem(R.id.menu_CompanyEnter).getTitle().toString());
    }

    /** How many GPS on/off receivers the app's screens have registered. */
    static int gpsSwitchListeners() {
        // Only ProvidersChangedReceiver instances are counted; other receivers the app registers
        // do not change the number.
        int n = 0;
        // The receivers are read from the application's shadow, where registrations made through
        // each screen are recorded.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof ptc.sfa.new1.receiver.ProvidersChangedReceiver) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void workDayStartAndEndSavesTheRecordWithThePosition() throws Exception {
        UserPagenew main = login();
        // Both providers get the position before the first tap, so it can be read when the
        // work-day record is saved.
        hostLocation(35.7, 51.4);
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // The first tap starts the work day and the item's title turns to its exit text.
        nav.getMenu().performIdentifierAction(R.id.menu_StartWork, 0);
        // Gives the position lookup time to finish before the title is read.
        AppSession.idle(1500);
        assertEquals(main.getString(R.string.WorkExit), nav.getMenu().findItem(R.id.menu_StartWork).getTitle().toString());
        // The second tap ends the day, and the title goes back to the enter text.
        nav.getMenu().performIdentifierAction(R.id.menu_StartWork, 0);
        AppSession.idle(300);
        assertEquals(main.getString(R.string.WorkEnter), nav.getMenu().findItem(R.id.menu_StartWork).getTitle().toString());
        // Type 8 is the kind of row the work day is saved as.
        String[] row = activityRow("Type=8");
        assertEquals(main.getString(R.string.work_hour), row[0]);
        // Start may equal end when both taps fall in the same second; "-1" as the start would mean
        // no start time was written.
        assertTrue(row[1] + " .. " + row[2], row[1].compareTo(row[2]) <= 0 && !row[1].equals("-1"));
        // The saved latitude and longitude come back as text equal to the simulated position.
        assertEquals("35.7", row[3]);
        assertEquals("51.4", row[4]);
    }

    @Test
    public void settingsChangedAreKeptAndReadByTheirCode() throws Exception {
        UserPagenew main = login();
        // The intent comes from the header's gear, the same way the user opens the screen.
        Intent open = settingsIntent(main);
        org.robolectric.android.controller.ActivityController<SettingsActivity> c =
                org.robolectric.Robolectric.buildActivity(SettingsActivity.class, open).setup();
        // Two switches are toggled and the timeout is set to 35. The checks below expect both
        // switches to end up on, so this relies on each one starting off.
        SettingsActivity settings = c.get();
        ((android.widget.CompoundButton) settings.findViewById(R.id.set_pref_zip)).performClick();
        ((android.widget.EditText) settings.findViewById(R.id.set_pref_findMeTimeout)).setText("35");
        ((android.widget.CompoundButton) settings.findViewById(R.id.set_pref_capture_factor)).performClick();
        // Closing runs pause, stop and destroy, so whichever of these steps writes the values has
        // run before the screen is reopened.
        c.pause().stop().destroy();

        // A new screen built from the same intent shows the values read back from storage.
        settings = org.robolectric.Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertTrue(((android.widget.CompoundButton) settings.findViewById(R.id.set_pref_zip)).isChecked());
        assertEquals("35", ((android.widget.EditText) settings.findViewById(R.id.set_pref_findMeTimeout)).getText().toString());
        // the readers: the location fetcher's timeout and the sync's zipped exchange
        java.lang.reflect.Field timeout = ptc.sfa.new1.location.LocationFetcher.class.getDeclaredField("timeoutSeconds");
        timeout.setAccessible(true);
        assertEquals(35, timeout.getInt(new ptc.sfa.new1.location.LocationFetcher(main, null)));
        // The false default makes a missing key fail the check instead of passing it.
        assertTrue(AppHelper.getPrefBoolean("pref_zip", false));
        // the basket reads the invoice-photo switch through AppHelper.getBoolean
        assertTrue(AppHelper.getBoolean("pref_capture_factor", false));
    }

    static Intent settingsIntent(UserPagenew main) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // The gear is inside header view 0.
        nav.getHeaderView(0).findViewById(R.id.iv_setting).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The class is checked here, so an intent left in the queue from an earlier start fails at
        // this point rather than opening the wrong screen.
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    /** Draws a pattern through the dots (row * 3 + column) of the screen's lock pattern view. */
    static void draw(Activity screen, int... cells) {
        // The view must exist on the given screen; otherwise pv is null and the next line throws.
        android.view.View pv = screen.findViewById(R.id.lock_pattern_view);
        // Robolectric does not lay views out, so a zero width gets a 300 by 300 box; a view that
        // already has a size keeps it.
        if (pv.getWidth() == 0) {
            pv.layout(0, 0, 300, 300);
        }
        // One down time is shared by all events, and each event is 10 ms later than the one
        // before.
        long t = android.os.SystemClock.uptimeMillis();
        // h is one cell's side, taken from the shorter side so that the grid fits; at 300 by 300
        // it is 100.
        float h = Math.min(pv.getWidth(), pv.getHeight()) / 3f;
        for (int i = 0; i < cells.length; i++) {
            // Each point is the centre of its cell: column = cell % 3, row = cell / 3. Cell 5 is
            // column 2, row 1, so with no padding it lands at x 250, y 150.
            float x = pv.getPaddingLeft() + h * (cells[i] % 3 + 0.5f);
            float y = pv.getPaddingTop() + h * (cells[i] / 3 + 0.5f);
            // The first point is a press and each later one a move, so the view sees a single
            // stroke.
            pv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10,
                    i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift is at the last cell's centre; an empty cells list has no last cell and throws
        // ArrayIndexOutOfBoundsException here.
        float x = pv.getPaddingLeft() + h * (cells[cells.length - 1] % 3 + 0.5f);
        float y = pv.getPaddingTop() + h * (cells[cells.length - 1] / 3 + 0.5f);
        pv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + cells.length * 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void lockPatternSetThenAskedAfterRestartWrongRefusedRightLetsIn() throws Exception {
        // The login saves its details, because after the restart below the login screen's
        // automatic login only goes on with them.
        UserPagenew main = loginSaved();
        SettingsActivity settings = org.robolectric.Robolectric.buildActivity(SettingsActivity.class, settingsIntent(main)).setup().get();
        // Turning the lock on does not set it right away: the settings screen asks the pattern
        // screen for a result.
        settings.findViewById(R.id.set_pref_lock).performClick();
        Intent ask = askedFor(settings, ptc.sfa.new1.Classes.SetLockPatternActivity.class);
        assertEquals(ptc.sfa.new1.Classes.SetLockPatternActivity.class.getName(), ask.getComponent().getClassName());
        // The pattern screen is built by hand from the asked intent, since Robolectric starts no
        // screen on its own.
        Activity set = org.robolectric.Robolectric.buildActivity(ptc.sfa.new1.Classes.SetLockPatternActivity.class, ask).setup().get();
        // The same five-cell pattern is drawn and confirmed twice; the checks below expect the
        // screen to finish with RESULT_OK only after the second matching round.
        draw(set, 0, 1, 2, 5, 8);
        set.findViewById(R.id.process_btn).performClick();
        draw(set, 0, 1, 2, 5, 8);
        set.findViewById(R.id.process_btn).performClick();
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // The result is handed back by hand; only then is the lock switch checked.
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(((android.widget.CompoundButton) settings.findViewById(R.id.set_pref_lock)).isChecked());

        // a new process: the login screen asks for the pattern before the saved login goes on
        AppSession.idle(1000);
        // Closing the main screen and building a new login screen stands for the app starting
        // again.
        main.finish();
        // The login screen built on the next line runs with debug mode switched off.
        ptc.sfa.new1.Classes.AppConfig.isDebugMode = false;
        HomePage home = org.robolectric.Robolectric.buildActivity(HomePage.class).setup().get();
        AppSession.idle(300);
        // The new login screen asks for the pattern before its saved login goes on.
        Intent verify = askedFor(home, ptc.sfa.new1.Classes.VerifyLockPatternActivity.class);
        assertEquals(ptc.sfa.new1.Classes.VerifyLockPatternActivity.class.getName(), verify.getComponent().getClassName());
        Activity lock = org.robolectric.Robolectric.buildActivity(ptc.sfa.new1.Classes.VerifyLockPatternActivity.class, verify).setup().get();
        // A different pattern leaves the screen open, and the tip counts the wrong try; the check
        // only looks for a "1" in it.
        draw(lock, 0, 3, 6, 7, 8);
        assertTrue(!lock.isFinishing());
        String tip = ((android.widget.TextView) lock.findViewById(R.id.tip_textview)).getText().toString();
        assertTrue(tip, tip.contains("1"));
        // The saved pattern is accepted and the screen finishes.
        draw(lock, 0, 1, 2, 5, 8);
        assertTrue(lock.isFinishing());
        // The lock screen's own result code is passed back, so a refusal would not start the main
        // screen.
        shadowOf(home).receiveResult(verify, shadowOf(lock).getResultCode(), null);
        AppSession.idle(300);
        Intent next = shadowOf(home).getNextStartedActivity();
        // After the right pattern the login screen starts the main screen without the name and
        // password being typed in.
        assertEquals(UserPagenew.class.getName(), next.getComponent().getClassName());
    }

    /** The last screen asked for a result (Robolectric keeps one list for the whole app: earlier starts are skipped). */
    static Intent askedFor(Activity screen, Class<?> type) {
        // Every queued intent is read and the last match kept, so a screen asked for twice gives
        // the newer intent.
        Intent found = null;
        StringBuilder seen = new StringBuilder();
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            // All intents are collected for the failure message, including ones that did not
            // match.
            seen.append(i).append(' ');
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // On failure the message lists the started intents, whether the latest dialog shows and
        // its text, the stored last version and the lock switch, which is what decides whether the
        // login screen asks for a screen.
        assertNotNull(type.getName() + " was not started; seen " + seen + "; dialog " + (d == null ? "none" : d.isShowing() + texts(d.getWindow().getDecorView()))
                + "; LastVersion " + AppHelper.getStringPref("LastVersion", "?") + " lock " + AppHelper.getPrefBoolean("pref_lock", false), found);
        return found;
    }

    /** Logs in with "save login" on, as the lock pattern's auto-login needs. */
    private UserPagenew loginSaved() throws Exception {
        // The login screen is driven directly instead of through session.login, so that the
        // save-login box can be ticked first.
        HomePage home = org.robolectric.Robolectric.buildActivity(HomePage.class).setup().get();
        AppSession.idle(300);
        ((android.widget.EditText) home.findViewById(R.id.editText1)).setText("ali");
        ((android.widget.EditText) home.findViewById(R.id.editText2)).setText("ali123");
        ((android.widget.CompoundButton) home.findViewById(R.id.chksave)).setChecked(true);
        home.findViewById(R.id.btnLogin).performClick();
        // peekNextStartedActivity leaves the intent in the queue; it is taken on the next line.
        AppSession.waitFor(60000, () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // A missing intent fails with the latest toast and dialog text, which is where a refused
        // login shows its reason.
        assertNotNull("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "; dialog "
                + (d == null ? "none" : d.isShowing() + texts(d.getWindow().getDecorView())), next);
        assertEquals(UserPagenew.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the login's intent, so it gets the extras the login
        // passed.
        UserPagenew main = org.robolectric.Robolectric.buildActivity(UserPagenew.class, next).setup().get();
        AppSession.idle(300);
        return main;
    }

    @Test
    public void changeLogAfterAVersionChangeAndCloseReturnsToLogin() throws Exception {
        // A first login leaves a user and a main screen behind, so the next start follows a
        // previous run.
        login();
        // Stored synchronously, so the login screen built next already reads 51800 as the last
        // version and treats this start as following a version change.
        AppHelper.putUserStringSync("LastVersion", "51800");
        HomePage home = org.robolectric.Robolectric.buildActivity(HomePage.class).setup().get();
        // Read from this screen's resources before the wait, so the text in the dialog is compared
        // with the resource in use.
        final String termsText = home.getString(R.string.msg_5_18_0_new_location);
        // The dialog is waited for, up to 5 seconds, instead of being taken at once, because it is
        // shown after the login screen's setup.
        assertTrue(AppSession.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(termsText)));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(300);
        // Accepting the dialog makes the login screen ask for the change log screen's result.
        Intent log = askedFor(home, com.lorlevik.changelog.ChangeLogActivity.class);
        assertEquals(com.lorlevik.changelog.ChangeLogActivity.class.getName(), log.getComponent().getClassName());
        Activity changes = org.robolectric.Robolectric.buildActivity(com.lorlevik.changelog.ChangeLogActivity.class, log).setup().get();
        AppSession.idle(300);
        String shown = texts(changes.getWindow().getDecorView());
        // The log must list both the newest entry and the 5.18.0 entry.
        assertTrue(shown, shown.contains("5.19.7") && shown.contains("5.18.0"));
        // The screen's button closes it.
        changes.findViewById(R.id.btn).performClick();
        assertTrue(changes.isFinishing());
        // back on the login screen, which goes on as after any start: shown, or (the salesman came
        // from the main screen and his login is kept) on to the main screen
        shadowOf(home).receiveResult(log, shadowOf(changes).getResultCode(), null);
        AppSession.idle(300);
        Intent next = shadowOf(home).getNextStartedActivity();
        // With no screen started the login screen must stay open; if one was started, it must be
        // the main screen.
        assertTrue(String.valueOf(next), next == null ? !home.isFinishing()
                : next.getComponent().getClassName().equals(UserPagenew.class.getName()));
    }

    static String texts(android.view.View v) {
        // Walks the tree depth first, a parent's text before its children's, with a line break
        // after each TextView's text; buttons are TextViews, so their labels are included too.
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        // A TextView is not a ViewGroup, so each view adds either its own text or its children's,
        // never both.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void filesPageListsTheDownloadedFileAndATapHandsItToAViewer() throws Exception {
        UserPagenew main = login();
        // The download fetches the file list, and one file is marked as downloaded.
        assertTrue(session.download());
        assertEquals(1, count("files", "isDownloaded = 1"));
        // The files item opens the Bank page inside the container.
        assertEquals("Bank", open(main, R.id.menu_files));
        // The page's root view is the ListView, so getView is cast directly.
        android.widget.ListView list = (android.widget.ListView)
                main.getSupportFragmentManager().findFragmentById(R.id.my_fragmentcontainer).getView();
        // The first item's text is the file's title and description joined by a line break.
        assertEquals("راهنمای تخفیف ها\nاسناد فروش - شرح تخفیف های جاری", list.getAdapter().getItem(0));
        // A click on the first row hands the file to a viewer chosen by its plain-text type.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " text/plain", view.getAction() + " " + view.getType());
        // The file must exist under the base path and have content; length is 0 for a missing
        // file, so this also catches that case.
        assertTrue(new java.io.File(ptc.sfa.new1.Classes.AppConfig.getBasePath() + "Files/offers-guide.txt").length() > 0);
    }

    @Test
    public void helpPageOpensInTheBrowserThroughTheWikiScreen() throws Exception {
        login();
        // Called with no screen in the middle, so the intent lands in the application's shadow
        // queue instead of a screen's.
        AppHelper.openWiki("help");
        Intent wiki = shadowOf(session.app).getNextStartedActivity();
        assertEquals(WikiWebViewActivity.class.getName(), wiki.getComponent().getClassName());
        // The wiki screen only forwards: it starts the browser and closes.
        Activity screen = org.robolectric.Robolectric.buildActivity(WikiWebViewActivity.class, wiki).setup().get();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address is the default wiki address with the page name added at the end.
        assertEquals(screen.getString(R.string.wiki_Default_Url) + "help", page.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newerVersionOnTheServerShowsTheDialogAndTheDirectLinkDownloads() throws Exception {
        // The server's data is copied into a temp directory so the edited version file changes no
        // shared files.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("h-data");
        java.nio.file.Path from = java.nio.file.Paths.get("stubs/server/data");
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                // Paths are resolved through text, so the source and target path types do not need
                // to belong to the same file system.
                java.nio.file.Path to = data.resolve(from.relativize(f).toString());
                if (java.nio.file.Files.isDirectory(f)) {
                    java.nio.file.Files.createDirectories(to);
                } else {
                    java.nio.file.Files.copy(f, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        java.nio.file.Path company = data.resolve("company.json");
        // The plain text replace needs the exact spacing; if it fails to match, the file stays
        // unchanged, no dialog appears and the wait below times out.
        java.nio.file.Files.writeString(company, java.nio.file.Files.readString(company).replace("\"lastVersionCode\": 51907", "\"lastVersionCode\": 51999"));
        // A second server serves the edited copy.
        stubserver.StubServer newer = stubserver.StubServer.start(0, data);
        try {
            // Set before login so that the version check goes to the new server.
            AppHelper.putUserStringSync("ServerAddress", newer.getBaseUrl());
            UserPagenew main = login();
            // The dialog appears after the version request returns, so it is waited for, up to 20
            // seconds.
            AppSession.waitFor(20000, () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            // The request log shows the check really reached this server.
            assertTrue(newer.getRequests().toString(), newer.getRequests().contains("POST version"));
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            String shown = texts(dialog.getWindow().getDecorView());
            assertTrue(shown, shown.contains("51999") && shown.contains(main.getString(R.string.download_via_direct_link)));
            // The neutral button is the direct link: it downloads the package and then starts its
            // install.
            dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
            AppSession.waitFor(20000, () -> shadowOf(main).peekNextStartedActivity() != null);
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
            // read returns -1 for an empty stream, so 0 or more means the provider served at least
            // one byte.
            assertTrue(session.app.getContentResolver().openInputStream(install.getData()).read() >= 0);
            // the market button opens the app's store page
            main.onUpdateAvailable(51999, 51907, 0, "");
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            AppSession.idle(100);
            assertEquals("market://details?id=ptc.sfa.enterprise", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            // In finally, so the server stops even when a check fails.
            newer.stop();
        }
    }

    @Test
    public void companionProviderAnswersWithTheAppsRowsAndANetworkChangeIsRecorded() throws Exception {
        login();
        // A position with small accuracy and the current time.
        Location fix = new Location("gps");
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Saved through the app's location table, so the provider query below reads the same
        // store.
        new ptc.sfa.new1.Classes.GpsLocationTable(session.app).insertLocation(new ptc.sfa.new1.Classes.AddressResolver(fix));
        // The query goes through the content resolver and so through the app's provider, as a
        // companion app would.
        try (Cursor c = session.app.getContentResolver().query(ptc.sfa.new1.Classes.CPClass.LOCATION_URI, null, null, null, null)) {
            assertNotNull(c);
            // moveToLast is true only when there is at least one row.
            assertTrue(c.moveToLast());
            assertTrue(String.valueOf(c.getCount()), c.getCount() > 0);
        }

        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        // The stored status is set to disconnected first, so the connected broadcast is a change
        // that gets recorded.
        AppHelper.putUserStringSync("INTERNET_CONNECTION_STATUS", "DISCONNECTED");
        // The old connectivity broadcast with the network info extra, which the app's receiver
        // reads.
        session.app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, info));
        AppSession.idle(300);
        // activityRow fails when no connected-log row exists, so this line is the check.
        activityRow("Type=" + ptc.sfa.new1.Classes.ActivityType.log_InternetConnected.getCode());
        assertEquals("CONNECTED", AppHelper.getStringPref("INTERNET_CONNECTION_STATUS", ""));
    }

    @Test
    public void anotherUserAsksToDropAndYesBacksUpAndRecreatesEmptyTables() throws Exception {
        login();
        // A row the first user made; the quote is doubled in the SQL literal below.
        AppHelper.getWorkOrderStore().log(ptc.sfa.new1.Classes.ActivityType.log_InternetConnected.getCode(), "ali's note");
        assertEquals(1, count("tblActivity", "Content='ali''s note'"));
        // A new login screen stands for the next user's login on the same device.
        HomePage home = org.robolectric.Robolectric.buildActivity(HomePage.class).setup().get();
        AppSession.idle(300);
        ((android.widget.EditText) home.findViewById(R.id.editText1)).setText("sara");
        ((android.widget.EditText) home.findViewById(R.id.editText2)).setText("sara123");
        // A different user at login makes the screen ask to drop the old user's data.
        home.findViewById(R.id.btnLogin).performClick();
        androidx.appcompat.app.AlertDialog drop = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String asked = texts(drop.getWindow().getDecorView());
        assertTrue(asked, asked.contains(home.getString(R.string.drop_dialog_msg_user)));
        drop.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a backup file exists and the table is back and empty; countOrMinus gives -1
        // while the table is missing, so the wait cannot end in the middle of the drop.
        AppSession.waitFor(60000, () -> new java.io.File(ptc.sfa.new1.Classes.AppConfig.backupPath).list() != null
                && new java.io.File(ptc.sfa.new1.Classes.AppConfig.backupPath).list().length > 0 && countOrMinus("tblActivity") == 0);
        String[] backups = new java.io.File(ptc.sfa.new1.Classes.AppConfig.backupPath).list();
        // The backup's file name starts with "sfav".
        assertTrue(java.util.Arrays.toString(backups), java.util.Arrays.stream(backups).anyMatch(n -> n.startsWith("sfav")));
        // The first user's row is gone from the new table.
        assertEquals(0, count("tblActivity", "Content='ali''s note'"));
        // then the new user's login goes on (its background work must not run into the next test)
        assertTrue(AppSession.waitFor(60000, () -> shadowOf(home).peekNextStartedActivity() != null));
        // The new user's login goes on to the main screen and is stored as the last user.
        assertEquals(UserPagenew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("sara", AppHelper.getStringPref("LastUserID", ""));
    }

    /** The rows of the table, or -1 while it is being dropped and created again. */
    static int countOrMinus(String table) {
        try {
            // "1=1" matches every row.
            return count(table, "1=1");
        } catch (android.database.sqlite.SQLiteException e) {
            // A query on a table that is missing or being rebuilt throws, and that becomes -1.
            return -1;
        }
    }

    static int count(String table, String where) {
        // The table name and where text are put straight into the SQL, so callers pass fixed test
        // strings.
        try (Cursor c = AppHelper.getProductTable().getReadableDatabase().rawQuery("select count(*) from " + table + " where " + where, null)) {
            // count(*) always returns one row, so moveToFirst always has a row to move to.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static void hostLocation(double lat, double lon) {
        // The position is given to the application's location service, which the app's screens
        // read.
        LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // One location per provider, so whichever provider the app asks gets the same place.
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            // Wall time and elapsed time are both current, so the position counts as fresh for a
            // check based on either one.
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            // The provider is enabled before the location is sent to it.
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** Content, StartTime, EndTime, LatitudePoint, LongitudePoint of the last activity row matching where. */
    static String[] activityRow(String where) {
        // Ordering by rowid, newest first, with limit 1 gives the last row inserted that matches
        // where.
        try (Cursor c = AppHelper.getProductTable().getReadableDatabase().rawQuery(
                "select Content, StartTime, EndTime, LatitudePoint, LongitudePoint from tblActivity where " + where
                        + " order by rowid desc limit 1", null)) {
            // A missing row fails with the where text instead of failing on an empty cursor.
            assertTrue("no tblActivity row where " + where, c.moveToFirst());
            return new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
        }
    }

    static JsonObject last(List<JsonObject> rows) {
        // Null and empty lists fail as assertions rather than as exceptions from get.
        assertNotNull(rows);
        assertTrue(!rows.isEmpty());
        // The last row in the list is the last one the server received.
        return rows.get(rows.size() - 1);
    }
}
