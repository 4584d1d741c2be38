/*
 * Holds one order line's product, counts, price and rates, and derives its money amounts and
 * display text from them. Most amounts start from unitPrice times quantity rounded to
 * AppConfig2.decimalPlaces, apply calcDiscountFactor built from discountRate, and add
 * discountPercent as a tax percentage in calcTotalWithTax. The getters at the end feed the receipt
 * amounts from calcSubtotal, calcTotalWithDiscount and calcTotalNet.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;

import ptc.sfa.enterprise.R;

public class OrderLine
{
    public String barcode = "";
    public int bonusCount;
    public String comment = "";
    public int count;
    /**
     * Used as the tax percentage by calcTotalWithTax and calcLineAmount; null or zero means no
     * tax.
     */
    public BigDecimal discountPercent;
    /**
     * Percent taken off the line; it must be non-null before calcDiscountFactor or any amount
     * built on it is called.
     */
    public BigDecimal discountRate;
    public int divisible;
    public int freeCount;
    public String label;
    public String note;
    public int packCount;
    public int parentId;
    public int quantity;
    public String unitName = "";
    public BigDecimal unitPrice;
    public int sortOrder ;
    public int unitCount;
    public int countInPackage;

    public int sortKey = 0;

    public OrderLine() {
        this.barcode = "";
    }

    public int discount;

    public String getComment() {
        return comment;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDivisible(int divisible) {
        this.divisible = divisible;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public void setPackCount(int packCount) {
        this.packCount = packCount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public int getCount() {
        return count;
    }

    public int getDiscount() {
        return discount;
    }

    public int getBonusCount() {
        return bonusCount;
    }

    public String getLabel() {
        return label;
    }

    public int getDivisible() {
        return divisible;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public int getPackCount() {
        return packCount;
    }
    public BigDecimal calcSubtotal()
    {
        // Example: unitPrice 12.50 and quantity 3 give 37.50, rounded to
        // AppConfig2.decimalPlaces.
        return unitPrice.multiply(new BigDecimal(quantity)).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
    }

    public BigDecimal calcTotalWithDiscount()
    {
        return calcSubtotal().multiply(calcDiscountFactor()).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
    }

    public BigDecimal calcTotalNet()
    {
        // Tax is added before the discount factor applies; both are multiplications, so the order
        // changes only the rounding.
        return calcTotalWithTax().multiply(calcDiscountFactor()).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
    }

    public BigDecimal calcTotalWithTax()
    {
        if ((getDiscountPercent() != null) && (getDiscountPercent().compareTo(BigDecimal.ZERO) != 0))
        {
            // The tax is rounded to decimalPlaces on its own before being added, so the total is
            // the sum of two rounded values.
            BigDecimal tax = calcSubtotal().multiply(getDiscountPercent()).divide(new BigDecimal(100), AppConfig2.decimalPlaces, AppConstants.roundingMode);
            return calcSubtotal().add(tax).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
        }
        return calcSubtotal();
    }

    public BigDecimal getDiscountPercent()
    {
        return discountPercent;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setCountInPackage(int countInPackage) {
        this.countInPackage = countInPackage;
    }

    public void setDiscountPercent(BigDecimal discountPercent) {
        this.discountPercent = discountPercent;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBonusCount(int bonusCount) {
        this.bonusCount = bonusCount;
    }

    public int getCountInPackage() {
        return countInPackage;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public BigDecimal calcDiscountFactor()
    {
        // Scale 4 keeps four decimals of the rate: a discountRate of 12.5 gives 0.1250 and a
        // factor of 0.8750.
        return BigDecimal.ONE.subtract(this.discountRate.divide(new BigDecimal(100), 4, AppConstants.roundingMode));
    }

    public int getParentId() {
        return parentId;
    }

    public String getNote() {
        return note;
    }

    public BigDecimal calcLineAmount()
    {
        if ((discountPercent != null) && (discountPercent.compareTo(new BigDecimal("0")) != 0)) {
            // Returns the tax on the discounted line at scale 4, not decimalPlaces. Example:
            // unitPrice 10, quantity 2, discountRate 10 and discountPercent 5 give 20 * 0.9000 * 5
            // / 100 = 0.9000.
            return unitPrice.multiply(new BigDecimal(quantity)).multiply(new BigDecimal(1).subtract(discountRate.divide(new BigDecimal(100), 4, AppConstants.roundingMode))).multiply(discountPercent).divide(new BigDecimal(100), 4, AppConstants.roundingMode);
        }
        return new BigDecimal("0");
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public BigDecimal calcBaseAmount()
    {
        // Same value as calcTotalWithDiscount, but rounds once after multiplying the raw product,
        // where calcTotalWithDiscount rounds the subtotal first, so the two can differ in the last
        // place.
        return unitPrice.multiply(new BigDecimal(quantity)).multiply(calcDiscountFactor()).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
    }

    public BigDecimal calcGross()
    {
        return unitPrice.multiply(new BigDecimal(quantity)).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
    }

    public BigDecimal calcDiscountAmount()
    {
        // BigDecimal.equals also compares scale, so only a zero of scale 0 returns early; a rate
        // such as 0.00 goes through the subtraction.
        if (discountRate.equals(BigDecimal.ZERO)) {
            return new BigDecimal("0");
        }
        // calcQuantityPrice is unrounded while calcBaseAmount is rounded, so the difference keeps
        // any digits of unitPrice beyond decimalPlaces.
        return calcQuantityPrice().subtract(calcBaseAmount());
    }

    public BigDecimal calcQuantityPrice()
    {
        return unitPrice.multiply(AppUtils.intToBigDecimal(quantity));
    }

    public String buildDisplayText(Context context)
    {
        String result = " ";

        // The package text replaces the single space the result starts with; otherwise the
        // free-count and comment parts follow that space.
        if (countInPackage > 1) {
            result = " ( " + context.getString(R.string.count_in_package_ab) + ": " + countInPackage + ") ";
        }
        if (freeCount > 0)
        {
            if ((divisible != 0) && (countInPackage > 0)) {
                // Integer division turns free pieces into whole packages: freeCount 25 with
                // countInPackage 12 shows 2 followed by unitName.
                result = result + "(" + context.getString(R.string.free_counts) + ": " + freeCount / countInPackage + unitName + " ) ";
            }
            else {
                result = result + "(" + context.getString(R.string.free_counts) + ": " + freeCount + ") ";
            }
        }
        if (!TextUtils.isEmpty(comment)) {
            result = result + " " + comment;
        }
        return result;
    }

    public String barcodeLine(String productId)
    {
        // productId must not be null; a barcode that is empty or equal to the product id adds
        // nothing.
        if ((!productId.equals(barcode)) && (!TextUtils.isEmpty(barcode))) {
            return "\n" + AppHelper.getStringResource(R.string.barcode) + ": " + barcode;
        }
        return "";
    }

    // ---- amounts for the receipt screens (helper F) ----
    /** Count times unit price. */
    public BigDecimal getSumPrice() {
        return calcSubtotal();
    }

    /** The line after its discount, before tax (count times unit price, less the discount). */
    public BigDecimal getNetAmount() {
        return calcTotalWithDiscount();
    }

    /** The VAT of the line after its discount (calcTotalNet less calcTotalWithDiscount). */
    public BigDecimal getTaxAmount() {
        // Example with decimalPlaces 2: unitPrice 10, quantity 2, discountRate 10 and
        // discountPercent 5 give calcTotalNet 18.90 and calcTotalWithDiscount 18.00, so the tax is
        // 0.90 and getDiscountAmount gives 2.00.
        return calcTotalNet().subtract(calcTotalWithDiscount());
    }

    /** The discount of the line (the subtotal less calcTotalWithDiscount). */
    public BigDecimal getDiscountAmount() {
        return calcSubtotal().subtract(calcTotalWithDiscount());
    }
}
