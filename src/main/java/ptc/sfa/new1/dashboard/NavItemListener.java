/*
 * Drawer listener for the customer visit dashboard. The constructor adjusts the menu once: for
 * phone orders it hides the timer, photo, activity and location items, and it shows the edit-order
 * item only when AppConfig2.orderEditEnabled is set. Each selection calls the matching dashboard
 * method on the activity. Most of these also close the drawer. The location item hands the
 * activity a callback that calls showLocationMenu again when a fix arrives.
 */
package ptc.sfa.new1.dashboard;

import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.CustomerDashboardActivity;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.location.LocationCallback;
import ptc.sfa.new1.tasvieh.CustomerPastTesviehFragment;

/**
 * The customer visit dashboard's drawer: each item opens a visit sub-screen or action of the
 * dashboard. Phone orders get no photo, activity or location items.
 */
public class NavItemListener implements NavigationView.OnNavigationItemSelectedListener {

    private final CustomerDashboardActivity activity;
    private final NavigationView navView;
    private final int customerId;
    /**
     * Set once and read in the constructor and again in the return value of
     * onNavigationItemSelected.
     */
    private final boolean orderByPhone;

    /** Reruns the location registration once a fix arrives after the "find me" prompt. */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onLocationFound(Location location) {
            // Passing this same callback back means that a fix arriving after a later prompt
            // reruns the menu as well.
            activity.showLocationMenu(this);
        }

        // Errors are ignored, so a failed fix leaves the menu as it was, with no retry.
        @Override
        public void onError(Throwable exception) {
        }
    };

    public NavItemListener(CustomerDashboardActivity activity, NavigationView navView, int customerId, boolean orderByPhone) {
        this.activity = activity;
        this.navView = navView;
        this.customerId = customerId;
        this.orderByPhone = orderByPhone;
        Menu menu = navView.getMenu();
        if (orderByPhone) {
            setVisible(menu, R.id.cus_dash_menu_timer, false);
            setVisible(menu, R.id.cus_dash_menu_photo, false);
            setVisible(menu, R.id.cus_dash_menu_activity, false);
            setVisible(menu, R.id.cus_dash_menu_location, false);
        }
        // Applied whatever orderByPhone is, and read only here, so a later change of the flag
        // reaches the menu only through a new listener.
        setVisible(menu, R.id.cus_dash_menu_edit_order, AppConfig2.orderEditEnabled);
    }

    private static void setVisible(Menu menu, int id, boolean visible) {
        // findItem gives null when the menu has no such id, so a missing item is skipped instead
        // of failing.
        MenuItem item = menu.findItem(id);
        if (item != null)
            item.setVisible(visible);
    }

    /** Marks whether the customer's location is registered (the location item shows it checked). */
    public void updateLocationState(boolean hasLocation) {
        MenuItem item = navView.getMenu().findItem(R.id.cus_dash_menu_location);
        if (item != null) {
            // Made checkable first, because a check mark only shows on a checkable item.
            item.setCheckable(true);
            item.setChecked(hasLocation);
        }
    }

    public int getCustomerId() {
        return customerId;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.cus_dash_menu_details) {
            activity.showDetailFragment();
            activity.closeDrawer();
        } else if (id == R.id.cus_dash_menu_order) {
            activity.showOrderFragment();
            activity.closeDrawer();
        } else if (id == R.id.cus_dash_menu_products) {
            // Products and edit order leave the drawer as it is, while the other items close it
            // themselves.
            activity.showProductList();
        } else if (id == R.id.cus_dash_menu_edit_order) {
            activity.editOrderFromMenu();
        } else if (id == R.id.cus_dash_menu_photo) {
            activity.showPhotoFragment();
            activity.closeDrawer();
        } else if (id == R.id.cus_dash_menu_activity) {
            activity.showNewActivity();
            activity.closeDrawer();
        } else if (id == R.id.cus_dash_menu_tasvieh) {
            // The drawer is closed before the separate screen is started, so it is shut when the
            // user comes back.
            activity.closeDrawer();
            activity.startActivity(CustomerPastTesviehFragment.createIntent(activity, customerId));
        } else if (id == R.id.cus_dash_menu_location) {
            activity.closeDrawer();
            activity.showLocationMenu(locationCallback);
        } else if (id == R.id.cus_dash_menu_exit) {
            activity.closeDrawer();
            // Exit goes through the activity's own back handling instead of finishing the screen
            // directly.
            activity.onBackPressed();
        } else {
            // Ids not handled above return false, so the navigation view does not show the item as
            // selected.
            return false;
        }
        return !orderByPhone || id != R.id.cus_dash_menu_timer;
    }
}
