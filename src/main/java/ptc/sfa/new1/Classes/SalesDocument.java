/*
 * Serializable record of a sales document: customer and site, BigDecimal amounts, send state and
 * display texts. getSendStatus maps the integer sendStatusCode to a SendStatus value.
 * getDisplayText picks text or alternateText by the global AppConfig2.showAlternateText flag.
 */
package ptc.sfa.new1.Classes;

import java.io.Serializable;
import java.math.BigDecimal;

public class SalesDocument implements Serializable {
    /* sendStatusCode:
        NotSent = 0
        Sent = 1
        PendingSent = 2
        anything else = SentBySms */
    public int sendStatusCode;
    public int version;
    public int attempts = 0;
    private BigDecimal amountPaid;
    public String title;
    public String subtitle;
    public boolean urgent;
    public BigDecimal subtotal;
    public BigDecimal taxAmount;
    public BigDecimal grandTotal;
    public BigDecimal discountAmount;
    public BigDecimal shippingCost;
    public boolean posted;
    public int siteId;
    public int customerId;
    public String reference;
    public int priority;
    public String address;
    public String secondaryNote;
    public String remarks;
    public String customerCode;
    public String sourceCode;
    public int sequence;
    public String deliveryAddress;
    public int itemCount;
    public int retryCount;
    public BigDecimal unitPrice;
    private String text;
    public int documentId;
    public String customerName;
    public int lineCount;
    public String alternateText;
    public String signature;

    /**
     * The grandTotal argument is stored in unitPrice, so this constructor leaves the grandTotal
     * field null, as it does every other field it does not assign.
     */
    public SalesDocument(int id, int customerId, int siteId, int itemCount, BigDecimal grandTotal, String text, int sequence) {
        this.documentId = id;
        this.customerId = customerId;
        this.siteId = siteId;
        this.itemCount = itemCount;
        this.unitPrice = grandTotal;
        this.text = text;
        this.sequence = sequence;
    }

    /**
     * Leaves every field at its default, so amounts stay null until set.
     */
    public SalesDocument() {

    }

    public void setAmountPaid(BigDecimal paid) {
        amountPaid = paid;
    }

    public String getText() {
        return text;
    }

    public SendStatus getSendStatus(){
        if(sendStatusCode == 0)
            return SendStatus.NotSent;
        if (sendStatusCode == 1)
            return SendStatus.Sent;
        if(sendStatusCode == 2)
            return SendStatus.PendingSent;
        return SendStatus.SentBySms;

    }
    public BigDecimal getAmountPaid() {
        return amountPaid;
    }

    /**
     * When the flag is on and alternateText was never set, this returns null.
     */
    public String getDisplayText() {
        if (AppConfig2.showAlternateText) {
            return alternateText;
        } else {
            return text;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAlternateText(String text) {
        this.alternateText = text;
    }

}
