package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The GPS and service log database GPSLOG.db: tblgps (positions waiting to be sent) and
 * tblservicelog (the event log of the app and its services). Shared as AppHelper.settingsStoreBase.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "GPSLOG.db";
    private final Context context;

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 2);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // GpsLocationTable drops both tables to clear them; they come back on the next open.
        if (!db.isReadOnly()) {
            createTables(db);
        }
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tblgps (id INTEGER PRIMARY KEY AUTOINCREMENT, longtitude TEXT, "
                + "latitude TEXT, accuracy TEXT, regtime TEXT, ExtraFields TEXT, status INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tblservicelog (id INTEGER PRIMARY KEY AUTOINCREMENT, ErrMessage TEXT, "
                + "ErrStackteace TEXT, tag TEXT, time TEXT, importance INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    /** The database file, for copies and exports. */
    public File getDatabaseFile() {
        return context.getDatabasePath(DATABASE_NAME);
    }
}
