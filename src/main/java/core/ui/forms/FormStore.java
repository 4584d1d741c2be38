/*
 * Gives one access point to form definitions kept in two places: forms synced into the main
 * database's formbuilder table, read through the order store, and forms in the local forms
 * database. Downloaded forms are read again on every lookup and always come first. getForm
 * therefore returns a downloaded form over a local one with the same id. getForms lists downloaded
 * forms in table order ahead of local ones sorted by title. saveForm writes only to the local
 * forms database, and every instance shares one FormsDbHelper.
 */
package core.ui.forms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.FormsDbHelper;
import app.database.FormsDbHelper.FormsTable;

/**
 * Reads and writes the form definitions: those of the forms database (FormsDbHelper) and those
 * the sync downloads into the "formbuilder" table of the main database (its id, title, type and
 * form JSON columns are found by name; the form JSON is the text starting with the page0 key).
 */
public class FormStore {
    /**
     * Process-wide helper, created on first use by sharedHelper and reused by every FormStore.
     */
    private static FormsDbHelper shared;

    private final FormsDbHelper helper;

    public FormStore(Context context) {
        helper = sharedHelper(context);
    }

    /**
     * Synchronized so two stores built at once can't each create a helper; the application context
     * is kept so the helper holds no activity.
     */
    private static synchronized FormsDbHelper sharedHelper(Context context) {
        if (shared == null) {
            shared = new FormsDbHelper(context.getApplicationContext());
        }
        return shared;
    }

    /**
     * Maps the current local row to an entry; a type text that is null or not a number becomes 0,
     * and isDeleted and timestamp keep their defaults.
     */
    private static FormEntry read(Cursor c) {
        FormEntry entry = new FormEntry();
        entry.id = c.getInt(c.getColumnIndex(FormsTable.COLUMN_ID));
        entry.title = c.getString(c.getColumnIndex(FormsTable.COLUMN_TITLE));
        entry.description = c.getString(c.getColumnIndex(FormsTable.COLUMN_DESC));
        try {
            entry.formType = Integer.parseInt(c.getString(c.getColumnIndex(FormsTable.COLUMN_TYPE)));
        } catch (Exception e) {
            entry.formType = 0;
        }
        entry.form = c.getString(c.getColumnIndex(FormsTable.COLUMN_FORM));
        entry.counter = c.getInt(c.getColumnIndex(FormsTable.COLUMN_COUNTER));
        return entry;
    }

    /**
     * Tries the names in order and returns the index of the first one the cursor has, or -1; for
     * "idForm","id" on a table with only "id", the index of "id".
     */
    private static int column(Cursor c, String... names) {
        for (String name : names) {
            int index = c.getColumnIndex(name);
            if (index != -1) {
                return index;
            }
        }
        return -1;
    }

    /** The form definitions of the downloaded formbuilder table (empty when it does not exist). */
    private static ArrayList<FormEntry> downloadedForms() {
        ArrayList<FormEntry> forms = new ArrayList<>();
        // Any failure, such as a missing formbuilder table, ends the read quietly with the entries
        // collected so far.
        try (Cursor c = ptc.sfa.new1.Classes.AppHelper.getOrderStore().getReadableDatabase()
                .rawQuery("SELECT * FROM formbuilder", null)) {
            int id = column(c, "idForm", "idFormBuilder", "id", "Id", "ID");
            int title = column(c, "Title", "title", "FormName", "Name", "name");
            int desc = column(c, "Description", "description", "Desc");
            int type = column(c, "FormType", "formType", "Type", "type");
            int deleted = column(c, "isDeleted", "IsDeleted");
            int stamp = column(c, "TimeStamp", "timeStamp");
            while (c.moveToNext()) {
                FormEntry entry = new FormEntry();
                entry.id = id == -1 ? 0 : c.getInt(id);
                entry.title = title == -1 ? null : c.getString(title);
                entry.description = desc == -1 ? null : c.getString(desc);
                try {
                    entry.formType = type == -1 ? 0 : Integer.parseInt(c.getString(type));
                } catch (Exception e) {
                    entry.formType = 0;
                }
                entry.isDeleted = deleted != -1 && c.getInt(deleted) == 1;
                entry.timestamp = stamp == -1 ? null : c.getString(stamp);
                // Every text column is scanned for a value starting with a page0 key; when several
                // match, the last column wins.
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        String value = c.getString(i).trim();
                        if (value.startsWith("{'page0") || value.startsWith("{\"page0")) {
                            entry.form = value;
                        }
                    }
                }
                // Rows with no form JSON or marked deleted are skipped.
                if (entry.form != null && !entry.isDeleted) {
                    forms.add(entry);
                }
            }
        } catch (Exception e) {
            // no downloaded forms yet
        }
        return forms;
    }

    /** All forms, by title; formType 0 or below lists every type. */
    public ArrayList<FormEntry> getForms(int formType) {
        ArrayList<FormEntry> forms = new ArrayList<>();
        // A formType of 0 or below keeps every downloaded form; 3 keeps only those whose parsed
        // type is 3.
        for (FormEntry entry : downloadedForms()) {
            if (formType <= 0 || entry.formType == formType) {
                forms.add(entry);
            }
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        // Local forms are filtered in SQL on the type text, so 3 becomes the argument "3"; ids
        // already listed from the download are not removed.
        String where = formType > 0 ? FormsTable.COLUMN_TYPE + " = ?" : null;
        String[] args = formType > 0 ? new String[]{String.valueOf(formType)} : null;
        try (Cursor c = db.query(FormsTable.TABLE_NAME, null, where, args, null, null, FormsTable.COLUMN_TITLE)) {
            while (c.moveToNext()) {
                forms.add(read(c));
            }
        }
        return forms;
    }

    /** The form with this id, or null. */
    public FormEntry getForm(int id) {
        for (FormEntry entry : downloadedForms()) {
            if (entry.id == id) {
                return entry;
            }
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.query(FormsTable.TABLE_NAME, null, FormsTable.COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? read(c) : null;
        }
    }

    /** Stores (or replaces) a form definition. */
    public void saveForm(FormEntry entry) {
        ContentValues values = new ContentValues();
        values.put(FormsTable.COLUMN_ID, entry.id);
        values.put(FormsTable.COLUMN_TITLE, entry.title);
        values.put(FormsTable.COLUMN_DESC, entry.description);
        values.put(FormsTable.COLUMN_TYPE, String.valueOf(entry.formType));
        values.put(FormsTable.COLUMN_FORM, entry.form);
        values.put(FormsTable.COLUMN_COUNTER, entry.counter);
        // Replacing on conflict makes a save with an existing id overwrite that row.
        helper.getWritableDatabase().insertWithOnConflict(FormsTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
