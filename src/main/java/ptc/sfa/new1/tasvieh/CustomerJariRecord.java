package ptc.sfa.new1.tasvieh;

/**
 * One bank account of a customer (a row of customerjaris joined with banks).
 */
public class CustomerJariRecord {
    public int id;
    public int bankId;
    public int customerId;
    /** Branch name. */
    public String bankDepName;
    /** Branch code. */
    public String bankDepCode;
    public String chkCity;
    /** Account number. */
    public String chkJari;
    public int isDefault;
    public int companyId;
    public String createDate;
    public String erpCode;
    public String timeStamp;
    public int isDeleted;
    public String bankName;

    @Override
    public String toString() {
        return (bankName == null ? "" : bankName) + " - " + (chkJari == null ? "" : chkJari);
    }
}
