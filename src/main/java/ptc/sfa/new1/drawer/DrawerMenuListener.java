/*
 * Drawer listener for the main screen. It casts the given activity to UserPagenew and calls that
 * page's methods for each item. After any handled selection it runs refresh(). refresh() reapplies
 * the visibility that the user pref and the company settings allow, and it checks only the item of
 * the page in front. That page is the fragment given to setCurrentFragment, or the activity's
 * currentPage while none has been given. So setCurrentFragment should follow page changes for the
 * mark to stay right.
 */
package ptc.sfa.new1.drawer;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import core.ui.forms.FormFragment;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.CompanyFragment;
import ptc.sfa.new1.OrdersListBasic;
import ptc.sfa.new1.OrdersListCustom;
import ptc.sfa.new1.UpdateFragment;
import ptc.sfa.new1.UserPagenew;
import ptc.sfa.new1.VisitorDashboard;
import ptc.sfa.new1.activity.NewActivityFragment;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.ConfigTable;
import ptc.sfa.new1.Classes.SettingKey;
import ptc.sfa.new1.location.LocationCallback;
import ptc.sfa.new1.tasvieh.ChequeReviewActivity;
import ptc.sfa.new1.tasvieh.DeliverTasviehClientActivity;
import welriDex.Toaster;

/**
 * The main screen's drawer menu: each item calls the page method of {@link UserPagenew}; refresh()
 * shows the items that the company's settings allow and marks the page in front.
 */
public class DrawerMenuListener implements NavigationView.OnNavigationItemSelectedListener {
    private final UserPagenew activity;
    private final NavigationView navigationView;
    /**
     * Null until setCurrentFragment is called; while null, currentItemId falls back to the
     * activity's currentPage.
     */
    private Fragment currentFragment;

    public DrawerMenuListener(Activity activity, NavigationView navigationView) {
        // Any activity other than UserPagenew fails here with a ClassCastException.
        this.activity = (UserPagenew) activity;
        this.navigationView = navigationView;
    }

    /** The page now in front, so that its item is marked. */
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    private static void show(Menu menu, int id, boolean visible) {
        // Items missing from the menu are skipped instead of failing.
        MenuItem item = menu.findItem(id);
        if (item != null)
            item.setVisible(visible);
    }

    /** Shows the items the settings allow and marks the current page's item. */
    public void refresh() {
        Menu menu = navigationView.getMenu();
        // The settings item is hidden only when the user pref is true; with the pref absent it
        // shows.
        show(menu, R.id.menu_settings, !AppHelper.getUserBoolean("PREF_HIDE_SETTING_MENU", false));
        // Enter company and start work show by default when the setting is absent. The target item
        // stays hidden unless enableFeatTarget is set.
        show(menu, R.id.menu_CompanyEnter, ConfigTable.getBoolean(SettingKey.ShowEnterCompany.name(), true));
        show(menu, R.id.menu_StartWork, ConfigTable.getBoolean(SettingKey.ShowEnterWork.name(), true));
        show(menu, R.id.menu_target, ConfigTable.getBoolean(SettingKey.enableFeatTarget.name(), false));
        int checked = currentItemId();
        // Every item is set, so the previous mark is cleared. When currentItemId gives 0, no
        // resource id matches and nothing is checked.
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setChecked(menu.getItem(i).getItemId() == checked);
    }

    private int currentItemId() {
        // The first matching type wins, so a page that is an instance of several listed classes
        // gets the earlier item.
        Fragment page = currentFragment != null ? currentFragment : activity.currentPage;
        if (page instanceof CompanyFragment)
            return R.id.menu_home;
        if (page instanceof NewActivityFragment)
            return R.id.menu_activities;
        if (page instanceof VisitorDashboard)
            return R.id.menu_visitor_dashboard;
        if (page instanceof OrdersListCustom)
            return R.id.menu_history;
        if (page instanceof OrdersListBasic)
            return R.id.menu_orders;
        if (page instanceof FormFragment)
            return R.id.menu_forms;
        if (page instanceof UpdateFragment)
            return R.id.menu_update;
        // Pages not listed here leave every item unchecked.
        return 0;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Home alone sets the title and closes the drawer here. The other items leave that to the
        // page method they call.
        if (id == R.id.menu_home) {
            activity.showHomeFragmentAlt();
            activity.setTitleRes(R.string.app_name);
            activity.closeDrawer();
        } else if (id == R.id.menu_activities) {
            activity.showActivities();
        } else if (id == R.id.menu_visitor_dashboard) {
            activity.showVisitorDashboard();
        } else if (id == R.id.menu_sync) {
            activity.openSyncPage();
        } else if (id == R.id.menu_customers) {
            activity.openCustomers();
        } else if (id == R.id.menu_products) {
            activity.openAppPage();
        } else if (id == R.id.menu_orders) {
            activity.openOrderList();
        } else if (id == R.id.menu_history) {
            activity.openHistory();
        } else if (id == R.id.menu_cheque_review) {
            // The drawer is closed before the separate activity starts.
            activity.closeDrawer();
            activity.startActivity(new Intent(activity, ChequeReviewActivity.class));
        } else if (id == R.id.menu_deliver_tasvieh) {
            activity.closeDrawer();
            activity.startActivity(new Intent(activity, DeliverTasviehClientActivity.class));
        } else if (id == R.id.menu_reports) {
            activity.checkPageAccess();
        } else if (id == R.id.menu_report_builder) {
            activity.checkPageBack();
        } else if (id == R.id.menu_forms) {
            activity.showForms();
        } else if (id == R.id.menu_files) {
            activity.showFiles();
        } else if (id == R.id.menu_target) {
            activity.showTargetReport();
        } else if (id == R.id.menu_update) {
            activity.showUpdate();
        } else if (id == R.id.menu_CompanyEnter) {
            activity.enterCompany();
        } else if (id == R.id.menu_StartWork) {
            // toggleWork gets a callback that only toasts. A found fix gives the success text, and
            // an error gives the not-found text.
            activity.toggleWork(new LocationCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onLocationFound(Location location) {
                    Toaster.makeText(activity, activity.getString(R.string.drawer_location_found), Toast.LENGTH_SHORT, 1).show();
                }

                @Override
                public void onError(Throwable exception) {
                    Toaster.makeText(activity, activity.getString(R.string.t_err_notfound_location), Toast.LENGTH_SHORT, -1).show();
                }
            });
        } else if (id == R.id.menu_settings) {
            activity.openSettings(true);
        } else {
            // Unhandled ids return false and skip refresh, so neither the marks nor the visibility
            // change.
            return false;
        }
        // Runs after each handled item so visibility and the mark follow the page. The mark still
        // comes from currentFragment as it is set at this moment.
        refresh();
        return true;
    }
}
