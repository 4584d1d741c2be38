/*
 * Holds one lazily created instance of each local database store, together with the app context,
 * the two SharedPreferences files, fonts and date helpers, all in static fields shared across
 * callers. Each store getter builds its object on first call from appContext, so setContext or
 * init has to run before any store is first requested. initAll and initArchives create many stores
 * up front; closeTables and closeArchives release them, and closeArchives also nulls its six
 * fields so the next getter builds fresh ones. Preference helpers read and write either the
 * private "PREF_USER" file or the default preferences, each loaded on first use. The sender
 * helpers check for the ptc.sender package, fill SenderConfig from the current user and broadcast
 * it to that package.
 */
package ptc.sfa.new1.Classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Bidi;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import welriDex.ConnectionChecker;
import welriDex.Toaster;
import welriDex.PendingOrder;
import app.logging.Logger;
import app.database.FilledFormsDbHelper;
import app.database.FormsDbHelper;
import app.db.ActivityDao;
import app.db.AppDatabaseHelper;
import app.db.BaseDao;
import app.db.CustomerDao;
import app.db.GpsTable;
import app.db.StockBalanceTable;
import app.db.SyncRowWriter;
import app.db.TasviehHeaderTable;
import app.db.UserInfoTable;
import jalali.calendar.util.DateHelper;
import com.mapswithme.maps.api.MWMPoint;
import com.mapswithme.maps.api.MapsWithMeApi;
import ptc.sfa.new1.HomePage;
import ptc.sfa.new1.WikiWebViewActivity;
import ptc.sfa.new1.access.AccessChecker;
import ptc.sfa.new1.tasvieh.CustomerJariTable;
import ptc.sfa.new1.tasvieh.ReceiveItemTable;
import ptc.sfa.new1.tasvieh.TasviehHeaderDao;
import ptc.sfa.new1.tasvieh.TasviehInvoiceDetailTable;
import ptc.sfa.new1.tasvieh.TasviehOrderTable;

public class AppHelper {
    /**
     * Each store field starts null and is filled by its getter. Several fields share a type but
     * are separate instances, not aliases: returnTable, orderTable and deliveryTable, for example,
     * or checkInTable and orderDetailTable.
     */
    static VisitPathTable visitTable;
    static ProductTable productTable;
    static PriceListProductTable priceTable;
    static VisitorLogin userTable;
    static WarehouseStockTable stockTable;
    static ErrorLogTable crashReporter;
    static GpsTable gpsTable;
    static PathTable routeTable;
    static FormsDbHelper formTable;
    static FilledFormsDbHelper formFieldTable;
    static FormDataStore formResultTable;
    static OrderPaymentStore paymentTable;
    static CustomFieldValueStore customFieldValueTable;
    static CustomFieldStructureTable customFieldTable;
    static CustomerTable customerTable;
    static OrderRepository returnTable;
    static OrderRepository orderTable;
    static OrderDetailTable orderDetailTable;
    static BrandDao brandTable;
    static CatalogTable categoryTable;
    static UnitTable unitTable;
    static MessageTable messageTable;
    static ImageTable photoTable;
    static FileCategoryTable surveyTable;
    static OfferGiftTable giftTable;
    static CustomerDiscountTable discountTable;
    /**
     * The app's default preferences, loaded on first use by the getDefault and putDefault helpers;
     * clearDefaultPrefs does nothing while this is still null.
     */
    public static SharedPreferences defaultPrefs;
    static AnbarAgentDb orderTypeManager;
    public static SyncRowWriter logArchive;
    static ReportGeneratorTable targetTable;
    /**
     * The DateHelper that convertDate, formatDate, toStartOfDay and isWithinActiveHours
     * dereference directly; setContext, init and getDateHelper are what create it.
     */
    public static DateHelper imageLoader;
    static VisitTypeTable reasonTable;
    public static MessageTable noteTable;
    static AnbarAgentDb warehouseTable;
    public static BankTable chequeTable;
    static TasviehInvoiceDetailTable tasviehInvoiceDetailTable;
    /**
     * Width in dp, assigned outside this class; setDisplayWidth reads it to choose screenSize.
     */
    public static int screenWidth;
    static ReceiveItemTable receiveItemTable;
    public static int screenHeight;
    static TasviehHeaderDao tasviehHeaderDao;
    public static Typeface regularFont;
    static TasviehOrderTable tasviehOrderTable;
    public static Typeface arialFont;
    static CustomerJariTable customerJariTable;
    /**
     * The private "PREF_USER" preferences, loaded on first use by any getUser or putUser helper;
     * clearUserPrefs leaves the file untouched while this is still null.
     */
    static SharedPreferences userPrefs;
    static ActivityStore activityTable;
    static CalendarEventTable taskTable;
    static PaymentTypeTable invoiceTable;
    static ActivityDao visitArchive;
    static TaxGroupTable taxTable;
    static StockBalanceTable productArchive;
    static OfferTable offerTable;
    static UserInfoTable reportArchive;
    static CustomerJariTable creditTable;
    static CustomerDao customerArchive;
    static ConnectionChecker statusChecker;
    static BaseDao orderArchive;
    static FileTable fileTable;
    static OrderRepository deliveryTable;
    static GpsLocationTable preferenceStore;
    static TasviehHeaderTable paymentArchive;
    static BarcodeTable barcodeTable;
    static SmsLogTable smsTable;
    static TasviehInvoiceDetailTable tasviehOrderStore;
    static TagTable tagTable;
    static VisitTypeTable visitTypeTable;
    static WarehouseStockTable warehouseStockTable;
    static UnitProductDao unitProductTable;
    static PriceListDb priceListTable;
    public static ConfigTable messageBus;
    static OrderDetailTable checkInTable;
    /**
     * The context handed to each store constructor at creation time; a store created before
     * setContext or init runs receives null.
     */
    private static Context appContext;
    static EventLogTable eventLogTable;
    /**
     * Size class chosen by updateScreenSize; null until that has run.
     */
    private static ScaleModel screenSize;
    static TempOrderTable basketTable;
    private static SimpleDateFormat dateFormat;
    static ConfigTable settingsTable;

    /**
     * Returns the cached VisitTypeTable, creating it on the first call; getVisitTypeTable keeps a
     * second, separate instance of the same type.
     */
    public static VisitTypeTable getReasonTable() {
        if (reasonTable == null) {
            reasonTable = new VisitTypeTable(appContext);
        }
        return reasonTable;
    }

    public static TasviehInvoiceDetailTable getTasviehInvoiceDetailTable() {
        if (tasviehInvoiceDetailTable == null) {
            tasviehInvoiceDetailTable = new TasviehInvoiceDetailTable(appContext);
        }
        return tasviehInvoiceDetailTable;
    }

    /**
     * A PriceListDb, distinct from the PriceListProductTable of getPriceTable; messageBusTable and
     * getPriceListDb both return this instance.
     */
    public static PriceListDb getPriceListTable() {
        if (priceListTable == null) {
            priceListTable = new PriceListDb(appContext);
        }
        return priceListTable;
    }

    /**
     * Built from getContext(), which returns the same appContext the other getters use.
     */
    public static ReceiveItemTable getReceiveItemTable() {
        if (receiveItemTable == null) {
            receiveItemTable = new ReceiveItemTable(getContext());
        }
        return receiveItemTable;
    }

    /**
     * A separate WarehouseStockTable from the one getStockTable caches; getWarehouseStock and
     * anbarMojodiTable return this one.
     */
    public static WarehouseStockTable getWarehouseStockTable() {
        if (warehouseStockTable == null) {
            warehouseStockTable = new WarehouseStockTable(appContext);
        }
        return warehouseStockTable;
    }

    /**
     * Null until loadRegularFont has run.
     */
    public static Typeface getRegularFont() {
        return regularFont;
    }

    public static BrandDao getBrandTable() {
        if (brandTable == null) {
            brandTable = new BrandDao(appContext);
        }
        return brandTable;
    }

    /**
     * When the user never set the preference, it defaults to true on API 23 and above and to false
     * below.
     */
    public static boolean isLocationNotificationEnabled() {
        return getDefaultBoolean("pref_update_location_notification", isMarshmallowOrAbove());
    }

    public static CatalogTable getCategoryTable() {
        if (categoryTable == null) {
            categoryTable = new CatalogTable(appContext);
        }
        return categoryTable;
    }

    public static ErrorLogTable getCrashReporter() {
        if (crashReporter == null) {
            crashReporter = new ErrorLogTable(appContext);
        }
        return crashReporter;
    }

    public static ProductTable getProductTable() {
        if (productTable == null) {
            productTable = new ProductTable(appContext);
        }
        return productTable;
    }

    /**
     * Chooses the order type on the AnbarAgentDb from getOrderTypeManager before building the
     * result. No allowed types falls back to RequestType.Request, exactly one is taken as it is,
     * and with several the type saved under "currentordertype" (default "1") is used; two allowed
     * types and a saved "2" select RequestType.fromCode(2). The returned PendingOrder carries
     * computeChecksum() as read after that selection.
     */
    public static PendingOrder createPendingOrder() {
        // typeList is replaced on each call, so the size checks below see the current filter
        // rather than a list left from an earlier call.
        getOrderTypeManager().typeList = getOrderTypeManager().getDeliveryStatusFilter();
        if (getOrderTypeManager().typeList.size() == 0) {
            getOrderTypeManager().selectAnbar(RequestType.Request);
        } else if (getOrderTypeManager().typeList.size() == 1) {
            getOrderTypeManager().selectAnbar(getOrderTypeManager().typeList.get(0));
        } else {
            getOrderTypeManager().selectAnbar(RequestType.fromCode(AppUtils.parseIntOrZero(getUserString("currentordertype", "1"))));
        }
        PendingOrder pendingOrder = new PendingOrder();
        pendingOrder.data = getOrderTypeManager().computeChecksum();
        return pendingOrder;
    }

    /**
     * getSession and anbarTable return this instance; createPendingOrder and setCurrentIds work on
     * the separate AnbarAgentDb of getOrderTypeManager.
     */
    public static AnbarAgentDb getWarehouseTable() {
        if (warehouseTable == null) {
            warehouseTable = new AnbarAgentDb(appContext);
        }
        return warehouseTable;
    }

    /**
     * The login store from which isDeliveryRole, ensureSenderConfigured and the alias getters read
     * the current user.
     */
    public static VisitorLogin getUserTable() {
        if (userTable == null) {
            userTable = new VisitorLogin(appContext);
        }
        return userTable;
    }

    /**
     * A GpsLocationTable kept under the field preferenceStore, made on the first call like the
     * other stores.
     */
    public static GpsLocationTable getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = new GpsLocationTable(appContext);
        }
        return preferenceStore;
    }

    /**
     * Builds the six archive stores only when AccessChecker reports sync enabled; otherwise they
     * stay null until one is requested directly, and closeTables then skips flushing any that are
     * null.
     */
    public static void initArchives() {
        if (AccessChecker.isSyncEnabled()) {
            getOrderArchive();
            getCustomerArchive();
            getReportArchive();
            getProductArchive();
            getPaymentArchive();
            getVisitArchive();
        }
    }

    /**
     * Not created by initAll; the first call to this, getBillingStore or billLogTable builds it.
     */
    public static FileTable getFileTable() {
        if (fileTable == null) {
            fileTable = new FileTable(appContext);
        }
        return fileTable;
    }

    /**
     * Loads the Persian-script asset for Persian and Arabic and the other asset for any other
     * language. Each branch loads only while regularFont is null, so a language change later in
     * the same process keeps whichever font was loaded first.
     */
    public static void loadRegularFont() {
        if (isRtlLanguage()) {
            if (regularFont == null) {
                regularFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/iran-sans-fa.ttf");
            }
        } else if (regularFont == null) {
            regularFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/iran-sans-en.ttf");
        }
    }

    public static ConfigTable getSettingsTable() {
        if (settingsTable == null) {
            settingsTable = new ConfigTable(appContext);
        }
        return settingsTable;
    }

    /**
     * Creates these stores eagerly, in this order. Each getter returns its cached instance, so the
     * second getSettingsTable call changes nothing. Some stores are not in this list, such as the
     * barcode, file, visit type and unit product tables and the archives, and those are still made
     * on first request.
     */
    public static void initAll() {
        getUserTable();
        getDeliveryTable();
        getNoteTable();
        getBasketTable();
        getTaskTable();
        getChequeTable();
        getStockTable();
        getOrderTypeManager();
        getTargetTable();
        getInvoiceTable();
        getRouteTable();
        getUnitTable();
        getActivityTable();
        getCustomFieldValueTable();
        getCustomFieldTable();
        getCustomerTable();
        getCustomerJariTable();
        getTasviehOrderTable();
        getTasviehHeaderDao();
        getTasviehInvoiceDetailTable();
        getReceiveItemTable();
        getOrderTable();
        getOrderDetailTable();
        getReturnTable();
        getCategoryTable();
        getBrandTable();
        getProductTable();
        getMessageTable();
        getPhotoTable();
        getSurveyTable();
        getDiscountTable();
        getFormTable();
        getWarehouseTable();
        getCreditTable();
        getOfferTable();
        getReasonTable();
        getGiftTable();
        getGpsTable();
        getPriceTable();
        getPaymentTable();
        getTaxTable();
        getCrashReporter();
        getSettingsTable();
        getFormResultTable();
        getFormFieldTable();
        getEventLogTable();
        getVisitTable();
        getPriceListTable();
        getCheckInTable();
        getWarehouseStockTable();
        getSmsTable();
        getTagTable();
        getSettingsTable();
    }

    public static GpsTable getGpsTable() {
        if (gpsTable == null) {
            gpsTable = new GpsTable(appContext);
        }
        return gpsTable;
    }

    /**
     * True when the current user's userType equals SessionInfo.productName; the sender config uses
     * this as its delivery flag, and isAdminUser returns the same value.
     */
    public static boolean isDeliveryRole() {
        return SessionInfo.productName.equals(getUserTable().getCurrentUser().userType);
    }

    public static FileCategoryTable getSurveyTable() {
        if (surveyTable == null) {
            surveyTable = new FileCategoryTable(appContext);
        }
        return surveyTable;
    }

    /**
     * Defaults to true while "IS_FIRST_RUN" has never been written.
     */
    public static boolean isFirstRun() {
        return getUserBoolean("IS_FIRST_RUN", true);
    }

    public static VisitPathTable getVisitTable() {
        if (visitTable == null) {
            visitTable = new VisitPathTable(appContext);
        }
        return visitTable;
    }

    // True when no active-hours window is configured or the current time lies inside it.
    public static boolean isWithinActiveHours() {
        if (!AppConfig2.isActiveHoursEnabled()) {
            return true;
        }
        // The window ends are built by appending ":00" to the configured from and to values, and
        // the current time is the second space-separated token of getCurrentDateTime(). Any
        // failure, such as a parse error or a date-time text without a space, lands in the catch
        // and answers false, so a malformed setting counts as outside the window.
        try {
            String stopFrom = AppConfig2.stopFromHour;
            String stopTo = AppConfig2.stopToHour;
            Logger.debug("stopfrom: " + stopFrom + ":00  " + stopTo + ":00   " + imageLoader.getCurrentDateTime().split(" ")[1], new Object[0]);
            return isTimeBetween(stopFrom + ":00", stopTo + ":00", imageLoader.getCurrentDateTime().split(" ")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A separate OrderRepository from orderTable and deliveryTable; getReturnStore and getOrders
     * both return this one.
     */
    public static OrderRepository getReturnTable() {
        if (returnTable == null) {
            returnTable = new OrderRepository(appContext);
        }
        return returnTable;
    }

    /**
     * Compares with "fa" and treats a missing "Lang" as "fa"; isPersian does exactly the same.
     */
    public static boolean isFarsi() {
        return getUserString("Lang", "fa").equals("fa");
    }

    public static OfferTable getOfferTable() {
        if (offerTable == null) {
            offerTable = new OfferTable(appContext);
        }
        return offerTable;
    }

    /**
     * Matches "MyEn" in any letter case; an unset language reads as "fa" and so gives false.
     */
    public static boolean isCustomEnglish() {
        return getUserString("Lang", "fa").equalsIgnoreCase("MyEn");
    }

    public static TempOrderTable getBasketTable() {
        if (basketTable == null) {
            basketTable = new TempOrderTable(appContext);
        }
        return basketTable;
    }

    public static boolean isPersian() {
        return getUserString("Lang", "fa").equals("fa");
    }

    public static UnitTable getUnitTable() {
        if (unitTable == null) {
            unitTable = new UnitTable(appContext);
        }
        return unitTable;
    }

    /**
     * Persian ("fa", also the default) and Arabic ("ar") count as right-to-left; loadRegularFont
     * and getTextGravity both depend on this answer.
     */
    public static boolean isRtlLanguage() {
        return getUserString("Lang", "fa").equals("fa") || getUserString("Lang", "fa").equals("ar");
    }

    public static OrderPaymentStore getPaymentTable() {
        if (paymentTable == null) {
            paymentTable = new OrderPaymentStore(appContext);
        }
        return paymentTable;
    }

    /**
     * mkdirs returns false when the directory already exists, so each part also accepts an
     * existing directory. The result is true only when both the base path and its "Log/" child end
     * up as directories. The base path is joined directly with "Log/", so it has to end with a
     * separator.
     */
    public static boolean createAppDirectories() {
        File baseDir = new File(AppConfig.getBasePath());
        File logDir = new File(AppConfig.getBasePath() + "Log/");
        return (baseDir.mkdirs() || baseDir.isDirectory()) && (logDir.mkdirs() || logDir.isDirectory());
    }

    public static CustomerDiscountTable getDiscountTable() {
        if (discountTable == null) {
            discountTable = new CustomerDiscountTable(appContext);
        }
        return discountTable;
    }

    // Reads the last timestamp written by the sender app; -1 when unavailable.
    private static long readLastSenderTimestamp() {
        File file = new File(Environment.getExternalStorageDirectory() + "/PTCSFA/Log/s_lst");
        boolean exists = file.exists();
        long lastTimestamp = -1L;
        if (exists) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                // Each line overwrites the previous value, so the result is the number on the last
                // line; an empty file leaves -1.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    lastTimestamp = Long.valueOf(line);
                }
                reader.close();
                return lastTimestamp;
            } catch (IOException e) {}
        }
        return lastTimestamp;
    }

    public static OrderRepository getDeliveryTable() {
        if (deliveryTable == null) {
            deliveryTable = new OrderRepository(appContext);
        }
        return deliveryTable;
    }

    /**
     * Broadcasts a blanked, inactive config to the sender app; see sendSenderConfig with false.
     */
    public static void resetSenderConfig() {
        sendSenderConfig(false);
    }

    /**
     * The checker is made on the first call and reused afterwards.
     */
    public static boolean isStatusOk() {
        if (statusChecker == null) {
            statusChecker = new ConnectionChecker(appContext);
        }
        return statusChecker.isOk();
    }

    /**
     * Empties each value whose key contains "shared_preferences.results" in the form generator's
     * preference file. Matching keys stay present with "", and other keys are untouched.
     */
    public static void clearFormResults() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.example.forms.formgenerator.shared_preferences",
                0);
        for (Map.Entry entry : sharedPreferences.getAll().entrySet()) {
            if (((String) entry.getKey()).indexOf("shared_preferences.results") > -1) {
                sharedPreferences.edit().putString((String) entry.getKey(), "").apply();
            }
        }
    }

    /**
     * Reads the default preferences directly rather than through defaultPrefs, so it works even
     * before that field is loaded.
     */
    public static boolean isKeyboardEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("EnableKeyboard", false);
    }

    /**
     * Returns the stored basket state to its starting values: instant flag off, pay type 5000,
     * empty description, discount "0", not editing, and the three BasketState flags cleared.
     * Temporary and pending custom field values and the two order-difference texts are cleared as
     * well.
     */
    public static void resetBasket() {
        putUserBoolean("basketIsOrderInstantOrNot", false);
        putUserInt("basketPayType_def", 5000);
        putUserString("basketOrdersDesc_", "");
        putUserString("etDiscount_basket", "0");
        putUserBoolean(BasketState.KEY_IS_EDITING, false);
        BasketState.isEditMode = false;
        BasketState.isModified = false;
        BasketState.isRestored = false;
        // The custom values of the edited order are deleted with the id read here, before the next
        // step overwrites that id with Integer.MIN_VALUE; swapping the two steps would delete for
        // Integer.MIN_VALUE instead.
        getCustomFieldValueTable().deleteForOrder(true, getUserInt(BasketState.KEY_EDITING_ORDER_ID, 0));
        try {
            // Wrapped so that a failing write here does not stop the clearing that follows.
            putUserInt(BasketState.KEY_EDITING_ORDER_ID, Integer.MIN_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getCustomFieldValueTable().clearTemporary();
        getCustomFieldValueTable().clearPending();
        putUserString("order_diff_between_temp_and_od", "");
        putUserString("order_modification_changes", "");
    }

    /**
     * Sets the same seventeen keys as setHelpFlags to false; the two lists have to stay in step,
     * because resetHelpFlagsTrue undoes this through setHelpFlags.
     */
    public static void clearHelpFlags() {
        putUserBoolean("h_userpage", false);
        putUserBoolean("h_update", false);
        putUserBoolean("h_customers", false);
        putUserBoolean("h_dash_menu", false);
        putUserBoolean("h_dash_side", false);
        putUserBoolean("h_dash_pic", false);
        putUserBoolean("h_product", false);
        putUserBoolean("update", false);
        putUserBoolean("customer", false);
        putUserBoolean("product", false);
        putUserBoolean("help_comment", false);
        putUserBoolean("help_sort", false);
        putUserBoolean("cusslide", false);
        putUserBoolean("cuspic", false);
        putUserBoolean("proslide", false);
        putUserBoolean("dashboard", false);
        putUserBoolean("firstremindedbtnpress", false);
    }

    /**
     * Marks true each help key that clearHelpFlags clears; resetHelpFlagsTrue calls this.
     */
    public static void setHelpFlags() {
        putUserBoolean("h_userpage", true);
        putUserBoolean("h_update", true);
        putUserBoolean("h_customers", true);
        putUserBoolean("h_dash_menu", true);
        putUserBoolean("h_dash_side", true);
        putUserBoolean("h_dash_pic", true);
        putUserBoolean("h_product", true);
        putUserBoolean("update", true);
        putUserBoolean("customer", true);
        putUserBoolean("product", true);
        putUserBoolean("help_comment", true);
        putUserBoolean("help_sort", true);
        putUserBoolean("cusslide", true);
        putUserBoolean("cuspic", true);
        putUserBoolean("proslide", true);
        putUserBoolean("dashboard", true);
        putUserBoolean("firstremindedbtnpress", true);
    }

    /**
     * Realigns the id sequences of nine local tables unless AccessChecker says to skip. Each call
     * sits in its own try, so a failing table prints its trace and the remaining tables still run.
     * Only the customer table passes true as the last argument. applyTasviehFonts also reaches
     * this method.
     */
    public static void resetIdSequences() {
        if (AccessChecker.shouldSkipSequenceReset()) {
            return;
        }
        try {
            getTasviehHeaderDao().resetIdSequence(TableNames.TASVIEH_HEADER, "idTasviehHeader", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getReceiveItemTable().resetIdSequence(TableNames.TASVIEH_RECEIVE_ITEM, "idTasviehRecieveItem", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getTasviehInvoiceDetailTable().resetIdSequence(TableNames.TASVIEH_INVOICE_DETAIL, "idTasviehInvoiceDetail", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getCustomerTable().resetIdSequence(TableNames.CUSTOMER, "idCustomer", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getOrderTable().resetIdSequence(TableNames.ORDER, "idOrder", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getOrderDetailTable().resetIdSequence(TableNames.ORDER_DETAIL, "idOrderDetail", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getCustomFieldValueTable().resetIdSequence(TableNames.CUSTOM_FIELDS_VALUE, "idcustomfieldsvalue", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getFormResultTable().resetIdSequence(TableNames.FORM_RESULT, "id", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getActivityTable().resetIdSequence(TableNames.ACTIVITY, "idActivity", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the sender's opener activity by explicit component. 268435456 is
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a context
     * that is not an Activity. A missing component or any other failure only prints a trace.
     */
    private static void openSenderApp() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("ptc.sender", "ptc.sender.OpenerActivity"));
            intent.setFlags(268435456);
            appContext.startActivity(intent);
            Log.e("sender issue", "opened from iOrder");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the listener once, and later calls keep the existing one. It only mirrors connect
     * and disconnect events into BasketState.isConnected; it is not registered anywhere here.
     */
    public static void initConnectionListener() {
        if (BasketState.connectionListener == null) {
            BasketState.connectionListener = new ConnectionWatcher.Listener() {
                @Override
                public void onDisconnected() {
                    BasketState.isConnected = false;
                }

                @Override
                public void onConnected() {
                    BasketState.isConnected = true;
                }
            };
        }
    }

    /**
     * Runs only with the sender installed at version code 31001 or higher. It reads the sender's
     * last written timestamp and launches the sender when isSenderOverdue finds it stale. A
     * missing or empty timestamp file gives -1, which makes the gap to now very large and so
     * counts as overdue.
     */
    public static void checkSenderActivity() {
        if (isPackageInstalled(appContext, "ptc.sender") && getPackageVersionCode("ptc.sender") >= 31001) {
            long lastSent = readLastSenderTimestamp();
            try {
                if (isSenderOverdue(lastSent)) {
                    openSenderApp();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With the sender installed at version code 31001 or higher, this returns true in both
     * branches. Before that it fills SenderConfig from the current user, the "ServerAddress" and
     * "LastVersion" preferences and AppConfig2, and broadcasts it. That happens when the config is
     * inactive, when it is active but lacks a server or session, or when force is set. Without a
     * suitable sender, it returns false only when AppConfig2.senderRequired is set, after showing
     * a dialog; otherwise the missing sender is ignored and the result is true.
     */
    public static boolean ensureSenderConfigured(Activity activity, boolean force) {
        if (isPackageInstalled(appContext, "ptc.sender") && getPackageVersionCode("ptc.sender") >= 31001) {
            SenderConfig config = SenderConfig.getInstance();
            if (!config.isActive()) {
                config.setActive(true);
                config.setIdAgent(AppUtils.parseIntOrZero(getUserTable().verifyChecksum()));
                config.setServer(getUserString("ServerAddress", ""));
                config.setSession(getUserTable().getCurrentUser().server);
                config.setUsername(getUserTable().getCurrentUser().userId);
                config.setPassword(getUserTable().getCurrentUser().userPassword);
                config.setVersion(AppUtils.parseIntOrZero(getUserString("LastVersion", "")));
                config.setIdCompany(AppUtils.parseIntOrZero(getUserTable().getCurrentUser().companyId));
                config.setUpdateInterval(AppConfig2.senderInterval);
                config.setDecimalPlaces(AppConfig2.decimalPlaces);
                config.setDeliveryForce(isDeliveryRole());
                sendSenderConfig(true);
                return true;
            }
            // The same fill as the inactive branch, repeated for an active config whose server or
            // session text is empty, or whenever force asks for a refresh.
            if (TextUtils.isEmpty(config.getServer()) || TextUtils.isEmpty(config.getSession()) || force) {
                config.setActive(true);
                config.setIdAgent(AppUtils.parseIntOrZero(getUserTable().verifyChecksum()));
                config.setServer(getUserString("ServerAddress", ""));
                config.setSession(getUserTable().getCurrentUser().server);
                config.setUsername(getUserTable().getCurrentUser().userId);
                config.setPassword(getUserTable().getCurrentUser().userPassword);
                config.setVersion(AppUtils.parseIntOrZero(getUserString("LastVersion", "")));
                config.setIdCompany(AppUtils.parseIntOrZero(getUserTable().getCurrentUser().companyId));
                config.setUpdateInterval(AppConfig2.senderInterval);
                config.setDecimalPlaces(AppConfig2.decimalPlaces);
                config.setDeliveryForce(isDeliveryRole());
                sendSenderConfig(true);
            }
            return true;
        }
        if (AppConfig2.senderRequired) {
            String notInstalledMessage = appContext.getString(ptc.sfa.enterprise.R.string.msg_err_sender_not_installed);
            // An installed sender below version code 31001 gets the version message, and an absent
            // one the not-installed message. getPackageVersionCode gives 0 for an absent package,
            // which is why the installed check is also needed here.
            String message = getPackageVersionCode("ptc.sender") < 31001 && isPackageInstalled(appContext, "ptc.sender")
                    ? appContext.getString(ptc.sfa.enterprise.R.string.msg_err_sender_version_bellow_32) : notInstalledMessage;
            Toaster.showDialog(new AlertDialog.Builder(activity).setMessage(message)
                    .setNegativeButton(ptc.sfa.enterprise.R.string.btnOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On OK the event is logged and the user is sent to HomePage unless already
                    // there, in which case the current activity is not finished. Then the session
                    // is cleared; any failure only prints a trace.
                    AppHelper.getEventLogTable().log("checking sender app", "UserPageNew.initContentProvider", "app is not installed");
                    try {
                        if (!(activity instanceof HomePage)) {
                            activity.startActivity(new Intent(activity, HomePage.class));
                            activity.finish();
                        }
                        AppHelper.getUserTable().clearSession();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).create());
            return false;
        }
        return true;
    }

    /**
     * Clears the default preferences only if defaultPrefs was already loaded in this process;
     * otherwise nothing is cleared.
     */
    public static void clearDefaultPrefs() {
        SharedPreferences prefs = defaultPrefs;
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    public static ActivityStore getActivityTable() {
        if (activityTable == null) {
            activityTable = new ActivityStore(appContext);
        }
        return activityTable;
    }

    /**
     * First flushes whichever of the customer, order, visit and report archives exist, then closes
     * the stores. Most closes sit in their own try, so a store that was never created (still null)
     * or one that fails to close prints a trace and the remaining stores are still closed. The
     * fields keep their instances afterwards; only closeArchives sets fields back to null.
     */
    public static void closeTables() {
        if (customerArchive != null) {
            customerArchive.flush();
        }
        if (orderArchive != null) {
            orderArchive.flush();
        }
        if (visitArchive != null) {
            visitArchive.flush();
        }
        if (reportArchive != null) {
            reportArchive.flush();
        }
        try {
            deliveryTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            basketTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            productTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            routeTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            customFieldTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            customFieldValueTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        customerTable.close();
        try {
            returnTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        orderTable.close();
        orderDetailTable.close();
        try {
            discountTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            messageTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            photoTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            surveyTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            activityTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            invoiceTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            creditTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            reasonTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            brandTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            categoryTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            warehouseTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unitTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            offerTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            giftTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            gpsTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            priceTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            paymentTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tasviehHeaderDao.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tasviehInvoiceDetailTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            receiveItemTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            customerJariTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tasviehOrderTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            stockTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            taskTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            noteTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            formTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            chequeTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            settingsTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            visitTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            priceListTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            checkInTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            smsTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tagTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            warehouseStockTable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the package is not installed, so a minimum-version check also fails for an
     * absent package.
     */
    public static int getPackageVersionCode(String packageName) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return versionCode;
    }

    /**
     * Closes the six archives, each in its own try so a null or failing one does not stop the
     * rest; a failure on the customer archive is dropped without a trace. It then sets all six
     * fields to null, so the next getter or initArchives builds new instances.
     */
    public static void closeArchives() {
        try {
            customerArchive.close();
        } catch (Exception e) {}
        try {
            visitArchive.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            productArchive.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            reportArchive.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            paymentArchive.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            orderArchive.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        paymentArchive = null;
        orderArchive = null;
        customerArchive = null;
        reportArchive = null;
        productArchive = null;
        visitArchive = null;
    }

    /**
     * Resolves against appContext's resources, so the text follows that context's configuration.
     */
    public static String getString(int resId) {
        return appContext.getResources().getString(resId);
    }

    /**
     * The generic BaseDao bound to "tblOrders"; initArchives and closeArchives manage it together
     * with the other archives.
     */
    public static BaseDao getOrderArchive() {
        if (orderArchive == null) {
            orderArchive = new BaseDao(appContext, "tblOrders");
        }
        return orderArchive;
    }

    public static OfferGiftTable getGiftTable() {
        if (giftTable == null) {
            giftTable = new OfferGiftTable(appContext);
        }
        return giftTable;
    }

    public static CustomerDao getCustomerArchive() {
        if (customerArchive == null) {
            customerArchive = new CustomerDao(appContext);
        }
        return customerArchive;
    }

    /**
     * imageLoader may already exist from setContext or init; this fills it only while it is still
     * null.
     */
    public static DateHelper getDateHelper() {
        if (imageLoader == null) {
            imageLoader = new DateHelper();
        }
        return imageLoader;
    }

    public static UserInfoTable getReportArchive() {
        if (reportArchive == null) {
            reportArchive = new UserInfoTable(appContext);
        }
        return reportArchive;
    }

    public static TaxGroupTable getTaxTable() {
        if (taxTable == null) {
            taxTable = new TaxGroupTable(appContext);
        }
        return taxTable;
    }

    /**
     * closeTables does not flush this archive; closeArchives closes it and sets the field back to
     * null.
     */
    public static StockBalanceTable getProductArchive() {
        if (productArchive == null) {
            productArchive = new StockBalanceTable(appContext);
        }
        return productArchive;
    }

    public static ImageTable getPhotoTable() {
        if (photoTable == null) {
            photoTable = new ImageTable(appContext);
        }
        return photoTable;
    }

    public static ActivityDao getVisitArchive() {
        if (visitArchive == null) {
            visitArchive = new ActivityDao(appContext);
        }
        return visitArchive;
    }

    public static MessageTable getMessageTable() {
        if (messageTable == null) {
            messageTable = new MessageTable(appContext);
        }
        return messageTable;
    }

    /**
     * Like the product archive, this is closed and nulled by closeArchives but not flushed by
     * closeTables.
     */
    public static TasviehHeaderTable getPaymentArchive() {
        if (paymentArchive == null) {
            paymentArchive = new TasviehHeaderTable(appContext);
        }
        return paymentArchive;
    }

    public static CustomFieldStructureTable getCustomFieldTable() {
        if (customFieldTable == null) {
            customFieldTable = new CustomFieldStructureTable(appContext);
        }
        return customFieldTable;
    }

    public static TasviehOrderTable getTasviehOrderTable() {
        if (tasviehOrderTable == null) {
            tasviehOrderTable = new TasviehOrderTable(getContext());
        }
        return tasviehOrderTable;
    }

    public static CustomFieldValueStore getCustomFieldValueTable() {
        if (customFieldValueTable == null) {
            customFieldValueTable = new CustomFieldValueStore(appContext);
        }
        return customFieldValueTable;
    }

    /**
     * A second MessageTable, separate from the instance of getMessageTable; closeTables closes
     * both.
     */
    public static MessageTable getNoteTable() {
        if (noteTable == null) {
            noteTable = new MessageTable(appContext);
        }
        return noteTable;
    }

    public static BarcodeTable getBarcodeTable() {
        if (barcodeTable == null) {
            barcodeTable = new BarcodeTable(appContext);
        }
        return barcodeTable;
    }

    public static Context getContext() {
        return appContext;
    }

    public static CustomerTable getCustomerTable() {
        if (customerTable == null) {
            customerTable = new CustomerTable(appContext);
        }
        return customerTable;
    }

    public static CustomerJariTable getCustomerJariTable() {
        if (customerJariTable == null) {
            customerJariTable = new CustomerJariTable(getContext());
        }
        return customerJariTable;
    }

    public static TagTable getTagTable() {
        if (tagTable == null) {
            tagTable = new TagTable(appContext);
        }
        return tagTable;
    }

    /**
     * An OrderDetailTable separate from getOrderDetailTable's; getCheckInStore and getOrderLines
     * return this one.
     */
    public static OrderDetailTable getCheckInTable() {
        if (checkInTable == null) {
            checkInTable = new OrderDetailTable(appContext);
        }
        return checkInTable;
    }

    public static SmsLogTable getSmsTable() {
        if (smsTable == null) {
            smsTable = new SmsLogTable(appContext);
        }
        return smsTable;
    }

    private static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static FilledFormsDbHelper getFormFieldTable() {
        if (formFieldTable == null) {
            formFieldTable = new FilledFormsDbHelper(appContext);
        }
        return formFieldTable;
    }

    /**
     * Uses the configured interval only when it exceeds 20000, and 20000 otherwise: "30000" gives
     * 30000, while "15000" or 0 gives 20000.
     */
    public static long getLocationInterval() {
        int interval = AppUtils.parseIntOrZero(AppConfig2.locationInterval);
        if (interval > 20000) {
            return interval;
        }
        return 20000L;
    }

    public static FormsDbHelper getFormTable() {
        if (formTable == null) {
            formTable = new FormsDbHelper(appContext);
        }
        return formTable;
    }

    /**
     * priceListTable() returns this instance, not the PriceListDb of getPriceListTable.
     */
    public static PriceListProductTable getPriceTable() {
        if (priceTable == null) {
            priceTable = new PriceListProductTable(appContext);
        }
        return priceTable;
    }

    private static core.ui.forms.FormBuilderTable formBuilderTable;

    /** The downloaded form definitions (formbuilder); the table is made on first use. */
    public static core.ui.forms.FormBuilderTable getFormBuilderTable() {
        if (formBuilderTable == null) {
            // ensureTable() runs only on first creation, and the object it returns is the one
            // cached.
            formBuilderTable = new core.ui.forms.FormBuilderTable(getContext()).ensureTable();
        }
        return formBuilderTable;
    }

    public static FormDataStore getFormResultTable() {
        if (formResultTable == null) {
            formResultTable = new FormDataStore(appContext);
        }
        return formResultTable;
    }

    /**
     * Uses the configured distance only when it is above 10, and 20 otherwise: 15 gives 15.0,
     * while 10 or 5 gives 20.0, so values from 11 to 19 come out below the fallback.
     */
    public static float getLocationMinDistance() {
        int distance = AppUtils.parseIntOrZero(AppConfig2.locationDistance);
        if (distance > 10) {
            return distance;
        }
        return 20.0F;
    }

    public static BankTable getChequeTable() {
        if (chequeTable == null) {
            chequeTable = new BankTable(appContext);
        }
        return chequeTable;
    }

    public static UnitProductDao getUnitProductTable() {
        if (unitProductTable == null) {
            unitProductTable = new UnitProductDao(getContext());
        }
        return unitProductTable;
    }

    public static PaymentTypeTable getInvoiceTable() {
        if (invoiceTable == null) {
            invoiceTable = new PaymentTypeTable(appContext);
        }
        return invoiceTable;
    }

    public static VisitTypeTable getVisitTypeTable() {
        if (visitTypeTable == null) {
            visitTypeTable = new VisitTypeTable(getContext());
        }
        return visitTypeTable;
    }

    public static EventLogTable getEventLogTable() {
        if (eventLogTable == null) {
            eventLogTable = new EventLogTable(appContext);
        }
        return eventLogTable;
    }

    // Falls back to other clocks when the system time looks unset.
    public static long getCurrentTime() {
        long currentTimeMillis = System.currentTimeMillis();
        // A reading at or below the fixed threshold is taken as an unset clock, and the next
        // source is tried; if all three are low, the Calendar reading is returned unchecked.
        if (currentTimeMillis > 1036438031152L) {
            return currentTimeMillis;
        }
        long time = new Date().getTime();
        if (time > 1036438031152L) {
            return time;
        }
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * A CustomerJariTable separate from the one getCustomerJariTable caches; closeTables closes
     * both.
     */
    public static CustomerJariTable getCreditTable() {
        if (creditTable == null) {
            creditTable = new CustomerJariTable(appContext);
        }
        return creditTable;
    }

    /**
     * stockTable and warehouseStockTable are two WarehouseStockTable instances; getStockStore
     * returns this one.
     */
    public static WarehouseStockTable getStockTable() {
        if (stockTable == null) {
            stockTable = new WarehouseStockTable(appContext);
        }
        return stockTable;
    }

    public static CalendarEventTable getTaskTable() {
        if (taskTable == null) {
            taskTable = new CalendarEventTable(appContext);
        }
        return taskTable;
    }

    public static ScaleModel getScreenSize() {
        return screenSize;
    }

    public static OrderRepository getOrderTable() {
        if (orderTable == null) {
            orderTable = new OrderRepository(appContext);
        }
        return orderTable;
    }

    /**
     * Any stored value other than "0" counts as showing; setDrShowing writes only "1" or "0".
     */
    public static boolean isDrShowing() {
        return !getUserString("dr_showing_pref", "0").equals("0");
    }

    public static OrderDetailTable getOrderDetailTable() {
        if (orderDetailTable == null) {
            orderDetailTable = new OrderDetailTable(appContext);
        }
        return orderDetailTable;
    }

    /**
     * Made once with Locale.US, so the digits stay ASCII whatever the device language.
     */
    public static SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
        return dateFormat;
    }

    public static PathTable getRouteTable() {
        if (routeTable == null) {
            routeTable = new PathTable(appContext);
        }
        return routeTable;
    }

    public static TasviehHeaderDao getTasviehHeaderDao() {
        if (tasviehHeaderDao == null) {
            tasviehHeaderDao = new TasviehHeaderDao(getContext());
        }
        return tasviehHeaderDao;
    }

    // settlement and report stores under the names their screens call (helper E)
    private static DialogStore dialogStore;

    /** The server messages of the last settlement send. */
    public static DialogStore getDialogStore() {
        if (dialogStore == null) {
            dialogStore = new DialogStore();
        }
        return dialogStore;
    }

    /** The bitmap turned upright by the EXIF orientation of the file at path (unchanged when unreadable). */
    public static Bitmap rotateImageByExif(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // EXIF ROTATE_90 gives 90 degrees, ROTATE_180 gives 180 and ROTATE_270 gives 270.
            // NORMAL and the flipped or transposed orientations give 0, and the bitmap is returned
            // as it is.
            int angle = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (angle == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // createBitmap returns a new, filtered bitmap rotated by the angle; the input bitmap
            // is not modified.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return bitmap;
        }
    }

    /** Date conversions of the settlement screens. */
    public static final DateHelper dateUtil = new DateHelper();

    /** The date part ("yyyy-MM-dd") of a date-time text; "" for null. */
    public static String trimToDatePart(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        String trimmed = dateTime.trim();
        int space = trimmed.indexOf(' ');
        // Cuts at the first space after trimming; text with no space comes back trimmed but
        // otherwise whole, so a bare date passes through.
        return space > 0 ? trimmed.substring(0, space) : trimmed;
    }

    /** Gives a text view the app's font. */
    public static void styleTextView(TextView textView) {
        applyFont(textView);
    }

    /** Reloads the settlement settings from the config table. */
    public static void refreshState() {
        AppConfig2.loadSettlementSettings();
    }

    private static ptc.sfa.new1.tasvieh.SettlementPaymentTypes settlementPaymentTypes;
    private static ReportGeneratorTable reportGeneratorTable;

    public static TasviehHeaderDao getTasviehHeader() {
        return getTasviehHeaderDao();
    }

    public static ReceiveItemTable getTasviehReceiveStore() {
        return getReceiveItemTable();
    }

    public static TasviehInvoiceDetailTable getTasviehDetailStore() {
        return getTasviehInvoiceDetailTable();
    }

    /** The customer's invoices as settlement rows. */
    public static TasviehOrderTable getTasviehItem() {
        return getTasviehOrderTable();
    }

    /** The customer's bank accounts. */
    public static CustomerJariTable getTasviehInvoice() {
        return getCustomerJariTable();
    }

    /** The kinds of payment a settlement receives. */
    public static ptc.sfa.new1.tasvieh.SettlementPaymentTypes getInvoiceStore() {
        if (settlementPaymentTypes == null) {
            settlementPaymentTypes = new ptc.sfa.new1.tasvieh.SettlementPaymentTypes();
        }
        return settlementPaymentTypes;
    }

    /** The saved report definitions and the report queries. */
    public static ReportGeneratorTable reports() {
        // Builds its own ReportGeneratorTable, distinct from the one getTargetTable caches, and
        // prepares it only on that first call; later calls return it without touching the
        // database.
        if (reportGeneratorTable == null) {
            reportGeneratorTable = new ReportGeneratorTable(getContext());
            // The report table is made on first use and starts with the two default reports.
            reportGeneratorTable.getWritableDatabase().execSQL(reportGeneratorTable.buildRequestPayload(false));
            // The seeding runs only when the table holds no rows, so a table that already has
            // reports keeps them as they are.
            if (reportGeneratorTable.countRows() == 0) {
                reportGeneratorTable.verifyChecksum();
            }
        }
        return reportGeneratorTable;
    }

    public static ReportGeneratorTable getReportStore() {
        return reports();
    }

    public static ReportGeneratorTable getTargetTable() {
        if (targetTable == null) {
            targetTable = new ReportGeneratorTable(appContext);
        }
        return targetTable;
    }

    /**
     * Replaces appContext for stores created later; stores already built keep the context they
     * were made with. The date helper is created if missing and otherwise kept.
     */
    public static void setContext(Context context) {
        appContext = context;
        if (imageLoader == null) {
            imageLoader = new DateHelper();
        }
    }

    /**
     * commit() writes synchronously, unlike the apply() of putUserString, so the value is on disk
     * by the time this returns.
     */
    public static void putUserStringSync(String key, String value) {
        if (userPrefs == null) {
            userPrefs = appContext.getSharedPreferences("PREF_USER", 0);
        }
        userPrefs.edit().putString(key, value).commit();
    }

    public static boolean isLargeScreen(Context context) {
        // The low four bits of screenLayout hold the size class; 3 and 4 are LARGE and XLARGE.
        return (context.getResources().getConfiguration().screenLayout & 0xf) >= 3;
    }

    public static void putUserString(String key, String value) {
        if (userPrefs == null) {
            userPrefs = appContext.getSharedPreferences("PREF_USER", 0);
        }
        userPrefs.edit().putString(key, value).apply();
    }

    /**
     * Appends page to the configured wiki base text and opens the result in WikiWebViewActivity.
     * The new-task flag (268435456) is set because the start comes from appContext. The method
     * returns true whenever it does not throw.
     */
    public static boolean openWiki(String page) {
        String url = getString(ptc.sfa.enterprise.R.string.wiki_Default_Url) + page;
        Context context = appContext;
        context.startActivity(new Intent(context, WikiWebViewActivity.class).putExtra("url", url).setFlags(268435456));
        return true;
    }

    /**
     * Maps a width in dp to a size class: below 600 is Sw300, 600 to 719 is Sw600, and 720 or more
     * is Sw720; for example, 640 gives Sw600.
     */
    public static void updateScreenSize(int widthDp) {
        if (widthDp < 600) {
            screenSize = ScaleModel.Sw300;
        } else if (widthDp < 720) {
            screenSize = ScaleModel.Sw600;
        } else {
            screenSize = ScaleModel.Sw720;
        }
    }

    /**
     * A separate instance from getWarehouseTable's, though of the same type; createPendingOrder
     * and setCurrentIds both select on this one.
     */
    public static AnbarAgentDb getOrderTypeManager() {
        if (orderTypeManager == null) {
            orderTypeManager = new AnbarAgentDb(appContext);
        }
        return orderTypeManager;
    }

    // Returns 3 (left) for left-to-right text and 5 (right) otherwise.
    public static int getTextGravity(String text) {
        // Bidi takes the paragraph direction from the first strong character and uses the given
        // default when there is none: right-to-left (-1) for Persian or Arabic, left-to-right (-2)
        // otherwise. isLeftToRight holds only when the whole text resolves left-to-right. So a
        // digits-only text aligns right in Persian and left in English, and mixed Latin and
        // Persian text gives 5.
        return (isRtlLanguage() ? new Bidi(text, -1) : new Bidi(text, -2)).isLeftToRight() ? 3 : 5;
    }

    /**
     * Frames the message with separator lines at the debug, warn and error levels so it stands out
     * in the log; the message itself is logged at debug only.
     */
    public static void logHighlighted(String message) {
        Logger.debug("===============================================", new Object[0]);
        Logger.debug("===============================================", new Object[0]);
        Logger.warn("===============================================");
        Logger.warn("===============================================");
        Logger.error("===============================================");
        Logger.error("===============================================");
        Logger.debug(message, new Object[0]);
        Logger.error("===============================================");
        Logger.error("===============================================");
        Logger.warn("===============================================");
        Logger.warn("===============================================");
        Logger.debug("===============================================", new Object[0]);
        Logger.debug("===============================================", new Object[0]);
    }

    public static SpannableString toSpannable(String text) {
        return new SpannableString(text);
    }

    @SuppressLint("NewApi")
    public static void applyFontToGroup(ViewGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View childAt = group.getChildAt(i);
            if (childAt instanceof TextInputLayout) {
                applyFont(childAt);
                applyFontToGroup((ViewGroup) childAt);
            } else if (childAt instanceof ViewGroup) {
                applyFontToGroup((ViewGroup) childAt);
            } else if (childAt instanceof TextView) {
                applyFont(childAt);
            }
        }
    }

    public static void setDrShowing(boolean showing) {
        if (showing) {
            putUserString("dr_showing_pref", "1");
        } else {
            putUserString("dr_showing_pref", "0");
        }
    }

    public static void putDefaultString(String key, String value) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        defaultPrefs.edit().putString(key, value).apply();
    }

    /**
     * Returns the default when no context has been set yet; it is the only getUser helper that can
     * run before setContext.
     */
    public static String getUserString(String key, String defaultValue) {
        Context context = appContext;
        if (context == null) {
            return defaultValue;
        }
        if (userPrefs == null) {
            userPrefs = context.getSharedPreferences("PREF_USER", 0);
        }
        return userPrefs.getString(key, defaultValue);
    }

    public static void putUserBoolean(String key, boolean value) {
        if (userPrefs == null) {
            userPrefs = appContext.getSharedPreferences("PREF_USER", 0);
        }
        userPrefs.edit().putBoolean(key, value).apply();
    }

    public static void putDefaultBoolean(String key, boolean value) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        defaultPrefs.edit().putBoolean(key, value).apply();
    }

    public static void putUserInt(String key, int value) {
        if (userPrefs == null) {
            userPrefs = appContext.getSharedPreferences("PREF_USER", 0);
        }
        userPrefs.edit().putInt(key, value).apply();
    }

    /**
     * Same dispatch as applyFontToView: a TextView gets the font, a TextInputLayout gets it and
     * passes it to its children, any other ViewGroup is walked, and other views are ignored.
     */
    public static void applyFont(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(regularFont);
        } else if (view instanceof TextInputLayout) {
            ((TextInputLayout) view).setTypeface(regularFont);
            applyFontToGroup((ViewGroup) view);
        } else if (view instanceof ViewGroup) {
            applyFontToGroup((ViewGroup) view);
        }
    }

    public static void putDefaultInt(String key, int value) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        defaultPrefs.edit().putInt(key, value).apply();
    }

    public static SpannableString getSpannableString(@StringRes int resId) {
        return new SpannableString(getString(resId));
    }

    /**
     * Turns "-" separators into "/" before handing the text to the date helper, so a "yyyy-MM-dd"
     * value arrives as "yyyy/MM/dd".
     */
    public static String convertDate(String date) {
        return imageLoader.convert(date.replaceAll("-", "/"));
    }

    public static String getDefaultString(String key, String defaultValue) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        return defaultPrefs.getString(key, defaultValue);
    }

    public static int getUserInt(String key, int defaultValue) {
        if (userPrefs == null) {
            userPrefs = appContext.getSharedPreferences("PREF_USER", 0);
        }
        return userPrefs.getInt(key, defaultValue);
    }

    public static boolean getUserBoolean(String key, boolean defaultValue) {
        if (userPrefs == null) {
            userPrefs = appContext.getSharedPreferences("PREF_USER", 0);
        }
        return userPrefs.getBoolean(key, defaultValue);
    }

    public static void putUserLong(String key, long value) {
        if (userPrefs == null) {
            userPrefs = appContext.getSharedPreferences("PREF_USER", 0);
        }
        userPrefs.edit().putLong(key, value).apply();
    }

    /**
     * The broadcast is limited by setPackage to the sender package and carries the terminate flag
     * as its only extra.
     */
    public static void sendTerminateBroadcast(boolean terminate) {
        Intent intent = new Intent("ptc.sender.classes.terminate");
        intent.setPackage("ptc.sender");
        intent.putExtra("terminate", terminate);
        appContext.sendBroadcast(intent);
    }

    /**
     * Persian mode formats through the date helper; any other language uses Date.toString, in the
     * default time zone.
     */
    public static String formatDate(long time) {
        if (isFarsi()) {
            return imageLoader.format(new Date(time), true);
        }
        return new Date(time).toString();
    }

    /**
     * On API 18 and above the Location itself is asked. Older systems read the global
     * "mock_location" setting, which describes the device rather than this fix, and treat any
     * value but "0" as mock. A null location gives false.
     */
    public static boolean isMockLocation(@androidx.annotation.Nullable Location location) {
        boolean isMock = false;
        if (location == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            isMock = location.isFromMockProvider();
        } else {
            Context context = appContext;
            if (context != null) {
                isMock = !Settings.Secure.getString(context.getContentResolver(), "mock_location").equals("0");
            }
        }
        return isMock;
    }

    /**
     * Truncates the pixel dimension toward zero, so 12.7 px gives 12.
     */
    public static int getDimension(int resId) {
        return (int) appContext.getResources().getDimension(resId);
    }

    public static void clearUserPrefs() {
        SharedPreferences prefs = userPrefs;
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /**
     * Unlike setContext, this always makes a fresh date helper and also sets "MustDropOnUpdate"
     * and "ForceActivityTiming" to "1". The failure path records through getCrashReporter, which
     * builds its store from appContext as set on the first line.
     */
    public static void init(Context context) {
        try {
            appContext = context;
            putUserString("MustDropOnUpdate", "1");
            putUserString("ForceActivityTiming", "1");
            imageLoader = new DateHelper();
        } catch (Exception e) {
            e.printStackTrace();
            getCrashReporter().insertException(e, e.getStackTrace(), "init service err", 1);
        }
    }

    /**
     * Identical to applyFont; applyButtonStyle calls this one.
     */
    @SuppressLint("NewApi")
    public static void applyFontToView(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(regularFont);
        } else if (view instanceof TextInputLayout) {
            ((TextInputLayout) view).setTypeface(regularFont);
            applyFontToGroup((ViewGroup) view);
        } else if (view instanceof ViewGroup) {
            applyFontToGroup((ViewGroup) view);
        }
    }

    /**
     * Loads the ARIALN.TTF asset once and sets it on each TextView in the tree, recursing into
     * each child ViewGroup. Unlike applyFontToGroup there is no TextInputLayout case, so such a
     * layout is only walked.
     */
    public static void applyArialFont(ViewGroup group) {
        if (arialFont == null) {
            arialFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/ARIALN.TTF");
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View childAt = group.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                applyArialFont((ViewGroup) childAt);
            } else if (childAt instanceof TextView) {
                ((TextView) childAt).setTypeface(arialFont);
            }
        }
    }

    /**
     * Keeps the part before the first space and appends " 00:00:00", so a "yyyy-MM-dd HH:mm:ss"
     * text becomes midnight of the same day. A null input throws in both attempts and falls back
     * to the first ten characters of the date helper's current timestamp.
     */
    public static String toStartOfDay(String dateTime) {
        String date;
        try {
            date = dateTime.split(" ")[0];
        } catch (Exception e) {
            e.printStackTrace();
            try {
                date = dateTime.substring(0, 10);
            } catch (Exception e2) {
                e2.printStackTrace();
                date = imageLoader.getCurrentTimestamp().substring(0, 10);
            }
        }
        return date + " 00:00:00";
    }

    /**
     * On API 17 and above the fix time is rebuilt as now minus the fix's age on the
     * elapsed-realtime clock, which does not jump when the wall clock is changed; a fix taken 3 s
     * ago gives getCurrentTime() minus 3000. Older systems use the provider's own timestamp.
     */
    public static long getLocationTime(Location location) {
        if (Build.VERSION.SDK_INT >= 17) {
            long age = TimeUnit.MILLISECONDS.convert(SystemClock.elapsedRealtimeNanos()
                    - location.getElapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
            return getCurrentTime() - age;
        }
        return location.getTime();
    }

    /**
     * With enabled false, the shared SenderConfig is first blanked: inactive, null server,
     * session, username and password, company 0, decimal places 0, delivery flag off, agent id
     * -2147483647 and update interval 10000000. The version field is kept. With enabled true the
     * config is sent as it stands. Either way its fields go out as extras on the
     * "ptc.sender.classes.pref" broadcast, limited to the sender package.
     */
    public static void sendSenderConfig(boolean enabled) {
        Intent intent = new Intent("ptc.sender.classes.pref");
        intent.setPackage("ptc.sender");
        SenderConfig config = SenderConfig.getInstance();
        if (!enabled) {
            config.setIdAgent(-2147483647);
            config.setActive(false);
            config.setServer(null);
            config.setSession(null);
            config.setIdCompany(0);
            config.setUsername(null);
            config.setPassword(null);
            config.setUpdateInterval(10000000L);
            config.setDecimalPlaces(0);
            config.setDeliveryForce(false);
        }
        intent.putExtra("idAgent", config.getIdAgent());
        intent.putExtra("idCompany", config.getIdCompany());
        intent.putExtra("isActive", config.isActive());
        intent.putExtra("server", config.getServer());
        intent.putExtra("session", config.getSession());
        intent.putExtra("version", config.getVersion());
        intent.putExtra("username", config.getUsername());
        intent.putExtra("password", config.getPassword());
        intent.putExtra("updateInterval", config.getUpdateInterval());
        intent.putExtra("decimalPlaces", config.getDecimalPlaces());
        intent.putExtra("isDeliveryForce", config.isDeliveryForce());
        appContext.sendBroadcast(intent);
    }

    /**
     * Counts a package as installed only when it has a launcher entry, so an installed package
     * without a launchable activity reads as absent.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public static int getDefaultInt(String key, int defaultValue) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        return defaultPrefs.getInt(key, defaultValue);
    }

    public static boolean getDefaultBoolean(String key, boolean defaultValue) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        return defaultPrefs.getBoolean(key, defaultValue);
    }

    public static long getUserLong(String key, long defaultValue) {
        if (userPrefs == null) {
            userPrefs = appContext.getSharedPreferences("PREF_USER", 0);
        }
        return userPrefs.getLong(key, defaultValue);
    }

    /**
     * Compares class names against each running service that the ActivityManager reports,
     * returning on the first match.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) appContext.getSystemService("activity"))
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // True when the sender app has not sent data for more than twice its interval.
    private static boolean isSenderOverdue(long lastSent) {
        // Both values are in milliseconds. With a 60000 ms interval, a last send 150000 ms ago
        // exceeds 120000 and counts as overdue, while one 100000 ms ago does not.
        // getSettingsTable() only makes sure the settings store exists; its result is not used.
        long diff = System.currentTimeMillis() - lastSent;
        getSettingsTable();
        if (diff > AppConfig2.senderInterval * 2L) {
            Log.e("sender issue", "it sent data 2 times more than sender interval");
            Log.e("sender issue", "diff of sent and now: " + diff / 1000L);
            try {
                getSettingsTable();
                Log.e("sender issue", "diff of sent and setting: " + String.valueOf((diff - AppConfig2.senderInterval) / 1000L));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the title as a SpannableString from its current text.
     */
    public static void applyMenuTitle(MenuItem item) {
        item.setTitle(new SpannableString(item.getTitle()));
    }

    /**
     * Uses the raw EXIF orientation values: 3 rotates 180 degrees, 6 rotates 90 and 8 rotates 270.
     * Anything else, including the default 0 when the tag is missing, keeps the bitmap. An
     * unreadable file prints its trace and returns the input.
     */
    public static Bitmap fixImageOrientation(String path, Bitmap bitmap) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt("Orientation", 0);
            if (orientation != 3) {
                if (orientation != 6) {
                    if (orientation == 8) {
                        bitmap = rotateBitmap(bitmap, 270.0F);
                    }
                } else {
                    bitmap = rotateBitmap(bitmap, 90.0F);
                }
            } else {
                bitmap = rotateBitmap(bitmap, 180.0F);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns a new, filtered bitmap rotated by degrees; for 90 or 270 the width and height swap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Puts at most one point on the map: the customer's, only when hasCoordinates() is true,
     * parsed from its latitude and longitude text; otherwise an empty array is passed. The title
     * is the localized caption followed by the street, and both values of "openinorder" lead to
     * the same call.
     */
    public static void showCustomerOnMap(Activity activity, CustomerAddress customer) {
        ArrayList list = new ArrayList<>();
        if (customer.hasCoordinates()) {
            list.add(new MapLocation("" + customer.counter, customer.street, Double.parseDouble(customer.latitudeText), Double.parseDouble(customer.longitudeText), "", 0, 0, "", "")
                    .toMapPoint());
        }
        MWMPoint[] points = new MWMPoint[list.size()];
        list.toArray(points);
        if (!getUserBoolean("openinorder", false)) {
            MapsWithMeApi.showPointsOnMap(activity, getString(ptc.sfa.enterprise.R.string.map_title_showing_customer) + " " + customer.street, (PendingIntent) null, points);
        } else {
            MapsWithMeApi.showPointsOnMap(activity, getString(ptc.sfa.enterprise.R.string.map_title_showing_customer) + " " + customer.street, (PendingIntent) null, points);
        }
    }

    /**
     * Expects text of exactly two numeric parts split by ":", and otherwise returns false without
     * touching any alarm; "7:30" schedules 07:30:00 today. Calendar fields 11, 12 and 13 are hour
     * of day, minute and second. The earlier alarm for this PendingIntent is cancelled, then an
     * RTC_WAKEUP (type 0) alarm repeats every 86400000 ms, which is one day. A time already past
     * today fires at once, as AlarmManager does for past start times.
     */
    private static boolean scheduleDailyAlarm(String time, PendingIntent intent) {
        String[] parts = time.split(":");
        if (parts.length != 2) {
            return false;
        }
        int hour;
        int minute;
        try {
            hour = Integer.valueOf(parts[0]);
            minute = Integer.valueOf(parts[1]);
        } catch (Exception e) {
            return false;
        }
        Calendar instance = Calendar.getInstance();
        instance.set(11, hour);
        instance.set(12, minute);
        instance.set(13, 0);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService("alarm");
        alarmManager.cancel(intent);
        alarmManager.setRepeating(0, instance.getTimeInMillis(), 86400000L, intent);
        Logger.debug("cal: " + instance.getTimeInMillis() + " -- " + new Date(instance.getTimeInMillis()), new Object[0]);
        return true;
    }

    // Checks whether the time lies in [start, end), where end may fall on the next day.
    private static boolean isTimeBetween(String start, String end, String time) throws ParseException {
        Date startDate = new SimpleDateFormat("HH:mm:ss").parse(start);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);
        Date timeDate = new SimpleDateFormat("HH:mm:ss").parse(time);
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(timeDate);
        Date endDate = new SimpleDateFormat("HH:mm:ss").parse(end);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);
        // The wrap test compares the texts, which matches time order only for zero-padded forms of
        // equal width. When end sorts before start, end moves to the next day, and a time sorting
        // before start moves there too: with start 22:00:00 and end 06:00:00, time 05:00:00
        // becomes next-day 05:00 and falls inside.
        int compareTo = end.compareTo(start);
        boolean result = true;
        if (compareTo < 0) {
            endCalendar.add(5, 1);
            if (time.compareTo(start) < 0) {
                timeCalendar.add(5, 1);
            }
        }
        // The start is inclusive and the end exclusive: for 08:00:00 to 17:00:00, a time of
        // 08:00:00 gives true and 17:00:00 gives false.
        Date current = timeCalendar.getTime();
        return !current.after(startCalendar.getTime()) && current.compareTo(startCalendar.getTime()) != 0
                || !current.before(endCalendar.getTime()) ? false : result;
    }

    /**
     * Appends text, with no separator added, to a file in a "Notes" folder at the external storage
     * root, creating the folder if needed; IO errors only print a trace.
     */
    public static void appendNote(String fileName, String text) {
        try {
            File directory = new File(Environment.getExternalStorageDirectory(), "Notes");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(directory, fileName);
            FileWriter writer = new FileWriter(file, true);
            writer.append(text);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets enabled on each descendant, containers included, but not on group itself.
     */
    public static void setEnabledRecursive(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View childAt = group.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                childAt.setEnabled(enabled);
                setEnabledRecursive((ViewGroup) childAt, enabled);
            } else {
                childAt.setEnabled(enabled);
            }
        }
    }

    /**
     * Points the order, task and category stores at the given ids, and selects orderType on the
     * AnbarAgentDb of getOrderTypeManager.
     */
    public static void setCurrentIds(int orderId, int taskId, int categoryId, RequestType orderType) {
        getOrderTable().setCurrentId(orderId);
        getTaskTable().setCurrentId(taskId);
        getCategoryTable().setCurrentId(categoryId);
        getOrderTypeManager().selectAnbar(orderType);
    }

    public static void noOp() {}


    // ---- accessors under the names the callers use (part B) ----
    /** The login and the saved session (VisitorLogin). */
    public static VisitorLogin getSessionStore() {
        return getUserTable();
    }

    /**
     * Returns the same VisitorLogin instance as getUserTable and getSessionStore.
     */
    public static VisitorLogin getAppConfig() {
        return getUserTable();
    }

    /** Visits, events and other activity records (tblActivity). */
    public static ActivityStore getWorkOrderStore() {
        return getActivityTable();
    }

    static RouteCache routeCache;

    /** The company (its logo) as the server configured it (part C). */
    public static CompanyLogoStore getCompany() {
        // CompanyLogoStore keeps its own single instance; getCheckStore and getImageStore return
        // that same object.
        return CompanyLogoStore.getInstance();
    }

    /**
     * Forgets the order that was being edited (its edit flag and id) and empties the basket, so
     * the next visit starts a new order (part C).
     */
    public static void clearCurrentOrder() {
        putUserBoolean(AppConstants.orderEditKey, false);
        putUserInt(AppConstants.orderEditIdKey, Integer.MIN_VALUE);
        resetBasket();
    }

    /** The forms a customer visit must fill (part C). */
    public static ptc.sfa.new1.dashboard.VisitFormStore getMapStore() {
        // Builds a new VisitFormStore on each call rather than caching one.
        return new ptc.sfa.new1.dashboard.VisitFormStore(appContext);
    }

    /** The customers' extra location points (part C). */
    public static RouteCache getRouteCache() {
        if (routeCache == null) {
            routeCache = new RouteCache(appContext);
        }
        return routeCache;
    }

    /** The error log (tbllogger). */
    public static ErrorLogTable getErrorLogger() {
        return getCrashReporter();
    }

    /** The company settings table "config" and its download. */
    public static ConfigTable getSyncService() {
        return getSettingsTable();
    }

    public static ConfigTable getSettingsDatabase() {
        return getSettingsTable();
    }

    public static ConfigTable getAddressStore() {
        return getSettingsTable();
    }

    /**
     * Caches the settings table object itself, so once created both names refer to the same
     * instance.
     */
    public static ConfigTable getMessageBus() {
        if (messageBus == null) {
            messageBus = getSettingsTable();
        }
        return messageBus;
    }

    public static ConfigTable getLocationDatabase() {
        return getSettingsTable();
    }

    /** The filled forms (formdata). */
    public static FormDataStore getOrderStore() {
        return getFormResultTable();
    }

    /** The copies of orders as invoices (invoice, invoiceDetail); runs statements on the main database. */
    public static OrderRepository getInvoiceDatabase() {
        return getInvoiceOrders();
    }

    public static OrderRepository getOrdersDatabase() {
        return getOrderTable();
    }

    /** Stock per warehouse (anbarmojodi). */
    public static WarehouseStockTable getStockStore() {
        return getStockTable();
    }

    /** The downloadable files (files). */
    public static FileTable getBillingStore() {
        return getFileTable();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static long currentTimeMillisSafe() {
        return getCurrentTime();
    }

    private static OrderRepository invoiceOrders;

    /**
     * A fourth OrderRepository, separate from the order, return and delivery ones, whose tableName
     * is switched to "invoice" right after construction.
     */
    private static OrderRepository getInvoiceOrders() {
        if (invoiceOrders == null) {
            invoiceOrders = new OrderRepository(appContext);
            invoiceOrders.tableName = "invoice";
        }
        return invoiceOrders;
    }

    /**
     * initContext only sets the context; initService also writes the two startup flags and renews
     * the date helper.
     */
    public static void initContext(Context context) {
        setContext(context);
    }

    public static void initService(Context context) {
        init(context);
    }

    public static void initAllStores() {
        initAll();
    }

    public static void initializeModules() {
        initArchives();
    }

    /** After a login: drops what the previous session left in the basket and the form results. */
    public static void clearSessionData() {
        resetBasket();
        clearFormResults();
    }

    /** The GPS and event log database (GPSLOG.db), shared. */
    public static AppDatabaseHelper settingsStoreBase;

    private static forms.builder.config.FileCacheHolder fileCacheHolder;

    /** The files waiting to be downloaded after a sync (static lists of FileCacheHolder). */
    public static forms.builder.config.FileCacheHolder getFileCacheHolder() {
        if (fileCacheHolder == null) {
            fileCacheHolder = new forms.builder.config.FileCacheHolder();
        }
        return fileCacheHolder;
    }

    /** Before a send and on resume: the id sequences of the local tables follow their rows. */
    public static void applyTasviehFonts() {
        resetIdSequences();
    }

    public static void resetHelpFlagsTrue() {
        setHelpFlags();
    }

    public static void checkSenderInterval() {
        checkSenderActivity();
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static boolean readBoolean(String key, boolean defaultValue) {
        return getUserBoolean(key, defaultValue);
    }

    /**
     * The current time in milliseconds as text, so two calls within the same millisecond return
     * the same suffix.
     */
    public static String getUniqueSuffix() {
        return String.valueOf(currentTimeMillisSafe());
    }

    // ---- table factories of DatabaseHelper (part B): each returns the owner of one table's DDL (createSql) ----
    public static ConfigTable syncServiceTable() {
        // Most of these return the cached store of a getter. versionTable, mapStoreTable,
        // routeCacheTable, catalogStoreQueueTable and productTagTable instead build a new instance
        // on each call.
        return getSettingsTable();
    }

    public static CustomFieldStructureTable smsTable() {
        return getCustomFieldTable();
    }

    public static CustomFieldValueStore customFieldStructureTable() {
        return getCustomFieldValueTable();
    }

    public static TasviehInvoiceDetailTable tasviehInvoiceDetailTable() {
        return getTasviehInvoiceDetailTable();
    }

    public static CustomerDiscountTable productDisplayTagTable() {
        return getDiscountTable();
    }

    public static CustomerTable customerTable() {
        return getCustomerTable();
    }

    /**
     * A new CatalogTable on each call, not the one getCategoryTable caches.
     */
    public static CatalogTable versionTable() {
        return new CatalogTable(appContext);
    }

    public static FileTable billLogTable() {
        return getFileTable();
    }

    public static RegionTable mapStoreTable() {
        return new RegionTable(appContext);
    }

    public static FormDataStore newTempOrderTable() {
        return getFormResultTable();
    }

    public static ImageTable imageTable() {
        return getPhotoTable();
    }

    public static VisitorLogin roleConfigTable() {
        return getUserTable();
    }

    public static OfferGiftTable dataTablesToSyncTable() {
        return getGiftTable();
    }

    public static OfferTable discountTable() {
        return getOfferTable();
    }

    public static OrderPaymentStore productStoreQueueTable() {
        return getPaymentTable();
    }

    public static PaymentTypeTable invoiceStoreQueueTable() {
        return getInvoiceTable();
    }

    public static CatalogDetailTable catalogStoreQueueTable() {
        return new CatalogDetailTable(appContext);
    }

    public static PriceListProductTable priceListTable() {
        return getPriceTable();
    }

    public static AnbarAgentDb anbarTable() {
        return getWarehouseTable();
    }

    public static ProductTagDao productTagTable() {
        return new ProductTagDao(appContext);
    }

    public static ProductTable productTable() {
        return getProductTable();
    }

    public static MessageTable messagePushTable() {
        return getMessageTable();
    }

    public static PriceListDb messageBusTable() {
        return getPriceListTable();
    }

    public static TaxGroupTable downloadsServiceTable() {
        return getTaxTable();
    }

    public static FileCategoryTable photoServiceTable() {
        return getSurveyTable();
    }

    public static TagTable keyValueStorageTable() {
        return getTagTable();
    }

    public static CustomerJariTable tasviehDetailTable() {
        return getCustomerJariTable();
    }

    public static TasviehHeaderDao tasviehHeaderTable() {
        return getTasviehHeaderDao();
    }

    public static ReceiveItemTable tasviehRecieveItemTable() {
        return getReceiveItemTable();
    }

    public static RegionTable routeCacheTable() {
        return new RegionTable(appContext);
    }

    public static CalendarEventTable backgroundTaskTable() {
        return getTaskTable();
    }

    public static TempOrderTable messageTable() {
        return getBasketTable();
    }

    public static VisitTypeTable routeServiceTable() {
        return getVisitTypeTable();
    }

    public static UnitProductDao alarmServiceTable() {
        return getUnitProductTable();
    }

    public static OfferGiftTable syncQueueTable() {
        return getGiftTable();
    }

    public static VisitPathTable pathTagTable() {
        return getVisitTable();
    }

    public static CustomerTable customerStoreQueueTable() {
        return getCustomerTable();
    }

    public static ActivityStore workLogTable() {
        return getActivityTable();
    }

    public static WarehouseStockTable anbarMojodiTable() {
        return getWarehouseStockTable();
    }

    public static BankTable tasviehBasketQueueTable() {
        return getChequeTable();
    }

    public static BarcodeTable productBarcodeTable() {
        return getBarcodeTable();
    }

    public static BrandDao transactionTable() {
        return getBrandTable();
    }

    public static UnitTable networkTable() {
        return getUnitTable();
    }

    public static SmsLogTable logTable() {
        return getSmsTable();
    }

    public static PathTable payTermDayTable() {
        return getRouteTable();
    }

    public static OrderRepository orderTable() {
        return getOrderTable();
    }

    public static OrderDetailTable orderDetailTable() {
        return getOrderDetailTable();
    }

    public static ReportGeneratorTable appLayoutTable() {
        return getTargetTable();
    }

    /** The error log (tbllogger) for DatabaseHelper. */
    public static ErrorLogTable errorLogTable() {
        return getCrashReporter();
    }

    /** The event log (tblservicelog). */
    public static EventLogTable eventLogger() {
        return getEventLogTable();
    }

    /** Keeps a value of the database helper (last_db_version, DropAndCreateRequest) in the user prefs. */
    public static void saveSetting(String key, int value) {
        if (appContext != null) {
            putUserInt(key, value);
        }
    }

    public static void saveSetting(String key, boolean value) {
        if (appContext != null) {
            putUserBoolean(key, value);
        }
    }

    // ---- product, catalog and offer stores (part D1); each is the one instance of its table ----
    static CatalogDetailTable catalogDetailTable;

    /** The error log table (exceptions recorded by the screens). */
    public static ErrorLogTable errorLog() {
        return getCrashReporter();
    }

    /** The event log (what the user did on the product screens). */
    public static EventLogTable eventLog() {
        return getEventLogTable();
    }

    /** The visitor's warehouses per order type (anbaragent) and the one selected for the order. */
    public static AnbarAgentDb getSession() {
        return getWarehouseTable();
    }

    /** The units of each product (unitproducts). */
    public static UnitProductDao getUnitProductDao() {
        return getUnitProductTable();
    }

    /** The basket being filled (tblTempOrder). */
    public static TempOrderTable getTempOrderTable() {
        return getBasketTable();
    }

    public static BrandDao getBrandDao() {
        return getBrandTable();
    }

    public static CatalogTable getCatalogTable() {
        return getCategoryTable();
    }

    /**
     * Cached here, and separate from the new instance that catalogStoreQueueTable builds on each
     * call.
     */
    public static CatalogDetailTable getCatalogDetailTable() {
        if (catalogDetailTable == null) {
            catalogDetailTable = new CatalogDetailTable(appContext);
        }
        return catalogDetailTable;
    }

    /** Gifts of the offers (offergift). */
    public static OfferGiftTable getOfferGiftTable() {
        return getGiftTable();
    }

    public static PriceListDb getPriceListDb() {
        return getPriceListTable();
    }

    // ---- accessors called by the basket and orders screens (helper D2) ----
    /** The customers, for visit session numbers (nextSequence). */
    public static CustomerTable getInventoryStore() {
        return getCustomerTable();
    }

    /** The basket, for the customer's required products (MSL) missing from it. */
    public static TempOrderTable getRequiredProducts() {
        return getBasketTable();
    }

    /** Settings: a registered order is sent at once, without asking. */
    public static boolean isAutoSend() {
        // Read from the default preferences; false when it was never set.
        return getDefaultBoolean("pref_auto_send", false);
    }

    /** Remembers whether the basket screen is open. */
    public static void setBasketOpen(boolean open) {
        putUserBoolean("basket_open", open);
    }

    /** Ends the customer visit the basket was opened in: forgets its start and its basket state. */
    public static void finishVisit() {
        // Clears the three visit-start texts, then the basket state through resetBasket.
        putUserString("Enterstore-StartTime", "");
        putUserString("Enterstore-StartTime_Customer", "");
        putUserString("Enterstore-StartTime_CusName", "");
        resetBasket();
    }

    /** Draws the tab titles of a TabLayout in the app's font. */
    public static void styleTabs(com.google.android.material.tabs.TabLayout tabLayout) {
        // Only the first child of the TabLayout is walked, and only when it is a ViewGroup; an
        // empty layout is left as it is.
        if (tabLayout != null && tabLayout.getChildCount() > 0 && tabLayout.getChildAt(0) instanceof ViewGroup) {
            applyFontToGroup((ViewGroup) tabLayout.getChildAt(0));
        }
    }

    /** Draws a spinner's shown item in the app's font. */
    public static void applySpinnerFont(android.widget.Spinner spinner) {
        // A Spinner is a ViewGroup, so the item view it currently shows gets the font through
        // applyFontToGroup.
        if (spinner != null) {
            applyFontToGroup(spinner);
        }
    }

    /** The orders (tblOrders). */
    public static OrderRepository getReturnStore() {
        return getReturnTable();
    }

    /** The orders (tblOrders). */
    public static OrderRepository getOrders() {
        // Returns the same instance as getReturnStore, which is not the instance of getOrderTable.
        return getReturnTable();
    }

    /** The basket (tblTempOrder). */
    public static TempOrderTable getMessageStore() {
        return getBasketTable();
    }

    /** The basket (tblTempOrder). */
    public static TempOrderTable getBasket() {
        return getBasketTable();
    }

    /** The order lines (tblOrdersDetails). */
    public static OrderDetailTable getCheckInStore() {
        // This and getOrderLines both return the checkInTable instance, separate from
        // getOrderDetailTable's.
        return getCheckInTable();
    }

    /** The order lines (tblOrdersDetails). */
    public static OrderDetailTable getOrderLines() {
        return getCheckInTable();
    }

    /** The pay types (tblPayType). */
    public static PaymentTypeTable getPayTypes() {
        return getInvoiceTable();
    }

    /** The pay types (tblPayType). */
    public static PaymentTypeTable getCatalogStore() {
        return getInvoiceTable();
    }

    /** The payments of orders (OrderPayment). */
    public static OrderPaymentStore getProductStore() {
        return getPaymentTable();
    }

    /** The payments of orders (OrderPayment). */
    public static OrderPaymentStore getPayments() {
        return getPaymentTable();
    }

    /** The products (tblProducts). */
    public static ProductTable getLocalDb() {
        return getProductTable();
    }

    /** The products (tblProducts). */
    public static ProductTable getProducts() {
        return getProductTable();
    }

    /** The customers (tblCustomers). */
    public static CustomerTable getOrderFieldStore() {
        return getCustomerTable();
    }

    /** The customers (tblCustomers). */
    public static CustomerTable getCustomers() {
        return getCustomerTable();
    }

    /** The activities and visits (tblActivity). */
    public static ActivityStore getActivities() {
        return getActivityTable();
    }

    /** The offer gifts (offergift). */
    public static OfferGiftTable getOffers() {
        return getGiftTable();
    }

    /** The units of products (unitproducts). */
    public static UnitProductDao getUnits() {
        return getUnitProductTable();
    }

    /** The units (unit). */
    public static UnitTable getSyncQueueHelper() {
        return getUnitTable();
    }

    /** The warehouse stock (anbarmojodi). */
    public static WarehouseStockTable getWarehouseStock() {
        return getWarehouseStockTable();
    }

    /** The custom field values (customfieldsvalue). */
    public static CustomFieldValueStore getCustomerFieldStore() {
        return getCustomFieldValueTable();
    }

    /** The custom field values (customfieldsvalue). */
    public static CustomFieldValueStore getCustomFields() {
        return getCustomFieldValueTable();
    }

    /** The custom field definitions (customfieldsstructure). */
    public static CustomFieldStructureTable getSmsStore() {
        return getCustomFieldTable();
    }

    /** The custom field definitions (customfieldsstructure). */
    public static CustomFieldStructureTable getCustomFieldSettings() {
        return getCustomFieldTable();
    }

    /** Orders sent by SMS (tblsmslog). */
    public static SmsLogTable getSms() {
        return getSmsTable();
    }

    /** The tags (tblTags). */
    public static TagTable getTags() {
        return getTagTable();
    }

    /** The event log. */
    public static EventLogTable getLogger() {
        return getEventLogTable();
    }

    /** The event log. */
    public static EventLogTable getCrashReporterStore() {
        return getEventLogTable();
    }

    /** The settled invoices. */
    public static TasviehInvoiceDetailTable getSettlements() {
        return getTasviehDetailStore();
    }

    /** A user preference string. */
    public static String getStringPref(String key, String defaultValue) {
        return getUserString(key, defaultValue);
    }

    /** A user preference string. */
    public static String getPref(String key, String defaultValue) {
        return getUserString(key, defaultValue);
    }

    /** Stores a user preference string. */
    public static void putPref(String key, String value) {
        putUserString(key, value);
    }

    /** A flag: the settings screen's value (default preferences, pref_...) if set there, else the user preference. */
    public static boolean getBoolean(String key, boolean defaultValue) {
        // A key present in the default preferences wins even when its value equals the default;
        // only an absent key falls back to PREF_USER. So a key set false on the settings screen
        // returns false even when PREF_USER holds true.
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        if (defaultPrefs.contains(key)) {
            return defaultPrefs.getBoolean(key, defaultValue);
        }
        return getUserBoolean(key, defaultValue);
    }

    /** Stores a user preference flag. */
    public static void putBoolean(String key, boolean value) {
        putUserBoolean(key, value);
    }

    /** A user preference number. */
    public static int getInt(String key, int defaultValue) {
        return getUserInt(key, defaultValue);
    }

    /** Stores a user preference number. */
    public static void putInt(String key, int value) {
        putUserInt(key, value);
    }

    /** A flag of the settings screen (default preferences). */
    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        return getDefaultBoolean(key, defaultValue);
    }

    /** True for a delivery (admin) user. */
    public static boolean isAdminUser() {
        return isDeliveryRole();
    }

    /** True when the app language is Persian. */
    public static boolean isPersianLanguage() {
        return isPersian();
    }

    /** True on a large screen. */
    public static boolean hasLargeScreen(Context context) {
        return isLargeScreen(context);
    }

    /** A string resource in the app's language. */
    public static String getStringResource(int resId) {
        return getString(resId);
    }

    // ---- printing (helper F) ----
    /** A string of the settings screen (default preferences), such as pref_printer. */
    public static String getPrefString(String key, String defaultValue) {
        return getDefaultString(key, defaultValue);
    }

    /** A setting: the settings screen's value (default preferences) if set, else the user preference. */
    public static String getPreference(String key, String defaultValue) {
        // Unlike getBoolean, this tolerates a missing context: with no default preferences loaded
        // it goes straight to getUserString, which itself returns defaultValue without a context.
        if (defaultPrefs == null && appContext != null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        if (defaultPrefs != null && defaultPrefs.contains(key)) {
            return getDefaultString(key, defaultValue);
        }
        return getUserString(key, defaultValue);
    }

    /** A value kept in the user preferences (such as "printt", the last Woosim printer). */
    public static String loadValue(String key, String defaultValue) {
        return getUserString(key, defaultValue);
    }

    /** Keeps a value in the user preferences. */
    public static void saveValue(String key, String value) {
        putUserString(key, value);
    }

    /** Sets the Arial font on every text of the group (print images outside Persian). */
    public static void applyArialToGroup(android.view.ViewGroup group) {
        applyArialFont(group);
    }

    /** Gives a button the app's font. */
    public static void applyButtonStyle(android.widget.Button button) {
        applyFontToView(button);
    }

    /** Set when the user asked to leave the app from a screen further in (read by the main screen). */
    public static boolean exitRequested;

    public static void setExitRequested(boolean requested) {
        exitRequested = requested;
    }

    /** The company's logo (config companyLogo), for the print screens. */
    public static CompanyLogoStore getCheckStore() {
        return CompanyLogoStore.getInstance();
    }

    /** The company's logo (config companyLogo), for the invoice pages. */
    public static CompanyLogoStore getImageStore() {
        return CompanyLogoStore.getInstance();
    }

    /** The customers (tblCustomers), for the print screens. */
    public static CustomerTable getCustomerStore() {
        return getCustomerTable();
    }

    // ---- names that the start, login screen and shell call (helper A) ----
    /** The Jalali date helper under the name HomePage, OfferTable and TimePickerDialog use. */
    public static DateHelper dateHelper = new DateHelper();
    /** Width of the display in pixels, as the login screen measured it. */
    public static int displayWidth;

    /**
     * putPrefBoolean, putStringPref and getPrefInt work on the default preferences, not on
     * PREF_USER.
     */
    public static void putPrefBoolean(String key, boolean value) {
        putDefaultBoolean(key, value);
    }

    public static void putStringPref(String key, String value) {
        putDefaultString(key, value);
    }

    public static int getPrefInt(String key, int defaultValue) {
        return getDefaultInt(key, defaultValue);
    }

    public static void setDrawerShowing(boolean showing) {
        setDrShowing(showing);
    }

    public static boolean isDrawerShowing() {
        return isDrShowing();
    }

    /**
     * A synchronous write through commit().
     */
    public static void putUserStringCommit(String key, String value) {
        putUserStringSync(key, value);
    }

    public static boolean ensureSenderReady(Activity activity, boolean force) {
        return ensureSenderConfigured(activity, force);
    }

    public static void sendPrefBroadcast(boolean enabled) {
        sendSenderConfig(enabled);
    }

    public static void broadcastTerminate(boolean terminate) {
        sendTerminateBroadcast(terminate);
    }

    public static void initSenderListener() {
        initConnectionListener();
    }

    /** The app is in front (true) or not; kept in AppConstants.isEnabledFlag, which is true in the background. */
    public static void setForeground(boolean foreground) {
        // Stores the inverse: foreground true writes false, and foreground false writes true.
        AppConstants.isEnabledFlag = !foreground;
    }

    /** Keeps the display width in pixels and sizes the screen class from the width in dp (screenWidth). */
    public static void setDisplayWidth(int widthPixels) {
        // The pixel width is only stored; the size class comes from screenWidth as currently
        // assigned, not from widthPixels.
        displayWidth = widthPixels;
        updateScreenSize(screenWidth);
    }
}
