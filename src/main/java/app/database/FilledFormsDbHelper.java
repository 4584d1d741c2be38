/*
 * Creates and versions the SQLite file that holds filled-in forms, with one table whose names live
 * in FilledFormsTable. SQLiteOpenHelper calls onCreate when the file is first opened, and
 * onUpgrade or onDowngrade when VERSION differs from the stored version. Both of those drop the
 * table and rebuild it, so stored entries are lost on any version change.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FilledFormsDbHelper extends SQLiteOpenHelper {

    public static final int VERSION = 1;
    public static final String DB_NAME = "savedformsdb.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";

    public FilledFormsDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // The INTEGER PRIMARY KEY column becomes the SQLite row id, so an insert without it gets a
        // fresh id. entry_form_id is declared as a reference to the forms table's id column.
        db.execSQL("CREATE TABLE " + FilledFormsTable.TABLE_NAME + " (" +
                FilledFormsTable.COLUMN_ID + INTEGER_TYPE + " PRIMARY KEY" + "," +
                FilledFormsTable.COLUMN_NAME + TEXT_TYPE + " " + "," +
                FilledFormsTable.COLUMN_JSON + TEXT_TYPE + " " + "," +
                FilledFormsTable.COLUMN_DATE + TEXT_TYPE + " " + "," +
                FilledFormsTable.COLUMN_DRAFT + INTEGER_TYPE + " " + "," +
                FilledFormsTable.COLUMN_FORM_ID + INTEGER_TYPE + " " + "," +
                "FOREIGN KEY(" + FilledFormsTable.COLUMN_FORM_ID + ")" +
                " REFERENCES " + FormsDbHelper.FormsTable.TABLE_NAME + "(" + FormsDbHelper.FormsTable.COLUMN_ID + ")" +
                " )");
    }

    /**
     * Downgrades are routed to onUpgrade because the default SQLiteOpenHelper downgrade throws;
     * lowering VERSION therefore also clears the table.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FilledFormsTable.TABLE_NAME);
        onCreate(db);
    }

    public static abstract class FilledFormsTable {
        public static final String TABLE_NAME = "filled_forms";
        public static final String COLUMN_ID = "entry_ffid";
        public static final String COLUMN_FORM_ID = "entry_form_id";
        public static final String COLUMN_NAME = "entry_name";
        public static final String COLUMN_JSON = "entry_json";
        public static final String COLUMN_DATE = "entry_date";
        public static final String COLUMN_DRAFT = "entry_draft";
    }
}
