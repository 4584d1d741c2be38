/*
 * Exchanges table rows between the local SQLite database and a REST server, with one subclass per
 * table supplying the table, key column, version column and payload hooks. A download runs
 * fetchData, which requests pages through sendRestRequest with GET, unpacks each reply with
 * parseGetResponse into dataArray, writes the rows with importJsonData, and finally compares a
 * server checksum through verifyChecksum. An upload runs sendPendingData or sendDataToServer,
 * which take a body from the buildRequestBody or buildUploadBody hook, send it, read the reply
 * with parseSendResponse and call onPageSent or onPageRetry. The steps pass results through shared
 * fields (responseData, dataArray, statusOk, messageNumber) and the static AppConfig.lastMessage
 * and retryCount, so a parse must run before the import that reads dataArray. Some writes are
 * mirrored into a second database held by BaseDao.sharedHelper when AccessChecker reports sync as
 * enabled.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welriDex.DatabaseHelper;
import welriDex.ErrorReporter;

import app.db.BackupDbHelper;
import app.db.BaseDao;
import app.db.SyncRowWriter;
import forms.builder.config.FileCacheHolder;
import forms.builder.config.FormFileConfig;
import forms.builder.config.ImageUrlConfig;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.access.AccessChecker;
import ptc.sfa.new1.basket.NewBasket;
import app.logging.Logger;

/**
 * Subclasses pass the table name, key column and version column to the constructor. They override
 * the empty hooks (buildRequestBody, buildUploadBody, buildRequestPayload, getExtraParams,
 * afterImport, onPageSent, onPageRetry) to take part in the exchange loops.
 */
public class BaseRepository extends DatabaseHelper {
    /**
     * When this is set, a sendPendingData run for "orderinfo" returns after its first page instead
     * of looping.
     */
    public NewBasket basket;
    public ArrayList<NameValuePair2> entries;
    /**
     * May be null; each use in this class checks it before logging.
     */
    public ErrorReporter errorLogger;
    /**
     * Receives one call per imported row with the running position, the row total of the page and
     * the page index.
     */
    public TripleIntListener importProgressListener;
    public String messageContent;
    /**
     * Set by the parse methods from the reply's Status flag and forced false for some message
     * numbers. The loops read it to decide between importing or continuing, and stopping.
     */
    public boolean statusOk;
    public String tableName;
    /**
     * Element 0 holds the column names and each later element holds one row of values. fetchData
     * clears it after each page is imported.
     */
    protected JSONArray dataArray;
    protected String[] columnNames;
    protected String whereClause;
    protected final Context context;
    /**
     * Name of the main database file that exportDatabase copies.
     */
    protected static String DATABASE_NAME = "AndroidDB.sqlite";
    boolean editError = false;
    JSONObject response;
    /**
     * Comma-separated column list sent by the server; computeChecksum selects exactly these
     * columns.
     */
    String crcFields = "";
    String responseData, failure;
    /**
     * Reset to -1 at the start of each download attempt and incremented before each request, so
     * the first page is 0.
     */
    int pageIndex;
    boolean stockError;
    String rawResponse;
    /**
     * Holds the last reply body so the error path can pass it to the message mapper and the log.
     */
    private WeakReference<String> lastResponse;
    /**
     * Keeps the page loop in fetchData running; parseGetResponse sets it from the size of each
     * page.
     */
    private boolean hasMoreChunks;
    /**
     * A JSON condition expression in which the letters X and Y are replaced by the last key and
     * version before a GET request. It is appended unchanged for the "setting" action.
     */
    private String conditionTemplate = "";
    /**
     * Expected checksum sent by the server; empty or "0" makes verifyChecksum skip the comparison.
     */
    private String crcValue = "";
    /**
     * MessageNumber of the last parsed reply. The upload loops branch on it.
     */
    private int messageNumber;
    /**
     * Drive the incremental download condition and the sort order, and clearTable deletes by
     * versionColumn.
     */
    String keyColumn, versionColumn;
    ContentResolver contentResolver;

    public BaseRepository(Context context, String table, String keyColumn, String versionColumn) {
        super(context);
        this.whereClause = "";
        this.context = context;
        this.tableName = table;
        this.keyColumn = keyColumn;
        this.versionColumn = versionColumn;
        try {
            // A failure here leaves contentResolver null; syncContentRows then fails inside its
            // own try block.
            contentResolver = context.getContentResolver();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        entries = new ArrayList<>();
        // X and Y are replaced by the last key and version values before a download
        this.conditionTemplate = " [\"or\",\"ifnull(" + keyColumn + ",0)>'X'\",[\"and\",\"" + versionColumn + ">Y\",\"ifnull(" + keyColumn + ",0)='X'\"]]";

    }

    /**
     * Writes the payload into data.txt, zips it into data.zip, and wraps the zip bytes as a single
     * multipart part named "data" with the given boundary. If the zip is empty, the entity is
     * returned without content.
     */
    private BasicHttpEntity buildMultipartEntity(String gpsdata, String boundary) throws IOException {
        BasicHttpEntity basicHttpEntity = new BasicHttpEntity();
        try {
            // Old files are removed first so a failed write cannot send a previous payload.
            new File(AppConfig.getBasePath() + "data.txt").delete();
        } catch (Exception e8) {
            e8.printStackTrace();
        }
        try {
            new File(AppConfig.getBasePath() + "data.zip").delete();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            File gpsdatafile = new File(AppConfig.getBasePath() + "data.txt");
            gpsdatafile.createNewFile();
            Log.i("file", gpsdatafile.toString());
            FileOutputStream fOut = new FileOutputStream(gpsdatafile);
            fOut.write(gpsdata.getBytes());
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e5) {
            e5.printStackTrace();
        } catch (IOException e6) {
            e6.printStackTrace();
        }
        String[] datafiles = new String[1];
        datafiles[0] = AppConfig.getBasePath() + "data.txt";
        AppUtils.zipFiles(datafiles, AppConfig.getBasePath() + "data.zip");
        File sourcefile = new File(AppConfig.getBasePath() + "data.zip");
        // The buffer is sized from the file length cast to int and filled with a single read call.
        byte[] byteArray = new byte[((int) sourcefile.length())];
        try {
            FileInputStream in = new FileInputStream(sourcefile);
            in.read(byteArray, 0, (int) sourcefile.length());
            in.close();
        } catch (Exception e10) {
            e10.printStackTrace();
        }
        // A zero-length zip leaves the entity without content.
        if (byteArray.length > 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(bos);
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"data\";filename=\"data.zip\"" + "\r\n");
            outputStream.writeBytes("Content-Type: application/zip" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.write(byteArray);
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--\r\n");
            outputStream.flush();
            outputStream.close();
            basicHttpEntity.setContent(new ByteArrayInputStream(bos.toByteArray()));
        }
        return basicHttpEntity;
    }

    /**
     * Extracts every entry of path+zipname into path, creating folders for directory entries.
     * Returns false on any IOException; readZippedResponse ignores the result.
     */
    private boolean unzipFile(String path, String zipname) {
        try {
            byte[] buffer = new byte[1024];
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(path + zipname)));
            try {
                while (true) {
                    ZipEntry ze = zis.getNextEntry();
                    if (ze == null) {
                        break;
                    }
                    String filename = ze.getName();
                    if (ze.isDirectory()) {
                        new File(path + filename).mkdirs();
                    } else {
                        FileOutputStream fileOutputStream = new FileOutputStream(path + filename);
                        try {
                            while (true) {
                                int count = zis.read(buffer);
                                if (count == -1) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, count);
                            }
                        } finally {
                            fileOutputStream.close();
                        }
                        zis.closeEntry();
                    }
                }
            } finally {
                zis.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sums the CRC32 of every selected column value over all rows with isdeleted=0; tblCustomers
     * also skips rows with duplicate<>0. A null value is hashed as zero bytes, which adds 0. The
     * sum does not depend on row order, and adding many 32-bit values into a long keeps it from
     * overflowing at realistic row counts.
     */
    private long computeChecksum() {
        int j;
        int fieldCount = this.crcFields.split(",").length;
        Cursor c;
        if (this.tableName.equals("tblCustomers")) {
            c = getReadableDatabase().rawQuery(" select " + this.crcFields + " from " + this.tableName + " where isdeleted=0 and duplicate =0", null);
        } else {
            c = getReadableDatabase().rawQuery(" select " + this.crcFields + " from " + this.tableName + " where isdeleted=0 ", null);
        }
        long i = 0;
        if (c.moveToFirst()) {
            do {
                for (j = 0; j < fieldCount; j++) {
                    String value = c.getString(j);
                    byte[] bytes = value == null ? new byte[0] : value.getBytes();
                    Checksum checksum = new CRC32();
                    checksum.update(bytes, 0, bytes.length);
                    i += checksum.getValue();
                }
            } while (c.moveToNext());
        }
        c.close();
        return i;
    }

    /**
     * Returns false only when the server sent a non-zero value and the local sum is non-zero and
     * different. Example: crcValue "5000" with local 4999 gives false; local 5000 or 0 gives true.
     * An exception is logged and counted as a pass.
     */
    private boolean verifyChecksum() {
        boolean success = true;
        try {
            if (!TextUtils.isEmpty(this.crcValue) && !this.crcValue.equals("0")) {
                long val = computeChecksum();
                if (!(val == 0 || this.crcValue.equals(String.valueOf(val)))) {
                    success = false;
                }
                return success;
            } else {
                return true;
            }
        } catch (Exception ex) {
            if (this.errorLogger != null) {
                this.errorLogger.logMessage(ex.getMessage(), "");
            }
            return true;
        }
    }

    /**
     * Returns the highest version among rows whose key equals the given key value, as a string.
     * Returns "0" when no row matches or the query fails, because the exception is swallowed.
     */
    private String getMaxVersion(String detailsCondition) {
        int version = 0;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select  case when max(" + this.versionColumn + " )  is null then 0 else  max(" + this.versionColumn + ") end  as x from   " + this.tableName + "  where  " + this.keyColumn + "= ? ", new String[]{detailsCondition});
            if (!(cursor == null || cursor.isAfterLast())) {
                cursor.moveToFirst();
                version = cursor.getInt(0);
            }
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Exception e2) {
        }
        return String.valueOf(version);
    }

    /**
     * Wraps the payload as the single UTF-8 form field "Data"; returns null if the entity cannot
     * be built.
     */
    private UrlEncodedFormEntity buildFormEntity(String requestPayload) {
        List<NameValuePair> postList = new ArrayList<>();
        postList.add(new BasicNameValuePair("Data", requestPayload));
        try {
            UrlEncodedFormEntity result = new UrlEncodedFormEntity(postList, "UTF-8");
            result.setContentEncoding("UTF-8");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns max(idColumn) as a string, or "0" for an empty table or on error. For an admin user
     * the two order tables are read from their DeliveryForce copies, the same mapping used by
     * clearTable and importJsonData.
     */
    public String getMaxColumnValue(String idColumn) {
        String id = "0";
        try {
            String localTable = this.tableName;
            if (AppHelper.isAdminUser()) {
                if (localTable.equals("tblOrdersDetails"))
                    localTable = "tblOrdersDetailsDeliveryForce";
                else if (localTable.equals("tblOrders"))
                    localTable = "tblOrdersDeliveryForce";
            }
            Cursor cursor = getReadableDatabase().rawQuery("select  case when max(" + idColumn + " )  is null then '0' else  max(" + idColumn + ") end  as x from    " + localTable, null);
            if (!(cursor == null || cursor.isAfterLast())) {
                cursor.moveToFirst();
                id = cursor.getString(0);
            }
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Exception e2) {
        }
        return id;
    }

    public void dropTable() {
        try {
            // Any failure is only logged, so the caller cannot tell whether the table was dropped.
            executeSql(" drop table   if exists " + this.tableName);
        } catch (Exception e) {
            Log.e("Erorr drop table ", this.tableName);
        }
    }

    protected void setConditionTemplate(String conditionTemplate2) {
        this.conditionTemplate = conditionTemplate2;
    }

    /**
     * Hook called after every successful importJsonData call, including pages that only carry the
     * header row.
     */
    public boolean afterImport() {
        return true;
    }

    /**
     * Returns 0 when the query fails or yields no row.
     */
    public int countRows() {
        Cursor cursor;
        int count = 0;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT  count(*) FROM " + this.tableName, null);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        if (!(cursor == null || !cursor.moveToFirst())) {
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Copies the main database file byte for byte to filePath and returns the new file, or null on
     * any failure. The finally block closes both streams a second time without raising errors.
     */
    public File exportDatabase(String filePath) {
        InputStream in = null;
        OutputStream fos = null;
        try {
            File currentDB = this.context.getDatabasePath(DATABASE_NAME);
            in = new BufferedInputStream(new FileInputStream(currentDB));
            fos = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];
            while (true) {
                int i = in.read(buffer);
                if (i <= 0) {
                    break;
                }
                fos.write(buffer, 0, i);
            }
            fos.flush();
            fos.close();
            in.close();
            return new File(filePath);
        } catch (HttpHostConnectException c) {
            c.printStackTrace();
            AppConfig.lastMessage = this.context.getString(R.string.update_err_connecting);
            return null;
        } catch (FileNotFoundException e) {
            AppConfig.getBasePath();
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            AppUtils.closeQuietly(fos);
            AppUtils.closeQuietly(in);
        }
    }

    /**
     * Throws when the table does not exist, and otherwise deletes only rows whose version is above
     * 0. Example: rows with versions 3, 0 and -1 leave the last two in place. The exception is
     * printed and rethrown.
     */
    public void clearTable() throws Exception {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String localTable = this.tableName;
            if (AppHelper.isAdminUser()) {
                if (localTable.equals("tblOrdersDetails"))
                    localTable = "tblOrdersDetailsDeliveryForce";
                else if (localTable.equals("tblOrders"))
                    localTable = "tblOrdersDeliveryForce";
            }
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", localTable});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();
                if (count <= 0) {
                    throw new Exception("table not found or is empty");
                }
                db.execSQL(String.format(Locale.US, "delete from %s where %s > 0", localTable, this.versionColumn));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public void vacuumDatabase() {
        executeSql(" vacuum ;");
    }

    /**
     * Uploads with PUT. Other action types run the loop once, while "activity" and "formdata"
     * repeat it. The loop ends only when buildUploadBody returns an empty body ("" or "[]"), which
     * counts as success, or when a step fails.
     */
    public boolean sendDataToServer(String actionType) {
        try {
            if (AppConfig.currentSession != null)
                AppConfig.currentSession.onIndexedResult(context.getString(R.string.update_updating), 0);
            for (int i = 1; i <= 1 || actionType.equals("activity") || actionType.equals("formdata"); i++) {
                this.responseData = buildUploadBody();
                // Nothing left to send counts as success.
                if (!this.responseData.equals("") && !this.responseData.equals("[]")) {
                    this.responseData = sendRestRequest(this.responseData, actionType, HttpMethod.put, false);
                    // sendRestRequest returns null for a rejected status and "" for a connection
                    // failure; both stop the upload.
                    if (this.responseData != null && !this.responseData.equals("")) {
                        parseSendResponse(actionType);
                        // On success the shared message is cleared and onPageRetry runs before the
                        // next body is built.
                        if (this.statusOk) {
                            AppConfig.lastMessage = "";
                            onPageRetry();
                        } else if (AppConfig.lastMessage.equals("")) {
                            AppConfig.lastMessage = this.context.getString(R.string.update_err_server_processing);
                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        return false;

                    }
                } else {
                    return true;
                }
            }
            return true;
        } catch (Exception e) {
            if (this.errorLogger != null) {
                this.errorLogger.logException("type =" + actionType, e.getStackTrace(), "senddatato server ");
            }
            return false;
        }
    }

    /**
     * Same existence check as clearTable, but removes every row of the named table.
     */
    public void deleteAllRows(String table) throws Exception {
        try {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", table});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();
                if (count <= 0) {
                    throw new Exception("table not found or is empty");
                }
                db.delete(table, null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    protected String[] toSelectionArgs(String column) {
        return new String[]{"" + column};
    }

    /**
     * Writes one downloaded page into the table. Row 0 of dataArray names the columns and rows 1
     * and up are inserted with "insert or replace". All rows share one transaction, except for
     * formdata, where each statement commits alone. A SQLException on one row is logged and that
     * row skipped; any other failure ends the transaction without marking it successful, which
     * rolls it back, and returns false.
     */
    public boolean importJsonData(String actionType) {
        JSONArray backupOrders = null;
        if (actionType.equals("formdata")) {
            // For formdata the order store's backup is read before the import, updated per row and
            // restored after all rows.
            backupOrders = AppHelper.getOrderStore().getBackupData();
        }
        int totalRows = this.dataArray.length();
        // An empty array or a header-only page counts as a successful import with nothing to
        // write.
        if (totalRows <= 1) {
            afterImport();
            return true;
        }

        SQLiteDatabase db = getWritableDatabase();
        try {
            // The case-insensitive test means "formdata" runs without a transaction.
            if (!actionType.equalsIgnoreCase("formData")) {
                db.beginTransaction();
            }

            JSONArray columns = this.dataArray.getJSONArray(0);
            String columnsSql = toColumnList(columns);
            String localTableName = this.tableName;
            if (AppHelper.isAdminUser()) {
                if (localTableName.equals("tblOrdersDetails"))
                    localTableName = "tblOrdersDetailsDeliveryForce";
                else if (localTableName.equals("tblOrders"))
                    localTableName = "tblOrdersDeliveryForce";
            }
            // Uses the admin table mapping, so the DeliveryForce copies receive the rows for admin
            // users.
            String insertPrefix = " insert  or replace into  " + localTableName + "  " + columnsSql;
            Log.d("length", String.valueOf(totalRows));
            int i = 1;

            while (i < totalRows) {
                if (this.importProgressListener != null) {
                    // Reports i+1, so a page of three elements reports 2 and then 3.
                    this.importProgressListener.onValuesChanged(i + 1, totalRows, this.pageIndex);
                }
                JSONArray row = this.dataArray.getJSONArray(i);
                // the last column of a form row holds a form definition that keeps its own quoting
                boolean formDefinitionRow = actionType.equals("formbuilder") && row.toString().contains("\"{'page0");

                try {
                    // The statement is compiled per row because each row supplies its own number
                    // of placeholders.
                    StringBuilder valuesSql = new StringBuilder(" values (");
                    for (int c = 0; c < row.length(); c++) {
                        if (c > 0) {
                            valuesSql.append(",");
                        }
                        valuesSql.append("?");
                    }
                    valuesSql.append(")");
                    SQLiteStatement statement = db.compileStatement(insertPrefix + valuesSql);
                    try {
                        for (int c = 0; c < row.length(); c++) {
                            // Placeholder indexes are 1-based, so value c binds to c+1; only the
                            // last column of a form definition row uses the form rule.
                            bindImportValue(statement, c + 1, row.opt(c), formDefinitionRow && c == row.length() - 1);
                        }
                        statement.execute();
                    } finally {
                        statement.close();
                    }
                    if (actionType.equals("formdata")) {
                        AppHelper.getOrderStore().backupRow(row, columns, backupOrders);
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    AppHelper.getErrorLogger().logError(ex, ex.getStackTrace(), "خطا در اینزرت جدول " + actionType, 1);
                }
                i++;
            }
            // After import, every row in these tables has issent reset to 0, not just the new
            // ones.
            if (localTableName.equals("tblOrdersDetails")) {
                executeSql("update tblOrdersDetails set issent=0");
            }
            if (localTableName.equals("tblOrdersDeliveryForce")) {
                executeSql("update tblOrdersDeliveryForce set issent=0");
            }
            if (!actionType.equalsIgnoreCase("formData")) {
                // Commit happens only after all rows and the issent updates.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if (actionType.equals("formdata") && backupOrders != null)
                AppHelper.getOrderStore().restoreBackup(backupOrders.toString());
        } catch (JSONException ex4) {
            AppHelper.getErrorLogger().logError(ex4, ex4.getStackTrace(), "Base repository: " + actionType, 1);
            ex4.printStackTrace();
            // Without setTransactionSuccessful this rolls back the page. For formdata no
            // transaction is open, so the call fails and that failure is logged as well.
            try {
                db.endTransaction();
            } catch (Exception ex5) {
                ex5.printStackTrace();
                AppHelper.getErrorLogger().logError(ex5, ex5.getStackTrace(), "Base repository: " + actionType, 1);
            }
            if (this.errorLogger != null) {
                this.errorLogger.logMessage(ex4.getMessage(), "Bulk insert JSONException");
            }
            return false;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            AppHelper.getErrorLogger().logError(ex2, ex2.getStackTrace(), "Base repository: " + actionType, 1);
            try {
                db.endTransaction();
            } catch (Exception ex3) {
                AppHelper.getErrorLogger().logError(ex3, ex3.getStackTrace(), "Base repository: " + actionType, 1);
                ex3.printStackTrace();
            }
            if (this.errorLogger != null) {
                this.errorLogger.logMessage(ex2.getMessage(), "Bulk insert Exception");
            }
            return false;
        }
        Log.e(this.tableName + "Import length", String.valueOf(totalRows));
        afterImport();
        return true;
    }

    /**
     * Quotes each name as a SQL identifier and doubles embedded double quotes. Example: ["id",
     * "a\"b"] becomes ("id","a""b").
     */
    private String toColumnList(JSONArray columns) throws JSONException {
        StringBuilder sb = new StringBuilder("(");
        for (int c = 0; c < columns.length(); c++) {
            if (c > 0) {
                sb.append(",");
            }
            sb.append('"').append(columns.getString(c).replace("\"", "\"\"")).append('"');
        }
        return sb.append(")").toString();
    }

    /**
     * Binds by JSON type: null and JSONObject.NULL become NULL, booleans become 1 or 0, integral
     * numbers bind as long and other numbers as double. Form definitions swap ' for " and [ ] for
     * ( ). Other text is JSON-quoted, then its outer quotes, apostrophes and escaped double quotes
     * are dropped and brackets become parentheses. Example: say "hi" [x] is stored as say hi (x),
     * and it's becomes its.
     */
    private void bindImportValue(SQLiteStatement statement, int index, Object value, boolean formDefinition) {
        if (value == null || value == JSONObject.NULL) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Number) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (formDefinition) {
            // Example: {'page0':[1]} is stored as {"page0":(1)}.
            statement.bindString(index, value.toString().replace("'", "\"").replace("[", "(").replace("]", ")"));
        } else {
            String quoted = JSONObject.quote(value.toString());
            // Other escapes made by quote, such as a newline written as backslash-n, stay in the
            // stored text.
            statement.bindString(index, quoted.substring(1, quoted.length() - 1).replace("'", "").replace("\\\"", "").replace("[", "(").replace("]", ")").replace("\\/", "/"));
        }
    }

    /**
     * Reads the upload reply: MessageContent, MessageNumber and Status from the outer object, then
     * the result array from the object inside CallBackData. On any JSON error it sets the fetch
     * error message and statusOk false.
     */
    private void parseSendResponse(String actionType) {
        WeakReference<JSONObject> ret;
        String INBOUND_KEY = "login";
        String DELIVERY_KEY = "gpssent";
        String response_ = rawResponse = responseData;
        try {
            response = new JSONObject(response_);
            messageContent = response.getString("MessageContent");
            messageNumber = response.getInt("MessageNumber");
            AppConfig.retryCount = messageNumber;
            // Message numbers 475 and 480 to 483 mean failure whatever the Status flag says.
            if (messageNumber != 475 && (messageNumber < 480 || messageNumber > 483)) {
                this.statusOk = response.getBoolean("Status");
            } else this.statusOk = false;
            responseData = response.getString("CallBackData");
            ret = new WeakReference<>(new JSONObject(responseData));

            // The key is "login" for a login, "gpssent" for GPS uploads and "result" otherwise.
            // Under the new API it is the action type with "Transfer.v2" and "customfields/"
            // removed and lowercased. Example: "CustomFields/Orders" gives "orders".
            String key = actionType.toLowerCase().equals("login") ? INBOUND_KEY : "result";
            if (actionType.toLowerCase().equals("gpssent"))
                key = DELIVERY_KEY;
            if (AccessChecker.isNewApi()) {
                key = actionType.replace("Transfer.v2", "").toLowerCase().replace("customfields/", "");
            }
            // If the key is missing, the catch block runs and the 475 and 480–483 flags below are
            // not set.
            responseData = ret.get().getString(key);
            dataArray = new JSONArray(responseData);
            if (messageNumber == 475) {
                statusOk = false;
                stockError = true;
                AppConfig.setLastResponseCode(475);
                failure = response.getString("Failure");
            }
            if ((messageNumber >= 480) && (messageNumber <= 483)) {
                editError = true;
                statusOk = false;
                failure = response.getString("Failure");
            }
        } catch (JSONException e) {
            if (this.errorLogger != null) {
                this.errorLogger.logMessage(rawResponse + "---" + e.getMessage(), "SplitResponseHeaderForsend  err");
            }
            AppConfig.lastMessage = this.context.getString(R.string.update_err_fetching_data);
            this.statusOk = false;
        }
        // Drops the raw text so the body is not kept after parsing.
        rawResponse = null;
    }

    /**
     * Reads a download reply into dataArray. It also stores the CRC fields and value when the
     * reply has them, copies MessageContent into AppConfig.lastMessage, and for some action types
     * stores a base URL in static config holders. A JSON error sets the fetch error message and
     * statusOk false.
     */
    void parseGetResponse(String actionType) {
        String INBOUND_KEY = "login";
        String DELIVERY_KEY = "gpssent";
        String rawResponse2 = this.rawResponse = this.responseData;
        try {
            response = new JSONObject(rawResponse2);
            // When the reply has no CRC fields, the values from an earlier reply remain in use.
            if (response.has("CRCFields")) {
                crcFields = response.getString("CRCFields");
                crcValue = response.getString("CRCValue");
            }
            this.messageContent = response.getString("MessageContent");
            AppConfig.lastMessage = this.messageContent;
            this.messageNumber = response.getInt("MessageNumber");
            AppConfig.retryCount = this.messageNumber;
            this.statusOk = response.getBoolean("Status");
            this.responseData = response.getString("CallBackData");
            WeakReference<JSONObject> ret = new WeakReference<>(new JSONObject(this.responseData));
            switch (actionType) {
                case "ImagesTransfer.v2":
                    ImageUrlConfig.baseImageUrls = ret.get().getString("BaseImageUrls");
                    AppHelper.putUserString("IMAGE_PRODUCT DEF URL", ImageUrlConfig.baseImageUrls);
                    break;
                case "formbuilder":
                    FormFileConfig.baseFormUrl = ret.get().getString("BaseFormUrl");
                    break;
                case "formbuilder/getStaticFiles":
                    FileCacheHolder.baseFormUrl = ret.get().getString("BaseFormUrl");
                    break;
                case "files":
                    FileTable.basePath = ret.get().getString("BaseFileUrl");
                    break;
            }

            // Same key rule as parseSendResponse.
            String key = actionType.toLowerCase().equals("login") ? INBOUND_KEY : "result";
            if (actionType.toLowerCase().equals("gpssent"))
                key = DELIVERY_KEY;
            if (AccessChecker.isNewApi()) {
                key = actionType.replace("Transfer.v2", "").toLowerCase().replace("customfields/", "");
            }
            this.responseData = ret.get().getString(key);
            // Requests use limit=999 and element 0 is the header row, so a full page of 999 rows
            // gives 1000 elements and keeps paging; a shorter page ends the loop.
            this.dataArray = new JSONArray(this.responseData);
            // a full page means more rows may follow
            this.hasMoreChunks = this.dataArray.length() >= 1000;
        } catch (JSONException e) {
            if (this.errorLogger != null) {
                this.errorLogger.logMessage(rawResponse + "---" + e.getMessage(), "SplitResponseHeader  err");
            }
            AppConfig.lastMessage = this.context.getString(R.string.update_err_fetching_data);
            this.statusOk = false;
        }
        this.rawResponse = null;
    }

    protected String[] intToSelectionArgs(int columnVal) {
        String[] whereClauseParams = new String[1];
        whereClauseParams[0] = "" + columnVal;
        return whereClauseParams;
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Hook for sendPendingData; returning "" or "[]" means there is nothing to send.
     */
    protected String buildRequestBody() {
        return "";
    }

    /**
     * Default returns "", which is also what createSql and getCreateTableQuery return unless a
     * subclass overrides it.
     */
    public String buildRequestPayload(boolean fullDownload) {
        return "";
    }

    /** The id of the row currently worked on (the open order, task or catalog). */
    public int currentId;

    public void setCurrentId(int id) {
        this.currentId = id;
    }

    /**
     * The CREATE TABLE statement of this table (DatabaseHelper's name for the DDL getter).
     */
    public String createSql(boolean backup) {
        // Both DDL getters end in buildRequestPayload, so overriding it changes what either name
        // returns.
        return getCreateTableQuery(backup);
    }

    /**
     * The CREATE TABLE statement of this table (BackupDbHelper's name for the DDL getter); the
     * subclasses write it in buildRequestPayload.
     */
    public String getCreateTableQuery(boolean backup) {
        return buildRequestPayload(backup);
    }

    /**
     * Moves the AUTOINCREMENT sequence of a table to its highest id, so new local rows continue
     * after the rows that are stored; with onlyPositive, negative local ids are left out.
     */
    public void resetIdSequence(String table, String idColumn, boolean onlyPositive) {
        // Example: ids 5, 12 and -3 give 12 either way. If only -3 is stored, onlyPositive gives 0
        // through ifnull and the plain form gives -3. Only an existing sqlite_sequence row for the
        // table is changed, and errors are printed and ignored.
        String maxSql = "SELECT ifnull(max(" + idColumn + "),0) FROM " + table + (onlyPositive ? " WHERE " + idColumn + " > 0" : "");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.rawQuery(maxSql, null);
            long max = cursor.moveToFirst() ? cursor.getLong(0) : 0;
            db.execSQL("UPDATE sqlite_sequence SET seq = ? WHERE name = ?", new Object[]{max, table});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Uploads with POST. The loop repeats for "orderinfo", "activity", "formdata", "GPSSent" and
     * "log" until the body is empty, which counts as success, or a step fails. Other types run
     * once.
     */
    public boolean sendPendingData(String actionType) {

        try {
            AppHelper.applyTasviehFonts();
            if (AppConfig.currentSession != null)
                AppConfig.currentSession.onIndexedResult(context.getString(R.string.update_sending), 0);
            for (int i = 1; i <= 1 || actionType.equals("orderinfo") || actionType.equals("activity") || actionType.equals("formdata") || actionType.equals("GPSSent") || actionType.equals("log"); i++) {
                // With a basket set, an orderinfo upload returns success after its first page.
                if (this.basket != null && i > 1 && actionType.equals("orderinfo"))
                    return true;
                this.responseData = buildRequestBody();
                Logger.log("Sending "+actionType, responseData);
                if (!this.responseData.equals("") && !this.responseData.equals("[]")) {
                    this.responseData = sendRestRequest(this.responseData, actionType, HttpMethod.post, false);
                    if (this.responseData != null && !this.responseData.equals("")) {
                        parseSendResponse(actionType);
                        // Numbers 480 to 483 set the edit error message (483 the day variant),
                        // call onPageSent and return false.
                        if (this.messageNumber < 480 || this.messageNumber > 483) {
                            // For 475, onPageSent still runs before the upload stops with the
                            // stock message.
                            if (this.messageNumber == 475) {
                                AppConfig.lastMessage = this.context.getString(R.string.stock_error_count_reduced);
                                onPageSent();
                                return false;
                            } else if (this.statusOk || this.messageNumber == 406 || this.messageNumber == 467) {
                                AppConfig.lastMessage = "";
                                onPageSent();
                            } else if (AppConfig.lastMessage.equals("")) {
                                AppConfig.lastMessage = this.context.getString(R.string.update_err_server_processing);
                                return false;
                            } else {
                                return false;
                            }
                        } else {
                            AppConfig.lastMessage = this.context.getString(R.string.edit_error);
                            if (this.messageNumber == 483) {
                                AppConfig.lastMessage = this.context.getString(R.string.edit_day_error);
                            }
                            onPageSent();
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
            return true;
        } catch (Exception e) {
            if (this.errorLogger != null) {
                this.errorLogger.logException("type =" + actionType, e.getStackTrace(), "senddatato server ");
            }
            return false;
        }
    }

    /**
     * Called after a page is accepted, and also for replies numbered 475 and 480–483.
     */
    protected void onPageSent() {
    }

    protected void onPageRetry() {
    }

    /**
     * Copies the GPSLOG.db database file to filePath and returns it, or null on failure.
     */
    public File exportGpsLog(String filePath) {
        try {
            File currentDB = this.context.getDatabasePath("GPSLOG.db");
            InputStream in = new BufferedInputStream(new FileInputStream(currentDB));
            OutputStream fos = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];
            while (true) {
                int i = in.read(buffer);
                if (i <= 0) {
                    break;
                }
                fos.write(buffer, 0, i);
            }
            fos.flush();
            fos.close();
            in.close();
            return new File(filePath);
        } catch (HttpHostConnectException c) {
            c.printStackTrace();
            AppConfig.lastMessage = this.context.getString(R.string.update_err_connecting);
            return null;
        } catch (FileNotFoundException e) {
            AppConfig.getBasePath();
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Counts rows whose isSent differs from 1; in SQL a NULL isSent fails the comparison and is
     * not counted. Returns false when the query fails.
     */
    public boolean hasUnsentRows() {
        boolean retval;
        String sql = "select count(*) from " + this.tableName + " where isSent <> 1 ";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        retval = false;
        if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
            retval = true;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return retval;
    }

    /**
     * Saves the zipped body to data.zip, extracts it into the base path, and returns data.txt with
     * a "\n" after every line. Any failure, including an archive without data.txt, returns null.
     */
    private String readZippedResponse(InputStream in) {
        File file;
        OutputStream output;
        try {
            new File(AppConfig.getBasePath() + "data.txt").delete();
        } catch (Exception e) {
        }
        try {
            new File(AppConfig.getBasePath() + "data.zip").delete();
        } catch (Exception e2) {
        }
        // copy and unzip
        String path = AppConfig.getBasePath();
        String zipname = "data.zip";
        try {
            file = new File(AppConfig.getBasePath() + "data.zip");
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            output.flush();
            output.close();
            unzipFile(path, zipname);
            // read file
            BufferedReader br = new BufferedReader(new FileReader(AppConfig.getBasePath() + "data.txt"));
            try {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    sb.append("\n");
                    line = br.readLine();
                }
                String sb2 = sb.toString();
                return sb2;
            }  finally {

                br.close();
            }
        } catch (Exception e5) {
            return null;
        }
    }

    /**
     * Builds the URL for the action, picks the HTTP method and body, sends the request, and
     * returns the body for accepted statuses. It returns null for other statuses after setting
     * AppConfig.lastMessage, and "" when the request fails. Callers treat both null and "" as no
     * reply.
     */
    String sendRestRequest(String requestPayload, String actionType, HttpMethod method, boolean fullDownload) {
        boolean sendZipContent = false;
        try {
            sendZipContent = AppHelper.getPrefBoolean("pref_zip", false);
        } catch (Exception e2) {
            Log.e("sendZipContent", e2.getMessage());
        }
        Log.d("DataExchangeType", sendZipContent ? "ZIPPED" : "NORMAL");
        String serverAddress = AppHelper.getStringPref("ServerAddress", "");
        // This action always goes out as PUT.
        HttpMethod method2 = actionType.equals("calendaritems/multiupdate") ? HttpMethod.put : method;
        // For an admin, an orderinfo POST whose first object has an idOrder above 0 is sent as
        // PUT; if the payload cannot be parsed, it stays POST.
        if (method2 == HttpMethod.post && actionType.toLowerCase().contains("orderinfo") && AppHelper.isAdminUser()) {
            try {
                if (new JSONArray(requestPayload).getJSONObject(0).getInt("idOrder") > 0) {
                    method2 = HttpMethod.put;
                }
            } catch (Exception e3) {
            }
        }
        HttpMethod method3 = method2;
        char c = 65535;
        // Selects by hash and then by equality: c becomes 0 for "GPSSent", 1 for "setting", and
        // stays 65535 for every other action.
        switch (actionType.hashCode()) {
            case 957809474:
                if (actionType.equals("GPSSent")) {
                    c = 0;
                    break;
                }
                break;
            case 1985941072:
                if (actionType.equals("setting")) {
                    c = 1;
                    break;
                }
                break;
        }
        // "GPSSent" goes to login/userlog, "setting" to login/getsettings, and others to api/ plus
        // the lowercased action without "transfer.v2". Example: "ImagesTransfer.v2" becomes
        // api/images.
        String addr = c != 0 ? c != 1 ? serverAddress + "api/" + actionType.toLowerCase().replace("transfer.v2", "") : serverAddress + "login/getsettings" : serverAddress + "login/userlog";
        int senderVersionCode = AppHelper.getPackageVersionCode("ptc.sender");
        // rest13 is used under the new API, or for formbuilder when sync is enabled; otherwise
        // rest11.
        String addr2 = (!AccessChecker.isNewApi() && (!AccessChecker.isSyncEnabled() || !actionType.equalsIgnoreCase("formbuilder"))) ? addr + "?v=rest11" : addr + "?v=rest13";
        String addr3 = addr2 + "&client=android&sender=false&clientVersion=51907";
        if (actionType.equals("Login")) {
            addr3 = (addr3 + "&senderVersion=" + senderVersionCode) + "&clientVersionName=5.19.7&clientOs=" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
        }
        // Compact mode is requested for GET calls except the three listed actions.
        if (!actionType.equals("orderinfo") && !actionType.equals("setting") && !actionType.equals("GPSSent") && method3 == HttpMethod.get) {
            addr3 = addr3 + "&compactmode=true";
        }
        System.gc();
        boolean sendZipContent2 = sendZipContent;
        if (actionType.equals("setting")) {
            addr3 = addr3 + "&" + this.conditionTemplate;
        } else if (method3 == HttpMethod.get) {
            // The condition continues after the largest stored key and that key's highest version.
            // On a full download or an empty table (max "0") it is also wrapped to require
            // Isdeleted=0.
            String maxId = getMaxColumnValue(this.keyColumn);
            String cond = this.conditionTemplate.replace("X", maxId).replace("Y", getMaxVersion(maxId));
            if (fullDownload || maxId.equals("0")) {
                cond = "[\"and\" ,\"Isdeleted =0\"  , " + cond + "]";
            }
            try {
                cond = URLEncoder.encode(cond, "UTF-8");
            } catch (UnsupportedEncodingException e4) {
                e4.printStackTrace();
            }
            addr3 = addr3 + "&conditions=" + cond;
        }
        if (!actionType.equals("Login")) {
            // Page size for all but Login; parseGetResponse relies on it to detect a full page.
            addr3 = addr3 + "&limit=999";
        }
        if (sendZipContent2 ) {
            addr3 = addr3 + "&req=zip&out=zip";
        }
        if (!actionType.equals("Login")) {
            // Sorting by key then version keeps the pages in the order the next condition
            // continues from.
            addr3 = addr3 + "&sort=" + this.keyColumn + "," + this.versionColumn;
        }
        AbstractHttpClient httpclient = new DefaultHttpClient();
        // Login gets 10-second connect and read timeouts and never uses the zip parameters.
        if (actionType.equals("Login")) {
            addr3 = addr3.replace("&req=zip&out=zip", "");
            BasicHttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, 10000);
            HttpConnectionParams.setSoTimeout(my_httpParams, 10000);
            httpclient = new DefaultHttpClient(my_httpParams);
        }
        // The current user's server field is sent as the cookie; it is empty when no user is set.
        String ss = AppHelper.getSessionStore().getCurrentUser() != null ? AppHelper.getSessionStore().getCurrentUser().server : "";
        try {
            HttpRequestBase request;
            if (method3 == HttpMethod.post) {
                request = new HttpPost(addr3);
                Log.e("serverurl", addr3);
            } else if (method3 == HttpMethod.get) {
                // GET requests add the subclass's restFields when getExtraParams returns any.
                String restFields = getExtraParams();
                if (!TextUtils.isEmpty(restFields)) {
                    addr3 = addr3 + "&restFields=" + restFields;
                }
                request = new HttpGet(addr3);
                Log.e("serverurl", addr3);
            } else {
                request = new HttpPut(addr3);
                Log.e("serverurl", addr3);
            }

            if (method3 == HttpMethod.post) {
                // Plain form posting for Login or when zip is off; otherwise a multipart zip body
                // whose boundary must equal the one in the header below.
                if (actionType.equals("Login") || !sendZipContent2) {
                    ((HttpPost) request).setEntity(buildFormEntity(requestPayload));
                } else {
                    ((HttpPost) request).setEntity(buildMultipartEntity(requestPayload, "RQdsAAihJq7Xp1kjraqf"));
                    request.addHeader("Content-Type", "multipart/form-data; boundary=" + "RQdsAAihJq7Xp1kjraqf");
                }
            } else if (method3 == HttpMethod.put) {
                ((HttpPut) request).setEntity(buildFormEntity(requestPayload));
            }
            if (actionType.equals("Login")) {
                httpclient.getParams().setParameter("Cookie", "");
            } else {
                request.setHeader("Cookie", ss);
                httpclient.getParams().setParameter("Cookie", ss);
            }
            HttpResponse response = httpclient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            String statusMessage = response.getStatusLine().getReasonPhrase();
            HttpEntity entity = response.getEntity();

            String responseText;
            // A zip reply is unpacked through data.zip and data.txt; any other reply is read as
            // text.
            if (entity.getContentType().getValue().contains("application/zip")) {
                responseText = readZippedResponse(entity.getContent());
                this.lastResponse = new WeakReference<>(responseText);
            } else {
                this.lastResponse = new WeakReference<>(EntityUtils.toString(entity));
                responseText = this.lastResponse.get();
            }
            Log.d("Server", "" + responseText);
            AppConfig.setLastResponseCode(statusCode);
            Log.d("LastResponseCode", statusCode + "  place3");
            // Statuses 200 to 300, plus 905, 475 and 480 to 483, are returned for the parse
            // methods to read.
            if ((statusCode >= 200 && statusCode <= 300) || statusCode == 905 || statusCode == 475 || statusCode == 480 || statusCode == 481 || statusCode == 482 || statusCode == 483) {
                return responseText;
            }
            // The HTTP status overwrites retryCount, the same static the parse methods fill with
            // the message number.
            AppConfig.retryCount = statusCode;
            ErrorMessageMapper errorMessageMapper = new ErrorMessageMapper();
            AppConfig.lastMessage = errorMessageMapper.buildErrorMessage(statusCode, statusMessage, actionType.equals("Login"), this.lastResponse.get());

            Log.e(" response code  ", statusCode + " - " + statusMessage);
            Log.d(" server ", requestPayload);
            Log.d(" server ", this.lastResponse.get());

            // A 401 is logged only for Login.
            if (this.errorLogger != null && (statusCode != 401 || actionType.equals("Login"))) {
                this.errorLogger.logMessage("Type = " + actionType + "-- server address  : " + addr3 + "-- request : " + requestPayload + "  --  responsecode : " + statusCode + " (" + responseText + ")", "restConnectionHandler  err");
            }
            return null;
        } catch (HttpHostConnectException e5) {
            e5.printStackTrace();
            AppConfig.lastMessage = this.context.getString(R.string.update_err_connecting);
            if (this.errorLogger != null) {
                this.errorLogger.logException("Type = " + actionType + "-- server address  : " + addr3 + "--  message: " + (e5.getMessage() == null ? "null" : e5.getMessage()), e5.getStackTrace(), "HttpHostConnectException baserepository.restConnectionHandler  line 577 ");
            }
            return "";
        } catch (Exception e6) {
            e6.printStackTrace();
            AppConfig.lastMessage = this.context.getString(R.string.update_err_connecting);
            if (this.errorLogger != null) {
                this.errorLogger.logException("Type = " + actionType + "--server address  : " + addr3 + "--  message: " + (e6.getMessage() == null ? "null" : e6.getMessage()), e6.getStackTrace(), " Exception baserepository.restConnectionHandler  line 585  ");
            }
            return "";
        }
    }

    protected String getExtraParams() {
        return "";
    }

    /**
     * Downloads a table page by page and checks the result against the server checksum. An
     * incremental run makes up to two attempts; a failed checksum forces the second attempt to
     * clear the table and download everything. Example: a mismatch after an incremental run
     * triggers a full download; if that mismatches too, it is logged and true is still returned.
     */
    public boolean fetchData(boolean fullDownload, String actionType) {
        int maxRetry = fullDownload ? 1 : 2;
        boolean success = true;
        for (int i = 0; i < maxRetry; i++) {
            AppConfig.lastMessage = "";
            AppConfig.retryCount = 0;
            // Admin orderinfo reports and all orderdetail reports are always full downloads, since
            // && binds before ||.
            if ((AppHelper.isAdminUser() && actionType.equalsIgnoreCase("orderinfo/restReport"))
                    || actionType.equalsIgnoreCase("orderdetail/restReport"))
                fullDownload = true;
            if (fullDownload) {
                try {
                    // clearTable failures are printed and the download continues.
                    clearTable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.hasMoreChunks = true;
            this.pageIndex = -1;
            while (this.hasMoreChunks) {
                this.pageIndex++;
                if (AppConfig.currentSession != null)
                    AppConfig.currentSession.onIndexedResult(context.getString(R.string.update_getting), 0);
                this.responseData = sendRestRequest("", actionType, HttpMethod.get, fullDownload);
                // Reset before each page: an empty reply or an exception during parse or import
                // leaves it false, and the method returns false.
                success = false;
                if (!TextUtils.isEmpty(this.responseData)) {
                    try {
                        if (AppConfig.currentSession != null)
                            AppConfig.currentSession.onIndexedResult(context.getString(R.string.update_recovering), 1);
                        parseGetResponse(actionType);

                        if (this.statusOk) {
                            AppConfig.lastMessage = "";
                            if (AppConfig.currentSession != null)
                                AppConfig.currentSession.onIndexedResult(context.getString(R.string.update_inserting), 2);
                            // The page is only written after the server reported success; an
                            // import failure stops the download.
                            success = importJsonData(actionType);
                            // Clears the page references before the next request.
                            this.dataArray = null;
                            this.responseData = null;
                            this.response = null;
                            System.gc();
                        } else {
                            if (AppConfig.lastMessage.equals("")) {
                                AppConfig.lastMessage = this.context.getString(R.string.update_err_server_processing);
                            }
                            return false;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } finally {
                        if (AppConfig.currentSession != null)
                            AppConfig.currentSession.onIndexedResult("", 3);
                    }
                }
                if (!success) {
                    return success;
                }
            }
            if (verifyChecksum()) {
                if (this.tableName.equals("tblOrders")) {

                    // For orders, rows whose delivery status is in the filter move from the
                    // DeliveryForce tables into the main tables and are marked sent. Details are
                    // copied while the DeliveryForce orders still exist to match against, and they
                    // are deleted before the order rows because their subquery reads
                    // tblOrdersDeliveryForce.
                    executeSql("INSERT INTO tblOrders SELECT  * FROM   tblOrdersDeliveryForce where" + this.getDeliveryStatusFilter());
                    executeSql("INSERT INTO tblOrdersDetails SELECT  * FROM   tblOrdersDetailsDeliveryForce where idOrder in  (select idOrder from tblOrdersDeliveryForce where " + this.getDeliveryStatusFilter() + " )");
                    executeSql("update tblOrders  set isSent=1 where " + this.getDeliveryStatusFilter());
                    executeSql("update tblOrdersDetails  set isSent=1 where idOrder in  (select idOrder from tblOrders  where " + this.getDeliveryStatusFilter() + ")");

                    executeSql("DELETE FROM tblOrdersDetailsDeliveryForce where idOrder in (select idOrder from tblOrdersDeliveryForce where" + this.getDeliveryStatusFilter() + ")");
                    executeSql("DELETE from tblOrdersDeliveryForce where  " + this.getDeliveryStatusFilter());

                }
                return true;
            }
            // Only a checksum failure on the second attempt is logged.
            if (i == 1) {
                if (this.errorLogger != null) {
                    this.errorLogger.logMessage("CheckSum error in downloading data after get full data type:" + actionType, " getDataFromServer err ");
                }
            }
            fullDownload = true;
        }
        return true;
    }

    private String getDeliveryStatusFilter() {
        // The filter is wrapped in parentheses so it can follow other SQL directly.
        return "( idStatusDelivery= " + DeliveryStatus.STATUS_DELIVERED + " or idStatusDelivery=" + DeliveryStatus.STATUS_PARTIAL + " or idStatusDelivery=" + DeliveryStatus.STATUS_CANCELLED + ") ";
    }

    /**
     * Hook for sendDataToServer; returning "" or "[]" ends the upload with success.
     */
    protected String buildUploadBody() {
        return "";
    }

    /**
     * داده های رکوردهای از نوع کلاس مورد نظر را که خارج از دیتابیس لوکال هم ذخیره شده اند، در
     * دیتابیس لوکال هندل کرده و سینک می کند
     *
     * @param contentUri
     */
    protected void syncContentRows(Uri contentUri, String syncFieldName, boolean keepLocalId) {
        // Under the new API nothing is synchronised.
        if (AccessChecker.isNewApi()) {
            return;
        }
        Cursor cursor = null;
        try {
            // Each provider row with isSent=1 is written over the local row matched by
            // syncFieldName and then deleted by localid from the same table in the shared backup
            // database. Any exception ends the loop; rows already handled stay updated and
            // deleted.
            cursor = this.contentResolver.query(contentUri, null, "isSent = ?", new String[]{"1"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                do {
                    contentValues.clear();
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                    updateRowByLocalId(contentValues, syncFieldName, keepLocalId);
                    BaseDao.sharedHelper.getWritableDatabase().delete(tableName, "localid = ?", new String[]{contentValues.getAsString("localid")});
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Updates the local row whose uniqColumnName equals the given row's localid. Without keepId
     * the localid value is left out, so the local row keeps its own localid.
     */
    private void updateRowByLocalId(ContentValues cv, String uniqColumnName, boolean keepId) {
        ContentValues backupCv = new ContentValues(cv);
        if (!keepId) {
            backupCv.remove("localid");
        }
        getWritableDatabase().update(this.tableName, backupCv, uniqColumnName + " = ?", new String[]{cv.getAsString("localid")});
    }

    /**
     * Created on first use over the shared backup database and reused for later mirrored writes.
     */
    private SyncRowWriter syncRowWriter;

    /**
     * Inserts or replaces locally, then mirrors the row through syncRowWriter when sync is
     * enabled. Each step catches its own failure, so one failing does not stop the other.
     */
    protected void insertInBothDatabases(String tableName, ContentValues contentValues) {
        if (BaseDao.sharedHelper == null)
            BaseDao.sharedHelper = new BackupDbHelper(context);
        if (syncRowWriter == null) {
            syncRowWriter = new SyncRowWriter(BaseDao.sharedHelper.getWritableDatabase());
        }
        try {
            getWritableDatabase().insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (AccessChecker.isSyncEnabled()) {
                syncRowWriter.saveRow(tableName, contentValues);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates locally, then mirrors the update through syncRowWriter when sync is enabled.
     * Failures are recorded with the table, values, where clause and message, and a second record
     * lists the arguments.
     */
    protected void updateInBothDatabases(String tableName, ContentValues contentValues, String whereClause, String[] args, boolean updateSyncRow) {
        if (BaseDao.sharedHelper == null)
            BaseDao.sharedHelper = new BackupDbHelper(context);
        if (syncRowWriter == null) {
            syncRowWriter = new SyncRowWriter(BaseDao.sharedHelper.getWritableDatabase());
        }
        try {
            getWritableDatabase().update(tableName, contentValues, whereClause, args);

        } catch (Exception ex) {
            ex.printStackTrace();
            AppHelper.getCrashReporterStore().record("UUpdateBoth", "part 1.1", tableName + " ** " + contentValuesToString(contentValues) + " ** " + whereClause + " ** " + ex.getMessage());
            try {

                // Example: arguments ["5","a"] become "5,a". A null array makes this throw, so the
                // part 1.3 record is written instead.
                String tmpWhereArgs = Arrays.asList(args).toString().replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
                AppHelper.getCrashReporterStore().record("UUpdateBoth", "part 1.2", tableName + " ** " + contentValuesToString(contentValues) + " ** " + whereClause + " ** " + tmpWhereArgs);

            } catch (Exception e) {
                AppHelper.getCrashReporterStore().record("UUpdateBoth", "part 1.3", tableName + " ** " + contentValuesToString(contentValues) + " ** " + whereClause + " ** " + e.getMessage());

            }
        }
        try {
            if (AccessChecker.isSyncEnabled()) {
                syncRowWriter.updateRow(tableName, contentValues, whereClause, args, updateSyncRow);
            }
        } catch (Exception ex) {
            AppHelper.getCrashReporterStore().record("UUpdateBoth", "part 2.1", tableName + " ** " + contentValuesToString(contentValues) + " ** " + whereClause + " ** " + ex.getMessage());
            try {

                // Same argument formatting as the local step, with the same fallback record on
                // failure.
                String tmpWhereArgs = Arrays.asList(args).toString().replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
                AppHelper.getCrashReporterStore().record("UUpdateBoth", "part 2.2", tableName + " ** " + contentValuesToString(contentValues) + " ** " + whereClause + " ** " + tmpWhereArgs);

            } catch (Exception e) {
                AppHelper.getCrashReporterStore().record("UUpdateBoth", "part 2.2", tableName + " ** " + contentValuesToString(contentValues) + " ** " + whereClause + " ** " + e.getMessage());

            }
            ex.printStackTrace();
        }
    }
    /**
     * Joins each key:value pair with no separator, in the set's iteration order, writing null for
     * null values. Example: a=1 and b=null give "a:1b:null".
     */
    public String contentValuesToString(ContentValues contentValues){
        String values = "";
        for (Map.Entry<String,Object> entry : contentValues.valueSet()){
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            String  objAsString = value ==null? null : value.toString();
            values += key + ":" + objAsString;
        }
        return values;
    }
    /**
     * Deletes locally, then deletes the same rows directly in the shared backup database when sync
     * is enabled; each step catches its own failure.
     */
    protected void deleteFromBothDatabases(String tableName, String whereClause, String[] args) {
        if (BaseDao.sharedHelper == null)
            BaseDao.sharedHelper = new BackupDbHelper(context);
        try {
            getWritableDatabase().delete(tableName, whereClause, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (AccessChecker.isSyncEnabled()) {
                BaseDao.sharedHelper.getWritableDatabase().delete(tableName, whereClause, args);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
