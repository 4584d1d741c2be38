package ptc.sfa.new1.tasvieh;

import java.math.BigDecimal;

import ptc.sfa.new1.Classes.AppHelper;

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

    /**
     * Builds a new key on every call in the form companyCode-millis, for example "ABC-123456". The
     * result is not stored in uniqueNumber.
     */
    public String getUniqueKey(){
        return AppHelper.getSessionStore().getSettings().companyCode+"-"+ AppHelper.currentTimeMillisSafe();
    }
}
