/*
 * Looks up the column positions of a customer cursor once, so row-reading code can call the cursor
 * getters by index instead of resolving a name on every row.
 */
package ptc.sfa.new1.Classes;

import android.database.Cursor;

public class CustomerColumnIndexes {
    public int idCustomerIndex;
    public int customerNameIndex;
    public int firstNameIndex;
    public int lastNameIndex;
    public int idPaymentIndex;
    public int latitudeIndex;
    public int longitudeIndex;
    public int lastOrderDateIndex;
    public int visitPeriodIndex;
    public int lastVisitIndex;
    public int creditIndex;
    public int remainCreditIndex;
    public int balanceIndex;
    public int rfidIndex;
    public int returnCheckIndex;
    public int accountStatusIndex;
    public int liquidationDateIndex;
    public int eldestDueIndex;
    public int maturityDateIndex;
    public int priceKindIndex;
    public int addressIndex;
    public int phoneNumberIndex;
    public int isSentIndex;
    public int visitStatusIndex;
    public int mobileNumberIndex;
    public int tagsInfoIndex;
    public int customerErpCodeIndex;

    /**
     * getColumnIndex returns -1 for a column the query did not select. Callers must check for -1
     * before passing an index to a getter. The indexes hold only for cursors with the same column
     * list.
     */
    public CustomerColumnIndexes(Cursor cursor) {
        idCustomerIndex = cursor.getColumnIndex("idCustomer");
        customerNameIndex = cursor.getColumnIndex("CustomerName");
        firstNameIndex = cursor.getColumnIndex("FirstName");
        lastNameIndex = cursor.getColumnIndex("LastName");
        idPaymentIndex = cursor.getColumnIndex("idPayment");
        // Some field names differ from their columns: latitudeIndex and longitudeIndex read
        // LatitudePoint and LongitudePoint, and tagsInfoIndex reads idTagsInfo.
        latitudeIndex = cursor.getColumnIndex("LatitudePoint");
        longitudeIndex = cursor.getColumnIndex("LongitudePoint");
        lastOrderDateIndex = cursor.getColumnIndex("LastOrderDate");
        visitPeriodIndex = cursor.getColumnIndex("VisitPeriod");
        lastVisitIndex = cursor.getColumnIndex("LastVisit");
        creditIndex = cursor.getColumnIndex("Credit");
        remainCreditIndex = cursor.getColumnIndex("RemainCredit");
        balanceIndex = cursor.getColumnIndex("Balance");
        rfidIndex = cursor.getColumnIndex("RFID");
        returnCheckIndex = cursor.getColumnIndex("ReturnCheck");
        accountStatusIndex = cursor.getColumnIndex("AccountStatus");
        liquidationDateIndex = cursor.getColumnIndex("LiquidationDate");
        eldestDueIndex = cursor.getColumnIndex("EldestDue");
        maturityDateIndex = cursor.getColumnIndex("MaturityDate");
        priceKindIndex = cursor.getColumnIndex("PriceKind");
        addressIndex = cursor.getColumnIndex("Address");
        phoneNumberIndex = cursor.getColumnIndex("PhoneNumber");
        isSentIndex = cursor.getColumnIndex("isSent");
        visitStatusIndex = cursor.getColumnIndex("VisitStatus");
        mobileNumberIndex = cursor.getColumnIndex("MobileNumber");
        tagsInfoIndex = cursor.getColumnIndex("idTagsInfo");
        customerErpCodeIndex = cursor.getColumnIndex("CustomerErpCode");
    }
}
