package ptc.sfa.new1.dashboard;

import android.app.Activity;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ptc.sfa.new1.Classes.ActivityStore;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AddressResolver;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.location.LocationCallback;

/**
 * Ends a customer visit: the store visit (EnterStore) record from the stored start time to now,
 * with the exit fix, is saved, the customer's last visit is updated and the visit prefs are
 * cleared. With a callback a fix is asked for first; while none is there the exit waits for the
 * callback (a null callback is the user's "continue without location").
 */
public class ExitGuard {

    private final ActivityStore store;

    public ExitGuard(ActivityStore store) {
        this.store = store;
    }

    /**
     * True when the visit is closed (or none was running); false while waiting for a fix, or when
     * checkRange is set and the fix is out of the customer's range.
     */
    public boolean checkAccess(boolean checkRange, Activity activity, int customerId, LocationCallback callback) {
        String start = AppHelper.getUserString("Enterstore-StartTime", "-1");
        if (start.equals("-1"))
            return true;
        Location location = null;
        if (callback != null) {
            location = GpsLocationHelper.getLocationOrShowError(activity, true, callback);
            if (location == null)
                return false;
            if (checkRange) {
                CustomerAddress customer = AppHelper.getCustomerTable().getCustomer(customerId);
                if (customer != null && !GpsLocationHelper.isWithinCustomerRangeAt(customer, activity, "", location, callback))
                    return false;
            }
        }
        ExitRecord record = new ExitRecord(0, customerId, ActivityType.EnterStore.getCode(), "");
        record.startDate = start;
        record.endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        AddressResolver resolver = location != null ? new AddressResolver(location) : GpsLocationHelper.loadLastSavedLocation();
        if (location != null) {
            record.latitude = String.valueOf(location.getLatitude());
            record.longitude = String.valueOf(location.getLongitude());
        }
        record.deviceLog = resolver != null ? resolver.getDeviceLog() : "";
        store.insertActivity(record);
        ExitRecord.saveLastExit(record, customerId);
        AppHelper.getCustomerTable().setLastActivity(customerId, ActivityType.Visit);
        for (String key : new String[]{"Enterstore-StartTime", "Enterstore-StartTime_Customer",
                "Enterstore-StartTime_location", "Enterstore-StartTime_ReportID", "Enterstore-StartTime_OrderID"})
            AppHelper.putUserString(key, "-1");
        return true;
    }
}
