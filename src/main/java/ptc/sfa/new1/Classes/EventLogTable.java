/*
 * Writes app events as rows of tblservicelog through the database helper held in
 * AppHelper.settingsStoreBase, creating that helper on first use, and can copy that helper's
 * database file to another path. The four other write methods all forward to log, so every event
 * takes the same columns and timestamp.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.db.AppDatabaseHelper;

/**
 * The event log of the app (tblservicelog in GPSLOG.db): what happened, where and with which
 * detail. The error log with stack traces is ErrorLogTable.
 */
public class EventLogTable {

    private final Context context;

    public EventLogTable(Context context) {
        this.context = context;
    }

    /**
     * The helper is shared through the static AppHelper.settingsStoreBase: the first caller builds
     * it from this object's context, and later calls reuse it.
     */
    private AppDatabaseHelper helper() {
        if (AppHelper.settingsStoreBase == null) {
            AppHelper.settingsStoreBase = new AppDatabaseHelper(context);
        }
        return AppHelper.settingsStoreBase;
    }

    /** Writes one event; never throws. */
    public void log(String event, String place, String detail) {
        try {
            ContentValues values = new ContentValues();
            // The event goes into ErrMessage, the place into tag and the detail into
            // ErrStackteace, the column names of the table.
            values.put("ErrMessage", event);
            values.put("ErrStackteace", detail);
            values.put("tag", place);
            // The time comes from AppHelper.getCurrentTime and is formatted with Locale.US so the
            // digits stay Western whatever the device locale is.
            values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(AppHelper.getCurrentTime())));
            values.put("importance", 0);
            helper().getWritableDatabase().insert("tblservicelog", null, values);
        } catch (Exception e) {
            // Any exception from building or inserting the row is only written to logcat, so
            // callers never see a failed write.
            Log.e("EventLogTable", "log failed", e);
        }
    }

    public void logEvent(String event, String place, String detail) {
        log(event, place, detail);
    }

    public void record(String event, String place, String detail) {
        log(event, place, detail);
    }

    public void add(String event, String place, String detail) {
        log(event, place, detail);
    }

    public void report(String event, String place, String detail) {
        log(event, place, detail);
    }

    /** Copies the log database to path; returns the copy, or null on failure. */
    public File backupTo(String path) {
        try (InputStream in = new FileInputStream(helper().getDatabaseFile());
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at end of file, which ends the loop; try-with-resources closes both
            // streams even when a read or write throws.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return new File(path);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unreadable database file or an unwritable path, yields null
            // instead of the copy.
            return null;
        }
    }

}
