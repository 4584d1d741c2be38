package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.data.FormSubmission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The filled forms (formdata): one row per submission of a form for a customer, its answers as
 * JSON in Content. New rows are sent to api/formdata; the download keeps the unsent local rows
 * (getBackupData / backupRow / restoreBackup).
 */
public class FormDataStore extends BaseRepository {

    public FormDataStore(Context context) {
        super(context, "formdata", "TimeStamp", "id");
    }

    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS formdata (" + (backup ? "localid int, " : "") +
                "id INTEGER,\n" +
                "idForm int,\n" +
                "idCustomer int,\n" +
                "formType int,\n" +
                "idAgent int,\n" +
                "Content text,\n" +
                "Description text,\n" +
                "LatitudePoint nvarchar(50),\n" +
                "LongitudePoint nvarchar(50),\n" +
                "Uniqenumber varchar(30),\n" +
                "createDate nvarchar(50),\n" +
                "modifyDate nvarchar(50),\n" +
                "isSent tinyint(1) default 0,\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "unique(id))";
    }

    /** The local rows not yet sent, kept while a download replaces the table. */
    public JSONArray getBackupData() {
        JSONArray rows = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM formdata WHERE ifnull(isSent,0) = 0", null);
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
                }
                rows.put(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return rows;
    }

    /**
     * Adds a downloaded row (values in the order of columns) to the backup when it is a local
     * unsent row, so restoreBackup writes it back after the import.
     */
    public void backupRow(JSONArray row, JSONArray columns, JSONArray backup) {
        try {
            JSONObject object = new JSONObject();
            boolean unsent = false;
            for (int i = 0; i < columns.length() && i < row.length(); i++) {
                object.put(columns.getString(i), row.get(i));
                if (columns.getString(i).equalsIgnoreCase("isSent")) {
                    unsent = row.optInt(i, 1) == 0;
                }
            }
            if (unsent) {
                backup.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Writes the kept rows back (the JSON text of getBackupData). */
    public void restoreBackup(String backupJson) {
        try {
            JSONArray rows = new JSONArray(backupJson);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                android.content.ContentValues values = new android.content.ContentValues();
                java.util.Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = row.get(key);
                    if (value == JSONObject.NULL) {
                        values.putNull(key);
                    } else {
                        values.put(key, String.valueOf(value));
                    }
                }
                getWritableDatabase().insertWithOnConflict("formdata", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The unsent submissions, at most 10 a page ([{localid, idForm, idCustomer, Content, ...}]). */
    @Override
    protected String buildRequestBody() {
        JSONArray rows = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM formdata WHERE ifnull(isSent,0) = 0 AND idCustomer >= 0 LIMIT 10", null);
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i].equals("id")) {
                        row.put("localid", cursor.getInt(i));
                    } else if (!columns[i].equals("isSent") && !columns[i].equals("TimeStamp")) {
                        row.put(columns[i], cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
                    }
                }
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

    /** Writes the server ids of the sent rows ([{localid, id}]) and marks them sent. */
    @Override
    protected void onPageSent() {
        if (dataArray == null) {
            return;
        }
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject row = dataArray.getJSONObject(i);
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("isSent", 1);
                if (row.has("id")) {
                    values.put("id", row.getInt("id"));
                    // the form's activity row waits for the server id (ActivityStore sends type 16 only with idReference > 0)
                    ContentValues reference = new ContentValues();
                    reference.put("idReference", row.getInt("id"));
                    updateInBothDatabases("tblActivity", reference, "Type = ? AND idReference = ?",
                            new String[]{String.valueOf(ActivityType.FormDataEntered.getCode()), String.valueOf(row.getInt("localid"))}, false);
                }
                updateInBothDatabases(tableName, values, "id = ?", intToSelectionArgs(row.getInt("localid")), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // ---- the filled forms as the form screens read and write them (part B) ----

    private ContentValues toValues(FormSubmission form) {
        ContentValues values = new ContentValues();
        values.put("idForm", form.entryId);
        values.put("idCustomer", form.formId);
        values.put("formType", form.formType);
        values.put("Content", form.formData);
        values.put("LatitudePoint", String.valueOf(form.latitude));
        values.put("LongitudePoint", String.valueOf(form.longitude));
        values.put("isDeleted", form.deleted ? 1 : 0);
        values.put("isSent", 0);
        values.put("modifyDate", AppHelper.getDateHelper().getCurrentDateTime());
        values.put("idAgent", AppUtils.parseIntOrZero(AppHelper.getSessionStore().getAgentId()));
        return values;
    }

    /** Saves a new submission under a negative local id (until the server gives its id) and returns that id. */
    public long insert(FormSubmission form) {
        Cursor cursor = null;
        int id;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT ifnull(min(id),0) FROM formdata WHERE id < 0", null);
            id = (cursor.moveToFirst() ? cursor.getInt(0) : 0) - 1;
        } finally {
            closeCursor(cursor);
        }
        ContentValues values = toValues(form);
        values.put("id", id);
        values.put("Uniqenumber", form.recordKey);
        values.put("createDate", AppHelper.getDateHelper().getCurrentDateTime());
        insertInBothDatabases(tableName, values);
        form.id = id;
        return id;
    }

    /** Saves the changed answers of a submission; it is sent again. */
    public void update(FormSubmission form) {
        updateInBothDatabases(tableName, toValues(form), "id = ?", intToSelectionArgs(form.id), false);
    }

    /** The submission with this id (a list of one, or empty). */
    public ArrayList<FormSubmission> getFormSubmissions(int id) {
        ArrayList<FormSubmission> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM formdata WHERE id = ?", new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                FormSubmission form = new FormSubmission();
                form.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                form.entryId = cursor.getInt(cursor.getColumnIndexOrThrow("idForm"));
                form.formId = cursor.getInt(cursor.getColumnIndexOrThrow("idCustomer"));
                form.formType = cursor.getInt(cursor.getColumnIndexOrThrow("formType"));
                form.formData = cursor.getString(cursor.getColumnIndexOrThrow("Content"));
                form.latitude = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndexOrThrow("LatitudePoint"))).doubleValue();
                form.longitude = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndexOrThrow("LongitudePoint"))).doubleValue();
                form.deleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted")) == 1;
                form.sent = cursor.getInt(cursor.getColumnIndexOrThrow("isSent")) == 1;
                form.createDate = cursor.getString(cursor.getColumnIndexOrThrow("createDate"));
                form.modifyDate = cursor.getString(cursor.getColumnIndexOrThrow("modifyDate"));
                form.recordKey = cursor.getString(cursor.getColumnIndexOrThrow("Uniqenumber"));
                list.add(form);
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /** The description of a submission (its text, else its answers); null when there is none. */
    public String getDescriptionById(int id) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT ifnull(Description, Content) FROM formdata WHERE id = ?",
                    new String[]{String.valueOf(id)});
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            closeCursor(cursor);
        }
    }
}
