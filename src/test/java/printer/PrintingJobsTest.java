package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.CustomerDashboardActivity;
import ptc.sfa.new1.HomePage;
import ptc.sfa.new1.UserPagenew;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.Classes.RequestType;
import ptc.sfa.new1.Classes.SalesDocument;
import ptc.sfa.new1.basket.NewBasket;
import ptc.sfa.new1.settings.SettingsActivity;
import testsupport.AppSession;

/**
 * The print jobs from the app's start: log in against the stand-in server, download, save an order
 * of two lines, then print it the way pref_printer chooses (OrderPrinter) and follow each screen.
 * Bluetooth printers are Robolectric's Bluetooth shadows with {@link PrinterSocketRecorder} taking
 * the bytes. The screens read their images back with BitmapFactory.decodeFile, which under Java 17
 * needs the JVM option --add-opens java.base/java.io=ALL-UNNAMED.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrinterSocketRecorder.class)
public class PrintingJobsTest {
    private AppSession session;
    private Application app;
    private Activity caller;
    private SalesDocument order;

    @Before
    public void loginAndSaveOrder() throws Exception {
        session = AppSession.start();
        app = session.app;
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the login screen's own login (AppSession.login would also start the main screen, which this does not need)
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        ((EditText) home.findViewById(R.id.editText1)).setText("ali");
        ((EditText) home.findViewById(R.id.editText2)).setText("ali123");
        home.findViewById(R.id.btnLogin).performClick();
        Intent main = nextStarted(home, 60000);
        assertEquals(UserPagenew.class.getName(), main.getComponent().getClassName());
        assertTrue("downloaded", session.download());
        caller = home;
        // the visitor's warehouse, then two products in the basket, saved as the basket saves an order
        AppHelper.getSession().selectAnbar(RequestType.Request);
        int orderType = AppHelper.getSession().computeChecksum().typeCode;
        for (int productId = 1; productId <= 2; productId++) {
            CartItem product = AppHelper.getLocalDb().getProductById(productId);
            AppHelper.getBasket().addLineSimple(product, 2 + productId, orderType, false, 1, 1, 0, "", BigDecimal.ZERO, true);
        }
        ArrayList<OrderLine> lines = AppHelper.getBasket().getItemsWithUnits(orderType, false);
        assertEquals(2, lines.size());
        order = new SalesDocument();
        order.setText(AppHelper.getOrders().buildUniqueNumber());
        order.customerId = 1;
        order.siteId = 7;
        order.customerCode = AppHelper.imageLoader.now();
        order.customerName = AppHelper.imageLoader.now();
        order.lineCount = 1;
        order.itemCount = 1;
        order.sequence = AppHelper.getSession().computeChecksum().quantity;
        order.reference = "";
        order.remarks = "0";
        order.address = "0";
        order.unitPrice = BigDecimal.ZERO;
        order.taxAmount = BigDecimal.ZERO;
        order.grandTotal = BigDecimal.ZERO;
        order.subtotal = BigDecimal.ZERO;
        for (OrderLine line : lines) {
            order.unitPrice = order.unitPrice.add(line.unitPrice.multiply(new BigDecimal(line.quantity)));
        }
        order.documentId = AppHelper.getOrders().insertOrder(order, lines);
        for (OrderLine line : lines) {
            AppHelper.getOrders().addOrderDetail(line, order.documentId, order.sequence, order.getText(), false);
        }
        AppHelper.getBasket().clear();
        PrinterSocketRecorder.clear();
    }

    @After
    public void stopServer() {
        session.close();
    }

    /** Runs the main looper's clock ms ahead (the print screens' delayed captures), letting background work post meanwhile. */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(Math.min(ms, 50));
    }

    /** The next screen the activity starts, waiting up to ms for background work. */
    private static Intent nextStarted(Activity activity, long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(100);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent printIntent() {
        return OrderPrinter.intentFor(caller, order, AppHelper.getPrefString(OrderPrinter.PREF_PRINTER, "3"));
    }

    private static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte x : data) {
            s.append(String.format("%02X ", x));
        }
        return s.toString().trim();
    }

    @Test
    public void woosimReceiptFromSettingsToPrinter() throws Exception {
        // the person chooses "Woosim 8 cm" in the settings
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.set_pref_printer)).setSelection(9);
        idle(100);
        assertEquals("10", AppHelper.getPrefString("pref_printer", "3"));
        // a paired Woosim printer
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printerDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printerDevice).setName("WSP-R240");
        shadowOf(printerDevice).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printerDevice));

        // the order as registering keeps an order discount (otherDiscount) and 10% off the first line (its discount in totalDiscount)
        AppHelper.getOrders().getWritableDatabase().execSQL("update tblOrders set otherDiscount = ?, totalDiscount = ? where idOrder = ?",
                new Object[] {"50000", "96000", order.documentId});
        AppHelper.getOrders().getWritableDatabase().execSQL("update tblOrdersDetails set Discount = ? where idOrder = ? and idProduct = ?",
                new Object[] {"10", order.documentId, 1});

        Intent intent = printIntent();
        assertEquals(MobilePrinterActivity.class.getName(), intent.getComponent().getClassName());
        MobilePrinterActivity receipt = Robolectric.buildActivity(MobilePrinterActivity.class, intent).setup().get();
        assertEquals(2, ((android.view.ViewGroup) receipt.findViewById(R.id.ll_add_view_mobile_printer)).getChildCount());
        android.view.ViewGroup sums = (android.view.ViewGroup) receipt.findViewById(R.id.ll_add_view_mobile_printer_sum);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < sums.getChildCount(); i++) {
            rows.append(((TextView) sums.getChildAt(i).findViewById(R.id.tv_sum_name)).getText()).append(' ')
                    .append(((TextView) sums.getChildAt(i).findViewById(R.id.tv_sum_amount)).getText()).append('\n');
        }
        // 3 x 320,000 with 10% off and 4 x 450,000: sum 2,760,000 before the items' discount, tax 9% of each line after its
        // discount (77,760 + 162,000); with tax and discounts 2,760,000 - 96,000 + 239,760 - 50,000
        assertEquals("مجموع 2,760,000\nمالیات 239,760\nتخفیف کالاها 96,000\nتخفیف سفارش 50,000\nتخفیف کل 146,000\n"
                + "مجموع با مالیات و تخفیف 2,853,760\n", rows.toString());
        Intent woosim = nextStarted(receipt, 5000);
        assertTrue(external("PTCSFA/Print Temp/mWPrint.jpg").length() > 0);
        byte[] bmp = Files.readAllBytes(external("PTCSFA/Print Temp/mWPrint_Converted.bmp").toPath());
        assertEquals('B', bmp[0]);
        assertEquals(1, bmp[28]);                                        // 1 bit per pixel
        assertEquals(WoosimNewActivity.class.getName(), woosim.getComponent().getClassName());

        WoosimNewActivity screen = Robolectric.buildActivity(WoosimNewActivity.class, woosim).setup().get();
        ListView paired = (ListView) screen.findViewById(R.id.paired_devices);
        assertEquals("WSP-R240\n00:11:22:33:44:55", paired.getAdapter().getItem(0));
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        idle(500);
        assertEquals("00:11:22:33:44:55", AppHelper.loadValue("printt", ""));
        screen.findViewById(R.id.btn_open).performClick();
        // the screen prints 4 s after the open (the link's time to come up)
        for (int i = 0; i < 50 && PrinterSocketRecorder.received().length == 0; i++) {
            idle(100);
        }
        String got = hex(PrinterSocketRecorder.received());
        // the driver's ESC @ and feed on its own link, then the bitmap on the screen's link, then the driver's feeds
        assertTrue(got, got.contains("1B 40 0A " + hex(device.printing.util.PrinterCommands.beginBitmapCommand()) + " 1B 57"));
        assertTrue(got, got.endsWith(hex(device.printing.util.PrinterCommands.endBitmapCommand()) + " 0A 0A 0C"));

        // the driver's buttons: the 3-inch receipt, a card read (tracks 2 and 3), the printer's answer, the cancel
        PrinterSocketRecorder.clear();
        screen.findViewById(R.id.btn_print3inch).performClick();
        assertTrue(new String(PrinterSocketRecorder.received(), "EUC-KR").contains("Sales Receipt"));
        String track2 = "6037991234567890=25121010000000000000";                 // 37 characters
        String track3 = String.format("%0104d", 99);                                 // 104
        EditText line2 = (EditText) screen.findViewById(R.id.edit2);
        // a one-track answer (track 2 only), then tracks 2 and 3: track 2's field shows just its 37 characters
        for (String tracks : new String[] {track2, track2 + "\u001c" + track3}) {
            PrinterSocketRecorder.clear();
            line2.setText("");
            screen.findViewById(R.id.btn_msr23).performClick();
            assertEquals("1B 4D 45", hex(PrinterSocketRecorder.received()));
            PrinterSocketRecorder.answer(("\u0002E11\u001c" + tracks + "\u0003\r\n").getBytes("US-ASCII"));
            for (int i = 0; i < 40 && line2.getText().length() == 0; i++) {
                Thread.sleep(100);
                idle(10);
            }
            assertEquals(track2, line2.getText().toString());
        }
        assertEquals(track3, ((EditText) screen.findViewById(R.id.edit3)).getText().toString());
        PrinterSocketRecorder.clear();
        screen.findViewById(R.id.btn_cardcancel).performClick();
        assertEquals("04", hex(PrinterSocketRecorder.received()));
        screen.findViewById(R.id.btn_finish).performClick();
    }

    @Test
    public void receiptCountsACartonLineInCartons() throws Exception {
        // the yogurt line as the basket's save writes 2 cartons of 6: 12 pieces, the carton's price
        AppHelper.getOrders().getWritableDatabase().execSQL("update tblOrdersDetails set CountInUnit = 6,"
                + " ProductCountConfirmed = 12, ProductPrice = '2700000' where idOrder = ? and idProduct = 2", new Object[] {order.documentId});
        AppHelper.putStringPref("pref_printer", "10");
        MobilePrinterActivity receipt = Robolectric.buildActivity(MobilePrinterActivity.class, printIntent()).setup().get();
        android.view.View row = ((android.view.ViewGroup) receipt.findViewById(R.id.ll_add_view_mobile_printer)).getChildAt(1);
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("5,400,000", ((TextView) row.findViewById(R.id.tv_sum_price)).getText().toString());
    }

    @Test
    public void a4AndA5InvoicePages() throws Exception {
        for (String printer : new String[] {"3", "4"}) {
            AppHelper.putStringPref("pref_printer", printer);
            Intent intent = printIntent();
            assertEquals(PrintFactorActivity.class.getName(), intent.getComponent().getClassName());
            PrintFactorActivity invoice = Robolectric.buildActivity(PrintFactorActivity.class, intent).setup().get();
            idle(1000);
            android.view.ViewGroup rows = (android.view.ViewGroup) invoice.findViewById(R.id.ll_add_view);
            assertEquals(2, rows.getChildCount());
            // the counts the basket's save wrote (ProductCountConfirmed; the app writes no ProductCount)
            assertEquals("3", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
            assertTrue(((TextView) invoice.findViewById(R.id.tv_name_cus)).getText().length() > 0);
            assertTrue(((TextView) invoice.findViewById(R.id.tv_name_sel)).getText().length() > 0);
            String words = ((TextView) invoice.findViewById(R.id.tv_paid)).getText().toString();
            assertTrue(words, words.matches(".*[\u0600-\u06FF]{3}.*"));                  // amount in words
            assertTrue(((TextView) invoice.findViewById(R.id.tv_total_price_with_discount_and_tax_last)).getText().length() > 0);
            Intent pages = nextStarted(invoice, 10000);
            assertEquals(PrePrintActivity.class.getName(), pages.getComponent().getClassName());
            int count = pages.getIntExtra("count", 0);
            assertTrue(count >= 1);
            assertTrue(new File(PrePrintActivity.getPagesDir(), "Print" + count + ".jpg").length() > 0);
            PrePrintActivity shown = Robolectric.buildActivity(PrePrintActivity.class, pages).setup().get();
            shown.findViewById(R.id.f_btn_send).performClick();
            Intent chooser = shadowOf(shown).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals(count, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        }
    }

    @Test
    public void invoicePageCutShortByTheCaptureIsStillWritten() throws Exception {
        AppHelper.putStringPref("pref_printer", "3");
        PrintFactorActivity invoice = Robolectric.buildActivity(PrintFactorActivity.class, printIntent()).setup().get();
        // two pages, but the capture ends half-way down the second one
        invoice.pageCount = 2;
        android.graphics.Bitmap capture = android.graphics.Bitmap.createBitmap(400, invoice.pageHeight * 3 / 2,
                android.graphics.Bitmap.Config.ARGB_8888);
        capture.eraseColor(android.graphics.Color.WHITE);
        File second = new File(PrePrintActivity.getPagesDir(), "Print2.jpg");
        second.delete();
        invoice.new PrintPagesTask().doInBackground(capture);
        assertTrue(second.length() > 0);
        assertNotNull(android.graphics.BitmapFactory.decodeFile(second.getPath()));
    }

    @Test
    public void orderPictureFromBasketMenu() throws Exception {
        // the customer's visit: new order, two lines in the basket, the basket's picture menu (id 2)
        CustomerDashboardActivity dashboard = Robolectric.buildActivity(CustomerDashboardActivity.class,
                CustomerDashboardActivity.createIntent(app, 1)).setup().get();
        idle(300);
        dashboard.showOrderFragment();
        idle(300);
        dashboard.findViewById(R.id.btnOrder).performClick();
        Intent products = nextStarted(dashboard, 1000);
        for (int productId = 1; productId <= 2; productId++) {
            CartItem p = AppHelper.getLocalDb().getProductById(productId);
            AppHelper.getBasket().addLineSimple(p, 3, 1, false, p.selectedIndex, p.unitFactor, 0, p.name, p.lineTotal, false);
        }
        Intent open = new Intent(app, NewBasket.class)
                .putExtra("CurrentCustomer", AppHelper.getCustomers().getCustomer(1))
                .putExtra("editmode", false).putExtra("fromshowmod", false).putExtra("isOnlineEdit", false)
                .putExtra("isForDeliveryForce", false).putExtra("readonly", false)
                .putExtra("set", products.getSerializableExtra("set")).putExtra("orderByByPhone", false);
        NewBasket basket = Robolectric.buildActivity(NewBasket.class, open).setup().get();
        idle(300);
        basket.onOptionsItemSelected(new RoboMenuItem(2));
        Intent intent = nextStarted(basket, 1000);
        assertEquals(OrderScreenShotActivity.class.getName(), intent.getComponent().getClassName());
        OrderScreenShotActivity shot = Robolectric.buildActivity(OrderScreenShotActivity.class, intent).setup().get();
        assertEquals(2, ((android.view.ViewGroup) shot.findViewById(R.id.ll_add_view_mobile_printer)).getChildCount());
        Intent view = nextStarted(shot, 3000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File jpeg = new File(view.getData().getPath());
        assertTrue(jpeg.getParentFile().getName().equals("iOrder Pic") && jpeg.length() > 0);
        assertTrue(shot.isFinishing());
    }

    @Test
    public void orderPictureFromOrdersList() throws Exception {
        // the orders list's row of the saved order (pay type 1, no order discount, 10% off its first line), printer setting "0"
        AppHelper.getOrders().getWritableDatabase().execSQL("update tblOrdersDetails set Discount = ? where idOrder = ? and idProduct = ?",
                new Object[] {"10", order.documentId, 1});
        SalesDocument listed = AppHelper.getReturnStore().getOrderByUniqueNumber(order.getText());
        OrderScreenShotActivity shot = Robolectric.buildActivity(OrderScreenShotActivity.class,
                OrderPrinter.intentFor(caller, listed, "0")).setup().get();
        assertEquals(AppHelper.getCatalogStore().getPayType(1).name, ((TextView) shot.findViewById(R.id.tv_pay_type)).getText().toString());
        android.view.ViewGroup sums = (android.view.ViewGroup) shot.findViewById(R.id.ll_add_view_mobile_printer_sum);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < sums.getChildCount(); i++) {
            rows.append(((TextView) sums.getChildAt(i).findViewById(R.id.tv_sum_name)).getText()).append(' ')
                    .append(((TextView) sums.getChildAt(i).findViewById(R.id.tv_sum_amount)).getText()).append('\n');
        }
        // 3 x 320,000 with 10% off and 4 x 450,000: the items' discount counted once, tax 9% after it, no order discount row
        assertEquals("مجموع 2,760,000\nمالیات 239,760\nتخفیف کالاها 96,000\nتخفیف کل 96,000\n"
                + "مجموع با مالیات و تخفیف 2,903,760\n", rows.toString());
        android.view.ViewGroup paid = (android.view.ViewGroup) shot.findViewById(R.id.ll_add_view_mobile_printer_paid);
        StringBuilder paidRows = new StringBuilder();
        for (int i = 0; i < paid.getChildCount(); i++) {
            paidRows.append(((TextView) paid.getChildAt(i).findViewById(R.id.tv_sum_name)).getText()).append(' ')
                    .append(((TextView) paid.getChildAt(i).findViewById(R.id.tv_sum_amount)).getText()).append('\n');
        }
        // nothing paid: the customer's balance of 18,000,000 less this order's 2,903,760 was there before it
        assertEquals("مانده از قبل 15,096,240\nمانده سفارش 2,903,760\n", paidRows.toString());
    }

    @Test
    public void plainTextOnBluetoothPrinter() throws Exception {
        AppHelper.putStringPref("pref_printer", "11");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printerDevice = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(printerDevice).setName("SPP-R200");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printerDevice));
        Intent intent = printIntent();
        PrinterActivity text = Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();
        Intent connect = shadowOf(text).getNextStartedActivityForResult().intent;
        BluetoothConnectMenu menu = Robolectric.buildActivity(BluetoothConnectMenu.class, connect).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.f_device_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        for (int i = 0; i < 40 && !menu.isFinishing(); i++) {
            idle(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        shadowOf(text).receiveResult(connect, Activity.RESULT_OK, null);
        // the printer's 1 s wait and its writes run off the screen's thread, so nothing is printed yet
        assertEquals(0, PrinterSocketRecorder.received().length);
        String printed = "";
        for (int i = 0; i < 100 && !printed.contains(app.getString(R.string.f_total)); i++) {
            Thread.sleep(50);
            printed = new String(PrinterSocketRecorder.received(), "UTF-8");
        }
        assertTrue(printed, printed.contains(order.getText()));
        // one line per row, the units and the total with VAT (the list's SalesDocument: unitPrice + grandTotal)
        assertTrue(printed, printed.contains(AppHelper.getLocalDb().getProductName(1) + "  3 x "));
        assertTrue(printed, printed.contains(app.getString(R.string.f_items) + ": 7\n"));
        assertTrue(printed, printed.contains(app.getString(R.string.f_total) + ": " + order.unitPrice.add(order.grandTotal).toPlainString()));
    }
}
