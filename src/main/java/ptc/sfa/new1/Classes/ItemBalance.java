/*
 * Carries one balance row between JSON and Java through Gson: each field is read from and written
 * to the JSON key in its @SerializedName, and @Expose keeps it in play when Gson is built to skip
 * unannotated fields. The class only stores values and does no arithmetic on them.
 */
package ptc.sfa.new1.Classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemBalance  {

    @Expose
    @SerializedName("Counter_Id")
    private Integer counterId;

    @Expose
    @SerializedName("T_Item_Other_Date")
    private String otherDate;

    @Expose
    @SerializedName("T_Item_Memo")
    private String memo;

    /**
     * Boxed Double, so a key absent from the JSON leaves null; unboxing a getter's result without
     * a check throws.
     */
    @Expose
    @SerializedName("T_Item_Debtor")
    private Double debtor;

    @Expose
    @SerializedName("T_Item_Creditor")
    private Double creditor;

    @Expose
    @SerializedName("T_Item_Extant")
    private Double extant;

    public Integer getCounterId() {
        return counterId;
    }

    public void setOtherDate(String otherDate) {
        this.otherDate = otherDate;
    }

    public Double getDebtor() {
        return debtor;
    }

    public Double getExtant() {
        return extant;
    }

    public String getMemo() {
        return memo;
    }

    public String getOtherDate() {
        return otherDate;
    }

    public void setCounterId(Integer counterId) {
        this.counterId = counterId;
    }

    public void setDebtor(Double debtor) {
        this.debtor = debtor;
    }

    public void setExtant(Double extant) {
        this.extant = extant;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Double getCreditor() {
        return creditor;
    }

    public void setCreditor(Double creditor) {
        this.creditor = creditor;
    }
}
