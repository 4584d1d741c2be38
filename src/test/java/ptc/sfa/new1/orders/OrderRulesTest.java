/*
 * The rules the basket and order jobs rest on: line and basket totals with VAT and discounts, the
 * order filters of the orders list, the order hashes that tell an edited delivery order from an
 * unchanged one.
 */
package ptc.sfa.new1.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.Classes.OrderLine2;
import ptc.sfa.new1.Classes.ProductBarcodeTable;
import ptc.sfa.new1.Classes.TempOrderTable;

@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(expected + " != " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void lineTotalsTakeTheDiscountThenTheVat() {
        OrderLine line = new OrderLine();
        line.unitPrice = new BigDecimal(1000);
        line.quantity = 3;
        line.discountRate = new BigDecimal(10);
        line.discountPercent = new BigDecimal(9); // the product's VAT %
        assertAmount("3000", line.calcGross());
        assertAmount("2700", line.calcTotalWithDiscount());
        assertAmount("300", line.calcDiscountAmount());
        assertAmount("243", line.calcLineAmount()); // VAT of the discounted line
        assertAmount("3270", line.calcTotalWithTax());
        line.discountRate = BigDecimal.ZERO;
        assertAmount("0", line.calcDiscountAmount());
        line.discountPercent = null;
        assertAmount("0", line.calcLineAmount());
    }

    @Test
    public void basketTotalsCountPacksAndSpreadTheOrderDiscountBeforeVat() {
        TempOrderTable basket = AppHelper.getBasket();
        SQLiteDatabase db = basket.getWritableDatabase();
        db.execSQL("delete from tblProducts"); // the app's stores outlive a test in this JVM
        db.execSQL("delete from tblTempOrder");
        db.execSQL("insert into tblProducts (idProduct, Name, TaxValue, isDeleted) values (1, 'a', 9, 0), (2, 'b', 0, 0)");
        // 30 pieces in packs of 10 at 1,000 a pack less 10%; 4 pieces at 500 each
        db.execSQL("insert into tblTempOrder (PID, Barcode, PNo, ProductPrice, orderType, idUnit, CountInPackage, Discount,"
                + " FreeNumber, isDeleted) values (1, 0, 30, '1000', 1, 0, 10, 10, 0, 0), (2, 0, 4, '500', 1, 0, 1, 0, 2, 0)");
        assertAmount("4700", basket.sumDiscountedTotal(1));
        assertEquals(36, basket.sumQuantityByOrderType(1)); // with the 2 free pieces
        assertAmount("243", basket.allocateDiscount(BigDecimal.ZERO, 1, false));
        // an order discount of 470 is spread by the lines' shares (2700/4700 cut to 0.5744, so
        // 269.968) before the VAT: 2430.032 x 9%
        assertAmount("218.702880", basket.allocateDiscount(new BigDecimal(470), 1, false).setScale(6, BigDecimal.ROUND_HALF_UP));
        assertEquals(0, basket.sumDiscountedTotal(2).signum());
    }

    @Test
    public void aSavedOrderLineIsStored() {
        ProductBarcodeTable lines = new ProductBarcodeTable(AppHelper.getContext());
        SQLiteDatabase db = lines.getWritableDatabase();
        db.execSQL("delete from tblTempOrderDetail");
        // 3 units of product 5, barcode 7, at 1,200
        OrderLine2 line = new OrderLine2(5, 7, 1, 0, 3, new BigDecimal(1200), 10);
        assertTrue(lines.saveItem(line));
        try (Cursor c = db.rawQuery("select productCount, productPrice, countInUnit from tblTempOrderDetail"
                + " where idProduct=5 and idBarcode=7 and idUnit=1 and isDeleted=0", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
            assertAmount("1200", new BigDecimal(c.getString(1)));
            assertEquals(10, c.getInt(2));
        }
        // a second new line, of another product, is stored beside it
        assertTrue(lines.saveItem(new OrderLine2(6, 8, 1, 0, 2, new BigDecimal(500), 1)));
        try (Cursor c = db.rawQuery("select count(*) from tblTempOrderDetail where isDeleted=0", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
    }

    @Test
    public void orderHashesAreTheStandardMd5HexOfTheirText() {
        // the basket's hash (AppUtils.md5) is compared with the stored order's (OrderRepository.md5);
        // digest bytes below 16 keep their leading zero
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppUtils.md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AppUtils.md5("a"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppHelper.getReturnStore().md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AppHelper.getReturnStore().md5("a"));
    }

    @Test
    public void ordersListFiltersByCustomerAndDateRange() {
        SQLiteDatabase db = AppHelper.getOrders().getWritableDatabase();
        db.execSQL("delete from tblOrders");
        String cols = "(idOrder, idCustomer, Uniqenumber, StartTime, EndTime, FactorType, OrderTotalPrice, otherDiscount, VAT,"
                + " ItemCount, IsSent, isDeleted)";
        db.execSQL("insert into tblOrders " + cols + " values (1, 1, 'u1', '2026-12-01 10:00:00', '2026-12-01 10:05:00', 1,"
                + " '1000', '0', '90', 2, 1, 0), (2, 1, 'u2', '2026-12-10 10:00:00', '2026-12-10 10:05:00', 1, '2000', '100', '171',"
                + " 3, 0, 0), (3, 2, 'u3', '2026-12-10 11:00:00', '2026-12-10 11:05:00', 2, '500', '0', '45', 1, 0, 0),"
                + " (4, 2, 'u4', '2026-12-10 12:00:00', '2026-12-10 12:05:00', 1, '700', '0', '63', 1, 0, 1)");

        ArrayList<OrderListItem> all = AppHelper.getReturnStore().getOrders(0, null, null, "0");
        assertEquals(2, all.size());
        OrderListItem day = all.get(0); // newest first: 2026-12-10, without the deleted order
        assertEquals(2, day.getChildren().size());
        assertEquals(2, day.getMaxCount()); // both unsent
        assertAmount("1400", day.getAmount()); // 2000 - 100 less the return's 500
        assertEquals("u3", day.getChildren().get(0).getSortOrder());
        assertEquals(true, day.getChildren().get(0).isFlagged()); // a return, shown negative with its VAT
        assertAmount("-545", day.getChildren().get(0).getAmount());
        assertAmount("1900", day.getChildren().get(1).getAmount()); // total less the order discount

        ArrayList<OrderListItem> mine = AppHelper.getReturnStore().getOrders(1, null, null, "0");
        assertEquals(2, mine.size());
        assertEquals("u2", mine.get(0).getChildren().get(0).getSortOrder());

        ArrayList<OrderListItem> range = AppHelper.getReturnStore().getOrders(0, "2026-11-25 00:00:00", "2026-12-05 23:59:59", "0");
        assertEquals(1, range.size());
        assertEquals("u1", range.get(0).getChildren().get(0).getSortOrder());
        assertEquals(1, range.get(0).getChildren().get(0).getCount()); // sent
    }
}
