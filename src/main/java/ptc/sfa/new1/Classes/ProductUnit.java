/*
 * Describes one selling unit of a product: its name, price, package size, ordered quantity,
 * discount, final price and barcode, and whether it is the product's default unit. Most fields are
 * public and also have accessors; isDefault, idUnitProduct and idProduct are private and reachable
 * only through their setters and getters. UnitProductDao fills instances from query rows through
 * the no-arg constructor and setters, and insertUnit writes the link fields back to the table.
 */
package ptc.sfa.new1.Classes;

import java.math.BigDecimal;

public class ProductUnit  {
    public int idUnit;
    public String unitName;
    public BigDecimal price;
    public int countInPackage;
    public int quantity;
    public double factor;
    public String description;
    public int level;
    public BigDecimal discount;
    public BigDecimal finalPrice;
    public int barcode;
    /**
     * False until setDefault; UnitProductDao sets it from the row's default flag and insertUnit
     * stores it as 1 or 0.
     */
    private boolean isDefault;

    private int idUnitProduct;

    private int idProduct;


    /**
     * Sets every field except barcode, isDefault, idUnitProduct and idProduct, which keep 0 or
     * false.
     */
    public ProductUnit(int idUnit, String unitName, BigDecimal price, int countInPackage, int quantity, double factor, String description, int level, BigDecimal discount, BigDecimal finalPrice) {
        this.idUnit = idUnit;
        this.unitName = unitName;
        this.price = price;
        this.countInPackage = countInPackage;
        this.quantity = quantity;
        this.factor = factor;
        this.description = description;
        this.level = level;
        this.discount = discount;
        this.finalPrice = finalPrice;

    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }
    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }

    public void setIdUnitProduct(int idUnitProduct) {
        this.idUnitProduct = idUnitProduct;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public int getIdUnit() {
        return idUnit;
    }
    public int getIdUnitProduct() {
        return idUnitProduct;
    }
    public BigDecimal getPrice() {
        return price;
    }

    public int getLevel() {
        return level;
    }

    public double getFactor() {
        return factor;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getUnitName() {
        return unitName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getCountInPackage() {
        return countInPackage;
    }

    /**
     * Appends the package size in parentheses; unitName "Box" with countInPackage 12 gives "Box
     * (12)", and a null name prints as "null".
     */
    public String getDisplayName(){
        return unitName + " ("+countInPackage+")";
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }


    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setFinalPrice(BigDecimal finalPrice) {
        this.finalPrice = finalPrice;
    }

    public BigDecimal getFinalPrice() {
        return finalPrice;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCountInPackage(int countInPackage) {
        this.countInPackage = countInPackage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFactor(double factor) {
        this.factor = factor;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getDescription() {
        return description;
    }


    /**
     * Same as the ten-argument constructor but also stores barcode.
     */
    public ProductUnit(int idUnit, String unitName, BigDecimal price, int countInPackage, int quantity, double factor, String description, int level, BigDecimal discount, BigDecimal finalPrice, int barcode) {
        this.idUnit = idUnit;
        this.unitName = unitName;
        this.price = price;
        this.countInPackage = countInPackage;
        this.quantity = quantity;
        this.factor = factor;
        this.description = description;
        this.level = level;
        this.discount = discount;
        this.finalPrice = finalPrice;
        this.barcode = barcode;

    }

    /**
     * Leaves ints 0, factor 0.0, the flag false and objects null; callers fill it through setters.
     */
    public ProductUnit() {

    }
}
