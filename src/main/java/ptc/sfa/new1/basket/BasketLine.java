/*
 * Mutable holder for one basket entry: an id, a BigDecimal price, a quantity, a free-text note and
 * a code. Only the setters and the four-argument constructor write the fields, and nothing is
 * validated.
 */
package ptc.sfa.new1.basket;

import java.math.BigDecimal;

public class BasketLine {
    private int id;
    private BigDecimal price;
    private String note;
    private int quantity;
    /**
     * Neither constructor sets code, so it stays null until setCode is called.
     */
    private String code;

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    public BasketLine(int id, BigDecimal price, String note, int quantity) {
        this.id = id;
        this.price = price;
        this.note = note;
        this.quantity = quantity;
    }

    /**
     * Leaves id and quantity at 0 and price, note and code null; callers fill them in through the
     * setters.
     */
    public BasketLine() {

    }

    public String getCode() {
        return code;
    }

    public int getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
