/*
 * Stores incoming rows into the local order, customer, activity, form and tasvieh tables. saveRow
 * inserts directly when AppConfig2.skipRowValidation is set; otherwise it first runs the table's
 * check in isRowInvalid, which looks at id fields in the row or at a parent row already stored in
 * the database passed to the constructor. Insertion copies the table's own id into localid and
 * writes through BaseDao.sharedHelper, replacing any row that conflicts. Parent rows therefore
 * have to be saved before their children, and tables without a check are accepted as they come.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ptc.sfa.new1.Classes.AppConfig2;

/***
 * Writes rows into their tables, skipping rows whose customer or reference is not valid.
 */
public class SyncRowWriter {
    private final String activityTable = "tblActivity";
    private final String customersTable = "tblCustomers";
    private final String ordersTable = "tblOrders";
    private final String orderDetailsTable = "tblOrdersDetails";
    private final String paymentTable = "OrderPayment";
    private final String tasviehHeadersTable = "tasviehheaders";
    private final String receiveItemsTable = "tasviehrecieveitems";
    private final String invoiceDetailsTable = "tasviehinvoicedetails";
    private final String formDataTable = "formdata";
    private final String customFieldsTable = "customfieldsvalue";

    public SQLiteDatabase database;
    public SyncRowWriter(SQLiteDatabase database) {
        this.database = database;
    }

    private boolean isReferenceNegative(ContentValues values) {
        return values.getAsInteger("idReferance") < 0;
    }

    /**
     * Tables not named in the switch keep isInvalid false and are inserted; the string case labels
     * compile because the fields are constant strings.
     */
    private boolean isRowInvalid(String tableName, ContentValues values) {
        boolean isInvalid = false;
        switch (tableName) {
            case formDataTable:
                isInvalid = isReferenceIdNegative(values);
                break;
            case ordersTable:
                isInvalid = isCustomerIdNegative(values);
                break;
            case orderDetailsTable:
                isInvalid = isOrderCustomerMissing(values);
                break;
            case paymentTable:
                isInvalid = isPaymentOrderMissing(values);
                break;
            case tasviehHeadersTable:
                isInvalid = isTasviehCustomerNegative(values);
                break;
            case receiveItemsTable:
                isInvalid = isTasviehHeaderMissing(values);
                break;
            case invoiceDetailsTable:
                isInvalid = isInvoiceHeaderMissing(values);
                break;
            case customersTable:
                isInvalid = isCustomerNegative(values);
                break;
            case activityTable:
                isInvalid = isActivityCustomerNegative(values);
                break;
            case customFieldsTable:
                isInvalid = isReferenceNegative(values);
                break;
        }

        return isInvalid;
    }

    private boolean isReferenceIdNegative(ContentValues values) {
        return values.getAsInteger("idReference") < 0;
    }

    private boolean isCustomerIdNegative(ContentValues values) {
        return values.getAsInteger("idCustomer") < 0;
    }

    /**
     * Looks up the parent order. The local flag is true only when the row exists and its
     * idCustomer is 0 or more, and its negation is returned. Example: idOrder 12 stored with
     * idCustomer -3 gives a false flag, so the detail row is rejected; an idOrder with no stored
     * row is rejected too.
     */
    private boolean isOrderCustomerMissing(ContentValues values) {
        Cursor cursor = database.rawQuery("select idCustomer from tblOrders where idOrder = " + values.getAsInteger("idOrder"), null);
        final boolean isMissing = cursor != null && cursor.moveToFirst() && cursor.getInt(0) >= 0;
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return !isMissing;
    }

    /**
     * Applies the same parent-order check to payment rows.
     */
    private boolean isPaymentOrderMissing(ContentValues values) {
        Cursor cursor = database.rawQuery("select idCustomer from tblOrders where idOrder = " + values.getAsInteger("idOrder"), null);
        final boolean isMissing = cursor != null && cursor.moveToFirst() && cursor.getInt(0) >= 0;
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return !isMissing;
    }

    /**
     * Receive items pass only when their tasviehheaders row is already stored with an idCustomer
     * of 0 or more.
     */
    private boolean isTasviehHeaderMissing(ContentValues values) {
        Cursor cursor = database.rawQuery("select idCustomer from tasviehheaders where idTasviehHeader = " + values.getAsInteger("idTasviehHeader"), null);
        final boolean isMissing = cursor != null && cursor.moveToFirst() && cursor.getInt(0) >= 0;
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return !isMissing;
    }

    /**
     * Applies the same header check to invoice detail rows.
     */
    private boolean isInvoiceHeaderMissing(ContentValues values) {
        Cursor cursor = database.rawQuery("select idCustomer from tasviehheaders where idTasviehHeader = " + values.getAsInteger("idTasviehHeader"), null);
        final boolean isMissing = cursor != null && cursor.moveToFirst() && cursor.getInt(0) >= 0;
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return !isMissing;
    }

    private boolean isTasviehCustomerNegative(ContentValues values) {
        return values.getAsInteger("idCustomer") < 0;
    }

    /**
     * With shouldSetId, the row's own id is mirrored into localid before the update. Exceptions on
     * either path are printed and dropped, and this method uses the constructor's database.
     */
    public void updateRow(String tableName, ContentValues values, String whereClause, String[] whereArgs, boolean shouldSetId) {
        if (shouldSetId) {
            String idColumn = getLocalIdColumn(tableName);
            try {
                values.put("localid", values.getAsInteger(idColumn));
                database.update(tableName, values, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                database.update(tableName, values, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts localid into the caller's ContentValues, so that object has changed after the call.
     * CONFLICT_REPLACE deletes any row that clashes on a unique key such as idOrderDetail and then
     * inserts this one.
     */
    private void insertRow(String tableName, ContentValues values) {
        try {
            String idColumn = getLocalIdColumn(tableName);
            values.put("localid", values.getAsInteger(idColumn));
            BaseDao.sharedHelper.getWritableDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveRow(String tableName, ContentValues values) {
        if (AppConfig2.skipRowValidation) {
            insertRow(tableName, values);
        } else if (!isRowInvalid(tableName, values)) {
            insertRow(tableName, values);
        }
    }

    private boolean isActivityCustomerNegative(ContentValues values) {
        return values.getAsInteger("idCustomer") < 0;
    }

    /**
     * Matches on the lowercased name, so tblOrders and tblorders both give idOrder. An unknown
     * table returns an empty name, so getAsInteger finds no value and localid is stored as null.
     */
    private String getLocalIdColumn(String tableName) {
        String tableLower = tableName.toLowerCase();
        if (tableLower.equals(tasviehHeadersTable)) {
            return "idTasviehHeader";
        } else if (tableLower.equals(invoiceDetailsTable)) {
            return "idTasviehInvoiceDetail";
        } else if (tableLower.equals(receiveItemsTable)) {
            return "idTasviehRecieveItem";
        } else if (tableLower.equals(paymentTable.toLowerCase())) {
            return "idOrderPayment";
        } else if (tableLower.equals(ordersTable.toLowerCase())) {
            return "idOrder";
        } else if (tableLower.equals(orderDetailsTable.toLowerCase())) {
            return "idOrderDetail";
        } else if (tableLower.equals(paymentTable.toLowerCase())) {
            return "idOrderPayment";
        } else if (tableLower.equals(activityTable.toLowerCase())) {
            return "idActivity";
        } else if (tableLower.equals(formDataTable)) {
            return "id";
        } else if (tableLower.equals(customFieldsTable)) {
            return "idcustomfieldsvalue";
        } else if (tableLower.equals(customersTable.toLowerCase())) {
            return "idCustomer";
        } else {
            return "";
        }

    }

    private boolean isCustomerNegative(ContentValues values) {
        return values.getAsInteger("idCustomer") < 0;
    }

}
