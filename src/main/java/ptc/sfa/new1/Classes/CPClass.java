/*
 * Exposes a set of SQLite tables to other apps through an Android content provider: each URI path
 * under AUTHORITY is matched to a code, and delete, insert, query and update each turn that code
 * into a table name before making one SQLite call. Each of these four calls first returns an empty
 * result when AccessChecker reports access blocked. It then creates the static
 * BaseDao.sharedHelper if it is missing, whose database serves every table except Location in
 * insert and query, which use AppHelper.settingsStoreBase instead. SQLite errors are caught and
 * become 0 or null rather than reaching the caller. An insert to Mojodi carrying the
 * transformMojodiToMain flag copies that table's rows into the warehouse stock instead of
 * inserting.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import app.db.AppDatabaseHelper;
import app.db.BackupDbHelper;
import app.db.BaseDao;
import ptc.sfa.new1.access.AccessChecker;

/**
 * The same path-to-table switch is repeated in all four data methods, so adding a path needs a
 * code, a path constant, a matcher entry and a case in each switch.
 */
public class CPClass extends ContentProvider {
    /**
     * The constants
     */
    final static int ACTIVITY_CODE = 0;
    /**
     * Together with ACTIVITY_CODE, these are the values URI_MATCHER returns; each must be distinct
     * because the switches dispatch on them alone.
     */
    final static int LOCATION_CODE = 1;
    final static int CUSTOMER_CODE = 2;
    final static int ORDER_CODE = 3;
    final static int ORDER_DETAIL_CODE = 4;
    final static int PAYMENT_CODE = 5;
    final static int TASVIEH_CODE = 6;
    final static int TASVIEH_INVOICE_CODE = 7;
    final static int TASVIEH_RITEMS_CODE = 8;
    final static int FORM_CODE = 9;
    final static int CFV_CODE = 10;
    final static int INFO_CODE = 11;
    final static int MOJODI_CODE = 12;

    public final static String INFO_PATH = "Info";
    public final static String MOJODI_PATH = "Mojodi";
    public final static String ACTIVITY_PATH = "Activity";
    public final static String LOCATION_PATH = "Location";
    public final static String ORDER_PATH = "Order";
    public final static String ORDER_DETAIL_PATH = "OrderDetail";
    public final static String CUSTOMER_PATH = "Customer";
    public final static String PAYMENT_PATH = "Payment";
    public final static String TASVIEH_PATH = "Tasvieh";
    public final static String TASVIEH_INVOICE_PATH = "TasviehINVOICE";
    public final static String TASVIEH_RITEMS_PATH = "TasviehRITEMS";
    public final static String FORM_PATH = "Form";
    public final static String CFV_PATH = "CFV";

    /**
     * The tables
     */
    public final static String ACTIVITY_TABLE = "tblActivity";
    /**
     * These names are passed unchanged to SQLiteDatabase, and mojodiTable is also concatenated
     * into raw SQL, so each must name a table in the database the calling method opens.
     */
    public final static String GPS_TABLE = "tblgps";
    public final static String CUSTOMERS_TABLE = "tblCustomers";
    public final static String ORDERS_TABLE = "tblOrders";
    public final static String ORDER_DETAILS_TABLE = "tblOrdersDetails";
    public final static String ORDER_PAYMENT_TABLE = "OrderPayment";
    public final static String TASVIEH_HEADERS_TABLE = "tasviehheaders";
    public final static String TASVIEH_RECEIVE_ITEMS_TABLE = "tasviehrecieveitems";
    public final static String TASVIEH_INVOICE_DETAILS_TABLE = "tasviehinvoicedetails";
    public final static String FORM_DATA_TABLE = "formdata";
    public final static String CUSTOM_FIELDS_TABLE = "customfieldsvalue";
    /**
     * Unlike the static names above, userInfoTable and mojodiTable are instance fields; Info is
     * handled by delete, insert and query, but update has no case for it.
     */
    private final String userInfoTable = "tblUserInfo";
    public final String mojodiTable = "anbarmojodi";

    /**
     * The uri
     */
    public static final String AUTHORITY = "this.is.ptc.content";
    public static final Uri ACTIVITY_URI = Uri.parse("content://" + AUTHORITY + "/" + ACTIVITY_PATH);
    public static final Uri LOCATION_URI = Uri.parse("content://" + AUTHORITY + "/" + LOCATION_PATH);
    public static final Uri CUSTOMER_URI = Uri.parse("content://" + AUTHORITY + "/" + CUSTOMER_PATH);
    public static final Uri PAYMENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PAYMENT_PATH);
    public static final Uri ORDER_URI = Uri.parse("content://" + AUTHORITY + "/" + ORDER_PATH);
    public static final Uri ORDER_DETAIL_URI = Uri.parse("content://" + AUTHORITY + "/" + ORDER_DETAIL_PATH);
    public static final Uri TASVIEH_URI = Uri.parse("content://" + AUTHORITY + "/" + TASVIEH_PATH);
    public static final Uri TASVIEH_INVOICE_URI = Uri.parse("content://" + AUTHORITY + "/" + TASVIEH_INVOICE_PATH);
    public static final Uri TASVIEH_RITEMS_URI = Uri.parse("content://" + AUTHORITY + "/" + TASVIEH_RITEMS_PATH);
    public static final Uri FORM_URI = Uri.parse("content://" + AUTHORITY + "/" + FORM_PATH);
    public static final Uri CFV_URI = Uri.parse("content://" + AUTHORITY + "/" + CFV_PATH);

    /**
     * The uri matcher
     */
    static final UriMatcher URI_MATCHER;
    static {
        // With NO_MATCH as the root code, the bare authority and any unregistered path match as
        // -1, which each switch sends to its default case.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, ACTIVITY_PATH + "/", ACTIVITY_CODE);
        URI_MATCHER.addURI(AUTHORITY, LOCATION_PATH + "/", LOCATION_CODE);
        URI_MATCHER.addURI(AUTHORITY, CUSTOMER_PATH + "/", CUSTOMER_CODE);
        URI_MATCHER.addURI(AUTHORITY, ORDER_PATH + "/", ORDER_CODE);
        URI_MATCHER.addURI(AUTHORITY, ORDER_DETAIL_PATH + "/", ORDER_DETAIL_CODE);
        URI_MATCHER.addURI(AUTHORITY, PAYMENT_PATH + "/", PAYMENT_CODE);
        URI_MATCHER.addURI(AUTHORITY, TASVIEH_PATH + "/", TASVIEH_CODE);
        URI_MATCHER.addURI(AUTHORITY, TASVIEH_INVOICE_PATH + "/", TASVIEH_INVOICE_CODE);
        URI_MATCHER.addURI(AUTHORITY, TASVIEH_RITEMS_PATH + "/", TASVIEH_RITEMS_CODE);
        URI_MATCHER.addURI(AUTHORITY, FORM_PATH + "/", FORM_CODE);
        URI_MATCHER.addURI(AUTHORITY, CFV_PATH + "/", CFV_CODE);
        URI_MATCHER.addURI(AUTHORITY, MOJODI_PATH + "/", MOJODI_CODE);
        URI_MATCHER.addURI(AUTHORITY, INFO_PATH + "/", INFO_CODE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if(AccessChecker.isAccessBlocked())
            return 0;
        // BaseDao.sharedHelper is a static shared with other code; it is built here on first use
        // so the provider can serve calls even when nothing else has created it yet.
        if (BaseDao.sharedHelper == null) {
            BaseDao.sharedHelper = new BackupDbHelper(getContext());
        }
        SQLiteDatabase db = BaseDao.sharedHelper.getWritableDatabase();
        String tableName;

        switch (URI_MATCHER.match(uri)) {
            case ACTIVITY_CODE:
                tableName = ACTIVITY_TABLE;
                break;
            case LOCATION_CODE:
                // For Location, settingsStoreBase is created if absent and getReportStore() is
                // called, then the database is read again from BaseDao.sharedHelper; insert and
                // query instead take this table from settingsStoreBase.
                if (AppHelper.settingsStoreBase == null)
                    AppHelper.settingsStoreBase = new AppDatabaseHelper(getContext());
                AppHelper.getReportStore();
                db = BaseDao.sharedHelper.getWritableDatabase();
                tableName = GPS_TABLE;
                break;
            case CUSTOMER_CODE:
                tableName = CUSTOMERS_TABLE;
                break;
            case ORDER_CODE:
                tableName = ORDERS_TABLE;
                break;
            case ORDER_DETAIL_CODE:
                tableName = ORDER_DETAILS_TABLE;
                break;
            case PAYMENT_CODE:
                tableName = ORDER_PAYMENT_TABLE;
                break;
            case TASVIEH_CODE:
                tableName = TASVIEH_HEADERS_TABLE;
                break;
            case TASVIEH_INVOICE_CODE:
                tableName = TASVIEH_INVOICE_DETAILS_TABLE;
                break;
            case TASVIEH_RITEMS_CODE:
                tableName = TASVIEH_RECEIVE_ITEMS_TABLE;
                break;
            case FORM_CODE:
                tableName = FORM_DATA_TABLE;
                break;
            case CFV_CODE:
                tableName = CUSTOM_FIELDS_TABLE;
                break;
            case INFO_CODE:
                tableName = userInfoTable;
                break;
            case MOJODI_CODE:
                tableName = mojodiTable;
                break;
            default:
                // An unmatched URI leaves the name empty; SQLite then rejects the statement inside
                // the try below, and the method returns 0.
                tableName = "";
                break;
        }

        int count = 0;
        try {
            // Returns the number of rows deleted, and a null selection deletes every row of the
            // table. Any exception is printed and swallowed, so the caller sees 0.
            count = db.delete(tableName, selection, selectionArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if(AccessChecker.isAccessBlocked())
            return null;
        if (BaseDao.sharedHelper == null) {
            BaseDao.sharedHelper = new BackupDbHelper(getContext());
        }
        SQLiteDatabase sqLiteDatabase = BaseDao.sharedHelper.getWritableDatabase();
        String tableName;

        switch (URI_MATCHER.match(uri)) {
            case ACTIVITY_CODE:
                tableName = ACTIVITY_TABLE;
                break;
            case LOCATION_CODE:
                if (AppHelper.settingsStoreBase == null)
                    AppHelper.settingsStoreBase = new AppDatabaseHelper(getContext());
                // Location rows are written to the settings store's database rather than the
                // shared helper's.
                sqLiteDatabase = AppHelper.settingsStoreBase.getWritableDatabase();
                tableName = GPS_TABLE;
                break;
            case CUSTOMER_CODE:
                tableName = CUSTOMERS_TABLE;
                break;
            case ORDER_CODE:
                tableName = ORDERS_TABLE;
                break;
            case ORDER_DETAIL_CODE:
                tableName = ORDER_DETAILS_TABLE;
                break;
            case PAYMENT_CODE:
                tableName = ORDER_PAYMENT_TABLE;
                break;
            case TASVIEH_CODE:
                tableName = TASVIEH_HEADERS_TABLE;
                break;
            case TASVIEH_INVOICE_CODE:
                tableName = TASVIEH_INVOICE_DETAILS_TABLE;
                break;
            case TASVIEH_RITEMS_CODE:
                tableName = TASVIEH_RECEIVE_ITEMS_TABLE;
                break;
            case FORM_CODE:
                tableName = FORM_DATA_TABLE;
                break;
            case CFV_CODE:
                tableName = CUSTOM_FIELDS_TABLE;
                break;
            case INFO_CODE:
                tableName = userInfoTable;
                break;
            case MOJODI_CODE:
                tableName = mojodiTable;
                break;
            default:
                tableName = "";
                break;
        }

        try {
            // Only the Mojodi table with a transformMojodiToMain value of true triggers the
            // transfer. The null check comes first because getAsBoolean returns null for a missing
            // key, and unboxing that null would throw. For example, values
            // {transformMojodiToMain=true} copy the table's rows and insert nothing, while values
            // without that key are inserted as a normal row.
            if(tableName.equals(mojodiTable)&&values.getAsBoolean("transformMojodiToMain")!=null&&values.getAsBoolean("transformMojodiToMain")) {
                transferMojodiToMain(sqLiteDatabase);
            } else {
                // CONFLICT_REPLACE removes any existing row that clashes on a unique or primary
                // key before inserting, so sending the same record again overwrites it instead of
                // failing.
                sqLiteDatabase.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned whether or not the write succeeded, so callers can neither read the new
        // row id nor detect a failure from the result.
        return null;
    }

    /**
     * Moves the stock rows that the companion app left in this provider's anbarmojodi table into
     * the app's own stock table (WarehouseStockTable.insertStock also removes each from here).
     */
    private void transferMojodiToMain(SQLiteDatabase source) {
        // Reads from the database that insert selected, which for the Mojodi path is the shared
        // helper's.
        Cursor cursor = source.rawQuery("SELECT * FROM " + mojodiTable, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                // Copies every column of the current row into the values, keyed by column name.
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, row);
                // localid is removed so the source row's local key is not carried into the stock
                // row.
                row.remove("localid");
                AppHelper.getWarehouseStock().insertStock(row);
            }
        } finally {
            // The cursor is closed even when insertStock throws; that exception then ends the
            // loop, leaving later rows uncopied, and is caught in insert.
            cursor.close();
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(AccessChecker.isAccessBlocked())
            return null;
        // The builder supplies only the FROM table here; no grouping, having or limit is added.
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        if (BaseDao.sharedHelper == null) {
            BaseDao.sharedHelper = new BackupDbHelper(getContext());
        }
        // A writable handle is taken even though this method only reads; only Location switches to
        // a readable handle.
        SQLiteDatabase sqLiteDatabase = BaseDao.sharedHelper.getWritableDatabase();
        String tableName;

        Cursor cursor = null;

        switch (URI_MATCHER.match(uri)) {
            case ACTIVITY_CODE:
                tableName = ACTIVITY_TABLE;
                break;
            case LOCATION_CODE:
                if (AppHelper.settingsStoreBase == null)
                    AppHelper.settingsStoreBase = new AppDatabaseHelper(getContext());
                // Location is read from the settings store's database, matching where insert
                // writes it.
                sqLiteDatabase = AppHelper.settingsStoreBase.getReadableDatabase();
                tableName = GPS_TABLE;
                break;
            case CUSTOMER_CODE:
                tableName = CUSTOMERS_TABLE;
                break;
            case ORDER_CODE:
                tableName = ORDERS_TABLE;
                break;
            case ORDER_DETAIL_CODE:
                tableName = ORDER_DETAILS_TABLE;
                break;
            case PAYMENT_CODE:
                tableName = ORDER_PAYMENT_TABLE;
                break;
            case TASVIEH_CODE:
                tableName = TASVIEH_HEADERS_TABLE;
                break;
            case TASVIEH_INVOICE_CODE:
                tableName = TASVIEH_INVOICE_DETAILS_TABLE;
                break;
            case TASVIEH_RITEMS_CODE:
                tableName = TASVIEH_RECEIVE_ITEMS_TABLE;
                break;
            case FORM_CODE:
                tableName = FORM_DATA_TABLE;
                break;
            case CFV_CODE:
                tableName = CUSTOM_FIELDS_TABLE;
                break;
            case INFO_CODE:
                tableName = userInfoTable;
                break;
            case MOJODI_CODE:
                tableName = mojodiTable;
                break;
            default:
                tableName = "";
                break;
        }

        try {
            sqLiteQueryBuilder.setTables(tableName);
            // The returned cursor stays open and belongs to the caller, who must close it. Any
            // exception, including the empty table name of an unmatched URI, is dropped without
            // logging, and null is returned.
            cursor = sqLiteQueryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception ex) {
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if(AccessChecker.isAccessBlocked())
            return 0;
        if (BaseDao.sharedHelper == null) {
            BaseDao.sharedHelper = new BackupDbHelper(getContext());
        }
        SQLiteDatabase db = BaseDao.sharedHelper.getWritableDatabase();
        String tableName;

        switch (URI_MATCHER.match(uri)) {
            case ACTIVITY_CODE:
                tableName = ACTIVITY_TABLE;
                break;
            case LOCATION_CODE:
                if (AppHelper.settingsStoreBase == null)
                    AppHelper.settingsStoreBase = new AppDatabaseHelper(getContext());
                // As in delete, Location runs getReportStore() and then reads the database again
                // from BaseDao.sharedHelper, not from settingsStoreBase as insert does.
                AppHelper.getReportStore();
                db = BaseDao.sharedHelper.getWritableDatabase();
                tableName = GPS_TABLE;
                break;
            case CUSTOMER_CODE:
                tableName = CUSTOMERS_TABLE;
                break;
            case ORDER_CODE:
                tableName = ORDERS_TABLE;
                break;
            case ORDER_DETAIL_CODE:
                tableName = ORDER_DETAILS_TABLE;
                break;
            case PAYMENT_CODE:
                tableName = ORDER_PAYMENT_TABLE;
                break;
            case TASVIEH_CODE:
                tableName = TASVIEH_HEADERS_TABLE;
                break;
            case TASVIEH_INVOICE_CODE:
                tableName = TASVIEH_INVOICE_DETAILS_TABLE;
                break;
            case TASVIEH_RITEMS_CODE:
                tableName = TASVIEH_RECEIVE_ITEMS_TABLE;
                break;
            case FORM_CODE:
                tableName = FORM_DATA_TABLE;
                break;
            case CFV_CODE:
                tableName = CUSTOM_FIELDS_TABLE;
                break;
            // With no Info case, an Info URI falls to default and changes no rows.
            case MOJODI_CODE:
                tableName = mojodiTable;
                break;
            default:
                tableName = "";
                break;
        }


        int count = 0;
        try {
            // Returns the number of rows changed, and a null selection updates every row. An empty
            // table name makes SQLite throw; the exception is printed and 0 is returned.
            count = db.update(tableName, values, selection, selectionArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return count;
    }
}
