/*
 * Holds one product line of an order cart: identity and codes, price and totals as BigDecimal,
 * quantity limits, stock figures, display text and option choices. Most members are plain
 * accessors. The methods with logic check a line total or a value against AppConfig2.maxDiscount
 * and creditLimit, and apply discountPercent to an amount. Others divide grossTotal or price by
 * unitFactor to get per-unit values, rounding with AppConstants.roundingMode. clone gives a
 * shallow copy.
 */
package ptc.sfa.new1.Classes;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import androidx.annotation.NonNull;

public class CartItem implements Serializable, Cloneable {
    /**
     * Fixing the id lets serialized instances deserialize after compatible field changes, without
     * a version mismatch.
     */
    private static final long serialVersionUID = 1;
    public int flags;
    public int id;
    public String productCode;
    public String name;
    public BigDecimal price;
    /**
     * Divisor for getUnitTotal and getUnitPrice, where 0 means no division is done.
     */
    public int unitFactor;
    public int stockCount;
    public int quantity;
    public int status = 0;
    int priority;
    /**
     * Used as the lower bound in isWithinLimits, as the value that must not exceed the limits in
     * isDiscountable, and as the text source for getTotalText.
     */
    public BigDecimal lineTotal;
    public BigDecimal grossTotal;
    /**
     * Used as an upper bound in both isDiscountable and isWithinLimits, so it must be set before
     * either is called.
     */
    public BigDecimal creditLimit;
    /**
     * Whole percent used by applyDiscount, where 0 or a negative value leaves amounts unchanged.
     */
    private int discountPercent;
    public boolean flagged;
    private String notes = "";
    private String refCode;
    private String barcode;
    public boolean selectedFlag = false;
    public String subTitle;
    public String unitName;
    public int stock;
    public int reserved;
    public int itemCount;
    public String imageUrl;
    public String category;
    private String sku;
    public int packagingCount;
    public String unit;
    public int sortOrder;
    public int quantityDecimals;
    public int minQuantity;
    public int stepQuantity;
    public int maxQuantity;
    public String description;
    public float taxRate;
    public float weight;
    public float volume;
    public int packSize;
    public int selectedIndex;
    public ArrayList<CharSequence> optionNames;
    public String noteText;
    // tblProducts columns that ProductCursorMapper reads and the product cards show
    public int brandId;
    /** idOffer of the product's first offer (tblProducts.hasoffer), 0 for none. */
    public int hasOffer;
    public int lastCustomerOrderCount;
    public int isNew;
    public int itemTarget;
    public int maxOrder;
    public String genericCode;
    public int justSalePackBarcodeCount;
    public int dueDate;
    public String defUnitName;
    public String proof;

    public String getCodeName() {
        return barcode;
    }

    public String getSku() {
        return sku;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getStatus() {
        return status;
    }

    public int getUnitFactor() {
        return unitFactor;
    }

    public int getQuantityDecimals() {
        return quantityDecimals;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return unit;
    }

    public int getPriority() {
        return priority;
    }

    public String getProductCode() {
        return productCode;
    }

    public BigDecimal getLineTotal() {
        return lineTotal;
    }

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public int getPackagingCount() {
        return packagingCount;
    }

    public int getStock() {
        return stock;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public int getStepQuantity() {
        return stepQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public String getDescriptionText() {
        return description;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public float getTaxRate() {
        return taxRate;
    }

    public float getWeight() {
        return weight;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isSelectedFlag() {
        return selectedFlag;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setName(final String value) {
        name = value;
    }

    public void setWeight(final float value) {
        weight = value;
    }

    public void setDiscountPercent(final int value) {
        discountPercent = value;
    }

    /**
     * Shallow copy: the BigDecimal and String fields and the optionNames list are shared with the
     * original. Changing the contents of optionNames on a clone therefore also changes the
     * original's list.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        CartItem cloned = (CartItem) super.clone();
        return cloned;
    }

    public void setLineTotal(final BigDecimal value) {
        lineTotal = value;
    }

    public void setNotes(final String value) {
        notes = value;
    }

    public void setRefCode(final String value) {
        refCode = value;
    }

    public void setCodeName(final String value) {
        barcode = value;
    }

    public void setSku(final String value) {
        sku = value;
    }

    public void setId(final int value) {
        id = value;
    }

    public void setUnit(final String value) {
        unit = value;
    }

    public void setProductCode(final String value) {
        productCode = value;
    }

    public void setUnitName(final String value) {
        description = value;
    }

    public String getName() {
        return name;
    }

    public void setPriority(final int value) {
        priority = value;
    }

    public int getDiscountPercent() {
        return discountPercent;
    }

    /**
     * Formats the whole percent with a sign, so 15 gives "15%".
     */
    @NonNull
    public String getDiscountText() {
        return getDiscountPercent() + "%";
    }

    public void setMaxQuantity(final int value) {
        minQuantity = value;
    }

    public void setStepQuantity(final int value) {
        stepQuantity = value;
    }

    public void setMinQuantity(final int value) {
        maxQuantity = value;
    }

    public int getPackSize() {
        return stockCount;
    }

    /**
     * True only when itemCount is 2 or more.
     */
    public boolean isMultiple() {
        return itemCount > 1;
    }

    /**
     * True only when maxDiscount is configured (not zero), creditLimit is not zero, and lineTotal
     * exceeds neither maxDiscount nor creditLimit. Example: maxDiscount 50, creditLimit 40 and
     * lineTotal 30 give true, while lineTotal 45 gives false because 40 < 45. lineTotal and
     * creditLimit must be non-null.
     */
    public boolean isDiscountable() {
        if ((AppConfig2.maxDiscount.compareTo(BigDecimal.ZERO) == 0)) {
            return false;
        }
        if (creditLimit.equals(BigDecimal.ZERO)) {
            return false;
        }
        if (AppConfig2.maxDiscount.compareTo(lineTotal) < 0) {
            return false;
        }
        if (creditLimit.compareTo(lineTotal) < 0) {
            return false;
        }

        return true;
    }

    public String getCategory() {
        return category;
    }

    public int getFlags() {
        return flags;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public String getRefCode() {
        return refCode;
    }

    public ArrayList<CharSequence> getOptionNames() {
        return optionNames;
    }

    public void setTaxRate(final float taxValue) {
        taxRate = taxValue;
    }

    public void setReserved(final int value) {
        itemCount = value;
    }

    public void setUnitFactor(final int value) {
        unitFactor = value;
    }

    public void setVolume(final float value) {
        volume = value;
    }

    public void setCategory(final String value) {
        category = value;
    }

    public void setCreditLimit(final BigDecimal value) {
        creditLimit = value;
    }

    public void setPrice(final BigDecimal value) {
        price = value;
    }

    /**
     * Returns "0" for a zero lineTotal, and otherwise the AppUtils.formatDecimal text with every
     * comma stripped. lineTotal must be non-null.
     */
    public String getTotalText() {
        String percentValue;
        BigDecimal total = lineTotal;

        if (total.equals(BigDecimal.ZERO)) {
            percentValue = "0";
        } else {
            percentValue = AppUtils.formatDecimal(total).replace(",", "");
        }
        return percentValue;
    }

    public void setQuantity(final int value) {
        quantity = value;
    }

    public void setOptionNames(final ArrayList<CharSequence> values) {
        optionNames = values;
    }

    public void setImageUrl(final String value) {
        imageUrl = value;
    }

    public void setSortOrder(final int value) {
        sortOrder = value;
    }

    public void setStatus(final int value) {
        status = value;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setDecimals(final int value) {
        quantityDecimals = value;
    }

    public String getPlaceholder() {
        return "";
    }

    public BigDecimal getGrossTotal() {
        return grossTotal;
    }

    /**
     * Multiplies value by the factor 1 - percent/100, computed to 4 decimal places, then scales
     * the result to AppConfig2.decimalPlaces. Example: 15 percent of 200 gives a factor of 0.8500
     * and 170 at the configured scale. Without a positive discountPercent, value is returned as
     * passed, with its own scale.
     */
    @NonNull
    public BigDecimal applyDiscount(final BigDecimal value) {
        BigDecimal params = value;
        if (discountPercent > 0) {
            final BigDecimal factor =
                    BigDecimal.ONE.subtract(new BigDecimal(discountPercent)
                            .divide(new BigDecimal(100), 4, AppConstants.roundingMode));
            params = value.multiply(factor).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
        }
        return params;
    }

    /**
     * Accepts value only when it is no more than AppConfig2.maxDiscount and creditLimit and no
     * less than lineTotal. compareTo is used, so scale does not matter. Example: with lineTotal
     * 10, creditLimit 40 and maxDiscount 50, 20 passes, 5 fails the lower bound and 45 fails on
     * creditLimit.
     */
    public boolean isWithinLimits(BigDecimal value) {
        if (value.compareTo(AppConfig2.maxDiscount) > 0) {
            return false;
        }
        if (value.compareTo(creditLimit) > 0) {
            return false;
        }
        if (value.compareTo(lineTotal) < 0) {
            return false;
        }
        return true;
    }

    public void setPackagingCount(int value) {
        packagingCount = value;
    }

    public void setStock(int value) {
        stock = value;
    }

    public String getCategoryName() {
        return unitName;
    }

    public int getOptionIndex() {
        return selectedIndex;
    }

    public String getSubtitle() {
        return subTitle;
    }

    public void setSelectedFlag(boolean value) {
        selectedFlag = value;
    }

    public void setUnitText(String value) {
        unitName = value;
    }

    public void setSubtitle(String value) {
        subTitle = value;
    }

    public void setSelectedIndex(int value) {
        selectedIndex = value;
    }

    public void setStockCount(int value) {
        stockCount = value;
    }

    public void setFlags(int value) {
        flags = value;
    }

    public int getPackSizeValue() {
        return packSize;
    }

    public void setFlagged(boolean value) {
        flagged = value;
    }

    public void setGrossTotal(BigDecimal value) {
        grossTotal = value;
    }

    public int getPriorityValue() {
        return priority;
    }

    /**
     * Divides grossTotal by unitFactor to 4 decimal places, so 120 with a factor of 12 gives
     * 10.0000. A unitFactor of 0 returns grossTotal undivided instead of dividing by zero.
     * grossTotal must be set.
     */
    public BigDecimal getUnitTotal() {
        BigDecimal total;
        int uf = getUnitFactor();
        if (uf != 0) {
            total = grossTotal.divide(AppUtils.intToBigDecimal(uf), 4, AppConstants.roundingMode);
        } else {
            total = grossTotal;
        }

        return total;
    }

    /**
     * With a non-zero unitFactor, divides price by it to 4 decimal places, so 24 with a factor of
     * 12 gives 2.0000.
     */
    public BigDecimal getUnitPrice() {
        BigDecimal total;
        int uf = getUnitFactor();
        if (uf != 0) {
            total = price.divide(AppUtils.intToBigDecimal(uf), 4, AppConstants.roundingMode);
        } else {
            total = grossTotal;
        }

        return total;
    }

    public void setPackSize(int value) {
        packSize = value;
    }

    public void setPriorityValue(int value) {
        priority = value;
    }
}
