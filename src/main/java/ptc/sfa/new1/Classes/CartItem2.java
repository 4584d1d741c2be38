/*
 * Holds one cart line as a flat record built from either a PricedItem or an OrderLine, copying
 * chosen fields of the source into its own. The PricedItem constructor turns the quantity into
 * packs before reading the total, then restores the source so the caller's object is left
 * unchanged. toString writes the fields out as a JSON-style object.
 */
package ptc.sfa.new1.Classes;

import java.math.BigDecimal;

public class CartItem2 {

    private String name;
    private int idBarcode;
    private int idUnit;
    private int idProduct;
    private int productCount;
    private BigDecimal price;
    private BigDecimal totalPrice;
    private BigDecimal basePrice;
    private int idItem;

    CartItem2(PricedItem line) {
        // quantity is divided by the pack size, at least 1
        int sourceQuantity = line.quantity;
        // Integer division truncates. A quantity of 25 with packSize 12 gives 2, and a packSize of
        // 0 or 1 leaves 25 unchanged while also avoiding a division by zero.
        line.quantity = line.quantity / (line.packSize<=1?1:line.packSize);
        idItem = line.itemId;
        name = line.description;
        basePrice = line.discountPercent;
        idBarcode = line.unitId;
        idUnit = line.stock;
        this.idProduct = line.categoryId;
        productCount = line.quantity;
        price = line.unitPrice;
        // getTotal() is called while line.quantity still holds the pack count, so anything it
        // derives from the quantity sees packs rather than single units.
        totalPrice = line.getTotal();
        // Puts the original quantity back so the PricedItem passed in is not left changed once
        // this item is built.
        line.quantity = sourceQuantity;
    }

    public BigDecimal getBasePrice() {
        return basePrice;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }

    public int getIdUnit() {
        return idUnit;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getProductCount() {
        return productCount;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    @Override
    public String toString() {
        // Every value, numbers included, is written inside quotes, and idItem and basePrice are
        // left out of the text; a null name or price prints as null inside quotes.
        return "{" +
                "\"name\":" +
                "\"" +
                name + "\"" +
                ", " +
                "\"idBarcode\":" +
                "\"" +
                idBarcode + "\"" +
                ", " +
                "\"idProduct\":" +
                "\"" +
                idProduct + "\"" +
                ", " +
                "\"idUnit\":" +
                "\"" +
                idUnit + "\"" +
                ", " +
                "\"productCount\":" +
                "\"" +
                productCount + "\"" +
                ", " +
                "\"price\":" +
                "\"" +
                price + "\"" +
                ", " +
                "\"totalPrice\":" +
                "\"" +
                totalPrice + "\"" +
                '}';
    }

    public void setBasePrice(BigDecimal basePrice) {
        this.basePrice = basePrice;
    }

    public int getIdBarcode() {
        return idBarcode;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }


    public void setIdBarcode(int idBarcode) {
        this.idBarcode = idBarcode;
    }

    /**
     * Builds the item from an OrderLine with no pack conversion: productCount is the line's
     * quantity as is, the total comes from calcBaseAmount() and the name comes from getBarcode().
     */
    CartItem2(OrderLine cartItem) {
        idItem = cartItem.count;
        basePrice = cartItem.discountRate;
        name = cartItem.getBarcode();
        idBarcode = cartItem.discount;
        idUnit = cartItem.divisible;
        idProduct = cartItem.sortOrder;
        productCount = cartItem.quantity;
        price = cartItem.unitPrice;
        totalPrice = cartItem.calcBaseAmount();
    }
}
