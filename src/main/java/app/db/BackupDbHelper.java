/*
 * Creates and upgrades the backup SQLite database by running the create-table statements that the
 * AppHelper stores build, plus a few statements written inline. onCreate hands off to
 * createAllTables, which first drops the listed tables and then recreates them in a fixed order.
 * onUpgrade adds columns step by step according to the stored and target versions, and rebuilds a
 * table when its ALTER fails. Every statement goes through execSql, which returns false on error
 * and logs the problem rather than throwing.
 */
package app.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Locale;

import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;

/**
 * Helper for the backup database.
 */

public class BackupDbHelper extends SQLiteOpenHelper
{

    /**
     * Passed to SQLiteOpenHelper, so raising it makes the platform call onUpgrade with the stored
     * and new values on the next open; UserInfoTable writes the same figure as apkVersion.
     */
    private static final int DB_VERSION = 51907;
    private static final String DB_NAME = "DB_BACK_UP";
    public BackupDbHelper(@NonNull Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static BackupDbHelper instance;

    /**
     * The helper is created lazily on the first call and the same object is returned afterwards,
     * so only the first caller's context is kept and later arguments are ignored.
     */
    public static BackupDbHelper getInstance(Context context)
    {
        if (instance == null)
            instance = new BackupDbHelper(context);
        return instance;
    }

    /**
     * Runs when the file has no schema yet; because createAllTables drops the listed tables before
     * creating them, the tables start out empty.
     */
    @Override
    public void onCreate(@NonNull SQLiteDatabase db)
    {
        createAllTables(db);
    }

    /**
     * Applies the schema changes of every version the upgrade passes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Each block runs when the stored version is below its threshold and the target is at or
        // above it, in the order written; upgrading 50900 to 51907 applies every block from 50904
        // on, and the 50907 block runs before the 50905 one.
        if (crossesVersion(40710, oldVersion, newVersion))
        {
            // An ALTER can fail, for example on a column that already exists, and the table is
            // then dropped and recreated from the full create statement, which discards its rows.
            if (!addColumn(db, "formdata", "Uniqenumber varchar (30)"))
            {
                dropTable(db, "formdata");
                createFormTable(db);
            }
            if (!addColumn(db, "tblOrdersDetails", "isSent tinyint(1) default 0"))
            {
                dropTable(db, "tblOrdersDetails");
                createOrderDetailsTable(db, "tblOrdersDetails");
            }
        }

        // Uses an inclusive lower bound instead of crossesVersion, so 40713 to 40800 rebuilds
        // while 40750 to 40800 does not; both form tables are dropped but only createFormTable
        // runs afterwards.
        if(oldVersion <= 40713 && newVersion >= 40800){

            dropTable(db, "formdata");
            dropTable(db, "formbuilder");
            createFormTable(db);
        }
        if(oldVersion <= 41403 && newVersion >= 41500){
            addActivityMillis(db);
        }
        if(crossesVersion(50904, oldVersion, newVersion)){
            addOrderStatusColumn(db);
        }


        if(crossesVersion(50907, oldVersion, newVersion)){
            addOrderLocalIdColumn(db);
        }

        if(crossesVersion(50905, oldVersion, newVersion)){
            addDestinationBankColumn(db);
        }

        // addChequeColumns and addBankDetailColumns both try bankName and chequeOwner on
        // tasviehrecieveitems, so the second attempt meets an existing column; execSql logs that
        // error and the table stays as the first call left it.
        if(crossesVersion(51005, oldVersion, newVersion)){
            addChequeColumns(db);
            addBankDetailColumns(db);
            addTypedColumn(db, "tasviehheaders", "log", "TEXT");

        }
        if(crossesVersion(51007, oldVersion, newVersion)){
            // tblUserInfo reaches the table created as tbluserinfo because SQLite matches table
            // names without regard to case.
            addColumn(db, "tblUserInfo", "decimalPlaces INT DEFAULT 0");
            addColumn(db, "tblUserInfo", "isDeliveryForce INT DEFAULT 0");
        }

        if(crossesVersion(51201, oldVersion, newVersion)){
            addColumn(db,"tblOrders", "itemCountDeliverd int DEFAULT 0");

            
        }
        if(crossesVersion(51305, oldVersion, newVersion)){
            addColumn(db,"tblOrders", "orderedByPhone tinyint DEFAULT 0");
        }
        if(crossesVersion(51400, oldVersion, newVersion)){
            addSettlementColumns(db);
        }
        if(crossesVersion(51600, oldVersion, newVersion)){
                addCustomerColumns(db);
        }
    }

    private void addCustomerColumns(@NonNull SQLiteDatabase db)
    {
        // The leading space in the column text is harmless inside the ALTER statement, and
        // existing rows take the default of 1.
        addColumn(db,"tblCustomers"," isSaleActive TINYINT DEFAULT 1");
        addColumn(db,"tblCustomers"," isReturnActive TINYINT DEFAULT 1");
    }

    /**
     * When the ALTER fails, tblActivity is dropped and rebuilt through createActivityTable, which
     * loses the stored activity rows.
     */
    private void addActivityMillis(@NonNull SQLiteDatabase db) {
        String sql = "Millis BIGINT default 0";
        if(!addColumn(db, "tblActivity",sql)){
            dropTable(db, "tblActivity");
            createActivityTable(db);
        }
    }

    private void addDestinationBankColumn(@NonNull SQLiteDatabase db)
    {
        addTypedColumn(db, "tasviehrecieveitems", "idDestinationBank","int(11)");
    }

    private void addChequeColumns(@NonNull SQLiteDatabase db)
    {
        addColumn(db,"tasviehrecieveitems", "bankName text");
        addColumn(db,"tasviehrecieveitems" , "chequeOwner tinyint(1) DEFAULT 0");
        addColumn(db,"tasviehheaders","isByBill tinyint(1) DEFAULT 0");
    }

    /**
     * Overlaps addChequeColumns and addDestinationBankColumn; each ALTER that meets a column
     * already present fails inside execSql and is only logged.
     */
    private void addBankDetailColumns(@NonNull SQLiteDatabase db)
    {
        addTypedColumn(db , "tasviehrecieveitems" , "chequeOwner" , "tinyint(1) DEFAULT 0");
        addTypedColumn(db , "tasviehrecieveitems" , "bankName" , "text");
        addTypedColumn(db , "tasviehrecieveitems" , "idDestinationBank" , "int(11)");
    }

    /***
     * Called when upgrading across version 50904.
     * Recreates the order detail table if the column can not be added.
     */
    private void addOrderStatusColumn(@NonNull SQLiteDatabase db)
    {
        String sql =  "idStatusDelivery int DEFAULT 0";
        if(!addColumn(db, "tblOrdersDetails",sql)){
            dropTable(db, "tblOrdersDetails");
            createOrderDetailsTable(db, "tblOrdersDetails");
        }
    }
    private static final String ORDER_DETAIL_TABLE_NM = "tblOrdersDetails";
    private static final String ORDERS_TABLE_NM = "tblOrders";

    /***
     * Called when upgrading across version 50907.
     * Recreates the order detail table if the column can not be added.
     */
    private void addOrderLocalIdColumn(@NonNull SQLiteDatabase db)
    {
        // The column has no default, so rows already in the table get NULL for localid.
        String sql =  "localid int ";
        if(!addColumn(db, "tblOrdersDetails",sql)){
            dropTable(db, "tblOrdersDetails");
            createOrderDetailsTable(db, "tblOrdersDetails");
        }
    }

    /**
     * Add new columns for settelement items
     * @param db database agent
     */
    private void addSettlementColumns(@NonNull SQLiteDatabase db)
    {
        addTypedColumn(db,"tasviehrecieveitems" , "sayadNumber" , "varchar(60)");
        addTypedColumn(db,"tasviehrecieveitems" , "shebaNumber" , "varchar(60)");
        addTypedColumn(db,"tasviehrecieveitems" , "ChkName" , "varchar(60)");
        addTypedColumn(db,"tasviehrecieveitems" , "DateOfTransferToBank" , "varchar(30)");
    }

    /**
     * The same method is the fallback rebuild in addActivityMillis, so a change to the work order
     * store's query affects both new installs and that rebuild.
     */
    private void createActivityTable(@NonNull SQLiteDatabase db)
    {
        execSql(db, AppHelper.getWorkOrderStore().getCreateTableQuery(true));
    }

    /**
     * The stock store's create statement runs first, so anbarmojodi exists before the four IF NOT
     * EXISTS indexes are put on it.
     */
    private void createStockIndexes(@NonNull SQLiteDatabase db)
    {
        execSql(db, AppHelper.getStockStore().getCreateTableQuery(true));
        execSql(db, "CREATE  INDEX IF NOT EXISTS anbarmojodi_idx_idAnbar ON anbarmojodi(idAnbar)  ");
        execSql(db, "CREATE  INDEX IF NOT EXISTS anbarmojodi_idx_idProduct  ON anbarmojodi(idProduct)  ");
        execSql(db, "CREATE  INDEX IF NOT EXISTS anbarmojodi_idx_idBarcode  ON anbarmojodi(idBarcode)  ");
        execSql(db, "CREATE  INDEX IF NOT EXISTS anbarmojodi_idx_currentStock ON anbarmojodi(currentStock)  ");
    }
    /**
     * Each of these create helpers runs whatever statement the named AppHelper store returns from
     * getCreateTableQuery(true); the helper's own name does not decide which table that is.
     */
    private void createProductTable(@NonNull SQLiteDatabase db)
    {
        execSql(db, AppHelper.getCustomerFieldStore().getCreateTableQuery(true));
    }

    private void createCustomerTable(@NonNull SQLiteDatabase db)
    {
        execSql(db, AppHelper.getOrderFieldStore().getCreateTableQuery(true));
        // Both indexes name tblCustomers, so they only succeed if the order field store's
        // statement created that table; otherwise execSql logs the failure and returns false.
        execSql(db, "CREATE  INDEX IF NOT EXISTS tblCustomers_idx_CustomerName ON tblCustomers(CustomerName)  ");
        execSql(db, "CREATE  INDEX IF NOT EXISTS tblCustomers_idx_isDeleted ON tblCustomers(isDeleted)  ");
    }

    private void createFormTable(@NonNull SQLiteDatabase db)
    {
        execSql(db, AppHelper.getOrderStore().getCreateTableQuery(true));
    }

    private void createCustomFieldsTable(@NonNull SQLiteDatabase db)
    {
        execSql(db, AppHelper.getProductStore().getCreateTableQuery(true));
    }

    private void createOrderTables(@NonNull SQLiteDatabase db)
    {
        // The orders table comes from the return store's pattern with tblOrders filled in, and
        // then the detail table is created with its indexes.
        createCustomerTableNamed(db, "tblOrders");
        createOrderDetailsTable(db, ORDER_DETAIL_TABLE_NM);
    }

    private void createTasviehTables(@NonNull SQLiteDatabase db)
    {
        execSql(db, AppHelper.getTasviehDetailStore().getCreateTableQuery(true));
    }

    private void createInvoiceTables(@NonNull SQLiteDatabase db)
    {
        execSql(db, AppHelper.getTasviehHeader().getCreateTableQuery(true));
    }

    private void createReceiveItemTables(@NonNull SQLiteDatabase db)
    {
        execSql(db, AppHelper.getTasviehReceiveStore().getCreateTableQuery(true));
    }

    /**
     * This table is not in dropAllTables' list, so an existing tbluserinfo and its row survive
     * createAllTables, and IF NOT EXISTS leaves it untouched.
     */
    private void createUserInfoTable(@NonNull SQLiteDatabase db)
    {
        String sql = "create table IF NOT EXISTS tbluserinfo\n" +
                "(\n" +
                "  id              INT not null,\n" +
                "  username        NVARCHAR(25),\n" +
                "  password        NVARCHAR(25),\n" +
                "  idcompany       INT,\n" +
                "  server          NVARCHAR(85),\n" +
                "  session         NVARCHAR(200),\n" +
                "  apkversion      INT    default 1,\n" +
                "  updateInterval  BIGINT default 120000,\n" +
                "  decimalPlaces   INT    default 0,\n" +
                "  isDeliveryForce INT    default 0\n" +
                ");"
                ;

        execSql(db, sql);
    }

    /**
     * Drops all backed-up tables.
     */
    public void dropAllTables(@NonNull SQLiteDatabase db)
    {
        // Each table is dropped with IF EXISTS, so a missing table is no error, and a failed drop
        // is only logged by execSql.
        String[] tables = { "formdata" , "tblOrdersDetails" , "tblOrders" , "tasviehheaders" , "tasviehrecieveitems" , "tasviehinvoicedetails" , "tblCustomers", "OrderPayment" , "customfieldsvalue" , "tblActivity" ,"anbarmojodi"};
        for (String table :
                tables)
            execSql(db, String.format(Locale.US, "drop TABLE if exists %s", table));
    }

    private void addOrderDetailColumn(SQLiteDatabase db, String column)
    {
        addColumn(db, ORDER_DETAIL_TABLE_NM, column);
    }

    /**
     * True when an upgrade from oldVersion to newVersion passes the given version.
     */
    private boolean crossesVersion(int version, int oldVersion, int newVersion)
    {
        // With version 50904: 50900 to 50905 gives true; 50904 to 51000 gives false because the
        // stored schema already passed that step; 50900 to 50903 gives false.
        return oldVersion < version && newVersion >= version;
    }
    private void addOrderColumn(SQLiteDatabase db, String column)
    {
        addColumn(db, ORDERS_TABLE_NM, column);
    }


    /**
     * create order detail tables
     */
    private void createOrderDetailsTable(@NonNull SQLiteDatabase db, @NonNull String nm)
    {
        // The name is quoted with backticks. unique(idOrderDetail) makes a second row with the
        // same idOrderDetail conflict, and SyncRowWriter's CONFLICT_REPLACE insert settles that by
        // replacing the row. New tables default isSent to 1, while the 40710 upgrade adds it with
        // default 0.
        String sql =
                String.format(Locale.US, "CREATE TABLE IF NOT EXISTS   " +
                        "`%s` " +
                        "(localid int, idOrderDetail  INTEGER ,  idOrder INT , idProduct INT, idBarcode int , " +
                        "TimeStamp nvarchar(100) default '0', ProductCountConfirmed INT, ProductCount INT, " +
                        "ProductDescription text, ProductPrice nvarchar(50), TotalPrice nvarchar(50), isDeleted boolean default 0, " +
                        "idOffer int, Discount int, FreeNumber int, DueKind int, idUnit int, CountInUnit int, Uniqenumber nvarchar(50), " +
                        "VAT nvarchar(10), ExtraFields nvarchar(4000), idProductParent text, isSent tinyint(1) default 1 , " +
                        "deliveryDate nvarchar(50),deliveryCount int, deliveryPrice nvarchar(50), deliveryForceReport text, " +
                        "idStatusDelivery int DEFAULT 0 , " +
                        "unique(idOrderDetail) )",
                        nm);
        // Each statement has its own try, so a failure in one still lets the following index
        // statements run.
        try
        {
            execSql(db, sql);

        }catch (Exception er)
        {
            er.printStackTrace();
        }

        // Index names are prefixed with the table name, so calling this with a different table
        // name creates separate indexes instead of colliding with the existing ones.
        sql =
                String.format(Locale.US, "CREATE INDEX IF NOT EXISTS %s_idx_idOrder ON %s(idOrder)  ",nm,nm);

        try
        {
            execSql(db, sql);
        }catch (Exception er)
        {
            er.printStackTrace();
        }

        sql =
                String.format(Locale.US, "CREATE  INDEX IF NOT EXISTS %s_idx_ProductCountConfirmed ON %s(ProductCountConfirmed)  ",nm,nm);
        try
        {
            execSql(db, sql);
        }catch (Exception er)
        {
            er.printStackTrace();
        }

        sql =
                String.format(Locale.US, "CREATE  INDEX IF NOT EXISTS %s_idx_idproduct ON %s(idproduct)  ",nm,nm);
        try
        {
            execSql(db, sql);
        }catch (Exception er)
        {
            er.printStackTrace();
        }

        sql =
                String.format(Locale.US, "CREATE  INDEX IF NOT EXISTS %s_idx_idBarcode ON %s(idBarcode)  ",nm,nm);
        try
        {
            execSql(db, sql);
        }catch (Exception er)
        {
            er.printStackTrace();
        }

    }



    private void createCustomerTableNamed(@NonNull SQLiteDatabase db, String tableName)
    {
        // The store's query is used as a format pattern, so any %s in it receives the table name;
        // the index on idCustomer is named after the same table.
        execSql(db, String.format(Locale.US, AppHelper.getReturnStore().getCreateTableQuery(true), tableName));
        execSql(db, String.format("CREATE INDEX IF NOT EXISTS %s_idx_idCustomer ON %s(idCustomer)  ", tableName, tableName));
    }


    /**
     * Drops the table if it exists.
     */
    private boolean dropTable(@NonNull SQLiteDatabase db, String tblName)
    {
       return execSql(db, "DROP TABLE IF EXISTS " + tblName);
    }

    /**
     * create all table tables
     */
    public void createAllTables(@NonNull SQLiteDatabase db)
    {
        // The null branch lets a caller pass null and work on this helper's writable database
        // instead.
        if (db == null)
            db = this.getWritableDatabase();

        // Dropping first makes this method a reset of the listed tables; creation then follows in
        // a fixed order.
        dropAllTables(db);
        createStockIndexes(db);
        createProductTable(db);
        createFormTable(db);
        createCustomFieldsTable(db);
        createInvoiceTables(db);
        createTasviehTables(db);
        createReceiveItemTables(db);
        createActivityTable(db);
        createCustomerTable(db);
        createOrderTables(db);
        createUserInfoTable(db);
    }

    /**
     * @param columnDetail column name and detail
     */
    private boolean addColumn(@NonNull SQLiteDatabase db, String table ,String columnDetail)
    {
        // Returns execSql's result, so a rejected ALTER, such as one adding a column the table
        // already has, gives false and lets onUpgrade callers fall back to rebuilding the table.
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s ;", table , columnDetail);
        try
        {
            return execSql(db, sql);
        } catch (SQLException er)
        {
            er.printStackTrace();
            AppHelper.getCrashReporterStore().report("addColumn", BackupDbHelper.class.getSimpleName(), er.getMessage());
            AppHelper.getErrorLogger().logError("addColumn",er.getStackTrace(),"DBHelper",1);
            return false;
        }
    }

    private boolean addTypedColumn(@NonNull SQLiteDatabase db ,String table, String columnName , String type)
    {
        // Unlike addColumn, the name and the type are separate arguments; true is returned once
        // execSql comes back, whatever it reports, and the onUpgrade callers do not read the
        // result.
        String qry = String.format("ALTER TABLE %s ADD COLUMN %s %s ;" , table , columnName , type);
        try
        {
            execSql(db,qry);
            return true;
        } catch (SQLException er)
        {
            er.printStackTrace();
            AppHelper.getCrashReporterStore().report("addColumn", BackupDbHelper.class.getSimpleName(), er.getMessage());
            AppHelper.getErrorLogger().logError("addColumn",er.getStackTrace(),"backDatabase",1);
            return false;
        }
    }

    /**
     * Handles errors the same way as execSql, but opens this helper's own writable database
     * instead of taking one, for callers outside the create and upgrade callbacks.
     */
    public boolean execCommand(String q)
    {
        try
        {
            getWritableDatabase().execSQL(q);
            return true;

        } catch (SQLiteDatabaseLockedException err1)
        {
            // An exception without a message or stack trace is dropped silently; both branches
            // return false.
            if (err1.getMessage() != null && err1.getStackTrace() != null)
            {
                err1.printStackTrace();
                Log.e("Error on RunCommand", err1.getMessage());
                AppHelper.getErrorLogger().logException(err1, err1.getStackTrace(), "back Runcommad err \n " + q.replace("'", "-"), 1);

                return false;
            } else
            {
                return false;
            }
        } catch (Exception err)
        {
            if (err.getMessage() != null && err.getStackTrace() != null)
            {
                // Only this general branch stores the message in AppConfig.lastMessage, so a
                // locked database leaves the previous message in place.
                AppConfig.lastMessage = err.getMessage();
                Log.e("Error on RunCommand", err.getMessage());
                AppHelper.getErrorLogger().logException(err, err.getStackTrace(), "back Runcommad err \n " + q.replace("'", "-"), 1);
                err.printStackTrace();
                return false;
            } else
            {
                return false;
            }
        }
    }

    /**
     * @param db  instance of database
     * @param sql query
     * @return is operation success
     */
    public boolean execSql(@NonNull SQLiteDatabase db, @NonNull String sql)
    {
        try
        {
            // Runs on the database it is given rather than calling getWritableDatabase, which lets
            // onCreate and onUpgrade use it on the database they receive.
            db.execSQL(sql);
            return true;

        } catch (SQLiteDatabaseLockedException err1)
        {
            if (err1.getMessage() != null && err1.getStackTrace() != null)
            {
                err1.printStackTrace();
                Log.e("Error on RunCommand", err1.getMessage());
                // Single quotes in the logged query are replaced with '-' before the text goes to
                // the error logger.
                AppHelper.getErrorLogger().logException(err1, err1.getStackTrace(), "back Runcommad err \n " + sql.replace("'", "-"), 1);

                return false;
            } else
            {
                return false;
            }
        } catch (Exception err)
        {
            if (err.getMessage() != null && err.getStackTrace() != null)
            {
                AppConfig.lastMessage = err.getMessage();
                Log.e("Error on RunCommand", err.getMessage());
                AppHelper.getErrorLogger().logException(err, err.getStackTrace(), "back Runcommad err \n " + sql.replace("'", "-"), 1);
                err.printStackTrace();
                return false;
            } else
            {
                return false;
            }
        }
    }
}
