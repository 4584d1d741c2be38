/*
 * Records device positions in a separate GPS database and prepares them for upload. Every instance
 * shares one static GpsDatabase, created lazily. insertLocation writes each valid fix to it and,
 * when access is allowed, also to a content provider. buildRequestBody wraps the stored positions
 * with agent and company data, and after a page is sent onPageSent moves rows from status 1 to 2
 * and prunes old ones, repeating these statements on the app settings database. logError writes
 * failures into tblservicelog in the same GPS database.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.AppDatabaseHelper;
import jalali.calendar.util.DateHelper;
import ptc.sfa.new1.access.AccessChecker;

public class GpsLocationTable extends BaseRepository {
    /**
     * Static and shared by every instance: the constructor and insertLocation create it when it is
     * null, and dropTable swaps in a new instance.
     */
    public static GpsDatabase database;

    public GpsLocationTable(Context context) {

        super(context, "tblgps", "timestamp", "id");
        verifyChecksum();
    }

    private void verifyChecksum() {
        if (database == null) {
            database = new GpsDatabase(context);
        }
    }

    /**
     * The update runs before the delete so rows that held status 1 are included in the same
     * pruning pass.
     */
    private void getDeliveryStatusFilter() {
        String updateQuery = "update tblgps set status = 2 where status = 1";
        database.execSql(updateQuery);
        // repeat the update on the settings database
        try {
            // A failure on the settings database is printed and ignored, so the GPS database steps
            // still run.
            getMaxVersion(updateQuery);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //delete old data
        DateHelper dateHelper = new DateHelper();
        // Moves the helper's date by -2 in field 5; only status 2 rows whose regtime is at or
        // before the formatted result are deleted.
        dateHelper.add(5, -2);
        String deleteQuery = "delete  from tblgps  where status = 2 and regtime <= '" + dateHelper.format() + "'";
        database.execSql(deleteQuery);
        // remove the sent rows from the settings database as well
        try {
            // Unlike the GPS database, the settings database drops every status 2 row with no date
            // limit.
            parseSendResponse("delete  from tblgps  where status = 2 ");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Skips a null address, a null location and a fix whose latitude and longitude are both
     * exactly 0.0; a fix with one nonzero coordinate is stored.
     */
    public void insertLocation(AddressResolver address) {
        if (database == null) {
            database = new GpsDatabase(context);
        }
        if (address != null && address.location != null
                && (address.location.getLatitude() != 0.0 || address.location.getLongitude() != 0.0)) {
            ContentValues cv = new ContentValues();
            // The key spelling "longtitude" must match the column name in tblgps and in the
            // provider, so it cannot be changed here alone.
            cv.put("longtitude", address.location.getLongitude());
            cv.put("latitude", address.location.getLatitude());
            cv.put("accuracy", address.location.getAccuracy());
            cv.put("regtime", address.getRegTime());
            cv.put("ExtraFields", address.getExtraFields());


            try {
                database.getWritableDatabase().insert(tableName, null, cv);
            } catch (Exception ex) {
                ex.printStackTrace();
                // If reporting the error also fails, the message falls back to logError, which
                // writes into this GPS database.
                try {
                    AppHelper.getErrorLogger().logError(ex, ex.getStackTrace(), "GpsLocation.insertLocation()", 1);
                    Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    logError(e1.getMessage(), e1.getStackTrace(), "GpsLocation.insertLocation()-e1", 1);
                }
            }

            // The content-provider copy is attempted whether or not the local insert succeeded,
            // and its errors are handled in the same two-level way.
            if(AccessChecker.isAllowed()) {
                try {
                    context.getContentResolver().insert(CPClass.LOCATION_URI, cv);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        AppHelper.getErrorLogger().logError(ex, ex.getStackTrace(), "GpsLocation.insertLocation-Backup()", 1);
                        Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        logError(e1.getMessage(), e1.getStackTrace(), "GpsLocation.insertLocation-Backup()-e1", 1);
                    }
                }
            }
        }

    }

    public String exportLocations(boolean checkChecksum) {
        // Delegates to the shared database and passes checkChecksum through unchanged.
        return database.buildExport(checkChecksum);
    }


    @Override
    public void dropTable() {
        // Drops both tblgps and tblservicelog, then replaces the shared helper with a new
        // GpsDatabase instance that later calls use.
        database.execSql("drop table tblgps ");
        database.execSql("drop table tblservicelog ");
        database = new GpsDatabase(context);
    }

    @Override
    public File exportDatabase(String targetLocation) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies the GPS database file in 1024-byte blocks to targetLocation and returns the
            // new File. Any exception is printed and null is returned, and the finally block
            // closes both streams whichever path was taken.
            File f = database.getDatabaseFile();
            in = new BufferedInputStream(new FileInputStream(f));
            out = new FileOutputStream(targetLocation);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            return new File(targetLocation);
        } catch (HttpHostConnectException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    @Override
    protected void onPageSent() {
        getDeliveryStatusFilter();
    }

    public int computeChecksum() {
        // Returns the row count reported by the shared database.
        int total = database.count();
        return total;
    }


    private void parseSendResponse(String response) {

        // Runs the given statement on AppHelper.settingsStoreBase, creating that shared helper
        // first if it is null; getMaxVersion below does the same.
        if (AppHelper.settingsStoreBase == null) {
            AppHelper.settingsStoreBase = new AppDatabaseHelper(context);
        }
        AppHelper.settingsStoreBase.getWritableDatabase().execSQL(response);

    }

    private void getMaxVersion(String response) {

        if (AppHelper.settingsStoreBase == null) {
            AppHelper.settingsStoreBase = new AppDatabaseHelper(context);
        }
        AppHelper.settingsStoreBase.getWritableDatabase().execSQL(response);
    }

    public void logError(String errMessage, StackTraceElement[] errStackTrace, String tag, int importance) {
        try {
            if (errMessage == null)
                errMessage = " Null ";
            String error;

            if (errStackTrace != null) {
                error = "";
                for (int i = 0; i < errStackTrace.length; i++) {
                    error = error + errStackTrace[i].getFileName() + " , " + errStackTrace[i].getClassName()
                            + " , " + errStackTrace[i].getMethodName() + " , line " +
                            errStackTrace[i].getLineNumber();
                    error = error + "\n";
                }
            } else {
                error = "";
            }
            // Single quotes are removed from the message only, so that it fits inside its quoted
            // SQL literal; a null message was already replaced by " Null ".
            String sqlQuery = "insert or replace into tblservicelog (ErrMessage, ErrStackteace , tag ,time, importance)" +
                    "values ('" + errMessage.replace("'","") + "' " + ","
                    + "'" + error + "'" + "," + "'" + "--- tag :" + tag + "'" + " , '"
                    + AppHelper.imageLoader.getTimestamp() + "'" + "," + importance + ")";

            database.execSql(sqlQuery);


        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    @Override
    protected String buildRequestBody()
    {
        // Returns an empty string when no positions are stored, when the company or visitor id is
        // found in neither the session nor the user settings, or when building the JSON fails.
        // Otherwise it returns an object holding idAgent, companyId, hardwareSerial, TimeStamp and
        // the positions array.
        String body="";
        JSONObject extras =new JSONObject();
        try {
            JSONArray positions=database.getLocations();
            if(positions!=null && positions.length()!=0) {
                String currentCompanyId=AppHelper.getSessionStore().getCurrentSession().companyId;
                String currentVisitorId=AppHelper.getSessionStore().getCurrentSession().userId;
                // Session values take precedence; the stored user strings are used only when the
                // session field is null.
                if(currentCompanyId ==null) currentCompanyId =AppHelper.getUserString("data_companyId",null);
                if(currentVisitorId ==null) currentVisitorId =AppHelper.getUserString("data_VisitorID",null);
                if(currentCompanyId !=null && currentVisitorId !=null) {
                    extras.put("idAgent", currentVisitorId);
                    extras.put("companyId", currentCompanyId);
                    extras.put("hardwareSerial", AppConfig.getDeviceId());
                    extras.put("TimeStamp", AppHelper.imageLoader.getTimestamp());
                    extras.put("positions", positions);
                    // toString(1) indents each nested level by one space.
                    body=extras.toString(1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

}
