package ptc.sfa.new1.Classes;

import java.math.BigDecimal;

/**
 * One payment of an order (a row of OrderPayment) as it is sent in the order's Orderpayment list.
 */
public class PaymentLine {
    /** idOrderPayment: the server's id, or a negative local id before the order is sent. */
    public int localId;
    public int orderId;
    public int paymentTypeId;
    public BigDecimal amount = BigDecimal.ZERO;
    public String description = "";
    public String info = "";
    public String uniqueNumber;
}
