package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.location.LocationCallback;
import welriDex.Toaster;

/**
 * The customers' extra location points (activity records of type extraPoint), cached per
 * customer: read for the range checks, and added from the customer details or the range dialog
 * with the current fix.
 */
public class RouteCache {

    private final Context context;
    private final HashMap<Integer, ArrayList<Location>> cache = new HashMap<>();

    public RouteCache(Context context) {
        this.context = context;
    }

    /** The customer's extra points, newest first. */
    public synchronized ArrayList<Location> getExtraPoints(int customerId) {
        ArrayList<Location> points = cache.get(customerId);
        if (points == null) {
            points = new ArrayList<>();
            for (ExitRecord record : AppHelper.getWorkOrderStore().getExtraPoints(customerId)) {
                try {
                    Location location = new Location("extraPoint");
                    location.setLatitude(Double.parseDouble(record.latitude));
                    location.setLongitude(Double.parseDouble(record.longitude));
                    points.add(location);
                } catch (Exception e) {
                    // a record without usable coordinates is no point
                }
            }
            cache.put(customerId, points);
        }
        return new ArrayList<>(points);
    }

    /** Same as {@link #getExtraPoints(int)}. */
    public List<Location> getExtraLocations(int customerId) {
        return getExtraPoints(customerId);
    }

    /** Moves the cached points of a local customer id to the id the server gave it. */
    public synchronized void replaceCustomerId(int localId, int serverId) {
        ArrayList<Location> points = cache.remove(localId);
        cache.remove(serverId);
        if (points != null)
            cache.put(serverId, points);
    }

    public synchronized void clear() {
        cache.clear();
    }

    /** Offers to add the current fix as an extra point of the customer (from the range dialog). */
    public void openExtraLocationPicker(Activity activity, CustomerAddress customer, LocationCallback callback) {
        addExtraPoint(activity, customer, callback);
    }

    /**
     * Takes the current fix (asking for one when there is none; the callback is told when it
     * arrives), asks for confirmation and saves it as an extra point of the customer.
     */
    public void addExtraPoint(final Activity activity, final CustomerAddress customer, LocationCallback callback) {
        if (activity == null || customer == null)
            return;
        final Location location = GpsLocationHelper.getLocationOrShowError(activity, true, callback);
        if (location == null)
            return;
        Toaster.showDialog(new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.add_extra_point) + "?")
                .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveExtraPoint(customer, location);
                        Toaster.makeText(activity, activity.getString(R.string.stored_data), Toast.LENGTH_SHORT, 1).show();
                    }
                })
                .setNegativeButton(R.string.btnno, null)
                .create());
    }

    /** Saves the fix as an extraPoint record of the customer and adds it to the cache. */
    public synchronized void saveExtraPoint(CustomerAddress customer, Location location) {
        ExitRecord record = new ExitRecord(0, customer.counter, ActivityType.extraPoint.getCode(),
                context.getString(R.string.add_extra_point) + " " + (customer.street == null ? "" : customer.street));
        record.latitude = String.valueOf(location.getLatitude());
        record.longitude = String.valueOf(location.getLongitude());
        record.deviceLog = new AddressResolver(location).getDeviceLog();
        AppHelper.getWorkOrderStore().insertActivity(record);
        cache.remove(customer.counter);
    }
}
