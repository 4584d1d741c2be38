package ptc.sfa.new1.Classes;

import java.math.BigDecimal;

/**
 * One line of a saved order as the print screens show it (a row of tblOrdersDetails): product,
 * unit, count and price, with its discount and VAT percentages. Amounts are rounded to
 * AppConfig2.decimalPlaces.
 */
public class ValueItem {
    /** The product id (idProduct). */
    public int sortOrder;
    public String unitName = "";
    public String comment = "";
    public int quantity;
    /** Units in one package (CountInUnit); 1 when not packed. */
    public int countInPackage = 1;
    public BigDecimal unitPrice = BigDecimal.ZERO;
    /** Line discount in percent. */
    public BigDecimal discountPercent = BigDecimal.ZERO;
    /** VAT in percent. */
    public BigDecimal vatPercent = BigDecimal.ZERO;

    public int getCountInPackage() {
        return countInPackage;
    }

    private static BigDecimal round(BigDecimal v) {
        return v.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
    }

    /** Count times unit price. */
    public BigDecimal calcQuantityPrice() {
        return round(unitPrice.multiply(new BigDecimal(quantity)));
    }

    /** The line after its discount, before tax (count times unit price, less the discount). */
    public BigDecimal calcBaseAmount() {
        return calcQuantityPrice().subtract(calcDiscountAmount());
    }

    /** The amount shown as the line's sum (count times unit price). */
    public BigDecimal calcGross() {
        return calcQuantityPrice();
    }

    /** The discount of the line: its percent of count times unit price. */
    public BigDecimal calcDiscountAmount() {
        return round(calcQuantityPrice().multiply(discountPercent).divide(new BigDecimal(100), 6, AppConstants.roundingMode));
    }

    /** The VAT of the line: its percent of the amount after discount. */
    public BigDecimal calcLineAmount() {
        BigDecimal afterDiscount = calcQuantityPrice().subtract(calcDiscountAmount());
        return round(afterDiscount.multiply(vatPercent).divide(new BigDecimal(100), 6, AppConstants.roundingMode));
    }

    /** The VAT of all lines. */
    public static BigDecimal sumTax(java.util.List<ValueItem> items) {
        BigDecimal sum = BigDecimal.ZERO;
        for (ValueItem item : items) {
            sum = sum.add(item.calcLineAmount());
        }
        return sum;
    }

    /** Basket lines (OrderLine: discountRate is the discount percent, discountPercent the VAT percent) as print lines. */
    public static java.util.ArrayList<ValueItem> fromLines(java.util.List<OrderLine> lines) {
        java.util.ArrayList<ValueItem> result = new java.util.ArrayList<>();
        for (OrderLine line : lines) {
            ValueItem item = new ValueItem();
            item.sortOrder = line.sortOrder;
            item.unitName = line.unitName == null ? "" : line.unitName;
            item.comment = line.comment == null ? "" : line.comment;
            item.quantity = line.quantity;
            item.countInPackage = line.countInPackage < 1 ? 1 : line.countInPackage;
            item.unitPrice = line.unitPrice == null ? BigDecimal.ZERO : line.unitPrice;
            item.discountPercent = line.discountRate == null ? BigDecimal.ZERO : line.discountRate;
            item.vatPercent = line.discountPercent == null ? BigDecimal.ZERO : line.discountPercent;
            result.add(item);
        }
        return result;
    }
}
