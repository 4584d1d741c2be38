/*
 * Owns the app's single SQLite file, AndroidDB.sqlite. It builds the full schema on first
 * creation, migrates older files step by step on upgrade, and offers statement runners that return
 * false on failure instead of throwing. Schema work goes through executeSql(db, command), which
 * logs and swallows errors, and through the two addColumn overloads, which count an
 * already-present column as success so repeated migration steps do no harm. Most table definitions
 * come from AppHelper templates, and the order and order-detail templates take a table name so one
 * layout serves several tables. onCreate and onUpgrade record the schema version in the
 * last_db_version setting, and onUpgrade can instead set DropAndCreateRequest.
 */
package welriDex;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

import androidx.annotation.NonNull;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.access.AccessChecker;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide shared helper, filled on the first getInstance call and returned unchanged by
     * every later call.
     */
    private static DatabaseHelper instance;

    public DatabaseHelper(@NonNull Context context) {
        // 51907 is the version SQLiteOpenHelper compares with the file's stored version to choose
        // between onCreate and onUpgrade. onCreate saves the same number to last_db_version, so
        // the two must change together. The null factory selects the default cursor factory.
        super(context, "AndroidDB.sqlite", null, 51907);
    }

    private void createChangeLogTable(@NonNull SQLiteDatabase db) {
        String command = "CREATE TABLE IF NOT EXISTS tblChangeLog (id integer primary key  , ver integer , changelog text ," +
                "importance tinyint (1) default '0',unique(id))";
        executeSql(db, command);
    }

    private void createSyncServiceTable(@NonNull SQLiteDatabase sqLiteDatabase) {
        executeSql(sqLiteDatabase, AppHelper.syncServiceTable().createSql(false));
    }

    private void createSmsTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.smsTable().createSql(false));
    }

    private void createCustomerFieldTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.customFieldStructureTable().createSql(false));
    }

    private void createTasviehInvoiceTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.tasviehInvoiceDetailTable().createSql(false));
    }

    private void createWidgetTable(SQLiteDatabase db) {
        executeSql(db, AppHelper.productDisplayTagTable().createSql(false));
    }

    /**
     * Unlike the other template tables here, the customer template is built with createSql(true).
     * The two indexes cover lookups by CustomerName and filtering on isDeleted.
     */
    private void createCustomersTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.customerTable().createSql(true));
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblCustomers_idx_CustomerName ON tblCustomers(CustomerName)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblCustomers_idx_isDeleted ON tblCustomers(isDeleted)  ");
    }

    private void createExtraCustomerPointsTable(@NonNull SQLiteDatabase db) {
        String command =
                "CREATE TABLE IF NOT EXISTS  [extraCustomerPoints] ([idCustomerPoint] INT,[idCustomer] int," +
                        "LatitudePoint nvaRCHAR(50), LongitudePoint nvaRCHAR(50) , idAgentCreator int ,title text,description text," +
                        "Status tinyint(1) DEFAULT 0, isSent tinyint(1) DEFAULT 1,isDeleted tinyint(1) DEFAULT 0 ,TimeStamp timestamp," +
                        "idCompany int ,createDate nvaRCHAR(50),ERPCode text ,unique (idCustomerPoint)) ";
        executeSql(db, command);
    }

    private void createUpdateTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.versionTable().createSql(false));
    }

    private void createBillingTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.billLogTable().createSql(false));
    }

    private void createMapTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.mapStoreTable().createSql(false));
    }

    private void createOrderTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.newTempOrderTable().createSql(false));
    }

    private void createImagesTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.imageTable().createSql(false));
        // After any update to a tblImages row, this trigger stamps modifydate with the current
        // time on the row with the same idimage. With SQLite's default of recursive triggers off,
        // the trigger's own UPDATE does not fire it again.
        String triggerCommand =
                "CREATE TRIGGER IF NOT EXISTS [UpdateLastTime]  AFTER UPDATE  ON tblImages " +
                        " FOR EACH ROW  BEGIN " +
                        " UPDATE tblImages SET modifydate= DateTime('now') WHERE Idimage= old.idimage;" +
                        "  END";
        executeSql(db, triggerCommand);
    }

    /**
     * invoice and invoiceDetail share the order and order-detail templates with tblOrders and
     * tblOrdersDeliveryForce. A template change therefore reaches all three pairs on a fresh
     * create, but existing files only get it through an addColumn step in onUpgrade.
     */
    private void createInvoiceTables(@NonNull SQLiteDatabase db) {
        createTableWithCustomerIndex(db, "invoice");
        createOrderDetailTables(db, "invoiceDetail");
    }

    private void createErrorLogTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.errorLogTable().createSql(false));
    }

    private void createRoleTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.roleConfigTable().createSql(false));
    }

    private void createSyncTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.dataTablesToSyncTable().createSql(false));
    }

    private void createUserTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.discountTable().createSql(false));
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblofferinfo_idx_idBrand ON tblofferinfo(idBrand)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblofferinfo_idx_idTag ON tblofferinfo(idTag)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblofferinfo_idx_idProduct ON tblofferinfo(idProduct)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblofferinfo_idx_idBarcode  ON tblofferinfo(idBarcode)  ");
    }

    private void createDeliveryForceTables(@NonNull SQLiteDatabase db) {
        createTableWithCustomerIndex(db, "tblOrdersDeliveryForce");
        createOrderDetailTables(db, "tblOrdersDetailsDeliveryForce");
    }

    private void createProductStoreTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.productStoreQueueTable().createSql(false));
    }

    private void createInvoiceStoreTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.invoiceStoreQueueTable().createSql(false));
    }

    private void createOrdersTables(@NonNull SQLiteDatabase db) {
        createTableWithCustomerIndex(db, "tblOrders");
        createOrderDetailTables(db, "tblOrdersDetails");
    }

    private void createCatalogStoreTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.catalogStoreQueueTable().createSql(false));
    }

    private void createPriceListTables(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.priceListTable().createSql(false));
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblPriceListProducts_idx_idBrand ON tblPriceListProducts(IdPriceList)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblPriceListProducts_idx_idProduct ON tblPriceListProducts(idProduct)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblPriceListProducts_idx_IsDeleted ON tblPriceListProducts(IsDeleted)  ");
    }

    private void createInventoryTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.anbarTable().createSql(false));
    }

    private void createProductsTagsTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.productTagTable().createSql(false));
        executeSql(db, "CREATE INDEX  IF NOT EXISTS `fk_feature_msrun1` ON `tblProductsTags` (`idTag` ASC);");
        executeSql(db, "CREATE INDEX IF NOT EXISTS `fk_feature_msrun2` ON `tblProductsTags` (`idProduct` ASC);");
    }

    @NonNull
    public static DatabaseHelper getInstance(@NonNull Context context) {
        // The first caller's context builds the helper, and contexts passed later are not used.
        if (instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }

    /** Same as getInstance: the shared helper of AndroidDB.sqlite. */
    @NonNull
    public static DatabaseHelper getOpenHelper(@NonNull Context context) {
        return getInstance(context);
    }

    private void createProductsTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.productTable().createSql(false));
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblProducts_idx_idBrand ON tblProducts(idBrand)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblProducts_idx_lastcustomerordercount ON tblProducts(lastcustomerordercount )  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblProducts_idx_Name ON tblProducts(Name)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblProducts_idx_isDeleted ON tblProducts(isDeleted)  ");
    }

    private void createPushManagerTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.messagePushTable().createSql(false));
    }

    private void createMessageBusTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.messageBusTable().createSql(false));
    }

    private boolean dropTable(@NonNull SQLiteDatabase db, String name) {
        // IF EXISTS makes a missing table a success, so the result is false only when the
        // statement itself failed and was logged by executeSql.
        String command = "DROP TABLE IF EXISTS " + name;
        boolean result = executeSql(db, command);
        return result;
    }

    private void createDownloadTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.downloadsServiceTable().createSql(false));
    }

    /**
     * Adds Millis to tblActivity. If addColumn reports a failure other than a duplicate column,
     * such as a missing table, tblActivity is dropped with all its rows and createWorkOrderTable
     * runs in its place.
     */
    private void updateActivityTable(@NonNull SQLiteDatabase db) {
        String command = "Millis BIGINT default 0";
        boolean result = addColumn(db, "tblActivity", command);
        if (!result) {
            dropTable(db, "tblActivity");
            createWorkOrderTable(db);
        }
    }

    private void createPhotoTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.photoServiceTable().createSql(false));
    }

    /**
     * Each call stands alone: a failure on one table is logged and the next still runs, and a
     * column that already exists counts as done.
     */
    private void addOrderIdColumns(@NonNull SQLiteDatabase db) {
        addColumn(db, "invoice", "OrderID", "nvarchar(50)");
        addColumn(db, "tblOrders", "OrderID", "nvarchar(50)");
        addColumn(db, "tblOrdersDeliveryForce", "OrderID", "nvarchar(50)");
    }

    private void createSettingsTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.keyValueStorageTable().createSql(false));
    }

    /**
     * Two separate version steps in onUpgrade (50905 and 51003) call this. On a file that already
     * took the first, the second hits duplicate-column errors, which addColumn logs and returns as
     * true, so the schema is left as it was.
     */
    private void addBankColumns(@NonNull SQLiteDatabase db) {
        addColumn(db, "banks", "AccountNumber", "nvarchar(100)");
        addColumn(db, "banks", "isDestination", "int");
        addColumn(db, "banks", "isActive", "tinyint(1) DEFAULT 0");
        addColumn(db, "customerjaris", "AccountNumber", "nvarchar(100)");
        addColumn(db, "tasviehrecieveitems", "idDestinationBank", "int(11)");
    }

    private void createTasviehDetailTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.tasviehDetailTable().createSql(false));
    }

    private void createTasviehHeaderTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.tasviehHeaderTable().createSql(false));
    }

    /**
     * If the ALTER fails for any reason other than a duplicate column, customfieldsstructure is
     * dropped with its rows and createSmsTable runs afterwards.
     */
    private void addCustomFieldEditableColumn(@NonNull SQLiteDatabase db) {
        String command = "isEditable TINYINT(1) DEFAULT 1";
        boolean result = addColumn(db, "customfieldsstructure", command);
        if (!result) {
            dropTable(db, "customfieldsstructure");
            createSmsTable(db);
        }
    }

    private void createTasviehReceiveTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.tasviehRecieveItemTable().createSql(false));
    }

    private void createRouteCacheTable(@NonNull SQLiteDatabase db) {
        // The try also covers building the statement from the template. Failures from running it
        // are already absorbed inside executeSql.
        try {
            String command = AppHelper.routeCacheTable().createSql(false);
            executeSql(db, command);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the column can't be added for a reason other than a duplicate, tblofferinfo is dropped
     * with its rows and createUserTable runs, which applies the discount template and its four
     * indexes.
     */
    private void addOfferGiftColumn(@NonNull SQLiteDatabase db) {
        String command = "giftCalculationType INTEGER DEFAULT 0";
        boolean result = addColumn(db, "tblofferinfo", command);
        if (!result) {
            dropTable(db, "tblofferinfo");
            createUserTable(db);
        }
    }

    private void createBackgroundTaskTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.backgroundTaskTable().createSql(false));
    }

    /**
     * Sixteen single-column additions over four tables, each logged and skipped on failure. No
     * fallback drops a table here, so a missing table only leaves its columns unadded.
     */
    private void addDeliveryColumns(@NonNull SQLiteDatabase db) {
        addColumn(db, "tblOrdersDetails", "deliveryDate", "nvarchar(50)");
        addColumn(db, "tblOrdersDetails", "deliveryCount", "int");
        addColumn(db, "tblOrdersDetails", "deliveryPrice", "nvarchar(50)");
        addColumn(db, "tblOrdersDetails", "deliveryForceReport", "text");

        addColumn(db, "tblOrdersDetailsDeliveryForce", "deliveryDate", "nvarchar(50)");
        addColumn(db, "tblOrdersDetailsDeliveryForce", "deliveryCount", "int");
        addColumn(db, "tblOrdersDetailsDeliveryForce", "deliveryPrice", "nvarchar(50)");
        addColumn(db, "tblOrdersDetailsDeliveryForce", "deliveryForceReport", "text");

        addColumn(db, "tblOrders", "deliveryDate", "nvarchar(50)");
        // The leading space in the type does no harm: the format just puts two spaces into the
        // ALTER statement.
        addColumn(db, "tblOrders", "deliveryPrice", " nvarchar(50)");
        addColumn(db, "tblOrders", "idStatusDelivery", "int");
        addColumn(db, "tblOrders", "deliveryDiscount", " nvarchar(50)");

        addColumn(db, "tblOrdersDeliveryForce", "deliveryDate", "nvarchar(50)");
        addColumn(db, "tblOrdersDeliveryForce", "deliveryPrice", " nvarchar(50)");
        addColumn(db, "tblOrdersDeliveryForce", "idStatusDelivery", "int");
        addColumn(db, "tblOrdersDeliveryForce", "deliveryDiscount", " nvarchar(50)");
    }

    private void createTempOrderDetailTable(@NonNull SQLiteDatabase db) {
        String command = "CREATE TABLE IF NOT EXISTS tblTempOrderDetail (\n" +
                "  id              INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  idProduct       INTEGER,\n" +
                "  idBarcode       INTEGER,\n" +
                "  idUnit          int,\n" +
                "  idOffer         int                 default 0,\n" +
                "  productCount    INT,\n" +
                "  productPrice    float,\n" +
                "  discount        int                 default 0,\n" +
                "  freeNumber      int                 default 0,\n" +
                "  CountInUnit     int,\n" +
                "  oldCount        int,\n" +
                "  isDeleted       tinyint(1)          default 0,\n" +
                "  description     TEXT,\n" +
                "  barcodeName     nvarchar(100),\n" +
                "  orderType       int,\n" +
                "  dueKind         int                 default 0,\n" +
                "  idProductParent text,\n" +
                "  extraField      text \n" +
                ");";
        executeSql(db, command);
    }

    /**
     * The two additions are independent: a failed first step does not stop the second. Each
     * fallback drops its table with all rows. tblBrands is followed by createSystemTable, and
     * tblProducts is rebuilt by createProductsTable with its four indexes.
     */
    private void updateBrandAndProductColumns(@NonNull SQLiteDatabase db) {
        String command = "DueDays INT DEFAULT 0";
        boolean result = addColumn(db, "tblBrands", command);
        if (!result) {
            dropTable(db, "tblBrands");
            createSystemTable(db);
        }
        command = "DenyDefault TINYINT(1) DEFAULT 0";
        result = addColumn(db, "tblProducts", command);
        if (!result) {
            dropTable(db, "tblProducts");
            createProductsTable(db);
        }
    }

    private void createMessageTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.messageTable().createSql(false));
    }

    private void addChequeColumns(@NonNull SQLiteDatabase db) {
        addColumn(db, "tasviehrecieveitems", "chequeOwner", "tinyint(1) DEFAULT 0");
        addColumn(db, "tasviehrecieveitems", "bankName", "TEXT");
    }

    private void createRouteTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.routeServiceTable().createSql(false));
    }

    private void addIsByBillColumn(@NonNull SQLiteDatabase db) {
        // The three-argument addColumn takes name, type and default as one definition string. The
        // result is ignored here, so a failure is only logged.
        addColumn(db, "tasviehheaders", "isByBill tinyint(1) DEFAULT 0");
    }

    private void createAlarmTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.alarmServiceTable().createSql(false));
    }

    /**
     * The same definition is tried on both detail tables. A table that fails for any reason other
     * than a duplicate column is dropped with its rows and rebuilt from the order-detail template
     * with its four indexes.
     */
    private void addDeliveryStatusColumns(@NonNull SQLiteDatabase db) {
        String command = "idStatusDelivery int DEFAULT 0";
        boolean result = addColumn(db, "tblOrdersDetailsDeliveryForce", command);
        if (!result) {
            dropTable(db, "tblOrdersDetailsDeliveryForce");
            createOrderDetailTables(db, "tblOrdersDetailsDeliveryForce");
        }
        result = addColumn(db, "tblOrdersDetails", command);
        if (!result) {
            dropTable(db, "tblOrdersDetails");
            createOrderDetailTables(db, "tblOrdersDetails");
        }
    }

    private void createSyncQueueTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.syncQueueTable().createSql(false));
    }

    /**
     * On a failure other than a duplicate column, tblTempOrder is dropped with its rows and
     * createMessageTable runs.
     */
    private void addOldCountColumn(@NonNull SQLiteDatabase db) {
        boolean result = addColumn(db, "tblTempOrder", "oldCount", "INT");
        if (!result) {
            dropTable(db, "tblTempOrder");
            createMessageTable(db);
        }
    }

    private void createNotifyTables(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.pathTagTable().createSql(false));
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblVisitPath_idx_idCustomer ON tblVisitPath(idCustomer)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblVisitPath_idx_idPathCategory ON tblVisitPath(idPathCategory)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS tblVisitPath_idx_isDeleted ON tblVisitPath(isDeleted)  ");
    }

    private void createCustomerStoreTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.customerStoreQueueTable().createSql(false));
    }

    /**
     * The four columns are added one by one with results ignored, so one failure does not stop the
     * rest.
     */
    private void addTasviehReceiveColumns(@NonNull SQLiteDatabase db) {
        addColumn(db, "tasviehrecieveitems", "sayadNumber", "varchar(60)");
        addColumn(db, "tasviehrecieveitems", "shebaNumber", "varchar(60)");
        addColumn(db, "tasviehrecieveitems", "ChkName", "varchar(60)");
        addColumn(db, "tasviehrecieveitems", "DateOfTransferToBank", "varchar(30)");
    }

    private void createWorkOrderTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.workLogTable().createSql(false));
    }

    private void createVisitorsTable(@NonNull SQLiteDatabase db) {

        String command = "CREATE TABLE IF NOT EXISTS tblVisitors (" +
                "id INTEGER PRIMARY KEY, " +
                "Password TEXT," +
                "Name TEXT, " +
                "ShowTakhfif INTEGER )";
        executeSql(db, command);
    }

    private void createPatternTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.appLayoutTable().createSql(false));
    }

    /**
     * Four indexes on anbarmojodi cover lookups by store, product and barcode and ordering or
     * filtering by currentStock.
     */
    private void createAnbarTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.anbarMojodiTable().createSql(false));
        executeSql(db, "CREATE  INDEX IF NOT EXISTS anbarmojodi_idx_idAnbar ON anbarmojodi(idAnbar)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS anbarmojodi_idx_idProduct  ON anbarmojodi(idProduct)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS anbarmojodi_idx_idBarcode  ON anbarmojodi(idBarcode)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS anbarmojodi_idx_currentStock ON anbarmojodi(currentStock)  ");
    }

    private void createTasviehBasketTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.tasviehBasketQueueTable().createSql(false));
    }

    private void createBarcodesTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.productBarcodeTable().createSql(false));
        executeSql(db, "CREATE  INDEX IF NOT EXISTS barcodes_idx_idProduct ON barcodes(idProduct)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS barcodes_idx_BarcodeName ON barcodes(BarcodeName)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS barcodes_idx_KartNo ON barcodes(KartNo)  ");
        executeSql(db, "CREATE  INDEX IF NOT EXISTS barcodes_idx_BarcodeNumber  ON barcodes(BarcodeNumber)  ");
    }

    private void createSystemTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.transactionTable().createSql(false));
    }

    private void createNetworkTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.networkTable().createSql(false));
    }

    private void createLogTable(@NonNull SQLiteDatabase db) {
        executeSql(db, AppHelper.logTable().createSql(false));
    }

    private void createCatalogTable(@NonNull SQLiteDatabase db) {
        String command = "CREATE TABLE IF NOT EXISTS catalog (" +
                "idCatalog int(11) NOT NULL," +
                "name varchar(60) DEFAULT NULL," +
                "description varchar(255) DEFAULT NULL," +
                "type int(2) DEFAULT NULL," +
                "CatalogErpCode varchar(60) DEFAULT NULL," +
                "TimeStamp timestamp DEFAULT NULL," +
                "isDeleted tinyint(1) DEFAULT '0'," +
                "unique(idCatalog))";
        executeSql(db, command);
    }

    /**
     * Runs one statement on the given handle and reports success as a boolean. A failure is logged
     * and never thrown, so schema builders can run long chains of statements without stopping at
     * the first error.
     */
    public boolean executeSql(@NonNull SQLiteDatabase db, @NonNull String command) {
        try {
            // Every statement is written to the debug log before it runs, including each create
            // and drop during a full rebuild.
            Log.d("ptc-runCommand-command", command);
            db.execSQL(command);
            return true;
        } catch (SQLiteDatabaseLockedException sqliteEx) {
            // When the exception has no message, all logging is skipped and the method still
            // returns false.
            if (sqliteEx.getMessage() != null && sqliteEx.getStackTrace() != null) {
                sqliteEx.printStackTrace();
                Log.e("Error on RunCommand", sqliteEx.getMessage());
                // The error record is written through the same db handle. Single quotes in the
                // command are turned into dashes in the stored text.
                AppHelper.errorLogTable().logException(db, sqliteEx, sqliteEx.getStackTrace(),
                        "Runcommad err \n " + command.replace("'", "-"), 1);
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null && ex.getStackTrace() != null) {
                // Only this general path updates AppConfig.lastMessage. Lock errors leave it
                // untouched.
                AppConfig.lastMessage = ex.getMessage();
                Log.e("Error on RunCommand", ex.getMessage());
                AppHelper.errorLogTable().logException(db, ex, ex.getStackTrace(),
                        "Runcommad err \n " + command.replace("'", "-"), 1);
                ex.printStackTrace();
            }
        }
        // Reached only after a caught failure, so callers get false and never an exception.
        return false;
    }

    /**
     * Drops a fixed list of table names one by one. A failed drop is logged by executeSql and the
     * loop carries on. A table missing from this list survives, and any later create for it that
     * uses IF NOT EXISTS keeps its old columns.
     */
    public void dropAllTables(@NonNull SQLiteDatabase db) {
        String[] tblnameArr = {"newTblTempOrder", "tblVisitors", "tlgUsersGroups", "tlgGroups", "filecategory", "files",
                "orderPaymentType", "OrderPayment", "taxgroups", "formbuilder", "formdata", "config", "tbllogger",
                "tblCalendarEvent", "tblvisittype", "tblsmslog", "barcodes", "tblPayType", "tblTimeLogs", "tblMessages",
                "tblProductsTags", "staticfiles", "tblBrands", "tblTags", "catalogdetail", "catalog", "tblChangeLog",
                "tblProducts", "tblPriceList", "tblPriceListProducts", "tblTempOrder", "tblOrdersDetails", "tblOrders",
                "tasviehrecieveitems", "tasviehinvoicedetails", "tasviehheaders", "banks", "customerjaris",
                "tblCustomers", "customfieldsstructure", "customfieldsvalue", "tblActivity", "tblVisitPath", "tblPaths",
                "tblImages", "anbarmojodi", "anbaragent", "tblreportgenerator", "offergift", "tblofferinfo",
                "unitproducts", "invoice", "invoiceDetail", "unit", "region", "extraCustomerPoints",
                "tblOrdersDetailsDeliveryForce", "tblOrdersDeliveryForce", "customerProductDiscount"};
        for (String tblname : tblnameArr) {
            String dropCommand = String.format(Locale.US, "drop TABLE if exists %s", tblname);
            executeSql(db, dropCommand);
        }
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // Saved before the tables are built. Because executeSql swallows create failures, the
        // setting holds 51907 even if some tables were not made.
        AppHelper.saveSetting("last_db_version", 51907);
        createAllTables(db);
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {

        // Cleared at the start of every upgrade so that a request left from an earlier run does
        // not carry over. Only the too-old branch below sets it again.
        AppHelper.saveSetting("DropAndCreateRequest", false);
        // versions too old to migrate only request a full drop and recreate
        if ((AccessChecker.isFullVersion() && oldVersion < 40701)
                || (AccessChecker.isLiteVersion() && oldVersion < 10000)) {
            markDropAndCreate();
            // Returning here leaves the schema untouched and skips the last_db_version save at the
            // end of the method.
            return;
        }

        // Each step runs when the upgrade crosses its version: the old version is below the step
        // and the new one is at or above it. Steps run from top to bottom, so an upgrade from
        // 40708 to 51907 applies every later step whose edition check passes.
        if (oldVersion <= 40708 && newVersion >= 40709) {
            addColumn(db, "formdata", "Uniqenumber varchar (30)");
        }

        if (oldVersion <= 40709 && newVersion >= 40710) {
            addColumn(db, "tblOrdersDetails", "isSent tinyint(1) DEFAULT 1");
        }

        // Because && short-circuits, addColumn runs only inside the version range. A failure other
        // than a duplicate column drops tblPaths with its rows and then runs createCreditTable.
        if (oldVersion <= 40713 && newVersion >= 40714 && !addColumn(db, "tblPaths", "SortOrder INT DEFAULT 0")) {
            dropTable(db, "tblPaths");
            createCreditTable(db);
        }

        if (AccessChecker.isFullVersion() && oldVersion < 41000 && newVersion >= 41000) {
            addOfferGiftColumn(db);
        }

        // && binds tighter than ||, so this reads as (full edition and crossing 41500) or (lite
        // edition and crossing 11500).
        if (AccessChecker.isFullVersion() && oldVersion < 41500 && newVersion >= 41500
                || AccessChecker.isLiteVersion() && oldVersion < 11500 && newVersion >= 11500
        ) {
            updateActivityTable(db);
        }

        // The second clause has no edition check, so a lite file crossing 41504 also runs this
        // step. A full file crossing both 41500 and 41504 still runs it only once, since the two
        // clauses are joined by ||.
        if ((AccessChecker.isFullVersion() && oldVersion < 41500 && newVersion >= 41500)
                || (oldVersion < 41504 && newVersion >= 41504)
        ) {
            updateBrandAndProductColumns(db);
        }

        // Any old version below 50000 qualifies once the new one is at least 41800. For example,
        // 45000 to 51907 runs all four steps.
        if ((oldVersion < 50000 && newVersion >= 41800)) {
            addChequeColumns(db);
            createPushManagerTable(db);
            createRouteCacheTable(db);
            addCustomFieldEditableColumn(db);
        }

        // newVersion must be strictly above 50001. Several calls repeat those of the step above,
        // and repeats that fail, such as a column already added, are logged and absorbed because
        // neither executeSql nor addColumn throws.
        if ((oldVersion < 50001 && newVersion > 50001)) {
            createPushManagerTable(db);
            createRouteCacheTable(db);
            addCustomFieldEditableColumn(db);
            if (AccessChecker.isFullVersion()) {
                addOldCountColumn(db);
                createInvoiceTables(db);
            }
            addOfferGiftColumn(db);
            addDeliveryColumns(db);

        }

        if ((oldVersion < 50904 && newVersion >= 50904)) {
            addDeliveryStatusColumns(db);
        }
        // The bank columns are added here and again at 51003. A file crossing both gets the
        // duplicates reported as success.
        if ((newVersion >= 50905 && oldVersion < 50905)) {
            addBankColumns(db);
        }
        if ((oldVersion < 51001 && newVersion >= 51001)) {
            addIsByBillColumn(db);
        }
        if ((oldVersion < 51003 && newVersion >= 51003)) {
            addBankColumns(db);
        }
        if (oldVersion < 51005 && newVersion >= 51005) {
            addColumn(db, "tasviehheaders", "log", "TEXT");
        }
        // The three columns go into different tables, so a missing table affects only its own
        // column.
        if (oldVersion < 51201 && newVersion >= 51201) {
            addColumn(db, "tblTempOrder", "isDeleted tinyint(1) DEFAULT 0");
            addColumn(db, "tblOrders", "itemCountDeliverd int DEFAULT 0");
            addColumn(db, "tblOrdersDeliveryForce", "itemCountDeliverd int DEFAULT 0");
        }
        if (oldVersion < 51210 && newVersion >= 51210) {
            addColumn(db, "catalogDetail", "TimeStamp nvarchar(200)");
        }
        if (oldVersion < 51305 && newVersion >= 51305) {
            addColumn(db, "tblOrders", "orderedByPhone tinyint DEFAULT 0");
        }
        if (oldVersion < 51405 && newVersion >= 51405) {
            addColumn(db, "tblOrdersDeliveryForce", "orderedByPhone tinyint DEFAULT 0");
        }
        // This step sits after the 51405 step although its number is lower. The order does not
        // matter because the two touch different tables.
        if (oldVersion < 51400 && newVersion >= 51400) {
            addTasviehReceiveColumns(db);
        }
        if (oldVersion < 51600 && newVersion >= 51600) {
            addCustomerSaleColumns(db);

        }
        // The two definition strings are padded with spaces, which SQLite ignores inside ALTER
        // TABLE ... ADD COLUMN.
        if (oldVersion < 51601 && newVersion >= 51601) {
            addOrderIdColumns(db);
            addColumn(db, "tblOrders", "idCustomerPoint             INT            default NULL");
            addColumn(db, "tblOrders", "idApproval                  INT            default NULL");

        }
        // isOldVersionBelow checks only the old version, unlike the steps above that also test
        // newVersion. With newVersion set to 51907 by the constructor, the outcome is the same for
        // every threshold used here.
        if (isOldVersionBelow(51602, oldVersion, newVersion)) {
            addColumn(db, "tblCustomers", "localid INTEGER default 0 ");
        }
        if (isOldVersionBelow(51613, oldVersion, newVersion)) {
            // The table name comes from the sync-service template object, so this follows whatever
            // name that template uses.
            addColumn(db, AppHelper.syncServiceTable().tableName, "isDeleted tinyint(1) default 0");
        }

        if (isOldVersionBelow(51800, oldVersion, newVersion)) {
            createWidgetTable(db);
            addColumn(db, "tblProducts", "customerDiscount         float    default 0");
        }

        // Saved whenever the method gets this far, even if some steps logged failures along the
        // way.
        AppHelper.saveSetting("last_db_version", newVersion);
    }

    private void addCustomerSaleColumns(@NonNull SQLiteDatabase db) {
        // Both new columns default to 1, so existing customers start with sale and return turned
        // on.
        addColumn(db, "tblCustomers", " isSaleActive TINYINT DEFAULT 1");
        addColumn(db, "tblCustomers", " isReturnActive TINYINT DEFAULT 1");

    }

    private void createTableWithCustomerIndex(@NonNull SQLiteDatabase db, String table) {
        String command;
        // The order template serves as a format string with the table name as its argument, so one
        // layout produces invoice, tblOrders and tblOrdersDeliveryForce.
        command = String.format(Locale.US, AppHelper.orderTable().createSql(false), table);
        executeSql(db, command);
        // The index name is derived from the table name. For tblOrders this gives
        // tblOrders_idx_idCustomer, so each table gets a distinct index.
        command = String.format("CREATE INDEX IF NOT EXISTS %s_idx_idCustomer ON %s(idCustomer)  ", table, table);
        executeSql(db, command);
    }

    /**
     * Rebuilds the whole schema: it first drops the listed tables and then creates every table
     * with its indexes and trigger. A failed create is logged and the rest continue.
     */
    public void createAllTables(@NonNull SQLiteDatabase db) {
        // A null db falls back to the writable database. onCreate always passes its own handle.
        if (db == null)
            db = this.getWritableDatabase();

        // Dropping first means the listed tables are rebuilt empty from the current definitions,
        // so calling this on a live file erases their data.
        dropAllTables(db);
        createPatternTable(db);
        createAnbarTable(db);
        createTasviehBasketTable(db);
        createBarcodesTable(db);
        createCatalogTable(db);
        createLogTable(db);
        createSyncServiceTable(db);
        createTasviehInvoiceTable(db);
        createSmsTable(db);
        createCustomerFieldTable(db);
        createExtraCustomerPointsTable(db);
        createUpdateTable(db);
        createBillingTable(db);
        createMapTable(db);
        createOrderTable(db);
        createInvoiceTables(db);
        createSyncTable(db);
        createProductStoreTable(db);
        createInvoiceStoreTable(db);
        createPushManagerTable(db);
        createPhotoTable(db);
        createTasviehHeaderTable(db);
        createTasviehDetailTable(db);
        createTasviehReceiveTable(db);
        createBackgroundTaskTable(db);
        createWorkOrderTable(db);
        createSystemTable(db);
        createNetworkTable(db);
        createCustomersTable(db);
        createImagesTable(db);
        createErrorLogTable(db);
        createUserTable(db);
        createOrdersTables(db);
        createDeliveryForceTables(db);
        createCreditTable(db);
        createCatalogStoreTable(db);
        createInventoryTable(db);
        createPriceListTables(db);
        createProductsTable(db);
        createProductsTagsTable(db);
        createMessageBusTable(db);
        createDownloadTable(db);
        createSettingsTable(db);
        createMessageTable(db);
        createTempOrderDetailTable(db);
        createRouteTable(db);
        createNotifyTables(db);
        createCustomerStoreTable(db);
        createSyncQueueTable(db);
        createAlarmTable(db);
        createWidgetTable(db);
    }

    @NonNull
    public Cursor rawQuery(@NonNull String command) {
        try {
            return this.getReadableDatabase().rawQuery(command, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public void createCreditTable(@NonNull SQLiteDatabase db) {
        // The pay-term-day template is also what the 40714 upgrade step runs after dropping
        // tblPaths.
        executeSql(db, AppHelper.payTermDayTable().createSql(false));
    }

    /**
     * Builds ALTER TABLE table ADD COLUMN name type. For example, ("invoice", "OrderID",
     * "nvarchar(50)") gives ALTER TABLE invoice ADD COLUMN OrderID nvarchar(50) ;. It returns true
     * on success or when the column already exists.
     */
    private boolean addColumn(@NonNull SQLiteDatabase db, String table, String name, String type) {
        boolean result = true;
        String command = String.format("ALTER TABLE %s ADD COLUMN %s %s ;", table, name, type);
        try {
            db.execSQL(command);
        } catch (SQLException ex) {
            ex.printStackTrace();
            // A failure is recorded twice, once in the event logger with the message and once in
            // the error log table with the stack trace.
            AppHelper.eventLogger().log("addColumn", DatabaseHelper.class.getSimpleName(), ex.getMessage());
            AppHelper.errorLogTable().logError(db, "addColumn", ex.getStackTrace(), "DBHelper", 1);
            // A duplicate-column error means the column is already in place, so it counts as
            // success. Any other error, such as a missing table, returns false so that callers can
            // choose a drop-and-recreate fallback.
            result = isDuplicateColumnError(ex);
        }
        return result;
    }

    /**
     * Behaves like the four-argument overload, but the caller gives name, type and constraints in
     * one string. For example, "isDeleted tinyint(1) DEFAULT 0" on tblTempOrder gives ALTER TABLE
     * tblTempOrder ADD COLUMN isDeleted tinyint(1) DEFAULT 0 ;.
     */
    private boolean addColumn(@NonNull SQLiteDatabase db, String table, String allDefn) {
        boolean result = true;
        String command = String.format("ALTER TABLE %s ADD COLUMN %s ;", table, allDefn);

        try {
            db.execSQL(command);
        } catch (SQLException ex) {
            ex.printStackTrace();
            AppHelper.eventLogger().log("addColumn", DatabaseHelper.class.getSimpleName(), ex.getMessage());
            AppHelper.errorLogTable().logError(db, "addColumn", ex.getStackTrace(), "DBHelper", 1);
            result = isDuplicateColumnError(ex);
        }
        return result;
    }

    /**
     * Runs one statement on the helper's own writable database and returns false instead of
     * throwing on failure. The aliases below all lead here.
     */
    public boolean executeStatement(@NonNull String command) {
        try {
            Log.d("ptc-runCommand-command", command);

            this.getWritableDatabase().execSQL(command);
            return true;
        } catch (SQLiteDatabaseLockedException sqliteEx) {
            if (sqliteEx.getMessage() != null && sqliteEx.getStackTrace() != null) {
                sqliteEx.printStackTrace();
                Log.e("Error on RunCommand", sqliteEx.getMessage());
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null && ex.getStackTrace() != null) {
                AppConfig.lastMessage = ex.getMessage();
                Log.e("Error on RunCommand", ex.getMessage());
                ex.printStackTrace();
            }
        }
        return false;

    }

    /**
     * The one-argument statement runner under the names its callers use; see executeStatement.
     */
    public boolean executeSql(@NonNull String command) {
        return executeStatement(command);
    }

    /**
     * Another alias of executeStatement, with the same false-on-failure result.
     */
    public boolean execSql(@NonNull String command) {
        return executeStatement(command);
    }

    public boolean execute(@NonNull String command) {
        return executeStatement(command);
    }

    /**
     * Only sets the flag. Acting on DropAndCreateRequest is left to whoever reads that setting.
     */
    private void markDropAndCreate() {
        AppHelper.saveSetting("DropAndCreateRequest", true);
    }

    /**
     * Checks the message for the text SQLite reports when ADD COLUMN names a column that already
     * exists.
     */
    private boolean isDuplicateColumnError(Exception e) {
        return e.getMessage().contains("duplicate column");
    }

    public void createOrderDetailTables(@NonNull SQLiteDatabase db, @NonNull String tableName) {
        String command;
        // Like the order template, the detail template takes the table name as its format
        // argument. It serves invoiceDetail, tblOrdersDetails and tblOrdersDetailsDeliveryForce.
        command = String.format(Locale.US, AppHelper.orderDetailTable().createSql(false), tableName);
        executeSql(db, command);
        // Four indexes follow, each named after its table. For invoiceDetail the first is
        // invoiceDetail_idx_idOrder.
        command = String.format(Locale.US, "CREATE INDEX IF NOT EXISTS %s_idx_idOrder ON %s(idOrder)  ", tableName, tableName);
        executeSql(db, command);
        command = String.format(Locale.US, "CREATE  INDEX IF NOT EXISTS %s_idx_ProductCountConfirmed ON %s(ProductCountConfirmed)  ", tableName, tableName);
        executeSql(db, command);
        command = String.format(Locale.US, "CREATE  INDEX IF NOT EXISTS %s_idx_idproduct ON %s(idproduct)  ", tableName, tableName);
        executeSql(db, command);
        command = String.format(Locale.US, "CREATE  INDEX IF NOT EXISTS %s_idx_idBarcode ON %s(idBarcode)  ", tableName, tableName);
        executeSql(db, command);
    }

    /**
     * newVersion is accepted but never read, so the result depends only on oldVersion. For
     * example, (51602, 51600, 51907) gives true.
     */
    private boolean isOldVersionBelow(int version, int oldVersion, int newVersion) {
        return (oldVersion < version);
    }
}
