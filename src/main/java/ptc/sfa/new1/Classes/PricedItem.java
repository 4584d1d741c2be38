/*
 * Priced order line holding quantity, pack size, unit price, and discount and tax percentages.
 * getTotal applies the discount and then the tax, rounding to AppConfig2.decimalPlaces with
 * AppConstants.roundingMode. getUnitCount converts quantity into whole packs.
 */
package ptc.sfa.new1.Classes;

import java.math.BigDecimal;

public class PricedItem {
    public String uom;
    public BigDecimal unitPrice;
    public int packSize;
    public int warehouseId;
    public int categoryId;
    public int unitId;
    public int quantity;
    public BigDecimal discountPercent;
    public BigDecimal taxPercent;
    public String taxName;
    public String description;
    public int productId;
    public String notes;

    public int line;
    public int sortOrder;
    public int stock;

    public int itemId = 0;
    public int status = 0;
    /** The offer the line came from (idOffer); 0 for none. */
    public int batchId;

    public PricedItem() {
    }

    public BigDecimal getTotal() {

        // A null discount is replaced by zero in the field itself, which getDiscountFactor relies
        // on because it uses discountPercent without a check. A discount equal to 100 returns zero
        // before any multiplication. Example at two decimals: price 10, quantity 3 and discount 10
        // give factor 0.9000 and 27.00, and tax 9 adds 2.43 for 29.43.
        if (discountPercent == null) {
            discountPercent = BigDecimal.ZERO;
        }
        if (discountPercent.compareTo(new BigDecimal(100)) == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = unitPrice.multiply(new BigDecimal(quantity)).multiply(getDiscountFactor()).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);

        if (taxPercent != null) {
            total = total.add(total.multiply(taxPercent.divide(new BigDecimal(100), 4, AppConstants.roundingMode)));
        }

        return total.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
    }


    /**
     * Whole packs by integer division: quantity 25 with packSize 12 gives 2, and packSize 0
     * returns quantity unchanged.
     */
    public int getUnitCount() {
        if (packSize != 0) {
            return quantity / packSize;
        } else {
            return quantity;
        }
    }

    public BigDecimal getDiscountFactor() {
        return BigDecimal.ONE.subtract(discountPercent.divide(new BigDecimal(100), 4, AppConstants.roundingMode));
    }

    public PricedItem(int productId, int warehouseId, int categoryId, int quantity, String uom, BigDecimal unitPrice) {
        this.productId = productId;
        this.warehouseId = warehouseId;
        this.quantity = quantity;
        this.uom = uom;
        this.unitPrice = unitPrice;
        this.categoryId = categoryId;
    }

    public PricedItem(int itemId, int productId, int warehouseId, int categoryId, int unitId, int stock, int quantity, BigDecimal unitPrice, int line, int packSize, String notes) {
        this.itemId = itemId;
        this.productId = productId;
        this.warehouseId = warehouseId;
        this.unitId = unitId;
        this.stock = stock;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.line = line;
        this.categoryId = categoryId;
        this.packSize = packSize;
        this.notes = notes;

    }
}
