/*
 * Keeps the device's activity log in tblActivity (visits, orders, signatures, pictures and device,
 * GPS and network events) and sends it in pages to the server. insertActivity is the common write
 * path. It gives a row a decreasing negative local id, runs the early-exit and late-entry checks
 * first, and may start a background thread that sends pending rows. During a send, the base class
 * calls buildRequestBody. That method builds a JSON page from the default unsent query, or from
 * the static pendingQuery when one is set, and marks the included rows isSent=2. onPageSent then
 * swaps local ids for server ids. The send wrappers set pendingQuery, send, then reset it to null,
 * so the next send falls back to the default query.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import jalali.calendar.util.DateHelper;
import ptc.sfa.Tools.LoginSender;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.access.AccessChecker;
import ptc.sfa.new1.location.LocationCallback;

/**
 * Repository for tblActivity built on BaseRepository. The constructor passes the table name plus
 * the TimeStamp and idActivity columns to the base class, which exposes them here as versionColumn
 * and keyColumn.
 */
public class ActivityStore extends BaseRepository {
    /** Checks whether a work record (company visit, work day) may be made now. */
    public final ptc.sfa.new1.access.AccessChecker accessChecker = new ptc.sfa.new1.access.AccessChecker();
    /**
     * Format of the PREF_LAST_*_CHECKED_DATE strings. daysSince and checkEarlyEntry parse with it,
     * and the check methods write new values with it.
     */
    private static final DateFormat minuteFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * When non-null, buildRequestBody reads rows with this query instead of the default
     * unsent-rows query. It is static, so every instance shares it, including the extra store that
     * addTimedActivity creates.
     */
    private static String pendingQuery = null;
    private static ActivityStore instance;
    /**
     * SQL list such as "(7,8)" of the log and picture types that reports, counts and the type
     * picker leave out. initExcludedTypes rebuilds it in every constructor.
     */
    private static String excludedTypesSql = "";
    /**
     * Holds the query set by queryPendingNotifications. buildRequestBody compares it with
     * pendingQuery to tell that send apart from the others.
     */
    String lastQuery = "";
    /**
     * Activity types that trigger the early and delay checks, and whose EndTime computeEarlyMillis
     * looks at. It includes -1 so that checkEarlyEntry, called with no record, still passes
     * shouldCheckDelay.
     */
    ArrayList<Integer> typeFilter = new ArrayList<>();
    /**
     * Parses stored EndTime values in computeEarlyMillis and formats the TimeStamp of early-exit
     * rows.
     */
    SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Scratch holders for the picture being encoded. buildActivitiesJson resets base64Picture for
     * each row, so a row without a picture never carries the previous row's image.
     */
    byte[] pictureBytes;
    String base64Picture = "";
    /**
     * Set only by loadStartLocation from the stored "lat,lon" preference.
     */
    String startLatitude;
    String startLongitude;
    private Thread notifyThread;
    /**
     * Sends pending notification rows in the background, but only while LoginSender reports ready
     * and the app-wide sleep flag is off. insertActivity starts it on its own thread.
     */
    private Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            if (LoginSender.isReady(context, null) && !AppConstants.sleepFlag)
                queryPendingNotifications();
        }
    };
    public GpsLocationTable syncHelper;
    /** The checks before a customer visit starts (part C). */
    public final ptc.sfa.new1.dashboard.VisitChecker visitChecker = new ptc.sfa.new1.dashboard.VisitChecker(this);
    /** Ends a customer visit and saves its record (part C). */
    public final ptc.sfa.new1.dashboard.ExitGuard exitGuard = new ptc.sfa.new1.dashboard.ExitGuard(this);

    /**
     * The condition template pages rows after the last seen key X, or rows with the same key X and
     * a version newer than Y, skipping deleted rows. X and Y are placeholders in the template.
     */
    public ActivityStore(Context context) {
        super(context, "tblActivity", "TimeStamp", "idActivity");
        initExcludedTypes();
        setConditionTemplate("[\"and\",\"isDeleted =0\"  ,  [\"or\",\"ifnull(" + keyColumn + ",0)>'X'\",[\"and\",\""
                + versionColumn + ">Y\",\"ifnull(" + keyColumn + ",0)='X'\"]]]");
        syncHelper = new GpsLocationTable(context);
    }

    /**
     * Fills the list only on the first call, so repeated checks do not add duplicates.
     */
    private void initTypeFilter() {
        if (typeFilter.size() == 0) {
            typeFilter.add(-1);
            typeFilter.add(ActivityType.EnterStore.getCode());
            typeFilter.add(ActivityType.EnterWork.getCode());
            typeFilter.add(ActivityType.EnterCompany.getCode());
            typeFilter.add(ActivityType.Order.getCode());
        }
    }

    /**
     * Builds the list by prefixing each code with a comma and then turning "(," into "(". For
     * example, codes 7 and 8 give "(,7,8", which becomes "(7,8)".
     */
    private void initExcludedTypes() {
        ArrayList<ActivityType> types = new ArrayList<ActivityType>();
        types.add(ActivityType.log_changeDeviceTime);
        types.add(ActivityType.FormDataPicture);
        types.add(ActivityType.orderSignature);
        types.add(ActivityType.log_turnOnDevice);
        types.add(ActivityType.log_turnOffDevice);
        types.add(ActivityType.log_turnOnGPS);
        types.add(ActivityType.log_turnOffGPS);
        types.add(ActivityType.log_InternetConnected);
        types.add(ActivityType.log_InternetDisconnected);
        types.add(ActivityType.log_turnOnNetworkAutoTime);
        types.add(ActivityType.log_turnOffNetworkAutoTime);
        types.add(ActivityType.log_serviceGPSLoggerUnavailable);
        types.add(ActivityType.log_RegionOutside);
        String list = "(";
        for (ActivityType t : types) {
            list += "," + t.getCode();
        }
        list = list.replace("(,", "(");
        list += ")";
        excludedTypesSql = list;
    }

    /**
     * Reads the server's reply in dataArray, where each entry pairs a localid with the server
     * idActivity. It rewrites the local negative id to the server id and sets IsSent=1. When
     * AccessChecker allows it, it also deletes the row with that localid through the content
     * provider. A null array does nothing, and an entry with bad JSON is skipped without stopping
     * the loop.
     */
    private void applyServerIds() {
        String query = " UPDATE " + tableName + " SET  idActivity = ";
        if (dataArray == null)
            return;
        int jsonSize = dataArray.length();

        for (int i = 0; i < jsonSize; i++) {
            try {
                JSONObject jsonObject = dataArray.getJSONObject(i);
                if (AccessChecker.isAllowed())
                    contentResolver.delete(CPClass.ACTIVITY_URI, "localid = ?", intToSelectionArgs(jsonObject.getInt("localid")));
                execSql(query + jsonObject.getInt("idActivity") + " ,IsSent=1 WHERE  idActivity =" + jsonObject.getInt("localid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Lazily created shared instance. The context of the first caller is the one kept.
     */
    public static ActivityStore getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityStore(context);
        }
        return instance;
    }

    /**
     * Returns the milliseconds from openingTime (HH:mm) to the current time of day. Both values
     * are parsed with HH:mm only, so no date part is involved. Example: "08:30" with the clock at
     * 09:15 gives 2,700,000. A null input, a negative difference or a parse failure gives 0.
     */
    private long elapsedSince(String openingTime) {
        if (openingTime == null)
            return 0;
        long delay = 0;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date parsedDate;
        try {
            parsedDate = format.parse(openingTime);
            delay = format.parse(format.format(new Date())).getTime()
                    - parsedDate.getTime();
            if (delay > 0)
                return delay;
            else
                return 0;

        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Runs the query and turns each row into a JSON object, collecting the ids of the rows taken.
     * Those rows are then marked isSent=2 in both databases, and the array is returned as indented
     * text. Rows skipped by continue or left unread after the break stay as they were and go out
     * in a later page.
     */
    private String buildActivitiesJson(String query) throws JSONException {
        JSONArray array = new JSONArray();
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        ArrayList<String> activities = new ArrayList<String>();
        int pictureCount = 0;
        try {
        if (cursor != null)
            cursor.moveToFirst();
        if (cursor != null && !cursor.isAfterLast()) {
            do {
                JSONObject jo = new JSONObject();
                try {
                    String idCustomer = cursor.getString(cursor.getColumnIndex("idCustomer"));
                    // A customer id of "0" is left out of the JSON rather than sent as zero.
                    if (!idCustomer.equals("0"))
                        jo.put("idCustomer", idCustomer);
                    jo.put("localid", cursor.getString(cursor.getColumnIndex("idActivity")));
                    activities.add(cursor.getString(cursor.getColumnIndex("idActivity")));
                    jo.put("Type", cursor.getString(cursor
                            .getColumnIndex("Type")));

                    // For these types the idReference column is not sent. For all other types it
                    // is sent only when it is non-empty and not "0".
                    ArrayList<Integer> refList = new ArrayList<>();
                    refList.add(ActivityType.FormDataPicture.getCode());
                    refList.add(ActivityType.log_turnOnDevice.getCode());
                    refList.add(ActivityType.log_turnOffDevice.getCode());
                    refList.add(ActivityType.log_turnOffGPS.getCode());
                    refList.add(ActivityType.log_turnOnGPS.getCode());
                    refList.add(ActivityType.AudioRecord.getCode());
                    refList.add(ActivityType.orderDeliverySignature.getCode());
                    int type = cursor.getInt(cursor
                            .getColumnIndex("Type"));
                    if (!refList.contains(type)) {
                        String reference = cursor
                                .getString(cursor.getColumnIndex("idReference"));
                        if (!TextUtils.isEmpty(reference) && !reference.equals("0"))
                            jo.put("idReference", reference);
                    }
                    // audio records are sent only once their duration is logged
                    if (type == ActivityType.AudioRecord.getCode() && !cursor.getString(cursor.getColumnIndex("devicelog")).contains("duration")) {
                        // Removes the id just collected so this row is not marked isSent=2.
                        // continue in a do-while goes to moveToNext, so the loop moves on to the
                        // next row.
                        activities.remove(activities.size() - 1);
                        continue;
                    }
                    String content = cursor.getString(cursor
                            .getColumnIndex("Content"));

                    // EnterStore rows always go out with empty content.
                    if (type == ActivityType.EnterStore.getCode()) {
                        content = "";
                    }
                    if (content != null) {
                        // Strips "content:" before the bare word. In the other order, a leading
                        // "content:" would leave a stray ":".
                        content = content.replace("content:", "");
                        content = content.replace("content", "");
                    }

                    jo.put("LatitudePoint", cursor.getString(cursor
                            .getColumnIndex("LatitudePoint")));
                    jo.put("LongitudePoint", cursor.getString(cursor
                            .getColumnIndex("LongitudePoint")));
                    jo.put("TimeStamp", cursor.getString(cursor
                            .getColumnIndex("TimeStamp")));
                    jo.put("Uniqenumber", cursor
                            .getString(cursor.getColumnIndex("Uniqenumber")));

                    String pictureName = cursor.getString(cursor
                            .getColumnIndex("PictureName"));
                    base64Picture = "";
                    if (!TextUtils.isEmpty(pictureName)) {
                        try {
                            // When the file is gone, a note is appended to the content.
                            // BitmapFactory.decodeFile then returns null, compress throws, and the
                            // catch logs the error, so PictureName is sent as "" with that note.
                            if (!AppUtils.fileExists(pictureName)) {
                                if (content == null)
                                    content = "";
                                content += "Image Is Deleted From Device!";
                            }
                            Bitmap bm = BitmapFactory.decodeFile(pictureName);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The picture is re-encoded as JPEG at quality 100 and Base64 text.
                            // Line breaks are removed so the value fits on a single line in the
                            // JSON string.
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            pictureBytes = baos.toByteArray();
                            base64Picture = Base64.encodeToString(
                                    pictureBytes, Base64.DEFAULT);
                            base64Picture = base64Picture.replaceAll("\n", "").replaceAll("\r", "");
                            pictureCount++;
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppHelper.getErrorLogger().logError(e, e.getStackTrace(), "sending images via activities (base64)", 1);
                        }
                    }
                    jo.put("Content", content);

                    jo.put("PictureName", base64Picture);
                    jo.put("EndTime", cursor.getString(cursor
                            .getColumnIndex("EndTime")));
                    jo.put("StartTime", cursor.getString(cursor
                            .getColumnIndex("StartTime")));
                    jo.put("IsCommenttype", cursor.getString(cursor
                            .getColumnIndex("IsCommenttype")));
                    jo.put("deviceLog", cursor
                            .getString(cursor.getColumnIndex("devicelog")));
                    // metaInfo is sent only when the running query's result has that column.
                    if (cursor.getColumnIndex("metaInfo") != -1) {
                        jo.put("metaInfo", cursor.getString(cursor.getColumnIndex("metaInfo")));
                    }
                    array.put(jo);
                    // a page carrying a picture is sent on its own
                    if (pictureCount > 0) {
                        // Stops reading after the first row that carries a picture. That row is
                        // already in the array and in the id list, so a picture page holds the
                        // rows read up to and including it.
                        break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // Builds one "?" per collected id, so three ids give "?,?,?" for the IN list.
        int n = activities.size();

        StringBuilder builder = new StringBuilder(n * 2);
        for (int i = 0; i < n; i++) {
            if (i > 0)
                builder.append(",");
            builder.append("?");
        }
        String placeholders = builder.toString();

        ContentValues updateValues = new ContentValues();
        updateValues.put("isSent", 2);

        // isSent=2 marks rows as taken into a page. resetAllSent turns 2 back into 0, and
        // applyServerIds sets 1.
        updateInBothDatabases(tableName,
                updateValues,
                "idActivity in (" + placeholders + ")",
                activities.toArray(new String[n]), false);
        // toString(1) indents the JSON by one space per level.
        String json = array.toString(1);
        return json;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * True when the current time of day is earlier than configuredTime (HH:mm), and true when
     * configuredTime is null. If configuredTime fails to parse, its calendar keeps today's full
     * date, which is later than the 1970-based current time, so the result is true.
     */
    private boolean isBeforeTime(String configuredTime) {
        if (configuredTime == null)
            return true;
        Date parsedDate;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Calendar configuredTimeCal = Calendar.getInstance();
        try {
            parsedDate = format.parse(configuredTime);
            configuredTimeCal.setTime(parsedDate);
        } catch (ParseException e1) {
        }
        Calendar currentTimeCal = Calendar.getInstance();
        try {
            parsedDate = format.parse(format.format(new Date()));
            currentTimeCal.setTime(parsedDate);
        } catch (ParseException e1) {
        }
        return currentTimeCal.getTimeInMillis() < configuredTimeCal.getTimeInMillis();
    }

    /**
     * Returns the whole days between now and the minute-format date stored under prefName,
     * truncated toward zero. A value stored 20 hours earlier gives 0, and one stored 30 hours
     * earlier gives 1. A missing preference or a parse error returns 1, so callers treat the check
     * as due.
     */
    private int daysSince(String prefName) {
        String enterWorkLasttime = AppHelper.getStringPref(prefName, null);
        if (enterWorkLasttime != null) {
            long diff = 0;
            try {

                diff = minuteFormat.parse(minuteFormat.format(new Date())).getTime()
                        - minuteFormat.parse(enterWorkLasttime).getTime();
                return (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    // ---- the names the callers use (part B) ----

    /** Same as setLastQuery: the query the next send uses; null for the default one. */
    public static void setCurrent(String query) {
        setLastQuery(query);
    }

    /**
     * insert, insertRecord, saveRecord and addExitRecord all go through insertActivity and return
     * the id the row was stored under.
     */
    public int insert(@NonNull ExitRecord input) {
        return insertActivity(input);
    }

    public int insertRecord(@NonNull ExitRecord input) {
        return insertActivity(input);
    }

    public int saveRecord(@NonNull ExitRecord input) {
        return insertActivity(input);
    }

    public int addExitRecord(@NonNull ExitRecord input) {
        return insertActivity(input);
    }

    /** An event of the given type with its description (network, time and similar logs). */
    public void log(int type, String content) {
        addSimpleActivity(type, content);
    }

    public void saveActivity(int referenceId, String content, String startDate, String endDate, ActivityType type) {
        addLocationActivity(referenceId, content, startDate, endDate, type);
    }

    /**
     * Delegates to canStartActivity with the same arguments.
     */
    public boolean canRegister(ActivityType caller, Location location, Activity activity,
                               CustomerAddress customer, LocationCallback callback, boolean checkRange) {
        return canStartActivity(caller, location, activity, customer, callback, checkRange);
    }

    /** True when every picture (by its unique number) is in the table. */
    public boolean picturesExist(@Nullable JSONArray uniqueNumbers) {
        return allServerIdsExist(uniqueNumbers);
    }

    public ArrayList<ExitRecord> getByReferenceId(int referenceId) {
        return getByReference(referenceId);
    }

    /** The cheque pictures of a receive item. */
    public ArrayList<ExitRecord> getActivityItems(int referenceId) {
        return getChequeByReference(referenceId);
    }

    public ArrayList<ExitRecord> getImages(int referenceId) {
        return getChequeByReference(referenceId);
    }

    public void deleteImage(int activityId) {
        deleteById(activityId);
    }

    public void updateImage(int activityId, int newReferenceId) {
        updateReference(activityId, newReferenceId);
    }

    /** Drops the activity rows of an order (its signatures and pictures). */
    public void clearWorkOrders(int orderId) {
        deleteByReference(orderId);
    }

    /** Moves the rows taken before the order had an id (reference oldId) to the order. */
    public void clearActivity(int oldId, int orderId) {
        updateSignatureReference(oldId, orderId);
    }

    /** Sends the signatures of a sent order; true when they went out. */
    public boolean hasWorkOrderFor(int orderId, int customerId) {
        return queryCustomerOrderSignatures(orderId, customerId);
    }

    /** Sends the settlement row and cheque pictures of a sent settlement; true when they went out. */
    public boolean hasReference(int headerId) {
        return queryAndNotifySettlement(headerId);
    }

    /** Rows left half-sent by an earlier version go back to unsent. */
    public void clearAll() {
        resetAllSent();
    }

    /**
     * Sets pendingQuery only. lastQuery is left alone, so buildRequestBody still runs
     * sendDelayAlerts for this query.
     */
    public static void setLastQuery(String query) {
        pendingQuery = query;
    }

    /**
     * Compares the Millis of the latest network-auto-time on log with the latest off log. It is
     * true when neither exists or when on is at least off. Example: on 5000 and off 3000 gives
     * true. No on row with an off row at 3000 gives 0 >= 3000, which is false.
     */
    public boolean isNetworkAutoTimeOn() {
        String query = "SELECT Millis FROM " + tableName + " WHERE type = %d ORDER BY Millis Desc Limit 1";
        long on = 0, off = 0;
        Cursor cursorOn = getReadableDatabase().rawQuery(String.format(query, ActivityType.log_turnOnNetworkAutoTime.getCode()), null);
        Cursor cursorOff = getReadableDatabase().rawQuery(String.format(query, ActivityType.log_turnOffNetworkAutoTime.getCode()), null);
        if (cursorOn != null && cursorOn.moveToFirst()) {
            on = cursorOn.getLong(0);
        }
        if (cursorOn != null && !cursorOn.isClosed())
            cursorOn.close();
        if (cursorOff != null && cursorOff.moveToFirst()) {
            off = cursorOff.getLong(0);
        }
        if (cursorOff != null && !cursorOff.isClosed())
            cursorOff.close();
        return !(off != 0 || on != 0) || on >= off;
    }

    /**
     * Compares the latest StartTime of the GPS-off logs with the latest of the GPS-on logs, using
     * a far-past placeholder when there are no on logs. The timestamps are yyyy-MM-dd HH:mm:ss
     * text, so comparing them as strings orders them by time. With no off logs, the comparison is
     * null and the state is 0.
     */
    public boolean isGpsOff() {
        String timeOnLog = "select case when (   (select  max(StartTime) from tblActivity WHERE Type="
                + ActivityType.log_turnOnGPS.getCode() + ")) is null  then '1999-01-01 01:01:01' " +
                "else (select  max(StartTime) from tblActivity WHERE Type=" + ActivityType.log_turnOnGPS.getCode() + ") end  ";
        String q = " select case when ((select max(StartTime) from tblActivity " +
                "WHERE Type=" + ActivityType.log_turnOffGPS.getCode() + ")> (" + timeOnLog + ")) " +
                "then  1 else 0 end as 'state' ";
        Cursor cursor = getReadableDatabase().rawQuery(q, null);
        int state = 0;
        if (cursor.moveToFirst()) {
            state = cursor.getInt(cursor.getColumnIndex("state"));
        }
        cursor.close();
        return state == 1;
    }


    /**
     * Checks the configured time from AppConfig2 against the current time of day.
     */
    public boolean isBeforeConfiguredTime() {
        return isBeforeTime(AppConfig2.configuredTime);
    }

    /**
     * AND binds tighter than OR in SQL, so the query takes unsent, picture-less rows outside the
     * four listed types, plus comment rows whatever their isSent or picture. Setting lastQuery
     * equal to pendingQuery lets buildRequestBody skip sendDelayAlerts for this send.
     */
    public boolean queryPendingNotifications() {
        String query = "SELECT * FROM %s WHERE idReference >= 0 AND idCustomer >= 0 AND IFNULL(PictureName,'')='' " +
                "AND isSent <> 1 AND type not in (%d,%d,%d,%d) OR IsCommenttype = 1 LIMIT 100";
        query = String.format(Locale.US, query, tableName, ActivityType.Order.getCode(), ActivityType.FormDataEntered.getCode(),
                ActivityType.orderSignature.getCode(),ActivityType.AudioRecord.getCode());
        pendingQuery = query;
        lastQuery = pendingQuery;
        boolean sent = sendPendingData("activity");
        // the next send (the sync's) goes back to the default query, which takes pictures and forms
        pendingQuery = null;
        return sent;
    }

    /**
     * Returns rows left at isSent=2 (taken into a page but never confirmed) to unsent.
     */
    public void resetAllSent() {
        ContentValues updateValues = new ContentValues();
        updateValues.put("isSent", 0);
        updateInBothDatabases(tableName, updateValues, "isSent = ?", intToSelectionArgs(2), false);
    }

    /**
     * Example: order 12 and form 3 give "12_3".
     */
    @NonNull
    public String toKey(int orderId, int formId) {
        return orderId + "_" + formId;
    }

    /**
     * When no row has the id, it returns a fresh ExitRecord whose customer name is looked up for
     * that record's default customerId.
     */
    public ExitRecord getById(int id) {
        ExitRecord result = new ExitRecord();
        String query = "Select * from " + tableName + " where idActivity =" + String.valueOf(id);
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst())
            result = readActivities(cursor).get(0);
        result.customerName = AppHelper.getOrderFieldStore().getDisplayName(
                result.customerId);
        cursor.close();
        return result;
    }

    /**
     * True when a form-entered row references persistentId.
     */
    public boolean hasEnteredForm(int persistentId) {
        String query = " select * from " + tableName + " where type= "
                + ActivityType.FormDataEntered.getCode() + " and idReference=" + persistentId;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public void deleteByCustomer(int id) {
        deleteFromBothDatabases(tableName, "idCustomer = ?", intToSelectionArgs(id));
    }

    /**
     * Loads every matching row just to count them: rows with IsSent other than 0 and Type other
     * than 1.
     */
    @Override
    public int countRows() {
        String query = "SELECT  * FROM " + tableName + " WHERE IsSent <> 0 AND Type <> 1 ";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public String getDeviceLog(int activityId) {
        String query = String.format(Locale.US, "Select deviceLog from %s where idActivity = %d", tableName, activityId);
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        String deviceLog = null;
        if (cursor != null && cursor.moveToFirst())
            deviceLog = cursor.getString(0);
        closeCursor(cursor);
        return deviceLog;
    }

    /**
     * MAX over EndTime text. Returns null when the customer has no rows or the query fails.
     */
    public String getLastEndDate(int customerId) {
        String enterTime = null;
        try {
            String query = "SELECT MAX(EndTime) AS maxEndDate FROM tblActivity WHERE idCustomer = " + customerId;
            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                enterTime = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enterTime;
    }

    /**
     * %1$d is used twice, so one header id fills both places. The query selects the settlement row
     * of the header and the cheque pictures of the header's receive items, and only rows with
     * isSent=0.
     */
    public String settlementSql(int headerPersistentId) {
        String q = "" +
                "select *\n" +
                "from tblActivity\n" +
                "where ((idReference = %1$d and type = %2$d)\n" +
                "   or (idReference in (select idTasviehRecieveItem from tasviehrecieveitems where idTasviehHeader = %1$d) and type = %3$d)) and isSent = 0;";
        return String.format(Locale.US, q,
                headerPersistentId,
                ActivityType.Settlement.getCode(),
                ActivityType.chequePicture.getCode());
    }

    /**
     * Every row that references referenceId, whatever its type.
     */
    public ArrayList<ExitRecord> getByReference(int referenceId) {
        ArrayList<ExitRecord> list = new ArrayList<ExitRecord>();
        String query = "select * from " + tableName + " where idReference="
                + referenceId;
        Cursor cursor = getWritableDatabase().rawQuery(query, null);
        list = readActivities(cursor);
        cursor.close();
        return list;
    }

    /**
     * Only cheque-picture rows of the reference.
     */
    public ArrayList<ExitRecord> getChequeByReference(int referenceId) {
        ArrayList<ExitRecord> list = new ArrayList<ExitRecord>();
        String query = "select * from " + tableName + " where idReference="
                + referenceId + " and type=" + ActivityType.chequePicture.getCode();
        Cursor cursor = getWritableDatabase().rawQuery(query, null);
        list = readActivities(cursor);
        cursor.close();
        return list;
    }

    /**
     * Non-deleted comment rows of one customer.
     */
    public ArrayList<ExitRecord> getCommentsByCustomer(int customerId) {
        String query = "Select * from " + tableName + " where IsCommentType=1" +
                " and isdeleted=0 and  " + " idCustomer=" + customerId;
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        ArrayList<ExitRecord> result = readActivities(cursor);
        cursor.close();
        return result;
    }

    /**
     * Deletes rows whose PictureName ends with extra. A % or _ inside extra acts as a LIKE
     * wildcard. Errors are ignored.
     */
    public void parseSendResponse(String extra) {
        try {
            getWritableDatabase().execSQL("delete from " + tableName + " where PictureName like ?",
                    new Object[]{"%" + extra});
        } catch (Exception e) {

        }
    }

    /**
     * Takes the first 8 characters of the date. With yyyy-MM-dd input that is "yyyy-MM-", so the
     * LIKE matches the whole month. Results are grouped per day. substr(starttime,0,11) in SQLite
     * yields the first 10 characters, the date part. Seconds between start and end are summed for
     * type 5 rows, type 5 and type 1 rows are counted separately, and distinct customers are
     * counted. Only rows of the session's agent are included.
     */
    public ArrayList<DayReport> getMaxVersion(String requestedDate) {
        requestedDate = requestedDate.substring(0, 8);
        ArrayList<DayReport> list = new ArrayList<DayReport>();
        SQLiteDatabase db = getReadableDatabase();
        String query = " select  substr (starttime,0,11)  as date," +
                "  sum( case when type =5 then  strftime('%s',endtime) - strftime('%s',starttime)  " +
                "else  0 end ) as  visitedtime  , sum (case when type = 5 then 1 else  0 end) as cnt , " +
                "\tsum (case when type =1 then  1 else 0 end ) as orderedcnt , count  (distinct idcustomer) as visitedcnt " +
                "  from tblActivity  where  ifnull(idcustomer,0) <> 0 and   substr (starttime,0,11) like ?  " +
                "and type not in " + excludedTypesSql +
                " and idAgent = " + AppHelper.getSessionStore().getAgentId() +
                " group by substr (starttime,0,11)" +
                " order by substr(starttime,0,11) desc";
        Cursor cursor = db.rawQuery(query, new String[]{requestedDate + "%"});
        if (cursor.moveToFirst()) {
            do {
                DayReport item = new DayReport();
                if (cursor.getString(cursor.getColumnIndex("date")) != null) {
                    item.date = cursor.getString(cursor.getColumnIndex("date"))
                            .toString();
                } else
                    item.date = "";
                if (cursor.getString(cursor.getColumnIndex("visitedtime")) != null) {
                    // The summed seconds become whole minutes. For example, 5400 gives 90.
                    item.visitedMinutes = "" + AppUtils.parseIntOrZero(cursor.getString(cursor.getColumnIndex("visitedtime")).toString()) / 60;
                } else
                    item.visitedMinutes = "";
                if (cursor.getInt(cursor.getColumnIndex("cnt")) != 0) {
                    // Average minutes per type 5 row, using integer division. For example, 90
                    // minutes over 4 rows gives 22. The guard on cnt avoids dividing by zero.
                    item.averageMinutes = "" + AppUtils.parseIntOrZero(cursor.getString(cursor.getColumnIndex("visitedtime")).toString()) / 60 / cursor.getInt(cursor.getColumnIndex("cnt"));
                    item.visitCount = cursor.getInt(cursor
                            .getColumnIndex("cnt"));
                }
                item.visitedCustomers = cursor.getInt(cursor
                        .getColumnIndex("visitedcnt"));
                item.orderedCount = cursor.getInt(cursor.getColumnIndex("orderedcnt"));
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Second pass: for each day, loads that day's rows with customer names, newest first,
        // skipping the excluded types.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).activities = new ArrayList<ExitRecord>();
            cursor = db.rawQuery("select ifnull([tblCustomers].CustomerName,'') as CustomerName,tblActivity.*  from   tblActivity  " +
                    "left join [tblCustomers] on " + "tblActivity.[idCustomer] =[tblCustomers].idCustomer  where" +
                    " substr(starttime , 0 , 11) like ? " +
                    " and type not in " + excludedTypesSql
                    + " order by starttime desc", new String[]{list.get(i).date + "%"});
            if (cursor.moveToFirst()) {
                do {
                    ExitRecord item = new ExitRecord();
                    item.id = cursor.getInt(cursor
                            .getColumnIndex("idActivity"));
                    item.startDate = cursor.getString(cursor
                            .getColumnIndex("StartTime"));
                    item.endDate = cursor.getString(cursor
                            .getColumnIndex("EndTime"));
                    // customerCode also receives EndTime, the same as in readActivities.
                    item.customerCode = cursor.getString(cursor.getColumnIndex("EndTime"));
                    // In Persian mode, each date is converted by imageLoader.convert. When the
                    // text splits on a space into exactly two parts, the time part is appended
                    // after " , ".
                    if (AppHelper.isPersianLanguage()) {
                        item.startDate = AppHelper.imageLoader.convert(item.startDate) +
                                (item.startDate.split(" ").length == 2 ? " , " + item.startDate.split(" ")[1] : "");
                        item.endDate = AppHelper.imageLoader.convert(item.endDate) +
                                (item.endDate.split(" ").length == 2 ? " , " + item.endDate.split(" ")[1] : "");
                        item.customerCode = AppHelper.imageLoader.convert(item.customerCode) +
                                (item.customerCode.split(" ").length == 2 ? " , " + item.customerCode.split(" ")[1] : "");
                    }
                    item.referenceId = cursor.getInt(cursor
                            .getColumnIndex("idReference"));
                    item.customerId = cursor.getInt(cursor
                            .getColumnIndex("idCustomer"));
                    item.latitude = cursor.getString(cursor
                            .getColumnIndex("LatitudePoint"));
                    item.longitude = cursor.getString(cursor
                            .getColumnIndex("LongitudePoint"));
                    item.timestamp = cursor.getString(cursor
                            .getColumnIndex("TimeStamp"));
                    item.pictureName = cursor.getString(cursor
                            .getColumnIndex("PictureName"));
                    item.isSent = cursor.getInt(cursor.getColumnIndex("IsSent"));
                    item.factorType = cursor.getInt(cursor.getColumnIndex("Type"));
                    item.content = cursor.getString(cursor
                            .getColumnIndex("Content"));
                    item.isCommentType = cursor.getInt(cursor.getColumnIndex("IsCommenttype"));
                    if (cursor.getColumnIndex("CustomerName") >= 0) {
                        item.customerName = cursor.getString(cursor
                                .getColumnIndex("CustomerName"));
                    }
                    item.note = cursor.getString(cursor
                            .getColumnIndex("Uniqenumber"));
                    // The record's pending count carries the row's idAgent.
                    item.setPendingCount(cursor.getInt(cursor
                            .getColumnIndex("idAgent")));

                    list.get(i).activities.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    public String getStartLatitude() {
        return startLatitude;
    }

    /**
     * The preference holds "lat,lon". Empty or "-1" means no start location, and the method
     * returns false.
     */
    public boolean loadStartLocation() {
        String fromStorage = AppHelper
                .getStringPref("Enterstore-StartTime_location", "-1");
        if (!TextUtils.isEmpty(fromStorage) && !fromStorage.equals("-1")) {
            startLatitude = fromStorage.split(",")[0];
            startLongitude = fromStorage.split(",")[1];
            return true;
        }
        return false;
    }

    /**
     * Epoch milliseconds of the latest EndTime among region-outside logs. Returns 0 when there is
     * none or it fails to parse.
     */
    public long getLastRegionOutsideTime() {
        String query = " select max(endtime) from [tblActivity] where Type=" + ActivityType.log_RegionOutside.getCode();

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        Long result = 0L;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (string != null && string.length() > 0)
                    result = simpleDateFormat.parse(string).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Number of rows still on local negative ids, returned as text.
     */
    public String countNegativeIds() {
        String query = "select count(*) from " + tableName + " where idActivity < 0";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count + "";
    }

    // local rows get decreasing negative ids until the server assigns real ones
    public int nextLocalId() {
        String query = "  select ifnull(min(idActivity),0) as a   from "
                + tableName + "  where  idActivity < 0 ";
        int min = 0;
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst())
            min = cursor.getInt(0);
        cursor.close();
        if (min == 0)
            min = -1;
        min -= 1;
        return min;
    }

    /**
     * Runs only when early checks are enabled. It picks the early or the delay range by the
     * current time against the configured time. Passing a null record gives type -1, which
     * typeFilter contains.
     */
    public void sendDelayAlerts() {
        if (AppConfig2.earlyCheckEnabled) {
            String configuredTime = AppConfig2.configuredTime;
            String startRange, endRange;
            if (isBeforeTime(configuredTime)) {
                startRange = AppConfig2.earlyStartTime;
                endRange = AppConfig2.earlyEndTime;
            } else {
                startRange = AppConfig2.delayStartTime;
                endRange = AppConfig2.delayEndTime;
            }
            checkEarlyEntry(null, startRange, endRange, configuredTime);
        }

    }

    /**
     * True when any row still points to a customer with a local negative id.
     */
    public boolean hasNegativeCustomer() {
        String query = "select idCustomer from " + tableName + " where idCustomer < 0";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * pictureName must be JSON with a fileName of the form "a_b". Position 0 returns "a" and any
     * other position returns "b". A different number of parts, an empty input or bad JSON returns
     * null.
     */
    @Nullable
    public String getFileNamePart(@Nullable String pictureName, int position) {
        if (!TextUtils.isEmpty(pictureName)) {
            try {
                JSONObject jo = new JSONObject(pictureName);
                String fileName = jo.getString("fileName");
                String[] split = fileName.split("_");
                if (split != null && split.length == 2)
                    if (position == 0)
                        return split[0];
                    else return split[1];
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Moves only the order-signature rows from orderId to newOrderId. It sets the inherited
     * whereClause and columnNames fields before the update.
     */
    public void updateSignatureReference(int orderId, int newOrderId) {
        whereClause = "idReference = ? AND type = ?";
        columnNames = new String[]{"" + orderId, ActivityType.orderSignature.getCode() + ""};
        ContentValues values = new ContentValues();
        values.put("idReference", newOrderId);
        updateInBothDatabases(tableName, values, whereClause, columnNames, false);
    }

    /**
     * Extra-point rows of the customer, newest StartTime first.
     */
    public ArrayList<ExitRecord> getExtraPoints(int idcustomer) {
        String q = " select * from " + tableName + " where type = " + ActivityType.extraPoint.getCode() + " and idCustomer= " + idcustomer +
                "  order by  StartTime desc  ";
        Cursor cursor = getReadableDatabase().rawQuery(q, null);
        ArrayList<ExitRecord> list = readActivities(cursor);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return list;
    }

    /**
     * True when the given query returns at least one row.
     */
    public boolean buildFormEntity(String query) {
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * The smallest idActivity, negated. A lowest id of -7 gives 7, and an empty table gives 0.
     */
    public int getFirstIdNegated() {
        String query = "select idActivity from  " + tableName + " order by idActivity limit 1";
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        int min = 0;
        if (cursor.moveToFirst())
            min = cursor.getInt(0);
        cursor.close();
        return min * -1;
    }

    /**
     * Builds "(1,2,)" and trims it to "(1,2)". An empty list gives "()". It matches rows whose
     * TimeStamp contains today's date in yyyy-MM-dd form.
     */
    public boolean hasTodayActivityOfTypes(ArrayList<Integer> allowedTypes) {
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        String types = "(";
        for (int i : allowedTypes) {
            types += i + ",";
        }
        types += ")";
        types = types.replace(",)", ")");
        String query = "select * from " + tableName + " where TimeStamp like '%"
                + dtFormat.format(new Date().getTime()) +
                "%' and type in " + types;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        boolean result = cursor != null && cursor.moveToFirst();
        closeCursor(cursor);
        return result;
    }

    /**
     * Sends the order's signature rows and the customer's EnterStore rows through one page, then
     * restores the default query. lastQuery is not set here, so sendDelayAlerts runs.
     */
    public boolean queryCustomerOrderSignatures(int orderId, int customerId) {
        String query = buildSignatureQuery(orderId, customerId);
        pendingQuery = query;
        boolean sent = sendPendingData("activity");
        pendingQuery = null;
        return sent;
    }

    /**
     * Maps each type present in the table, except 0 and the excluded types, to its display name.
     * -1 maps to the "All" string and is added first.
     */
    public androidx.collection.ArrayMap<Integer, String> computeChecksum() {
        String query = " select distinct(type) from tblActivity  WHERE 1=1 and type <> 0 " +
                " and type not in " + excludedTypesSql;
        androidx.collection.ArrayMap<Integer, String> ret = new androidx.collection.ArrayMap<Integer, String>();
        ret.put(-1, AppHelper.getStringResource(R.string.All));
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ret.put(cursor.getInt(0), ActivityType.getTypeName(context, cursor.getInt(0)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return ret;

    }

    /**
     * Returns the first row with that unique number, or null when there is none. The empty-list
     * index error is caught.
     */
    public ExitRecord getByUniqueNumber(String uniqueNumber) {
        try {
            ArrayList<ExitRecord> list = new ArrayList<ExitRecord>();
            String query = "select * from " + tableName + " where Uniqenumber = ?";
            Cursor cursor = getWritableDatabase().rawQuery(query, new String[]{uniqueNumber});
            list = readActivities(cursor);
            cursor.close();
            return list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counts rows with a negative customer id. Any query error counts as none.
     */
    public boolean hasNegativeCustomers() {
        int count = 0;
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("select count (*) from " + tableName + "  where idcustomer<0", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return count > 0;
    }

    public void deleteByReference(int persistentId) {
        deleteFromBothDatabases(tableName, "idReference = ?", intToSelectionArgs(persistentId));
    }

    /**
     * Hook from the base send cycle that applies the server ids from the last response.
     */
    @Override
    protected void onPageSent() {
        applyServerIds();
    }

    /**
     * Count of rows outside the excluded types.
     */
    public int countNonExcluded() {
        String query = "SELECT  count(*) FROM " + tableName + " WHERE type not in " + excludedTypesSql;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        int count = 0;
        if (c != null && c.moveToFirst())
            count = c.getInt(0);
        if (c != null && !c.isClosed())
            c.close();
        return count;
    }

    /**
     * Removes type 9 rows with IsSent=0, first with a direct statement and then through the
     * two-database delete.
     */
    public void deleteInvalidEarlyEntries() {
        execSql("delete from  tblActivity   where type =9 and IsSent=0 ");
        deleteFromBothDatabases(tableName, "type = ? and isSent = ?", new String[]{"9", "0"});
    }

    /**
     * Count of rows not yet confirmed sent (isSent other than 1), ignoring types 1 and 14.
     */
    public int verifyChecksum() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select count (*) from " + tableName + "  where isSent <> 1 and type" +
                " <>1 and type <> 14", null);
        int status = 0;
        if (cursor.moveToFirst()) {
            status = cursor.getInt(0);
        }
        cursor.close();
        return status;
    }

    /**
     * When shouldCheckDelay allows it, this measures from customerStartTime to the current time of
     * day and records any positive delay at the record's coordinates. The check date is stored
     * even when the delay is 0, which closes the window until the next day.
     */
    private void checkDelayedEntry(ExitRecord customerRecord, String customerStartTime,
                                   String customerEndTime, String configuredTime) {
        initTypeFilter();
        if (shouldCheckDelay(customerRecord.factorType, "PREF_LAST_DELAY_CHECKED_DATE", customerStartTime, customerEndTime, configuredTime)) {
            long delay = elapsedSince(customerStartTime);
            if (delay > 0)
                insertDelayActivity(customerRecord.latitude, customerRecord.longitude, delay);
            AppHelper.putUserString("PREF_LAST_DELAY_CHECKED_DATE", minuteFormat.format(new Date()));
        }
    }

    /**
     * Unsent or half-sent (isSent other than 1) signatures of the order, together with the
     * customer's EnterStore rows.
     */
    public String buildSignatureQuery(int orderId, int customerId) {
        String query = "SELECT * FROM %s " +
                "WHERE (" +
                "( idReference = %d AND type = %d)" +
                " OR (idCustomer = %d AND type = %d))" +
                " AND isSent <> 1";
        query = String.format(Locale.US, query, tableName, orderId, ActivityType.orderSignature.getCode(), customerId, ActivityType.EnterStore.getCode());
        return query;
    }

    /**
     * "*" lists every customer's non-comment rows, grouped by StartTime. Otherwise it lists one
     * customer's rows. Arguments are added in the same order as their placeholders: customer, then
     * date prefix.
     */
    public ArrayList<ExitRecord> buildMultipartEntity(String customerCode, String date) {
        String customerInfo = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String q = "";
        ArrayList<String> args = new ArrayList<String>();
        if (!TextUtils.isEmpty(date)) {
            q = " and tblActivity.StartTime like ?";
        }
        if (customerCode.equals("*")) {
            customerInfo = " SELECT ifnull([tblCustomers].CustomerName,'') "
                    + "as CustomerName," +
                    "tblActivity.*  from   tblActivity " +
                    "  left join [tblCustomers] on  tblActivity.[idCustomer] =[tblCustomers].idCustomer " +
                    " where  IsCommentType=0" + " and ifnull(tblCustomers.isdeleted,0)=0  " + q
                    + "   group by StartTime order by  TimeStamp desc  ";
        } else {
            customerInfo = "select ifnull([tblCustomers].CustomerName,'') as CustomerName," +
                    "tblActivity.*  from   tblActivity  " +
                    "left join [tblCustomers] on " +
                    "tblActivity.[idCustomer] =[tblCustomers].idCustomer " +
                    " where tblActivity.idCustomer = ? and IsCommentType=0  " + q + " and  ifnull(tblCustomers.isdeleted,0)=0 order by  TimeStamp desc ";
            args.add(customerCode);
        }
        if (!TextUtils.isEmpty(date)) {
            args.add(date + "%");
        }
        Cursor cursor = db.rawQuery(customerInfo, args.toArray(new String[args.size()]));
        ArrayList<ExitRecord> list = readActivities(cursor);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return list;
    }

    public void deleteById(int persistentId) {
        deleteFromBothDatabases(tableName, "idActivity = ?", intToSelectionArgs(persistentId));
    }

    /**
     * Reads every row of the cursor into ExitRecords and closes the cursor before returning.
     */
    private ArrayList<ExitRecord> readActivities(Cursor cursor) {
        ArrayList<ExitRecord> list = new ArrayList<ExitRecord>();
        cursor.moveToFirst();
        if (cursor != null && !cursor.isAfterLast()) {
            do {
                ExitRecord item = new ExitRecord();
                item.id = cursor.getInt(cursor.getColumnIndex("idActivity"));
                item.isSent = cursor.getInt(cursor.getColumnIndex("IsSent"));
                item.startDate = cursor.getString(cursor
                        .getColumnIndex("StartTime"));
                // customerCode is filled from EndTime as well as endDate.
                item.customerCode = cursor.getString(cursor.getColumnIndex("EndTime"));
                item.endDate = cursor.getString(cursor
                        .getColumnIndex("EndTime"));
                if (AppHelper.isPersianLanguage()) {
                    String start = item.startDate;
                    if (start != null)
                        item.startDate = AppHelper.imageLoader.convert(item.startDate) +
                                (item.startDate.split(" ").length == 2 ? " , " + item.startDate.split(" ")[1] : "");
                    if (item.endDate != null)
                        item.endDate = AppHelper.imageLoader.convert(item.endDate) +
                                (item.endDate.split(" ").length == 2 ? " , " + item.endDate.split(" ")[1] : "");
                    if (item.customerCode != null)
                        item.customerCode = AppHelper.imageLoader.convert(item.customerCode) +
                                (item.customerCode.split(" ").length == 2 ? " , " + item.customerCode.split(" ")[1] : "");
                }
                item.referenceId = cursor.getInt(cursor
                        .getColumnIndex("idReference"));
                item.customerId = cursor.getInt(cursor
                        .getColumnIndex("idCustomer"));
                item.latitude = cursor.getString(cursor
                        .getColumnIndex("LatitudePoint"));
                item.longitude = cursor.getString(cursor
                        .getColumnIndex("LongitudePoint"));
                item.timestamp = cursor.getString(cursor
                        .getColumnIndex("TimeStamp"));
                item.pictureName = cursor.getString(cursor
                        .getColumnIndex("PictureName"));
                item.isSent = cursor.getInt(cursor.getColumnIndex("IsSent"));
                item.factorType = cursor.getInt(cursor.getColumnIndex("Type"));
                item.content = cursor.getString(cursor
                        .getColumnIndex("Content"));
                item.isCommentType = cursor.getInt(cursor.getColumnIndex("IsCommenttype"));
                if (cursor.getColumnIndex("CustomerName") >= 0) {
                    item.customerName = cursor.getString(cursor
                            .getColumnIndex("CustomerName"));
                }
                item.note = cursor.getString(cursor
                        .getColumnIndex("Uniqenumber"));
                item.setPendingCount(cursor.getInt(cursor
                        .getColumnIndex("idAgent")));
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Compares StartTime as text against onDate. Returns null when nothing matches.
     */
    public String getMaxEndTime(String onDate, int customerId) {
        String endTime = "";
        String sql = " select max(endtime) from [tblActivity]" +
                " where idcustomer = " + customerId +
                "  and starttime  >=   ? ";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{onDate});
        if (cursor.moveToFirst()) {
            endTime = cursor.getString(0);
        }
        cursor.close();
        return endTime;
    }

    /**
     * Fills the row from input and writes the filled fields back into input, including the
     * timestamp, unique number and id. The unique number is the millisecond time joined as text to
     * the agent id, so millis 1000 and agent 15 give "100015".
     */
    public int insertActivity(@NonNull ExitRecord input) {

        input.timestamp = AppHelper.imageLoader.getCurrentDateTime();

        ContentValues values = new ContentValues();
        input.note = (AppHelper.currentTimeMillisSafe())
                + AppHelper.getSessionStore().getAgentId();
        values.put("Uniqenumber", input.note);

        values.put("idCustomer", input.customerId);

        values.put("idReference", input.referenceId);
        values.put("Type", input.factorType);

        values.put("Content", input.content);

        try {
            // Null coordinates are stored as empty text.
            if (input.latitude == null)
                input.latitude = "";
            if (input.longitude == null)
                input.longitude = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.put("LatitudePoint", input.latitude);

        values.put("LongitudePoint", input.longitude);

        values.put("TimeStamp", input.timestamp);

        values.put("PictureName", input.pictureName);

        // Only 1 is kept. Any other isSent value is stored as 0.
        if (input.isSent == 1)
            values.put("IsSent", 1);
        else
            values.put("IsSent", 0);
        values.put("idVisitType", input.visitType);
        values.put("IsCommentType", input.isCommentType);
        values.put("devicelog", input.deviceLog);
        // Without a start date, both StartTime and EndTime take the insert timestamp.
        if (TextUtils.isEmpty(input.startDate)) {
            values.put("StartTime", input.timestamp);
            values.put("EndTime", input.timestamp);

        } else {
            values.put("StartTime", input.startDate);
            values.put("EndTime", input.endDate);

        }
        // A pending count of 0 means the row belongs to the session's agent.
        values.put("idAgent", input.getPendingCount() == 0 ? AppUtils
                .parseIntOrZero(AppHelper.getSessionStore().getAgentId()) : input.getPendingCount());
        values.put("Millis", AppHelper.currentTimeMillisSafe());


        Logger.error(values.toString());
        // The checks run before the new row is inserted, so computeEarlyMillis does not see it.
        if (AppConfig2.earlyCheckEnabled) {
            String configuredTime = AppConfig2.configuredTime;
            String startRange, endRange;
            if (isBeforeTime(configuredTime)) {
                startRange = AppConfig2.earlyStartTime;
                endRange = AppConfig2.earlyEndTime;
            } else {
                startRange = AppConfig2.delayStartTime;
                endRange = AppConfig2.delayEndTime;
            }
            checkEarlyEntry(input, startRange, endRange, configuredTime);
            checkDelayedEntry(input, startRange, endRange, configuredTime);
        }
        // An id of 0 gets the next negative local id. Any other id, such as a server id, is stored
        // unchanged.
        if (input.id == 0)
            input.id = nextLocalId();
        values.put("idActivity", input.id);
        this.insertInBothDatabases(tableName, values);
        Log.d("Inserted Activity", "id: " + input.id + "  " + input.toString());
        // Starts a sender only when the network is up and the reference is not negative. It is
        // skipped while an earlier sender thread is still alive.
        if (new NetworkChecker2(context).isNetworkAvailable() && input.referenceId >= 0) {
            if (notifyThread == null || !notifyThread.isAlive()) {
                notifyThread = new Thread(notifyTask, "sendForNotification");
                notifyThread.start();
            }
        }

        return input.id;
    }

    /**
     * A null content is stored as the type number in text. Coordinates come from the last saved
     * location and stay empty when there is none.
     */
    public void addSimpleActivity(int type, @Nullable String content) {
        ActivityStore store = this;
        DateHelper helper = new DateHelper();
        ExitRecord record = new ExitRecord();
        record.factorType = type;
        if (content == null)
            record.content = Integer.toString(type);
        else
            record.content = content;
        record.startDate = helper.getCurrentDateTime();
        record.endDate = helper.getCurrentDateTime();
        record.referenceId = 0;
        AddressResolver res = GpsLocationHelper.loadLastSavedLocation();
        if (res != null && res.location != null) {
            record.longitude = String.valueOf(res.location.getLongitude());
            record.latitude = String.valueOf(res.location.getLatitude());
        }
        store.insertActivity(record);
    }

    /**
     * Removes rows of types 22 to 25, sent or not.
     */
    public void deleteEarlyActivities() {
        execSql("DELETE FROM " + tableName + " WHERE type in (22 , 23 , 24 , 25);");
    }

    /**
     * Examines the day stored under PREF_LAST_DELAY_CHECKED_DATE. The range is chosen by whether
     * that day's time was before the configured time, and a positive early span is recorded. A
     * missing date makes the parse throw, which is caught. The early check date is stored in
     * either case.
     */
    public void checkEarlyEntry(ExitRecord customerRecord, String customerStartTime,
                                String customerEndTime, String configuredTime) {
        initTypeFilter();
        int activityType = -1;
        if (customerRecord != null) {
            activityType = customerRecord.factorType;
        }
        if (shouldCheckDelay(activityType, "PREF_LAST_EARLY_CHECKED_DATE", customerStartTime, customerEndTime, configuredTime)) {
            try {
                long delay = 0;
                Date parsedDate = minuteFormat.parse(AppHelper.getStringPref("PREF_LAST_DELAY_CHECKED_DATE", ""));
                String startTime = null, endTime = null;
                if (isBeforeTimeOn(AppConfig2.configuredTime, parsedDate)) {
                    startTime = AppConfig2.earlyStartTime;
                    endTime = AppConfig2.earlyEndTime;
                } else {
                    startTime = AppConfig2.delayStartTime;
                    endTime = AppConfig2.delayEndTime;
                }
                delay = computeEarlyMillis(parsedDate, startTime, endTime);
                if (delay > 0)
                    insertEarlyActivity(parsedDate, delay);

            } catch (Exception e) {
                e.printStackTrace();
            }
            AppHelper.putUserString("PREF_LAST_EARLY_CHECKED_DATE", minuteFormat.format(new Date()));
        }
    }

    /**
     * Returns startLongitude as filled by loadStartLocation.
     */
    public String getDeliveryStatusFilter() {
        return startLongitude;
    }

    /**
     * True only when every unique number has a row, each is sent (isSent=1), and each picture file
     * exists. Fewer rows than numbers, including when numbers repeat, gives false. An empty or
     * null list gives true.
     */
    public boolean areAllPicturesSent(@Nullable ArrayList<String> uniqueNumbers) {
        if (uniqueNumbers == null || uniqueNumbers.size() == 0)
            return true;
        String ids = "";
        boolean result = false;
        for (int i = 0; i < uniqueNumbers.size(); i++) {
            ids += "? ,";
        }
        ids = ids.substring(0, ids.length() - 1);
        String query = String.format(Locale.US, "select PictureName, isSent from %s where Uniqenumber in (%s)", tableName, ids);
        Cursor cursor = getReadableDatabase().rawQuery(query, uniqueNumbers.toArray(new String[uniqueNumbers.size()]));
        if (cursor.getCount() < uniqueNumbers.size()) {
            closeCursor(cursor);
            return false;
        }
        if (cursor.moveToFirst()) {
            do {
                String pictureName = cursor.getString(0);
                boolean sent = cursor.getInt(1) == 1;
                if (!sent || !AppUtils.fileExists(pictureName)) {
                    closeCursor(cursor);
                    return false;
                }
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        result = true;
        return result;
    }

    /**
     * Sends the settlement row and its cheque pictures as one page, then restores the default
     * query.
     */
    public boolean queryAndNotifySettlement(int tasviehId) {
        String query = settlementSql(tasviehId);
        pendingQuery = query;
        boolean sent = sendPendingData("activity");
        pendingQuery = null;
        return sent;
    }

    /**
     * Pins the range start and end to rowDate's day and finds the latest EndTime of typeFilter
     * rows strictly inside that range. It returns the range end minus that time of day. Example:
     * an end of 17:00 with the latest row at 16:20 gives 2,400,000 ms. No row gives 0.
     */
    private long computeEarlyMillis(Date rowDate, String overLapStartTime,
                                    String overLapEndTime) {
        long early = 0;
        String[] dateParts = new String[]{"yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"};
        SimpleDateFormat dtFormat = new SimpleDateFormat(dateParts[0], Locale.US);
        SimpleDateFormat fullDateFormat = new SimpleDateFormat(dateParts[1]);
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
        Calendar startRange = Calendar.getInstance();
        Calendar endRange = Calendar.getInstance();
        try {
            startRange.setTime(displayFormat.parse(overLapStartTime));
            endRange.setTime(displayFormat.parse(overLapEndTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar startCal, endCal;
        startCal = Calendar.getInstance();
        endCal = Calendar.getInstance();
        startCal.setTime(rowDate);
        endCal.setTime(rowDate);
        startCal.set(Calendar.HOUR_OF_DAY, startRange.get(Calendar.HOUR_OF_DAY));
        startCal.set(Calendar.MINUTE, startRange.get(Calendar.MINUTE));
        startCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.HOUR_OF_DAY, endRange.get(Calendar.HOUR_OF_DAY));
        endCal.set(Calendar.MINUTE, endRange.get(Calendar.MINUTE));
        endCal.set(Calendar.SECOND, 0);
        String filterString = "(";
        for (int i : typeFilter) {
            filterString += i + ",";
        }
        filterString += ")";
        filterString = filterString.replace(",)", ")");
        // The LIKE pattern "%date%" is passed in through '%s', so its % signs are not read as
        // format codes.
        String maximumSql = String.format(
                "select max(EndTime) as maxEndTime from " + tableName
                        + " where EndTime like '%s' and  EndTime<'%s' and EndTime >'%s' " +
                        "and type in " + filterString, "%" + dtFormat.format(rowDate) + "%",
                fullDateFormat.format(endCal.getTime()),
                fullDateFormat.format(startCal.getTime()));
        Cursor c = getReadableDatabase().rawQuery(maximumSql, null);
        String maxEndTime = "";
        if (c != null && c.moveToFirst())
            maxEndTime = c.getString(c.getColumnIndex("maxEndTime"));
        closeCursor(c);
        if (maxEndTime != null && maxEndTime.length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date parsedDate;
            try {
                parsedDate = format.parse(overLapEndTime);
                long configured = parsedDate.getTime();
                parsedDate = format.parse(format.format(timestampFormat.parse(maxEndTime)));
                long lastMillis = parsedDate.getTime();

                long difference = configured - lastMillis;

                if (difference > 0)
                    return difference;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else return 0;


        return early;
    }

    /**
     * Stores an early-exit row dated rowDate at 23:59:59. The coordinates are "0", and idAgent
     * comes from a fresh record's pending count.
     */
    private void insertEarlyActivity(Date rowDate, long deltaTime) {
        ExitRecord input = new ExitRecord();
        input.timestamp = AppHelper.imageLoader.getCurrentDateTime();
        ContentValues values = new ContentValues();
        input.note = (AppHelper.currentTimeMillisSafe())
                + AppHelper.getSessionStore().getAgentId();
        int id = nextLocalId();
        values.put("Uniqenumber", input.note);
        values.put("idActivity", id);
        values.put("Type", ActivityType.log_ExitWorkEarly.getCode());
        // Splits the span into hh:mm:ss. Example: 5,430,000 ms gives 90 minutes, which is 1 hour
        // and 30 minutes, and 5430 % 60 gives 30 seconds, so the text is "01:30:30".
        int minutes = (int) (deltaTime / (1000 * 60));
        int hours = minutes / 60;
        minutes %= 60;
        int seconds = (int) (deltaTime / 1000 % 60);
        values.put("Content", String.format(Locale.US, "به مدت  %02d:%02d:%02d", hours, minutes, seconds));
        values.put("LatitudePoint", "0");
        values.put("LongitudePoint", "0");
        values.put("TimeStamp", timestampFormat.format(rowDate));
        values.put("IsSent", 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.US);

        values.put("StartTime", format.format(rowDate));
        values.put("EndTime", format.format(rowDate));
        values.put("idAgent", input.getPendingCount());
        values.put("Millis", AppHelper.currentTimeMillisSafe());
        values.put("idCustomer", 0);
        values.put("idReference", 0);
        Logger.error(values.toString());
        insertInBothDatabases(tableName, values);
        Log.i("Inserted Early Activity", "id: " + id + "  " + input.toString());

    }

    /**
     * Same layout as insertEarlyActivity, but stamped now and typed as a late entry. A null
     * latitude takes both coordinates from the last saved location.
     */
    private void insertDelayActivity(String latitude, String longitude, long deltaTime) {
        ExitRecord input = new ExitRecord();
        input.timestamp = AppHelper.imageLoader.getCurrentDateTime();
        ContentValues values = new ContentValues();
        input.note = (AppHelper.currentTimeMillisSafe())
                + AppHelper.getSessionStore().getAgentId();
        int id = nextLocalId();
        values.put("Uniqenumber", input.note);
        values.put("idActivity", id);
        values.put("Type", ActivityType.log_EnterWorkDelay.getCode());
        int minutes = (int) (deltaTime / (1000 * 60));
        int hours = minutes / 60;
        minutes %= 60;
        int seconds = (int) (deltaTime / 1000 % 60);
        values.put("Content", String.format(Locale.US, "به مدت  %02d:%02d:%02d", hours, minutes, seconds));
        if (latitude == null) {
            latitude = "" + GpsLocationHelper.loadLastSavedLocation().location.getLatitude();
            longitude = "" + GpsLocationHelper.loadLastSavedLocation().location.getLongitude();

        }
        values.put("LatitudePoint", latitude);
        values.put("LongitudePoint", longitude);
        values.put("TimeStamp", input.timestamp);
        values.put("IsSent", 0);
        values.put("StartTime", input.timestamp);
        values.put("EndTime", input.timestamp);
        values.put("idAgent", input.getPendingCount());
        values.put("Millis", AppHelper.currentTimeMillisSafe());
        values.put("idCustomer", 0);
        values.put("idReference", 0);
        Logger.error(values.toString());
        insertInBothDatabases(tableName, values);
        Log.i("Inserted Delay Activity", "id: " + id + "  " + input.toString());
    }

    /**
     * The type must be in typeFilter. For the early check, the window is 00:00 to the configured
     * time before it, and the configured time to 23:59 after it. For the delay check, the caller's
     * start is kept until the configured time, and after it the window is the configured time to
     * 23:59. It returns true when the last check was on another day or fell outside the window.
     */
    private boolean shouldCheckDelay(int customerType, String prefName, String startRange, String endRange, String configuredTime) {
        if (!typeFilter.contains(customerType))
            return false;

        String lastCheckedDate = AppHelper
                .getStringPref(prefName, null);
        // the checked range ends at the configured time unless it runs to the end of the day
        endRange = configuredTime;
        if (prefName == "PREF_LAST_EARLY_CHECKED_DATE") {
            if (isBeforeTime(configuredTime)) {
                startRange = "00:00";
            } else {
                startRange = configuredTime;
                endRange = "23:59";
            }
        } else {
            if (!isBeforeTime(configuredTime)) {
                startRange = configuredTime;
                endRange = "23:59";
            }
        }
        if (daysSince(prefName) != 0 || !isWithinWindow(startRange, endRange, lastCheckedDate))
            return true;
        else
            return false;
    }

    /**
     * Same comparison as isBeforeTime, but using date's time of day instead of the current time.
     */
    private boolean isBeforeTimeOn(String configuredTime, Date date) {
        if (configuredTime == null)
            return true;
        Date parsedDate;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Calendar configuredTimeCal = Calendar.getInstance();
        try {
            parsedDate = format.parse(configuredTime);
            configuredTimeCal.setTime(parsedDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Calendar currentTimeCal = Calendar.getInstance();
        try {
            parsedDate = format.parse(format.format(date));
            currentTimeCal.setTime(parsedDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return currentTimeCal.getTimeInMillis() < configuredTimeCal.getTimeInMillis();
    }

    /**
     * Inclusive test of the time of day of lastCheckedDate against startTime to endTime. Example:
     * a window of 08:00 to 17:00 with a check at 12:30 gives true. A null lastCheckedDate gives
     * false.
     */
    private boolean isWithinWindow(String startTime, String endTime, String lastCheckedDate) {
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        if (lastCheckedDate != null) {
            Date parsedDate;
            Calendar startTimeCal = Calendar.getInstance();
            try {
                parsedDate = displayFormat.parse(startTime);
                startTimeCal.setTime(parsedDate);
            } catch (ParseException e1) {
            }
            Calendar endTimeCal = Calendar.getInstance();
            try {
                parsedDate = displayFormat.parse(endTime);
                endTimeCal.setTime(parsedDate);
            } catch (ParseException e1) {
            }
            Calendar currentTimeCal = Calendar.getInstance();
            try {
                parsedDate = fullDateFormat.parse(lastCheckedDate);
                currentTimeCal.setTime(displayFormat.parse(displayFormat.format(parsedDate)));
            } catch (ParseException e1) {
            }
            if (currentTimeCal.getTimeInMillis() >= startTimeCal.getTimeInMillis()
                    && currentTimeCal.getTimeInMillis() <= endTimeCal.getTimeInMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Points one row, found by idActivity, at a new reference.
     */
    public void updateReference(int persistentId, int newPersistentId) {
        whereClause = "idActivity = ?";
        columnNames = intToSelectionArgs(persistentId);
        ContentValues values = new ContentValues();
        values.put("idReference", newPersistentId);
        updateInBothDatabases(tableName, values, whereClause, columnNames, false);
    }

    /**
     * Replaces the device log of one row.
     */
    public void updateDeviceLog(int persistentId, String newlog) {
        whereClause = "idActivity = ?";
        columnNames = intToSelectionArgs(persistentId);
        ContentValues values = new ContentValues();
        values.put("deviceLog", newlog);
        updateInBothDatabases(tableName, values, whereClause, columnNames, false);
    }

    /**
     * Widens the dates to whole days: the first 11 characters of the start plus "00:00:00", and of
     * the end plus "23:59:59". It returns pages of 50 from offset limitFrom. Arguments follow
     * placeholder order: customer, dates, offset. The typeFilter parameter hides the field of the
     * same name, and -1 means any type.
     */
    public ArrayList<ExitRecord> getActivitiesInRange(String customerId, String startDate,
                                                      String endDate,
                                                      String limitFrom, int typeFilter) {
        SQLiteDatabase db = this.getReadableDatabase();
        String q = "";
        ArrayList<String> dateArgs = new ArrayList<String>();
        if (!TextUtils.isEmpty(startDate)) {
            startDate = startDate.substring(0, 11) + "00:00:00";
            q += " and tblActivity.EndTime >= ?";
            dateArgs.add(startDate);
        }
        if (!TextUtils.isEmpty(endDate)) {
            endDate = endDate.substring(0, 11) + "23:59:59";
            q += " and tblActivity.EndTime <= ?";
            dateArgs.add(endDate);
        }
        ArrayList<String> args = new ArrayList<String>();

        ArrayList<ExitRecord> list = new ArrayList<ExitRecord>();
        String query = "";
        if (customerId.equals("*"))
            query = "select ifnull([tblCustomers].CustomerName,'') as CustomerName," +
                    "tblActivity.*  from   tblActivity  " +
                    "left join [tblCustomers] on " +
                    "tblActivity.[idCustomer] =[tblCustomers].idCustomer " +
                    " where  IsCommentType=0 and ifnull(tblCustomers.isdeleted,0)=0 and type <>  " + ActivityType.FormDataPicture.getCode() + q;
        else {
            query = "select ifnull([tblCustomers].CustomerName,'') as CustomerName," +
                    "tblActivity.*  from   tblActivity  " +
                    "left join [tblCustomers] on " +
                    "tblActivity.[idCustomer] =[tblCustomers].idCustomer " +
                    " where   type <>  " + ActivityType.FormDataPicture.getCode() +
                    " and tblActivity.idCustomer = ? and IsCommentType=0  " + q + " and  ifnull(tblCustomers.isdeleted,0)=0  ";
            args.add(customerId);
        }
        args.addAll(dateArgs);

        if (typeFilter != -1)
            query += " and type = " + typeFilter;

        query += " and type not in " + excludedTypesSql +
                " order by  StartTime desc LIMIT ?,50";
        args.add(limitFrom);
        Cursor cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
        list = readActivities(cursor);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return list;
    }

    /**
     * When pendingQuery equals lastQuery (a send from queryPendingNotifications), sendDelayAlerts
     * is skipped. Otherwise it runs first. The default query takes at most 100 unsent rows:
     * non-comment rows outside types 14 and 1, comment rows of any type, StartTime not "-1", and
     * type 16 only with a positive reference. A JSON error returns "".
     */
    @Override
    protected String buildRequestBody() {
        boolean simple = false;
        if (pendingQuery != null && lastQuery != null && lastQuery.length() > 0) {
            simple = pendingQuery.equals(lastQuery);
        }
        if (!simple)
            sendDelayAlerts();
        String jsonStr = "";
        try {
            if (pendingQuery == null) {
                jsonStr = buildActivitiesJson("select tblActivity.* "
                        + " from " + "  tblActivity" +
                        " where idCustomer >= 0 and IsSent=0 and ((Type <> 14 and IsCommenttype =0 )" +
                        " or (IsCommenttype=1) ) and ( (Type <> 1 and IsCommenttype =0 )" +
                        " or(IsCommenttype=1))  and  StartTime <> '-1' AND (type <> 16 OR (idReference > 0) )  limit 100");
            } else
                jsonStr = buildActivitiesJson(pendingQuery);

        } catch (JSONException e1) {
            e1.printStackTrace();
            return "";
        }
        return jsonStr;
    }

    /**
     * A start date of "-1" means no start was recorded, so nothing is inserted.
     */
    public void addLocationActivity(int referenceId, String content, String startDate, String endDate,
                                    ActivityType enterstore) {
        if (startDate.equals("-1"))
            return;
        ExitRecord enterStoreActivity = new ExitRecord(0, referenceId, enterstore.getCode(), content);
        enterStoreActivity.startDate = startDate;
        enterStoreActivity.endDate = endDate;
        insertActivity(enterStoreActivity);
    }

    /**
     * Checks run in order. Without range checking, a missing stored start time refuses. A null
     * callback allows. A missing location refuses when location is required. Any caller other than
     * Location must be within the customer's range.
     */
    public boolean canStartActivity(ActivityType caller, Location location,
                                    Activity enterStoreActivity,
                                    CustomerAddress customer, LocationCallback callback, boolean checkRange) {
        if (!checkRange && AppHelper.getStringPref("Enterstore-StartTime", "-1").equals("-1")) {
            Log.e("", "not specefied problem");
            return false;
        }
        if (callback == null) {
            return true;
        }
        if (location == null && AppConfig2.locationRequired) {
            Log.e("", "location is null&&" + AppConfig2.locationRequired + " ");
            return false;
        }
        if (caller != ActivityType.Location && !GpsLocationHelper.isWithinCustomerRange(customer,
                enterStoreActivity, "", callback)) {
            return false;

        }
        return true;
    }

    /**
     * Inserts through a separate ActivityStore, but the static query fields are shared. Start and
     * end milliseconds are formatted as yyyy-MM-dd HH:mm:ss.
     */
    public void addTimedActivity(int type, @Nullable String content, String devLog, long start, long end) {
        ActivityStore store = new ActivityStore(context);
        new DateHelper();
        ExitRecord record = new ExitRecord();
        record.factorType = type;
        if (content == null)
            record.content = Integer.toString(type);
        else
            record.content = content;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        record.startDate = format.format(new Date(start));
        record.endDate = format.format(new Date(end));
        record.referenceId = 0;
        AddressResolver res = GpsLocationHelper.loadLastSavedLocation();
        if (res != null && res.location != null) {
            record.longitude = String.valueOf(res.location.getLongitude());
            record.latitude = String.valueOf(res.location.getLatitude());
        }
        record.deviceLog = devLog;
        store.insertActivity(record);
    }

    /**
     * -1 returns the input list itself. Any other type returns a new list of the matching records.
     */
    public ArrayList<ExitRecord> filterByType(ArrayList<ExitRecord> input, int type) {
        if (type == -1)
            return input;
        ArrayList<ExitRecord> output = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            if (input.get(i).factorType == type) {
                output.add(input.get(i));
            }
        }
        return output;
    }

    /**
     * Ids that cannot be read are skipped. The result is true when the rows found number at least
     * the input length. An empty or null input gives true.
     */
    public boolean allServerIdsExist(@Nullable JSONArray serverIds) {
        if (serverIds == null || serverIds.length() == 0)
            return true;
        String ids = "";
        boolean result = false;
        ArrayList<String> args = new ArrayList<String>();
        for (int i = 0; i < serverIds.length(); i++) {
            try {
                args.add(String.valueOf(serverIds.get(i)));
                ids += "? ,";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        ids = ids.substring(0, ids.length() - 1);
        String query = String.format(Locale.US, "select idActivity from %s where Uniqenumber in (%s)", tableName, ids);
        Cursor cursor = getReadableDatabase().rawQuery(query, args.toArray(new String[args.size()]));
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= serverIds.length()) {
            result = true;
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * checkColumn adds the localid column. New rows default to IsSent=1 unless a value is given,
     * and a row is unique by idActivity together with IsCommenttype.
     */
    @Override
    public String buildRequestPayload(boolean checkColumn) {
        return "create table IF NOT EXISTS tblActivity\n" +
                "(\n" +
                (checkColumn ? "  localid        int,\n" : "") +
                "  idActivity     INTEGER,\n" +
                "  Uniqenumber    nvarchar(50),\n" +
                "  idReference    int,\n" +
                "  idCustomer     int,\n" +
                "  idVisitType    int,\n" +
                "  Type           int,\n" +
                "  LatitudePoint  nvarchar(200),\n" +
                "  LongitudePoint nvarchar(200),\n" +
                "  Content        text,\n" +
                "  PictureName    text,\n" +
                "  StartTime      nvarchar(200),\n" +
                "  EndTime        nvarchar(200),\n" +
                "  idCompany      int,\n" +
                "  isDeleted      boolean default 0,\n" +
                "  TimeStamp      nvarchar(200),\n" +
                "  ERPCode        nvarchar(200),\n" +
                "  IsSent         boolean default 1,\n" +
                "  IsCommenttype  boolean default 0,\n" +
                "  idAgent        int,\n" +
                "  devicelog      text,\n" +
                "  Millis         BIGINT  default 0,\n" +
                "  unique (idActivity, IsCommenttype)\n" +
                ");";
    }
}
