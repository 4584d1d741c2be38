/*
 * Keeps the device's SQLite customer table and answers the app's customer queries: lookups, paged
 * and searched lists, map points, visit-plan checks, and balance and credit updates. New customers
 * are written with a local id and isSent = 0. buildRequestBody packs those rows as JSON, and after
 * a page is sent onPageSent swaps each local id for the server id, both in this table and in the
 * tables that refer to it. buildQuery composes the list, count and map queries used by
 * listCustomers, listCustomersPage, countFiltered and getMapMarkers, and readCustomer turns a
 * result row into a CustomerAddress. Visit state lives in the VisitStatus, LastVisit and
 * LastOrderDate columns, refreshed for everyone by updateVisitStatuses after import and per
 * customer by setLastActivity. A per-customer session number is kept in user preferences, keyed by
 * the id last read with getCustomer.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mapswithme.maps.api.MWMPoint;
import jalali.calendar.util.DateHelper;

public class CustomerTable extends BaseRepository {

    /**
     * Column positions of the row last handed to readCustomer; every call of readCustomer replaces
     * it with indexes built from its own cursor.
     */
    private CustomerColumnIndexes columns;

    /**
     * Hands the base class the table name, the TimeStamp column and the idCustomer key column;
     * tableName, dataArray, whereClause and the other fields used below without a declaration here
     * come from that base class.
     */
    public CustomerTable(Context context) {
        super(context, "tblCustomers", "TimeStamp", "idCustomer");

    }

    /**
     * Collects every row still marked isSent = 0 into a JSON array, one object per customer, and
     * returns its text. An empty result or any exception while reading gives the empty string. The
     * localid put in each object is what onPageSent reads back from the server reply to find the
     * row again.
     */
    @Override
    protected String buildRequestBody() {
        String selectQuery = " select * from " + tableName + " where isSent = 0 ";
        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        JSONArray data = new JSONArray();
        try {
            JSONArray array = new JSONArray();
            if (!cursor.moveToFirst()) {
                cursor.close();
                return "";
            }
            do {
                JSONObject row = new JSONObject();
                row.put("CustomerName", cursor.getString(cursor.getColumnIndex("CustomerName")));
                row.put("LastName", cursor.getString(cursor.getColumnIndex("LastName")));
                row.put("FirstName", cursor.getString(cursor.getColumnIndex("FirstName")));
                // idPayment, PriceKind and the two coordinates are left out of the object when
                // unset: idPayment when 0, PriceKind when 0 or negative, a coordinate when its
                // column is null. For example a row with idPayment 0, PriceKind 3 and null
                // coordinates sends PriceKind but no idPayment and no points.
                int idPayment = cursor.getInt(cursor.getColumnIndex("idPayment"));
                if (idPayment != 0) {
                    row.put("idPayment", cursor.getInt(cursor.getColumnIndex("idPayment")));
                }
                int PriceKind = cursor.getInt(cursor.getColumnIndex("PriceKind"));
                if (PriceKind > 0) {
                    row.put("PriceKind", PriceKind);
                }
                row.put("PhoneNumber", cursor.getString(cursor.getColumnIndex("PhoneNumber")));
                if (cursor.getString(cursor.getColumnIndex("LongitudePoint")) != null) {
                    row.put("LongitudePoint", cursor.getString(cursor.getColumnIndex("LongitudePoint")));
                }
                if (cursor.getString(cursor.getColumnIndex("LatitudePoint")) != null) {
                    row.put("LatitudePoint", cursor.getString(cursor.getColumnIndex("LatitudePoint")));
                }

                row.put("Address", cursor.getString(cursor.getColumnIndex("Address")));


                row.put("localid", cursor.getInt(cursor.getColumnIndex("localid")));

                array.put(row);
            } while (cursor.moveToNext());

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            data = array;
            return data.toString();
        } catch (Exception ex) {
            cursor.close();
            return "";
        }


    }




    /**
     * Inserts a new, unsent customer and returns 0. It instead returns the id of an existing row
     * when a duplicate check matches, or -2147483647 when anything throws, after reporting the
     * message to the crash reporter. Fields map onto columns as street to CustomerName, district
     * to FirstName, region to LastName, title to PhoneNumber, middleName to Address, typeId to
     * idpayment, kind to PriceKind, and counter to both idCustomer and localid.
     */
    public int addCustomer(CustomerAddress customer) {
        try {
            // With checkDuplicatePhone on, any row with the same PhoneNumber is returned instead
            // of inserting; getIdByPhone gives 0 when nothing matches, which lets the insert go
            // ahead.
            if (AppConfig2.checkDuplicatePhone) {
                int id = getIdByPhone(customer.title);
                if (id != 0)
                    return id;
            }
            // With checkDuplicateCustomer on, a row must match phone, CustomerName and LastName
            // together; getIdByIdentity takes them in the order name, last name, phone.
            if (AppConfig2.checkDuplicateCustomer) {
                int id = getIdByIdentity(customer.street, customer.region, customer.title);
                if (id != 0)
                    return id;
            }
            ContentValues values = new ContentValues();
            // idCustomer and localid start equal; onPageSent later rewrites idCustomer while
            // localid keeps the value that buildRequestBody sent. isSent = 0 is what queues the
            // row for that request.
            values.put("idCustomer", customer.counter);
            values.put("localid", customer.counter);
            values.put("CustomerName", customer.street);
            values.put("FirstName", customer.district);
            values.put("LastName", customer.region);
            values.put("isSent", 0);
            values.put("isDeleted", customer.isDeleted);
            values.put("idpayment", customer.typeId);
            values.put("VisitStatus", customer.state);
            values.put("PhoneNumber", customer.title);
            values.put("Address", customer.middleName);
            try {
                // Both coordinate texts must be present; if either is null the row gets 0 for
                // both, which getLocation and getMapPoints skip because the latitude casts to
                // integer 0.
                if (customer.longitudeText != null && customer.latitudeText != null) {
                    values.put("LatitudePoint", customer.latitudeText);
                    values.put("LongitudePoint", customer.longitudeText);
                } else {
                    values.put("LatitudePoint", 0d);
                    values.put("LongitudePoint", 0d);
                }
            } catch (Exception ex) {
                values.put("LatitudePoint", 0d);
                values.put("LongitudePoint", 0d);
            }
            values.put("TimeStamp", AppHelper.imageLoader.getTimestamp());
            values.put("StoreType", customer.storeType);
            values.put("PriceKind", customer.kind);
            insertInBothDatabases(tableName, values);


        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.getCrashReporter().logEvent("add customer", "ClassCustomer.add()", " customer doesn't add because:    " + e.getMessage());
            return -2147483647;
        }
        return 0;

    }

    /**
     * Visit statuses are recomputed from the freshly imported dates before the base class finishes
     * its own import step.
     */
    @Override
    public boolean afterImport() {
        updateVisitStatuses();
        return super.afterImport();
    }

    /**
     * Fills in pricekind only where it is null or 0, so customers that already carry a price kind
     * keep it.
     */
    public void setPriceKind(int pricekind) {
        String query = "  update  tblCustomers  set pricekind =   " + pricekind + " where ifnull(pricekind,0) =0  ";
        executeSql(query);
    }

    /**
     * Reads the isSaleActive flag of one customer. A missing row gives false, while the column
     * default of 1 in buildRequestPayload makes rows that never set it active. isReturnActive
     * below works the same way on its own column.
     */
    public boolean isSaleActive(int idcustomer) {
        boolean isSaleActive = false;
        String query = String.format(Locale.US, "SELECT isSaleActive from %s where idCustomer = %d;", tableName, idcustomer);
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst())
            isSaleActive = cursor.getInt(0) == 1;
        closeCursor(cursor);
        return isSaleActive;
    }

    public boolean isReturnActive(int idcustomer) {
        boolean isReturnActive = false;
        String query = String.format(Locale.US, "SELECT isReturnActive from %s where idCustomer = %d;", tableName, idcustomer);
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst())
            isReturnActive = cursor.getInt(0) == 1;
        closeCursor(cursor);
        return isReturnActive;
    }

    /**
     * Maps a local id to the server id that onPageSent stores in duplicate when that server id
     * already existed locally. For example a row -3 with duplicate 1520 gives 1520; a row with
     * duplicate 0, or no row at all, gives back the id passed in.
     */
    public int getDuplicateId(int id) {
        String query = "select duplicate from " + tableName + " where idCustomer = " + id;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        int duplicate = 0;
        if (cursor != null && cursor.moveToFirst()) {
            duplicate = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return duplicate != 0 ? duplicate : id;

    }

    /**
     * Removes only rows whose isSent is not 0, so customers created on the device and not yet sent
     * survive a clear; a null isSent compares as unknown in SQL, so those rows survive too.
     */
    @Override
    public void clearTable() {
        executeSql(" delete from " + tableName + " where isSent <> 0 ");
    }

    /**
     * Removes the row through the base class helper for both databases, matching idCustomer as a
     * bound argument.
     */
    public void deleteCustomer(int id) {
        deleteFromBothDatabases(tableName, "idCustomer = ?", intToSelectionArgs(id));
    }

    /**
     * For each entry in the server reply, the row whose idCustomer equals the entry's localid gets
     * the server id and isSent = 1. Every table that still points at the local id is then
     * repointed (form data included, through its idReference).
     */
    @Override
    protected void onPageSent() {

        // dataArray holds the server reply. Example: an entry {localid: -3, idCustomer: 1520}
        // renames row -3 to 1520 and marks it sent. It also repoints orders, tasviehheaders,
        // activities, form data and custom field values from -3 to 1520. One try wraps the whole
        // loop, so an exception in one entry ends the loop there and leaves the later entries
        // unprocessed.
        int length = dataArray.length();
        if (length == 0) return;
        try {
            Log.d("length", String.valueOf(length));
            // Replace the local ids of the sent customers by the server ids everywhere they are referenced.
            for (int i = 0; i < length; i++) {
                ContentValues values = new ContentValues();

                // Every update in this iteration matches the local id through columnNames; only
                // whereClause changes when the form data is reached.
                whereClause = "idCustomer = ?";
                columnNames = intToSelectionArgs(dataArray.getJSONObject(i).getInt("localid"));
                if (importProgressListener != null) {
                    importProgressListener.onValuesChanged(i + 1, length, pageIndex);
                }
                try {
                    AppHelper.getCrashReporter().logEvent("update local customer",
                            "step1",
                            (i) + "  of " + length + " ** local Id" + dataArray.getJSONObject(i).getInt("localid") + " ** idCustomer" + dataArray.getJSONObject(i).getInt("idCustomer"));
                } catch (Exception ex) {
                }
                // The existence check has to come before the rename. idCustomer is declared unique
                // in the table built by buildRequestPayload, so the row can't take a server id
                // that is already present, and after the rename the check would find the renamed
                // row itself.
                if (!existsById(dataArray.getJSONObject(i).getInt("idCustomer"))) {
                    values.put("isSent", 1);
                    values.put("idCustomer", dataArray.getJSONObject(i).getInt("idCustomer"));
                    updateInBothDatabases(tableName, values, whereClause, columnNames, false);
                    try {
                        AppHelper.getCrashReporter().logEvent("update local customer",
                                "step2 !hasCustomerById",
                                i + "  of " + length + " ** local Id" + dataArray.getJSONObject(i).getInt("localid") + " ** idCustomer" + dataArray.getJSONObject(i).getInt("idCustomer"));
                    } catch (Exception ex) {
                    }
                } else {
                    // The server id already exists locally: keep the local row and mark it as a duplicate.
                    values.put("duplicate", dataArray.getJSONObject(i).getInt("idCustomer"));
                    // The row keeps its local id here, and getDuplicateId later resolves that id
                    // to the server one.
                    values.put("isSent", 1);
                    updateInBothDatabases("tblCustomers", values, whereClause, columnNames, false);
                    try {
                        AppHelper.getCrashReporter().logEvent("update local customer",
                                "step3  hasCustomerById",
                                i + "  of " + length + " ** local Id" + dataArray.getJSONObject(i).getInt("localid") + " ** idCustomer" + dataArray.getJSONObject(i).getInt("idCustomer"));
                    } catch (Exception ex) {
                    }
                }
                try {
                    AppHelper.getCrashReporter().logEvent("update local customer",
                            "step4",
                            i + "  of " + length + " ** local Id" + dataArray.getJSONObject(i).getInt("localid") + " ** idCustomer" + dataArray.getJSONObject(i).getInt("idCustomer"));
                } catch (Exception ex) {
                }


                // Both branches repoint the dependent tables to the server id, even when the
                // customer row itself kept its local id as a duplicate.
                values.clear();
                values.put("idCustomer", dataArray.getJSONObject(i).getInt("idCustomer"));
                updateInBothDatabases("tblOrders", values, whereClause, columnNames, false);
                updateInBothDatabases("tasviehheaders", values, whereClause, columnNames, false);
                values.clear();
                values.put("idCustomer", dataArray.getJSONObject(i).getInt("idCustomer"));
                updateInBothDatabases("tblActivity", values, whereClause, columnNames, false);


                // formdata links to customers through idReference, so only the column name changes
                // while the matched value stays the local id.
                whereClause = "idReference = ?";
                values.clear();
                values.put("idReference", dataArray.getJSONObject(i).getInt("idCustomer"));
                updateInBothDatabases("formdata", values, whereClause, columnNames, false);
                values.clear();
                values.put("idReferance", dataArray.getJSONObject(i).getInt("idCustomer"));
                try {

                    // Custom field values are updated with raw SQL, only on rows whose
                    // referanceTable is 2; a failure here is printed and the loop carries on to
                    // the route cache.
                    executeSql("UPDATE customfieldsvalue set idReferance = "
                            + dataArray.getJSONObject(i).getInt("idCustomer")
                            + " where idReferance = "
                            + dataArray.getJSONObject(i).getInt("localid") + " and referanceTable = 2");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                values.clear();


                // The route cache gets the same local-to-server id replacement as the tables
                // above.
                AppHelper.getRouteCache().replaceCustomerId(dataArray.getJSONObject(i).getInt("localid"), dataArray.getJSONObject(i).getInt("idCustomer"));

            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Returns the stored position of one customer, or null when the row is missing, its latitude
     * is null, or its latitude casts to integer 0, as 0 and 0.000 do. The coordinates are kept as
     * text and parsed with Double.parseDouble.
     */
    public Location getLocation(int id) {


        Cursor cur = getReadableDatabase().rawQuery("Select idCustomer as id , " +
                "CustomerName as name," +
                "Address as address " +
                " , LatitudePoint as lat " +
                ",LongitudePoint as lng " +
                " from "
                + tableName + "  where"
                + "  LatitudePoint is not null  "
                + "and cast(LatitudePoint as  int) <> 0" +
                " and idCustomer =" + id, null);


        if (cur.moveToFirst()) {

            String customerId = cur.getString(cur.getColumnIndex("id"));
            String name = cur.getString(cur.getColumnIndex("name"));
            String address = cur.getString(cur.getColumnIndex("address"));
            double lat = Double.parseDouble(cur.getString(cur.getColumnIndex("lat")));
            double lng = Double.parseDouble(cur.getString(cur.getColumnIndex("lng")));
            Location location = new Location("");
            location.setLatitude(lat);
            location.setLongitude(lng);

            cur.close();
            return location;
        }
        cur.close();
        return null;


    }

    /**
     * Counts rows whose isSent is not 1; a null isSent is not counted, since the comparison is
     * unknown in SQL. If the query throws, the same count is tried against a column named isSend.
     */
    public int countUnsent() {
        Cursor cursor = null;
        int i = 0;
        try {
            cursor = getReadableDatabase().rawQuery("select count (*) from " + tableName + "  where isSent <> 1 ", null);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                cursor = getReadableDatabase().rawQuery("select count (*) from " + tableName + "  where isSend <> 1 ", null);
            } catch (Exception exm) {
                exm.printStackTrace();
            }
        }

        if (cursor.moveToFirst()) i = cursor.getInt(0);
        cursor.close();
        return i;
    }

    /**
     * Turns search text into extra AND conditions, one per word, each matching the word anywhere
     * in the joined names, address, phone, mobile and ERP code. Example: "ali  0912" splits on
     * spaces into ali, an empty part that is skipped, and 0912, giving LIKE '%ali%' and LIKE
     * '%0912%'. Apostrophes are removed first so each word can sit inside the quoted pattern; an
     * empty text returns a single space.
     */
    public String buildSearchClause(String q) {
        q = q.replace("'", "");
        String query = " ";
        String[] text = q.split(" ");
        for (int i = 0; i < text.length; i++) {
            String part = text[i].trim();
            if (TextUtils.isEmpty(part)) continue;
            query += " and  ( ifnull(FirstName,'') "
                    + "||ifnull(LastName,'')"
                    + "|| ifnull(CustomerName,'') "
                    + "|| ifnull(Address,'') "
                    + "||ifnull(PhoneNumber,'') "
                    + "||ifnull(MobileNumber,'') "
                    + "||ifnull(CustomerErpCode,'') "
                    + "  like  '%" + part + "%' )";
        }
        return query;
    }

    /**
     * Returns an open cursor for a name picker; the caller must close it. The id is aliased _id,
     * the column name Android's CursorAdapter needs. A non-blank keyword adds a bound pattern, so
     * "reza" becomes %reza% over CustomerName, FirstName and LastName. A null first or last name
     * shows as -, while a null CustomerName makes the whole SQLite concatenation null.
     */
    public Cursor searchCustomers(String keyword) {
        String query = "select idCustomer as _id,CustomerName || ' (' || ifnull(FirstName,'-') || ' ' || ifnull(LastName,'-') || ')' as name from tblCustomers  " +

                "  where tblCustomers.isDeleted = 0  ";

        String[] args = null;
        if (!keyword.trim().equals("")) {
            query += " and (CustomerName LIKE ?"
                    + " OR FirstName LIKE ?"
                    + " OR LastName LIKE ?"
                    + " )";
            String pattern = "%" + keyword.trim() + "%";
            args = new String[]{pattern, pattern, pattern};
        }

        query += " order by CustomerName ";

        return getReadableDatabase().rawQuery(query, args);
    }

    /**
     * Counts customers with isDeleted = 0; rows whose isDeleted is null are not counted.
     */
    public int countActive() {
        String selectQuery = "select count(*) from " + tableName + " where isDeleted = 0";
        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Lists every customer with a usable position as a MapLocation, using the same latitude filter
     * as getLocation; the name and the address are joined with no separator into the point's
     * title.
     */
    public ArrayList<MapLocation> getMapPoints() {
        ArrayList<MapLocation> points = new ArrayList<MapLocation>();


        String selectQuery = "Select idCustomer as id , CustomerName as name,Address as address  , LatitudePoint as lat ,LongitudePoint as lng  from " + tableName + "  where  LatitudePoint is not null  and cast(LatitudePoint as  int) <> 0  ";
        Cursor cur = getReadableDatabase().rawQuery(selectQuery, null);

        if (cur.moveToFirst()) {
            do {
                String customerId = cur.getString(cur.getColumnIndex("id"));
                String name = cur.getString(cur.getColumnIndex("name"));
                String address = cur.getString(cur.getColumnIndex("address"));
                double lat = Double.parseDouble(cur.getString(cur.getColumnIndex("lat")));
                double lng = Double.parseDouble(cur.getString(cur.getColumnIndex("lng")));
                points.add(new MapLocation(customerId, name + address, lat, lng, "", 0, 0, "", ""));
            } while (cur.moveToNext());
        }
        cur.close();
        return points;
    }

    /**
     * True when any customer has a negative id or an isSent other than 1. A failing query is
     * logged and also answers true.
     */
    public boolean hasNewCustomer() {
        try {
            String selectQuery = "select idCustomer from " + tableName + " where idCustomer < 0 or isSent <> 1 ";
            Cursor cur = getReadableDatabase().rawQuery(selectQuery, null);
            if (cur.moveToFirst()) {
                cur.close();
                return true;
            }
            cur.close();
        } catch (Exception ex) {
            AppHelper.getErrorLogger().logException(ex, ex.getStackTrace(), "ClassCustomer.hasNewCustomer", 0);
            return true;
        }
        return false;
    }

    /**
     * Recomputes VisitStatus for all customers; each later statement overrides the earlier ones.
     * Everybody gets 0; an order within the last month gives 2; then 1 when the last visit is
     * newer than both the last order and the last no-order and within the month; then 3 when the
     * last no-order is newest and within the month. Example: visit 5 days ago and order 10 days
     * ago goes 0, 2, 1 and ends at 1.
     */
    public void updateVisitStatuses() {

        String query = " UPDATE tblCustomers SET VisitStatus = 0  ";
        executeSql(query);
        // Null dates are replaced by '0000-00-00 00:00:00', which sorts before any real date. The
        // comparisons are textual, so stored dates have to use the yyyy-MM-dd HH:mm:ss layout that
        // SQLite's DATETIME returns.
        query = "UPDATE tblCustomers SET VisitStatus = 2 where  ifnull(LastOrderDate , '0000-00-00 00:00:00') >  DATETIME('now','-1 month') ";
        executeSql(query);
        query = "UPDATE tblCustomers SET VisitStatus = 1 where "

                + "  ifnull(LastVisit , '0000-00-00 00:00:00')   > ifnull(LastOrderDate , '0000-00-00 00:00:00') "
                + " and  ifnull(LastVisit , '0000-00-00 00:00:00')   > ifnull(LastNoOrderDate , '0000-00-00 00:00:00') "
                + " and  ifnull(LastVisit , '0000-00-00 00:00:00')  > DATETIME('now','-1 month')   ";
        executeSql(query);
        query = "UPDATE tblCustomers SET VisitStatus = 3   where ifnull(LastNoOrderDate , '0000-00-00 00:00:00') > DATETIME('now','-1 month')  AND ifnull(LastNoOrderDate , '0000-00-00 00:00:00') > ifnull(LastOrderDate , '0000-00-00 00:00:00')  " +
                " and ifnull(LastNoOrderDate , '0000-00-00 00:00:00') > ifnull(LastVisit , '0000-00-00 00:00:00')   ";
        executeSql(query);

        // Replace the Arabic yeh with the Persian yeh.
        query = "UPDATE [tblCustomers] SET CustomerName= replace( CustomerName, '\u064a', '\u06cc' )";
        executeSql(query);
        query = "UPDATE [tblCustomers] SET Address= replace( Address, '\u064a', '\u06cc' )";
        executeSql(query);
    }

    /**
     * Returns a numeric code for a visit to this customer, built in stages that each run only
     * while the code is still 0. It gives 1 at once when visit plans are off or the id is a local
     * customer.
     */
    public int getVisitStatusCode(int customerId) {
        if (!AppConfig2.visitPlanEnabled || isLocalCustomer(customerId))
            return 1;
        int state = 0;
        DateHelper dateHelper = new DateHelper();
        dateHelper.previousDay();
        // currentDate is yesterday at midnight from DateHelper and is used only by the first
        // query; queryCurrentDate is today at midnight from the app clock and serves the later
        // ones.
        String currentDate = dateHelper.getDateTimeString().split(" ")[0] + " 00:00:00";
        String queryCurrentDate = AppHelper.imageLoader.getCurrentDateTime().split(" ")[0] + " 00:00:00";
        // Finds customers planned for yesterday, through a live type 1 calendar event on the
        // customer or on one of its visit paths, whose last visit is empty or earlier than
        // yesterday. If this customer is among them the code is 6. Otherwise, with
        // enforceVisitOrder on, any such row gives 5. Example: rows 12 and 40 for customer 40 with
        // enforcement on give 5 at row 12, then 6 at row 40, which stops the loop.
        String query = String.format(Locale.US, "select distinct idCustomer from (select distinct c.idCustomer,c.lastvisit from tblCustomers C " +
                "inner join tblCalendarEvent CI  on  CI.idCustomer=c.idCustomer " +
                "WHERE C.isDeleted=0  and ((CI.startDate <= '" + "%s' or ifnull(CI.startDate,'')='')  and (CI.endDate >= '" + "%s' or ifnull(CI.endDate,'')='')) and CI.type in(1) and CI.isdeleted=0 " +
                "union select distinct c.idCustomer,c.lastvisit from tblCustomers C  " +
                "inner join tblvisitpath vp on vp.idcustomer = c.idcustomer " +
                "inner join tblCalendarEvent CI  on  vp.idpathcategory = ci.idvisitpath " +
                "WHERE C.isDeleted=0   and ((CI.startDate <= '" + "%s' or ifnull(CI.startDate,'')='') and (CI.endDate >= '" + "%s' or ifnull(CI.endDate,'')='')) and CI.type in(1) and CI.isdeleted=0 and vp.isdeleted=0 " +
                " )a where (ifnull(a.lastvisit,'')='' or a.lastvisit < '" + "%s') ", currentDate, currentDate, currentDate, currentDate, currentDate);

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("idCustomer")) == customerId) {
                    state = 6;
                    break;
                } else {
                    if (AppConfig2.enforceVisitOrder)
                        state = 5;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Any live type 2 calendar event covering today gives 1, whoever the customer is.
        if (state == 0) {
            query = String.format(Locale.US, "select  * from  tblCalendarEvent CI  WHERE  CI.startDate <= '" + "%s' and CI.endDate >= '" + "%s' and CI.type in(2) and CI.isdeleted=0 ", queryCurrentDate, queryCurrentDate);
            cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                state = 1;
            }
            cursor.close();
        }

        // The same planned-customer union as the first query, limited to this customer and to
        // today: being in today's plan gives 1.
        if (state == 0) {
            query = String.format(Locale.US, "select distinct idCustomer from (select distinct c.idCustomer,c.lastvisit from " +
                    "tblCustomers C " +
                    "inner join tblCalendarEvent CI  on  CI.idCustomer=c.idCustomer " +
                    "WHERE c.idcustomer=%d and C.isDeleted=0  and ((CI.startDate <= '" + "%s' or ifnull(CI.startDate,'')='') and (CI.endDate >= '" + "%s' or ifnull(CI.endDate,'')='')) and CI.type in(1) and CI.isdeleted=0 " +
                    "union " +
                    "select distinct c.idCustomer,c.lastvisit from tblCustomers C " +
                    "inner join tblvisitpath vp on vp.idcustomer = c.idcustomer " +
                    "inner join tblCalendarEvent CI  on  vp.idpathcategory = ci.idvisitpath " +
                    "WHERE c.idcustomer=%d and C.isDeleted=0  and ((CI.startDate <= '" + "%s' or ifnull(CI.startDate,'')='') and (CI.endDate >= '" + "%s' or ifnull(CI.endDate,'')='')) and CI.type in(1) and CI.isdeleted=0 and vp.isdeleted=0 " +
                    " )a ", customerId, queryCurrentDate, queryCurrentDate, customerId, queryCurrentDate, queryCurrentDate);
            cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                state = 1;
            }
            cursor.close();
        }


        // Not planned today, so outOfPlanVisitMode decides. Mode 2 gives 1 and mode 1 gives 3.
        // Modes 3 and 4 look for a type 1 event of this customer whose start or end lies between 1
        // or 4 days back and today; if one is found the code is 1, otherwise the method returns 7
        // or 8 at once. Any other mode leaves 0, which is returned.
        if (state == 0) {
            switch (AppConfig2.outOfPlanVisitMode) {
                case 3:
                case 4: {
                    DateHelper helper = new DateHelper();
                    if (AppConfig2.outOfPlanVisitMode == 3) {
                        helper.add(Calendar.DAY_OF_MONTH, -1);
                    } else {
                        helper.add(Calendar.DAY_OF_MONTH, -4);
                    }
                    String from_date = helper.getDateTimeString();
                    query = String.format(Locale.US, "select distinct idCustomer from (select distinct c.idCustomer,c.lastvisit from " +
                            "tblCustomers C " +
                            "inner join tblCalendarEvent CI  on  CI.idCustomer=c.idCustomer " +
                            "WHERE c.idcustomer=%d and C.isDeleted=0  and (((CI.startDate >= '" + "%s' or ifnull(CI.startDate,'')='') and CI.startDate <= '" + "%s' ) or ((CI.endDate >= '" + "%s' or ifnull(CI.endDate,'')='') and CI.endDate <= '" + "%s' )) and CI.type in(1) and CI.isdeleted=0 " +
                            "union " +
                            "select distinct c.idCustomer,c.lastvisit from tblCustomers C " +
                            "inner join tblvisitpath vp on vp.idcustomer = c.idcustomer " +
                            "inner join tblCalendarEvent CI  on  vp.idpathcategory = ci.idvisitpath " +
                            "WHERE c.idcustomer=%d and C.isDeleted=0  and (((CI.startDate >= '" + "%s' or ifnull(CI.startDate,'')='') and CI.startDate <= '" + "%s' ) or ((CI.endDate >= '" + "%s' or ifnull(CI.endDate,'')='') and CI.endDate <= '" + "%s' )) and CI.type in(1) and CI.isdeleted=0 and vp.isdeleted=0 " +
                            " )a  ", customerId, from_date, queryCurrentDate, from_date, queryCurrentDate, customerId, from_date, queryCurrentDate, from_date, queryCurrentDate);
                    cursor = getReadableDatabase().rawQuery(query, null);
                    if (cursor.moveToFirst()) {
                        state = 1;
                    }
                    cursor.close();
                    if (state == 0 && AppConfig2.outOfPlanVisitMode == 3) {
                        return 7;
                    }
                    if (state == 0 && AppConfig2.outOfPlanVisitMode == 4) {
                        return 8;
                    }
                    break;
                }
                case 2:
                    state = 1;
                    break;
                case 1:
                    state = 3;
                    break;
            }
            // A 1 reached through the mode switch becomes 2 when today's plan still holds any
            // customer, this one or another, whose last visit is empty or dated before today.
            if (state == 1) {
                query = String.format("select distinct idCustomer from (select distinct c.idCustomer,c.lastvisit from tblCustomers C inner join tblCalendarEvent CI  on  CI.idCustomer=c.idCustomer " +
                        "WHERE C.isDeleted=0  and ((CI.startDate <= '" + "%s' or ifnull(CI.startDate,'')='') and (CI.endDate >= '" + "%s' or ifnull(CI.endDate,'')='')) and CI.type in(1) and CI.isdeleted=0 " +
                        "union " +
                        "select distinct c.idCustomer,c.lastvisit from tblCustomers C " +
                        "inner join tblvisitpath vp on vp.idcustomer = c.idcustomer " +
                        "inner join tblCalendarEvent CI  on  vp.idpathcategory = ci.idvisitpath " +
                        "WHERE C.isDeleted=0  and ((CI.startDate <= '" + "%s' or ifnull(CI.startDate,'')='') and (CI.endDate >= '" + "%s' or ifnull(CI.endDate,'')='')) and CI.type in(1) and CI.isdeleted=0 and vp.isdeleted=0 " +
                        " )a where (ifnull(a.lastvisit,'')='' or a.lastvisit < '" + "%s') ", queryCurrentDate, queryCurrentDate, queryCurrentDate, queryCurrentDate, queryCurrentDate);
                cursor = getReadableDatabase().rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    state = 2;
                }
                cursor.close();
            }
        }
        return state;
    }

    public String getCustomerName(int customerId) {
        return getDisplayName(customerId);
    }

    /** The name shown for a customer (see above); getCustomerName gives the same. */
    public String getDisplayName(int customerId) {
        // Returns CustomerName, or, when that is null or empty, the first and last names joined by
        // a space. Java string joining writes a null part as the text null, so missing both names
        // gives "null null". An unknown id gives the empty string.
        String name = "";
        String query = "SELECT CustomerName, FirstName, LastName from " + tableName + " where idCustomer = " + customerId;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
            if (name == null || name.equalsIgnoreCase(""))
                name = cursor.getString(1) + " " + cursor.getString(2);
        }
        cursor.close();
        return name;
    }

    /**
     * True when the customer's tag in tblTags has a type equal to AppConstants.maxRetries or
     * AppConstants.minRetries. The condition on b.idCustomer in WHERE drops the unmatched rows of
     * the left join, so it behaves as an inner join.
     */
    public boolean hasRequiredProducts(int idCustomer) {
        String query = "select a.idTag  from tblTags a left join "
                + tableName + " b "
                + "on b.idTagsInfo = a.idTag "
                + "where (a.type = " + AppConstants.maxRetries
                + " or a.type = " + AppConstants.minRetries + " )" +
                "and  b.idCustomer =  " + idCustomer;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        Boolean result = false;
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Exact match on customername, bound as an argument; SQLite's default text comparison is
     * case-sensitive. The first matching row wins and 0 means none.
     */
    public int getIdByName(String customerName) {
        int idCustomer = 0;
        String query = "select idCustomer from " + tableName + " where customername = ?";
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{customerName});
        if (cursor.moveToFirst()) {
            idCustomer = cursor.getInt(0);
        }
        cursor.close();
        return idCustomer;
    }

    /**
     * First order id listed for the customer in tblOrdersDeliveryForce, or 0; with limit 1 the
     * loop body runs at most once.
     */
    public int getDeliveryOrderId(int idCustomer) {
        int idOrder = 0;
        String query = " select idOrder from tblOrdersDeliveryForce where idCustomer = " + idCustomer + " limit 1";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {

                try {
                    idOrder = cursor.getInt(cursor.getColumnIndex("idOrder"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } while (cursor.moveToNext());

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return idOrder;
    }

    /**
     * Type of the tag linked to the customer through idTagsInfo, or 0 when there is none; it uses
     * the same join as hasRequiredProducts without the type filter.
     */
    public int getRequiredProductsMode(int idCustomer) {
        String query = "select a.type  from tblTags a left join "
                + tableName + " b "
                + "on b.idTagsInfo = a.idTag "
                + "where   b.idCustomer =  " + idCustomer;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Used by onPageSent to tell whether a server id is already taken locally.
     */
    private boolean existsById(int customerId) {
        String query = "select idCustomer from " + tableName + " where idCustomer = " + customerId;

        Cursor cur = getReadableDatabase().rawQuery(query, null);

        boolean hasData = cur.moveToFirst();

        cur.close();

        return hasData;
    }

    /**
     * Rewrites the editable fields of an existing row with the same field-to-column mapping as
     * addCustomer, directly on the writable database rather than through the both-databases
     * helpers. It leaves isSent as it was, so buildRequestBody picks the row up only if it is
     * still unsent.
     */
    public void updateCustomer(CustomerAddress customer) {
        ContentValues values = new ContentValues();
        values.put("CustomerName", customer.street);
        values.put("LastName", customer.region);
        values.put("FirstName", customer.district);
        values.put("PhoneNumber", customer.title);
        values.put("Address", customer.middleName);
        values.put("PriceKind", customer.kind);
        values.put("idpayment", customer.typeId);
        getWritableDatabase().update(tableName, values, "idCustomer = ?",
                intToSelectionArgs(customer.counter));
    }

    /**
     * Counts customers whose PriceKind matches no tblPriceList row; a null PriceKind never
     * satisfies the join, so those rows count too.
     */
    public int countInvalid() {


        Cursor cur = getReadableDatabase().rawQuery(" SELECT COUNT(*) AS InvalidCustomers FROM [tblCustomers] "
                + " WHERE [idCustomer] NOT IN  "
                + "(SELECT A.[idCustomer] FROM tblCustomers A  INNER JOIN [tblPriceList] B  ON A.[PriceKind] = B.idPriceList) ", null);
        int invalidCustomers = 0;
        if (cur.moveToFirst()) {
            invalidCustomers = cur.getInt(cur.getColumnIndex("InvalidCustomers"));
        }
        cur.close();
        return invalidCustomers;

    }

    /**
     * Next free local id: one below the smallest negative idCustomer, or -1 when none is negative.
     * Example: with ids -1 and -3 present, min gives -3 and the method returns -4. Ids of 0 or
     * above are ignored by the where clause.
     */
    public int getNextLocalId() {

        Cursor cursor = getReadableDatabase().rawQuery(" select ifnull(min(idCustomer),0) as a from " + tableName + " where idCustomer < 0  ", null);
        cursor.moveToFirst();
        int result = 0;
        if (!cursor.isAfterLast()) {
            result = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result - 1;
    }

    /**
     * Negative ids count as local customers only while allowNewCustomersInPlan is on; otherwise
     * they go through the plan checks like any other id.
     */
    private boolean isLocalCustomer(int customerId) {
        return AppConfig2.allowNewCustomersInPlan && customerId < 0;
    }

    /**
     * Exact match on PhoneNumber, bound as an argument; the first row wins and 0 means none.
     */
    private int getIdByPhone(String phoneNumber) {
        int id = 0;
        String query = "select idCustomer from " + tableName + " where PhoneNumber = ?";
        Cursor cur = getReadableDatabase().rawQuery(query, new String[]{phoneNumber});
        if (cur.moveToFirst()) {
            id = cur.getInt(0);
        }
        cur.close();
        return id;
    }

    /**
     * Unpaged list for a category. buildQuery is called with count and map both set, so the column
     * list is the map one, and the trailing LIMIT that map mode adds is cut off at its last
     * occurrence. For -1 with allowNewCustomersInPlan, local customers are appended only while the
     * config key ifNewAddToWhiteList is 1, ten of them starting at offset.
     */
    public ArrayList<CustomerAddress> listCustomers(int categoryId, String key, int offset) {
        ArrayList<CustomerAddress> customers = new ArrayList<CustomerAddress>();
        String query = buildQuery(categoryId, key, offset, true, true);
        query = query.substring(0, query.toLowerCase().lastIndexOf("limit"));
        Cursor cur = getReadableDatabase().rawQuery(query, null);
        if (cur != null && cur.moveToFirst()) {
            do {

                try {
                    customers.add(readCustomer(cur));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }

        if (categoryId == -1 && AppConfig2.allowNewCustomersInPlan) {
            String q1 = "select * from [tblCustomers] where idCustomer < 0 and (select value from config where key = 'ifNewAddToWhiteList' ) = 1 limit " + offset + " , 10";
            Cursor c1 = getReadableDatabase().rawQuery(q1, null);
            if (c1 != null && c1.moveToFirst()) {
                do {
                    try {
                        customers.add(readCustomer(c1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (c1.moveToNext());
            }
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return customers;
    }

    /**
     * Stores the coordinate texts as given, with the id as a bound argument; isSent is not
     * changed.
     */
    public void updateLocation(String lat, String lng, int id) {
        ContentValues values = new ContentValues();
        values.put("LatitudePoint", lat);
        values.put("LongitudePoint", lng);
        getWritableDatabase().update(tableName, values, "idCustomer = ?",
                intToSelectionArgs(id));
    }

    /**
     * Same effect as updateLocation, taking the numbers from a location fix and formatting them
     * with String.valueOf, so 35.7 is stored as '35.7'; latt holds the longitude.
     */
    public void updateLocationFromFix(Location location, int id) {
        String lat = String.valueOf(location.getLatitude());
        String latt = String.valueOf(location.getLongitude());
        String query = " update " + tableName + " set  "
                + "LatitudePoint='" + lat + "' ,"
                + "LongitudePoint='" + latt + "'  where idCustomer= " + id;
        executeSql(query);
    }

    /**
     * Counts the rows of a category with buildQuery in count mode, which adds no LIMIT. For -1 the
     * local customers are added when ifNewAddToWhiteList is 1; that count query returns a single
     * row, so its limit 0 , 10 does not cap the number added.
     */
    public int countFiltered(int type, String key) {
        String query = buildQuery(type, key, 0, true, false);
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (type == -1 && AppConfig2.allowNewCustomersInPlan) {
            query = "select count(*) from [tblCustomers] where idCustomer < 0 and (select value from config where `key` = 'ifNewAddToWhiteList' ) = 1 limit 0 , 10";
            cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                count += cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Builds a CustomerAddress from the cursor's current row, or returns null when the column
     * indexes can't be built. Each later block swallows its own failure, so a bad value stops the
     * rest of that block and leaves the customer partly filled.
     */
    public CustomerAddress readCustomer(Cursor cur) {
        CustomerAddress customer = null;

        try {
            columns = new CustomerColumnIndexes(cur);
            customer = new CustomerAddress();
        } catch (Exception ex) {
            ex.printStackTrace();
            return customer;
        }

        // A missing or unparsable coordinate keeps the texts but leaves the numeric point unset.
        try {
            customer.latitudeText = cur.getString(columns.latitudeIndex);
            customer.longitudeText = cur.getString(columns.longitudeIndex);
            // the point itself too, for distances (NearestFinder)
            customer.setLatitude(Double.parseDouble(customer.latitudeText));
            customer.setLongitude(Double.parseDouble(customer.longitudeText));
        } catch (Exception ex) {
        }

        try {
            customer.counter = cur.getInt(columns.idCustomerIndex);
            customer.street = cur.getString(columns.customerNameIndex);
            customer.district = cur.getString(columns.firstNameIndex);
            customer.region = cur.getString(columns.lastNameIndex);
            customer.typeId = cur.getInt(columns.idPaymentIndex);
            customer.altAddressText = cur.getString(columns.lastOrderDateIndex);
            customer.addressText = cur.getString(columns.lastVisitIndex);
            customer.addressMode = 2; // getDisplayAddress shows the last visit
            // rank comes from the user preference keyed customer_session_ plus the id, which
            // updateRank writes, with 0 when it was never set.
            customer.rank = AppHelper.getUserInt(RANK_KEY_PREFIX + customer.counter, 0);

            customer.balance = AppUtils.parseDecimal(cur.getString(columns.creditIndex));
            customer.creditLimit = AppUtils.parseDecimal(cur.getString(columns.remainCreditIndex));
            customer.discount = AppUtils.parseDecimal(cur.getString(columns.balanceIndex));
            customer.rfid = cur.getString(columns.rfidIndex);
            customer.returnCheck = cur.getInt(columns.returnCheckIndex);
            customer.accountStatus = cur.getInt(columns.accountStatusIndex);
            customer.liquidationDate = cur.getString(columns.liquidationDateIndex);
            customer.eldestDue = cur.getString(columns.eldestDueIndex);
            customer.maturityDate = cur.getString(columns.maturityDateIndex);
            customer.kind = cur.getInt(columns.priceKindIndex);
            customer.middleName = cur.getString(columns.addressIndex);
            customer.title = cur.getString(columns.phoneNumberIndex);
            customer.state = cur.getInt(columns.visitStatusIndex);
            customer.idTagsInfo = 0;
            if (!cur.isNull(columns.tagsInfoIndex))
                customer.idTagsInfo = cur.getInt(columns.tagsInfoIndex);
            customer.code = cur.getString(columns.customerErpCodeIndex);
            customer.lastName = cur.getString(columns.mobileNumberIndex);
            // enabledFlag is true only for rows whose isSent is 1.
            customer.enabledFlag = cur.getInt(columns.isSentIndex) == 1;
            customer.setReturnActive(cur.getInt(cur.getColumnIndex("isReturnActive")) == 1);
            customer.setSaleActive(cur.getInt(cur.getColumnIndex("isSaleActive")) == 1);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return customer;
    }

    /**
     * One page of up to 50 rows from buildQuery with neither flag, so with all columns. For -1
     * with allowNewCustomersInPlan, ten local customers starting at the same offset are appended;
     * this extra query does not test ifNewAddToWhiteList, unlike the one in listCustomers.
     */
    public ArrayList<CustomerAddress> listCustomersPage(int categoryId, String key, int offset) {
        ArrayList<CustomerAddress> customers = new ArrayList<CustomerAddress>();
        String query = buildQuery(categoryId, key, offset, false, false);
        Cursor cur = getReadableDatabase().rawQuery(query, null);
        if (cur != null && cur.moveToFirst()) {
            do {

                try {
                    customers.add(readCustomer(cur));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        if (categoryId == -1 && AppConfig2.allowNewCustomersInPlan) {
            String q1 = "select * from [tblCustomers] where idCustomer < 0 limit " + offset + " , 10";
            Cursor c1 = getReadableDatabase().rawQuery(q1, null);
            if (c1 != null && c1.moveToFirst()) {
                do {
                    try {
                        customers.add(readCustomer(c1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (c1.moveToNext());
            }
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return customers;
    }

    /**
     * Reads one non-deleted customer, or null. The id is stored in lastCustomerId before the
     * lookup, even when nothing is found, and updateRank writes under that id.
     */
    public CustomerAddress getCustomer(int customerId) {
        lastCustomerId = customerId;
        SQLiteDatabase db = getReadableDatabase();
        String q = "select * from  " + tableName + "  where " + "isDeleted= 0 and idCustomer=" + customerId;
        Cursor cur = db.rawQuery(q, null);
        CustomerAddress customer = null;
        if (cur != null && cur.moveToFirst()) {
            try {
                customer = readCustomer(cur);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }

        return customer;

    }

    /**
     * Builds the customer list query for a visit path (categoryId &gt; 0) or a special list
     * (0 all, -1 today's plan, -2 today's unvisited, -3 unvisited since the previous day, -4 forced delivery).
     */
    private String buildQuery(int categoryId, String key, int offset, boolean count, boolean map) {
        // count swaps the columns for count(*), and map then overrides either choice with the four
        // columns getMapMarkers reads by position. Example: categoryId 5, empty key, offset 100,
        // neither flag gives select * from tblCustomers joined to the live tblVisitPath rows of
        // path 5, where isDeleted = 0, order by visit.SortOrder, CustomerName LIMIT 100 , 50.
        String finalQuery;
        String columns = "*";
        if (count) {
            columns = "count(*)";
        }
        if (map) {
            columns = "LatitudePoint , LongitudePoint ,  tblCustomers.CustomerName , tblCustomers.idCustomer";

        }
        finalQuery = "select " + columns + " from tblCustomers  ";
        // Midnight of today from the app timestamp. A calendar event counts when its start is on
        // or before it and its end on or after it, an empty start or end leaving that side open.
        String now = AppHelper.imageLoader.getTimestamp().substring(0, 10) + " 00:00:00";
        String clause = "  where tblCustomers.isDeleted = 0  ";

        if (categoryId > 0) {
            finalQuery += " inner join (select * from  tblVisitPath where isdeleted=0 and   idPathCategory  = " + categoryId + ")visit on tblCustomers .idCustomer =  visit.idcustomer   ";
        } else {
            // Today's plan has two parts united together. Customers with a live type 1 or 5 event
            // of their own get sortorder 0; customers on a visit path that has such an event get
            // their path order. The union is named tblCustomers, so the shared where clause,
            // search and ordering below apply to it unchanged.
            if (categoryId == -1) {
                finalQuery =

                        "\tselect " + columns + " from "
                                + " (   "

                                + "\tselect 0 as sortorder  , tblCustomers.* from  tblCustomers  inner  join    "
                                + " (select * from [tblCalendarEvent]  where ("
                                + "(startDate <= '" + now + "' or ifnull(startDate,'')='') and (endDate >= '" + now + "' or ifnull(endDate,'')='')"
                                + "  ) "

                                + "  and type in (1,5) and isdeleted=0 "
                                + ") A on  [tblCustomers].[idCustomer] = A.idcustomer"
                                + " union"
                                + " select tblVisitPath.sortorder  , tblCustomers.* from  [tblCustomers]  inner  join  [tblVisitPath]  "
                                + " on [tblCustomers].[idCustomer] =[tblVisitPath].idcustomer "

                                + " inner  join  ( select * from [tblCalendarEvent]  where ("
                                + "(startDate <= '" + now + "' or ifnull(startDate,'')='')"
                                + " and (endDate >= '" + now + "' or ifnull(endDate,'')='') "
                                + " ) "
                                + " and type in (1,5) and isdeleted=0 ) A "
                                + "   on  [tblVisitPath].[idpathcategory] = A.idvisitpath"
                                + " where [tblVisitPath].isdeleted=0 "
                                + " ) tblCustomers  ";
            } else if (categoryId == -2) {
                // As -1, keeping only customers not visited today; SQLite's substr(lastvisit,0,11)
                // yields the first ten characters, the date part, which is compared with today's
                // date.
                finalQuery =
                        "\tselect " + columns + " from "
                                + "  ( "
                                + " \tselect 0 as sortorder  ,tblCustomers.* from  tblCustomers  inner  join    "
                                + " (select * from [tblCalendarEvent]  where ("
                                + "(startDate <= '" + now + "' or ifnull(startDate,'')='') and (endDate >= '" + now + "' or ifnull(endDate,'')='')"
                                + "  ) "
                                + " and type in (1,5) and isdeleted=0 "
                                + ") A on  [tblCustomers].[idCustomer] = A.idcustomer"
                                + "  where ifnull(lastvisit,'') ='' or substr(lastvisit,0,11) <  '" + now.substring(0, 10) + "'"
                                + "  "
                                + "  union "
                                + " select tblVisitPath.sortorder  ,tblCustomers.* from  [tblCustomers]  inner  join  [tblVisitPath]  "
                                + " on [tblCustomers].[idCustomer] =[tblVisitPath].idcustomer "

                                + " inner  join  ( select * from [tblCalendarEvent]  where ("
                                + "(startDate <= '" + now + "' or ifnull(startDate,'')='')"
                                + " and (endDate >= '" + now + "' or ifnull(endDate,'')='') "
                                + " ) "
                                + " and type in (1,5) and isdeleted=0 ) A "
                                + "   on  [tblVisitPath].[idpathcategory] = A.idvisitpath"
                                + "   "
                                + " where  [tblVisitPath].isdeleted=0 and ( ifnull(lastvisit,'')='' or substr(lastvisit,0,11)  <  '" + now.substring(0, 10) + "')"
                                + ") tblCustomers  ";
            } else if (categoryId == -3) {
                // As -2, but both the plan and the unvisited test use yesterday, taken from
                // DateHelper.previousDay.
                DateHelper helper = new DateHelper();
                helper.previousDay();
                String from_date = helper.getDateTimeString().split(" ")[0] + " 00:00:00";
                finalQuery =
                        "\tselect " + columns + " from "
                                + "  ( "
                                + " \tselect 0 as sortorder , tblCustomers.* from  tblCustomers  inner  join    "
                                + " (select * from [tblCalendarEvent]  where ("
                                + "(startDate <= '" + from_date + "' or ifnull(startDate,'')='') and (endDate >= '" + from_date + "' or ifnull(endDate,'')='')"
                                + "  ) "
                                + " and type in (1,5) and isdeleted=0 "
                                + ") A on  [tblCustomers].[idCustomer] = A.idcustomer"
                                + "  where ifnull(lastvisit,'') =''  or  substr(lastvisit,0,11) <  '" + from_date.substring(0, 10) + "'"
                                + "  "
                                + "  union "
                                + " select tblVisitPath.sortorder  ,tblCustomers.* from  [tblCustomers]  inner  join  [tblVisitPath]  "
                                + " on [tblCustomers].[idCustomer] =[tblVisitPath].idcustomer "

                                + " inner  join  ( select * from [tblCalendarEvent]  where ("
                                + "(startDate <= '" + from_date + "' or ifnull(startDate,'')='')"
                                + " and (endDate >= '" + from_date + "' or ifnull(endDate,'')='') "
                                + " ) "
                                + " and type in (1,5) and isdeleted=0 ) A "
                                + "   on  [tblVisitPath].[idpathcategory] = A.idvisitpath"
                                + "   "
                                + " where  [tblVisitPath].isdeleted=0  and ( ifnull(lastvisit,'')='' or substr(lastvisit,0,11)  <  '" + from_date.substring(0, 10) + "' )"
                                + ") tblCustomers  ";
            } else if (categoryId == -4) {
                // Customers listed in tblOrdersDeliveryForce, added to the isDeleted filter with
                // an in-subquery.
                finalQuery = "select " + columns + " from tblCustomers ";
                clause = "  where tblCustomers.isDeleted = 0  " +
                        " and idCustomer in (select idCustomer from tblOrdersDeliveryForce)";
            } else if (categoryId == 0) {
                // 0 lists all non-deleted customers; any other negative value keeps the plain
                // select set at the start of the method.
                finalQuery = "select " + columns + " from tblCustomers ";
            }
        }


        // key must not be null, since equals is called on it; an empty key adds no search
        // conditions.
        if (!key.equals("")) {
            clause += buildSearchClause(key);
        }

        // Map mode drops rows whose coordinates are stored as the text 0 or 0.000000000000.
        if (map) {
            clause += " AND ([LatitudePoint] <> '0.000000000000' \n" +
                    "     AND  [LongitudePoint] <> '0.000000000000'     AND [LatitudePoint] <> '0' AND [LongitudePoint] <> '0')";
        }
        String orderby = "";
        // Path lists follow the visit path order, negative lists other than -4 follow the
        // sortorder column of their union, and 0 and -4 sort by name.
        if (categoryId > 0)
            orderby = " order by visit.SortOrder ,CustomerName   ";
        else if (categoryId < 0 && categoryId != -4)
            orderby = " order by SortOrder ,CustomerName   ";
        else
            orderby = "  ORDER BY CustomerName ";
        String limit = "";


        // Pages hold 50 rows, so offset 100 gives LIMIT 100 , 50; count mode gets no limit.
        if (!count)
            limit = " LIMIT " + offset + " , 50";


        // Map mode replaces any limit with the pref_map_customer_count preference, or 700 when it
        // is unset or not a number.
        if (map) {
            int map_limit = 700;
            try {
                map_limit = Integer.parseInt(AppHelper.getDefaultString("pref_map_customer_count", "700"));
            } catch (Exception ex) {

            }
            limit = " LIMIT  " + map_limit;
        }
        finalQuery += clause + orderby + limit;
        return finalQuery;


    }

    /**
     * CustomerErpCode of one customer; the empty string when the row is missing, null when the
     * column is null.
     */
    public String getErpCode(int customerId) {
        String q = "SELECT CustomerErpCode from " + tableName + " where idCustomer = " + customerId;
        Cursor cur = getReadableDatabase().rawQuery(q, null);
        String result = "";
        if (cur.moveToFirst()) {
            result = cur.getString(0);
        }
        cur.close();
        return result;
    }

    /**
     * Records an order or a visit on the customer row; other activity types only do the
     * LastOrderDate read. An order sets VisitStatus 2 and stamps both LastOrderDate and LastVisit.
     * A visit first stamps LastVisit, then sets VisitStatus 1. When an order was placed in the
     * last 29 days, that second update applies only if the status is not already 2, so a recent
     * order keeps its status.
     */
    public void setLastActivity(int customerId, ActivityType activityType) {
        boolean hasAnyOrderInLastMonth = false;
        try {

            Cursor curHasOrder = getReadableDatabase().rawQuery(" select LastOrderDate"
                    + " from " + tableName + " where idCustomer=" + customerId, null);
            String lastorderDate = "";

            curHasOrder.moveToFirst();
            if (!curHasOrder.isAfterLast()) {
                lastorderDate = curHasOrder.getString(0);
            }
            if (curHasOrder != null && !curHasOrder.isClosed()) {
                curHasOrder.close();
            }


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // A null or unparsable LastOrderDate throws here and leaves hasAnyOrderInLastMonth
            // false.
            Date mdate = dateFormat.parse(lastorderDate);
            Date today = new Date();
            long diff = today.getTime() - mdate.getTime();
            // Whole days by integer division: 29 days and 23 hours gives 29 and still counts; 30
            // days gives 30 and does not.
            long diffDays = ((diff / 1000) / 60) / 60 / 24;

            if (mdate.before(today) && diffDays <= 29L)
                hasAnyOrderInLastMonth = true;


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String query;
        if (activityType == ActivityType.Order) {
            query = "UPDATE tblCustomers SET "
                    + "VisitStatus = 2  "
                    + ",  LastOrderDate   = '" + AppHelper.imageLoader.getTimestamp() + "' "
                    + ", LastVisit='" + AppHelper.imageLoader.getTimestamp() + "'  "
                    + " where  idCustomer = " + String.valueOf(customerId);
            executeSql(query);
        } else if (activityType == ActivityType.Visit) {
            query = "UPDATE tblCustomers SET "
                    + "   LastVisit   = '" + AppHelper.imageLoader.getTimestamp() + "'"
                    + " where  idCustomer = " + String.valueOf(customerId);
            executeSql(query);
            query = "UPDATE tblCustomers SET "
                    + "VisitStatus = 1  "
                    + ",  LastVisit   = '" + AppHelper.imageLoader.getTimestamp() + "'"
                    + " where  idCustomer = " + String.valueOf(customerId);
            if (hasAnyOrderInLastMonth)
                query += " and  VisitStatus<>2";
            executeSql(query);


        }
    }

    /**
     * Applies only the change since the previous save: balance minus (orderAmount -
     * previousOrderAmount) plus (paymentAmount - previousPaymentAmount). Example: balance 1000, an
     * order raised from 100 to 300 and a payment from 0 to 50 give 1000 - 200 + 50 = 850. A
     * missing row starts from 0, and the result is written back as BigDecimal text.
     */
    public void updateBalance(int idCustomer, BigDecimal orderAmount, BigDecimal previousOrderAmount, BigDecimal paymentAmount, BigDecimal previousPaymentAmount) {


        String query = "SELECT BALANCE FROM " + tableName + " WHERE idCustomer =" + idCustomer;

        Cursor cursor = getReadableDatabase().rawQuery(query, null);

        BigDecimal balance = new BigDecimal("0");

        if (cursor.moveToFirst()) {

            String value = cursor.getString(0);
            balance = AppUtils.parseDecimal(value);
        }
        cursor.close();


        balance = balance.subtract(orderAmount.subtract(previousOrderAmount));
        balance = balance.add(paymentAmount.subtract(previousPaymentAmount));
        query = "UPDATE " + tableName + " SET Balance = " + balance + " WHERE idCustomer = " + idCustomer;
        executeSql(query);

    }

    /**
     * RemainCredit becomes credit + (totalPriceValue - totalDiscValue) - (totalPayedAmount -
     * totalRetedAmount). Example: 500 + (200 - 20) - (100 - 0) = 580. A missing row starts from 0.
     */
    public void updateRemainCredit(int idCustomer, BigDecimal totalPriceValue, BigDecimal totalDiscValue, BigDecimal totalPayedAmount, BigDecimal totalRetedAmount) {
        String query;
        {
            query = "select RemainCredit from " + tableName + " where idCustomer = " + idCustomer;

            Cursor cursor = getReadableDatabase().rawQuery(query, null);

            BigDecimal credit = new BigDecimal(0);


            if (cursor.moveToFirst()) {
                String creditString = cursor.getString(0);
                credit = AppUtils.parseDecimal(creditString);
            }
            cursor.close();


            query = "  update  tblCustomers  set RemainCredit =   ";
            query += credit
                    .add(totalPriceValue.subtract(totalDiscValue))
                    .subtract(totalPayedAmount.subtract(totalRetedAmount));
            query += " where idCustomer = " + idCustomer;
            executeSql(query);
        }
    }

    /**
     * True when plans are off, for local customers, or when a live type 1 event overlaps today,
     * either on the customer itself or on a visit path that contains it. The day runs from
     * 00:00:00 to 23:59:59, so an event starting at 15:00 today or one ending at 08:00 today both
     * count.
     */
    public boolean isVisitScheduled(CustomerAddress address) {
        if (!AppConfig2.visitPlanEnabled)
            return true;
        if (isLocalCustomer(address.counter))
            return true;
        boolean result = false;
        String currentDate = AppHelper.imageLoader.getTimestamp().substring(0, 10) + " 00:00:00";
        String lastDate = AppHelper.imageLoader.getTimestamp().substring(0, 10) + " 23:59:59";
        String query = "select count(*) from ( "
                + "select tblCustomers.* from tblCustomers  "
                + "inner join  (select * from [tblCalendarEvent] "
                + "where  ((startDate <= '" + lastDate + "' or ifnull(startDate,'')='') " +
                " and (endDate >= '" + currentDate + "' or ifnull(endDate,'')='') )  and type =1 and isdeleted=0 and idCustomer = " + address.counter + ") A  "
                + "  on [tblCustomers].[idCustomer] = A.idcustomer "
                + " union "
                + " select tblCustomers.* from tblCustomers  inner join [tblVisitPath] on "
                + " tblCustomers.[idCustomer] =[tblVisitPath].idcustomer "
                + " inner join  ( "
                + " select * from [tblCalendarEvent] where "
                + " ((startDate <= '" + lastDate + "' " +
                "or ifnull(startDate,'')='') "
                + " and (endDate >= '" + currentDate + "' or ifnull(endDate,'')='') )  and type =1 and isdeleted=0  ) A on [tblVisitPath].[idpathcategory] = A.idvisitpath  where tblCustomers.idcustomer = " + address.counter + " )";

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            if (count > 0)
                result = true;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * Match on phone, CustomerName and LastName together, all as bound arguments; 0 means none.
     */
    private int getIdByIdentity(String name, String lastname, String phone) {
        int id = 0;
        String query = "select idCustomer from " + tableName + " where PhoneNumber = ? and CustomerName = ? and  LastName = ?";
        Cursor cur = getReadableDatabase().rawQuery(query, new String[]{phone, name, lastname});
        if (cur.moveToFirst()) {
            id = cur.getInt(0);
        }
        cur.close();
        return id;
    }

    /**
     * Customers whose point can't be turned into a marker are skipped; each marker takes street as
     * its name and the text of counter as its id.
     */
    public ArrayList<MWMPoint> toMapMarkers(ArrayList<CustomerAddress> customers) {
        ArrayList<MWMPoint> result = new ArrayList<>();
        for (CustomerAddress e : customers) {
            try {
                result.add(new MWMPoint(e.getLatitude(), e.getLongitude(), e.street, "" + e.counter));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Markers for the map screen. buildQuery in count and map mode gives the four columns read
     * here by position (latitude, longitude, name, id), capped by the map limit. For -1, local
     * customers are added when ifNewAddToWhiteList is 1, without an id and without a limit.
     */
    public ArrayList<MWMPoint> getMapMarkers(String key, int categoryId) {
        ArrayList<MWMPoint> markers = new ArrayList<MWMPoint>();
        String query = buildQuery(categoryId, key, 0, true, true);
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    markers.add(new MWMPoint(cursor.getFloat(0), cursor.getFloat(1), cursor.getString(2), cursor.getString(3)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (categoryId == -1 && AppConfig2.allowNewCustomersInPlan) {
            String q = "select LatitudePoint , LongitudePoint , CustomerName from [tblCustomers] where idCustomer < 0 and (select value from config where `key` = 'ifNewAddToWhiteList' ) = 1";
            cursor = getReadableDatabase().rawQuery(q, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        markers.add(new MWMPoint(cursor.getFloat(0), cursor.getFloat(1), cursor.getString(2)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return markers;
    }

    /**
     * Returns the CREATE TABLE statement for tblCustomers; the localid column is included only
     * when sendLocalIds is true. isSent defaults to 1, so a row inserted without it counts as
     * sent. VisitStatus, duplicate, isSaleActive and isReturnActive start at 0, 0, 1 and 1.
     */
    @Override
    public String buildRequestPayload(boolean sendLocalIds) {

        return "create table IF NOT EXISTS tblCustomers" +
                "\n" +
                "(" +
                "\n" +
                "  idCustomer      INTEGER" +
                "\n" +
                "    unique," +
                "\n" +
                "  CustomerName    nvarchar(200)," +
                "\n" +

                (sendLocalIds ? "  localid         INTEGER default 0,\n" : "")

                + "  FirstName       nvarchar(200),"
                +
                "\n" +
                "  LastName        nvarchar(200)," +
                "\n" +
                "  idPayment       int," +
                "\n" +
                "  LatitudePoint   nvarchar(200)," +
                "\n" +
                "  LongitudePoint  nvarchar(200)," +
                "\n" +
                "  LastOrderDate   nvarchar(200)," +
                "\n" +
                "  VisitPeriod     int," +
                "\n" +
                "  LastVisit       nvarchar(200)," +
                "\n" +
                "  Credit          nvarchar(200)," +
                "\n" +
                "  RemainCredit    nvarchar(200)," +
                "\n" +
                "  Balance         nvarchar(200)," +
                "\n" +
                "  RFID            nvarchar(200)," +
                "\n" +
                "  ReturnCheck     boolean default 0," +
                "\n" +
                "  AccountStatus   boolean default 0," +
                "\n" +
                "  LiquidationDate nvarchar(200)," +
                "\n" +
                "  EldestDue       nvarchar(200)," +
                "\n" +
                "  MaturityDate    nvarchar(200)," +
                "\n" +
                "  PriceKind       int," +
                "\n" +
                "  TimeStamp       nvarchar(200)," +
                "\n" +
                "  isDeleted       boolean default 0," +
                "\n" +
                "  Address         nvarchar(400)," +
                "\n" +
                "  PhoneNumber     nvarchar(200)," +
                "\n" +
                "  MobileNumber    nvarchar(200)," +
                "\n" +
                "  CustomerErpCode nvarchar(200)," +
                "\n" +
                "  StoreType       int," +
                "\n" +
                "  City            nvarchar(200)," +
                "\n" +
                "  isSent          boolean default 1," +
                "\n" +
                "  Region          nvarchar(200)," +
                "\n" +
                "  LastNoOrderDate nvarchar(200)," +
                "\n" +
                "  VisitStatus     int     default 0," +
                "\n" +
                "  idTagsInfo      integer," +
                "\n" +
                "  duplicate       int     default 0," +
                "\n" +
                "  isSaleActive    TINYINT default 1," +
                "\n" +
                "  isReturnActive  TINYINT default 1\n" +
                ");";


    }

    /**
     * Comma list of tblCustomers columns handed to the base class; compared with the schema above
     * it leaves out localid, isSent, VisitStatus and duplicate, the columns this class sets
     * itself.
     */
    @Override
    protected String getExtraParams() {

        return "idCustomer,CustomerName,FirstName,LastName,idPayment,LatitudePoint,LongitudePoint,LastOrderDate,VisitPeriod,LastVisit,LastNoOrderDate,Credit,RemainCredit,Balance,RFID,ReturnCheck,AccountStatus,LiquidationDate,EldestDue,MaturityDate,PriceKind,TimeStamp,isDeleted,Address,PhoneNumber,MobileNumber,CustomerErpCode,StoreType,City,Region,idTagsinfo,isSaleActive,isReturnActive";


    }

    /** The visit paths (routes) of tblPaths, in their sort order, as id and name. */
    public ArrayList<ListItem> listRoutes() {
        ArrayList<ListItem> routes = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "select idPath, Name from tblPaths where ifnull(isDeleted, 0) = 0 order by SortOrder, Name", null);
        try {
            // A new cursor sits before the first row, so moveToNext alone walks every row, and
            // finally closes the cursor even when reading fails; paths with a null isDeleted are
            // kept.
            while (cursor.moveToNext()) {
                ListItem item = new ListItem(cursor.getString(1));
                item.id = cursor.getInt(0);
                routes.add(item);
            }
        } finally {
            cursor.close();
        }
        return routes;
    }

    /**
     * Preference keys are this prefix plus a customer id for each customer's session number, and
     * plus last for the counter used by nextSequence.
     */
    private static final String RANK_KEY_PREFIX = "customer_session_";
    /** The customer last read with getCustomer: the one whose visit is being prepared. */
    private int lastCustomerId;

    /**
     * A new visit session number, one more than the last one given out (kept in the user
     * preferences), for a customer that has none yet.
     */
    public int nextSequence() {
        // Example: with last at 4, 5 is stored and returned; when the key has never been set, the
        // first call gives 1.
        int next = AppHelper.getUserInt(RANK_KEY_PREFIX + "last", 0) + 1;
        AppHelper.putUserInt(RANK_KEY_PREFIX + "last", next);
        return next;
    }

    /**
     * Keeps the visit session number of the customer last read with getCustomer, so its later
     * visits reuse it (read back into CustomerAddress.rank).
     */
    public void updateRank(int sessionNumber) {
        // If getCustomer has not run yet, lastCustomerId is still 0, so the number is stored under
        // customer_session_0.
        AppHelper.putUserInt(RANK_KEY_PREFIX + lastCustomerId, sessionNumber);
    }
}
