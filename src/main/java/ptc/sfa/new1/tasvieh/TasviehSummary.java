package ptc.sfa.new1.tasvieh;

import java.math.BigDecimal;

import ptc.sfa.new1.Classes.AppConfig2;

/**
 * Flat summary of one invoice seen from a settlement: its total (paidPrice), the amount paid
 * (totalPrice) and the balance. See TasviehOrderTable.
 */
public class TasviehSummary {
    public int id;
    public String name;
    public String localName;
    public String code;
    public String description;
    public String uniqueNumber;
    public BigDecimal totalPrice;
    public BigDecimal paidPrice;
    public BigDecimal balancePrice;
    public boolean isSent;
    public boolean isDeleted;
    public String erpCode;
    public int itemCount;
    public int customerId;
    /** Extra days granted on the due date. */
    public int status;

    /** Returns the local name when local names are enabled, otherwise the name. */
    public String getDisplayName() {
        // May return null when the chosen field was never filled.
        return AppConfig2.useLocalNames ? localName : name;
    }
}
