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

import welriDex.DialogHelper;
import welriDex.PendingOrder;
import app.logging.Logger;
import archive.CustomerArchive;
import archive.LogArchive;
import archive.OrderArchive;
import archive.PaymentArchive;
import archive.ProductArchive;
import archive.ReportArchive;
import archive.VisitArchive;
import forms.data.tables.FormFieldTable;
import forms.data.tables.FormResultTable;
import forms.data.tables.FormTable;
import jalali.calendar.util.DateHelper;
import maps.viewer.MapPoint;
import maps.viewer.MapViewer;
import ptc.sfa.new1.HomePage;
import ptc.sfa.new1.WikiWebViewActivity;
import ptc.sfa.new1.access.AccessChecker;
import ptc.sfa.new1.preferences.PreferenceStore;
import ptc.sfa.new1.sync.MessageBus;
import ptc.sfa.new1.sync.TasviehOrderStore;
import ptc.sfa.new1.tasvieh.CustomerJariTable;
import ptc.sfa.new1.tasvieh.ReceiveItemTable;
import ptc.sfa.new1.tasvieh.TasviehHeaderDao;
import ptc.sfa.new1.tasvieh.TasviehInvoiceDetailTable;
import ptc.sfa.new1.tasvieh.TasviehOrderTable;

public class AppHelper {
    static VisitTable visitTable;
    static ProductTable productTable;
    static PriceTable priceTable;
    static UserTable userTable;
    static StockTable stockTable;
    static CrashReporter crashReporter;
    static GpsTable gpsTable;
    static RouteTable routeTable;
    static FormTable formTable;
    static FormFieldTable formFieldTable;
    static FormResultTable formResultTable;
    static PaymentTable paymentTable;
    static CustomFieldValueTable customFieldValueTable;
    static CustomFieldTable customFieldTable;
    static CustomerTable customerTable;
    static ReturnTable returnTable;
    static OrderTable orderTable;
    static OrderDetailTable orderDetailTable;
    static BrandTable brandTable;
    static CategoryTable categoryTable;
    static UnitTable unitTable;
    static MessageTable messageTable;
    static PhotoTable photoTable;
    static SurveyTable surveyTable;
    static GiftTable giftTable;
    static DiscountTable discountTable;
    public static SharedPreferences defaultPrefs;
    static OrderTypeManager orderTypeManager;
    public static LogArchive logArchive;
    static TargetTable targetTable;
    public static DateHelper imageLoader;
    static ReasonTable reasonTable;
    public static NoteTable noteTable;
    static WarehouseTable warehouseTable;
    public static ChequeTable chequeTable;
    static TasviehInvoiceDetailTable tasviehInvoiceDetailTable;
    public static int screenWidth;
    static ReceiveItemTable receiveItemTable;
    public static int screenHeight;
    static TasviehHeaderDao tasviehHeaderDao;
    public static Typeface regularFont;
    static TasviehOrderTable tasviehOrderTable;
    public static Typeface arialFont;
    static CustomerJariTable customerJariTable;
    static SharedPreferences userPrefs;
    static ActivityTable activityTable;
    static TaskTable taskTable;
    static InvoiceTable invoiceTable;
    static VisitArchive visitArchive;
    static TaxTable taxTable;
    static ProductArchive productArchive;
    static OfferTable offerTable;
    static ReportArchive reportArchive;
    static CreditTable creditTable;
    static CustomerArchive customerArchive;
    static StatusChecker statusChecker;
    static OrderArchive orderArchive;
    static FileTable fileTable;
    static DeliveryTable deliveryTable;
    static PreferenceStore preferenceStore;
    static PaymentArchive paymentArchive;
    static BarcodeTable barcodeTable;
    static SmsTable smsTable;
    static TasviehOrderStore tasviehOrderStore;
    static TagTable tagTable;
    static VisitTypeTable visitTypeTable;
    static WarehouseStockTable warehouseStockTable;
    static UnitProductTable unitProductTable;
    static PriceListTable priceListTable;
    public static MessageBus messageBus;
    static CheckInTable checkInTable;
    private static Context appContext;
    static EventLogTable eventLogTable;
    private static ScreenSize screenSize;
    static BasketTable basketTable;
    private static SimpleDateFormat dateFormat;
    static SettingsTable settingsTable;

    public static ReasonTable getReasonTable() {
        if (reasonTable == null) {
            reasonTable = new ReasonTable(appContext);
        }
        return reasonTable;
    }

    public static TasviehInvoiceDetailTable getTasviehInvoiceDetailTable() {
        if (tasviehInvoiceDetailTable == null) {
            tasviehInvoiceDetailTable = new TasviehInvoiceDetailTable(appContext);
        }
        return tasviehInvoiceDetailTable;
    }

    public static PriceListTable getPriceListTable() {
        if (priceListTable == null) {
            priceListTable = new PriceListTable(appContext);
        }
        return priceListTable;
    }

    public static ReceiveItemTable getReceiveItemTable() {
        if (receiveItemTable == null) {
            receiveItemTable = new ReceiveItemTable(getContext());
        }
        return receiveItemTable;
    }

    public static WarehouseStockTable getWarehouseStockTable() {
        if (warehouseStockTable == null) {
            warehouseStockTable = new WarehouseStockTable(appContext);
        }
        return warehouseStockTable;
    }

    public static Typeface getRegularFont() {
        return regularFont;
    }

    public static BrandTable getBrandTable() {
        if (brandTable == null) {
            brandTable = new BrandTable(appContext);
        }
        return brandTable;
    }

    public static boolean isLocationNotificationEnabled() {
        return getDefaultBoolean("pref_update_location_notification", isMarshmallowOrAbove());
    }

    public static CategoryTable getCategoryTable() {
        if (categoryTable == null) {
            categoryTable = new CategoryTable(appContext);
        }
        return categoryTable;
    }

    public static CrashReporter getCrashReporter() {
        if (crashReporter == null) {
            crashReporter = new CrashReporter(appContext);
        }
        return crashReporter;
    }

    public static ProductTable getProductTable() {
        if (productTable == null) {
            productTable = new ProductTable(appContext);
        }
        return productTable;
    }

    public static PendingOrder createPendingOrder() {
        getOrderTypeManager().orderTypes = getOrderTypeManager().loadOrderTypes();
        if (getOrderTypeManager().orderTypes.size() == 0) {
            getOrderTypeManager().setOrderType(OrderType.Request);
        } else if (getOrderTypeManager().orderTypes.size() == 1) {
            getOrderTypeManager().setOrderType(getOrderTypeManager().orderTypes.get(0));
        } else {
            getOrderTypeManager().setOrderType(OrderType.fromValue(Utility.toInt(getUserString("currentordertype", "1"))));
        }
        PendingOrder pendingOrder = new PendingOrder();
        pendingOrder.orderType = getOrderTypeManager().getOrderType();
        return pendingOrder;
    }

    public static WarehouseTable getWarehouseTable() {
        if (warehouseTable == null) {
            warehouseTable = new WarehouseTable(appContext);
        }
        return warehouseTable;
    }

    public static UserTable getUserTable() {
        if (userTable == null) {
            userTable = new UserTable(appContext);
        }
        return userTable;
    }

    public static PreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = new PreferenceStore();
        }
        return preferenceStore;
    }

    public static void initArchives() {
        if (AccessChecker.shouldInitArchives()) {
            getOrderArchive();
            getCustomerArchive();
            getReportArchive();
            getProductArchive();
            getPaymentArchive();
            getVisitArchive();
        }
    }

    public static FileTable getFileTable() {
        if (fileTable == null) {
            fileTable = new FileTable(appContext);
        }
        return fileTable;
    }

    public static void loadRegularFont() {
        if (isRtlLanguage()) {
            if (regularFont == null) {
                regularFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/iran-sans-fa.ttf");
            }
        } else if (regularFont == null) {
            regularFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/iran-sans-en.ttf");
        }
    }

    public static SettingsTable getSettingsTable() {
        if (settingsTable == null) {
            settingsTable = new SettingsTable(appContext);
        }
        return settingsTable;
    }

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

    public static boolean isDeliveryRole() {
        return getUserTable().getUser().role.equals(Roles.DELIVERY);
    }

    public static SurveyTable getSurveyTable() {
        if (surveyTable == null) {
            surveyTable = new SurveyTable(appContext);
        }
        return surveyTable;
    }

    public static boolean isFirstRun() {
        return getUserBoolean("IS_FIRST_RUN", true);
    }

    public static VisitTable getVisitTable() {
        if (visitTable == null) {
            visitTable = new VisitTable(appContext);
        }
        return visitTable;
    }

    // True when no active-hours window is configured or the current time lies inside it.
    public static boolean isWithinActiveHours() {
        if (!Utility.isActiveHoursEnabled()) {
            return true;
        }
        try {
            String stopFrom = SettingsTable.stopFromHour;
            String stopTo = SettingsTable.stopToHour;
            Logger.debug("stopfrom: " + stopFrom + ":00  " + stopTo + ":00   " + imageLoader.getCurrentDateTime().split(" ")[1], new Object[0]);
            return isTimeBetween(stopFrom + ":00", stopTo + ":00", imageLoader.getCurrentDateTime().split(" ")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static ReturnTable getReturnTable() {
        if (returnTable == null) {
            returnTable = new ReturnTable(appContext);
        }
        return returnTable;
    }

    public static boolean isFarsi() {
        return getUserString("Lang", "fa").equals("fa");
    }

    public static OfferTable getOfferTable() {
        if (offerTable == null) {
            offerTable = new OfferTable(appContext);
        }
        return offerTable;
    }

    public static boolean isCustomEnglish() {
        return getUserString("Lang", "fa").equalsIgnoreCase("MyEn");
    }

    public static BasketTable getBasketTable() {
        if (basketTable == null) {
            basketTable = new BasketTable(appContext);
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

    public static boolean isRtlLanguage() {
        return getUserString("Lang", "fa").equals("fa") || getUserString("Lang", "fa").equals("ar");
    }

    public static PaymentTable getPaymentTable() {
        if (paymentTable == null) {
            paymentTable = new PaymentTable(appContext);
        }
        return paymentTable;
    }

    public static boolean createAppDirectories() {
        return new File(StoragePaths.getRootDirectory()).mkdirs() && new File(StoragePaths.getLogDirectory()).mkdirs();
    }

    public static DiscountTable getDiscountTable() {
        if (discountTable == null) {
            discountTable = new DiscountTable(appContext);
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

    public static DeliveryTable getDeliveryTable() {
        if (deliveryTable == null) {
            deliveryTable = new DeliveryTable(appContext);
        }
        return deliveryTable;
    }

    public static void resetSenderConfig() {
        sendSenderConfig(false);
    }

    public static boolean isStatusOk() {
        if (statusChecker == null) {
            statusChecker = new StatusChecker(appContext);
        }
        return statusChecker.isOk();
    }

    public static void clearFormResults() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.example.forms.formgenerator.shared_preferences",
                0);
        for (Map.Entry entry : sharedPreferences.getAll().entrySet()) {
            if (((String) entry.getKey()).indexOf("shared_preferences.results") > -1) {
                sharedPreferences.edit().putString((String) entry.getKey(), "").apply();
            }
        }
    }

    public static boolean isKeyboardEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("EnableKeyboard", false);
    }

    public static void resetBasket() {
        putUserBoolean("basketIsOrderInstantOrNot", false);
        putUserInt("basketPayType_def", 5000);
        putUserString("basketOrdersDesc_", "");
        putUserString("etDiscount_basket", "0");
        putUserBoolean(BasketState.KEY_IS_EDITING, false);
        BasketState.isEditMode = false;
        BasketState.isModified = false;
        BasketState.isRestored = false;
        getCustomFieldValueTable().deleteForOrder(true, getUserInt(BasketState.KEY_EDITING_ORDER_ID, 0));
        try {
            putUserInt(BasketState.KEY_EDITING_ORDER_ID, Integer.MIN_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getCustomFieldValueTable().clearTemporary();
        getCustomFieldValueTable().clearPending();
        putUserString("order_diff_between_temp_and_od", "");
        putUserString("order_modification_changes", "");
    }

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

    public static boolean ensureSenderConfigured(Activity activity, boolean force) {
        if (isPackageInstalled(appContext, "ptc.sender") && getPackageVersionCode("ptc.sender") >= 31001) {
            SenderConfig config = SenderConfig.getInstance();
            if (!config.isActive()) {
                config.setActive(true);
                config.setIdAgent(Utility.toInt(getUserTable().getAgentId()));
                config.setServer(getUserString("ServerAddress", ""));
                config.setSession(getUserTable().getUser().session);
                config.setUsername(getUserTable().getUser().username);
                config.setPassword(getUserTable().getUser().password);
                config.setVersion(Utility.toInt(getUserString("LastVersion", "")));
                config.setIdCompany(Utility.toInt(getUserTable().getUser().companyId));
                config.setUpdateInterval(SettingsTable.senderInterval);
                config.setDecimalPlaces(SettingsTable.decimalPlaces);
                config.setDeliveryForce(isDeliveryRole());
                sendSenderConfig(true);
                return true;
            }
            if (TextUtils.isEmpty(config.getServer()) || TextUtils.isEmpty(config.getSession()) || force) {
                config.setActive(true);
                config.setIdAgent(Utility.toInt(getUserTable().getAgentId()));
                config.setServer(getUserString("ServerAddress", ""));
                config.setSession(getUserTable().getUser().session);
                config.setUsername(getUserTable().getUser().username);
                config.setPassword(getUserTable().getUser().password);
                config.setVersion(Utility.toInt(getUserString("LastVersion", "")));
                config.setIdCompany(Utility.toInt(getUserTable().getUser().companyId));
                config.setUpdateInterval(SettingsTable.senderInterval);
                config.setDecimalPlaces(SettingsTable.decimalPlaces);
                config.setDeliveryForce(isDeliveryRole());
                sendSenderConfig(true);
            }
            return true;
        }
        if (SettingsTable.senderRequired) {
            String notInstalledMessage = appContext.getString(ptc.sfa.enterprise.R.string.msg_err_sender_not_installed);
            String message = getPackageVersionCode("ptc.sender") < 31001 && isPackageInstalled(appContext, "ptc.sender")
                    ? appContext.getString(ptc.sfa.enterprise.R.string.msg_err_sender_version_bellow_32) : notInstalledMessage;
            DialogHelper.show(new AlertDialog.Builder(activity).a(message)
                    .b(ptc.sfa.enterprise.R.string.btnOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppHelper.getEventLogTable().log("checking sender app", "UserPageNew.initContentProvider", "app is not installed");
                    try {
                        if (!(activity instanceof HomePage)) {
                            activity.startActivity(new Intent(activity, HomePage.class));
                            activity.finish();
                        }
                        AppHelper.getUserTable().logout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).a());
            return false;
        }
        return true;
    }

    public static void clearDefaultPrefs() {
        SharedPreferences prefs = defaultPrefs;
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    public static ActivityTable getActivityTable() {
        if (activityTable == null) {
            activityTable = new ActivityTable(appContext);
        }
        return activityTable;
    }

    public static void closeTables() {
        customerArchive.flush();
        orderArchive.flush();
        visitArchive.flush();
        reportArchive.flush();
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

    public static String getString(int resId) {
        return appContext.getResources().getString(resId);
    }

    public static OrderArchive getOrderArchive() {
        if (orderArchive == null) {
            orderArchive = new OrderArchive(appContext);
        }
        return orderArchive;
    }

    public static GiftTable getGiftTable() {
        if (giftTable == null) {
            giftTable = new GiftTable(appContext);
        }
        return giftTable;
    }

    public static CustomerArchive getCustomerArchive() {
        if (customerArchive == null) {
            customerArchive = new CustomerArchive(appContext);
        }
        return customerArchive;
    }

    public static DateHelper getDateHelper() {
        if (imageLoader == null) {
            imageLoader = new DateHelper();
        }
        return imageLoader;
    }

    public static ReportArchive getReportArchive() {
        if (reportArchive == null) {
            reportArchive = new ReportArchive(appContext);
        }
        return reportArchive;
    }

    public static TaxTable getTaxTable() {
        if (taxTable == null) {
            taxTable = new TaxTable(appContext);
        }
        return taxTable;
    }

    public static ProductArchive getProductArchive() {
        if (productArchive == null) {
            productArchive = new ProductArchive(appContext);
        }
        return productArchive;
    }

    public static PhotoTable getPhotoTable() {
        if (photoTable == null) {
            photoTable = new PhotoTable(appContext);
        }
        return photoTable;
    }

    public static VisitArchive getVisitArchive() {
        if (visitArchive == null) {
            visitArchive = new VisitArchive(appContext);
        }
        return visitArchive;
    }

    public static MessageTable getMessageTable() {
        if (messageTable == null) {
            messageTable = new MessageTable(appContext);
        }
        return messageTable;
    }

    public static PaymentArchive getPaymentArchive() {
        if (paymentArchive == null) {
            paymentArchive = new PaymentArchive(appContext);
        }
        return paymentArchive;
    }

    public static CustomFieldTable getCustomFieldTable() {
        if (customFieldTable == null) {
            customFieldTable = new CustomFieldTable(appContext);
        }
        return customFieldTable;
    }

    public static TasviehOrderTable getTasviehOrderTable() {
        if (tasviehOrderTable == null) {
            tasviehOrderTable = new TasviehOrderTable(getContext());
        }
        return tasviehOrderTable;
    }

    public static CustomFieldValueTable getCustomFieldValueTable() {
        if (customFieldValueTable == null) {
            customFieldValueTable = new CustomFieldValueTable(appContext);
        }
        return customFieldValueTable;
    }

    public static NoteTable getNoteTable() {
        if (noteTable == null) {
            noteTable = new NoteTable(appContext);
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

    public static CheckInTable getCheckInTable() {
        if (checkInTable == null) {
            checkInTable = new CheckInTable(appContext);
        }
        return checkInTable;
    }

    public static SmsTable getSmsTable() {
        if (smsTable == null) {
            smsTable = new SmsTable(appContext);
        }
        return smsTable;
    }

    private static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static FormFieldTable getFormFieldTable() {
        if (formFieldTable == null) {
            formFieldTable = new FormFieldTable(appContext);
        }
        return formFieldTable;
    }

    public static long getLocationInterval() {
        int interval = Utility.toInt(SettingsTable.locationInterval);
        if (interval > 20000) {
            return interval;
        }
        return 20000L;
    }

    public static FormTable getFormTable() {
        if (formTable == null) {
            formTable = new FormTable(appContext);
        }
        return formTable;
    }

    public static PriceTable getPriceTable() {
        if (priceTable == null) {
            priceTable = new PriceTable(appContext);
        }
        return priceTable;
    }

    public static FormResultTable getFormResultTable() {
        if (formResultTable == null) {
            formResultTable = new FormResultTable(appContext);
        }
        return formResultTable;
    }

    public static float getLocationMinDistance() {
        int distance = Utility.toInt(SettingsTable.locationDistance);
        if (distance > 10) {
            return distance;
        }
        return 20.0F;
    }

    public static ChequeTable getChequeTable() {
        if (chequeTable == null) {
            chequeTable = new ChequeTable(appContext);
        }
        return chequeTable;
    }

    public static UnitProductTable getUnitProductTable() {
        if (unitProductTable == null) {
            unitProductTable = new UnitProductTable(getContext());
        }
        return unitProductTable;
    }

    public static InvoiceTable getInvoiceTable() {
        if (invoiceTable == null) {
            invoiceTable = new InvoiceTable(appContext);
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
        if (currentTimeMillis > 1036438031152L) {
            return currentTimeMillis;
        }
        long time = new Date().getTime();
        if (time > 1036438031152L) {
            return time;
        }
        return Calendar.getInstance().getTimeInMillis();
    }

    public static CreditTable getCreditTable() {
        if (creditTable == null) {
            creditTable = new CreditTable(appContext);
        }
        return creditTable;
    }

    public static StockTable getStockTable() {
        if (stockTable == null) {
            stockTable = new StockTable(appContext);
        }
        return stockTable;
    }

    public static TaskTable getTaskTable() {
        if (taskTable == null) {
            taskTable = new TaskTable(appContext);
        }
        return taskTable;
    }

    public static ScreenSize getScreenSize() {
        return screenSize;
    }

    public static OrderTable getOrderTable() {
        if (orderTable == null) {
            orderTable = new OrderTable(appContext);
        }
        return orderTable;
    }

    public static boolean isDrShowing() {
        return !getUserString("dr_showing_pref", "0").equals("0");
    }

    public static OrderDetailTable getOrderDetailTable() {
        if (orderDetailTable == null) {
            orderDetailTable = new OrderDetailTable(appContext);
        }
        return orderDetailTable;
    }

    public static SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
        return dateFormat;
    }

    public static RouteTable getRouteTable() {
        if (routeTable == null) {
            routeTable = new RouteTable(appContext);
        }
        return routeTable;
    }

    public static TasviehHeaderDao getTasviehHeaderDao() {
        if (tasviehHeaderDao == null) {
            tasviehHeaderDao = new TasviehHeaderDao(getContext());
        }
        return tasviehHeaderDao;
    }

    public static TargetTable getTargetTable() {
        if (targetTable == null) {
            targetTable = new TargetTable(appContext);
        }
        return targetTable;
    }

    public static void setContext(Context context) {
        appContext = context;
        if (imageLoader == null) {
            imageLoader = new DateHelper();
        }
    }

    public static void putUserStringSync(String key, String value) {
        if (userPrefs == null) {
            userPrefs = appContext.getSharedPreferences("PREF_USER", 0);
        }
        userPrefs.edit().putString(key, value).commit();
    }

    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & 0xf) >= 3;
    }

    public static void putUserString(String key, String value) {
        if (userPrefs == null) {
            userPrefs = appContext.getSharedPreferences("PREF_USER", 0);
        }
        userPrefs.edit().putString(key, value).apply();
    }

    public static boolean openWiki(String page) {
        String url = getString(ptc.sfa.enterprise.R.string.wiki_Default_Url) + page;
        Context context = appContext;
        context.startActivity(new Intent(context, WikiWebViewActivity.class).putExtra("url", url).setFlags(268435456));
        return true;
    }

    public static void updateScreenSize(int widthDp) {
        if (widthDp < 600) {
            screenSize = ScreenSize.Sw300;
        } else if (widthDp < 720) {
            screenSize = ScreenSize.Sw600;
        } else {
            screenSize = ScreenSize.Sw720;
        }
    }

    public static OrderTypeManager getOrderTypeManager() {
        if (orderTypeManager == null) {
            orderTypeManager = new OrderTypeManager(appContext);
        }
        return orderTypeManager;
    }

    // Returns 3 (left) for left-to-right text and 5 (right) otherwise.
    public static int getTextGravity(String text) {
        return (isRtlLanguage() ? new Bidi(text, -1) : new Bidi(text, -2)).isLeftToRight() ? 3 : 5;
    }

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

    public static void sendTerminateBroadcast(boolean terminate) {
        Intent intent = new Intent("ptc.sender.classes.terminate");
        intent.putExtra("terminate", terminate);
        appContext.sendBroadcast(intent);
    }

    public static String formatDate(long time) {
        if (isFarsi()) {
            return imageLoader.format(new Date(time), true);
        }
        return new Date(time).toString();
    }

    public static boolean isMockLocation(@androidx.annotation.i0 Location location) {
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

    public static int getDimension(int resId) {
        return (int) appContext.getResources().getDimension(resId);
    }

    public static void clearUserPrefs() {
        SharedPreferences prefs = userPrefs;
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    public static void init(Context context) {
        try {
            appContext = context;
            putUserString("MustDropOnUpdate", "1");
            putUserString("ForceActivityTiming", "1");
            imageLoader = new DateHelper();
        } catch (Exception e) {
            e.printStackTrace();
            getCrashReporter().report(e, e.getStackTrace(), "init service err", 1);
        }
    }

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

    public static long getLocationTime(Location location) {
        if (Build.VERSION.SDK_INT >= 17) {
            long age = TimeUnit.MILLISECONDS.convert(SystemClock.elapsedRealtimeNanos()
                    - location.getElapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
            return getCurrentTime() - age;
        }
        return location.getTime();
    }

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
        long diff = System.currentTimeMillis() - lastSent;
        getSettingsTable();
        if (diff > SettingsTable.senderInterval * 2L) {
            Log.e("sender issue", "it sent data 2 times more than sender interval");
            Log.e("sender issue", "diff of sent and now: " + diff / 1000L);
            try {
                getSettingsTable();
                Log.e("sender issue", "diff of sent and setting: " + String.valueOf((diff - SettingsTable.senderInterval) / 1000L));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public static void applyMenuTitle(MenuItem item) {
        item.setTitle(new SpannableString(item.getTitle()));
    }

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

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void showCustomerOnMap(Activity activity, Customer customer) {
        ArrayList list = new ArrayList<>();
        if (customer.hasLocation()) {
            list.add(new MapMarker("" + customer.id, customer.name, Double.parseDouble(customer.latitude), Double.parseDouble(customer.longitude), "", 0, 0, "", "")
                    .toMapPoint());
        }
        MapPoint[] points = new MapPoint[list.size()];
        list.toArray(points);
        if (!getUserBoolean("openinorder", false)) {
            MapViewer.show(activity, getString(ptc.sfa.enterprise.R.string.map_title_showing_customer) + " " + customer.name, null, points);
        } else {
            MapViewer.show(activity, getString(ptc.sfa.enterprise.R.string.map_title_showing_customer) + " " + customer.name, null, points);
        }
    }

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
        int compareTo = end.compareTo(start);
        boolean result = true;
        if (compareTo < 0) {
            endCalendar.add(5, 1);
            if (time.compareTo(start) < 0) {
                timeCalendar.add(5, 1);
            }
        }
        Date current = timeCalendar.getTime();
        return !current.after(startCalendar.getTime()) && current.compareTo(startCalendar.getTime()) != 0
                || !current.before(endCalendar.getTime()) ? false : result;
    }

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

    public static void setCurrentIds(int orderId, int taskId, int categoryId, OrderType orderType) {
        getOrderTable().setCurrentId(orderId);
        getTaskTable().setCurrentId(taskId);
        getCategoryTable().setCurrentId(categoryId);
        getOrderTypeManager().setOrderType(orderType);
    }

    public static void noOp() {}
}
