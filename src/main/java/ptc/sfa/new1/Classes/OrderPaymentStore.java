package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The payments of orders (OrderPayment): type, amount and description of each part paid. They
 * are sent inside the order (Orderpayment) and get their server ids back with it.
 */
public class OrderPaymentStore extends BaseRepository {

    public OrderPaymentStore(Context context) {
        super(context, "OrderPayment", "TimeStamp", "idOrderPayment");
    }

    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS OrderPayment (" + (backup ? "localid int, " : "") +
                "idOrderPayment INTEGER,\n" +
                "idOrder int,\n" +
                "idOrderPaymentType int,\n" +
                "Amount nvarchar(50),\n" +
                "Description text,\n" +
                "Info text,\n" +
                "Uniqenumber nvarchar(50),\n" +
                "isSent tinyint(1) default 0,\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "unique(idOrderPayment))";
    }

    /** Rows written without an id get a negative local id (minus their rowid). */
    private void assignLocalIds() {
        executeSql("UPDATE OrderPayment SET idOrderPayment = -rowid WHERE idOrderPayment IS NULL");
    }

    private ArrayList<PaymentLine> readLines(String where, String arg) {
        assignLocalIds();
        ArrayList<PaymentLine> lines = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT idOrderPayment, idOrder, idOrderPaymentType, Amount, Description, Info, Uniqenumber"
                    + " FROM OrderPayment WHERE ifnull(isDeleted,0) = 0 AND " + where, new String[]{arg});
            while (cursor.moveToNext()) {
                PaymentLine line = new PaymentLine();
                line.localId = cursor.getInt(0);
                line.orderId = cursor.getInt(1);
                line.paymentTypeId = cursor.getInt(2);
                line.amount = AppUtils.parseDecimal(cursor.getString(3));
                line.description = cursor.isNull(4) ? "" : cursor.getString(4);
                line.info = cursor.isNull(5) ? "" : cursor.getString(5);
                line.uniqueNumber = cursor.getString(6);
                lines.add(line);
            }
        } finally {
            closeCursor(cursor);
        }
        return lines;
    }

    /** The payments of the order with this unique number. */
    public ArrayList<PaymentLine> getPaymentsByUnique(String uniqueNumber) {
        return readLines("Uniqenumber = ?", uniqueNumber == null ? "" : uniqueNumber);
    }

    public ArrayList<PaymentLine> getPaymentsForOrder(int orderId) {
        return readLines("idOrder = ?", String.valueOf(orderId));
    }

    /** The payments of an order for the printouts (print screens, helper F). */
    public ArrayList<Payment> getPayments(int orderId) {
        ArrayList<Payment> payments = new ArrayList<>();
        for (PaymentLine line : getPaymentsForOrder(orderId)) {
            Payment payment = new Payment(line.localId, line.orderId, line.paymentTypeId, line.amount, line.description);
            payment.uniqueNumber = line.uniqueNumber;
            payments.add(payment);
        }
        return payments;
    }

    public ArrayList<Payment> getPaymentsByOrder(int orderId) {
        return getPayments(orderId);
    }

    /** Gives the payments entered in the basket the id of the order they were saved with. */
    public void attachToOrder(int orderId) {
        ContentValues values = new ContentValues();
        values.put("idOrder", orderId);
        updateInBothDatabases(tableName, values,
                "Uniqenumber = (SELECT Uniqenumber FROM tblOrders WHERE idOrder = ?)", intToSelectionArgs(orderId), false);
    }

    public void deleteForOrder(int orderId) {
        deleteFromBothDatabases(tableName, "idOrder = ?", intToSelectionArgs(orderId));
    }
}
