/* Rules of the shell's jobs: the lock pattern's checks, the company timer's text, the refusal while a page can't change. */
package ptc.sfa.new1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.LockPatternView.PatternCell;
import ptc.sfa.new1.Classes.SetLockPatternActivity;
import ptc.sfa.new1.Classes.SettingKey;
import ptc.sfa.new1.Classes.VerifyLockPatternActivity;
import testsupport.AppSession;
import testsupport.FreshProcess;

/**
 * Every test runs in a new process through the FreshProcess rule and gets its own AppSession; with
 * lazy loading the Application object is created only when something first asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShellRulesTest {
    @Rule
    public FreshProcess fresh = new FreshProcess();
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        // FreshProcess also clears AppHelper's one static with an initializer; a new process has it
        if (AppHelper.dateHelper == null) {
            // Set before AppSession.start, so whatever the session start reaches already finds the
            // date helper in place.
            AppHelper.dateHelper = new jalali.calendar.util.DateHelper();
        }
        session = AppSession.start();
    }

    @After
    public void tearDown() {
        // Closes the session that setUp started, so each test begins from its own.
        session.close();
    }

    @Test
    public void aFlagIsReadFromTheSettingsWhenSetThereElseFromTheUserPrefs() {
        // With the key only in the user prefs, getBoolean returns the stored true rather than the
        // default false.
        AppHelper.putUserBoolean("basketIsOrderInstantOrNot", true);
        assertTrue(AppHelper.getBoolean("basketIsOrderInstantOrNot", false));
        AppHelper.putUserBoolean("pref_capture_factor", true);
        // Now both stores hold the key: the settings' false wins over the user's true and over the
        // default true, so the read gives false.
        AppHelper.putPrefBoolean("pref_capture_factor", false);
        assertFalse(AppHelper.getBoolean("pref_capture_factor", true));
    }

    @Test
    public void eachSettingKeyHasItsOwnNumber() {
        java.util.Map<Integer, SettingKey> byNumber = new java.util.HashMap<>();
        for (SettingKey key : SettingKey.values()) {
            // put returns the key already stored under that number, so a non-null result names the
            // two keys that share it.
            SettingKey other = byNumber.put(key.getValue(), key);
            assertTrue(key + " and " + other + " share " + key.getValue(), other == null);
        }
    }

    @Test
    public void patternMustHaveFourDotsBeDrawnTheSameTwiceAndMatchTheSavedOne() {
        Activity set = Robolectric.buildActivity(SetLockPatternActivity.class).setup().get();
        TextView tip = set.findViewById(R.id.tip_textview);
        // Three dots are fewer than the four required, so the tip shows the too-few message.
        ShellJobsTest.draw(set, 0, 1, 2);
        assertEquals(set.getString(R.string.lock_tip_pattern_error_tooless), tip.getText().toString());
        ShellJobsTest.draw(set, 0, 1, 2, 5);
        // Four dots are accepted and the button confirms them as the first drawing.
        set.findViewById(R.id.process_btn).performClick();
        // The second drawing differs from the first in its last dot, so the tip shows the
        // mismatch, the button stays disabled and the screen stays open.
        ShellJobsTest.draw(set, 0, 1, 2, 4);
        assertEquals(set.getString(R.string.lock_tip_pattern_error_checkerror), tip.getText().toString());
        assertFalse(set.findViewById(R.id.process_btn).isEnabled());
        assertFalse(set.isFinishing());

        // The saved string is built from four cells, and matches accepts exactly the same cells in
        // the same order.
        String saved = ptc.sfa.new1.Classes.LockPatternUtils.encodePattern(
                Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(0, 2), PatternCell.of(1, 2)));
        assertTrue(VerifyLockPatternActivity.matches(saved,
                Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(0, 2), PatternCell.of(1, 2))));
        // the same dots in another order, and no saved pattern at all, are refused
        assertFalse(VerifyLockPatternActivity.matches(saved,
                Arrays.asList(PatternCell.of(1, 2), PatternCell.of(0, 2), PatternCell.of(0, 1), PatternCell.of(0, 0))));
        assertFalse(VerifyLockPatternActivity.matches("", Arrays.asList(PatternCell.of(0, 0))));
    }

    @Test
    public void companyTimerCountsFromTheStoredStartInHoursMinutesSeconds() throws Exception {
        UserPagenew main = (UserPagenew) session.login("ali", "ali123");
        // 3725 seconds before now is 1 h 2 min 5 s ago, written in the same pattern the app's
        // timer reads back.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 3725_000L));
        AppHelper.putUserStringSync("EnterCompany-StartTime", start);
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // Opening the company-enter item starts the timer from the stored start instead of from
        // now.
        nav.getMenu().performIdentifierAction(R.id.menu_CompanyEnter, 0);
        // Idling 1200 ms lets the timer tick; the title must read 01:02:05 to 01:02:09, leaving
        // room for seconds that pass during the test.
        AppSession.idle(1200);
        String title = nav.getMenu().findItem(R.id.menu_CompanyEnter).getTitle().toString();
        assertTrue(title, title.matches("01:02:0[5-9]"));
        // the start survives: it is kept, not overwritten, while the visit goes on
        assertEquals(start, AppHelper.getStringPref("EnterCompany-StartTime", ""));
    }

    @Test
    public void whileAPageCantChangeEveryNavigationIsRefused() throws Exception {
        UserPagenew main = (UserPagenew) session.login("ali", "ali123");
        // With canTransact false, each of the five items must leave the page on CompanyFragment
        // and show the refusal toast.
        main.canTransact = false;
        for (int id : new int[] {R.id.menu_activities, R.id.menu_forms, R.id.menu_files, R.id.menu_update, R.id.menu_customers}) {
            // Clearing the toasts makes the latest toast the one shown for this item.
            ShadowToast.reset();
            assertEquals("CompanyFragment", ShellJobsTest.open(main, id));
            assertEquals(main.getString(R.string.update_identifying_pics), ShadowToast.getTextOfLatestToast());
        }
        main.canTransact = true;
        // Once the page may change again, the files item opens Bank and the activity keeps
        // running.
        assertEquals("Bank", ShellJobsTest.open(main, R.id.menu_files));
        assertFalse(main.isFinishing());
    }
}
