/*
 * Runs the main screen shown after login: a navigation drawer beside one fragment container whose
 * page is swapped in under the tag "t", with the shown page tracked in currentPage. onCreate
 * starts store initialisation and session setup off the UI thread, builds the toolbar and drawer,
 * shows the company page and asks VersionChecker for updates, which come back through
 * onUpdateAvailable. onStart binds LocationUpdatesService and asks for location permission, and
 * onResume restores the drawer's open state, menu and header. Every navigation method first checks
 * canTransact and shows a toast instead of navigating when it is false. Two timers, the company
 * visit and the work shift, keep their start times in user preferences under
 * "EnterCompany-StartTime" and "Enterwork-StartTime", where "-1" means not running.
 */
package ptc.sfa.new1;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import gpsTracker.LocationUpdatesService;
import gpsTracker.LocationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import welriDex.DialogHelper;
import welriDex.DontKeepActivityChecker;
import welriDex.PendingOrder;
import welriDex.SyncLauncher;
import welriDex.Toaster;

import app.base.BaseActivity;
import core.ui.forms.FormFragment;
import app.data.FormSubmission;
import jalali.calendar.util.DateHelper;
import ptc.sfa.Tools.LoginSender;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AddressResolver;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.Classes.RequestType;
import ptc.sfa.new1.Classes.SessionSettings;
import ptc.sfa.new1.Classes.VersionChecker;
import ptc.sfa.new1.activity.NewActivityFragment;
import ptc.sfa.new1.access.AccessChecker;
import ptc.sfa.new1.drawer.DrawerMenuListener;
import ptc.sfa.new1.location.LocationCallback;
import ptc.sfa.new1.receiver.ProvidersChangedReceiver;
import ptc.sfa.new1.settings.SettingsActivity;

/**
 * Implements VersionUpdateListener so that the VersionChecker created in onCreate can report its
 * result through onUpdateAvailable.
 */
public class UserPagenew extends BaseActivity implements VersionChecker.VersionUpdateListener {

    /**
     * Key of an intent extra; openMarketIfRequested only checks whether the extra is present,
     * never its value.
     */
    private static final String VERSION_NOTIFICATION_KEY = "verison_notification";
    /**
     * Static, so it is shared by every instance of this screen. Each back press sets it and a
     * handler clears it one second later, which turns a second press inside that window into an
     * exit.
     */
    private static boolean backPressedOnce;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 34;
    private static final String LOG_TAG = "resPoint location";
    /**
     * Shared between threads: the timer thread writes the total seconds of the visit, then the UI
     * runnable reduces it step by step to the seconds part of the display.
     */
    long elapsedSeconds;
    /**
     * True while the company visit timer runs; toggleCompanyEntry starts the timer when it is
     * false and offers to leave when it is true.
     */
    boolean companyEntered;
    /**
     * The page this screen treats as shown. Navigation methods compare its type so that a page
     * already on screen is not added again, and showFragment assigns it before committing.
     */
    public Fragment currentPage;
    Fragment pageFragment;
    public Fragment updateFragment;
    /**
     * The views below stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.tvToolbarTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.navigation_view)
    NavigationView navigationView;
    @BindView(R.id.drawer)
    PTCDrawer dr;
    @BindView(R.id.my_fragmentcontainer)
    LinearLayout myFragmentcontainer;

    /**
     * Null until locationConnection reports the service connected, and null again after a
     * disconnect, so callers check it before use.
     */
    LocationUpdatesService locationService = null;
    private boolean serviceBound = false;

    /**
     * Gate checked by every navigation method; when false they show the update_identifying_pics
     * toast instead of switching pages.
     */
    boolean canTransact = true;

    Intent pendingIntent;
    /**
     * Handed to AccessChecker.checkOrderAccess by openOrderList.
     */
    PendingOrder userData;
    /**
     * Created in setupToolbarAndDrawer and recreated in onResume if still null; refresh rebuilds
     * the drawer items from current preferences.
     */
    DrawerMenuListener menuListener;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy; it stays null when onCreate
     * returns early.
     */
    ProvidersChangedReceiver c_ProvidersChangedReceiver;

    /**
     * Called from onPostResume, so it runs on every resume: it reinitialises the sender listener
     * and stops the shared GPS locator.
     */
    private void resetSession() {
        AppHelper.initSenderListener();
        AppConstants.gpsLocator.stop();
    }

    /**
     * Runs store and module initialisation on a background thread. It returns nothing and this
     * screen never waits for it, so work started in onCreate may overlap it.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            AppHelper.initAllStores();
            AppHelper.initializeModules();
            return null;
        }
    }

    /**
     * True only when fine location is granted; coarse location alone does not count.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs on the background thread started in onCreate and does nothing unless the "ptc.sender"
     * package is installed. It fills SessionSettings from the session store and preferences, with
     * numbers parsed by AppUtils.parseIntOrZero, and then broadcasts the preferences. The result
     * is always true.
     */
    private boolean initUserSession() {
        if (AppHelper.isPackageInstalled(getBaseContext(), "ptc.sender")) {
            SessionSettings data = SessionSettings.load();

            // Inactive settings are filled in full and marked active.
            if (!data.isActive()) {

                data.setActive(true);
                data.setAgentId(AppUtils.parseIntOrZero(AppHelper.getSessionStore().getAgentIdText()));
                data.setServer(AppHelper.getStringPref("ServerAddress", ""));
                data.setCompanyId(AppUtils.parseIntOrZero(AppHelper.getSessionStore().getUserSession().companyId));
                data.setUsername(AppHelper.getSessionStore().getUserSession().userId);
                data.setPassword(AppHelper.getSessionStore().getUserSession().userPassword);
                data.setVersion(AppUtils.parseIntOrZero(AppHelper.getStringPref("LastVersion", "")));
                data.setCompanyId(AppUtils.parseIntOrZero(AppHelper.getSessionStore().getUserSession().companyId));
                data.setDecimalPlaces(AppConfig2.DEFAULT_DECIMAL_PLACES);
                data.setDeliveryForce(AppHelper.isAdminUser());
                AppHelper.sendPrefBroadcast(true);
            } else if (TextUtils.isEmpty(data.getServer()) || TextUtils.isEmpty(data.getSession())) {
                data.setActive(true);
                data.setAgentId(AppUtils.parseIntOrZero(AppHelper.getSessionStore().getAgentIdText()));
                data.setServer(AppHelper.getStringPref("ServerAddress", ""));
                data.setCompanyId(AppUtils.parseIntOrZero(AppHelper.getSessionStore().getUserSession().companyId));
                data.setUsername(AppHelper.getSessionStore().getUserSession().userId);
                data.setPassword(AppHelper.getSessionStore().getUserSession().userPassword);
                data.setVersion(AppUtils.parseIntOrZero(AppHelper.getStringPref("LastVersion", "")));
                data.setCompanyId(AppUtils.parseIntOrZero(AppHelper.getSessionStore().getUserSession().companyId));
                data.setDecimalPlaces(AppConfig2.DEFAULT_DECIMAL_PLACES);
                data.setDeliveryForce(AppHelper.isAdminUser());
                AppHelper.sendPrefBroadcast(true);
            }
        }
        return true;
    }

    /**
     * Replaces the container's content with a CompanyFragment built with the flag true, tags it
     * "t" and adds a back stack entry. currentPage ends up as this new fragment.
     */
    private void showHomeFragment() {
        currentPage = getSupportFragmentManager().findFragmentByTag("t");

        pageFragment = CompanyFragment.newInstance(0, true);
        currentPage = pageFragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.my_fragmentcontainer, pageFragment, "t");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Wires the drawer to the toolbar's navigation button; the two string resources are the
     * toggle's open and close descriptions, and syncState makes the icon match the drawer's
     * current state.
     */
    private void setupToolbarAndDrawer() {
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle abdt = new ActionBarDrawerToggle(this, dr, toolbar,
                R.string.empty_open_order, R.string.all_products);
        abdt.syncState();
        menuListener = new DrawerMenuListener(this, navigationView);
        navigationView.setNavigationItemSelectedListener(menuListener);

        // The title is shown in the custom tvTitle view, and the action bar's own title is blanked
        // so it does not appear beside it.
        tvTitle.setText(getString(R.string.app_name));
        getSupportActionBar().setTitle("");
    }

    /**
     * Stores the flag first, then refreshes, so the rebuilt drawer reads the new value.
     */
    private void hideSettingMenu() {
        AppHelper.putUserBoolean("PREF_HIDE_SETTING_MENU", true);
        menuListener.refresh();
    }

    /**
     * Either path ends in requestPermissions with LOCATION_PERMISSION_REQUEST, and the answer
     * arrives in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(LOG_TAG, "Displaying permission rationale to provide additional context.");

            // An indefinite snackbar stays on screen until its action is tapped, so the request is
            // only made once the user confirms.
            Snackbar.make(
                    findViewById(R.id.drawer),
                    getString(R.string.confirm_permission_msg),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.btnOk, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(UserPagenew.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    LOCATION_PERMISSION_REQUEST);
                        }
                    })
                    .show();
        } else {
            Log.i(LOG_TAG, "Requesting permission");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
        }
    }

    /**
     * Shows the maps install dialog only once, because the flag is written true right after the
     * first display.
     */
    private void showMapsInstallAlert() {
        if (!AppHelper.getUserBoolean("maps_installation_alert", false)) {
            Toaster.showMapsInstallDialog(UserPagenew.this);
            AppHelper.putUserBoolean("maps_installation_alert", true);
        }
    }

    /**
     * The message always holds the new feature text, and a second paragraph is added when Play
     * services are unavailable. In that case the positive button opens the store; otherwise it
     * only dismisses.
     */
    private void showPlayServicesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        boolean playServicesEnabled = LoginSender.isPlayServicesAvailable(this, false);
        String playServicesStatusMessage = getString(R.string.gps_new_feature_added_with_playservice);
        if (!playServicesEnabled) {
            playServicesStatusMessage += "\n\n(" + getString(R.string.gps_new_feature_added_with_no_playservice) + ")";
        }
        builder.setMessage(playServicesStatusMessage);
        builder.setCancelable(false);
        if (!playServicesEnabled) {
            builder.setPositiveButton(getString(R.string.download_google_play), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LoginSender.openPlayStore(UserPagenew.this);
                }
            });
        } else {
            builder.setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        final AlertDialog dialog = builder.create();

        // The show listener turns the button off and starts a five second Timer. Timer callbacks
        // run on their own thread, so the button is re-enabled through runOnUiThread, and the
        // dialog also becomes cancelable only at that point.
        final Activity activity = this;
        // The positive button is enabled only after five seconds
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dI) {
                ((AlertDialog) dI).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                dialog.setCancelable(true);
                            }
                        });
                    }
                }, 1000 * 5);
            }
        });

        Toaster.showDialog(dialog);
    }

    /**
     * Shows the maps alert (once per install flag), then posts a one second delayed read of
     * FIRST_RUN_FIND_ME on the UI thread's handler.
     */
    private void runFirstRunSetup() {
        showMapsInstallAlert();

        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                    public void run() {
                        AppHelper.getUserBoolean("FIRST_RUN_FIND_ME", true);
                    }
                }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on API levels below 19 with the GPS provider off. It broadcasts a GPS enable
     * request and, when the allowed providers string has no "gps", also broadcasts to the system
     * settings widget provider. Any exception is printed and ignored; this runs on the onCreate
     * background thread.
     */
    private void enableGpsIfNeeded() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT < 19 && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
                intent.putExtra("enabled", true);
                sendBroadcast(intent);

                String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                if (!provider.contains("gps")) {
                    Intent poke = new Intent();
                    poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                    poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
                    poke.setData(Uri.parse("3"));
                    sendBroadcast(poke);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as the other page methods: nothing is replaced when the page is already of this
     * type, and otherwise the page is shown and titled when canTransact allows.
     * setDrawerShowing(false) makes onResume keep the drawer closed, and the drawer is closed in
     * every case.
     */
    public void showActivities() {

        if (!(currentPage instanceof NewActivityFragment)) {

            NewActivityFragment ActivitiesFragment = NewActivityFragment.newInstance(0);
            if (canTransact) {
                showFragment(ActivitiesFragment);
                tvTitle.setText(getString(R.string.activities));
                AppHelper.setDrawerShowing(false);
            } else
                Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();

        }
        dr.closeDrawer(Gravity.LEFT);
    }

    /**
     * Follows showActivities, for the visitor dashboard.
     */
    public void showVisitorDashboard() {

        if (!(currentPage instanceof VisitorDashboard)) {

            VisitorDashboard visitorDashboard = VisitorDashboard.newInstance();
            if (canTransact) {
                showFragment(visitorDashboard);
                tvTitle.setText(getString(R.string.activitiesReport));
                AppHelper.setDrawerShowing(false);
            } else
                Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();

        }
        dr.closeDrawer(Gravity.LEFT);
    }

    /**
     * Marks the drawer as showing so that onResume reopens it when the user comes back from the
     * sync screen.
     */
    public void openSyncPage() {
        if (canTransact) {
            AppHelper.setDrawerShowing(true);
            SyncLauncher.start(this);
        } else {
            dr.closeDrawer(Gravity.LEFT);
            Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
        }
    }

    /**
     * Clears FromMap before launching so that onResume, which relaunches CustomerActivity when
     * that flag is true, does not start it a second time on return.
     */
    public void openCustomers() {
        Intent intent = new Intent(getBaseContext(), CustomerActivity.class);
        if (canTransact) {
            AppHelper.putUserBoolean("FromMap", false);
            startActivity(intent);
            AppHelper.setDrawerShowing(true);
        } else
            Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
    }

    /**
     * Leaves the access decision and any navigation to AccessChecker.checkAccess.
     */
    public void openAppPage() {

        if (canTransact) {
            AccessChecker.checkAccess(UserPagenew.this);
        } else {
            Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
        }

    }

    /**
     * Unlike showActivities, the title is set before the fragment is replaced; both happen in the
     * same UI thread step.
     */
    public void showFiles() {

        if (!(currentPage instanceof Bank)) {

            Bank filesFragment = new Bank();
            if (canTransact) {
                tvTitle.setText(getString(R.string.files));
                showFragment(filesFragment);
                AppHelper.setDrawerShowing(false);
            } else
                Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
        }

        dr.closeDrawer(Gravity.LEFT);
    }

    /**
     * Opens the forms page with FormSubmission.DEFAULT unless a FormFragment is already current.
     */
    public void showForms() {

        if (!(currentPage instanceof FormFragment)) {

            Fragment formFragment = FormFragment.newInstance(0, FormSubmission.DEFAULT);
            if (canTransact) {
                tvTitle.setText(getString(R.string.forms));
                showFragment(formFragment);
                AppHelper.setDrawerShowing(false);
            } else
                Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
        }
        dr.closeDrawer(Gravity.LEFT);
    }

    /**
     * Passes the current page to AccessChecker, which decides what to show; the drawer is closed
     * whether or not the check ran.
     */
    public void checkPageAccess() {

        if (canTransact) {
            AccessChecker.checkFragmentAccess(this, currentPage);
        } else {
            Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
        }

        dr.closeDrawer(Gravity.LEFT);
    }

    /**
     * Same gating as checkPageAccess, delegating to checkFragmentBack.
     */
    public void checkPageBack() {

        if (canTransact) {
            AccessChecker.checkFragmentBack(this, currentPage);
        } else {
            Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
        }
        dr.closeDrawer(Gravity.LEFT);
    }

    /**
     * Same gating as checkPageAccess, delegating to checkFragmentForward.
     */
    public void openHistory() {

        if (canTransact) {
            AccessChecker.checkFragmentForward(this, currentPage);
        } else {
            Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
        }

        dr.closeDrawer(Gravity.LEFT);
    }

    /**
     * Unlike the other gated methods, this one leaves the drawer as it is in both branches.
     */
    public void openOrderList() {
        if (canTransact) {
            AccessChecker.checkOrderAccess(UserPagenew.this, userData);
        } else {
            Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
        }
        
    }

    /**
     * Follows showActivities, for the target report page.
     */
    public void showTargetReport() {
        if (!(currentPage instanceof TargetReportFragment)) {
            TargetReportFragment targetReportFragment = TargetReportFragment.newInstance();

            if (canTransact) {
                showFragment(targetReportFragment);
                tvTitle.setText(getString(R.string.targetReport));
                AppHelper.setDrawerShowing(false);
            } else
                Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
        }
        dr.closeDrawer(Gravity.LEFT);
    }

    /**
     * Builds a new UpdateFragment on each call, even when one is already shown, and keeps it in
     * updateFragment. The drawer is closed first, and the drawer showing flag is cleared even when
     * canTransact blocks the switch.
     */
    public void showUpdate() {
        dr.closeDrawer(Gravity.LEFT);

        updateFragment = new UpdateFragment();
        if (canTransact) {
            tvTitle.setText(getString(R.string.update));
            showFragment(updateFragment);
        }else {
            Toaster.makeToast(this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
        }

        AppHelper.setDrawerShowing(false);
    }

    /**
     * Used directly and through refreshMenuRunnable, which onResume posts with a delay.
     */
    public void refreshMenu() {
        menuListener.refresh();
    }

    /**
     * Posted 200 ms after each onResume. Any exception from the refresh is swallowed so a failed
     * menu rebuild cannot end the activity.
     */
    Runnable refreshMenuRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                refreshMenu();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Same as showHomeFragment, but builds the CompanyFragment with the flag false.
     */
    public void showHomeFragmentAlt() {
        currentPage = getSupportFragmentManager().findFragmentByTag("t");

        pageFragment = CompanyFragment.newInstance(0, false);
        currentPage = pageFragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.my_fragmentcontainer, pageFragment, "t");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openDrawer() {
        dr.openDrawer(Gravity.LEFT);
    }

    /**
     * Reloads the type list from the delivery status filter, then picks the selection: an empty
     * list or two or more entries select RequestType.Request, and exactly one entry selects that
     * entry. Each step has its own catch, so a failed reload leaves the old list in place for the
     * choice. The returned PendingOrder carries the order type manager's checksum.
     */
    public PendingOrder collectSessionData() {
        try {
            AppHelper.getOrderTypeManager().typeList = AppHelper.getOrderTypeManager().getDeliveryStatusFilter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (AppHelper.getOrderTypeManager().typeList.size() == 0) {
                AppHelper.getOrderTypeManager().selectAnbar(RequestType.Request);
            } else if (AppHelper.getOrderTypeManager().typeList.size() == 1) {
                AppHelper.getOrderTypeManager().selectAnbar(AppHelper.getOrderTypeManager().typeList.get(0));
            } else {
                AppHelper.getOrderTypeManager().selectAnbar(RequestType.Request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pending-cache hand-over (inventory store to user and basket stores) named stores
        // that no class in the tree provides; the order settings below are what callers use.


        PendingOrder pendingOrder = new PendingOrder();
        pendingOrder.data = AppHelper.getOrderTypeManager().computeChecksum();
        return pendingOrder;
    }

    /**
     * Runs once a second on the executor thread while a company visit is on. It takes the stored
     * start time from the PREF_USER preferences, with a fixed fallback timestamp, and formats then
     * reparses the current time so both dates have whole seconds. It then puts the elapsed time
     * into the drawer item's title as HH:MM:SS.
     */
    private Runnable elapsedTimeUpdater = new Runnable() {

        @Override
        public void run() {

            SharedPreferences settings = getBaseContext().getSharedPreferences("PREF_USER", 0);

            Date startDate = null;
            Date endDate = null;

            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
            try {
                startDate = simpleDateFormat.parse(settings.getString("EnterCompany-StartTime", "2000-01-01 00:00:00"));
                endDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));

            } catch (ParseException e) {
                e.printStackTrace();

            }
            long duration = endDate.getTime() - startDate.getTime();
            // Example: a duration of 3,725,000 ms gives 3725 s; the UI step then gets 1 hour,
            // leaving 125, then 2 minutes, leaving 5, and shows "01:02:05".
            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(duration);
            elapsedSeconds = diffInSec;
            // Menu titles must change on the UI thread; toggleCompanyEntry later reads this title
            // back as the elapsed text.
            UserPagenew.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    long hours = elapsedSeconds / 3600;
                    elapsedSeconds = elapsedSeconds % 3600;
                    long minutes = elapsedSeconds / 60;
                    elapsedSeconds = elapsedSeconds % 60;
                    navigationView.getMenu().findItem(R.id.menu_CompanyEnter).setTitle(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes,
                            elapsedSeconds));
                }
            });
        }
    };

    /**
     * Created anew each time a visit starts in toggleCompanyEntry, and shut down by leaveCompany,
     * by onResume once the stored start time is "-1", and by onDestroy.
     */
    private ScheduledExecutorService executor = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // DialogHelper fills the options menu before the superclass result is returned.
        DialogHelper.setupMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unlocks rotation only on large screens while AppConstants.sleepFlag is false; otherwise
     * whatever orientation was requested before is kept. Runs on every onStart.
     */
    public void applyOrientation() {
        if (AppHelper.hasLargeScreen(getBaseContext()) && !(AppConstants.sleepFlag)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Called on every onResume. It first loads the agent's "vis-<agentId>.jpg" avatar from the
     * base path through the service manager's image loader. If that throws, the file is decoded by
     * hand, with the bundled vis drawable used when the file is missing or cannot be decoded. It
     * then attaches the header's click handlers and fills in the user name and version text.
     */
    public void setupNavigationHeader() {

        try {
            IorderApplication.getServiceManager(this).displayImage("file://" + AppConfig.getBasePath() + "vis-" + AppHelper.getSessionStore().getAgentIdText() + ".jpg", (CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.avatar));
        } catch (Exception e) {
            e.printStackTrace();
            Bitmap bitmap;

            String path = AppConfig.getBasePath() + "vis-" + AppHelper.getSessionStore().getAgentIdText() + ".jpg";

            if (new File(path).exists()) {
                try {

                    BitmapFactory.Options options;
                    options = new BitmapFactory.Options();
                    // The bounds-only pass reads the image size without allocating pixels, so the
                    // sample size can be chosen before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int origW = options.outWidth;
                    int origH = options.outHeight;

                    // Scales toward about 100 px on the shorter side: an 800x600 image gives
                    // min(8, 6) = 6 and decodes at about 133x100. Images under 100 px give 0,
                    // which BitmapFactory handles the same as 1.
                    int inSampleSize = Math.min(origW / 100, origH / 100);

                    options.inJustDecodeBounds = false;

                    options.inSampleSize = inSampleSize;
                    options.inPurgeable = true;

                    bitmap = BitmapFactory.decodeFile(path, options);

                } catch (Exception e2) {
                    e2.printStackTrace();
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vis);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vis);
            }

            // If setting the bitmap fails, the drawable resource is tried directly as a last
            // fallback.
            try {
                ((CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.avatar)).setImageBitmap(bitmap);
            } catch (Exception ee) {
                ee.printStackTrace();

                try {
                    ((CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.avatar)).setImageResource(R.drawable.vis);
                } catch (Exception eee) {
                    eee.printStackTrace();
                }

            }

        }

        try {
            // Tapping the header opens the visitor picture page under the same canTransact gate,
            // skipped when that page is already current; the drawer closes either way.
            navigationView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!(currentPage instanceof VisitorPicFragment)) {

                        VisitorPicFragment fragmentAnnounceSetting = VisitorPicFragment.newInstance();

                        if (canTransact) {
                            showFragment(fragmentAnnounceSetting);
                            AppHelper.setDrawerShowing(false);
                            tvTitle.setText(getString(R.string.visitor_pic));
                        }else {
                            Toaster.makeToast(UserPagenew.this, getString(R.string.update_identifying_pics), Toast.LENGTH_SHORT, -1).show();
                        }
                    }


                    dr.closeDrawer(Gravity.LEFT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The settings icon goes straight to SettingsActivity, since openSettings(false) skips
            // the notice dialog.
            navigationView.getHeaderView(0).findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.username)).setText(AppHelper.getSessionStore().getDisplayName());
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_version)).setText("5.19.7");

        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_version)).setTypeface(null);

    }

    /**
     * Delegates to AppHelper.resetHelpFlagsTrue.
     */
    public void flushPrefs() {
        AppHelper.resetHelpFlagsTrue();
    }

    /**
     * Reacts only to the settings request code and only while AppConfig2.requiresSettingsResult is
     * set. Incomplete setup sends the user to the home page. Otherwise a stored
     * SECOND_REQUEST_CODE response is reset to 0, and a shown UpdateFragment has the views inside
     * its scrollView1 disabled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == AppUtils.settingsRequestCode) {
            if (AppConfig2.requiresSettingsResult) {
                    if (!AppConfig2.isSetupComplete(this)) {
                        AppUtils.goToHomePage(this);
                    } else {
                        if (AppConfig.getLastResponseCode() == AppConfig.SECOND_REQUEST_CODE) {
                            AppConfig.setLastResponseCode(0);
                            Log.d("lastResponseCode set", "0   place1");
                        }
                        if (currentPage instanceof UpdateFragment) {
                            ((UpdateFragment) currentPage).setEnabledRecursive((ViewGroup) ((UpdateFragment) currentPage).contentView.findViewById(R.id.scrollView1), false);
                        }
                    }
            }
        }


    }

    /**
     * On entry the start time is stored only when none is saved ("-1"), so a visit started earlier
     * keeps its original start. The executor ticks elapsedTimeUpdater with no initial delay and
     * one second between runs. On a second call a dialog quotes the displayed elapsed time; yes
     * calls leaveCompany and no leaves the timer running.
     */
    public void toggleCompanyEntry() {
        if (!companyEntered) {
            if (AppHelper.getStringPref("EnterCompany-StartTime", "-1").equals("-1")) {
                AppHelper.putUserString("EnterCompany-StartTime", AppHelper.imageLoader.now());

            }
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleWithFixedDelay(elapsedTimeUpdater, 0, 1, TimeUnit.SECONDS);
            companyEntered = true;
        } else {
            String elapsed = navigationView.getMenu().findItem(R.id.menu_CompanyEnter).getTitle().toString();
            String message = getString(R.string.you) + elapsed + getString(R.string.were_at_company);
            AlertDialog alert = new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.btnyes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    leaveCompany();
                }
            }).setNegativeButton(getString(R.string.btnno), null).create();
            Toaster.showDialog(alert);
        }
    }

    /**
     * The first press only toggles the drawer: an open drawer is closed with an exit hint, a
     * closed one is opened. A second press within one second sets the debug flag, stores
     * isUserpagebacked as "0" when pref_lock is on and "1" otherwise, and finishes. Every press
     * schedules the one second reset.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            AppConfig.isDebugMode = true;
            if (AppHelper.getPrefBoolean("pref_lock", false)) {
                AppHelper.putUserString("isUserpagebacked", "0");
            } else {
                AppHelper.putUserString("isUserpagebacked", "1");
            }
            finish();
        } else {
            if (dr.isDrawerOpen(Gravity.LEFT)) {
                dr.closeDrawer(Gravity.LEFT);
                Toast.makeText(getBaseContext(), getString(R.string.t_back_to_exit), Toast.LENGTH_SHORT).show();
            } else {
                dr.openDrawer(Gravity.LEFT);
            }

        }
        backPressedOnce = true;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                backPressedOnce = false;
            }
        }, 1000);
    }

    /**
     * The layout and binding must come before any view use. A restored instance returns early
     * unless recreateOnRestore is set, so the drawer listener, home page, receiver and other setup
     * below are skipped in that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_page);
        ButterKnife.bind(this);

        if (savedInstanceState != null && !recreateOnRestore) {
            return;
        }

        // InitTask and the thread below run at the same time, with no ordering between them.
        new InitTask().execute();

        // Session setup, the DontKeepActivityChecker, the sync flag (true only when isLogin equals
        // "1") and the GPS check run off the UI thread. A missing or malformed isLogin leaves the
        // sync flag unchanged because the exception is swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initUserSession();

                new DontKeepActivityChecker(getBaseContext());

                if (AppHelper.getSessionStore().getUserSession() != null)
                    try {
                        AppConfig.isSyncEnabled = AppHelper.getSessionStore().getUserSession().isLogin.equals("1");
                    } catch (Exception e) {
                    }

                if (AppHelper.getSessionStore().getUserSession() != null && AppConfig.isFirstRun) {
                    AppConfig.isFirstRun = false;
                }

                enableGpsIfNeeded();
            }

        }).start();


        // The drawer must exist before showHomeFragment and the menu title updates below. The
        // version check reports later through onUpdateAvailable.
        setupToolbarAndDrawer();
        new VersionChecker(this, this).requestVersionCheck();
        AppHelper.putUserBoolean("openinorder", false);
        showHomeFragment();
        openMarketIfRequested();

        try {
            // The flag defaults to true, so the work order store is cleared once and the flag is
            // then written false; a failure is only printed.
            if (AppHelper.getUserBoolean("qqqqqqjjjjjjjjaaaaaa", true)) {
                AppHelper.getWorkOrderStore().clearAll();
                AppHelper.putUserBoolean("qqqqqqjjjjjjjjaaaaaa", false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        runFirstRunSetup();

        // The drawer menu is built fresh from resources, so a shift still running from before has
        // its item retitled to the exit action here.
        if (!AppHelper.getStringPref("Enterwork-StartTime", "-1").equals("-1")) {
            navigationView.getMenu().findItem(R.id.menu_StartWork).setTitle(R.string.WorkExit);
        }

        // Asks here only while location updates are being requested; onStart also asks whenever
        // the permission is missing.
        if (LocationUtils.isRequestingLocationUpdates(UserPagenew.this)) {
            if (!hasLocationPermission()) {
                requestLocationPermission();
            }
        }

        // Provider changes are delivered to ProvidersChangedReceiver for as long as this
        // registration lasts; onDestroy ends it.
        String ACTION_PROVIDERS_CHANGED = "android.location.PROVIDERS_CHANGED";
        // The filter also carries the default category; existing comments explain how long the
        // registration lasts.
        IntentFilter c_IntentFilter = new IntentFilter(ACTION_PROVIDERS_CHANGED);
        c_IntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        c_ProvidersChangedReceiver = new ProvidersChangedReceiver();
        registerReceiver(c_ProvidersChangedReceiver, c_IntentFilter);

    }

    /**
     * The hardware menu key opens or closes the drawer, and the event still goes on to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {
            if (dr.isDrawerOpen(Gravity.LEFT))
                dr.closeDrawer(Gravity.LEFT);
            else if (!dr.isDrawerOpen(Gravity.LEFT))
                dr.openDrawer(Gravity.LEFT);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the container's fragment as retained across configuration changes. An empty container
     * gives null, and the resulting exception is printed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.my_fragmentcontainer);
            fragment.setRetainInstance(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs after every onResume: fonts are applied, a non-terminating broadcast is sent, the
     * sender session is reset and customer fields are reloaded.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppHelper.applyTasviehFonts();
        AppHelper.broadcastTerminate(false);
        resetSession();
        AppHelper.getCustomerFieldStore().refresh();
    }

    /**
     * Only the location request code is handled. A grant starts updates on the bound service, and
     * a denial shows a snackbar whose action opens this app's details page in system settings,
     * where the permission can be turned on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i(LOG_TAG, "onRequestPermissionResult");
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(LOG_TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                locationService.requestLocationUpdates();

            } else {
                // Permission denied.

                Snackbar.make(
                        findViewById(R.id.drawer),
                        getString(R.string.confirm_permission_msg),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        "ptc.sfa.enterprise", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * A stored start time of "-1" means the visit ended while this screen was away, so the timer
     * is stopped and the item's title reset. A true FromMap flag is cleared and CustomerActivity
     * started once. A current activities page gets the stored activity type, -1 when none is
     * saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppHelper.getStringPref("EnterCompany-StartTime", "-1").equals("-1")) {
            try {
                if (executor != null)
                    executor.shutdown();
            } catch (Exception ex) {
            }
            companyEntered = false;
            navigationView.getMenu().findItem(R.id.menu_CompanyEnter).setTitle(R.string.companyEnter);
        }

        if (AppHelper.getUserBoolean("FromMap", false)) {
            AppHelper.putUserBoolean("FromMap", false);
            startActivity(new Intent(getBaseContext(), CustomerActivity.class));
            AppHelper.setDrawerShowing(true);
        }


        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.my_fragmentcontainer);
            fragment.getRetainInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (currentPage instanceof NewActivityFragment) {
                int selectedtype = AppHelper.getPrefInt("activity_type_selected_key", -1);
                ((NewActivityFragment) currentPage).setActivityType(selectedtype);
            }
        } catch (Exception ex) {
        }

        // Restores the drawer to the state the last navigation chose: methods that launch other
        // screens mark it showing, and page switches mark it hidden.
        if (AppHelper.isDrawerShowing()) {
            dr.openDrawer(Gravity.LEFT);
        } else {
            dr.closeDrawer(Gravity.LEFT);
        }

        // The listener is reconnected on each resume and told the current page. The menu refresh
        // waits 200 ms through refreshMenuRunnable, and the header is rebuilt after that is
        // posted.
        if (menuListener == null)
            menuListener = new DrawerMenuListener(this, navigationView);
        navigationView.setNavigationItemSelectedListener(menuListener);
        menuListener.setCurrentFragment(currentPage);
        Handler handler = new Handler();
        handler.postDelayed(refreshMenuRunnable, 200);
        setupNavigationHeader();

    }

    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed. The connection arrives
     * asynchronously, so updates are requested one second later and only if the service has
     * connected by then. Without permission the request flow starts instead.
     */
    @Override
    protected void onStart() {

        super.onStart();

        applyOrientation();

        AppHelper.checkSenderInterval();

        Intent intent = new Intent(this, LocationUpdatesService.class);
        bindService(intent, locationConnection, BIND_AUTO_CREATE);

        if (hasLocationPermission()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (locationService != null) {
                        locationService.requestLocationUpdates();
                    }
                }
            }, 1000);
        } else {
            requestLocationPermission();
        }

    }

    /**
     * The terminate broadcast is sent only when canTransact is true. Unbinding is guarded by
     * serviceBound, which the connection callback sets, so an unfinished bind is not undone.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (canTransact)
            AppHelper.broadcastTerminate(false);

        if (serviceBound) {
            unbindService(locationConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early on restore and registered nothing.
        if (c_ProvidersChangedReceiver != null)
            unregisterReceiver(c_ProvidersChangedReceiver);
        // The company visit timer ticks into this screen; its start time stays stored.
        if (executor != null)
            executor.shutdown();
        super.onDestroy();
    }

    /**
     * Copies an asset to a file path in 1 KB chunks until read returns 0 or less, then shows "OK".
     * A missing asset or output path, or any other I/O error, shows the exception message.
     */
    private void copyAsset(String inputFileName, String outPutFileName) {

        AssetManager assetManager = getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {

            in = assetManager.open(inputFileName);
            out = new FileOutputStream(outPutFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.close();
            out = null;
            Toast.makeText(getBaseContext(), "OK", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException fnfe) {
            Toast.makeText(getBaseContext(), "" + fnfe.getMessage(), Toast.LENGTH_SHORT).show();
            fnfe.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.v("TAG", "ioexeption");
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the version notification extra is present. It opens the store app's page for
     * this package and falls back to the web store page when no app handles market links; other
     * exceptions are logged.
     */
    public void openMarketIfRequested() {
        try {
            if (getIntent().hasExtra(VERSION_NOTIFICATION_KEY)) {
                final String appPackageName = this.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        } catch (Exception ex) {
            Log.d("error", ex.getMessage());
        }
    }

    public void closeDrawer() {
        dr.closeDrawer(Gravity.LEFT);
    }

    /**
     * Expects the executor created by toggleCompanyEntry; the callers in this class reach it only
     * while companyEntered is true. The activity is saved with the stored start time before that
     * time is reset to "-1", because saveActivity reads it first.
     */
    public void leaveCompany() {
        AppHelper.getWorkOrderStore().accessChecker.check(true, this, 0, null);
        executor.shutdown();
        companyEntered = false;
        AppHelper.getWorkOrderStore().saveActivity(0, getString(R.string.entrance_company), AppHelper.getStringPref("EnterCompany-StartTime", "-1"), AppHelper.imageLoader.now(), ActivityType.EnterCompany);
        AppHelper.putUserString("EnterCompany-StartTime", "-1");
        navigationView.getMenu().findItem(R.id.menu_CompanyEnter).setTitle(R.string.companyEnter);
    }

    /**
     * Only when the access check passes is the activity recorded and the toggle called. If a visit
     * is already on, the toggle shows the leave confirmation instead of starting a new one.
     */
    public void enterCompany() {
        if (AppHelper.getWorkOrderStore().accessChecker.check(true, this, 0, null)) {
            Toaster.recordActivity(ActivityType.EnterCompany, 0);
            toggleCompanyEntry();
        }
    }

    /**
     * Handles only an exact UpdateFragment, since getClass is compared rather than instanceof. Its
     * load and save tasks are cancelled with interruption if running, and sleepFlag is cleared so
     * applyOrientation may unlock rotation again.
     */
    public void cancelFragmentTasks() {
        if (currentPage == null)
            return;
        if (currentPage.getClass() == UpdateFragment.class) {
            UpdateFragment fragment = (UpdateFragment) currentPage;
            if (fragment.loadTask != null) {
                if (fragment.loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    fragment.loadTask.cancel(true);
                }
            }
            if (fragment.saveTask != null) {
                if (fragment.saveTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    fragment.saveTask.cancel(true);
                }
            }
            AppConstants.sleepFlag = false;
        }
    }

    /**
     * Marks the page as backed out, opens HomePage with login false and finishes this screen.
     */
    public void openHomePage() {
        AppHelper.putUserString("isUserpagebacked", "1");
        AppConfig.isDebugMode = true;
        startActivity(new Intent(this, HomePage.class).putExtra("login", false));
        finish();
    }

    /**
     * currentPage is set before the commit, so type checks see the new page at once. An
     * UpdateFragment keeps the current orientation while every other page unlocks it. Every page
     * shares the tag "t" and adds a back stack entry.
     */
    public void showFragment(Fragment fragment) {
        currentPage = fragment;
        if (!currentPage.getClass().equals(UpdateFragment.class))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(R.id.my_fragmentcontainer, fragment, "t");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * With true a notice about the moved settings item is shown, and its OK hides the settings
     * menu; with false SettingsActivity opens directly. Both paths mark the drawer as showing so
     * onResume reopens it.
     */
    public void openSettings(boolean alertDialog) {
        if (alertDialog) {
            AlertDialog dialog = new AlertDialog.Builder(UserPagenew.this)
                    .setMessage(R.string.msg_setting_menu_position_changed)
                    .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideSettingMenu();
                        }
                    }).setCancelable(false)
                    .create();
            Toaster.showDialog(dialog);
        } else {
            startActivity(new Intent(UserPagenew.this, SettingsActivity.class));
        }
        AppHelper.setDrawerShowing(true);
    }

    /**
     * Sets the title from a resource id; pages can call it to set the shared toolbar title.
     */
    public void setTitleRes(@StringRes int resId) {
        tvTitle.setText(resId);
    }

    /**
     * An updateType of -1 shows nothing. Types 0 and 1 both open a cancellable dialog, other
     * values do nothing, and exceptions thrown while showing are ignored.
     */
    @Override
    public void onUpdateAvailable(int latestVersion, int currentVersion, int updateType, String directLink) {
        if (updateType != -1) {
            try {
                if (updateType == 0) {
                    showUpdateDialog(latestVersion, currentVersion, true, directLink);
                } else if (updateType == 1) {
                    showUpdateDialog(latestVersion, currentVersion, true, directLink);
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    /**
     * The message is filled with the current version first and the latest second. A cancellable
     * dialog offers market and cancel; otherwise it offers market and an exit that opens the home
     * page, and the later setCancelable(false) overrides the earlier true.
     */
    public void showUpdateDialog(final int latestVersion, final int currentVersion, boolean cancellable, final String directLink) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The market button opens the app's store page (its web page when no store app is installed).
        DialogInterface.OnClickListener openMarket = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        };

        if (cancellable) {
            builder.setMessage(String.format(Locale.US, getString(R.string.msg_version_is_not_updated),
                    "" + currentVersion, "" + latestVersion));
            builder.setPositiveButton(getString(R.string.download_from_market), openMarket)
                    .setCancelable(true);

            builder.setNegativeButton(R.string.btncancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setMessage(String.format(Locale.US, getString(R.string.msg_version_is_not_updated),
                    "" + currentVersion, "" + latestVersion))
                    .setPositiveButton(getString(R.string.download_from_market), openMarket)
                    .setCancelable(true);

            builder.setNeutralButton(R.string.btnexit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openHomePage();
                }
            });
            builder.setCancelable(false);
        }
        // An alert dialog has one neutral button, so a non-empty direct link replaces the exit
        // button in the non-cancellable case.
        if (directLink != null && !directLink.equals("")) {
            builder.setNeutralButton(R.string.download_via_direct_link, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        AppUtils.downloadUpdate(UserPagenew.this, directLink, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        Toaster.showDialog(dialog);
    }

    /**
     * Connection callbacks keep locationService and serviceBound in step. onServiceDisconnected
     * covers an unexpected loss, and onStop clears the flag itself when it unbinds.
     */
    private final ServiceConnection locationConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            locationService = ((LocationUpdatesService.LocalBinder) service).getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            locationService = null;
            serviceBound = false;
        }
    };

    /**
     * With a callback the current location is requested first; if none is found and
     * AppConfig2.strictLocation is set, nothing changes. With no shift running, the exit title and
     * start time are stored and a running company visit is ended. Otherwise the shift is closed,
     * as described below.
     */
    public void toggleWork(LocationCallback callback) {
        Location currentLocation = null;
        if (callback != null) {
            currentLocation = GpsLocationHelper.requestLocation(UserPagenew.this, 0, true, callback);
            if (currentLocation == null && AppConfig2.strictLocation)
                return;
        }

        if (AppHelper.getStringPref("Enterwork-StartTime", "-1").equals("-1")) {
            navigationView.getMenu().findItem(R.id.menu_StartWork).setTitle(R.string.WorkExit);
            AppHelper.putUserString("Enterwork-StartTime", AppHelper.imageLoader.now());
            if (companyEntered) {
                leaveCompany();
            }
        } else {
            // Closing needs the access check to pass. The record gets the location, or "0"
            // coordinates when there is none, takes the stored start time and the current time, is
            // saved, and the duration is shown. The start time is reset to "-1" only after these
            // reads use it.
            boolean readOnly = true;
            if (!AppHelper.getWorkOrderStore().accessChecker.check(readOnly, UserPagenew.this, 0, null))
                return;
            navigationView.getMenu().findItem(R.id.menu_StartWork).setTitle(R.string.WorkEnter);
            // finishedAt is used only for the duration in the message; the record's end time comes
            // from imageLoader.now().
            String finishedAt = AppHelper.getDateFormat().format(new Date());
            ExitRecord workEnterRecord = new ExitRecord(0, 0, ActivityType.EnterWork.getCode(), getString(R.string.work_hour));
            if (currentLocation != null) {
                AddressResolver addressResolver = new AddressResolver(currentLocation);
                workEnterRecord.longitude = String.valueOf(currentLocation.getLongitude());
                workEnterRecord.latitude = String.valueOf(currentLocation.getLatitude());
                workEnterRecord.deviceLog = addressResolver.getDeviceLog();
            } else {
                workEnterRecord.longitude = "0";
                workEnterRecord.latitude = "0";
            }
            workEnterRecord.startDate = AppHelper.getStringPref("Enterwork-StartTime", "-1");
            workEnterRecord.endDate = AppHelper.imageLoader.now();
            AppHelper.getWorkOrderStore().saveRecord(workEnterRecord);
            Toaster.showMessage(this, getString(R.string.worktimemsg) + "       " + DateHelper.formatDuration(AppHelper.getStringPref("Enterwork-StartTime", "-1"), finishedAt));
            AppHelper.putUserString("Enterwork-StartTime", "-1");
        }
    }
}
