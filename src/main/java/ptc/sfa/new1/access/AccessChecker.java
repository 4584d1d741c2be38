package ptc.sfa.new1.access;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.ConfigTable;
import welriDex.Toaster;

/**
 * Edition, licence and access gates, decided by what the server and the saved settings say.
 * <p>
 * Edition: the login answer's "edition" value ("full" or "lite"), which ConfigTable keeps with the
 * other values of that answer. Before a login has said it, the app is neither full nor lite.
 * Licence: the server's refusals 901 (inactive device), 902 (licence expired), 903 (no licence to
 * expand) and 904 (access denied) are kept in the user prefs ({@link #LICENCE_REFUSAL_KEY}) until
 * the server answers a request normally again; with a refusal kept, or with no logged-in session,
 * access is blocked.
 */
public class AccessChecker {
    /** The config key (from the login answer) naming the edition the company is licensed for. */
    public static final String EDITION_KEY = "edition";
    public static final String EDITION_FULL = "full";
    public static final String EDITION_LITE = "lite";
    /** User pref holding the last licence refusal code of the server ("" when none). */
    public static final String LICENCE_REFUSAL_KEY = "licence_refusal";

    /** The edition the server named at login, lower case; "" when none is known. */
    public static String getEdition() {
        String edition = ConfigTable.getValue(EDITION_KEY, "");
        return edition == null ? "" : edition.trim().toLowerCase(java.util.Locale.US);
    }

    /**
     * Keeps or clears the server's licence refusal from a response code (AppConfig.setLastResponseCode
     * passes every code here): 901-904 are kept, a normal answer (200) clears the kept refusal.
     */
    public static void onServerCode(int code) {
        try {
            if (code >= 901 && code <= 904)
                AppHelper.putUserString(LICENCE_REFUSAL_KEY, String.valueOf(code));
            else if (code == 200)
                AppHelper.putUserString(LICENCE_REFUSAL_KEY, "");
        } catch (Exception e) {
            // no context yet: nothing can be kept
            e.printStackTrace();
        }
    }

    /** The licence refusal code that the server gave last, or 0. */
    public static int getLicenceRefusal() {
        try {
            String code = AppHelper.getUserString(LICENCE_REFUSAL_KEY, "");
            return TextUtils.isEmpty(code) ? 0 : Integer.parseInt(code);
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean hasSession() {
        try {
            return !TextUtils.isEmpty(AppHelper.getUserString("user_session", ""));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- edition ----

    /** The full edition, as the server said at login. */
    public static boolean isFullMode() {
        return EDITION_FULL.equals(getEdition());
    }

    /** The lite edition, as the server said at login. */
    public static boolean isLimitedMode() {
        return EDITION_LITE.equals(getEdition());
    }

    /** The full edition (DatabaseHelper's name). */
    public static boolean isFullVersion() {
        return isFullMode();
    }

    /** The lite edition (DatabaseHelper's name). */
    public static boolean isLiteVersion() {
        return isLimitedMode();
    }

    // ---- licence ----

    /** No logged-in session, or the server refused the licence: the companion provider gives nothing. */
    public static boolean isAccessBlocked() {
        return !hasSession() || getLicenceRefusal() != 0;
    }

    /** The session may not change data (licence refused or no session). */
    public static boolean isReadOnly() {
        return isAccessBlocked();
    }

    /** Same as {@link #isReadOnly()}. */
    public static boolean isRestricted() {
        return isReadOnly();
    }

    /** Extras of the full edition (provider mirror, supervisor notices) are allowed on a valid licence. */
    public static boolean isAllowed() {
        return isFullMode() && !isAccessBlocked();
    }

    /** Whether the full edition's checks apply (records registered by other users are flagged). */
    public static boolean check() {
        return isAllowed();
    }

    // ---- companion sender app and API ----

    /** Rows are mirrored to the companion sender app (the session's sync flag). */
    public static boolean isSyncEnabled() {
        return AppConfig.isSyncEnabled;
    }

    /** Same as {@link #isSyncEnabled()}: the stock rows are mirrored to the companion provider. */
    public static boolean isEnabled() {
        return isSyncEnabled();
    }

    /** Same as {@link #isSyncEnabled()}: orders are sent by the companion app, so the provider copy is kept in step. */
    public static boolean isOffline() {
        return isSyncEnabled();
    }

    /** The server speaks REST version 13 (keys of CallBackData named after the action). */
    public static boolean newApi = false;

    public static boolean isNewApi() {
        return newApi;
    }

    /** While the companion app mirrors the rows, their ids stay as they are. */
    public static boolean shouldSkipSequenceReset() {
        return isSyncEnabled();
    }

    /** The archives of the companion app are opened only while it mirrors the rows. */
    public static boolean shouldInitArchives() {
        return isSyncEnabled();
    }

    // ---- dialogs and the customer visit ----

    /**
     * Asks whether the data on this device may be deleted and downloaded again (another user, or an
     * upgrade that needs it). withExit: the negative button leaves the app instead of cancelling.
     */
    public static AlertDialog showDropDialog(Activity activity, DialogInterface.OnClickListener onYes,
                                             DialogInterface.OnClickListener onNo, boolean withExit) {
        return Toaster.showDialog(new AlertDialog.Builder(activity)
                .setTitle(R.string.drop_dialog_title)
                .setMessage(withExit ? R.string.drop_dialog_msg_upgrade : R.string.drop_dialog_msg_user)
                .setCancelable(false)
                .setPositiveButton(R.string.btnyes, onYes)
                .setNegativeButton(withExit ? R.string.drop_dialog_exit : R.string.btnno, onNo)
                .create());
    }

    /** Lines in the current basket (the temp order table) that an exit would cancel. */
    public static int getPendingCount() {
        try {
            return new ptc.sfa.new1.Classes.TempOrderTable(ptc.sfa.new1.Classes.AppHelper.getContext()).getAllItems().size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Begins the visit of a customer in the dashboard: the visit start time, customer and place
     * are kept in the user prefs (a visit of the same customer that is already running keeps its
     * start; phone orders get none), then the first screen is shown: the order screen when the
     * visit was entered with "enter and order", else the customer's details with the drawer open.
     */
    public static void start(ptc.sfa.new1.CustomerDashboardActivity activity, int customerId, boolean drawerEnabled, boolean orderByPhone) {
        if (!orderByPhone) {
            String runningFor = ptc.sfa.new1.Classes.AppHelper.getUserString("Enterstore-StartTime_Customer", "-1");
            String started = ptc.sfa.new1.Classes.AppHelper.getUserString("Enterstore-StartTime", "-1");
            if (started.equals("-1") || !runningFor.equals(String.valueOf(customerId))) {
                ptc.sfa.new1.Classes.AppHelper.putUserString("Enterstore-StartTime",
                        new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
                ptc.sfa.new1.Classes.AppHelper.putUserString("Enterstore-StartTime_Customer", String.valueOf(customerId));
                ptc.sfa.new1.Classes.AppHelper.putUserString("Enterstore-StartTime_ReportID", "-1");
                ptc.sfa.new1.Classes.AppHelper.putUserString("Enterstore-StartTime_OrderID", "-1");
                ptc.sfa.new1.Classes.AddressResolver last = ptc.sfa.new1.Classes.GpsLocationHelper.loadLastSavedLocation();
                ptc.sfa.new1.Classes.AppHelper.putUserString("Enterstore-StartTime_location",
                        last != null && last.location != null
                                ? last.location.getLatitude() + "," + last.location.getLongitude() : "-1");
            }
        }
        if (drawerEnabled) {
            activity.showOrderFragment();
        } else {
            activity.showDetailsAndOpenDrawer();
        }
        activity.onStartVisitTimer();
    }

    // ---- work records and the drawer's pages ----

    private static void refuse(Activity activity, int messageRes) {
        Toaster.makeText(activity, activity.getString(messageRes), android.widget.Toast.LENGTH_LONG, -1).show();
    }

    /** A page permission that the server sends in the config table (a company may switch a page off). */
    private static boolean pageAllowed(ptc.sfa.new1.Classes.SettingKey key) {
        return ConfigTable.getBoolean(key.name(), true);
    }

    /**
     * Whether a work record (entering or leaving the company, the work day) may be made now:
     * not while the licence is refused, and not while a store visit is open (the visit must be
     * left first). showMessage: a refusal is told to the person.
     */
    public boolean check(boolean showMessage, Activity activity, int customerId,
                         ptc.sfa.new1.location.LocationCallback callback) {
        int message = 0;
        if (isAccessBlocked())
            message = R.string.access_licence_refused;
        else if (!"-1".equals(AppHelper.getUserString("Enterstore-StartTime", "-1"))
                && !String.valueOf(customerId).equals(AppHelper.getUserString("Enterstore-StartTime_Customer", "-1")))
            message = R.string.access_leave_store_first;
        if (message != 0 && showMessage && activity != null)
            refuse(activity, message);
        return message == 0;
    }

    private static boolean pageOpenable(Activity activity, ptc.sfa.new1.Classes.SettingKey key) {
        if (isAccessBlocked()) {
            refuse(activity, R.string.access_licence_refused);
            return false;
        }
        if (key != null && !pageAllowed(key)) {
            refuse(activity, R.string.access_page_not_allowed);
            return false;
        }
        return true;
    }

    /** Drawer "products": the catalog in show mode (agentCanSeeProductList). */
    public static void checkAccess(ptc.sfa.new1.UserPagenew activity) {
        if (pageOpenable(activity, ptc.sfa.new1.Classes.SettingKey.agentCanSeeProductList)) {
            // the product grid reads the warehouse and order kind from "set", as from an order
            activity.startActivity(new android.content.Intent(activity, ptc.sfa.new1.ProductActivity2.class)
                    .putExtra("fromshowmode", true)
                    .putExtra("set", welriDex.PendingOrder.createFromCurrentOrder(AppHelper.getSession(), false)));
            activity.closeDrawer();
        }
    }

    /** Drawer "reports": the saved reports (agentCanSeeOrderReport). */
    public static void checkFragmentAccess(ptc.sfa.new1.UserPagenew activity, androidx.fragment.app.Fragment current) {
        if (pageOpenable(activity, ptc.sfa.new1.Classes.SettingKey.agentCanSeeOrderReport))
            activity.startActivity(new android.content.Intent(activity, ptc.sfa.new1.Reportlist.class));
    }

    /** Drawer "new report": the report builder (agentCanSeeOrderReport). */
    public static void checkFragmentBack(ptc.sfa.new1.UserPagenew activity, androidx.fragment.app.Fragment current) {
        if (pageOpenable(activity, ptc.sfa.new1.Classes.SettingKey.agentCanSeeOrderReport))
            activity.startActivity(new android.content.Intent(activity, ptc.sfa.new1.ReportGenerator.class)
                    .putExtra("data", new ptc.sfa.new1.Classes.DateRangeFilter()).putExtra("parentid", 1));
    }

    /** Drawer "history": every order of the visitor, also for admins (agentCanSeeOrderReport). */
    public static void checkFragmentForward(ptc.sfa.new1.UserPagenew activity, androidx.fragment.app.Fragment current) {
        if (current instanceof ptc.sfa.new1.OrdersListCustom)
            return;
        if (pageOpenable(activity, ptc.sfa.new1.Classes.SettingKey.agentCanSeeOrderReport)) {
            activity.showFragment(ptc.sfa.new1.OrdersListCustom.newInstance(0));
            activity.setTitleRes(R.string.drawer_history);
            AppHelper.setDrawerShowing(false);
        }
    }

    /** Drawer "orders": the list of orders (agentCanSeeOrderReport); order is the current order settings. */
    public static void checkOrderAccess(ptc.sfa.new1.UserPagenew activity, welriDex.PendingOrder order) {
        if (activity.currentPage instanceof ptc.sfa.new1.OrdersListBasic) {
            activity.closeDrawer();
            return;
        }
        if (pageOpenable(activity, ptc.sfa.new1.Classes.SettingKey.agentCanSeeOrderReport)) {
            activity.showFragment(ptc.sfa.new1.OrdersListBasic.newInstance(0));
            activity.setTitleRes(R.string.drawer_orders);
            AppHelper.setDrawerShowing(false);
            activity.closeDrawer();
        }
    }
}
