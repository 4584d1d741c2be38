/*
 * Checks the app's start-up under Robolectric: the tables HomePage's start creates, the visible
 * login fields and version text, a database upgrade from version 50000, the empty-field checks,
 * the language switch and the logo link. Each test runs in a new process through the FreshProcess
 * rule and builds HomePage with start(), which also runs the work queued on the main looper. The
 * language tests catch the process exit the app asks for by installing a SecurityManager whose
 * checkExit throws ProcessExit, and noTrap removes any such manager after every test.
 */
package ptc.sfa.new1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ptc.sfa.enterprise.R;
import testsupport.FreshProcess;

/** The jobs of the app's start: the Application, the login screen, its checks, the language and the logo. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartJobsTest {
    @Rule
    public FreshProcess fresh = new FreshProcess();

    /** Stands for the end of the process that HomePage.restartApp asks for. */
    static final class ProcessExit extends Error {
    }

    @After
    public void noTrap() {
        // Clears any SecurityManager still installed, so a test that failed with the trap in place
        // does not leave it for the next test.
        System.setSecurityManager(null);
    }

    private static HomePage start() {
        HomePage page = Robolectric.buildActivity(HomePage.class).setup().get();
        // Runs the tasks HomePage posted during start-up, so the checks see their results.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void appStartsWithItsTablesAndTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IorderApplication);
        HomePage page = start();
        // Reads the table names straight from sqlite_master of the database file; containsAll lets
        // extra tables pass.
        File db = page.getDatabasePath("AndroidDB.sqlite");
        Set<String> tables = new HashSet<>();
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery("select name from sqlite_master where type='table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("tblCustomers", "tblOrders", "tblActivity", "tblProducts")));
        for (int id : new int[] {R.id.editText1, R.id.editText2, R.id.chksave, R.id.switch_force_delivery, R.id.splang}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        assertTrue(((TextView) page.findViewById(R.id.lblVersionInfo)).getText().toString().contains("5.19.7"));
    }

    @Test
    public void startAfterAnUpdateFromAnOlderDatabaseKeepsTheRowsAndAddsTheMissingTable() {
        // an install whose database is at version 50000, without the delivery copy of the order lines
        SQLiteDatabase old = welriDex.DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // A row that must still be there after the upgrade.
        old.execSQL("insert into customfieldsstructure (idcustomfieldsstructure, name) values (7, 'floor')");
        // Dropping the table makes the upgrade path responsible for creating it again.
        old.execSQL("drop table tblOrdersDetailsDeliveryForce");
        old.setVersion(50000);
        // Closing the helper and clearing the app statics makes getInstance build a new helper
        // that opens the file again at version 50000.
        welriDex.DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        testsupport.AppSession.resetAppStatics();
        SQLiteDatabase db = welriDex.DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        try (Cursor c = db.rawQuery("select (select count(*) from customfieldsstructure where name = 'floor'),"
                + " (select count(*) from sqlite_master where name = 'tblOrdersDetailsDeliveryForce')", null)) {
            c.moveToFirst();
            // "1 1" means the inserted row was kept and the dropped table exists once more.
            assertEquals("1 1", c.getInt(0) + " " + c.getInt(1));
        }
    }

    @Test
    public void emptyLoginAsksToFillTheFieldsAndFocusesTheEmptyOne() {
        HomePage page = start();
        // With both fields empty, the first click shows the fill-fields toast and focuses the
        // username.
        page.findViewById(R.id.btnLogin).performClick();
        assertEquals(page.getString(R.string.home_fill_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.editText1).isFocused());

        ((TextView) page.findViewById(R.id.editText1)).setText("ali");
        // With only the username filled, a second toast appears and the focus moves to the
        // password.
        page.findViewById(R.id.btnLogin).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(page.findViewById(R.id.editText2).isFocused());
    }

    @Test
    public void choosingEnglishRestartsTheAppInEnglishAndPersianBringsItBack() {
        // The Persian text read from resources in the default language is the reference for the
        // screen before and after the switch.
        String persian = start().getString(R.string.loginPageDesc);
        assertEquals(persian, ((TextView) start().findViewById(R.id.login_desc)).getText().toString());

        // Position 1 is English: the choice is stored as "MyEn" under Lang in PREF_USER.
        chooseLanguage(1);
        assertEquals("MyEn", RuntimeEnvironment.getApplication().getSharedPreferences("PREF_USER", 0).getString("Lang", ""));
        String english = ((TextView) start().findViewById(R.id.login_desc)).getText().toString();
        // The pattern allows only printable ASCII characters from space to tilde, so any Persian
        // letter fails it.
        assertTrue(english, english.matches("[ -~]+"));

        chooseLanguage(0);
        assertEquals(persian, ((TextView) start().findViewById(R.id.login_desc)).getText().toString());
    }

    private static void chooseLanguage(int position) {
        HomePage page = start();
        // checkExit throws instead of letting System.exit end the test JVM; the empty
        // checkPermission allows everything else, including removing this manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessExit();
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            ((Spinner) page.findViewById(R.id.splang)).setSelection(position, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only when idling returns without an exit call, meaning the app did not
            // restart.
            throw new AssertionError("the app did not restart");
        } catch (ProcessExit expected) {
            // the app ended its process to start again in the new language
        } finally {
            System.setSecurityManager(null);
        }
        // Before exiting, the app must have started HomePage again; Robolectric records that start
        // as the next started activity.
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void tappingTheLogoOpensTheConnectionChecker() {
        HomePage page = start();
        page.findViewById(R.id.imageView1).performClick();
        // The click does not launch the activity; Robolectric records the intent, which is checked
        // for the connection checker.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(InternetCheckerActivity.class.getName(), next.getComponent().getClassName());
    }
}
