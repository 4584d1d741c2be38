/*
 * Pairs the current state of a cart line with its previous state, so callers can compare counts
 * and prices before and after a change. The constructor copies the current CartItem2's values and,
 * when a previous item is given, that item's count and prices into the previous fields. With no
 * previous item those fields start at zero and withoutPrevious marks the line as new. The setters
 * let callers adjust either side afterwards.
 */
package ptc.sfa.new1.Classes;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

public class CartLineChange {
    private int idItem;
    private int idProduct;
    private int idUnit;
    private String name;
    private int productCount;
    private BigDecimal price;
    private BigDecimal previousPrice;
    private BigDecimal basePrice;
    private BigDecimal previousBasePrice;
    private BigDecimal totalPrice;
    private BigDecimal previousTotalPrice;
    private int previousProductCount;

    /**
     * True when the line had no previous state, in which case the previous count and prices hold
     * zero rather than real values.
     */
    private boolean withoutPrevious;

    /**
     * Example: a previous item with count 3 and a current item with count 5 gives productCount 5
     * and previousProductCount 3. Passing null for previous gives previousProductCount 0, every
     * previous price BigDecimal.ZERO and withoutPrevious true.
     */
    CartLineChange(@Nullable CartItem2 previous, CartItem2 current) {
        // Identifiers and current prices come only from current; previous contributes just its
        // count, its prices and possibly its name.
        idItem = current.getIdItem();
        name = current.getName();
        idProduct = current.getIdProduct();
        idUnit = current.getIdUnit();
        price = current.getPrice();
        totalPrice = current.getTotalPrice();
        basePrice = current.getBasePrice();
        this.productCount = current.getProductCount();
        if (previous != null) {
            previousProductCount = previous.getProductCount();
            previousPrice = previous.getPrice();
            previousTotalPrice = previous.getTotalPrice();
            previousBasePrice = previous.getBasePrice();
            this.withoutPrevious = false;
            // A non-null name on the previous item replaces the current item's name, so the line
            // keeps the name it had before the change.
            if (previous.getName() != null) {
                name = previous.getName();
            }
        } else {
            previousProductCount = 0;
            // Both previous price fields point at the same BigDecimal.ZERO instance, which is fine
            // because BigDecimal is immutable.
            previousTotalPrice = previousPrice = BigDecimal.ZERO;
            previousBasePrice = BigDecimal.ZERO;
            this.withoutPrevious = true;
        }
    }

    public void setBasePrice(BigDecimal basePrice) {
        this.basePrice = basePrice;
    }

    public void setPreviousBasePrice(BigDecimal previousBasePrice) {
        this.previousBasePrice = previousBasePrice;
    }

    public BigDecimal getBasePrice() {
        return basePrice;
    }

    public BigDecimal getPreviousBasePrice() {
        return previousBasePrice;
    }

    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public int getIdUnit() {
        return idUnit;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getPreviousPrice() {
        return previousPrice;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public BigDecimal getPreviousTotalPrice() {
        return previousTotalPrice;
    }

    public boolean isWithoutPrevious() {
        return withoutPrevious;
    }

    public void setWithoutPrevious(boolean withoutPrevious) {
        this.withoutPrevious = withoutPrevious;
    }

    public int getPreviousProductCount() {
        return previousProductCount;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public void setPreviousTotalPrice(BigDecimal previousTotalPrice) {
        this.previousTotalPrice = previousTotalPrice;
    }

    public void setPreviousProductCount(int previousProductCount) {
        this.previousProductCount = previousProductCount;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPreviousPrice(BigDecimal previousPrice) {
        this.previousPrice = previousPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setName(String name) {
        this.name = name;
    }
}
