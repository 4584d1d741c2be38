package ptc.sfa.new1.tasvieh;

import java.math.BigDecimal;

import ptc.sfa.new1.Classes.AppHelper;

/**
 * One received payment of a settlement (a row of tasviehrecieveitems): cash, cheque, POS,
 * remittance or discount, with its cheque and bank details.
 */
public class TasviehHeader2 {
    public int id;
    public int idCustomer;
    public int pageNo;
    public int pageCount;
    public int status;
    public int companyId;
    public String createDate;
    public String timeStamp;
    public int isDeleted;
    public String title;
    public String description;
    public String erpCode;
    public String uniqueNumber;
    public String orderUniqueNumber;
    public int version;
    public String sentDate;
    public boolean isSent;
    public boolean isPrinted;
    public BigDecimal totalPrice;
    public String customerName;
    public int paymentType;
    public int idBank;
    public String receiptNo;
    public String paidDate;
    public String customerCode;
    public String cityName;
    public String region;
    public String note;
    public String bankName;
    public String signature;
    public String cardNumber;
    public int idTasviehRecieveItem;
    public int idTasviehHeader;
    /** Date the payment was received. */
    public String tasviehrecieveitemsDate;
    public BigDecimal price;
    public String chkSerial;
    public String bankDepName;
    public String bankDepCode;
    public String chkJari;
    public String chkCity;
    /** Days from the receive date to the due (cheque) date. */
    public int rasInDay;
    /** Due date of the payment (the cheque date). */
    public String rasDate;
    public int idCompany;
    public boolean isDelivered;
    public int userDelivered;
    /** True when the cheque belongs to the customer's own account. */
    public boolean chequeOwner;
    public int idDestinationBank;
    public String sayadNumber;
    public String shebaNumber;
    public String chkName;
    public String dateOfTransferToBank;

    /**
     * Builds a new key on every call in the form companyCode-millis, for example "ABC-123456". The
     * result is not stored in uniqueNumber.
     */
    public String getUniqueKey(){
        return AppHelper.getSessionStore().getSettings().companyId+"-"+ AppHelper.currentTimeMillisSafe();
    }
}
