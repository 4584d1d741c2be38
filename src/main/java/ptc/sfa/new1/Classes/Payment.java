package ptc.sfa.new1.Classes;

import java.math.BigDecimal;

/**
 * One part paid of an order (a row of OrderPayment): its kind, amount and note. The kind ids are
 * those of the settlement payment kinds (1 cash, 2 card reader, 3 and 5 cheque, 4 remittance,
 * 6 discount); type and typeCode hold the matching key ("csh", "pos", "chk", "rmt", "dsc").
 */
public class Payment {
    public int id;
    public int orderId;
    public int typeId;
    /** Key of the kind, e.g. "csh" or "pos". */
    public String type = "";
    /** Same key as type. */
    public String typeCode = "";
    /** Same key as type. */
    public String paymentType = "";
    public BigDecimal amount = BigDecimal.ZERO;
    public String description = "";
    public String uniqueNumber;
    /** The note of a cash payment ("" for other kinds). */
    public String cashNote = "";
    /** The note of a card-reader payment ("" for other kinds). */
    public String posNote = "";
    /** Same as posNote. */
    public String posDescription = "";

    /** The key of a payment kind id; "" for an unknown id. */
    public static String codeOf(int typeId) {
        switch (typeId) {
            case 1:
                return "csh";
            case 2:
                return "pos";
            case 3:
            case 5:
                return "chk";
            case 4:
                return "rmt";
            case 6:
                return "dsc";
            default:
                return "";
        }
    }

    public Payment() {
    }

    public Payment(int id, int orderId, int typeId, BigDecimal amount, String description) {
        this.id = id;
        this.orderId = orderId;
        this.typeId = typeId;
        this.type = codeOf(typeId);
        this.typeCode = this.type;
        this.paymentType = this.type;
        this.amount = amount == null ? BigDecimal.ZERO : amount;
        this.description = description == null ? "" : description;
        if ("csh".equals(type)) {
            cashNote = this.description;
        } else if ("pos".equals(type)) {
            posNote = this.description;
            posDescription = this.description;
        }
    }
}
