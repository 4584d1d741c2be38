/*
 * Stores sales orders locally: headers in tblOrders and lines in tblOrdersDetails, plus a parallel
 * pair of DeliveryForce tables that finishDeliveryForce, unzipFile and rollbackOrder copy header
 * rows between. New headers and lines get negative ids, one below the current minimum, until
 * onPageSent swaps in the server's ids across orders, lines, payments, custom field values and
 * activities. To send, submitOrder or sendOrderToServer records the order's unique number and
 * clears isFullSync; buildRequestBody then builds the JSON through parseSendResponse, and
 * onPageSent handles edit and stock errors before the id mapping. IsSent is 0 for unsent, 2 while
 * sending and 1 once sent. Many methods set the shared whereClause and columnNames fields right
 * before a both-database update or delete, so the order of those statements matters.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welriDex.PendingOrder;
import welriDex.Toaster;
import app.db.BackupDbHelper;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.access.AccessChecker;
import ptc.sfa.new1.basket.NewBasket;
import ptc.sfa.new1.orders.OrderListItem;
import ptc.sfa.new1.tasvieh.TasviehInvoiceDetail;
import ptc.sfa.new1.tasvieh.TasviehSummary;

/**
 * Reads and writes orders (tblOrders) and their details, and sends them to the server.
 */
public class OrderRepository extends BaseRepository {

    /**
     * These three are static, so every instance shares them. finalizePendingOrder acts only when
     * all three are non-null, and it sets each back to null afterwards, so a pending edit is
     * applied at most once.
     */
    public static ArrayList<OrderLine> pendingDetails;
    public static SalesDocument pendingOrder;
    public static PendingOrder pendingCallback;

    // --- Delivery status codes ---
    public static int STATUS_DELIVERED = 1000;
    /**
     * isDeliveryStatus counts 1000, 1002 and 1003 as finished delivery states. The value 1001 is
     * the in-progress value written by setDeliveryStatusInProgress and is not counted, so
     * readOrders keeps the ordered totals for it.
     */
    public static int STATUS_DELIVERING = 1001;
    public static int STATUS_PARTIAL = 1002;
    public static int STATUS_CANCELLED = 1003;

    // --- Table names ---
    private static String ordersTable = "tblOrders";
    private static String ordersDetailsTable = "tblOrdersDetails";

    /**
     * Last order loaded by buildSignatureString. getOrderByUniqueNumberAndSource and
     * getOrderByIdAndSource set it back to null before reading, so it does not outlive the next
     * lookup.
     */
    SalesDocument lastOrder;
    /**
     * Unique number of the order picked by sendOrderToServer. buildRequestBody sends only this
     * order when isFullSync is false.
     */
    private String currentUniqueNumber;
    /**
     * When true, buildRequestBody sends the first unsent order ("*"). sendOrderToServer clears it
     * for one request, and both buildRequestBody and every exit of sendOrderToServer set it true
     * again.
     */
    private boolean isFullSync = true;
    /**
     * Set by submitOrder and read by parseSendResponse, sendOrderToServer and onPageSent.
     * sendOrderToServer resets it to false after a successful send; after a failed one it resets
     * it only when a basket is attached.
     */
    protected boolean deliveryMode = false;

    /** The customer whose order is being made or edited (set by the basket). */
    private int currentCustomerId;

    public void setCurrentCustomer(int customerId) {
        currentCustomerId = customerId;
    }

    public int getCurrentCustomer() {
        return currentCustomerId;
    }

    public OrderRepository(Context ctx) {
        super(ctx, ordersTable, "TimeStamp", "idOrder");
        // The template nests as WithError='0' and (key > 'X' or (version > Y and key = 'X')),
        // using keyColumn and versionColumn as held by the base class. X and Y stay in the text as
        // placeholders, and ifnull turns a NULL key into 0 before comparing.
        this.setConditionTemplate("[\"and\",\"WithError='0'\"  ,  [\"or\",\"ifnull(" + keyColumn + ",0)>'X'\",[\"and\",\"" + this.versionColumn + ">Y\",\"ifnull(" + keyColumn + ",0)='X'\"]]]");
    }

    /**
     * Returns the lowest idOrderdetail in the table, or 0 when the table is empty. addOrderDetail
     * gives each new row the current minimum minus one, so right after that insert the lowest id
     * belongs to the row just written; this is how processExtraFields finds it.
     */
    private int firstOrderDetailId() {
        String sql = "select idOrderdetail from tblOrdersDetails order by idOrderdetail asc limit 1";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        int id = 0;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Examines the ExtraFields of one detail row. A value that mentions idRefrence but has no TTT
     * marker is a child reference, and updateReferencedDetails renumbers it together with its
     * parent. When no row is found, the text is empty or it carries a TTT marker, nothing changes;
     * the cursor is closed in every case.
     */
    private void processExtraFields(int firstOrderDetailsId) {
        String query = "select ExtraFields  from tblOrdersDetails where idOrderdetail = " + firstOrderDetailsId;
        Cursor mCursor = getReadableDatabase().rawQuery(query, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            String extraFeild = mCursor.getString(0);
            if (!TextUtils.isEmpty(extraFeild)) {
                if (!extraFeild.contains("TTT") && extraFeild.contains("idRefrence")) {
                    updateReferencedDetails(firstOrderDetailsId, extraFeild);
                }
            }
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * Moves one order out of tblOrdersDeliveryForce into tblOrders. syncDelivery first marks it
     * fully delivered: counts and price are copied from the ordered values and the status becomes
     * 1000. sync then zeroes them and sets 1003, so when both flags are true the 1003 values win
     * because that update runs second.
     */
    public void finishDeliveryForce(String unique, int orderID, String endTime, boolean sync, boolean syncDelivery) {
        if (syncDelivery) {
            execSql("update tblOrdersDeliveryForce set itemCountDeliverd = ItemCount , deliveryPrice = OrderTotalPrice , idStatusDelivery = 1000 WHERE idOrder = "
                    + orderID);
        }
        if (sync) {
            execSql("UPDATE tblOrdersDeliveryForce set itemCountDeliverd = 0 , deliveryPrice = 0 , idStatusDelivery = 1003 WHERE idOrder = " + orderID);
        }
        // EndTime and isSent are written before the copy so that the row inserted into tblOrders
        // carries them. isSent becomes 1 only when sync is true.
        execSql("update tblOrdersDeliveryForce set EndTime = '" + endTime + "', isSent = " + (sync ? "1" : "0") + " WHERE Uniqenumber='" + unique + "'");
        // SELECT * copies columns by position, so tblOrders and tblOrdersDeliveryForce must have
        // the same columns in the same order.
        execSql("INSERT INTO tblOrders SELECT * FROM tblOrdersDeliveryForce where Uniqenumber='" + unique + "'");
        // The detail rows are moved only when sync is true. Otherwise they stay in
        // tblOrdersDetailsDeliveryForce while the header row is deleted below.
        if (sync) {
            execSql("INSERT INTO tblOrdersDetails SELECT * FROM tblOrdersDetailsDeliveryForce WHERE idOrder = " + orderID);
            execSql("DELETE FROM tblOrdersDetailsDeliveryForce WHERE idOrder = " + orderID);
        }
        // Runs last, after both copies have read from this row.
        execSql("DELETE FROM tblOrdersDeliveryForce where Uniqenumber='" + unique + "'");
    }

    /**
     * Sets EndTime, resets isSent to 0 and copies the header row into tblOrders. Unlike
     * finishDeliveryForce, it keeps the row in tblOrdersDeliveryForce and does not touch detail
     * rows.
     */
    public void unzipFile(String unique, String endTime) {
        execSql("update tblOrdersDeliveryForce set EndTime = '" + endTime + "', isSent = 0 WHERE Uniqenumber='" + unique + "'");
        execSql("INSERT INTO tblOrders SELECT * FROM tblOrdersDeliveryForce where Uniqenumber='" + unique + "'");
    }

    /**
     * Copies an order header from tblOrders back into tblOrdersDeliveryForce, then removes the
     * header and its detail rows from the main tables. The detail rows are deleted, not copied.
     * The caller must pass a matching pair: unique selects the header and id selects the details.
     */
    public void rollbackOrder(String unique, int id) {
        execSql(String.format(Locale.US, "INSERT INTO %s SELECT * FROM %s WHERE Uniqenumber ='%s'",
                "tblOrdersDeliveryForce",
                "tblOrders",
                unique));
        execSql(String.format(Locale.US, "DELETE FROM %s WHERE Uniqenumber = '%s'", "tblOrders",
                unique));
        execSql(String.format(Locale.US, "DELETE FROM %s WHERE idOrder = %d", ordersDetailsTable,
                id));
    }

    /**
     * Looks up the order by id and returns the name of the pay type whose key is the order's
     * DueKind, which readOrders stores in lineCount. A missing order leaves doc null; that, or any
     * other lookup failure, is caught and yields an empty string.
     */
    public String getDueKindName(int docId) {
        try {
            SalesDocument doc = getOrderById(docId);
            return AppHelper.getCatalogStore().getPayType(doc.lineCount).name;

        } catch (Exception ex) {

            return "";

        }
    }

    /**
     * Builds a signature text: '<VisitorID pref>:<session userId>:', then the order fields, then
     * each detail in braces, then ']}'. Because of how readOrders maps columns, customerCode and
     * customerName here carry StartTime and EndTime, remarks and address carry the latitude and
     * longitude, siteId carries ItemCount and lineCount carries DueKind. If the order is missing,
     * lastOrder is null, the first field access throws inside the try, and the method returns an
     * empty string.
     */
    public String buildSignatureString(int docId) {

        lastOrder = getOrderById(docId);

        try {
            JSONObject params = new JSONObject();

            // The characters '!', '@', '#' and '%' are stripped from the reference text before it
            // is appended, so they never reach the signed text.
            String ormText = "oi:rc2{" +
                    lastOrder.documentId + "," +
                    lastOrder.getText() + "," +
                    lastOrder.siteId + "," +
                    lastOrder.unitPrice + "," +
                    lastOrder.priority + "," +
                    lastOrder.customerId + "," +
                    lastOrder.lineCount + "," +
                    lastOrder.itemCount + "," +
                    lastOrder.address + "," +
                    lastOrder.customerName + "," +
                    lastOrder.customerCode + "," +
                    lastOrder.remarks + ","+lastOrder.reference.replaceAll("!","").replaceAll("@","").replaceAll("#","").replaceAll("%","") +"," +
                    "[od:rc2";

            ArrayList<PricedItem> orderdetails = AppHelper.getCheckInStore().getDetailsForOrder( lastOrder.documentId);

            for (PricedItem orderline : orderdetails) {
                // Each detail adds, in this order: itemId, quantity, total, unitId, an empty
                // field, categoryId, unitPrice and quantity again, followed by a comma.
                ormText += "{" +
                        orderline.itemId + "," +
                        orderline.quantity + "," +
                        orderline.getTotal() + "," +
                        orderline.unitId + "," +
                        "," +
                        orderline.categoryId + "," +
                        orderline.unitPrice + "," +
                        orderline.quantity +
                        "},";
            }

            ormText = ormText.substring(0, ormText.length() - 1);  // delete last comma

            ormText += "]}";

            // Places the visitor id preference and the current session's userId, separated by
            // colons, in front of the order text.
            String imei = AppHelper.getStringPref("VisitorID", "");
            ormText = imei + ":" + AppHelper.getSessionStore().getCurrentSession().userId + ":" + ormText;
            return ormText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";


    }

    /**
     * Builds one summary per start date for the customer, or for all customers when customerId is
     * 0, then fills each summary with its orders. The summary reuses InvoiceLine fields:
     * productName holds the date, count the number of orders, status the unsent count (IsSent 0 or
     * 2), productId the sent count, and price the signed total plus the signed VAT.
     */
    public ArrayList<InvoiceLine> getOrdersGroupedByDate(int customerId) {
        String str = "";
        if (customerId != 0)
            str = " and idCustomer = " + customerId;

        // substr(starttime,0,11) returns the first ten characters, the date part, because SQLite
        // treats position 0 as just before the first character. FactorType 1 adds and any other
        // type subtracts. Example: orders of 1000 and 500 with FactorType 1 and one of 300 with
        // another type give price 1200; VATs of 90, 45 and 27 give 108; the summary shows 1308.
        String query = String.format(Locale.US, "select  substr (starttime,0,11)  as date , count (*) as " +
                "cnt ,sum (case when IsSent =0 or IsSent = 2 then 1 else 0 end ) as notsend ,  sum " +
                "(case when IsSent =1 then 1 else 0  end  ) as sent   , sum( case when FactorType =1 then  OrderTotalPrice else -1* OrderTotalPrice " +
                "  end ) as price , sum(case when FactorType =1 then  VAT else -1* VAT end )as VAT from [tblOrders] " +
                "  where isdeleted = 0 %s group by substr (starttime,0,11)    order by starttime desc  ", str);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<InvoiceLine> items = new ArrayList<InvoiceLine>();
        InvoiceLine item2;
        if (cursor.moveToFirst()) {
            do {
                item2 = new InvoiceLine();
                item2.productName = cursor.getString(cursor.getColumnIndex("date"));
                item2.count = cursor.getInt(cursor.getColumnIndex("cnt"));
                item2.status = cursor.getInt(cursor.getColumnIndex("notsend"));
                item2.productId = cursor.getInt(cursor.getColumnIndex("sent"));
                item2.price = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("price")));
                item2.price = item2.price.add(AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("VAT"))));

                items.add(item2);
            } while (cursor.moveToNext());

        }
        cursor.close();

        // Second pass, with one query per date group. The grouping cursor is already closed, and
        // each group's orders are read with a fresh cursor that is closed at the end of its
        // iteration.
        Cursor mCursor = null;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).items = new ArrayList<SalesDocument>();
            // The LIKE pattern is the ten-character date followed by %, so it matches every order
            // whose StartTime begins with that date.
            String query2 = "select * from [tblOrders] where substr (starttime,0,11) like '" + items.get(i).productName + "%' ";
            if (customerId != 0)

                query2 += "  and idCustomer=" + customerId;
            query2 += "    order by starttime desc";
            mCursor = db.rawQuery(query2, null);
            if (mCursor.moveToFirst()) {
                do {
                    SalesDocument invsum = new SalesDocument();
                    // The mapping follows readOrders: siteId gets ItemCount, customerCode and
                    // customerName get the start and end times, itemCount gets FactorType,
                    // lineCount gets DueKind, remarks and address get latitude and longitude,
                    // unitPrice gets the total and grandTotal gets VAT.
                    invsum.documentId = mCursor.getInt(mCursor.getColumnIndex("idOrder"));
                    invsum.customerId = mCursor.getInt(mCursor.getColumnIndex("idCustomer"));
                    invsum.siteId = mCursor.getInt(mCursor.getColumnIndex("ItemCount"));
                    invsum.customerCode = mCursor.getString(mCursor.getColumnIndex("StartTime"));
                    invsum.customerName = mCursor.getString(mCursor.getColumnIndex("EndTime"));
                    invsum.itemCount = mCursor.getInt(mCursor.getColumnIndex("FactorType"));

                    invsum.lineCount = mCursor.getInt(mCursor.getColumnIndex("DueKind"));
                    invsum.priority = mCursor.getInt(mCursor.getColumnIndex("Emergency"));
                    invsum.reference = mCursor.getString(mCursor.getColumnIndex("content"));
                    invsum.remarks = mCursor.getString(mCursor.getColumnIndex("LatitudePoint"));
                    invsum.address = mCursor.getString(mCursor.getColumnIndex("LongitudePoint"));
                    invsum.unitPrice = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("OrderTotalPrice")));
                    invsum.grandTotal = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("VAT")));
                    // otherDiscount, totalDiscount and ExtraFields are read only when not NULL. A
                    // NULL leaves taxAmount, subtotal or sourceCode at the value SalesDocument
                    // starts with.
                    if (!mCursor.isNull(mCursor.getColumnIndex("otherDiscount")))
                        invsum.taxAmount = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("otherDiscount")));
                    if (!mCursor.isNull(mCursor.getColumnIndex("totalDiscount")))
                        invsum.subtotal = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("totalDiscount")));
                    invsum.setText(mCursor.getString(mCursor.getColumnIndex("Uniqenumber")));
                    invsum.setAlternateText(mCursor.getString(mCursor.getColumnIndex("GeneralCode")));
                    invsum.sequence = mCursor.getInt(mCursor.getColumnIndex("idAnbar"));
                    invsum.sendStatusCode = mCursor.getInt(mCursor.getColumnIndex("IsSent"));
                    invsum.subtitle = mCursor.getString(mCursor.getColumnIndex("ErpStatus"));

                    if (!mCursor.isNull(mCursor.getColumnIndex("ExtraFields")))
                        invsum.sourceCode = mCursor.getString(mCursor.getColumnIndex("ExtraFields"));
                    items.get(i).items.add(invsum);

                } while (mCursor.moveToNext());

            }
            mCursor.close();
        }
        if (mCursor != null)
            mCursor.close();
        return items;
    }

    /**
     * Returns true when at least one non-deleted order row exists for the customer. The rows are
     * counted through the cursor rather than in SQL.
     */
    public boolean hasOrdersForCustomer(int customerId) {
        String sql = "select idCustomer from " + tableName + " where isDeleted = 0 and idCustomer = " + customerId;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        boolean hasOrdersForCustomer = cursor.getCount() > 0;
        cursor.close();
        return hasOrdersForCustomer;
    }

    @Override
    public void clearTable() {
        // Clears the table only for admin users; for any other user it does nothing. A failure in
        // the base clearTable is printed and swallowed.
        if (AppHelper.isAdminUser()) {
            try {
                super.clearTable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every detail row of the order from both databases. whereClause and columnNames are
     * shared fields that many methods overwrite, so each caller sets them immediately before use,
     * as done here.
     */
    public void deleteOrderDetails(int docId) {
        whereClause = "idOrder=?";
        columnNames = intToSelectionArgs(docId);
        deleteFromBothDatabases("tblOrdersDetails", whereClause, columnNames);
    }

    /**
     * Returns the customer id only when the order's customer row exists in tblCustomers. A missing
     * order or a missing customer gives 0.
     */
    public int getCustomerIdByOrder(int orderIddd) {
        String query = " select [tblCustomers].[idCustomer]  from tblCustomers " +
                " where  idcustomer   =(select idCustomer from tblOrders " +
                "    where idOrder =" + orderIddd + ") ";
        Cursor cursor1 = getReadableDatabase().rawQuery(query, null);
        int mystring = 0;
        if (cursor1.moveToFirst())
            mystring = cursor1.getInt(0);
        if (cursor1 != null && !cursor1.isClosed())
            cursor1.close();
        return mystring;
    }

    /**
     * Same lookup as getCustomerIdByOrder but returns the customer name. Returns an empty string
     * when nothing matches.
     */
    public String getCustomerNameByOrder(int orderIddd) {
        String query = " select [tblCustomers].[CustomerName]  from tblCustomers " +
                " where  idcustomer   =(select idCustomer from tblOrders " +
                "    where idOrder =" + orderIddd + ") ";
        Cursor cursor1 = getReadableDatabase().rawQuery(query, null);
        String mystring = "";
        if (cursor1.moveToFirst())
            mystring = cursor1.getString(0);
        cursor1.close();
        return mystring;
    }

    /**
     * Reads from tblOrders only. Calling getOrderByIdAndSource with true reads the delivery table
     * instead.
     */
    public SalesDocument getOrder(int docId) {
        return getOrderByIdAndSource(docId, false);
    }

    /**
     * Builds the JSON payload for one order: the order with the given unique number,
     * or for "*" the first unsent order. The order is marked as being sent (isSent = 2).
     *
     * @param uniqueNumber unique number of the order, or "*"
     * @return JSON array with the order, its details and payments
     */
    public String parseSendResponse(String uniqueNumber) throws JSONException {

        JSONArray returnedvalue = new JSONArray();

        SQLiteDatabase db = getReadableDatabase();
        // 'where 1=1' lets both branches append their filter with ' and ...'. A real unique number
        // is bound as a query argument, '*' filters by isSent = 0, and 'limit 1' limits the result
        // to a single order in both cases.
        String querymaster = "select *  from " + ordersTable + " where 1=1 ";
        String[] queryArgs = null;
        Cursor orderscursor = null;
        // A null uniqueNumber or a failed query is caught here. orderscursor then stays null and
        // the method returns an empty JSON array.
        try {
            if (!uniqueNumber.equals("*")) {
                querymaster = querymaster + " and Uniqenumber  = ?";
                queryArgs = new String[]{uniqueNumber};
            } else
                querymaster = querymaster + " and isSent = 0 ";
            querymaster = querymaster + " limit 1";
            orderscursor = db.rawQuery(querymaster, queryArgs);
            orderscursor.moveToFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (orderscursor != null && orderscursor.moveToFirst())
            do {

                JSONObject dataa = new JSONObject();

                try {

                    int orderIdd = orderscursor.getInt(orderscursor.getColumnIndex("idOrder"));
                    // The row is marked isSent = 2 in both databases before its payload is built.
                    // If building fails later with a JSONException, the order stays in the sending
                    // state rather than returning to unsent.
                    ContentValues cv1 = new ContentValues();
                    cv1.put("isSent", 2);
                    updateInBothDatabases(tableName, cv1, "idOrder = ?", intToSelectionArgs(orderIdd), false);
                    String uniquenumb = orderscursor.getString(orderscursor.getColumnIndex("Uniqenumber"));
                    String anbar = orderscursor.getString(orderscursor.getColumnIndex("idAnbar"));

                    // Positive ids are sent under 'idOrder'. Zero and negative ids, which
                    // nextLocalOrderId hands out for local orders, are sent under 'localid'.
                    String idKey = "idOrder";
                    if (orderIdd > 0)
                        idKey = "idOrder";
                    else
                        idKey = "localid";

                    // Admin users send the order as delivered (status 1000) with EndTime as the
                    // delivery date, and add StartTime and EndTime only for local orders (negative
                    // id). Other users always send StartTime and EndTime.
                    if (AppHelper.isAdminUser()) {

                        dataa.put("idStatusDelivery", STATUS_DELIVERED);
                        dataa.put("deliveryDate", orderscursor.getString(orderscursor.getColumnIndex("EndTime")));

                        if (orderIdd < 0) {
                            dataa.put("StartTime", orderscursor.getString(orderscursor.getColumnIndex("StartTime")));
                            dataa.put("EndTime", orderscursor.getString(orderscursor.getColumnIndex("EndTime")));
                        }

                    } else {
                        dataa.put("EndTime", orderscursor.getString(orderscursor.getColumnIndex("EndTime")));
                        dataa.put("StartTime", orderscursor.getString(orderscursor.getColumnIndex("StartTime")));

                    }

                    // Content is left out in delivery mode. OtherDiscount is added only when the
                    // column exists, and Emergency falls back to 0 when its column is missing.
                    if (!deliveryMode)
                        dataa.put("Content", orderscursor.getString(orderscursor.getColumnIndex("content")));
                    if (orderscursor.getColumnIndex("otherDiscount") != -1) {
                        dataa.put("OtherDiscount", orderscursor.getString(orderscursor.getColumnIndex("otherDiscount")));
                    }

                    if (orderscursor.getColumnIndex("Emergency") != -1) {
                        dataa.put("Emergency", orderscursor.getInt(orderscursor.getColumnIndex("Emergency")));
                    } else
                        dataa.put("Emergency", 0);

                    // A warehouse id that is null or '0' is not sent. In delivery mode,
                    // AnbarAgentDb.defaultForceReserve is sent in its place.
                    if (anbar != null && !anbar.equals("0"))
                        dataa.put("idAnbar", anbar);
                    else if (deliveryMode) {

                        AppHelper.getAppConfig().getCurrentUser();
                        dataa.put("idAnbar", AnbarAgentDb.defaultForceReserve);

                    }

                    dataa.put(idKey, orderscursor.getString(orderscursor.getColumnIndex("idOrder")));
                    dataa.put("idCustomer", orderscursor.getString(orderscursor.getColumnIndex("idCustomer")));
                    dataa.put("DueKind", orderscursor.getString(orderscursor.getColumnIndex("DueKind")));

                    dataa.put("LatitudePoint", orderscursor.getString(orderscursor.getColumnIndex("LatitudePoint")));
                    dataa.put("LongitudePoint", orderscursor.getString(orderscursor.getColumnIndex("LongitudePoint")));

                    dataa.put("FactorType", orderscursor.getString(orderscursor.getColumnIndex("FactorType")));
                    dataa.put("VAT", orderscursor.getString(orderscursor.getColumnIndex("VAT")));
                    dataa.put("GeneralCode", orderscursor.getString(orderscursor.getColumnIndex("GeneralCode")));
                    dataa.put("ExtraFields", orderscursor.getString(orderscursor.getColumnIndex("ExtraFields")));

                    dataa.put("Uniqenumber", uniquenumb);
                    dataa.put("deviceLog", orderscursor.getString(orderscursor.getColumnIndex("devicelog")));
                    dataa.put("orderedByPhone", orderscursor.getInt(orderscursor.getColumnIndex("orderedByPhone")));

                    JSONArray datadetail = new JSONArray();

                    // Detail lines come from the check-in store by unique number. orderQuantity
                    // sums their quantities to give the header's item count.
                    ArrayList<PricedItem> orderDetails = AppHelper.getCheckInStore().getDetailsByUniqueNumber(uniquenumb);

                    int orderQuantity = 0;

                    for (PricedItem ol : orderDetails) {

                        JSONObject datadetail1 = new JSONObject();
                        // Admin users put the line price and discount under deliveryPrice and
                        // deliveryDiscount; other users put them under TotalPrice and Discount.
                        String disctountKey = "TotalPrice";
                        String orderTotalPrice = "ProductPrice";
                        if (AppHelper.isAdminUser()) {
                            orderTotalPrice = "deliveryPrice";
                            disctountKey = "deliveryDiscount";
                        } else {
                            orderTotalPrice = "TotalPrice";
                            disctountKey = "Discount";


                        }


                        datadetail1.put("idProduct", ol.categoryId);
                        // idBarcode, idUnit and CountInUnit are sent only when non-zero. Line ids
                        // follow the same rule as the header: negative ids go as localid, positive
                        // ones as idOrderDetail, and 0 as neither.
                        if (ol.unitId != 0)
                            datadetail1.put("idBarcode", ol.unitId);
                        if (ol.itemId < 0)
                            datadetail1.put("localid", ol.itemId);
                        if (ol.itemId > 0)
                            datadetail1.put("idOrderDetail", ol.itemId);

                        // Admin users send the quantity as the delivered counts, and also as
                        // ProductCount for local orders. Other users send only ProductCount.
                        if (AppHelper.isAdminUser()) {
                            datadetail1.put("ProductCountDeliverd", ol.quantity);
                            datadetail1.put("deliveryCount", ol.quantity);
                            if (orderIdd < 0)
                                datadetail1.put("ProductCount", ol.quantity);


                        } else
                            datadetail1.put("ProductCount", ol.quantity);

                        orderQuantity += ol.quantity;
                        if (ol.uom == null)
                            datadetail1.put("ProductDescription", "");
                        else
                            datadetail1.put("ProductDescription", ol.uom);

                        datadetail1.put("ProductPrice", ol.unitPrice);
                        if (ol.stock != 0)
                            datadetail1.put("idUnit", ol.stock);
                        if (ol.packSize != 0)
                            datadetail1.put("CountInUnit", ol.packSize);
                        // When a pack holds more than one item, the line total is divided by the
                        // pack size to four decimals, rounding down: a total of 1000 with packSize
                        // 3 is sent as 333.3333. A pack size of 0 or 1 sends the total unchanged.
                        if (ol.packSize > 1) {
                            datadetail1.put(orderTotalPrice, ol.getTotal()
                                    .divide(new BigDecimal(ol.packSize), 4, RoundingMode.DOWN));
                        } else
                            datadetail1.put(orderTotalPrice, ol.getTotal());

                        // For local orders of admin users, TotalPrice is also sent, computed the
                        // same way, next to the deliveryPrice key.
                        if (AppHelper.isAdminUser() && orderIdd < 0) {
                            if (ol.packSize > 1) {
                                datadetail1.put("TotalPrice", ol.getTotal().divide(new BigDecimal(ol.packSize), 4, RoundingMode.DOWN));
                            } else
                                datadetail1.put("TotalPrice", ol.getTotal());
                        }
                        // Offer fields are sent only for lines with a batch id: idOffer,
                        // FreeNumber taken from line, and DueKind taken from sortOrder.
                        if (ol.batchId != 0) {
                            datadetail1.put("idOffer", ol.batchId);
                            datadetail1.put("FreeNumber", ol.line);
                            datadetail1.put("DueKind", ol.sortOrder);
                        }

                        // discountPercent is sent as the discount, taxPercent as VAT, and a null
                        // taxName becomes an empty ExtraFields.
                        datadetail1.put(disctountKey, ol.discountPercent.toString());
                        datadetail1.put("VAT", ol.taxPercent);
                        datadetail1.put("ExtraFields", ol.taxName != null ? ol.taxName : "");

                        datadetail.put(datadetail1);

                    }

                    // Header totals come from OrderTotalFinalPrice. getColumnIndexOrThrow throws
                    // IllegalArgumentException when that column is missing, and the JSONException
                    // catch below does not handle it.
                    if (AppHelper.isAdminUser()) {
                        dataa.put("ItemCountDeliverd", orderQuantity);
                        dataa.put("deliveryPrice", orderscursor.getString(orderscursor.getColumnIndexOrThrow("OrderTotalFinalPrice")));
                        if (orderIdd < 0) {
                            dataa.put("ItemCount", orderQuantity);
                            dataa.put("OrderTotalPrice", orderscursor.getString(orderscursor.getColumnIndexOrThrow("OrderTotalFinalPrice")));

                        }

                    } else {
                        dataa.put("ItemCount", orderQuantity);
                        dataa.put("OrderTotalPrice", orderscursor.getString(orderscursor.getColumnIndexOrThrow("OrderTotalFinalPrice")));

                    }

                    dataa.put("Orderdetail", datadetail);

                    // payment
                    JSONArray pays = new JSONArray();
                    // Payments are looked up by unique number and sent with their local id.
                    // onPageSent later replaces each local payment id with the server's
                    // idOrderPayment.
                    ArrayList<PaymentLine> arrPayment2 = AppHelper.getProductStore().getPaymentsByUnique(uniquenumb);
                    for (int p = 0; p < arrPayment2.size(); p++) {

                        JSONObject payy = new JSONObject();
                        payy.put("idOrderPaymentType", arrPayment2.get(p).paymentTypeId);
                        payy.put("localid", arrPayment2.get(p).localId);
                        payy.put("Amount", arrPayment2.get(p).amount);
                        payy.put("Description", arrPayment2.get(p).description);
                        payy.put("Info", arrPayment2.get(p).info);

                        pays.put(payy);

                    }
                    dataa.put("Orderpayment", pays);

                    returnedvalue.put(dataa);

                } catch (JSONException e) {
                    // A JSON failure skips only this order, which was already marked isSent = 2
                    // above.
                    e.printStackTrace();

                }


            } while (orderscursor.moveToNext());

        // toString(1) indents the JSON by one space per level. When no order matches, the result
        // is an empty array.
        String x = returnedvalue.toString(1);
        if (orderscursor != null && !orderscursor.isClosed())
            orderscursor.close();
        return x;
    }

    /**
     * Looks up the order by unique number and returns the pay type name for its DueKind. Any
     * failure, including a missing order, gives an empty string.
     */
    public String getMaxVersion(String uniqqq) {
        try {
            SalesDocument doc = loadOrderByUniqueNumber(uniqqq);

            return AppHelper.getCatalogStore().getPayType(doc.lineCount).name;

        } catch (Exception ex) {

            return "";

        }

    }

    /**
     * Returns two strings for one day: the total seconds spent in type 5 activities starting on
     * that date, and the number of distinct customers with any activity on it. The defaults '' and
     * '0' remain only if a query returns no row.
     */
    public ArrayList<String> buildFormEntity(String date) {

        ArrayList<String> lstEntity = new ArrayList<>();
        lstEntity.add("");
        lstEntity.add("0");

        // strftime('%s') gives Unix seconds, so two activities of 600 and 900 seconds sum to 1500.
        // An aggregate always yields one row; when nothing matches, the sum is NULL and getInt
        // reads it as 0, so the first entry becomes '0'. The second query compares the first ten
        // characters, so date must be the plain date part.
        String[] queries = {"select sum(strftime('%s',endtime) - strftime('%s',starttime)) as  sec  from [tblActivity] where type = 5 and starttime like ? ",
                "select count (*) from (select idcustomer from [tblActivity] where  substr(starttime,0,11) =   ? group by idcustomer ) "
        };

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(queries[0].toString(), new String[]{date + "%"});
        if (cursor.moveToFirst())
            lstEntity.set(0, String.valueOf(cursor.getInt(0)));
        Cursor cursor1 = db.rawQuery(queries[1].toString(), new String[]{date});
        if (cursor1.moveToFirst())
            lstEntity.set(1, String.valueOf(cursor1.getInt(0)));
        cursor.close();
        cursor1.close();
        return lstEntity;
    }

    /**
     * Deletes only the header row from the delivery table. Its detail rows in
     * tblOrdersDetailsDeliveryForce are left in place.
     */
    public void deleteDeliveryForce(String unique) {
        execSql("DELETE FROM tblOrdersDeliveryForce where Uniqenumber='" + unique + "'");
    }

    /**
     * Same as getCustomerIdByOrder, but keyed by unique number, which is bound as a query
     * argument. Returns 0 when nothing matches.
     */
    public int getCustomerIdByUniqueNumber(String uniqueNmb) {
        String query = " select [tblCustomers].[idCustomer]  from tblCustomers " +
                " where  idcustomer   =(select idCustomer from tblOrders " +
                "    where Uniqenumber = ?) ";
        Cursor cursor1 = getReadableDatabase().rawQuery(query, new String[]{uniqueNmb});
        int mystring = 0;
        if (cursor1.moveToFirst())
            mystring = cursor1.getInt(0);
        if (cursor1 != null && !cursor1.isClosed())
            cursor1.close();
        return mystring;
    }

    public SalesDocument getOrderByUniqueNumber(String uniqueNumber) {
        return getOrderByUniqueNumberAndSource(uniqueNumber, false);
    }

    /**
     * Uses an inner join with tblproducts, so lines whose product is not in tblproducts are left
     * out. The first six columns are passed to PricedItem in select order, and the product name,
     * aliased kala, becomes description.
     */
    public ArrayList<PricedItem> getOrderDetailsByUniqueNumber(String uniqueNumberr) {
        ArrayList<PricedItem> orderDetails = new ArrayList<PricedItem>();

        Cursor cursor = getReadableDatabase().rawQuery("select  A.idOrder, A.idProduct,A.idBarcode,A.ProductCountConfirmed ,A.ProductDescription,A.ProductPrice, B.name   as  kala  from " + ordersDetailsTable + " A inner join tblproducts b on  A.idProduct = B.idProduct where A.UniqeNumber= ?", new String[]{uniqueNumberr});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                PricedItem orderDetail = new PricedItem(cursor.getInt(0), cursor.getInt(1),
                        cursor.getInt(2), cursor.getInt(3), cursor.getString(4), AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("ProductPrice"))));
                String product_name = cursor.getString(cursor.getColumnIndex("kala"));
                orderDetail.description = product_name;
                orderDetails.add(orderDetail);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return orderDetails;
    }

    /**
     * Returns the first order with this unique number, or null. readOrders closes the cursor.
     */
    public SalesDocument loadOrderByUniqueNumber(String uniqueNumber) {
        String query = " Select * from " + ordersTable + " where UniqeNumber  = ?";
        Cursor msgCursor = getReadableDatabase().rawQuery(query, new String[]{uniqueNumber});
        ArrayList<SalesDocument> lstOrder = readOrders(msgCursor);

        if (lstOrder != null && lstOrder.size() > 0) {
            return lstOrder.get(0);
        } else
            return null;
    }

    /**
     * Sets isSent = 2, the same in-progress value that parseSendResponse writes. getCountNotSent
     * and the date summaries count this value as not sent.
     */
    public void markSending(String uniqueNumber)
    {
        String query = "update " + ordersTable + " set isSent=2 where uniqenumber='" + uniqueNumber + "'";
        execSql(query);
    }

    /**
     * Builds a numeric code by joining four parts. First, the session versionId left-padded to
     * four digits. Second, the fourth digit of the current date with '/' removed. Third, the
     * number at characters 5-6 times 35 plus the number at characters 7-8, so 5 and 17 give 192.
     * Fourth, the date-time string from position 11 onward with colons removed, so 10:30:45 gives
     * 103045. With versionId 12 and fourth digit d, the result is 0012, d, 192 and 103045 run
     * together. Any failure is logged and yields an empty string.
     */
    public String computeChecksum() {
        try {
            String codeDevice = "";

            if (!TextUtils.isEmpty(AppHelper.getSessionStore().getCurrentSession().versionId))
                codeDevice = padLeft(AppHelper.getSessionStore().getCurrentSession().versionId, 4);

            // An empty or null versionId contributes nothing. replaceAll also removes any literal
            // 'null' text from the padded value.
            codeDevice = codeDevice.replaceAll("null", "");
            String current = AppHelper.imageLoader.currentDate().replace("/","");
            String devideNumber = current.substring(3, 4);
            int tagrib = AppUtils.parseIntOrZero(current.substring(4, 6)) * 35 + AppUtils.parseIntOrZero(current.substring(6, 8));
            String saat_date = AppHelper.imageLoader.getCurrentDateTime().substring(11).replace(":", "");// time without ':'
            return codeDevice + devideNumber + tagrib + saat_date;
        } catch (Exception ex) {
            AppHelper.getErrorLogger().logError(ex, ex.getStackTrace(), "classorder,GenareteGeneralCode", 0);
            return "";
        }


    }

    /**
     * The unique number is the session versionId, a hyphen, then
     * AppHelper.currentTimeMillisSafe(); versionId 12 gives '12-' followed by the millisecond
     * value.
     */
    public String buildUniqueNumber() {
        return AppHelper.getSessionStore().getCurrentSession().versionId + "-" + AppHelper.currentTimeMillisSafe();
    }

    /**
     * Reads from tblOrders only and returns null when no row matches.
     */
    public SalesDocument getOrderById(int orderId) {
        return readOrderById(orderId, false);
    }

    /**
     * Prepends zeros until the string reaches size, so '12' with size 4 becomes '0012'. A string
     * already at or above size is returned unchanged because the loop does not run.
     */
    private String padLeft(String mystr, int size) {
        if (mystr.length() == size) {
            return mystr;
        } else {
            int n = mystr.length();
            for (int i = n; i < size; i++) {
                mystr = "0" + mystr;
            }

            return mystr;
        }

    }

    /**
     * Inserts a new order header under the next negative local id, writes that id into
     * entOrder.documentId and returns it. Fields map to columns as in readOrders: subtotal to
     * totalDiscount, taxAmount to otherDiscount, grandTotal to VAT, signature to duedate and
     * urgent to orderedByPhone. IsSent and overDuedate both start at 0.
     */
    public int insertOrder(SalesDocument entOrder, ArrayList<OrderLine> lstOrderDetail) {
        int nextId = nextLocalOrderId();
        entOrder.documentId = nextId;

        // remarks and address hold the latitude and longitude columns. The literal text 'null' in
        // either one is stored as an empty string.
        if (entOrder.remarks != null && !TextUtils.isEmpty(entOrder.remarks)) {
            if (entOrder.remarks.equals("null"))
                entOrder.remarks = "";
        }

        if (entOrder.address != null && !TextUtils.isEmpty(entOrder.address)) {
            if (entOrder.address.equals("null"))
                entOrder.address = "";
        }
        try {
            calculateDueDate(lstOrderDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // orderTotalPriceWithDiscount = unitPrice - (subtotal + taxAmount), and
        // OrderTotalFinalPrice adds grandTotal to it when grandTotal is positive. For unitPrice
        // 10000, subtotal 1000, taxAmount 500 and grandTotal 765, this gives 8500 and 9265. A
        // grandTotal of 0 or less leaves the final price at 8500.
        BigDecimal totalPriceWithoutTaxAndDiscount = entOrder.unitPrice.subtract(entOrder.subtotal.add(entOrder.taxAmount));
        BigDecimal totalPriceWithoutDiscount = new BigDecimal(0);
        try {
            if (entOrder.grandTotal.compareTo(BigDecimal.ZERO) > 0)
                totalPriceWithoutDiscount = entOrder.grandTotal;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        BigDecimal totalPriceFinal = totalPriceWithoutTaxAndDiscount.add(totalPriceWithoutDiscount);

        ContentValues cv = new ContentValues();
        cv.put("idOrder", nextId);
        cv.put("idCustomer", entOrder.customerId);
        cv.put("ItemCount", entOrder.siteId);
        cv.put("StartTime", entOrder.customerCode);
        cv.put("EndTime", entOrder.customerName);
        cv.put("FactorType", entOrder.itemCount);
        cv.put("DueKind", entOrder.lineCount);
        cv.put("Emergency", entOrder.priority);
        cv.put("content", entOrder.reference);
        cv.put("LatitudePoint", entOrder.remarks);
        cv.put("LongitudePoint", entOrder.address);
        cv.put("OrderTotalPrice", entOrder.unitPrice.toString());
        cv.put("Uniqenumber", entOrder.getText());
        cv.put("idAnbar", entOrder.sequence);
        cv.put("IsSent", 0);
        cv.put("VAT", entOrder.grandTotal.toString());
        cv.put("devicelog", entOrder.deliveryAddress);
        cv.put("GeneralCode", entOrder.getDisplayText());
        cv.put("totalDiscount", entOrder.subtotal.toString());
        cv.put("otherDiscount", entOrder.taxAmount.toString());
        cv.put("orderTotalPriceWithDiscount", totalPriceWithoutTaxAndDiscount.toString());
        cv.put("OrderTotalFinalPrice", totalPriceFinal.toString());
        cv.put("ExtraFields", entOrder.sourceCode);
        cv.put("duedate", entOrder.signature);
        cv.put("overDuedate", 0);
        cv.put("orderedByPhone", entOrder.urgent ? 1 : 0);
        insertInBothDatabases(ordersTable, cv);
        return nextId;

    }


    /**
     * Lists the customer's unsent orders that are not FactorType 2 and still have an amount left
     * to pay. readTasvieh puts the order total in paidPrice and the summed paidprice from
     * tasviehinvoicedetails in totalPrice; the loop below turns paidPrice into the remainder.
     */
    public ArrayList<TasviehSummary> buildMultipartEntityTasvieh(int idCustomer) {
        ArrayList<TasviehSummary> result = new ArrayList<TasviehSummary>();

        String query = "select tblorders.orderTotalPrice as  price , A.p as paid  , tblorders .* from tblorders " +

                "left  join  (select sum(paidprice)  as p , idorder  from tasviehinvoicedetails  group by idorder ) A on tblorders.idOrder  =  A.idorder " +

                "\twhere  tblorders.idCustomer =" + idCustomer + " and tblorders.FactorType <> 2 and isSent = 0";
        SQLiteDatabase db = getReadableDatabase();

        Cursor mCursor = db.rawQuery(query, null);
        result = readTasvieh(mCursor);


        for (int i = 0; i < result.size(); i++) {

            // The remainder is total minus paid. For a total of 500, paying 200 keeps the entry
            // with 300, while paying 500 or more removes it. After a removal, i-- makes the loop
            // revisit the index that now holds the next entry.
            result.get(i).paidPrice = result.get(i).paidPrice.subtract(result.get(i).totalPrice);

            if (result.get(i).paidPrice.compareTo(BigDecimal.ZERO) == 0 ||
                    result.get(i).paidPrice.compareTo(BigDecimal.ZERO) == -1) {
                result.remove(i);
                i--;
            }
        }


        return result;
    }


    /**
     * Deletes every order of the customer together with its related rows. The child tables are
     * cleared first, order by order, because their ids come from the orders query; deleting the
     * orders first would leave nothing to find them by. Custom field rows are removed only for the
     * order form type.
     */
    public void deleteCustomerOrders(int idCustomer) {
        Cursor cursorOrdersOfCustomer = getReadableDatabase().query(tableName, new String[]{"idOrder"}, "idCustomer = ?",
                intToSelectionArgs(idCustomer), null, null, null);

        if (cursorOrdersOfCustomer != null && cursorOrdersOfCustomer.moveToFirst()) {
            do {
                int idOrder = cursorOrdersOfCustomer.getInt(0);

                deleteFromBothDatabases(AppHelper.getCheckInStore().tableName, "idOrder = ?", intToSelectionArgs(idOrder));
                deleteFromBothDatabases(AppHelper.getProductStore().tableName, "idOrder = ?", intToSelectionArgs(idOrder));
                deleteFromBothDatabases(AppHelper.getCustomerFieldStore().tableName, "idReferance = ? and formType = ?",
                        new String[]{String.valueOf(idOrder), String.valueOf(CustomFieldStructureTable.FORM_ORDER)});
            } while (cursorOrdersOfCustomer.moveToNext());
        }
        if (cursorOrdersOfCustomer != null && !cursorOrdersOfCustomer.isClosed())
            cursorOrdersOfCustomer.close();
        deleteFromBothDatabases(tableName, "idCustomer = ?", intToSelectionArgs(idCustomer));
    }

    public boolean isDeliveryStatus(int status) {
        return (status == STATUS_DELIVERED || status == STATUS_CANCELLED || status == STATUS_PARTIAL);
    }

    /**
     * Given an order ID, returns line items of given Order
     */
    public ArrayList<PricedItem> getOrderDetailsByOrderId(int orderId) {
        ArrayList<PricedItem> orderDetails = new ArrayList<PricedItem>();

        // Uses the same join and column order as getOrderDetailsByUniqueNumber but filters by
        // idOrder. Lines whose product is missing from tblproducts are left out.
        Cursor cursor = getReadableDatabase().rawQuery("select  A.idOrder, A.idProduct,A.idBarcode,A.ProductCountConfirmed ,A.ProductDescription,A.ProductPrice, B.name   as  kala  from " + ordersDetailsTable + " A inner join tblproducts b on  A.idProduct = B.idProduct where A.idOrder=" + orderId, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                PricedItem orderDetail = new PricedItem(cursor.getInt(0), cursor.getInt(1),
                        cursor.getInt(2), cursor.getInt(3), cursor.getString(4), AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("ProductPrice"))));
                String product_name = cursor.getString(cursor.getColumnIndex("kala"));
                orderDetail.description = product_name;
                orderDetails.add(orderDetail);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return orderDetails;
    }

    /**
     * Maps rows of the price/paid query to TasviehSummary. paidPrice gets the 'price' alias (the
     * order total), code gets EndTime, name gets GeneralCode, description gets duedate and status
     * gets overDuedate. The cursor is always closed; on an exception the error is logged and the
     * rows read so far are returned.
     */
    private ArrayList<TasviehSummary> readTasvieh(Cursor mCursor) {
        ArrayList<TasviehSummary> lstOrder = new ArrayList<TasviehSummary>();
        try {

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        TasviehSummary entOrder = new TasviehSummary();
                        boolean completed;

                        entOrder.isSent = mCursor.getInt(mCursor.getColumnIndex("IsSent")) == 1;
                        entOrder.customerId = (mCursor.getInt(mCursor.getColumnIndex("idCustomer")));
                        entOrder.id = mCursor.getInt(mCursor.getColumnIndex("idOrder"));
                        entOrder.paidPrice = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("price")));
                        entOrder.uniqueNumber = mCursor.getString(mCursor.getColumnIndex("Uniqenumber"));
                        entOrder.code = mCursor.getString(mCursor.getColumnIndex("EndTime"));
                        entOrder.name = mCursor.getString(mCursor.getColumnIndex("GeneralCode"));
                        entOrder.description = mCursor.getString(mCursor.getColumnIndex("duedate"));
                        entOrder.status = mCursor.getInt(mCursor.getColumnIndex("overDuedate"));
                        // For unsent orders, totalPrice is the summed payments ('paid') and the
                        // balance is total minus paid, scaled to AppConfig2.decimalPlaces. Sent
                        // orders start from the row's paidPrice column instead.
                        if (!entOrder.isSent) {
                            entOrder.totalPrice = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("paid")));
                            entOrder.balancePrice = entOrder.paidPrice.subtract(entOrder.totalPrice).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
                            completed = false;
                        } else {
                            entOrder.totalPrice = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("paidPrice")));
                            entOrder.balancePrice = entOrder.paidPrice.subtract(entOrder.totalPrice).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
                            completed = mCursor.getInt(mCursor.getColumnIndex("tasviehCompleted")) == 1;
                            // For a sent order not yet marked tasviehCompleted, a zero balance or
                            // a zero paidPrice falls back to the summed payments. Example: total
                            // 1000, paidPrice 0 and payments of 400 first give balance 1000; the
                            // zero totalPrice then switches totalPrice to 400, giving balance 600.
                            if (!completed) {
                                if (entOrder.balancePrice == null || entOrder.balancePrice.compareTo(BigDecimal.ZERO) == 0) {
                                    entOrder.totalPrice = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("paid")));
                                    entOrder.balancePrice = entOrder.paidPrice.subtract(entOrder.totalPrice).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
                                }
                                if (entOrder.totalPrice == null || entOrder.totalPrice.compareTo(BigDecimal.ZERO) == 0) {
                                    entOrder.totalPrice = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("paid")));
                                    entOrder.balancePrice = entOrder.paidPrice.subtract(entOrder.totalPrice).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
                                }
                            }
                        }

                        lstOrder.add(entOrder);
                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppHelper.getErrorLogger().logError(ex, ex.getStackTrace(), "convert to object order ", 1);

        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return lstOrder;
    }

    /**
     * Sets lastcustomerordercount on every product to the sum of ProductCountConfirmed over all of
     * this customer's order lines for that product. ifnull makes it 0 for products the customer
     * never ordered.
     */
    public void updateProductLastOrderCount(int idCustomer) {
        String updateQuery = "update tblProducts  set  lastcustomerordercount = (select ifnull(sum(ProductCountConfirmed),0) from [tblOrdersDetails]" +
                "inner join [tblOrders]  on [tblOrdersDetails].idOrder = [tblOrders].idOrder   where tblOrdersDetails.idproduct=tblProducts.idproduct " +
                " and  idCustomer=" + idCustomer + "  ) ";
        execSql(updateQuery);
    }

    /**
     * Returns a due date from the average of product due days, weighted by each line's amount.
     * Lines at exactly 100% discount and lines whose product is not found are left out. Example:
     * base amounts of 1000 at 30 days and 3000 at 10 days give (30000 + 30000) / 4000 = 15 days.
     */
    private String calculateDueDate(ArrayList<OrderLine> lstOrderDetail) {
        BigDecimal sumMultiplies = BigDecimal.ZERO;
        BigDecimal sumAmounts = sumMultiplies;
        for (int i = 0; i < lstOrderDetail.size(); i++) {
            OrderLine det = lstOrderDetail.get(i);
            if (det.discountRate.compareTo(new BigDecimal(100)) == 0 || lstOrderDetail.get(i) == null)
                continue; // skip lines with 100% discount

            CartItem p = AppHelper.getLocalDb().getProductById(lstOrderDetail.get(i).sortOrder);
            if (p != null) {
                sumMultiplies = sumMultiplies.add(lstOrderDetail.get(i).calcBaseAmount().multiply(new BigDecimal(p.dueDate)));
                sumAmounts = sumAmounts.add(lstOrderDetail.get(i).calcBaseAmount());
            }
        }


        // When no amount was counted (empty list, or every line skipped), the current date-time is
        // returned unchanged, which also avoids dividing by zero.
        if (sumAmounts.compareTo(BigDecimal.ZERO) == 0) {
            return AppHelper.imageLoader.getCurrentDateTime();
        }

        // The average is rounded to whole days with AppConstants.roundingMode.
        int days = sumMultiplies.divide(sumAmounts, 0, AppConstants.roundingMode).intValue();
        jalali.calendar.util.DateHelper tomorrow = new jalali.calendar.util.DateHelper();
        // Today's date is converted with toPersian and split at positions 0-4, 5-7 and 8 onward
        // into the three numbers passed to setDate, before the days are added.
        String mydate = AppHelper.imageLoader.getToday();
        mydate = AppHelper.imageLoader.toPersian(mydate);
        tomorrow.setDate(AppUtils.parseIntOrZero(mydate.substring(0, 4)), AppUtils.parseIntOrZero(mydate.substring(5, 7)),
                AppUtils.parseIntOrZero(mydate.substring(8)));
        tomorrow.add(5, days);

        String result = tomorrow.toDateString().substring(0, 10);
        // With useDateOnly, the first ten characters of the helper's date are returned. Otherwise
        // the date is converted with toGregorian and given the time 23:59:59.
        if (AppConfig2.useDateOnly)
            return result;
        result = AppHelper.imageLoader.toGregorian(result).split(" ")[0] + " 23:59:59";
        return result;
    }

    /**
     * Runs after a page of orders has been sent, and does nothing when dataArray is null. First,
     * on an edit error, it rebuilds the local order from the failure response. Next, on a stock
     * error, it resets the order for resending and passes the reported stock to the basket,
     * returning early when a basket is attached. Last, for each sent order, it replaces local
     * negative ids with the server's ids in every related table.
     */
    @Override
    protected void onPageSent() {
        if (dataArray == null)
            return;

        if (editError) {
            editError = false;
            try {
                // The failure text is a JSON array; the 'data' of its first object holds the order
                // as the server returned it.
                String jsonData = failure;
                JSONArray jarray = new JSONArray(jsonData);
                JSONObject jobject = jarray.getJSONObject(0);
                JSONObject dataSended = jobject.getJSONObject("data");


                String uniqqq = dataSended.getString("Uniqenumber");
                SalesDocument currentOrder = AppHelper.getReturnStore().loadOrderByUniqueNumber(uniqqq);
                JSONArray details = dataSended.getJSONArray("Orderdetail");

                // Amounts arrive as text ending in '.0000'; stripping it lets Long.valueOf read
                // '12500.0000' as 12500. priority is forced to 1, and idAnbar is kept only if it
                // parses.
                currentOrder.siteId = Integer.valueOf(dataSended.getString("ItemCount"));
                currentOrder.unitPrice = BigDecimal.valueOf(Long.valueOf(dataSended.getString("OrderTotalPrice").replace(".0000", "")));
                currentOrder.taxAmount = BigDecimal.valueOf(Long.valueOf(dataSended.getString("OtherDiscount").replace(".0000", "")));
                currentOrder.priority = 1;
                try {
                    currentOrder.sequence = Integer.valueOf(dataSended.getString("idAnbar"));
                } catch (Exception ex) {

                }
                currentOrder.grandTotal = BigDecimal.valueOf(Long.valueOf(dataSended.getString("VAT").replace(".0000", "")));
                ArrayList<OrderLine> lstRetDet = new ArrayList<OrderLine>();
                int j = 0;
                // Each detail field is read in its own try, so a missing key leaves that field at
                // its default; countInPackage defaults to 1. count holds the server's
                // idOrderDetail.
                while (j < details.length()) {
                    OrderLine per = new OrderLine();

                    JSONObject lin = details.getJSONObject(j);
                    try {
                        per.count = lin.getInt("idOrderDetail");
                    } catch (Exception ex) {

                    }

                    try {
                        per.sortOrder = lin.getInt("idProduct");
                    } catch (Exception ex) {

                    }
                    try {
                        per.unitCount = lin.getInt("idBarcode");
                    } catch (Exception ex) {
                    }
                    try {
                        per.quantity = lin.getInt("ProductCount");
                    } catch (Exception ex) {
                    }
                    try {
                        String productDescription = lin.getString("ProductDescription").replace("null", "");
                        per.comment = productDescription;
                    } catch (Exception e) {
                    }

                    try {
                        per.unitPrice = BigDecimal.valueOf(lin.getInt("ProductPrice"));


                    } catch (Exception ex) {

                    }
                    per.countInPackage = 1;
                    try {
                        per.countInPackage = lin.getInt("CountInPackage");
                    } catch (Exception ex) {
                    }

                    try {
                        per.discountRate = new BigDecimal(lin.getString("Discount"));
                    } catch (Exception ex) {

                    }
                    try {
                        per.discountPercent = new BigDecimal(lin.getString("VAT"));
                    } catch (Exception ex) {

                    }
                    try {
                        String extrafield = lin.getString("ExtraFields").replace("null", "");
                        per.note = extrafield;
                    } catch (Exception e) {

                    }
                    // localid is read outside a try. A detail without it throws, and the outer
                    // catch logs the error and stops the whole rebuild. Otherwise, custom field
                    // values move from the local id to the server's id.
                    AppHelper.getCustomerFieldStore().updateLocalId(lin.getInt("localid"), per.count);
                    lstRetDet.add(per);
                    j = j + 1;
                }
                // Stock for the old lines is returned (reverse true) before those lines are
                // deleted, because the quantities come from them. Totals are then updated and the
                // new lines added, each taking its stock again. Every quantity is count times
                // pieces per package.
                ArrayList<OrderLine> oldOrderDetail = AppHelper.getCheckInStore().getLinesForOrder(currentOrder.documentId, false);
                int i;


                for (i = 0; i < oldOrderDetail.size(); i++) {

                    AppHelper.getWarehouseStock().
                            adjustStock(oldOrderDetail.get(i).sortOrder, oldOrderDetail.get(i).unitCount, oldOrderDetail.get(i).quantity *
                                    oldOrderDetail.get(i).countInPackage, currentOrder.sequence, true);
                }

                AppHelper.getReturnStore().updateOrderTotals(currentOrder, lstRetDet);
                AppHelper.getReturnStore().deleteOrderDetails(currentOrder.documentId);
                for (i = 0; i < lstRetDet.size(); i++) {
                    AppHelper.getReturnStore().addOrderDetail(lstRetDet.get(i), currentOrder.documentId, currentOrder.sequence, currentOrder.getText(), false);

                    AppHelper.getWarehouseStock().
                            adjustStock(lstRetDet.get(i).sortOrder, lstRetDet.get(i).unitCount, lstRetDet.get(i).quantity * lstRetDet.get(i).countInPackage, currentOrder.sequence, false);
                }
            } catch (Exception ex) {
                AppHelper.getErrorLogger().logError(ex, ex.getStackTrace(), "order edit error response", 1);
            }

        }

        // Handles a stock error while a basket is open. Response code 475 resets isSent to 0 so
        // the order can be sent again. saveOrder copies the order into tblTempOrder; outside
        // delivery mode, rollbackOrder then moves it back to the delivery table unless the basket
        // shows it as modified.
        if (stockError && basket != null) {
            try {
                JSONArray meta = new JSONArray(failure).getJSONObject(0).getJSONArray("meta");
                String uniqq = new JSONArray(failure).getJSONObject(0).getJSONObject("data").getString("Uniqenumber");
                if (AppConfig.getLastResponseCode() == 475)
                {
                    String query = "update " + ordersTable + " set isSent=0 where uniqenumber=?";
                    getWritableDatabase().execSQL(query, new Object[]{uniqq});
                }
                SalesDocument refreshOrder = AppHelper.getReturnStore().loadOrderByUniqueNumber(uniqq);
                RequestType WWW = AppHelper.getSession().getTypeByAnbar(refreshOrder.sequence);
                ArrayList<OrderLine> allOrderDetails = AppHelper.getCheckInStore().getOrderLines(refreshOrder.documentId);
                AppHelper.getReturnStore().saveOrder(refreshOrder.documentId, WWW, false);
                if (!deliveryMode) {
                    if (basket != null && !basket.isShowModified())
                        rollbackOrder(refreshOrder.getText(), refreshOrder.documentId);
                }


                // Each meta entry gives a product, a barcode and an available count; negative
                // counts become 0. A missing idUnit becomes -1, which matches any unit when
                // looking up the quantity already in the order. If no line matches, qInOrder stays
                // -1.
                for (int c = 0; c < meta.length(); c++) {
                    JSONObject jobject = meta.getJSONObject(c);
                    int bcode = jobject.getInt("idBarcode");
                    int idProduct = jobject.getInt("idProduct");
                    int count = jobject.getInt("count");
                    if (count < 0)
                        count = 0;
                    int idUnit = 0;
                    try {
                        idUnit = jobject.getInt("idUnit");
                    } catch (JSONException e) {
                        idUnit = -1;
                        e.printStackTrace();
                    }
                    int qInOrder = -1;
                    for (int b = 0; b < allOrderDetails.size(); b++) {
                        if (allOrderDetails.get(b).getDiscount() == bcode && allOrderDetails.
                                get(b).getSortOrder() == idProduct && (idUnit == -1 || allOrderDetails.get(b).getDivisible() == idUnit)) {
                            qInOrder = allOrderDetails.get(b).quantity;
                            break;
                        }
                    }

                    AppHelper.getMessageStore().updateQuantityByBarcode(idProduct, bcode, count, qInOrder, idUnit);
                }

                // The basket reference is dropped after showing the error, and also when showing
                // fails, so later pages do not reuse it.
                if (basket != null)
                    try {

                        basket.showStockError();

                        basket = null;
                    } catch (Exception ex) {
                        Log.e("error 475", ex.getMessage());
                        basket = null;
                    }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns before the id mapping below, so this page's ids are not written back.
            stockError = false;
            return;

        } else if (stockError && basket == null) {
            // Handles a stock error with no basket: only the resend reset is done. If the failure
            // text cannot be parsed, code 475 resets every order still at isSent = 2. Unlike the
            // branch above, this one continues into the id mapping.
            String uniqq;

            try {
                JSONArray meta = new JSONArray(failure).getJSONObject(0).getJSONArray("meta");
                uniqq = new JSONArray(failure).getJSONObject(0).getJSONObject("data").getString("Uniqenumber");
                if (AppConfig.getLastResponseCode() == 475) {
                    String query = "update " + ordersTable + " set isSent=0 where uniqenumber=?";
                    getWritableDatabase().execSQL(query, new Object[]{uniqq});
                }

            } catch (Exception ex) {
                if (AppConfig.getLastResponseCode() == 475)
                {
                    String query = "update " + ordersTable + " set isSent=0 where isSent=2";
                    execSql(query);
                }
            }

        }

        // Id mapping: idOrder is the server id and localid is the local one, defaulting to idOrder
        // when absent. Entries without idOrder are logged and skipped.
        int n = this.dataArray.length();
        for (int i = 0; i < n; ++i) {
            int idOrder;
            JSONObject jo = null;
            try {
                jo = this.dataArray.getJSONObject(i);
                idOrder = jo.getInt("idOrder");
            } catch (JSONException ex) {
                AppHelper.getErrorLogger().logError(ex.getMessage(), ex.getStackTrace(), " SetisSentFordataSended jarray=  " + dataArray.toString(), 1);
                continue;
            }
            int localid = idOrder;
            try {
                localid = jo.getInt("localid");
            } catch (Exception e) {
            }

            Cursor mCursor = getReadableDatabase().rawQuery("select uniqenumber from  tblOrders where idorder = " + idOrder, null);
            mCursor.moveToFirst();
            mCursor.close();

            // In offline access mode, the local order, details, payments, custom field values and
            // activities are also deleted through the content provider, matched by local id.
            if (AccessChecker.isOffline()) {
                contentResolver.delete(
                        CPClass.ORDER_URI,
                        "idOrder = ?",
                        intToSelectionArgs(localid)
                );
                contentResolver.delete(
                        CPClass.ORDER_DETAIL_URI,
                        "idOrder = ?",
                        intToSelectionArgs(localid)
                );
                contentResolver.delete(
                        CPClass.PAYMENT_URI,
                        "idOrder = ?",
                        intToSelectionArgs(localid)
                );
                contentResolver.delete(
                        CPClass.CFV_URI,
                        "idReferance = ?",
                        intToSelectionArgs(localid)
                );
                contentResolver.delete(
                        CPClass.ACTIVITY_URI,
                        "idReference = ?",
                        intToSelectionArgs(localid)
                );
            }


            // The order row matched by local id gets the server id and isSent = 1. isSent is then
            // removed so that the related tables receive only the new idOrder.
            ContentValues contentValues = new ContentValues();
            contentValues.put("idOrder", idOrder);
            contentValues.put("isSent", 1);
            whereClause = "idOrder = ?";
            columnNames = intToSelectionArgs(localid);
            updateInBothDatabases(ordersTable, contentValues, whereClause, columnNames, false);
            contentValues.remove("isSent");
            try {

                updateInBothDatabases("tasviehinvoicedetails", contentValues, whereClause, columnNames, false);
                updateInBothDatabases("tblOrdersDetails", contentValues, whereClause, columnNames, false);
                updateInBothDatabases("OrderPayment", contentValues, whereClause, columnNames, false);
                contentValues.clear();

                // Custom field values of form type 4 and signature activities take the new id.
                // Order activities also get isSent = 1, because isSent is put back into
                // contentValues before the last update.
                contentValues.put("idReferance", idOrder);
                whereClause = "idReferance = ? AND formType = 4";
                columnNames = intToSelectionArgs(localid);
                updateInBothDatabases("customfieldsvalue", contentValues, whereClause, columnNames, false);

                contentValues.clear();
                contentValues.put("idReference", idOrder);

                updateInBothDatabases("tblActivity", contentValues, " idReference = ? AND type = ?", new String[]{"" + localid, "" + ActivityType.orderSignature.getCode()}, false);

                contentValues.put("isSent", 1);
                updateInBothDatabases("tblActivity", contentValues, " idReference = ? AND type = ?", new String[]{"" + localid, "" + ActivityType.Order.getCode()}, false);

                String iiii = jo.getString("Orderdetail");

                JSONArray idodler = new JSONArray(iiii);
                // For each returned detail, ExtraFields is rewritten while the row still has its
                // local id, because the WHERE clause matches on that id; any non-empty value
                // becomes {idRefrence:<server detail id>}. The detail id and the custom field
                // references then switch to the server id. A detail missing either id is skipped.
                for (int t = 0; t < idodler.length(); t++) {
                    try {
                        JSONObject jobjec = idodler.getJSONObject(t);
                        int localiddetail = jobjec.getInt("localid");
                        int detailid = jobjec.getInt("idOrderDetail");
                        String rockliext = " update tblOrdersDetails SET ExtraFields = '{idRefrence:" + detailid + "}'  WHERE idOrderDetail=" + localiddetail + " and ifnull(ExtraFields,'')<> ''";
                        execSql(rockliext);


                        String query2 = " UPDATE tblOrdersDetails  set idOrderDetail = " + detailid + " WHERE idOrderDetail  =" + localiddetail;
                        execSql(query2);
                        AppHelper.getCustomerFieldStore().updateLocalId(localiddetail, detailid);
                    } catch (Exception ex) {

                    }

                }
                // Each payment switches from its local id to the server's idOrderPayment.
                if (jo.has("Orderpayment")) {
                    String OStrPay = jo.getString("Orderpayment");
                    JSONArray oPayment = new JSONArray(OStrPay);
                    for (int pp = 0; pp < oPayment.length(); pp++) {
                        JSONObject jobjec2 = oPayment.getJSONObject(pp);
                        String query2 = " UPDATE OrderPayment  set idOrderPayment = " + jobjec2.getLong("idOrderPayment") + " WHERE idOrderPayment  =" + jobjec2.getLong("localid");
                        execSql(query2);
                    }
                }
            } catch (JSONException ex) {
                AppHelper.getErrorLogger().logError(ex.getMessage(), ex.getStackTrace(), " SetisSentFordataSended jarray=  " + dataArray.toString(), 1);
            }
        }
    }

    /**
     * Merges the list from buildMultipartEntityTasvieh with getUnsentTasvieh, then removes later
     * entries whose id was already seen. The first occurrence wins, so an order in both lists
     * keeps the remainder-adjusted paidPrice from the first list.
     */
    public ArrayList<TasviehSummary> getAllTasvieh(int idCustomer) {

        ArrayList<TasviehSummary> mylistSendTemp = new ArrayList<TasviehSummary>();
        mylistSendTemp.addAll(buildMultipartEntityTasvieh(idCustomer));
        mylistSendTemp.addAll(getUnsentTasvieh(idCustomer));

        // remove duplicate orders
        for (int ad = 0; ad < (mylistSendTemp.size()); ad++) {
            for (int m = ad + 1; m < mylistSendTemp.size(); m++) {
                if (mylistSendTemp.get(ad).id == mylistSendTemp.get(m).id) {

                    mylistSendTemp.remove(m);
                    m--;

                }
            }

        }
        return mylistSendTemp;
    }

    /**
     * Hex-encodes the MD5 digest of the bytes of s in the platform default charset, giving 32
     * lowercase characters. Returns an empty string only if MD5 is unavailable.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format(Locale.US, "%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /// Returns the next free negative idOrderDetail
    public int getDeliveryStatusFilter() {
        int id = 0;
        // Example: if -7 is the lowest negative detail id, the method returns -8; with no negative
        // ids, ifnull gives 0 and it returns -1.
        Cursor mCursor = getReadableDatabase().rawQuery(" select ifnull(min(idOrderDetail)" + ",0) as a from " + ordersDetailsTable + " where idOrderDetail < 0  ", null);
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast())
            id = mCursor.getInt(0);
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        return id - 1;

    }

    /**
     * Selects unsent orders plus sent ones whose tasviehCompleted is 0, using the same price/paid
     * columns as buildMultipartEntityTasvieh, and maps them with readTasvieh. No remainder filter
     * is applied here.
     */
    public ArrayList<TasviehSummary> getUnsentTasvieh(int idCustomer) {

        ArrayList<TasviehSummary> lstOrder = new ArrayList<TasviehSummary>();
        String query = "select " + tableName + ".orderTotalPrice as price, A.p as paid, " + tableName + ".* from " + tableName +
                " left join (select sum(paidprice) as p, idorder from tasviehinvoicedetails group by idorder) A on " + tableName + ".idOrder = A.idorder" +
                " where idCustomer = ? and ((tasviehCompleted = 0 and isSent = 1) or(isSent = 0))";
        SQLiteDatabase db = getReadableDatabase();
        Cursor mCursor = db.rawQuery(query, new String[]{String.valueOf(idCustomer)});
        lstOrder = readTasvieh(mCursor);
        return lstOrder;
    }

    /// Whether the customer has orders that are not deleted and not yet settled (helper E, settlement screen)
    public boolean hasOpenOrders(int customerId) {
        // ifnull treats NULL flags as 0, so rows never marked deleted or completed count as open.
        // limit 1 stops at the first match.
        Cursor results = getReadableDatabase().rawQuery("select 1 from " + tableName
                + " where idCustomer = ? and ifnull(isDeleted, 0) = 0 and ifnull(tasviehCompleted, 0) = 0 limit 1",
                new String[]{String.valueOf(customerId)});
        boolean open = results.moveToFirst();
        results.close();
        return open;
    }

    /// Indicates whether any locally created orders (negative idOrder) exist
    public boolean hasLocalOrders() {
        // In read-only access, it returns false without querying.
        if (AccessChecker.isReadOnly()) {
            return false;
        }
        String query = "select idOrder from " + tableName + " where idOrder < 0";
        Cursor results = getReadableDatabase().rawQuery(query, null);
        if (results.moveToFirst()) {
            results.close();
            return true;
        }
        results.close();
        return false;
    }

    /// Sets the delivery status of the order to STATUS_DELIVERING
    public void setDeliveryStatusInProgress(int orderId) {
        // Changes only tblOrdersDeliveryForce; any matching tblOrders row keeps its status.
        String sql = String.format(Locale.US,
                "UPDATE %s set idStatusDelivery = %d WHERE idOrder = %d",
                "tblOrdersDeliveryForce",
                STATUS_DELIVERING, orderId);
        execSql(sql);
    }

    /// Returns the next free negative idOrder across orders, order details and payments
    public int nextLocalOrderId() {
        // Takes the lowest negative idOrder across orders, details and payments, so a new id
        // cannot clash with leftover rows in any of them. Example: -3 in orders, -5 in details and
        // none in payments give -6. With no negative ids anywhere, it returns -1.
        int min1 = 0;
        Cursor mCursor = getReadableDatabase().rawQuery(" select ifnull(min(idOrder" + ")" +
                ",0) as a from " + ordersTable + " where idOrder < 0  ", null);
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast())
            min1 = mCursor.getInt(0);
        mCursor.close();
        mCursor = getReadableDatabase().rawQuery(" select ifnull(min(idOrder" + ")" +
                ",0) as a from tblOrdersDetails  where idOrder < 0  ", null);
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            int value = mCursor.getInt(0);
            if (value < min1) {
                min1 = value;
            }
        }
        mCursor.close();
        mCursor = getReadableDatabase().rawQuery(" select ifnull(min(idOrder" + ")" +
                ",0) as a from  OrderPayment where idOrder < 0  ", null);
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            int value = mCursor.getInt(0);
            if (value < min1) {
                min1 = value;
            }
        }
        mCursor.close();
        return min1 - 1;
    }

    /// Returns the idOrder of the order with the given uniqueNumber, or 0 if there is none
    public int getOrderIdByUniqueNumber(String uniqueNumber) {
        // The unique number is bound as an argument. If several rows match, the first one read is
        // returned.
        String query = "SELECT idOrder from " + tableName + " where UniqeNumber = ?";
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{uniqueNumber});

        int id = 0;
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return id;
    }

    /**
     * Recomputes the header totals from the given lines and writes them to both databases.
     * unitPrice becomes the sum of the lines' base amounts, and subtotal the sum of discount
     * amounts for lines below 100% discount. The due date goes into signature, or null if
     * calculateDueDate throws.
     */
    public void updateOrderTotals(SalesDocument currentOrder, ArrayList<OrderLine> lstDetail) {
        try {
            currentOrder.signature = calculateDueDate(lstDetail);
        } catch (Exception e) {
            e.printStackTrace();
            currentOrder.signature = null;
        }
        currentOrder.unitPrice = BigDecimal.ZERO;
        currentOrder.subtotal = BigDecimal.ZERO;

        for (OrderLine item : lstDetail) {
            currentOrder.unitPrice = currentOrder.unitPrice.add(item.calcBaseAmount());
            if (item.discountRate.compareTo(new BigDecimal(100)) == -1)
                currentOrder.subtotal = currentOrder.subtotal.add(
                        item.calcDiscountAmount());

        }
        // orderTotalPriceWithDiscount = unitPrice - taxAmount (otherDiscount); OrderTotalPrice and
        // OrderTotalFinalPrice both equal that plus grandTotal (VAT). Example: base 10000,
        // otherDiscount 500 and VAT 855 store 9500 and 10355.
        BigDecimal orderTotalWithoutDiscount = currentOrder.unitPrice.subtract(currentOrder.taxAmount);
        BigDecimal orderTotalWithDiscount = orderTotalWithoutDiscount.add(currentOrder.grandTotal);

        whereClause = "idOrder=?";
        columnNames = intToSelectionArgs(currentOrder.documentId);
        ContentValues contentValues = new ContentValues();
        contentValues.put("ItemCount", currentOrder.siteId);
        contentValues.put("FactorType", currentOrder.itemCount);
        contentValues.put("DueKind", currentOrder.lineCount);
        contentValues.put("otherDiscount", currentOrder.taxAmount.toString());
        contentValues.put("totalDiscount", currentOrder.subtotal.toString());
        contentValues.put("Content", currentOrder.reference);
        contentValues.put("OrderTotalPrice", orderTotalWithDiscount.toString());
        contentValues.put("VAT", currentOrder.grandTotal.toString());
        contentValues.put("duedate", currentOrder.signature);
        contentValues.put("orderTotalPriceWithDiscount", orderTotalWithoutDiscount.toString());
        contentValues.put("OrderTotalFinalPrice", orderTotalWithDiscount.toString());
        updateInBothDatabases(ordersTable, contentValues, whereClause, columnNames, false);
    }

    @Override
    public boolean afterImport() {
        // When retentionDays is a number other than 0, sent orders whose StartTime is before
        // midnight that many days ago are flagged isDeleted, the rows stay in the table, and the
        // base afterImport runs. Otherwise nothing is flagged, and true is returned without
        // calling the base.
        String days = AppConfig2.retentionDays;
        if (!days.equals("0") && AppUtils.isNumeric(days)) {
            int daysInt = AppUtils.parseIntOrZero(days);
            String current = AppHelper.imageLoader.getCurrentDateTime();

            jalali.calendar.util.DateHelper newTime = new jalali.calendar.util.DateHelper();
            newTime.setDateText(current);
            newTime.add(5, daysInt * -1);
            String dateOrderToDelete = newTime.getDateTimeString().substring(0, 10) + " 00:00:00";
            // StartTime is compared as text, so the cutoff 'date 00:00:00' only orders correctly
            // against StartTime values written in the same format.
            whereClause = "IsSent =?  and  StartTime <?";
            columnNames = new String[]{"1", dateOrderToDelete};
            ContentValues updateSent = new ContentValues();
            updateSent.put("isSent", 1);
            updateSent.put("isDeleted", 1);
            updateInBothDatabases(tableName, updateSent, whereClause, columnNames, false);
            try {
                // Flags, in both the main and the backup database, the details whose order row no
                // longer exists at all. Orders that are only flagged still exist, so their details
                // keep their state.
                execSql("update  tblOrdersDetails  set isDeleted=1 where    idOrder not in (select idOrder  from  tblOrders )");
                BackupDbHelper.getInstance(context).execCommand("update  tblOrdersDetails  set isDeleted=1 where    idOrder not in (select idOrder  from  tblOrders )");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return super.afterImport();
        }

        return true;
    }

    /**
     * Works like addOrderDetail, with one difference: if tblOrdersDetailsDeliveryForce already
     * holds a line with the same order, product, barcode, unit, offer and note, that line's
     * positive id is reused. Otherwise the next negative id is taken. In both cases the row is
     * inserted into tblOrdersDetails.
     */
    public void saveOrderDetail(OrderLine detail, int orderId, int warehouseId, String uniqueNumber,
                                boolean reverse) {
        int nextId = getDeliveryStatusFilter();
        int s = findOrderDetailId(detail, orderId, true);
        if (s > 0) {
            nextId = s;
        }
        String ordercmnet = detail.comment;
        if (ordercmnet == null)
            ordercmnet = "";

        ContentValues contentValues = new ContentValues();
        contentValues.put("idOrderDetail", nextId);
        contentValues.put("idOrder", orderId);
        contentValues.put("idProduct", detail.sortOrder);
        contentValues.put("idBarcode", detail.getDiscount());
        // The stored count is packs times pieces per pack, so 3 packs of 12 store 36.
        contentValues.put("ProductCountConfirmed", detail.quantity * detail.countInPackage);
        contentValues.put("ProductDescription", ordercmnet);
        contentValues.put("ProductPrice", detail.unitPrice.toString());
        contentValues.put("TotalPrice", detail.calcBaseAmount().toString());
        contentValues.put("idOffer", detail.bonusCount);
        contentValues.put("Discount", detail.discountRate.toString());
        contentValues.put("FreeNumber", detail.freeCount);
        contentValues.put("DueKind", detail.parentId);
        contentValues.put("CountInUnit", detail.countInPackage);
        contentValues.put("idUnit", detail.divisible);
        contentValues.put("Uniqenumber", uniqueNumber);
        contentValues.put("VAT", detail.discountPercent.toString());//vat
        contentValues.put("ExtraFields", detail.note);
        contentValues.put("idProductParent", detail.label);
        contentValues.put("isSent", 0);
        insertInBothDatabases("tblOrdersDetails", contentValues);
        // Runs the same reference check as addOrderDetail. updateLocalId then moves custom field
        // values from the line's count value to the id just stored, and stock is adjusted by the
        // stored count in the given warehouse.
        if (detail.note != null && !TextUtils.isEmpty(detail.note))
            processExtraFields(firstOrderDetailId());
        AppHelper.getCustomerFieldStore().updateLocalId(detail.count, nextId);

        AppHelper.getWarehouseStock().adjustStock(detail.sortOrder, detail.unitCount,
                detail.quantity * detail.countInPackage, warehouseId, reverse);

    }

    public ArrayList<OrderListItem> getOrders(int customerId, String startColumnFilterValue,
                                                 String endColumnValue, String invoiceType) {
        return getOrders(customerId, startColumnFilterValue, endColumnValue, invoiceType, false);
    }

    /**
     * Builds paged date groups of orders, each with its orders as children, from tblOrders or,
     * when delivery is true, from tblOrdersDeliveryForce. Filters: the customer unless customerId
     * is 0, and endTime from the start date at 00:00:00 to the end date at 23:59:59, using the
     * first ten characters of each given value.
     */
    public ArrayList<OrderListItem> getOrders(int customerId, String startColumnFilterValue,
                                                          String endColumnValue, String invoiceType,
                                                          boolean delivery) {
        String customerFilter = "";

        if (customerId != 0)
            customerFilter = " and idCustomer = " + customerId;
        String startFilter = "";
        String endFilter = "";

        if (startColumnFilterValue != null) {
            startFilter = "and endTime >= '" + startColumnFilterValue.substring(0, 10) + " 00:00:00'";
        }
        if (endColumnValue != null) {
            endFilter = "and endTime <= '" + endColumnValue.substring(0, 10) + " 23:59:59'";
        }


        String query = "";

        // invoiceType is used as the LIMIT offset, so each call returns up to 50 date groups
        // starting there. price sums OrderTotalPrice - OtherDiscount, positive for FactorType 1
        // and negative otherwise. The bare endTime column takes its value from one row of the
        // group.
        query = String.format(Locale.US,
                "SELECT substr(starttime, 0, 11) AS date,\n" +
                        "       COUNT(*)                 AS cnt,\n" +
                        "       SUM(CASE\n" +
                        "             WHEN IsSent = 0 OR\n" +
                        "                  IsSent = 2 THEN 1\n" +
                        "             ELSE 0\n" +
                        "         END)                   AS notsend,\n" +
                        "       SUM(CASE\n" +
                        "             WHEN IsSent = 1 THEN 1\n" +
                        "             ELSE 0\n" +
                        "         END)                   AS sent,\n" +
                        "       SUM(CASE\n" +
                        "             WHEN FactorType = 1 THEN OrderTotalPrice - OtherDiscount\n" +
                        "             ELSE -1 * (OrderTotalPrice - OtherDiscount)\n" +
                        "         END)                   AS price,\n" +
                        "\n" +
                        "       SUM(CASE\n" +
                        "             WHEN FactorType = 1 THEN VAT\n" +
                        "             ELSE -1 * VAT\n" +
                        "         END)                   AS VAT,\n" +
                        "       endTime\n" +
                        "                                AS endTime\n" +
                        "FROM [%s]\n" +
                        "WHERE isdeleted = 0 %s %s %s \n" +
                        "GROUP BY substr\n" +
                        "           (starttime, 0, 11)\n" +
                        "ORDER BY starttime DESC\n" +
                        "LIMIT  %s,%d;", delivery ? "tblOrdersDeliveryForce" : "tblOrders", customerFilter,
                startFilter, endFilter,
                invoiceType, 50);

        String.format(Locale.US,
                "SELECT\n" +
                        "  substr(starttime, 0, 11) AS date,\n" +
                        "  COUNT(*) AS cnt,\n" +
                        "  SUM(CASE\n" +
                        "    WHEN IsSent = 0 OR\n" +
                        "      IsSent = 2 THEN 1\n" +
                        "    ELSE 0\n" +
                        "  END) AS notsend,\n" +
                        "  SUM(CASE\n" +
                        "    WHEN IsSent = 1 THEN 1\n" +
                        "    ELSE 0\n" +
                        "  END) AS sent,\n" +
                        "  SUM(CASE\n" +
                        "    WHEN (idStatusDelivery in (%d,%d,%d)) THEN deliveryPrice\n" +
                        "    ELSE CASE\n" +
                        "        WHEN FactorType = 1 THEN OrderTotalPrice - OtherDiscount\n" +
                        "        ELSE -1 * (OrderTotalPrice - OtherDiscount)\n" +
                        "      END\n" +
                        "  END) AS price,\n" +
                        "\n" +
                        "  SUM(CASE\n" +
                        "    WHEN FactorType = 1 THEN VAT\n" +
                        "    ELSE -1 * VAT\n" +
                        "  END) AS VAT,\n" +
                        "  endTime\n" +
                        "  AS endTime\n" +
                        "FROM [%s]\n" +
                        "WHERE isdeleted = 0 %s %s %s \n" +
                        "GROUP BY substr\n" +
                        "(starttime, 0, 11)\n" +
                        "ORDER BY starttime DESC LIMIT %s,%d",
                STATUS_DELIVERED,
                STATUS_CANCELLED,
                STATUS_PARTIAL,
                (!delivery ? "tblOrders" : "tblOrdersDeliveryForce"), customerFilter,
                startFilter, endFilter,
                invoiceType, 50);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<OrderListItem> items = new ArrayList<OrderListItem>();
        OrderListItem item2;
        if (cursor.moveToFirst()) {
            do {
                item2 = new OrderListItem();
                // Group fields: title is endTime, code is the date, minCount is the order count
                // and maxCount is the unsent count.
                item2.setTitle(cursor.getString(cursor.getColumnIndex("endTime")));

                item2.setCode(cursor.getString(cursor.getColumnIndex("date")));
                item2.setMinCount(cursor.getInt(cursor.getColumnIndex("cnt")));
                item2.setMaxCount(cursor.getInt(cursor.getColumnIndex("notsend")));
                // The sum is rounded through roundingUnit. With unit 1 it keeps four decimals.
                // With unit 1000, 1234567 becomes 1234.5670 and then 1234567.0000 again, so only
                // amounts below 0.1 can be lost.
                BigDecimal tempPrice = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("price")));
                BigDecimal unit = roundingUnit(tempPrice);
                item2.setAmount(tempPrice.divide(unit, 4,
                        AppConstants.roundingMode).multiply(unit));
                item2.setActive(false);
                items.add(item2);
            } while (cursor.moveToNext());

        }
        cursor.close();

        Cursor mCursor = null;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChildren(new ArrayList<OrderListItem>());

            // Children are matched on the raw date prefix, which is why the code is converted to
            // display form only after this query.
            String query2 = "select *  from " + (delivery ? " [tblOrdersDeliveryForce]" : " [tblOrders]  ") + "  o   where substr (starttime,0,11) like '" + items.get(i).getCode() + "%' and isdeleted=0";
            if (customerId != 0)
                query2 += "  and idCustomer=" + customerId;
            query2 += "    order by starttime desc";

            mCursor = db.rawQuery(query2, null);
            if (mCursor.moveToFirst()) {
                do {
                    OrderListItem invsum = new OrderListItem();

                    invsum.setPosition(mCursor.getInt(mCursor.getColumnIndex("idOrder")));
                    invsum.setCustomerName(AppHelper.getOrderFieldStore().getDisplayName(
                            mCursor.getInt(mCursor.getColumnIndex("idCustomer"))));
                    invsum.setMinCount(mCursor.getInt(mCursor.getColumnIndex("ItemCount")));
                    // flagged marks orders whose FactorType is not 1; their amount is shown as the
                    // negative of OrderTotalPrice + VAT.
                    invsum.setFlagged(mCursor.getInt(mCursor.getColumnIndex("FactorType")) != 1);
                    invsum.setKey(mCursor.getString(mCursor.getColumnIndex("content")));

                    // When the row has idStatusDelivery and it holds a delivery status, the
                    // delivered price is set as price; FactorType 1 amounts are then
                    // OrderTotalPrice - otherDiscount. Without that column, VAT is added as well:
                    // 1000 + 90 - 50 = 1040.
                    if (mCursor.getColumnIndex("idStatusDelivery") != -1) {

                        if (isDeliveryStatus(mCursor.getInt(mCursor.getColumnIndex("idStatusDelivery")))) {
                            invsum.setPrice(AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("deliveryPrice"))));
                        }

                        if (!invsum.isFlagged()) {
                            invsum.setAmount((AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("OrderTotalPrice")))).subtract
                                    (AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndexOrThrow("otherDiscount")))));
                        } else {
                            invsum.setAmount(new BigDecimal(-1).multiply((AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("OrderTotalPrice")))).add(AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("VAT"))))));
                        }
                    } else {

                        if (!invsum.isFlagged()) {
                            invsum.setAmount((AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("OrderTotalPrice")))).add(AppUtils.parseDecimal
                                    (mCursor.getString(mCursor.getColumnIndex("VAT")))).subtract
                                    (AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndexOrThrow("otherDiscount")))));
                        } else {
                            invsum.setAmount(new BigDecimal(-1).multiply((AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("OrderTotalPrice")))).add(AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("VAT"))))));
                        }
                    }

                    invsum.setSortOrder(mCursor.getString(mCursor.getColumnIndex("Uniqenumber")));
                    invsum.setCount(mCursor.getInt(mCursor.getColumnIndex("IsSent")));
                    invsum.setSequence(mCursor.getInt(mCursor.getColumnIndex("FactorType")));
                    invsum.setNote(mCursor.getString(mCursor.getColumnIndex("ErpStatus")));

                    invsum.setActive(true);
                    items.get(i).getChildren().add(invsum);

                } while (mCursor.moveToNext());
                // Only for groups whose child query returned rows: minCount is replaced by the
                // number of children, and the code becomes the display date from toPersian.
                items.get(i).setMinCount(items.get(i).getChildren().size());
                items.get(i).setCode(AppHelper.imageLoader.toPersian(items.get(i).getCode() + " 00:00:00"));
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return items;


    }

    /**
     * Chooses 1 or 1000 as the rounding step. Amounts strictly between -defaultBalanceLimit and
     * defaultBalanceLimit use 1, all others use 1000. Zero falls into the else branch and gets 1
     * as long as the limit is positive.
     */
    private BigDecimal roundingUnit(@NonNull BigDecimal amount) {
        if (amount.compareTo(BigDecimal.ZERO) == 1) {
            if (amount.compareTo(new BigDecimal(AppConstants.defaultBalanceLimit)) == -1)
                return BigDecimal.ONE;
            else
                return new BigDecimal(1000);

        } else {
            if (amount.compareTo(new BigDecimal("-" + AppConstants.defaultBalanceLimit)) == 1)
                return BigDecimal.ONE;
            else
                return new BigDecimal(1000);
        }
    }

    /**
     * Returns the largest value of col among sent rows as text, or '0' when there is none or the
     * query fails. Admin users read tblOrdersDeliveryForce and other users this repository's
     * table; col is inserted into the SQL as given.
     */
    @Override
    public String getMaxColumnValue(String col) {

        String str = "0";
        String query = "";
        if (AppHelper.isAdminUser())
            query = "select  case when max(" + col + " )  is null then '0' else  max(" + col + ") end  as x from    tblOrdersDeliveryForce  where IsSent=1  and " + col + " is not null  ";
        else
            query = "select  case when max(" + col + " )  is null then '0' else  max(" + col + ") end  as x from    " + tableName + "  where IsSent=1  and " + col + " is not null  ";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                str = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception ex) {

        }
        return str;
    }

    /**
     * Builds three lines: the order label with the customer name, the total-price label with the
     * formatted OrderTotalPrice, and the received-by-server label. Because of the inner join, an
     * order whose customer is not in tblCustomers gives an empty string.
     */
    public String getOrderSummaryText(int idorder) {
        String mystring = "";

        String query = " select [tblCustomers].[CustomerName], tblOrders .*  from tblCustomers " +
                " inner  join tblOrders " +
                "  on  [tblCustomers].idcustomer   =tblOrders. idCustomer   where  tblOrders .idOrder =  " + idorder;

        Cursor cursor1 = getReadableDatabase().rawQuery(query, null);
        if (cursor1 != null && cursor1.moveToFirst()) {
            mystring = AppHelper.getStringResource(R.string.order) + " ";
            mystring += cursor1.getString(cursor1.getColumnIndex("CustomerName")) + "\n";
            mystring += AppHelper.getStringResource(R.string.with_total_price) + " ";
            mystring += AppUtils.formatNumberText(cursor1.getString(cursor1.getColumnIndex("OrderTotalPrice"))) + "\n";
            mystring += AppHelper.getStringResource(R.string.recieved_by_server);

        }
        if (cursor1 != null && !cursor1.isClosed()) {

            cursor1.close();
        }

        return mystring;
    }

    /**
     * Deletes an order with its details, custom field values and work orders. Before that, it
     * passes the order total and the sum of its payments (0 when there are none) to the customer's
     * balance and remaining-credit updates. Any exception, including one from a missing order, is
     * printed and stops the remaining steps.
     */
    public void removeOrder(int docId) {
        try {
            SalesDocument order = getOrderById(docId);
            int warehouseId = order.sequence;
            ArrayList<PricedItem> allOrderDetails = AppHelper.getCheckInStore().getDetailsForOrder(docId);
            for (int i = 0; i < allOrderDetails.size(); i++) {
            }

            ArrayList<PaymentLine> allPays = AppHelper.getProductStore().getPaymentsForOrder(docId);
            order = getOrder(docId);
            int custIiId = AppHelper.getReturnStore().getCustomerIdByOrder(docId);
            if (order == null)
                return;
            if (allPays.size() > 0) {
                BigDecimal totalPays = new BigDecimal(0);
                for (int i = 0; i < allPays.size(); i++) {
                    totalPays = totalPays.add(allPays.get(i).amount);
                }
                AppHelper.getOrderFieldStore().updateBalance(custIiId, order.unitPrice, totalPays, new BigDecimal(0), new BigDecimal(0));
                AppHelper.getOrderFieldStore().updateRemainCredit(custIiId, order.unitPrice, totalPays, new BigDecimal(0), new BigDecimal(0));

            } else if (allPays.size() == 0) {
                AppHelper.getOrderFieldStore().updateBalance(custIiId, order.unitPrice, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
                AppHelper.getOrderFieldStore().updateRemainCredit(custIiId, order.unitPrice, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
            }
            whereClause = "idOrder = ?";
            columnNames = intToSelectionArgs(docId);
            deleteFromBothDatabases(ordersTable, whereClause, columnNames);
            deleteFromBothDatabases(AppHelper.getCustomerFieldStore().tableName, "idReferance = ?", intToSelectionArgs(docId));
            deleteOrderDetails(docId);

            AppHelper.getWorkOrderStore().clearWorkOrders(docId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Replaces the ExtraFields of the header with the given unique number, in both databases.
     */
    public void updateExtraFields(String uniqueNumber, String extraField) {
        ContentValues cv = new ContentValues();
        cv.put("ExtraFields", extraField);
        updateInBothDatabases(tableName, cv, "Uniqenumber=?", toSelectionArgs(uniqueNumber), false);
    }

    /**
     * With true, the table name in the query is swapped for the delivery table. Returns the first
     * row, or null.
     */
    public SalesDocument readOrderById(int idOrder, Boolean receivingType) {
        SQLiteDatabase db = getReadableDatabase();
        String query = " Select * from " + ordersTable + " where idOrder  =" + idOrder + "";
        if (receivingType)
            query = query.replace(ordersTable, "tblOrdersDeliveryForce");
        Cursor msgCursor = db.rawQuery(query, null);
        ArrayList<SalesDocument> lstOrder = readOrders(msgCursor);

        if (lstOrder != null && lstOrder.size() > 0) {
            return lstOrder.get(0);
        } else
            return null;
    }

    /**
     * Returns the not deleted orders of the given customer
     *
     * @param customerId - corresponding customer id, or "*" for all customers
     * @param receivingt - IsSent value to filter by; -1 returns both sent and unsent records
     * @return matching records of "Orders" table, newest first
     */
    public ArrayList<SalesDocument> getOrdersByCustomer(String customerId, int receivingt) {
        ArrayList<SalesDocument> lstOrder = new ArrayList<SalesDocument>();


        SQLiteDatabase db = getReadableDatabase();

        String querymaster = " Select * from " + ordersTable + " where isDeleted =0  ";
        String[] queryArgs = null;
        // The customer id is bound as an argument, and '*' skips that filter. readOrders already
        // closes the cursor, so the close below runs only if the cursor is still open.
        if (!customerId.equals("*")) {
            querymaster = querymaster + " and IdCustomer=  ?";
            queryArgs = new String[]{customerId};
        }

        if (receivingt != -1)
            querymaster = querymaster + " and IsSent=" + receivingt + "";
        querymaster = querymaster + " order by starttime desc ";

        Cursor msgCursor = db.rawQuery(querymaster, queryArgs);

        lstOrder = readOrders(msgCursor);
        if (msgCursor != null && !msgCursor.isClosed())
            msgCursor.close();
        return lstOrder;
    }

    /**
     * Maps each row to a SalesDocument, with several fields holding other columns. reference holds
     * content; remarks and address hold latitude and longitude; customerCode and customerName hold
     * StartTime and EndTime; siteId ItemCount, lineCount DueKind, itemCount FactorType, sequence
     * idAnbar. title holds ErpCode, retryCount idStatus, version isFinal. subtotal holds
     * totalDiscount, taxAmount otherDiscount, grandTotal VAT, discountAmount
     * orderTotalPriceWithDiscount, amountPaid OrderTotalFinalPrice. The cursor is always closed;
     * on an error, the rows mapped so far are returned.
     */
    private ArrayList<SalesDocument> readOrders(Cursor mCursor) {
        ArrayList<SalesDocument> lstOrder = new ArrayList<SalesDocument>();
        try {

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        SalesDocument entOrder = new SalesDocument();


                        entOrder.customerId = (mCursor.getInt(mCursor.getColumnIndex("idCustomer")));
                        entOrder.reference = (mCursor.getString(mCursor.getColumnIndex("content")));
                        entOrder.documentId = (mCursor.getInt(mCursor.getColumnIndex("idOrder")));
                        entOrder.priority = (mCursor.getInt(mCursor.getColumnIndex("Emergency")));
                        entOrder.sendStatusCode = (mCursor.getInt(mCursor.getColumnIndex("IsSent")));
                        entOrder.remarks = (mCursor.getString(mCursor.getColumnIndex("LatitudePoint")));
                        entOrder.address = (mCursor.getString(mCursor.getColumnIndex("LongitudePoint")));
                        // When the table has idStatusDelivery, its value goes into attempts, and
                        // for delivery statuses the delivered price and item count replace the
                        // ordered ones. Only idStatusDelivery and orderedByPhone are checked for
                        // presence; any other missing column makes a read throw, and the catch
                        // ends the loop.
                        int indexStatusDelivery = mCursor.getColumnIndex("idStatusDelivery");
                        if (indexStatusDelivery != -1) {
                            entOrder.attempts = mCursor.getInt(indexStatusDelivery);
                            if (isDeliveryOrder(entOrder)) {
                                entOrder.unitPrice = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("deliveryPrice")));
                                entOrder.siteId = mCursor.getInt(mCursor.getColumnIndex("itemCountDeliverd"));
                            } else {
                                entOrder.unitPrice = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("OrderTotalPrice")));
                                entOrder.siteId = (mCursor.getInt(mCursor.getColumnIndex("ItemCount")));
                            }
                        } else {
                            entOrder.unitPrice = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("OrderTotalPrice")));
                            entOrder.siteId = (mCursor.getInt(mCursor.getColumnIndex("ItemCount")));
                        }
                        entOrder.lineCount = (mCursor.getInt(mCursor.getColumnIndex("DueKind")));
                        entOrder.customerCode = mCursor.getString(mCursor.getColumnIndex("StartTime"));
                        entOrder.customerName = mCursor.getString(mCursor.getColumnIndex("EndTime"));
                        entOrder.title = mCursor.getString(mCursor.getColumnIndex("ErpCode"));
                        entOrder.retryCount = (mCursor.getInt(mCursor.getColumnIndex("idStatus")));
                        entOrder.version = (mCursor.getInt(mCursor.getColumnIndex("isFinal")));
                        entOrder.itemCount = (mCursor.getInt(mCursor.getColumnIndex("FactorType")));
                        entOrder.sequence = mCursor.getInt(mCursor.getColumnIndex("idAnbar"));
                        entOrder.setText(mCursor.getString(mCursor.getColumnIndex("Uniqenumber")));
                        entOrder.setAlternateText(mCursor.getString(mCursor.getColumnIndex("GeneralCode")));
                        entOrder.subtitle = mCursor.getString(mCursor.getColumnIndex("ErpStatus"));
                        entOrder.grandTotal = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("VAT")));
                        int urgentIndex = mCursor.getColumnIndex("orderedByPhone");
                        if (mCursor.getColumnIndex("orderedByPhone") != -1) {
                            entOrder.urgent = mCursor.getInt(urgentIndex) == 1;
                        }
                        entOrder.subtotal = (AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("totalDiscount"))));
                        entOrder.taxAmount = (AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("otherDiscount"))));
                        entOrder.discountAmount = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("orderTotalPriceWithDiscount")));
                        entOrder.setAmountPaid(AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndexOrThrow
                                ("OrderTotalFinalPrice"))));
                        if (!mCursor.isNull(mCursor.getColumnIndex("ExtraFields")))
                            entOrder.sourceCode = mCursor.getString(mCursor.getColumnIndex("ExtraFields"));
                        lstOrder.add(entOrder);
                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppHelper.getErrorLogger().logError(ex, ex.getStackTrace(), "convert to object order ", 1);

        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return lstOrder;
    }

    /**
     * Returns the not fully paid orders of the given customer
     *
     * @param idCustomer - corresponding customer id
     * @return orders of the customer with the paid amount subtracted from their price
     */
    public ArrayList<SalesDocument> getCustomerOrdersWithBalance(int idCustomer) {
        ArrayList<SalesDocument> orders = new ArrayList<SalesDocument>();
        String query = "select * from " + tableName + " where idCustomer = " +
                idCustomer + " and isDeleted = 0";
        SQLiteDatabase db = getReadableDatabase();
        Cursor mCursor = db.rawQuery(query, null);
        mCursor.moveToFirst();
        orders = readOrders(mCursor);
        mCursor.close();
        // For each order, the paidPrice values in tasviehinvoicedetails are summed. A 1000 order
        // with 300 and 200 paid stays, with unitPrice 500. An order paid 1000 or more is removed,
        // and i-- revisits the shifted index. Orders with no payment rows keep their full price.
        for (int i = 0; i < orders.size(); i++) {
            query = "select * from tasviehinvoicedetails where idOrder = " + orders.get(i).documentId;
            mCursor = db.rawQuery(query, null);
            if (mCursor.moveToFirst()) {
                TasviehInvoiceDetail detail = new TasviehInvoiceDetail();
                BigDecimal paid = new BigDecimal(0);
                do {
                    detail = new TasviehInvoiceDetail();
                    detail = AppHelper.getTasviehDetailStore().readDetail(mCursor);
                    paid = paid.add(detail.paidPrice);
                } while (mCursor.moveToNext());
                if (paid.compareTo(orders.get(i).unitPrice) == 0 ||
                        paid.compareTo(orders.get(i).unitPrice) == 1) {
                    orders.remove(i);
                    i--;
                } else
                    orders.get(i).unitPrice = orders.get(i).unitPrice.subtract(paid);
            }
            mCursor.close();
        }
        return orders;
    }

    /**
     * Same as getOrdersGroupedByDate, but only orders whose endTime falls between fromDate at
     * 00:00:00 and toDate at 23:59:59 are grouped, using the first ten characters of each value.
     */
    public ArrayList<InvoiceLine> getOrdersGroupedByDateInRange(int customerId, String fromDate, String toDate) {
        String str = "";
        if (customerId != 0)
            str = " and idCustomer = " + customerId;

        String query = String.format(Locale.US, "select  substr (starttime,0,11)  as date , count (*) as " +
                "cnt ,sum (case when IsSent =0 or IsSent = 2 then 1 else 0 end ) as notsend ,  sum " +
                "(case when IsSent =1 then 1 else 0  end  ) as sent   , sum( case when FactorType =1 then  OrderTotalPrice else -1* OrderTotalPrice " +
                "  end ) as price , sum(case when FactorType =1 then  VAT else -1* VAT end )as VAT from [tblOrders] " +
                "  where isdeleted = 0 %s  and endTime >= '" + fromDate.substring(0, 10) + " 00:00:00' and endTime <= '" +
                toDate.substring(0, 10) + " 23:59:59' group by substr (starttime,0,11)    order by starttime desc  ", str);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<InvoiceLine> items = new ArrayList<InvoiceLine>();
        InvoiceLine item2;
        if (cursor.moveToFirst()) {
            do {
                item2 = new InvoiceLine();
                item2.productName = cursor.getString(cursor.getColumnIndex("date"));
                item2.count = cursor.getInt(cursor.getColumnIndex("cnt"));
                item2.status = cursor.getInt(cursor.getColumnIndex("notsend"));
                item2.productId = cursor.getInt(cursor.getColumnIndex("sent"));
                item2.price = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("price")));
                item2.price = item2.price.add(AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("VAT"))));

                items.add(item2);
            } while (cursor.moveToNext());

        }
        cursor.close();

        Cursor mCursor = null;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).items = new ArrayList<SalesDocument>();
            String query2 = "select * from [tblOrders] where substr (starttime,0,11) like '" + items.get(i).productName + "%' ";
            if (customerId != 0)
                query2 += "  and idCustomer=" + customerId;
            query2 += "    order by starttime desc";
            mCursor = db.rawQuery(query2, null);
            if (mCursor.moveToFirst()) {
                do {
                    SalesDocument invsum = new SalesDocument();
                    invsum.documentId = mCursor.getInt(mCursor.getColumnIndex("idOrder"));
                    invsum.customerId = mCursor.getInt(mCursor.getColumnIndex("idCustomer"));
                    invsum.siteId = mCursor.getInt(mCursor.getColumnIndex("ItemCount"));
                    invsum.customerCode = mCursor.getString(mCursor.getColumnIndex("StartTime"));
                    invsum.customerName = mCursor.getString(mCursor.getColumnIndex("EndTime"));
                    invsum.itemCount = mCursor.getInt(mCursor.getColumnIndex("FactorType"));
                    invsum.lineCount = mCursor.getInt(mCursor.getColumnIndex("DueKind"));
                    invsum.priority = mCursor.getInt(mCursor.getColumnIndex("Emergency"));
                    invsum.reference = mCursor.getString(mCursor.getColumnIndex("content"));
                    invsum.remarks = mCursor.getString(mCursor.getColumnIndex("LatitudePoint"));
                    invsum.address = mCursor.getString(mCursor.getColumnIndex("LongitudePoint"));
                    invsum.unitPrice = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("OrderTotalPrice")));
                    invsum.grandTotal = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("VAT")));
                    invsum.taxAmount = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("otherDiscount")));
                    invsum.subtotal = AppUtils.parseDecimal(mCursor.getString(mCursor.getColumnIndex("totalDiscount")));
                    invsum.setText(mCursor.getString(mCursor.getColumnIndex("Uniqenumber")));
                    invsum.setAlternateText(mCursor.getString(mCursor.getColumnIndex("GeneralCode")));
                    invsum.sequence = mCursor.getInt(mCursor.getColumnIndex("idAnbar"));
                    invsum.sendStatusCode = mCursor.getInt(mCursor.getColumnIndex("IsSent"));
                    invsum.subtitle = mCursor.getString(mCursor.getColumnIndex("ErpStatus"));
                    items.get(i).items.add(invsum);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
        return items;
    }

    public int getCountNotSent() {
        int cnt = 0;
        // Counts every row with IsSent other than 1: unsent (0) and sending (2) orders, including
        // deleted ones.
        String query = "select count (*) from tblOrders  where IsSent <> 1 ";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor1 = db.rawQuery(query, null);
        if (cursor1 != null && cursor1.moveToFirst()) {
            cnt = cursor1.getInt(0);
        }
        if (cursor1 != null && !cursor1.isClosed())
            cursor1.close();
        return cnt;
    }

    /**
     * Looks for an existing detail row with the same order, product, barcode (unitCount), unit
     * (divisible) and offer (bonusCount), where a NULL unit or offer counts as 0. A non-empty note
     * must also equal ExtraFields and is bound as an argument. Returns the first id found, or -1
     * when there is none or the value does not parse as an integer.
     */
    private int findOrderDetailId(OrderLine ol, int orderId, boolean delivery) {
        int childIdddd = -1;
        String tableName = delivery ? "tblOrdersDetailsDeliveryForce" : ordersDetailsTable;
        boolean hasNote = !TextUtils.isEmpty(ol.note);
        String query = String.format(Locale.US, "select idOrderDetail" +
                " from %s " +
                "where idOrder = %d and idProduct= %d and idBarcode= %d and ifnull(idUnit , 0 )" +
                " = %d and ifnull(idOffer, 0) = %d  %s", tableName,
                orderId, ol.sortOrder, ol.unitCount, ol.divisible, ol.bonusCount, hasNote ? " And ExtraFields" +
                        " = ?" : " ");


        Cursor cursor1 = getReadableDatabase().rawQuery(query, hasNote ? new String[]{ol.note} : null);


        if (cursor1 != null && cursor1.moveToFirst()) {
            String msg = cursor1.getString(0);
            if (!TextUtils.isEmpty(msg)) {
                try {
                    childIdddd = Integer.valueOf(msg);
                } catch (Exception ex) {

                }
            }

        }
        if (cursor1 != null && !cursor1.isClosed())
            cursor1.close();
        return childIdddd;

    }

    /**
     * Inserts one detail row under a fresh negative id from getDeliveryStatusFilter and never
     * reuses an existing line. detail.getDiscount() supplies both the barcode and the stock key,
     * the count is packs times pieces per pack, and VAT is taken from discountPercent.
     */
    public void addOrderDetail(OrderLine detail, int orderId, int warehouseId, String uniqueNumber,
                               boolean reverse) {
        int nextId = getDeliveryStatusFilter();
        Log.d("addOrderDetails", " " + System.currentTimeMillis());

        String ordercmnet = detail.comment;
        if (ordercmnet == null)
            ordercmnet = "";


        ContentValues cv = new ContentValues();
        cv.put("idOrderDetail", nextId);
        cv.put("idOrder", orderId);
        cv.put("idProduct", detail.sortOrder);
        cv.put("idBarcode", detail.getDiscount());
        cv.put("ProductCountConfirmed", detail.quantity * detail.countInPackage);
        cv.put("ProductDescription", ordercmnet);
        cv.put("ProductPrice", detail.unitPrice.toString());
        cv.put("TotalPrice", detail.calcBaseAmount().toString());
        cv.put("idOffer", detail.bonusCount);
        cv.put("Discount", detail.discountRate.toString());
        cv.put("FreeNumber", detail.freeCount);
        cv.put("DueKind", detail.parentId);
        cv.put("CountInUnit", detail.countInPackage);
        cv.put("idUnit", detail.divisible);
        cv.put("Uniqenumber", uniqueNumber);
        cv.put("VAT", detail.discountPercent.toString());//tax
        cv.put("ExtraFields", detail.note);
        cv.put("idProductParent", detail.label);
        cv.put("isSent", 0);
        insertInBothDatabases("tblOrdersDetails", cv);

        // Lines with a note are checked for a child reference right after the insert. This relies
        // on the new row having the lowest id, which holds because its id is the current minimum
        // minus one.
        if (detail.note != null && !TextUtils.isEmpty(detail.note))
            processExtraFields(firstOrderDetailId());
        // Custom field values keyed by the line's count move to the new id, then stock is adjusted
        // in the direction given by reverse.
        AppHelper.getCustomerFieldStore().updateLocalId(detail.count, nextId);

        AppHelper.getWarehouseStock().
                adjustStock(detail.sortOrder, detail.getDiscount(), detail.quantity * detail.countInPackage, warehouseId, reverse);
    }

    /**
     * Renumbers a child-parent pair in ExtraFields. extraField is '{idRefrence:n}', and the parent
     * is the first row whose ExtraFields contains TTT followed by n. The parent's marker becomes
     * TTT plus its own row id, and the child's n is replaced by that same id. Example: child
     * '{idRefrence:3}' and parent row -12 holding 'TTT3' become '{idRefrence:-12}' and 'TTT-12'.
     * JSON that cannot be parsed, or a missing parent, leaves both unchanged.
     */
    private void updateReferencedDetails(int detailRowId, String extraField) {
        JSONObject jsonObject;
        int id = -1;
        try {
            jsonObject = new JSONObject(extraField);
            id = jsonObject.getInt("idRefrence");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String query = "select idOrderdetail" +
                " , ExtraFields from tblOrdersDetails where ExtraFields like '%TTT" + id + "%'";


        Cursor cursor1 = getReadableDatabase().rawQuery(query, null);
        ContentValues value = new ContentValues();

        if (cursor1.moveToFirst()) {

            int idi = cursor1.getInt(0);
            String fild = cursor1.getString(1);
            String fild1 = fild.replaceAll("TTT" + id, "TTT" + idi);
            whereClause = "idOrderdetail = ?";
            columnNames = intToSelectionArgs(idi);
            value.put("ExtraFields", fild1);
            updateInBothDatabases("tblOrdersDetails", value, whereClause, columnNames, false);


            extraField = extraField.replaceAll("" + id, "" + idi);
            whereClause = "idOrderdetail = ?";
            columnNames = intToSelectionArgs(detailRowId);
            value.clear();
            value.put("ExtraFields", extraField);
            updateInBothDatabases("tblOrdersDetails", value, whereClause, columnNames, false);


        }
        cursor1.close();


    }

    /// Deletes an order and restores stock and the customer's balance and credit
    public void cancelOrder(int docId, boolean syncDelivery) {
        try {
            SalesDocument order = readOrderById(docId, syncDelivery);


            int warehouseId = order.sequence;
            ArrayList<PricedItem> allOrderDetails = AppHelper.getCheckInStore().getDetailsForOrder(docId);
            // Each line's stock goes back to the order's warehouse. The direction flag is true
            // unless the order's FactorType (itemCount) is 2, and that value is read again for
            // every line.
            for (int i = 0; i < allOrderDetails.size(); i++) {
                AppHelper.getWarehouseStock().
                        adjustStock(allOrderDetails.get(i).categoryId, allOrderDetails.get(i).unitId, allOrderDetails
                                .get(i).quantity, warehouseId, AppHelper.getReturnStore().getOrderById(docId).itemCount
                                != 2);
            }

            ArrayList<PaymentLine> allPays = AppHelper.getProductStore().getPaymentsForOrder(docId);
            // The balance updates and deletions need the order in tblOrders; if it is not there,
            // the method returns here.
            order = getOrder(docId);
            int custIiId = AppHelper.getReturnStore().getCustomerIdByOrder(docId);
            if (order == null)
                return;
            // The customer's balance and remaining credit are updated with the order total and the
            // sum of its payments, or 0 when there are none.
            if (allPays.size() > 0) {
                BigDecimal totalPays = new BigDecimal(0);
                for (int i = 0; i < allPays.size(); i++) {
                    totalPays = totalPays.add(allPays.get(i).amount);
                }
                AppHelper.getOrderFieldStore().updateBalance(custIiId, order.unitPrice, totalPays, new BigDecimal(0), new BigDecimal(0));
                AppHelper.getOrderFieldStore().updateRemainCredit(custIiId, order.unitPrice, totalPays, new BigDecimal(0), new BigDecimal(0));

            } else if (allPays.size() == 0) {
                AppHelper.getOrderFieldStore().updateBalance(custIiId, order.unitPrice, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
                AppHelper.getOrderFieldStore().updateRemainCredit(custIiId, order.unitPrice, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
            }
            whereClause = "idOrder = ?";
            columnNames = intToSelectionArgs(docId);
            deleteFromBothDatabases(ordersTable, whereClause, columnNames);
            deleteFromBothDatabases(AppHelper.getCustomerFieldStore().tableName, "idReferance = ?", intToSelectionArgs(docId));
            deleteOrderDetails(docId);

            AppHelper.getWorkOrderStore().clearWorkOrders(docId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveOrder(int orderId, RequestType requestType, boolean fromNewReturn) {
        // Same as saveOrderWithMode with deliveryMode false.
        saveOrderWithMode(orderId, requestType, fromNewReturn, false);

    }

    /**
     * Loads an order's lines into tblTempOrder for editing, then flags the stored lines as
     * deleted. The order must exist, since its warehouse is read without a null check. Outside
     * delivery mode, stock is adjusted for each line in the direction set by fromNewReturn. In
     * delivery mode, the lines are saved as JSON under 'orderForCompare' and their hash under
     * 'orderHash_<id>' instead.
     */
    public void saveOrderWithMode(int orderId, RequestType requestType, boolean fromNewReturn, boolean deliveryMode) {

        int warehouseId = readOrderById(orderId, deliveryMode).sequence;

        ArrayList<PricedItem> allOrderDetails = AppHelper.getCheckInStore().getDetailsForOrder(orderId, deliveryMode);

        if (!deliveryMode) {

            for (int i = 0; i < allOrderDetails.size(); i++) {
                AppHelper.getWarehouseStock().
                        adjustStock(allOrderDetails.get(i).categoryId, allOrderDetails.get(i).unitId, allOrderDetails.get(i).quantity,
                                warehouseId, !fromNewReturn);

            }
        } else {
            LinkedHashMap<String, CartItem2> lineMap = AppUtils.buildOrderMapFromList(allOrderDetails);
            AppHelper.putUserString("orderForCompare", new Gson().toJson(lineMap, new TypeToken<LinkedHashMap<String
                    , CartItem2>>() {
            }.getType()));

            String has = getOrderDetailsHash(orderId + "", true);
            AppHelper.putUserString("orderHash_" + orderId, has);

        }
        // tblTempOrder is cleared and refilled with the order's lines, with the request type code
        // as orderType and CountInUnit as CountInPackage. This copy runs before the lines are
        // flagged deleted below.
        execSql(" delete from tblTempOrder ");
        String ordersDetailTableName = deliveryMode ? "tblOrdersDetailsDeliveryForce" : "tblOrdersDetails";
        execSql(String.format(Locale.US, "INSERT INTO tblTempOrder (PID,\n" +
                "                          Barcode,\n" +
                "                          PNo,\n" +
                "                          Desc,\n" +
                "                          ProductPrice,\n" +
                "                          orderType,\n" +
                "                          idOffer,\n" +
                "                          Discount,\n" +
                "                          FreeNumber,\n" +
                "                          DueKind,\n" +
                "                          idUnit,\n" +
                "                          CountInPackage,\n" +
                "                          idProductParent,\n" +
                "                          ExtraField)\n" +
                "SELECT DISTINCT %s.idProduct,\n" +
                "                %s.idBarcode,\n" +
                "                %s.ProductCountConfirmed,\n" +
                "                %s.ProductDescription,\n" +
                "                ProductPrice,\n" +
                "                %d,\n" +
                "                idOffer,\n" +
                "                Discount,\n" +
                "                FreeNumber,\n" +
                "                DueKind,\n" +
                "                idUnit,\n" +
                "                CountInUnit,\n" +
                "                idProductParent,\n" +
                "                ExtraFields\n" +
                "FROM %s\n" +
                "WHERE idOrder = %d;\n", ordersDetailTableName, ordersDetailTableName, ordersDetailTableName, ordersDetailTableName, requestType.getCode(),
                ordersDetailTableName, orderId));

        // Lines are paired with message store items by position, so both lists must hold the same
        // lines in the same order. Extra items in the longer list are ignored.
        ArrayList<OrderLine> placedList = AppHelper.getMessageStore().getAllItems();
        for (int i = 0; i < Math.min(allOrderDetails.size(), placedList.size()); i++) {
            linkTempOrderReferences(allOrderDetails.get(i), placedList.get(i));
        }

        ContentValues cv = new ContentValues();
        cv.put("isDeleted", 1);
        whereClause = "idOrder = ?";
        columnNames = intToSelectionArgs(orderId);
        // In delivery mode, only the local writable database is updated; otherwise both databases
        // are.
        if (deliveryMode)
            getWritableDatabase().update("tblOrdersDetailsDeliveryForce", cv, whereClause, columnNames);
        else
            updateInBothDatabases(ordersDetailsTable, cv, whereClause, columnNames, false);
    }

    /**
     * Rewrites a child reference in tblTempOrder so it points at temp row ids. From taxName
     * '{idRefrence:-12}', the text after ':' minus its last character gives -12. If the temp row
     * whose ExtraField is TTT-12 has id 7 (0 if there is none), the temp row whose id is
     * tempOrderLine.count gets '{idRefrence:7}' and row 7 gets 'TTT7'. Items without such a
     * taxName are skipped.
     */
    private void linkTempOrderReferences(PricedItem item, OrderLine tempOrderLine) {
        if (item == null || TextUtils.isEmpty(item.taxName)) {
            return;
        }

        String taxField = item.taxName;

        if (!taxField.startsWith("{idRef")) {
            return;
        }

        String[] split = taxField.split(":");
        String valueOfField = split[1];
        String idReference = valueOfField.substring(0, valueOfField.length() - 1);
        int parentId = AppUtils.parseIntOrZero(idReference);

        int tempParentId;
        String tempParentIdQuery = "SELECT id FROM tblTempOrder WHERE ExtraField = 'TTT" + parentId + "'";
        Cursor mCursor = getReadableDatabase().rawQuery(tempParentIdQuery, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            tempParentId = mCursor.getInt(0);
        } else {
            tempParentId = 0;
        }

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }

        String newChildTaxField = String.format(Locale.US, "{idRefrence:%d}", tempParentId);
        String newParentTaxField = String.format(Locale.US, "TTT%d", tempParentId);

        execSql(String.format(Locale.US, "UPDATE %s SET ExtraField = '%s' WHERE id = %d", "tblTempOrder",
                newChildTaxField, tempOrderLine.count));

        execSql(String.format(Locale.US, "UPDATE %s SET ExtraField = '%s' WHERE id = %d",
                "tblTempOrder",
                newParentTaxField, tempParentId));
    }

    /**
     * Fingerprints an order's lines. Lines at 100% discount are excluded and the rest sorted by
     * idBarcode. Each row becomes
     * idProduct#idBarcode#count#idUnit#Discount#ProductPrice#TotalPrice# followed by @@, with
     * prices scaled to AppConfig2.decimalPlaces, and the joined text is MD5-hashed. Example:
     * product 5, barcode 9, count 12, unit 2, discount 10 and prices 1000 and 12000 at 0 decimals
     * give '5#9#12#2#10#1000#12000#@@'. A field that fails to read is skipped rather than failing
     * the hash.
     */
    public String getOrderDetailsHash(String orderId, boolean deliveryMode) {


        String query = "select idProduct,idBarcode,ProductCountConfirmed,Discount,idUnit,productprice," +
                "totalprice from " + (deliveryMode ? "tblOrdersDetailsDeliveryForce" : "tblOrdersDetails") + " where " +
                "idOrder=" + orderId + " and Discount <> 100 ORDER BY idBarcode";
        Cursor mCursor = getReadableDatabase().rawQuery(query, null);
        String valString = "";
        StringBuilder sb = new StringBuilder();
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    valString = "";
                    try {
                        valString += mCursor.getString(mCursor.getColumnIndex("idProduct")) + "#";
                    } catch (Exception ex) {

                    }

                    try {
                        valString += mCursor.getString(mCursor.getColumnIndex("idBarcode")) + "#";
                    } catch (Exception ex) {

                    }

                    try {
                        valString += mCursor.getString(mCursor.getColumnIndex("ProductCountConfirmed")) + "#";
                    } catch (Exception ex) {

                    }
                    try {
                        valString += mCursor.getInt(mCursor.getColumnIndex("idUnit")) + "#";
                    } catch (Exception ex) {

                    }

                    try {
                        valString += mCursor.getInt(mCursor.getColumnIndex("Discount")) + "#";
                    } catch (Exception ex) {

                    }

                    try {
                        String tt = mCursor.getString(mCursor.getColumnIndex("ProductPrice"));
                        valString += (new BigDecimal(tt)).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode).toString() + "#";
                    } catch (Exception ex) {

                    }

                    try {
                        String tt = mCursor.getString(mCursor.getColumnIndex("TotalPrice"));
                        valString += (new BigDecimal(tt)).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode).toString() + "#";
                    } catch (Exception ex) {

                    }
                    sb.append(valString);
                    sb.append("@@");
                } while (mCursor.moveToNext());
            }

        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        String val = sb.toString();

        Log.e("OrderDetail HashCode", val);
        val = md5(val);
        return val;

    }


    /**
     * Sets the basket and the delivery mode used during the send, sends the single order, and
     * returns sendOrderToServer's code.
     */
    public int submitOrder(String uniqueNumber, int handle, NewBasket activity, boolean orderMode) {
        basket = activity;
        deliveryMode = orderMode;
        return sendOrderToServer(uniqueNumber, handle);
    }

    /**
     * Applies a pending edit once all three static pending fields are set. Stock for the currently
     * stored lines is returned and totals are recomputed for pendingOrder. The stored lines are
     * then replaced by arrOrderDetail, each taking stock again in the direction given by
     * caller.checked. Finally the message store is cleared and the pending fields reset, so the
     * edit cannot run twice.
     */
    public void finalizePendingOrder(SalesDocument currentOrder, ArrayList<OrderLine> arrOrderDetail, PendingOrder caller) {
        if (pendingOrder != null && pendingDetails != null && pendingCallback != null) {
            ArrayList<OrderLine> oldOrderDetail = AppHelper.getCheckInStore().getLinesForOrder(currentOrder.documentId, false);
            for (int i = 0; i < oldOrderDetail.size(); i++) {
                AppHelper.getWarehouseStock().adjustStock(oldOrderDetail.get(i).sortOrder, oldOrderDetail.get(i).unitCount,
                        oldOrderDetail.get(i).countInPackage * oldOrderDetail.get(i).quantity, currentOrder.sequence, true);
            }
            updateOrderTotals(pendingOrder, arrOrderDetail);
            AppHelper.getReturnStore().deleteOrderDetails(currentOrder.documentId);
            for (int i = 0; i < arrOrderDetail.size(); i++) {
                AppHelper.getReturnStore().addOrderDetail(arrOrderDetail.get(i), currentOrder.documentId, currentOrder.sequence,
                        currentOrder.getText(), caller.checked);
            }
            AppHelper.getMessageStore().clear();
            pendingCallback = null;
            pendingOrder = null;
            pendingDetails = null;
        }
    }

    /**
     * Sends one order and returns a code. It returns 2 when the send reports failure or throws.
     * Otherwise onPageSent runs and the result is 3, unless a work order exists for this order and
     * handle; then it is 1 if the custom field values were sent and 4 if not.
     */
    public int sendOrderToServer(String currentUniqueNumber, int handle) {


        String urlTail = "orderinfo";
        if (deliveryMode) {
            urlTail += "/restedit";
        }
        // With isFullSync false, the next buildRequestBody builds the payload for
        // currentUniqueNumber only.
        isFullSync = false;
        this.currentUniqueNumber = currentUniqueNumber;

        try {
            boolean doc = sendPendingData(urlTail);
            if (!doc) {
                isFullSync = true;
                // When the send fails in delivery mode, the order is marked isSent = 1. The
                // message store is kept only when the last response code was 475; otherwise it is
                // cleared.
                if (deliveryMode) {
                    String query = "update " + ordersTable + " set isSent=1 where uniqenumber='" + currentUniqueNumber + "'";
                    execSql(query);

                    if (AppConfig.getLastResponseCode() != 475)
                        AppHelper.getMessageStore().clear();

                    // deliveryMode is copied to a final local because the Runnable runs later on
                    // the UI thread, after deliveryMode has been reset below.
                    final boolean deliveryMode2 = deliveryMode;
                    if (basket != null) {
                        try {

                            basket.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        basket.showOnlineEditLost(!deliveryMode2);
                                    } catch (Exception ex) {

                                    }
                                }
                            });

                        } catch (Exception ex) {

                        }

                        deliveryMode = false;
                    }
                }
                return 2;
            }
            isFullSync = true;

        } catch (Exception ex) {
            ex.printStackTrace();
            isFullSync = true;
            return 2;

        }
        // onPageSent reads deliveryMode, so it must run before the reset below.
        onPageSent();

        deliveryMode = false;

        int code = 4;
        try {
            if (AppHelper.getCustomerFieldStore().sendPendingData("customfields/cfvalue"))
                code = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int result = 3;
        try {
            if (AppHelper.getWorkOrderStore().hasWorkOrderFor(getOrderIdByUniqueNumber(currentUniqueNumber), handle))
                result = code;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;

    }


    /**
     * Reads the delivery table only for admin users with receivingType true. When no row matches,
     * it logs the unique number and returns null, since lastOrder was just set to null.
     */
    public SalesDocument getOrderByUniqueNumberAndSource(String uniqueNumber, Boolean receivingType) {
        SQLiteDatabase db = getReadableDatabase();
        String tablename = ordersTable;
        if (AppHelper.isAdminUser() && receivingType)
            tablename = "tblOrdersDeliveryForce";
        Cursor msgCursor = db.rawQuery(" Select * from " + tablename + " where Uniqenumber  = ?", new String[]{uniqueNumber});
        lastOrder = null;
        ArrayList<SalesDocument> lstOrder = readOrders(msgCursor);
        if (msgCursor != null && !msgCursor.isClosed())
            msgCursor.close();
        if (lstOrder != null && lstOrder.size() > 0) {
            return lstOrder.get(0);
        } else {
            AppHelper.getErrorLogger().logError("null Object Order line 1270", "uniqueNumber is: " + uniqueNumber, uniqueNumber, 1);
            return lastOrder;
        }
    }

    /**
     * Same as readOrderById, except that the id is quoted and lastOrder is cleared first. Returns
     * null when no row matches.
     */
    public SalesDocument getOrderByIdAndSource(int idOrder, Boolean deliv) {
        String query = " Select * from " + ordersTable + " where idOrder ='" + idOrder + "'";
        if (deliv)
            query = query.replace(ordersTable, "tblOrdersDeliveryForce");
        Cursor msgCursor = getReadableDatabase().rawQuery(query, null);
        lastOrder = null;

        ArrayList<SalesDocument> lstOrder = readOrders(msgCursor);
        msgCursor.close();
        if (lstOrder != null && lstOrder.size() > 0) {
            return lstOrder.get(0);
        } else
            return null;

    }

    /**
     * Lists non-deleted orders whose StartTime begins with mydate, compared on the first ten
     * characters, newest first. It covers one customer, or all customers for '*'; both values are
     * bound as arguments.
     */
    public ArrayList<SalesDocument> buildMultipartEntity(String idCustomere, String mydate) {
        ArrayList<SalesDocument> lstOrder = new ArrayList<SalesDocument>();


        SQLiteDatabase db = getReadableDatabase();

        String querymaster = " Select * from " + ordersTable + " where isDeleted =0  and substr (starttime,0,11)= ?";
        String[] queryArgs = new String[]{mydate};
        if (!idCustomere.equals("*")) {
            querymaster = querymaster + " and IdCustomer=  ?";
            queryArgs = new String[]{mydate, idCustomere};
        }


        querymaster = querymaster + "  order by starttime desc ";

        Cursor msgCursor = db.rawQuery(querymaster, queryArgs);

        lstOrder = readOrders(msgCursor);
        msgCursor.close();
        return lstOrder;
    }

    /**
     * attempts holds idStatusDelivery as set by readOrders; when the table lacks that column,
     * readOrders leaves it unset.
     */
    public boolean isDeliveryOrder(SalesDocument order) {
        return isDeliveryStatus(order.attempts);
    }

    /**
     * Builds the request through parseSendResponse: with '*' (the first unsent order) when
     * isFullSync is true, otherwise with currentUniqueNumber. In the second case the flag is set
     * back first, so only one request uses that number. A JSON failure yields an empty string.
     */
    @Override
    protected String buildRequestBody() {
        try {
            if (isFullSync)
                return parseSendResponse("*");
            isFullSync = true;

            return parseSendResponse(currentUniqueNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }


    }

    /**
     * Shows a message and returns false when grandTotal is below AppConfig2.minOrderPrice; a
     * minimum of 50000 rejects 40000 and accepts 50000. Any failure, such as a minimum that is not
     * a number, is logged and the order is allowed through.
     */
    public boolean checkMinOrderAmount(BigDecimal grandTotal, Activity activity) {
        try {


            BigDecimal minOrder = new BigDecimal(AppConfig2.minOrderPrice);
            if (grandTotal.compareTo(AppUtils.parseDecimal(String.valueOf(minOrder))) == -1) {
                Toaster.showMessage(activity, String.format(activity.getString(R.string.err_minimum_order_price_1), AppUtils.formatDecimal(minOrder)));
                return false;
            }

        } catch (Exception ex) {
            AppHelper.getErrorLogger().logError(ex, ex.getStackTrace(), "classorder1.checkforminorderamount", 0);
        }

        return true;
    }

    /**
     * Both branches return finalPrice plus taxAmount (0 when null), scaled to
     * AppConfig2.decimalPlaces; rateDiscountAmount only decides which branch runs. Example: 1000
     * with tax 90 gives 1090.
     */
    public BigDecimal calculateFinalPrice(BigDecimal finalPrice, BigDecimal rateDiscountAmount, BigDecimal taxAmount) {
        if (
                rateDiscountAmount != null) {
            return finalPrice.subtract(new BigDecimal(0)).add(taxAmount == null ? new BigDecimal(0) : taxAmount).setScale(AppConfig2.decimalPlaces,
                    AppConstants.roundingMode);
        }
        return finalPrice.add(taxAmount == null ? new BigDecimal(0) : taxAmount).setScale(AppConfig2.decimalPlaces,
                AppConstants.roundingMode);
    }

    public void updateTotalDiscount(int orderId, BigDecimal totalDiscount) {
        // A null discount is stored as 0.
        if (totalDiscount == null)
            totalDiscount = BigDecimal.ZERO;
        ContentValues cv1 = new ContentValues();
        cv1.put("totalDiscount", totalDiscount.toString());
        updateInBothDatabases(tableName, cv1, "idOrder= ? ", intToSelectionArgs(orderId), false);

    }

    @Override
    public String buildRequestPayload(boolean send) {
        // Returns a CREATE TABLE template in which %s is the table name for the caller to fill.
        // When send is true, a localid column is added. idOrder is unique and IsSent defaults to
        // 1.
        return "create table IF NOT EXISTS %s\n" +
                "(\n" +
                "  idOrder                     int\n" +
                "    unique,\n" +
                (send ? "localid                     int,\n" : "") +
                "  idCustomer                  int,\n" +
                "  ItemCount                   int,\n" +
                "  StartTime                   nvarchar(50),\n" +
                "  EndTime                     nvarchar(50),\n" +
                "  FactorType                  int,\n" +
                "  DueKind                     int,\n" +
                "  Emergency                   boolean        default 0,\n" +
                "  content                     nvarchar(400),\n" +
                "  LatitudePoint               nvarchar(50),\n" +
                "  LongitudePoint              nvarchar(50),\n" +
                "  IsSent                      int            default 1,\n" +
                "  OrderTotalPrice             nvarchar(50),\n" +
                "  Uniqenumber                 nvarchar(50),\n" +
                "  idAnbar                     int,\n" +
                "  isDeleted                   boolean        default 0,\n" +
                "  detailKeys                  nvarchar(400),\n" +
                "  idStatus                    int,\n" +
                "  isFinal                     int,\n" +
                "  ErpCode                     nvarchar(400),\n" +
                "  idAgent                     int,\n" +
                "  TimeStamp                   nvarchar(100)  default '0',\n" +
                "  ErpStatus                   text,\n" +
                "  VAT                         nvarchar(100)  default '0',\n" +
                "  devicelog                   text,\n" +
                "  GeneralCode                 nvarchar(50)   default '',\n" +
                "  ExtraFields                 nvarchar(4000) default '',\n" +
                "  otherDiscount               text           default '0',\n" +
                "  totalDiscount               nvarchar(50)   default '0',\n" +
                "  orderTotalPriceWithDiscount nvarchar(50),\n" +
                "  OrderTotalFinalPrice        nvarchar(100),\n" +
                "  duedate                     text,\n" +
                "  overDuedate                 int,\n" +
                "  tasviehCompleted            tinyint(1)     default 0,\n" +
                "  paidPrice                   nvarchar(100)  default '0',\n" +
                "  deliveryDate                nvarchar(50),\n" +
                "  deliveryPrice               nvarchar(50),\n" +

                "  idStatusDelivery            int,\n" +
                "  deliveryDiscount            nvarchar(50),\n" +
                "  itemCountDeliverd           int            default 0,\n" +
                "  orderedByPhone              tinyint        default 0,\n" +
                "  idCustomerPoint             INT            default NULL,\n" +
                "  idApproval                  INT            default NULL,\n" +
                "  OrderID                     nvarchar(50)\n" +
                ");";
    }

    public int getDefaultId(SalesDocument entity) {
        return 0;
    }

    @Override
    protected String getExtraParams() {
        // Lists the table's columns, leaving out IsSent, detailKeys, devicelog, orderedByPhone,
        // idCustomerPoint, idApproval and OrderID.
        return "idOrder,idCustomer,ItemCount,StartTime,EndTime,FactorType,DueKind,Emergency,content,LatitudePoint,LongitudePoint,OrderTotalPrice,Uniqenumber,idAnbar,isDeleted,idStatus,isFinal,ErpCode,idAgent,TimeStamp,ErpStatus,VAT,GeneralCode,ExtraFields,otherDiscount,totalDiscount,orderTotalPriceWithDiscount,OrderTotalFinalPrice,duedate,overDuedate,tasviehCompleted,paidPrice,deliveryDate,deliveryPrice,idStatusDelivery,deliveryDiscount,itemCountDeliverd";
    }

    /**
     * The order as a short SMS text for SmsLogTable (part B): {"l":idOrder,"c":idCustomer,
     * "u":Uniqenumber,"t":FactorType,"od":[{"l":idOrderDetail,"p":idProduct,"b":idBarcode,
     * "n":ProductCountConfirmed,"u":idUnit,"pr":ProductPrice}]}; the server's reply carries the
     * ids back as {"i","l","od":[{"i","l"}]}.
     */
    public String getOrderSms(int orderId) {
        JSONObject order = new JSONObject();
        Cursor head = null;
        Cursor lines = null;
        try {
            head = getReadableDatabase().rawQuery("select idCustomer, Uniqenumber, FactorType from " + ordersTable
                    + " where idOrder = ?", new String[]{String.valueOf(orderId)});
            // 'l' is always written; c, u and t are added only when the order row exists.
            order.put("l", orderId);
            if (head.moveToFirst()) {
                order.put("c", head.getInt(0));
                order.put("u", head.getString(1));
                order.put("t", head.getInt(2));
            }
            JSONArray details = new JSONArray();
            // Deleted lines are left out. moveToNext on the fresh cursor starts from the first
            // row. On a JSON error, whatever was built so far is returned.
            lines = getReadableDatabase().rawQuery("select idOrderDetail, idProduct, idBarcode, ProductCountConfirmed, idUnit, ProductPrice from "
                    + ordersDetailsTable + " where idOrder = ? and ifnull(isDeleted,0) = 0", new String[]{String.valueOf(orderId)});
            while (lines.moveToNext()) {
                JSONObject line = new JSONObject();
                line.put("l", lines.getInt(0));
                line.put("p", lines.getInt(1));
                line.put("b", lines.getInt(2));
                line.put("n", lines.getInt(3));
                line.put("u", lines.getInt(4));
                line.put("pr", lines.getString(5));
                details.put(line);
            }
            order.put("od", details);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            closeCursor(head);
            closeCursor(lines);
        }
        return order.toString();
    }
}
