package ptc.sfa.new1.tasvieh;

import java.math.BigDecimal;

/**
 * One settlement header (a row of tasviehheaders): the customer, the agent, the settlement date,
 * the weighted receive and invoice due days/dates, the overpayment and the send state.
 */
public class TasviehHeader {
    public int id;
    public int idAgent;
    public String tasviehDate;
    public int idCustomer;
    /** Amount-weighted days of the received payments. */
    public int rasRecievedItemInDay;
    public String rasRecievedItemDate;
    /** Amount-weighted due days of the settled invoices. */
    public int rasFactorInDay;
    public String rasFactorDate;
    public int payeBar;
    public BigDecimal morePaid = BigDecimal.ZERO;
    public String uniqueNumber;
    public boolean isSent;
    public boolean inserted;
    public int isDeleted;
    public String erpCode;
    public int idCompany;
    public String timeStamp;
    public String createDate;
    private boolean byBill;

    /** True when the header settles by bill (customer statement) rather than by invoices. */
    public boolean isByBill() {
        return byBill;
    }

    public void setByBill(boolean byBill) {
        this.byBill = byBill;
    }
}
