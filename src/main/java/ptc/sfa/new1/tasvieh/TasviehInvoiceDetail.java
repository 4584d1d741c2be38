package ptc.sfa.new1.tasvieh;

import java.math.BigDecimal;

/**
 * The part of a settlement allocated to one order (a row of tasviehinvoicedetails).
 */
public class TasviehInvoiceDetail {
    public int id;
    public int headerId;
    public int orderId;
    public BigDecimal paidPrice;
    public String description;
    public int isSent;
    public String uniqueNumber;
    public String orderUniqueNumber;
    public int isDeleted;
    public String erpCode;
    public int companyId;
    public String timeStamp;
    public String createDate;
    /** Display name of the order, shown in the allocation screen; not stored. */
    public transient String displayName;
}
