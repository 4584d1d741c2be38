package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values of the custom fields (customfieldsvalue) entered for orders, order lines and customers.
 * idReferance is the id of the order, line or customer; rows of the basket being edited are
 * temporary (isTemp=1) until the order is saved. New values go to api/customfields/cfvalue.
 */
public class CustomFieldValueStore extends BaseRepository {

    public CustomFieldValueStore(Context context) {
        super(context, "customfieldsvalue", "TimeStamp", "idcustomfieldsvalue");
    }

    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS customfieldsvalue (" + (backup ? "localid int, " : "") +
                "idcustomfieldsvalue INTEGER,\n" +
                "idcustomfieldsstructure int,\n" +
                "idReferance int,\n" +
                "formType int,\n" +
                "value text,\n" +
                "isTemp tinyint(1) default 0,\n" +
                "isSent tinyint(1) default 1,\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "unique(idcustomfieldsvalue))";
    }

    /** Deletes the values of an order: only its temporary rows, or only its saved rows. */
    public void deleteForOrder(boolean temporary, int orderId) {
        deleteFromBothDatabases(tableName, "idReferance = ? and isTemp = ?",
                new String[]{String.valueOf(orderId), temporary ? "1" : "0"});
    }

    /** Deletes every value of an order. */
    public void deleteForOrder(int orderId) {
        deleteFromBothDatabases(tableName, "idReferance = ? and formType = ?",
                new String[]{String.valueOf(orderId), String.valueOf(CustomFieldStructureTable.FORM_ORDER)});
    }

    public void deleteByCustomer(int customerId) {
        deleteFromBothDatabases(tableName, "idReferance = ? and formType = ?",
                new String[]{String.valueOf(customerId), String.valueOf(CustomFieldStructureTable.FORM_CUSTOMER)});
    }

    /** Drops the values of a basket that was left without saving. */
    public void clearTemporary() {
        deleteFromBothDatabases(tableName, "isTemp = ?", new String[]{"1"});
    }

    /** Drops values that never got a reference (entered before an order existed). */
    public void clearPending() {
        deleteFromBothDatabases(tableName, "ifnull(idReferance,0) = cast(? as integer)", new String[]{"0"});
    }

    /** Marks the values of a reference temporary (true) or saved (false). */
    public void updateStatus(boolean temporary, int referenceId) {
        ContentValues values = new ContentValues();
        values.put("isTemp", temporary ? 1 : 0);
        updateInBothDatabases(tableName, values, "idReferance = ?", intToSelectionArgs(referenceId), false);
    }

    /** Moves the values from a local id to the id the server gave. */
    public void updateLocalId(int oldId, int newId) {
        ContentValues values = new ContentValues();
        values.put("idReferance", newId);
        updateInBothDatabases(tableName, values, "idReferance = ?", intToSelectionArgs(oldId), false);
    }

    /** The value of a field for a reference, or null when none was entered. */
    public String getValue(int fieldId, int referenceId) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT value FROM customfieldsvalue WHERE idcustomfieldsstructure = ? "
                    + "AND idReferance = ? AND ifnull(isDeleted,0) = 0", new String[]{String.valueOf(fieldId), String.valueOf(referenceId)});
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Stores a value of a field for a reference, replacing an earlier one; it waits to be sent.
     */
    public void saveValue(int fieldId, int referenceId, int formType, String value, boolean temporary) {
        ContentValues values = new ContentValues();
        values.put("idcustomfieldsstructure", fieldId);
        values.put("idReferance", referenceId);
        values.put("formType", formType);
        values.put("value", value);
        values.put("isTemp", temporary ? 1 : 0);
        values.put("isSent", 0);
        values.put("isDeleted", 0);
        deleteFromBothDatabases(tableName, "idcustomfieldsstructure = ? and idReferance = ?",
                new String[]{String.valueOf(fieldId), String.valueOf(referenceId)});
        values.put("idcustomfieldsvalue", nextLocalId());
        insertInBothDatabases(tableName, values);
    }

    /** Local rows take negative ids until the server gives theirs. */
    private int nextLocalId() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT ifnull(min(idcustomfieldsvalue),0) FROM customfieldsvalue WHERE idcustomfieldsvalue < 0", null);
            return (cursor.moveToFirst() ? cursor.getInt(0) : 0) - 1;
        } finally {
            closeCursor(cursor);
        }
    }

    /** The values not sent yet whose reference is saved on the server. */
    @Override
    protected String buildRequestBody() {
        return buildBody("isSent = 0 and isTemp = 0 and idReferance > 0");
    }

    @Override
    protected String buildUploadBody() {
        return buildBody("isSent = 0 and isTemp = 0 and idReferance > 0 and idcustomfieldsvalue > 0");
    }

    private String buildBody(String where) {
        JSONArray rows = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM customfieldsvalue WHERE " + where + " LIMIT 100", null);
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("idcustomfieldsvalue"));
                row.put(id < 0 ? "localid" : "idcustomfieldsvalue", id);
                row.put("idcustomfieldsstructure", cursor.getInt(cursor.getColumnIndexOrThrow("idcustomfieldsstructure")));
                row.put("idReferance", cursor.getInt(cursor.getColumnIndexOrThrow("idReferance")));
                row.put("formType", cursor.getInt(cursor.getColumnIndexOrThrow("formType")));
                row.put("value", cursor.getString(cursor.getColumnIndexOrThrow("value")));
                rows.put(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            closeCursor(cursor);
        }
        return rows.toString();
    }

    /** Writes the server ids of the sent values ([{localid, idcustomfieldsvalue}]) and marks them sent. */
    @Override
    protected void onPageSent() {
        if (dataArray == null) {
            executeSql("UPDATE customfieldsvalue SET isSent = 1 WHERE isSent = 0 and isTemp = 0 and idReferance > 0 and idcustomfieldsvalue > 0");
            return;
        }
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject row = dataArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("isSent", 1);
                if (row.has("idcustomfieldsvalue")) {
                    values.put("idcustomfieldsvalue", row.getInt("idcustomfieldsvalue"));
                }
                int localId = row.optInt("localid", row.optInt("idcustomfieldsvalue"));
                updateInBothDatabases(tableName, values, "idcustomfieldsvalue = ?", intToSelectionArgs(localId), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a value record: getOrder() is the field (idcustomfieldsstructure), getLimit() the
     * order, line or customer it belongs to, getCount() the form type and getTitle() the value;
     * isEnabled() tells that it is already on the server. A value without a saved owner (id 0 or
     * below) stays temporary until moveToOrder.
     */
    public void save(ConfigItem item) {
        saveValue(item.getOrder(), item.getLimit(), item.getCount(), item.getTitle(), item.getLimit() <= 0);
        if (item.isEnabled()) {
            ContentValues values = new ContentValues();
            values.put("isSent", 1);
            updateInBothDatabases(tableName, values, "idcustomfieldsstructure = ? and idReferance = ?",
                    new String[]{String.valueOf(item.getOrder()), String.valueOf(item.getLimit())}, false);
        }
    }

    public void insert(ConfigItem item) {
        save(item);
    }

    /** Gives the order's values entered in the basket (temporary ones) the saved order's id. */
    public void moveToOrder(int orderId) {
        ContentValues values = new ContentValues();
        values.put("idReferance", orderId);
        values.put("isTemp", 0);
        updateInBothDatabases(tableName, values, "formType = ? and (isTemp = 1 or ifnull(idReferance,0) <= 0)",
                new String[]{String.valueOf(CustomFieldStructureTable.FORM_ORDER)}, false);
    }

    /** True when values were entered for this order. */
    public boolean hasFields(int orderId) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT count(*) FROM customfieldsvalue WHERE idReferance = ? AND ifnull(isDeleted,0) = 0",
                    new String[]{String.valueOf(orderId)});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            closeCursor(cursor);
        }
    }

    public void clearTemp() {
        clearTemporary();
    }

    /** Drops the temporary values of a basket that is no longer open for editing. */
    public void refresh() {
        if (!BasketState.isEditMode) {
            clearTemporary();
        }
    }

    // ---- checks made by the basket before an order is registered (helper D2) ----

    /** True when every required field of the list has a value for the reference (an order). */
    public boolean isComplete(java.util.ArrayList<CustomField> fields, int referenceId) {
        if (fields == null)
            return true;
        for (CustomField field : fields) {
            if (field.required) {
                String value = getValue(field.id, referenceId);
                if (value == null || value.trim().isEmpty())
                    return false;
            }
        }
        return true;
    }

    /**
     * True when each basket line changed in a delivery has every required field of the list
     * filled (the values are kept per line). The order type is that of the delivered order; the
     * fields apply to any type.
     */
    public boolean isCompleteForDelivery(java.util.ArrayList<CustomField> fields, int orderType) {
        java.util.ArrayList<CartLineChange> changes = AppUtils.compareOrderItems();
        if (changes == null)
            return true;
        for (CartLineChange change : changes) {
            if (!isComplete(fields, change.getIdItem()))
                return false;
        }
        return true;
    }
}
