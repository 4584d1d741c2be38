/*
 * Creates and versions the SQLite file that holds form definitions, a single table named by the
 * FormsTable constants. SQLiteOpenHelper runs onCreate on the first open. On any change of
 * VERSION, up or down, the table is dropped and created again empty.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FormsDbHelper extends SQLiteOpenHelper {

    public static final int VERSION = 1;
    public static final String DB_NAME = "formsdb.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";

    public FormsDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // entry_fid is an INTEGER PRIMARY KEY and so stands for the row id. Title, description,
        // type and form body are TEXT, and entry_counter is an INTEGER.
        db.execSQL("CREATE TABLE " + FormsTable.TABLE_NAME + " (" +
                FormsTable.COLUMN_ID + INTEGER_TYPE + " PRIMARY KEY" + "," +
                FormsTable.COLUMN_TITLE + TEXT_TYPE + " " + "," +
                FormsTable.COLUMN_DESC + TEXT_TYPE + " " + "," +
                FormsTable.COLUMN_TYPE + TEXT_TYPE + " " + "," +
                FormsTable.COLUMN_FORM + TEXT_TYPE + " " + "," +
                FormsTable.COLUMN_COUNTER + INTEGER_TYPE +
                " )");
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when the table was never created. onCreate must
        // follow, or the database would be left with no table.
        db.execSQL("DROP TABLE IF EXISTS " + FormsTable.TABLE_NAME);
        onCreate(db);
    }

    public static abstract class FormsTable {
        public static final String TABLE_NAME = "forms";
        public static final String COLUMN_ID = "entry_fid";
        public static final String COLUMN_TITLE = "entry_title";
        public static final String COLUMN_DESC = "entry_desc";
        public static final String COLUMN_TYPE = "entry_type";
        public static final String COLUMN_FORM = "entry_form";
        public static final String COLUMN_COUNTER = "entry_counter";
    }
}
