package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The GPS log database of GpsLocationTable: tblgps (recorded positions; status 1 = waiting to be
 * sent, 2 = sent) and tblservicelog (service events and errors).
 */
public class GpsDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "GpsDatabase.db";
    /** Positions sent in one request. */
    public static final int PAGE_SIZE = 500;
    private final Context context;

    public GpsDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // dropTable() drops both tables; they are created again on the next open.
        if (!db.isReadOnly())
            createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tblgps (id INTEGER PRIMARY KEY AUTOINCREMENT, longtitude TEXT, "
                + "latitude TEXT, accuracy TEXT, regtime TEXT, ExtraFields TEXT, status INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tblservicelog (id INTEGER PRIMARY KEY AUTOINCREMENT, ErrMessage TEXT, "
                + "ErrStackteace TEXT, tag TEXT, time TEXT, importance INTEGER DEFAULT 0)");
    }

    /** Runs one statement; errors are printed and swallowed. */
    public void execSql(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Positions of tblgps waiting to be sent (status 1). */
    public int count() {
        Cursor c = getReadableDatabase().rawQuery("select count(*) from tblgps where status = 1", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The oldest positions waiting to be sent (status 1), at most PAGE_SIZE, as JSON objects with
     * lat, lng, accuracy, regtime and ExtraFields.
     */
    public JSONArray getLocations() {
        JSONArray result = new JSONArray();
        Cursor c = getReadableDatabase().rawQuery(
                "select id, latitude, longtitude, accuracy, regtime, ExtraFields from tblgps where status = 1 order by id limit ?",
                new String[]{String.valueOf(PAGE_SIZE)});
        try {
            while (c.moveToNext()) {
                JSONObject o = new JSONObject();
                o.put("id", c.getInt(0));
                o.put("lat", c.getString(1));
                o.put("lng", c.getString(2));
                o.put("accuracy", c.getString(3));
                o.put("regtime", c.getString(4));
                o.put("ExtraFields", c.getString(5));
                result.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * All rows of tblgps and tblservicelog as JSON text (for support exports); with onlyPending
     * set, only the positions not sent yet.
     */
    public String buildExport(boolean onlyPending) {
        JSONObject export = new JSONObject();
        try {
            JSONArray gps = new JSONArray();
            Cursor c = getReadableDatabase().rawQuery("select id, latitude, longtitude, accuracy, regtime, ExtraFields, status from tblgps"
                    + (onlyPending ? " where status = 1" : "") + " order by id", null);
            try {
                while (c.moveToNext()) {
                    JSONObject o = new JSONObject();
                    o.put("id", c.getInt(0));
                    o.put("lat", c.getString(1));
                    o.put("lng", c.getString(2));
                    o.put("accuracy", c.getString(3));
                    o.put("regtime", c.getString(4));
                    o.put("ExtraFields", c.getString(5));
                    o.put("status", c.getInt(6));
                    gps.put(o);
                }
            } finally {
                c.close();
            }
            export.put("tblgps", gps);
            JSONArray log = new JSONArray();
            c = getReadableDatabase().rawQuery("select ErrMessage, ErrStackteace, tag, time, importance from tblservicelog order by id", null);
            try {
                while (c.moveToNext()) {
                    JSONObject o = new JSONObject();
                    o.put("message", c.getString(0));
                    o.put("stack", c.getString(1));
                    o.put("tag", c.getString(2));
                    o.put("time", c.getString(3));
                    o.put("importance", c.getInt(4));
                    log.put(o);
                }
            } finally {
                c.close();
            }
            export.put("tblservicelog", log);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return export.toString();
    }

    /** The database file, for copies. */
    public File getDatabaseFile() {
        return context.getDatabasePath(DATABASE_NAME);
    }
}
