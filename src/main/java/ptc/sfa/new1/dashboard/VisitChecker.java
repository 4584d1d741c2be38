package ptc.sfa.new1.dashboard;

import android.app.Activity;
import android.location.Location;

import ptc.sfa.new1.Classes.ActivityStore;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.location.LocationCallback;

/**
 * The checks before a customer visit starts: the GPS fix and the customer's range (with the
 * range dialogs), and the record of a visit started without them (order by phone).
 */
public class VisitChecker {

    private final ActivityStore store;

    public VisitChecker(ActivityStore store) {
        this.store = store;
    }

    /**
     * True when the visit may start now. False when the fix is missing or out of the customer's
     * range (the range dialog offers a location change request, an extra point or "find me"); the
     * callback is then told when a fix arrives. A null callback (the user chose to continue) lets
     * the visit start.
     */
    public boolean canEnter(CustomerAddress customer, Activity activity, LocationCallback callback) {
        if (customer == null)
            return false;
        if (callback == null)
            return true;
        // No usable fix yet: the GPS/no-fix dialog is shown and "find me" reports to the callback.
        Location location = GpsLocationHelper.getLocationOrShowError(activity, true, callback);
        if (location == null)
            return false;
        // Named as the enter action, so the range dialog also offers adding an extra point.
        return GpsLocationHelper.isWithinCustomerRange(customer, activity, GpsLocationHelper.enterLabel, callback);
    }

    /**
     * Registers a visit that skips the location check (phone order): the customer's last visit
     * is updated and a Visit record with the given fix (may be null) is saved.
     */
    public void registerVisit(Location location, CustomerAddress customer) {
        if (customer == null)
            return;
        AppHelper.getCustomerTable().setLastActivity(customer.counter, ActivityType.Visit);
        ptc.sfa.new1.Classes.ExitRecord record = new ptc.sfa.new1.Classes.ExitRecord(0, customer.counter,
                ActivityType.Visit.getCode(), customer.street);
        if (location != null) {
            record.latitude = String.valueOf(location.getLatitude());
            record.longitude = String.valueOf(location.getLongitude());
            record.deviceLog = new ptc.sfa.new1.Classes.AddressResolver(location).getDeviceLog();
        }
        store.insertActivity(record);
    }
}
