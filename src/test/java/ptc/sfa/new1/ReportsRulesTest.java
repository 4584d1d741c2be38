/* Rules of the reports: the report SQL for each grouping and filter, saving and the default reports. */
package ptc.sfa.new1;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.DateRangeFilter;
import ptc.sfa.new1.Classes.GroupBy;
import ptc.sfa.new1.Classes.ProductLine;
import ptc.sfa.new1.Classes.ReportGeneratorTable;
import welriDex.DatePreset;

/**
 * These tests call the report table directly, using the customers, products and orders written in
 * setUp, and check the report rows, filters, saving and defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsRulesTest {
    private ReportGeneratorTable table;

    /**
     * The arguments alternate column and value, and every value is stored as text. An odd count
     * throws at kv[i + 1], and insertOrThrow fails the test on any rejected row.
     */
    private static void row(SQLiteDatabase db, String table, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        db.insertOrThrow(table, null, v);
    }

    /**
     * Detail ids are id * 10 + product, so order 2 with product 3 gets 23. They stay distinct
     * while products are below 10 and no product appears twice in one order.
     */
    private static void order(SQLiteDatabase db, int id, int customer, String time, int type, int[][] lines) {
        row(db, "tblOrders", "idOrder", id, "idCustomer", customer, "StartTime", time, "FactorType", type);
        for (int[] l : lines) {
            row(db, "tblOrdersDetails", "idOrderDetail", id * 10 + l[0], "idOrder", id, "idProduct", l[0],
                    "ProductCountConfirmed", l[1], "TotalPrice", l[2]);
        }
    }

    @Before
    public void setUp() {
        table = AppHelper.reports();
        // The customer, product and order tables are all cleared through the report table's
        // database, so they live in the same database.
        SQLiteDatabase db = table.getWritableDatabase();
        // the app's stores are process-wide, so each test starts from its own rows
        for (String t : new String[]{"tblCustomers", "tblBrands", "tblProducts", "tblProductsTags", "tblOrders", "tblOrdersDetails", "tblreportgenerator"})
            db.delete(t, null, null);
        // Every table, including the report table, has just been emptied, and this call is what
        // leaves the two default reports that savedReportsComeBackAndDelete counts.
        table.verifyChecksum();
        row(db, "tblCustomers", "idCustomer", 1, "CustomerName", "Ali Shop", "Region", "North");
        row(db, "tblCustomers", "idCustomer", 2, "CustomerName", "Bahar Shop", "Region", "South");
        row(db, "tblBrands", "idBrand", 7, "BrandsName", "Golden");
        row(db, "tblBrands", "idBrand", 8, "BrandsName", "Silver");
        row(db, "tblProducts", "idProduct", 1, "Name", "Tea", "idBrand", 7);
        row(db, "tblProducts", "idProduct", 2, "Name", "Rice", "idBrand", 7);
        row(db, "tblProducts", "idProduct", 3, "Name", "Oil", "idBrand", 8);
        row(db, "tblProductsTags", "idProduct", 3, "idTag", 5);
        // The same tag row is inserted twice so the tag filter can show that product 3 is still
        // counted once.
        row(db, "tblProductsTags", "idProduct", 3, "idTag", 5);
        order(db, 1, 1, "2026-11-10 09:00:00", 1, new int[][]{{1, 2, 200}, {2, 1, 150}});
        // The order at 18:00 on the 30th falls in November only because a date-only end date
        // covers the whole day.
        order(db, 2, 2, "2026-11-30 18:00:00", 1, new int[][]{{1, 3, 300}, {3, 5, 500}});
        // Factor type 2 is the returns type, as the filter test shows; the unfiltered sums still
        // include this order.
        order(db, 3, 1, "2026-11-25 10:00:00", 2, new int[][]{{2, 1, 150}});
        // This December order lies outside every November range, so product 3 and customer 2 never
        // get its line.
        order(db, 4, 2, "2026-12-05 10:00:00", 1, new int[][]{{3, 1, 100}});
    }

    private static DateRangeFilter november(GroupBy by) {
        DateRangeFilter f = new DateRangeFilter();
        f.ownerType = by;
        f.dateRange = DatePreset.CustomDate;
        f.setStartDate("2026-11-01");
        f.setEndDate("2026-11-30"); // a date-only end takes in the whole day
        // "name" sorts the rows by name, which is why every expected list below is alphabetical.
        f.searchText = "name";
        return f;
    }

    private List<String> run(DateRangeFilter f) {
        List<String> out = new ArrayList<>();
        // stripTrailingZeros().toPlainString() turns 500.00 into "500", and never into the
        // exponent form that 5E+2 would give.
        for (ProductLine l : table.getReportRows(f)) out.add(l.name + ":" + l.quantity + ":" + l.price.stripTrailingZeros().toPlainString());
        return out;
    }

    @Test
    public void eachGroupingSumsTheOrderLinesOfTheRange() {
        // For Ali Shop, orders 1 and 3 give 2+1+1=4 items and 200+150+150=500. For Bahar Shop,
        // order 2 gives 3+5=8 items and 800.
        assertEquals("[Ali Shop:4:500, Bahar Shop:8:800]", run(november(GroupBy.ByCustomer)).toString());
        // Tea is 2+3=5 items for 500, and Rice is 1+1=2 items for 300. Oil counts only November's
        // 5 items for 500.
        assertEquals("[Oil:5:500, Rice:2:300, Tea:5:500]", run(november(GroupBy.ByKala)).toString());
        // Golden is Tea plus Rice, giving 7 items and 800.
        assertEquals("[Golden:7:800, Silver:5:500]", run(november(GroupBy.ByBrand)).toString());
        assertEquals("[North:4:500, South:8:800]", run(november(GroupBy.ByRegion)).toString());
    }

    @Test
    public void eachFilterNarrowsTheRows() {
        DateRangeFilter f = november(GroupBy.ByKala);
        f.pageNumber = 1; // customer
        // Customer 1 leaves orders 1 and 3: Tea 2 items for 200, and Rice 1+1=2 items for 300.
        assertEquals("[Rice:2:300, Tea:2:200]", run(f).toString());
        f = november(GroupBy.ByKala);
        f.pageSize = 2; // factor type: returns
        assertEquals("[Rice:1:150]", run(f).toString());
        f = november(GroupBy.ByCustomer);
        f.rowCount = 3; // product
        assertEquals("[Bahar Shop:5:500]", run(f).toString());
        f = november(GroupBy.ByKala);
        f.sortOrder = 7; // brand
        assertEquals("[Rice:2:300, Tea:5:500]", run(f).toString());
        f = november(GroupBy.ByKala);
        f.filterMode = 5; // tag, its product tagged twice counts once
        // Without counting once, the duplicate tag row would double Oil to 10 items and 1000.
        assertEquals("[Oil:5:500]", run(f).toString());
        f = november(GroupBy.ByCustomer);
        f.searchText = "price";
        f.orderId = 1; // descending
        f.productId = 1; // row limit
        // Sorting by price descending with a limit of one keeps Bahar Shop, whose 800 is above Ali
        // Shop's 500.
        assertEquals("[Bahar Shop:8:800]", run(f).toString());
        f = november(GroupBy.ByKala);
        f.searchText = "price";
        f.productId = 1; // ascending
        // Ascending with a limit of one keeps Rice, whose 300 is below the 500 of both Tea and
        // Oil.
        assertEquals("[Rice:2:300]", run(f).toString());
        f = november(GroupBy.ByKala);
        f.setEndDate("2026-11-29");
        // Ending on the 29th drops order 2, which takes Oil out and leaves Tea at 2 items for 200.
        assertEquals("[Rice:2:300, Tea:2:200]", run(f).toString());
    }

    @Test
    public void savedReportsComeBackAndDelete() {
        assertEquals(2, table.computeChecksum().size()); // the two default reports
        DateRangeFilter f = november(GroupBy.ByBrand);
        // The apostrophe checks that a name containing a quote is stored and read back unchanged.
        f.keyword = "It's brands";
        f.pageNumber = 2;
        f.pageSize = 1;
        f.rowCount = 3;
        f.sortOrder = 8;
        f.productId = 10;
        f.orderId = 1;
        f.searchText = "cnt";
        table.saveReport(f);
        // The saved report is listed after the two defaults, at index 2.
        DateRangeFilter back = table.computeChecksum().get(2);
        assertEquals("It's brands", back.keyword);
        assertEquals(GroupBy.ByBrand, back.ownerType);
        assertEquals(DatePreset.CustomDate, back.dateRange);
        assertEquals("2026-11-01|2026-11-30", back.getStartDate() + "|" + back.getEndDate());
        // Every numeric setting and the sort text must survive the save and reload.
        assertEquals("2|1|3|8|10|1|cnt", back.pageNumber + "|" + back.pageSize + "|" + back.rowCount + "|" + back.sortOrder
                + "|" + back.productId + "|" + back.orderId + "|" + back.searchText);
        back.keyword = "Renamed";
        table.saveReport(back); // a saved report (its id) is replaced, not copied
        assertEquals(3, table.computeChecksum().size());
        // The report is deleted by the customerId read back with it.
        table.deleteReport(back.customerId);
        assertEquals(2, table.computeChecksum().size());
        f = november(GroupBy.ByKala);
        f.keyword = "Mine";
        f.statusCode = 1; // as the screen saves a user's report
        table.saveReport(f);
        table.clearTable(); // a full download: the built-in (served) reports go, the user's stays
        assertEquals("Mine", table.computeChecksum().get(0).keyword);
        assertEquals(1, table.computeChecksum().size());
        // With nothing served, this call restores the defaults alongside the user's report,
        // bringing the total to three.
        table.afterImport(); // nothing was served: the two defaults come back
        assertEquals(3, table.computeChecksum().size());
    }
}
