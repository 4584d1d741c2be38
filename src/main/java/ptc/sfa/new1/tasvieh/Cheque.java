package ptc.sfa.new1.tasvieh;

import java.math.BigDecimal;

/**
 * A cheque taken in a settlement, as the cheque review screen edits it: a cheque row of
 * tasviehrecieveitems (PaymentType 3 or 5) under the names of that screen.
 */
public class Cheque {
    /** idTasviehRecieveItem of the row. */
    public int id;
    /** idTasviehRecieveItem of the row the form edits. */
    public int chequeId;
    public int headerId;
    public String description;
    public int userId;
    public String customerCode;
    /** Branch code (BankDepCode). */
    public String bankCode;
    /** Branch name (BankDepName). */
    public String branch;
    public String city;
    /** Account number (ChkJari). */
    public String accountNumber;
    /** The cheque is drawn on the customer's own account (chequeOwner). */
    public boolean isCustomerAccount;
    public String bankName;
    /** ChkSerial. */
    public String serial;
    public int bankId;
    public int sendStatus;
    public int status;
    public BigDecimal amount = BigDecimal.ZERO;
    /** Due date of the cheque (RasDate), yyyy-MM-dd. */
    public String chequeDate;
    /** Days from the receive date to the cheque date (RasInDay). */
    public int dayCount;
    /** Date the cheque was received (TasviehrecieveitemsDate), yyyy-MM-dd. */
    public String registerDate;
    public String createDate;
}
