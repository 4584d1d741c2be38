package printer;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.SalesDocument;
import ptc.sfa.new1.Classes.ValueItem;

/**
 * Opens the print screen for a saved order, chosen by the pref_printer setting the way the print
 * screens read it (default "3"):
 * <ul>
 * <li>"1", "3", "5": A4 invoice pages; "2", "4", "6": A5 invoice pages (PrintFactorActivity,
 * then PrePrintActivity);</li>
 * <li>"7", "8": mobile printer receipt; "9", "10": Woosim 5 cm / 8 cm; "12": 8 cm with the company's
 * phone and address (MobilePrinterActivity, then WoosimNewActivity or
 * MobilePrinterImageActivity);</li>
 * <li>"11": plain text on a Bluetooth printer (PrinterActivity);</li>
 * <li>"0" and any other value: the order's picture (OrderScreenShotActivity).</li>
 * </ul>
 */
public final class OrderPrinter {
    /** pref_printer values and the screen each one opens. */
    public static final String PREF_PRINTER = "pref_printer";

    private OrderPrinter() {
    }

    public static void print(Activity activity, SalesDocument order, int requestCode) {
        if (activity == null || order == null) {
            return;
        }
        activity.startActivityForResult(intentFor(activity, order, AppHelper.getPrefString(PREF_PRINTER, "3")), requestCode);
    }

    /** The intent for the screen that pref value printer opens for the order. */
    public static Intent intentFor(Activity activity, SalesDocument order, String printer) {
        switch (printer == null ? "3" : printer) {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
                return withOrder(new Intent(activity, PrintFactorActivity.class), order);
            case "7":
            case "8":
            case "9":
            case "10":
            case "12":
                return withOrder(new Intent(activity, MobilePrinterActivity.class), order);
            case "11":
                return new Intent(activity, PrinterActivity.class).putExtra("message", plainText(activity, order));
            default:
                // what NewBasket.openScreenShot passes, from the orders list's SalesDocument: the warehouse
                // in sequence, the pay type in lineCount, the order discount in taxAmount, 2 in itemCount for a return
                return new Intent(activity, OrderScreenShotActivity.class)
                        .putExtra("idorder", order.documentId)
                        .putExtra("idcus", order.customerId)
                        .putExtra("idanbar", order.sequence)
                        .putExtra("paytype", order.lineCount)
                        .putExtra("returnmode", order.itemCount == 2)
                        .putExtra("uniquename", order.getDisplayText())
                        .putExtra("desc", order.reference)
                        .putExtra("totalDiscount", order.taxAmount == null ? "0" : order.taxAmount.toPlainString())
                        .putExtra("showpic", true);
        }
    }

    private static Intent withOrder(Intent intent, SalesDocument order) {
        if (order.getText() != null) {
            intent.putExtra("uniq", order.getText());
        }
        return intent.putExtra("idorder", order.documentId);
    }

    /**
     * A short text receipt of the order for plain-text printers: number, customer, one line per row
     * (product, count, amount), the count of units and the total with VAT. The orders list's
     * SalesDocument keeps OrderTotalPrice in unitPrice and the VAT in grandTotal; the customer and
     * the rows are read from their tables.
     */
    static String plainText(Activity activity, SalesDocument order) {
        StringBuilder b = new StringBuilder();
        b.append(activity.getString(R.string.f_order)).append(": ")
                .append(order.getText() != null ? order.getText() : String.valueOf(order.documentId)).append('\n');
        CustomerAddress customer = AppHelper.getOrderFieldStore().getCustomer(order.customerId);
        if (customer != null && customer.street != null) {
            b.append(activity.getString(R.string.f_customer)).append(": ").append(customer.street).append('\n');
        }
        int units = 0;
        for (ValueItem line : AppHelper.getCheckInStore().getByOrderId(order.documentId)) {
            b.append(AppHelper.getLocalDb().getProductName(line.sortOrder)).append("  ").append(line.quantity)
                    .append(" x ").append(line.unitPrice.toPlainString()).append(" = ")
                    .append(line.calcQuantityPrice().toPlainString()).append('\n');
            units += line.quantity;
        }
        b.append(activity.getString(R.string.f_items)).append(": ").append(units).append('\n');
        BigDecimal total = order.unitPrice == null ? BigDecimal.ZERO : order.unitPrice;
        if (order.grandTotal != null) {
            total = total.add(order.grandTotal);
        }
        b.append(activity.getString(R.string.f_total)).append(": ").append(total.toPlainString()).append('\n');
        b.append("\n\n\n");
        return b.toString();
    }
}
