/* Jobs of the reports: define, save, run, list, delete; the default reports; a short name refused. */
package ptc.sfa.new1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.DateRangeFilter;
import ptc.sfa.new1.Classes.ProductLine;
import testsupport.AppSession;

/**
 * Each test runs under Robolectric against a fresh session that has logged in and completed a
 * download. The tests then drive the report builder, report list and report screen through their
 * views and menus, and check the results against the order tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest {
    /**
     * Holds the session that owns the login and download; it is started in setUp and closed in
     * tearDown for every test.
     */
    private AppSession session;
    /**
     * The screen returned by the login; its navigation drawer is the entry point to both report
     * screens.
     */
    private UserPagenew main;

    @Before
    public void setUp() throws Exception {
        session = AppSession.start();
        main = (UserPagenew) session.login("ali", "ali123");
        assertNotNull(main);
        // The download must succeed before any test runs, because the tests expect the report
        // table to already hold two reports.
        assertTrue(session.download());
    }

    @After
    public void tearDown() {
        // Closes the session after every test, even a failed one, so the next test starts from its
        // own login.
        session.close();
    }

    /** The drawer item, then the screen it starts, built from the started intent. */
    private <T extends Activity> T openFromDrawer(int itemId, Class<T> type) throws Exception {
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.navigation_view);
        // Returns true only when the drawer item was handled, so an unknown or disabled item fails
        // here.
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        // The shadow only records the intent rather than launching it, so the screen is built from
        // that intent below.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup() runs the normal lifecycle through resume, so the screen's views and list are
        // filled before the test reads them.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Sums of the order lines of product-grouped orders between the dates, read from the tables. */
    private static String[] expectedByProduct(String from, String to) {
        // The end date gets " 23:59:59" appended because StartTime holds a date and a time
        // compared as text. "2026-11-30 18:00:00" is past "2026-11-30" but not past "2026-11-30
        // 23:59:59".
        try (Cursor c = AppHelper.getOrderStore().getReadableDatabase().rawQuery(
                "select count(distinct d.idProduct), sum(d.ProductCountConfirmed), sum(d.TotalPrice) from tblOrdersDetails d"
                        + " join tblOrders o on o.idOrder = d.idOrder where o.StartTime >= ? and o.StartTime <= ?",
                new String[]{from, to + " 23:59:59"})) {
            c.moveToFirst();
            // An aggregate query without grouping yields exactly one row; the values come back as
            // strings for the caller to parse.
            return new String[]{c.getString(0), c.getString(1), c.getString(2)};
        }
    }

    @Test
    public void defineSaveRunListDeleteAReportByProduct() throws Exception {
        ReportGenerator generator = openFromDrawer(R.id.menu_report_builder, ReportGenerator.class);
        ((Spinner) generator.findViewById(R.id.cmbreporttype)).setSelection(1); // by product
        ((EditText) generator.findViewById(R.id.txtreportname)).setText("فروش آبان");
        // Clicking the from-date field opens the date-range dialog, which is taken as the latest
        // dialog shown.
        generator.findViewById(R.id.txtfromdate).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        ((Spinner) range.findViewById(R.id.spDatePreset)).setSelection(welriDex.DatePreset.CustomDate.getCode());
        ((EditText) range.findViewById(R.id.etRangeStart)).setText("2026-11-01");
        ((EditText) range.findViewById(R.id.etRangeEnd)).setText("2026-11-30");
        // Confirming the dialog applies the custom range to the report being defined.
        range.findViewById(R.id.btnRangeOk).performClick();
        generator.onOptionsItemSelected(new RoboMenuItem(1)); // save
        // The builder finishes only when the save is accepted; a refused name keeps it open, as
        // the last test shows.
        assertTrue(generator.isFinishing());

        // the list shows it; a tap runs it
        Reportlist list = openFromDrawer(R.id.menu_reports, Reportlist.class);
        ListView lv = list.findViewById(R.id.lst);
        // The new report is found by its name rather than by position, so the list's order does
        // not matter.
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if ("فروش آبان".equals(((DateRangeFilter) lv.getAdapter().getItem(i)).keyword)) pos = i;
        }
        assertTrue(pos >= 0);
        // Three means the two downloaded reports plus the one just saved.
        assertEquals(3, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(pos);
        Intent run = shadowOf(list).getNextStartedActivity();
        // Tapping the row starts the report screen, which is then built from that intent so it
        // runs the saved definition.
        GeneralReport report = Robolectric.buildActivity(GeneralReport.class, run).setup().get();
        String[] expected = expectedByProduct("2026-11-01", "2026-11-30");
        ListView rows = report.findViewById(R.id.lst);
        // A product report has one row per distinct product in the range.
        assertEquals(Integer.parseInt(expected[0]), rows.getAdapter().getCount());
        // Requires the range to contain orders, so the sum checks below are not comparing empty
        // totals.
        assertTrue(Integer.parseInt(expected[0]) > 0);
        BigDecimal price = BigDecimal.ZERO;
        int count = 0;
        for (ProductLine row : report.rows) {
            price = price.add(row.price);
            count += row.quantity;
        }
        assertEquals(Integer.parseInt(expected[1]), count);
        // compareTo ignores scale, while equals would treat 500 and 500.00 as different.
        assertEquals(0, new BigDecimal(expected[2]).compareTo(price));
        String sumText = ((TextView) report.findViewById(R.id.txtSumpricep)).getText().toString();
        // The sum label must show the total in the app's own decimal format, whatever text
        // surrounds it.
        assertTrue(sumText, sumText.contains(ptc.sfa.new1.Classes.AppUtils.formatDecimal(price)));

        // long-press deletes it
        final android.view.ContextMenu.ContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(lv.getChildAt(pos), pos, pos);
        // The override supplies the tapped position, which the delete handler reads from the menu
        // info.
        list.onContextItemSelected(new RoboMenuItem(R.id.itmdelete) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // The list refreshes at once, dropping back to the two downloaded reports.
        assertEquals(2, lv.getAdapter().getCount());
        // The report table agrees with the list, so the row was really deleted and not just
        // hidden.
        assertEquals(2, AppHelper.reports().computeChecksum().size());
    }

    @Test
    public void aUsersReportSurvivesAFullDownload() throws Exception {
        ReportGenerator generator = openFromDrawer(R.id.menu_report_builder, ReportGenerator.class);
        ((EditText) generator.findViewById(R.id.txtreportname)).setText("گزارش برندها");
        generator.onOptionsItemSelected(new RoboMenuItem(1));
        // A second full download replaces the served reports but must keep the one the user saved.
        assertTrue(session.download()); // full: the served reports are replaced
        ArrayList<String> names = new ArrayList<>();
        for (DateRangeFilter f : AppHelper.reports().computeChecksum()) names.add(f.keyword);
        // The two served reports come first, followed by the user's report.
        assertEquals("[پرفروش ترین کالاها, مشتریان برتر, گزارش برندها]", names.toString());
    }

    @Test
    public void theTwoDefaultReportsRun() throws Exception {
        Reportlist list = openFromDrawer(R.id.menu_reports, Reportlist.class);
        ListView lv = list.findViewById(R.id.lst);
        // A fresh download holds only the two served reports.
        assertEquals(2, lv.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            shadowOf(lv).performItemClick(i);
            // Each tap starts a new report screen, which is built from the intent the list just
            // started.
            GeneralReport report = Robolectric.buildActivity(GeneralReport.class, shadowOf(list).getNextStartedActivity()).setup().get();
            DateRangeFilter f = (DateRangeFilter) lv.getAdapter().getItem(i);
            assertEquals(f.keyword, ((TextView) report.findViewById(R.id.txtreportname)).getText().toString());
            // the served reports: best-selling products, top customers (last three months, top 10)
            String key = f.ownerType == ptc.sfa.new1.Classes.GroupBy.ByCustomer ? "o.idCustomer" : "d.idProduct";
            try (Cursor c = AppHelper.getOrderStore().getReadableDatabase().rawQuery("select count(distinct " + key
                    + "), sum(d.ProductCountConfirmed) from tblOrdersDetails d join tblOrders o on o.idOrder = d.idOrder"
                    + " where o.StartTime >= ? and o.StartTime <= ?", new String[]{f.getStartDate(), f.getEndDate()})) {
                c.moveToFirst();
                // Rows are capped at ten. For example, 14 distinct keys give 10 rows, and 6 give
                // 6.
                assertEquals(Math.min(c.getInt(0), 10), report.rows.size());
                int count = 0;
                for (ProductLine row : report.rows) count += row.quantity;
                assertEquals(c.getInt(1), count);
            }
        }
    }

    @Test
    public void aNameUnderFourCharactersIsRefused() throws Exception {
        ReportGenerator generator = openFromDrawer(R.id.menu_report_builder, ReportGenerator.class);
        ((EditText) generator.findViewById(R.id.txtreportname)).setText("abc");
        generator.onOptionsItemSelected(new RoboMenuItem(1));
        // Staying open shows that the save was refused.
        assertFalse(generator.isFinishing());
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        // The dialog's message must be the app's report-name error string.
        assertEquals(generator.getString(R.string.report_err_name), ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // Nothing was stored: the table still holds only the two downloaded reports.
        assertEquals(2, AppHelper.reports().computeChecksum().size());
    }
}
