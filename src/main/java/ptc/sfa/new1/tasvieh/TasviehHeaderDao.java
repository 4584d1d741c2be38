/*
 * Stores tasvieh header rows in the tasviehheaders SQLite table and drives their upload; queries
 * map rows to TasviehHeader objects, and writes go through the base repository's both-database
 * insert, update and delete helpers. A header starts with the placeholder id 0 from createHeader.
 * buildFormEntity then gives it, and the detail and receive-item rows sharing its unique number,
 * the next negative local id from computeChecksum; insertHeader instead writes a header directly
 * under such an id. buildRequestBody serializes unsent headers with nonzero ids, their receive
 * items and their invoice details, using each local id as localid. onPageSent later maps the
 * server's returned ids over those local ids in headers, details, receive items and activity
 * references, or drops the local copy when the server id is already stored. The inherited fields
 * whereClause, columnNames and dataArray are shared state that several methods overwrite or read.
 */
package ptc.sfa.new1.tasvieh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.BaseRepository;
import ptc.sfa.new1.Classes.ExitRecord;

public class TasviehHeaderDao extends BaseRepository {

    /**
     * Table name used by the header queries and writes here; a few statements spell tasviehheaders
     * out literally instead.
     */
    private static String tableName3 = "tasviehheaders";
    /**
     * Holds the text of the most recent SQL built by the query methods that assign it.
     */
    private String lastQuery;

    public TasviehHeaderDao(Context context) {
        // Hands the base repository this table's name together with its TimeStamp and
        // idTasviehHeader column names.
        super(context, tableName3, "TimeStamp", "idTasviehHeader");
    }

    /**
     * Maps the current cursor row to a TasviehHeader; the caller positions the cursor and closes
     * it. isSent and inserted become true only for the value 1, and morePaid is parsed from its
     * stored text by AppUtils.parseDecimal.
     */
    private TasviehHeader readHeader(Cursor cursor) {
        TasviehHeader tasviehHeader = new TasviehHeader();
        tasviehHeader.id = cursor.getInt(cursor.getColumnIndex("idTasviehHeader"));
        tasviehHeader.idAgent = cursor.getInt(cursor.getColumnIndex("idAgent"));
        tasviehHeader.tasviehDate = cursor.getString(cursor.getColumnIndex("TasviehDate"));
        tasviehHeader.idCustomer = cursor.getInt(cursor.getColumnIndex("idCustomer"));
        tasviehHeader.rasRecievedItemInDay = cursor.getInt(cursor.getColumnIndex("RasRecievedItemInDay"));
        tasviehHeader.rasRecievedItemDate = cursor.getString(cursor.getColumnIndex("RasRecievedItemDate"));
        tasviehHeader.rasFactorInDay = cursor.getInt(cursor.getColumnIndex("RasFactorInDay"));
        tasviehHeader.payeBar = cursor.getInt(cursor.getColumnIndex("PayeBar"));
        tasviehHeader.timeStamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
        tasviehHeader.createDate = cursor.getString(cursor.getColumnIndex("createDate"));
        tasviehHeader.idCompany = cursor.getInt(cursor.getColumnIndex("idCompany"));
        tasviehHeader.erpCode = cursor.getString(cursor.getColumnIndex("ErpCode"));
        tasviehHeader.isSent = cursor.getInt(cursor.getColumnIndex("isSent")) == 1;
        tasviehHeader.morePaid = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("morePaid")));
        tasviehHeader.uniqueNumber = cursor.getString(cursor.getColumnIndex("uniqueNumber"));
        tasviehHeader.isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"));
        tasviehHeader.inserted = cursor.getInt(cursor.getColumnIndex("inserted")) == 1;

        // getColumnIndex returns -1 when the result has no such column, so rows from a table
        // without isByBill keep the header's default by-bill value.
        if (cursor.getColumnIndex("isByBill") != -1) {
            tasviehHeader.setByBill(cursor.getInt(cursor.getColumnIndex("isByBill")) == 1);
        }

        return tasviehHeader;
    }

    /**
     * Repoints work-order activity rows of the Settlement type from a header's local id to its
     * server id, e.g. idReference -4 becomes 1207 once the server returns 1207 for local id -4.
     */
    private void updateActivityReference(int id, int localId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("idReference", id);
        // Locale.US keeps the %d digits ASCII; a locale with other native digits would produce SQL
        // text that SQLite cannot parse.
        String where = String.format(Locale.US, "idReference = %d and type = %d", localId, ActivityType.Settlement.getCode());
        updateInBothDatabases(AppHelper.getWorkOrderStore().tableName, contentValues, where, null, false);
    }

    /**
     * Gives the header a fresh negative id from computeChecksum before writing, so it sits below
     * every local id already used in the header, detail and receive-item tables, and returns that
     * id as read back from the written values. morePaid must be non-null because toContentValues
     * calls toString on it.
     */
    public int insertHeader(TasviehHeader tasviehHeader) {
        tasviehHeader.id = computeChecksum();
        ContentValues contentValues = toContentValues(tasviehHeader);
        insertInBothDatabases(tableName3, contentValues);
        return contentValues.getAsInteger("idTasviehHeader");
    }

    /**
     * Returns the customer's headers, latest TasviehDate first, or an empty list when the customer
     * has none.
     */
    public ArrayList<TasviehHeader> getByCustomer(int customerId) {
        ArrayList<TasviehHeader> tasviehHeaders = new ArrayList<>();
        lastQuery = "select * from " + tableName3 + " where idCustomer = " + customerId + " " + "order by TasviehDate desc";
        Cursor cursor = getReadableDatabase().rawQuery(lastQuery, null);
        if (cursor.moveToFirst()) {
            do {
                TasviehHeader tasviehHeader = readHeader(cursor);
                tasviehHeaders.add(tasviehHeader);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return tasviehHeaders;
    }

    /**
     * Looks up by the primary key, so the list holds one header or is empty.
     */
    public ArrayList<TasviehHeader> getById(int id) {
        ArrayList<TasviehHeader> tasviehHeaders = new ArrayList<>();
        lastQuery = "select * from " + tableName3 + " where idTasviehHeader = " + id;
        Cursor cursor = getReadableDatabase().rawQuery(lastQuery, null);
        if (cursor.moveToFirst()) {
            do {
                TasviehHeader tasviehHeader = readHeader(cursor);
                tasviehHeaders.add(tasviehHeader);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return tasviehHeaders;
    }

    /**
     * Reads morePaid from the header picked by getMinOrMaxId and returns zero when that header
     * belongs to another customer. Example: with ids -2, -1 and 15 and -2 owned by customer 7,
     * customer 7 gets -2's morePaid and anyone else gets zero.
     */
    public BigDecimal getCurrentMorePaid(int customerId) {
        int minOrMaxId = getMinOrMaxId();
        return getMorePaidByCustomer(minOrMaxId, customerId);
    }

    /**
     * True only when the row exists and isSent is 1; a missing header reads as not sent.
     */
    public boolean isHeaderSent(int headerId) {
        lastQuery = "select isSent from " + tableName3 + " " + "where idTasviehHeader =" + headerId;
        Cursor cursor = getReadableDatabase().rawQuery(lastQuery, null);
        if (cursor.moveToFirst()) {
            int isSent = cursor.getInt(0);
            if (isSent == 1) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Returns "" when no header has this id.
     */
    public String getUniqueNumber(int headerId) {
        String query = "select uniqueNumber from " + tableName3 + " " + "where idTasviehHeader =" + headerId;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        String uniqNumber = "";
        if (cursor.moveToFirst()) {
            uniqNumber = cursor.getString(0);
        }
        cursor.close();
        return uniqNumber;
    }

    /**
     * Inserts a new header for the customer with the placeholder id 0 and returns its new unique
     * number, the key that later calls such as buildFormEntity use to find the row.
     */
    public String createHeader(int customerId) {
        TasviehHeader tasviehHeader = new TasviehHeader();
        tasviehHeader.uniqueNumber = AppHelper.getTasviehHeader().buildUniqueNumber();
        tasviehHeader.idAgent = AppUtils.parseIntOrZero(AppHelper.getSessionStore().getUserId());
        tasviehHeader.idCompany = AppUtils.parseIntOrZero(AppHelper.getSessionStore().getBranchId());

        tasviehHeader.idCustomer = customerId;
        tasviehHeader.isDeleted = 0;
        tasviehHeader.isSent = false;
        // Carries forward the customer's current morePaid from the header picked by getMinOrMaxId,
        // or zero if that header is not theirs.
        tasviehHeader.morePaid = getCurrentMorePaid(customerId);
        tasviehHeader.payeBar = 1;
        tasviehHeader.rasFactorDate = "";
        tasviehHeader.rasFactorInDay = 0;
        tasviehHeader.rasRecievedItemDate = "";
        tasviehHeader.rasRecievedItemInDay = 0;
        // Id 0 marks a header without a local id yet: buildRequestBody skips it, hasZeroHeader
        // detects it and buildFormEntity replaces it.
        tasviehHeader.id = 0;
        tasviehHeader.tasviehDate = AppHelper.imageLoader.getCurrentDate();

        tasviehHeader.setByBill(AppConfig2.settlementByBill);
        ContentValues contentValues = toContentValues(tasviehHeader);
        // By-bill headers are flagged as inserted at creation; otherwise inserted keeps the column
        // default until updateByUniqueNumber sets it.
        if (AppConfig2.settlementByBill) {
            contentValues.put("inserted", 1);
        }

        insertInBothDatabases(tableName3, contentValues);
        return tasviehHeader.uniqueNumber;
    }

    /**
     * Applies the upload response. Each entry of dataArray carries the server idTasviehHeader, the
     * localid that buildRequestBody sent, and Tasviehrecieveitems and Tasviehinvoicedetails arrays
     * with their own server ids and localids. Local ids in headers, details, receive items and
     * activity references are rewritten to server ids, and the rows are marked isSent=1. A
     * JSONException stops the rest of its try block for the current entry only; statements already
     * run stay applied, and the loop moves on to the next entry.
     */
    @Override
    protected void onPageSent() {
        // Prefix completed further down with the server id, isSent=1 and the local id in the WHERE
        // clause.
        String query = " UPDATE " + tableName3 + " SET  idTasviehHeader = ";

        // With no response array there is nothing to map.
        if (dataArray == null) {
            return;
        }

        // The dialog store gets the whole response array before any local id is rewritten.
        AppHelper.getDialogStore().processItems(dataArray);

        for (int i = 0; i < dataArray.length(); i++) {
            try {
                final JSONObject tasviehHeaderItem = dataArray.getJSONObject(i);
                final int idTasviehHeader = tasviehHeaderItem.getInt("idTasviehHeader");
                final int localId = tasviehHeaderItem.getInt("localid");

                // Runs first, while the Settlement activity rows still carry the local header id.
                updateActivityReference(idTasviehHeader, localId);

                // Receive-item activity references move to server ids before the duplicate check,
                // so they are repointed even when the local header is deleted below. Each failed
                // updateReference is swallowed, so one bad item does not stop the rest.
                try {
                    JSONArray recievedJsonArray = dataArray.getJSONObject(i).getJSONArray("Tasviehrecieveitems");
                    for (int j = 0; j < recievedJsonArray.length(); ++j) {
                        int itemLocalId = recievedJsonArray.getJSONObject(j).getInt("localid");
                        int itemId = recievedJsonArray.getJSONObject(j).getInt("idTasviehRecieveItem");
                        for (ExitRecord entry : AppHelper.getWorkOrderStore().getActivityItems(itemLocalId)) {

                            try {
                                AppHelper.getWorkOrderStore().updateReference(entry.id, itemId);
                            } catch (Exception ex) {
                                // a failed reference update must not stop the sync
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    Cursor cursor = getReadableDatabase().rawQuery("select uniquenumber from  " + tableName3 + " where idTasviehHeader = " + idTasviehHeader, null);

                    // Only the presence of a row matters, so the cursor is closed at once.
                    boolean alreadyStored = cursor.moveToFirst();
                    cursor.close();

                    // the header is already stored under its server id: drop the local copy
                    if (alreadyStored) {
                        // Deletes the local header and its invoice details and receive items by
                        // local id; continue then skips the id rewrites for this entry.
                        executeSql("delete from " + tableName3 + "  where idTasviehHeader=" + localId);
                        executeSql("delete from tasviehinvoicedetails where idTasviehHeader=" + localId);
                        executeSql("delete from tasviehrecieveitems where idTasviehHeader=" + localId);

                        cursor.close();
                        continue;
                    }

                    // The header moves from its local id to the server id, and the details and
                    // receive items pointing to it follow, so the children keep their link.
                    executeSql(query + idTasviehHeader + " ,isSent=1  WHERE  idTasviehHeader =" + localId);

                    executeSql("UPDATE tasviehinvoicedetails SET " +
                            "idTasviehHeader = " + idTasviehHeader + ", isSent =1 " +
                            "where idTasviehHeader= " + localId);

                    executeSql("UPDATE tasviehrecieveitems SET " +
                            "idTasviehHeader = " + idTasviehHeader + ", isSent =1 " +
                            "where idTasviehHeader= " + localId);

                    // getString returns the nested array's JSON text, which is parsed back into an
                    // array; a missing key throws and ends this entry's remaining updates.
                    JSONArray tasviehinvoicedetailsJsonArray = new JSONArray(tasviehHeaderItem.getString("Tasviehinvoicedetails"));
                    for (int j = 0; j < tasviehinvoicedetailsJsonArray.length(); j++) {
                        // Each detail's own local id is replaced by its server id; the server id
                        // is read with getLong and the localid with getInt.
                        executeSql("UPDATE tasviehinvoicedetails " +
                                "SET idTasviehInvoiceDetail = " + tasviehinvoicedetailsJsonArray.getJSONObject(j).getLong("idTasviehInvoiceDetail") + ", isSent =1 " +
                                "where idTasviehInvoiceDetail= " + tasviehinvoicedetailsJsonArray.getJSONObject(j).getInt("localid"));
                    }

                    JSONArray tasviehRecieveitemsJsonArray = new JSONArray(tasviehHeaderItem.getString("Tasviehrecieveitems"));
                    for (int j = 0; j < tasviehRecieveitemsJsonArray.length(); j++) {
                        executeSql("UPDATE tasviehrecieveitems " +
                                "SET idTasviehRecieveItem = " + tasviehRecieveitemsJsonArray.getJSONObject(j).getLong("idTasviehRecieveItem") + ", isSent =1 " +
                                "where idTasviehRecieveItem= " + tasviehRecieveitemsJsonArray.getJSONObject(j).getInt("localid"));

                        // Cheque-picture activities in tblActivity that reference a receive item's
                        // local id are repointed to its server id; Locale.US keeps the digits
                        // ASCII.
                        executeSql(String.format(Locale.US, "update tblActivity set idReference = %d where idReference = %d and type = %d ", tasviehRecieveitemsJsonArray.getJSONObject(j).getInt("idTasviehRecieveItem"), tasviehRecieveitemsJsonArray.getJSONObject(j).getInt("localid"), ActivityType.chequePicture.getCode()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the header exists and inserted is 1; createHeader sets the flag for by-bill
     * headers and updateByUniqueNumber always sets it.
     */
    public boolean isInserted(int idTasviehHeader) {
        String query = "select inserted from " + tableName3 + " where idTasviehHeader = " + idTasviehHeader;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        boolean isInserted = false;
        if (cursor.moveToFirst()) {
            int inserted = cursor.getInt(0);
            if (inserted == 1) {
                isInserted = true;
            }
        }
        cursor.close();

        return isInserted;
    }

    /**
     * Returns the same result as isHeaderSent: false when there is no row or isSent is not 1.
     */
    public boolean checkHeaderSent(int headerId) {
        lastQuery = "select isSent from " + tableName3 + " " + "where idTasviehHeader =" + headerId;
        Cursor cursor = getReadableDatabase().rawQuery(lastQuery, null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            int isSent = cursor.getInt(0);
            if (isSent == 1) {
                result = true;
            }
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return result;
    }

    /**
     * Returns the next free negative local id: the lowest negative idTasviehHeader across the
     * header, invoice-detail and receive-item tables, minus one. ifnull yields 0 for a table with
     * no negative ids, so three such tables give -1. Example: headers down to -3, details down to
     * -5 and no negative receive items give -5 - 1 = -6. Checking the child tables keeps the new
     * id off ids that detail or receive-item rows still point to, even when no header row holds
     * that id.
     */
    public int computeChecksum() {
        int minId = 0;
        int result = minId;
        int min = 0;
        Cursor getMinId = getReadableDatabase().rawQuery(" select ifnull(min(idTasviehHeader),0) as a from " + tableName3 + " where idTasviehHeader < 0  ", null);
        getMinId.moveToFirst();
        // The break makes the loop run at most once; it only guards reading the single aggregate
        // row.
        while (!getMinId.isAfterLast()) {
            minId = getMinId.getInt(0);
            result = minId;
            break;
        }
        getMinId.close();
        getMinId = getReadableDatabase().rawQuery(" select ifnull(min(idTasviehHeader),0) as a from tasviehinvoicedetails  where idTasviehHeader < 0  ", null);
        getMinId.moveToFirst();
        while (!getMinId.isAfterLast()) {
            min = getMinId.getInt(0);
            if (min < minId)
                minId = min;
            result = minId;

            break;
        }
        getMinId.close();
        getMinId = getReadableDatabase().rawQuery(" select ifnull(min(idTasviehHeader),0) as a from tasviehrecieveitems  where idTasviehHeader < 0  ", null);
        getMinId.moveToFirst();
        while (!getMinId.isAfterLast()) {
            min = getMinId.getInt(0);
            if (min < minId)
                minId = min;
            result = minId;

            break;
        }
        getMinId.close();

        result = result - 1;
        return result;
    }

    /**
     * Returns the headers whose uniqueNumber equals the argument, with the value bound as a
     * parameter rather than concatenated into the SQL.
     */
    public ArrayList<TasviehHeader> parseSendResponse(String uniqueNo) {
        ArrayList<TasviehHeader> tasviehHeaders = new ArrayList<>();

        lastQuery = "select * from " + tableName3 + " where uniqueNumber = ?";
        Cursor cursor = getReadableDatabase().rawQuery(lastQuery, new String[]{String.valueOf(uniqueNo)});
        if (cursor.moveToFirst()) {
            do {
                TasviehHeader tasviehHeader = readHeader(cursor);
                tasviehHeaders.add(tasviehHeader);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return tasviehHeaders;
    }

    /**
     * Returns the highest idTasviehHeader, or 0 for an empty table; with only local rows this is
     * the least negative id, e.g. -1 among -1 and -4.
     */
    public int getDeliveryStatusFilter() {
        lastQuery = "select idTasviehHeader from " + tableName3 + " order by idTasviehHeader desc limit 1 ";
        Cursor cursor = getReadableDatabase().rawQuery(lastQuery, null);
        int r = 0;
        if (cursor.moveToFirst()) {
            r = cursor.getInt(0);
        }
        cursor.close();
        return r;
    }

    /**
     * Moves the header with this unique number to a fresh negative id from computeChecksum and
     * returns that id. It then gives the same id to the detail and receive stores' rows with that
     * unique number, so the children stay linked. Example: the placeholder id 0 becomes -6 when
     * the lowest id in use is -5. This call overwrites the inherited whereClause and columnNames.
     */
    public int buildFormEntity(String uniqueNumber) {
        whereClause = "uniqueNumber =?";
        columnNames = new String[]{uniqueNumber};

        ContentValues cv = new ContentValues();

        int newIdTasviehHeader = computeChecksum();
        cv.put("idTasviehHeader", newIdTasviehHeader);
        AppHelper.getCrashReporterStore().log("T - updateIdHeaders", TasviehHeaderDao.class.getSimpleName(), "new idTasviehHeader: " + newIdTasviehHeader);
        updateInBothDatabases(tableName3, cv, whereClause, columnNames, true);

        AppHelper.getTasviehDetailStore().updateByUniqueNumber(cv, uniqueNumber);
        AppHelper.getTasviehReceiveStore().updateByUniqueNumber(cv, uniqueNumber);
        return cv.getAsInteger("idTasviehHeader");
    }

    /**
     * Picks the header that getCurrentMorePaid reads: the lowest negative id if any exists,
     * otherwise the highest positive id, otherwise 0. Example: ids -2, -1 and 15 give -2, and ids
     * 8 and 15 give 15.
     */
    public int getMinOrMaxId() {
        int minId = 0;
        int maxId = 0;
        Cursor getMinId = getReadableDatabase().rawQuery(" select ifnull(min(idTasviehHeader),0) as a from " + tableName3 + " where idTasviehHeader < 0  ", null);
        getMinId.moveToFirst();
        while (!getMinId.isAfterLast()) {
            minId = getMinId.getInt(0);
            break;
        }

        getMinId.close();
        if (minId < 0)
            return minId;

        Cursor getMaxId = getReadableDatabase().rawQuery(" select ifnull(max(idTasviehHeader),0) as a from " + tableName3 + " where idTasviehHeader > 0  ", null);
        getMaxId.moveToFirst();
        while (!getMaxId.isAfterLast()) {
            maxId = getMaxId.getInt(0);
            break;
        }
        getMaxId.close();
        return maxId;
    }

    /**
     * True when any header still has id 0, the placeholder that createHeader writes.
     */
    public boolean hasZeroHeader() {
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + tableName3 + " where idTasviehHeader = 0", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    /**
     * Overwrites the editable columns of the header whose id is tasviehHeader.id and sets inserted
     * to 1, then returns the id of the header found by uniqueNum, or 0 when there is none. A null
     * morePaid is stored as "0" and is also set to zero on the passed object.
     */
    public int updateByUniqueNumber(TasviehHeader tasviehHeader, String uniqueNum) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("idAgent", tasviehHeader.idAgent);
        contentValues.put("tasviehDate", tasviehHeader.tasviehDate);
        contentValues.put("idCustomer", tasviehHeader.idCustomer);
        contentValues.put("RasRecievedItemInDay", tasviehHeader.rasRecievedItemInDay);
        contentValues.put("RasRecievedItemDate", tasviehHeader.rasRecievedItemDate);
        contentValues.put("RasFactorInDay", tasviehHeader.rasFactorInDay);
        contentValues.put("RasFactorDate", tasviehHeader.rasFactorDate);
        contentValues.put("PayeBar", tasviehHeader.payeBar);
        contentValues.put("idCompany", tasviehHeader.idCompany);
        if (tasviehHeader.morePaid == null) {
            tasviehHeader.morePaid = BigDecimal.ZERO;
        }
        contentValues.put("morePaid", tasviehHeader.morePaid.toString());
        contentValues.put("inserted", 1);

        whereClause = "idTasviehHeader = ?";
        columnNames = intToSelectionArgs(tasviehHeader.id);
        updateInBothDatabases(tableName3, contentValues, whereClause, columnNames, false);

        lastQuery = "select idTasviehHeader from " + tableName3 + " where uniqueNumber = ?";
        Cursor cursor = getReadableDatabase().rawQuery(lastQuery, new String[]{String.valueOf(uniqueNum)});
        int r = 0;
        if (cursor.moveToFirst()) {
            r = cursor.getInt(0);
        }
        cursor.close();
        return r;
    }

    /**
     * Returns the id of the header that holds this unique number, or 0 when there is none;
     * sendHeaders uses it to find the header after an upload.
     */
    public int getMaxVersion(String uniqueNumber) {
        String query = "SELECT idTasviehHeader from " + tableName3 + " where uniqueNumber = ?";
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(uniqueNumber)});
        int currentVersion = 0;
        if (cursor != null && cursor.moveToFirst()) {
            currentVersion = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return currentVersion;

    }

    /**
     * Deletes only the header row; deleteHeader also removes its details, its receive items and
     * its unsent Settlement activities.
     */
    public void removeHeader(int tasviehId) {
        whereClause = "idTasviehHeader =?";
        columnNames = new String[]{tasviehId + ""};
        deleteFromBothDatabases(tableName3, whereClause, columnNames);
    }

    /**
     * The unique number is the current user's id, a dash, and the value of
     * AppHelper.getUniqueSuffix().
     */
    public String buildUniqueNumber() {
        return AppHelper.getSessionStore().getCurrentUser().userId + "-" + AppHelper.getUniqueSuffix();
    }

    /**
     * Counts headers and receive items whose isSent is not 1; a NULL isSent fails the <> test and
     * is not counted. Example text: "Header: 2\nReceived: 5\n".
     */
    public String getPendingCountsText() {
        String headerCountSql = String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE isSent <> 1", tableName3);
        String receivedCountSql = String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE isSent <> 1", "tasviehrecieveitems");

        int headerCount = 0, receivedCount = 0;
        Cursor cursor = getReadableDatabase().rawQuery(headerCountSql, null);
        if (cursor.moveToFirst()) {
            headerCount = cursor.getInt(0);
        }
        cursor.close();

        cursor = getReadableDatabase().rawQuery(receivedCountSql, null);
        if (cursor.moveToFirst()) {
            receivedCount = cursor.getInt(0);
        }
        cursor.close();

        return String.format(Locale.US, "Header: %d\nReceived: %d\n", headerCount, receivedCount);
    }


    /**
     * Builds the insert values for a header; morePaid must be non-null because toString is called
     * on it. isSent is written as 0, so every header inserted through here waits for upload even
     * though the column default is 1. SQLite matches column names case-insensitively, so keys such
     * as tasviehDate and rasFactorInDay fill TasviehDate and RasFactorInDay.
     */
    private ContentValues toContentValues(TasviehHeader tasviehHeader) {
        ContentValues contentValues;
        contentValues = new ContentValues();
        contentValues.put("idTasviehHeader", tasviehHeader.id);
        contentValues.put("idAgent", tasviehHeader.idAgent);
        contentValues.put("tasviehDate", tasviehHeader.tasviehDate);
        contentValues.put("idCustomer", tasviehHeader.idCustomer);
        contentValues.put("RasRecievedItemInDay", tasviehHeader.rasRecievedItemInDay);
        contentValues.put("RasRecievedItemDate", tasviehHeader.rasRecievedItemDate);
        contentValues.put("rasFactorInDay", tasviehHeader.rasFactorInDay);
        contentValues.put("RasFactorDate", tasviehHeader.rasFactorDate);
        contentValues.put("PayeBar", tasviehHeader.payeBar);
        contentValues.put("idCompany", tasviehHeader.idCompany);
        contentValues.put("uniqueNumber", tasviehHeader.uniqueNumber);
        contentValues.put("morePaid", tasviehHeader.morePaid.toString());
        contentValues.put("isSent", 0);
        contentValues.put("isByBill", tasviehHeader.isByBill() ? 1 : 0);
        return contentValues;
    }

    /**
     * Builds the upload JSON array from unsent headers with nonzero ids, highest id first, each
     * carrying its fields, its own id as localid, and nested receive items and invoice details
     * read by unique number. Returns "" when no header matches the query, or after showing a toast
     * on any exception; otherwise it returns the array text, which is "[]" when every row was
     * skipped. The finally block closes the cursor on every path.
     */
    @Override
    protected String buildRequestBody() {
        // Id 0 is the placeholder that has no local id yet, so it is excluded; the descending
        // order puts -1 before -5.
        String query = " select * from " + tableName3 + " where isSent = 0 and idTasviehHeader <> 0  " + "order by idTasviehHeader desc";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        JSONArray jsonArray = new JSONArray();
        try {

            if (cursor == null || !cursor.moveToFirst()) {
                return "";
            }
            do {
                JSONObject tasviehHeaderObject = new JSONObject();
                tasviehHeaderObject.put("idAgent", cursor.getInt(cursor.getColumnIndex("idAgent")));
                tasviehHeaderObject.put("TasviehDate", cursor.getString(cursor.getColumnIndex("TasviehDate")));
                tasviehHeaderObject.put("idCustomer", cursor.getInt(cursor.getColumnIndex("idCustomer")));
                tasviehHeaderObject.put("RasRecievedItemInDay", cursor.getInt(cursor.getColumnIndex("RasRecievedItemInDay")));
                tasviehHeaderObject.put("RasRecievedItemDate", cursor.getString(cursor.getColumnIndex("RasRecievedItemDate")));
                tasviehHeaderObject.put("RasFactorInDay", cursor.getInt(cursor.getColumnIndex("RasFactorInDay")));
                tasviehHeaderObject.put("RasFactorDate", cursor.getString(cursor.getColumnIndex("RasFactorDate")));
                tasviehHeaderObject.put("PayeBar", cursor.getInt(cursor.getColumnIndex("PayeBar")));
                tasviehHeaderObject.put("TimeStamp", cursor.getString(cursor.getColumnIndex("TimeStamp")));
                tasviehHeaderObject.put("uniqueNumber", cursor.getString(cursor.getColumnIndex("uniqueNumber")));
                tasviehHeaderObject.put("idCompany", cursor.getInt(cursor.getColumnIndex("idCompany")));
                tasviehHeaderObject.put("ErpCode", cursor.getString(cursor.getColumnIndex("ErpCode")));
                tasviehHeaderObject.put("isDeleted", cursor.getInt(cursor.getColumnIndex("isDeleted")));
                tasviehHeaderObject.put("MorePaid", cursor.getString(cursor.getColumnIndex("morePaid")));
                // localid echoes this header's local id; onPageSent matches the response entries
                // on it.
                tasviehHeaderObject.put("localid", cursor.getInt(cursor.getColumnIndex("idTasviehHeader")));

                if (cursor.getColumnIndex("isByBill") != -1) {
                    tasviehHeaderObject.put("isByBill", cursor.getInt(cursor.getColumnIndex("isByBill")));
                }

                ArrayList<TasviehHeader2> tasviehRecieveitems = AppHelper.getTasviehReceiveStore().parseSendResponse(cursor.getString(cursor.getColumnIndex("uniqueNumber")));
                final int idTasviehHeader = cursor.getInt(cursor.getColumnIndex("idTasviehHeader"));
                // headers whose receive items were all sent already are skipped
                boolean allItemsSent = AppHelper.getTasviehReceiveStore().hasItemsForHeader(idTasviehHeader) && !AppHelper.getTasviehReceiveStore().hasUnsentItems(idTasviehHeader);
                // continue in a do-while jumps to the moveToNext condition, so a skipped header
                // still advances the cursor.
                if (allItemsSent) {
                    continue;
                }
                // A header with no receive items is left out of the upload entirely, together with
                // its invoice details.
                if (tasviehRecieveitems != null && tasviehRecieveitems.size() > 0) {
                    JSONArray tasviehrecieveitemsjsonArray = new JSONArray();
                    for (TasviehHeader2 tasviehRecieveitem : tasviehRecieveitems) {
                        JSONObject tasviehRecieveitemsObject = new JSONObject();
                        // idBank is omitted when it is 0 instead of being sent as 0.
                        if (tasviehRecieveitem.idBank != 0) {
                            tasviehRecieveitemsObject.put("idBank", tasviehRecieveitem.idBank);
                        }
                        tasviehRecieveitemsObject.put("idCompany", tasviehRecieveitem.idCompany);
                        tasviehRecieveitemsObject.put("localid", tasviehRecieveitem.idTasviehRecieveItem);
                        tasviehRecieveitemsObject.put("isDeleted", tasviehRecieveitem.isDeleted);
                        tasviehRecieveitemsObject.put("PaymentType", tasviehRecieveitem.paymentType);
                        tasviehRecieveitemsObject.put("RasInDay", tasviehRecieveitem.rasInDay);
                        tasviehRecieveitemsObject.put("BankDepCode", tasviehRecieveitem.bankDepCode);
                        tasviehRecieveitemsObject.put("BankDepName", tasviehRecieveitem.bankDepName);
                        tasviehRecieveitemsObject.put("ChkCity", tasviehRecieveitem.chkCity);
                        tasviehRecieveitemsObject.put("ChkJari", tasviehRecieveitem.chkJari);
                        tasviehRecieveitemsObject.put("ChkSerial", tasviehRecieveitem.chkSerial);
                        tasviehRecieveitemsObject.put("uniqueNumber", tasviehRecieveitem.uniqueNumber);
                        tasviehRecieveitemsObject.put("Description", tasviehRecieveitem.description);
                        tasviehRecieveitemsObject.put("Price", tasviehRecieveitem.price);
                        tasviehRecieveitemsObject.put("RasDate", tasviehRecieveitem.rasDate);
                        tasviehRecieveitemsObject.put("TasviehrecieveitemsDate", tasviehRecieveitem.tasviehrecieveitemsDate);
                        tasviehRecieveitemsObject.put("isDelivered", tasviehRecieveitem.isDelivered ? 1 : 0);
                        tasviehRecieveitemsObject.put("userDelivered", tasviehRecieveitem.userDelivered);
                        tasviehRecieveitemsObject.put("chequeOwner", tasviehRecieveitem.chequeOwner);
                        tasviehRecieveitemsObject.put("bankName", tasviehRecieveitem.bankName);
                        tasviehRecieveitemsObject.put("idDestinationBank", tasviehRecieveitem.idDestinationBank);
                        tasviehRecieveitemsObject.put("sayadNumber", tasviehRecieveitem.sayadNumber);
                        tasviehRecieveitemsObject.put("shebaNumber", tasviehRecieveitem.shebaNumber);
                        tasviehRecieveitemsObject.put("ChkName", tasviehRecieveitem.chkName);
                        tasviehRecieveitemsObject.put("DateOfTransferToBank", tasviehRecieveitem.dateOfTransferToBank);

                        tasviehrecieveitemsjsonArray.put(tasviehRecieveitemsObject);
                    }
                    tasviehHeaderObject.put("Tasviehrecieveitems", tasviehrecieveitemsjsonArray);

                    // Invoice details are collected by the same unique number and sent next to the
                    // receive items.
                    ArrayList<TasviehInvoiceDetail> tasviehInvoiceDetails = AppHelper.getTasviehDetailStore().parseSendResponse(cursor.getString(cursor.getColumnIndex("uniqueNumber")));
                    JSONArray detailsjsonArray = new JSONArray();
                    for (TasviehInvoiceDetail tasviehInvoiceDetail : tasviehInvoiceDetails) {
                        JSONObject tasviehinvoicedetailsObject = new JSONObject();

                        tasviehinvoicedetailsObject.put("idCompany", tasviehInvoiceDetail.companyId);
                        tasviehinvoicedetailsObject.put("idOrder", tasviehInvoiceDetail.orderId);
                        tasviehinvoicedetailsObject.put("localid", tasviehInvoiceDetail.id);
                        tasviehinvoicedetailsObject.put("isDeleted", tasviehInvoiceDetail.isDeleted);
                        tasviehinvoicedetailsObject.put("uniqueNumber", tasviehInvoiceDetail.uniqueNumber);
                        tasviehinvoicedetailsObject.put("Description", tasviehInvoiceDetail.description);
                        tasviehinvoicedetailsObject.put("PaidPrice", tasviehInvoiceDetail.paidPrice);

                        detailsjsonArray.put(tasviehinvoicedetailsObject);
                    }
                    tasviehHeaderObject.put("Tasviehinvoicedetails", detailsjsonArray);

                    if (tasviehrecieveitemsjsonArray.length() > 0) {
                        jsonArray.put(tasviehHeaderObject);
                    }
                }
            } while (cursor.moveToNext());

            if (cursor != null && !cursor.isClosed())
                cursor.close();

            String out = jsonArray.toString();
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            return "";
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }


    /**
     * Deletes the header and, through the detail and receive stores, its children by header id. It
     * then removes its Settlement activities that are still unsent (isSent = 0); sent activities
     * stay.
     */
    public void deleteHeader(int idTasviehHeader) {
        whereClause = "idTasviehHeader = ?";
        columnNames = new String[]{idTasviehHeader + ""};
        deleteFromBothDatabases(tableName3, whereClause, columnNames);
        AppHelper.getTasviehDetailStore().deleteByHeader(idTasviehHeader);
        AppHelper.getTasviehReceiveStore().deleteByHeader(idTasviehHeader);

        String where = String.format(Locale.US, "idReference  = %d and type = %d and isSent = 0", idTasviehHeader, ActivityType.Settlement.getCode());
        deleteFromBothDatabases(AppHelper.getWorkOrderStore().tableName, where, null);

    }

    /**
     * The remaining amount is the sum of the summaries' balancePrice minus the receive store's
     * total price for the header, and a null total counts as nothing paid. Example: balances 100
     * and 50 with 30 paid give 120.
     */
    public BigDecimal getRemainingAmount(int idTasviehHeader, int customerId) {
        ArrayList<TasviehSummary> tasviehSummaries = AppHelper.getTasviehItem().getSummaries(idTasviehHeader, customerId);
        BigDecimal totalPaid = AppHelper.getTasviehReceiveStore().getTotalPrice(idTasviehHeader);
        BigDecimal totalPrice = BigDecimal.ZERO;
        for (TasviehSummary tasviehSummary : tasviehSummaries) {
            totalPrice = totalPrice.add(tasviehSummary.balancePrice);
        }

        if (totalPaid != null) {
            return totalPrice.subtract(totalPaid);
        } else {
            return totalPrice;
        }
    }

    /**
     * Stores morePaid as its decimal string, so morePaid must be non-null; this overwrites
     * whereClause and columnNames.
     */
    public void setMorePaid(int idTasviehHeader, BigDecimal morePaid) {
        whereClause = "idTasviehHeader = ?";
        columnNames = new String[]{idTasviehHeader + ""};
        ContentValues cv = new ContentValues();
        cv.put("morePaid", morePaid.toString());

        updateInBothDatabases(tableName3, cv, whereClause, columnNames, false);

    }

    /**
     * Returns zero when no header matches both the id and the customer, so a header belonging to
     * another customer contributes nothing.
     */
    public BigDecimal getMorePaidByCustomer(int id, int customerId) {
        lastQuery = "select morePaid from " + tableName3 + " where idTasviehHeader = " + id + " and " + "idCustomer = " + customerId;
        Cursor cursor = getReadableDatabase().rawQuery(lastQuery, null);
        BigDecimal result = BigDecimal.ZERO;
        if (cursor.moveToFirst()) {
            result = AppUtils.parseDecimal(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns 2 when the tasviehheaders table is missing or the check throws. Otherwise it applies
     * the pending response through onPageSent and returns 1 if the work-order store has a
     * reference to the header holding uniqueNumber, else 3. An exception during that lookup leaves
     * the result at 3.
     */
    public int sendHeaders(String uniqueNumber, int sentHeaderId) {
        boolean exists;
        try {
            exists = tableExists("tasviehheaders");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 2;
        }
        if (!exists) {
            return 2;
        }

        onPageSent();
        int result = 3;

        try {
            int headerId = getMaxVersion(uniqueNumber);
            if (AppHelper.getWorkOrderStore().hasReference(headerId)) {
                result = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a change entry keyed by the current user and the action, with d inserted as raw text,
     * and logs it along with this call's stack trace. It then appends the header's receive items
     * and invoice details as Gson JSON and concatenates the whole entry onto the header's log
     * column. Example: user u1 and action edit with no children append {"u1" : {"edit" : d ,\n
     * "Empty":true},\n with d's text in place.
     */
    public void logChange(int idTasviehHeader, String action, String d) {
        Gson serializer = new Gson();
        // The exception is never thrown; it only captures the call stack for the log.
        Exception ex = new Exception("");
        StackTraceElement[] stack = ex.getStackTrace();

        ArrayList items = AppHelper.getTasviehReceiveStore().getItemsByHeader(idTasviehHeader);
        ArrayList details = AppHelper.getTasviehDetailStore().getDetailsByHeader(idTasviehHeader);

        String message = "{\"" + currentUserName() + "\" : {";
        message += String.format(Locale.US, "\"%s\" : %s ,\n ", action, d);

        // The log calls get the message before the children are appended, so they carry only the
        // user, the action and d; failures of the error logger are ignored.
        AppHelper.getCrashReporterStore().log("Tasvieh", "TasviehHeader", message);
        try {
            AppHelper.getErrorLogger().logError("Tasvieh", message, "Tasvieh", 1);
            if (stack != null && stack.length > 0) {
                AppHelper.getCrashReporterStore().log("Tasvieh", "TasviehHeader", Arrays.toString(stack));
                AppHelper.getErrorLogger().logError("Tasvieh", Arrays.toString(stack), "Tasvieh", 1);
            }
        } catch (Exception ignored) {
        }

        if (AppUtils.isEmptyCollection(items) && AppUtils.isEmptyCollection(details))
            message += "\"Empty\":true";
        else {
            if (!AppUtils.isEmptyCollection(items))
                message += "tasviehRItems:" + serializer.toJson(items) + ",\n";

            if (!AppUtils.isEmptyCollection(details))
                message += "tasviehInvoiceDetails:" + serializer.toJson(details);

        }

        try {
            // ifnull turns a NULL log into '' so the first entry is not lost to NULL
            // concatenation; the message and the id are bound parameters.
            String query = "UPDATE tasviehheaders SET log = ifnull(log,'') || ? WHERE idTasviehHeader = ?";
            this.getWritableDatabase().execSQL(query, new Object[]{message + "},\n", idTasviehHeader});
        } catch (Exception ex1) {
            Log.e("TasviehHeaderDao", "log update failed", ex1);
        }
    }

    /**
     * Returns the CREATE TABLE IF NOT EXISTS text for tasviehheaders; withLocalId adds an int
     * localid column that defaults to 0. isSent defaults to 1 and inserted to 0, so a row inserted
     * without those columns counts as sent and not inserted.
     */
    @Override
    public String buildRequestPayload(boolean withLocalId) {
        return new StringBuilder()
                .append("create table IF NOT EXISTS tasviehheaders\n(\n  idTasviehHeader      integer\n    primary key\n    unique,\n")
                .append(withLocalId ? "  localid              int            default 0,\n" : "")
                .append("  idAgent              int(11) not null,\n  TasviehDate          datetime       default NULL,\n  idCustomer           int(11) not null,\n  RasRecievedItemInDay int(11)        default 1,\n  RasRecievedItemDate  date           default NULL,\n  RasFactorInDay       int(11)        default 1,\n  RasFactorDate        date           default NULL,\n  PayeBar              tinyint(1)     default '0' not null,\n  TimeStamp            timestamp,\n  createDate           datetime       default NULL,\n  idCompany            int(11)        default '0' not null,\n  ErpCode              varchar(255)   default NULL,\n  uniqueNumber         TEXT,\n  inserted             tinyint(1)     default 0,\n  isDeleted            tinyint(1)     default '0' not null,\n  isSent               tinyint(1)     default 1,\n  morePaid             decimal(20, 4) default NULL,\n  isByBill             tinyint(1)     default 0,\n  log                  TEXT\n);")
                .toString();
    }

    /** The CREATE TABLE statement (name used by the backup database). */
    public String getCreateTableQuery(boolean withLocalId) {
        return buildRequestPayload(withLocalId);
    }

    /** The logged-in user for the change log; "" when no one is logged in. */
    private static String currentUserName() {
        try {
            return AppHelper.getUserTable().getCurrentUser().userId;
        } catch (Exception e) {
            return "";
        }
    }

    /** True when the database has a table of this name. */
    public boolean tableExists(String table) {
        // The table name is bound as a parameter, and the cursor closes in finally even if reading
        // the count fails.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
