/*
 * Static source of location updates that picks the fused provider when Play services report
 * success on each call, and otherwise the platform's GPS and network providers. On the platform
 * path each fix is wrapped into a LocationResult, so one Play services LocationCallback serves
 * both paths. The platform listener is kept in a map keyed by that callback, so removeUpdates must
 * get the same callback object that requestUpdates was given.
 */
package ptc.sfa.new1.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Location updates for a fused-provider request: from Google Play services' fused provider when
 * the device has Play services, else from the platform's GPS and network providers (devices
 * without Play services), delivered to the same LocationCallback.
 */
public final class LocationSource {

    /**
     * Keyed by reference, so two callbacks that compare equal still get separate entries. The
     * synchronized wrapper guards puts and removes from different threads.
     */
    private static final Map<LocationCallback, LocationListener> listeners =
            Collections.synchronizedMap(new IdentityHashMap<LocationCallback, LocationListener>());

    private LocationSource() {
    }

    public static boolean hasPlayServices(Context context) {
        try {
            // Any exception from the availability check counts as no Play services.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts the updates; throws SecurityException without the location permission. */
    @SuppressLint("MissingPermission")
    public static void requestUpdates(Context context, LocationRequest request, final LocationCallback callback, Looper looper) {
        if (hasPlayServices(context)) {
            // The fused path stores nothing in the map, and removeUpdates relies on that to choose
            // the fused removal.
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, callback, looper);
            return;
        }
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each platform fix becomes a one-element result, so the callback sees the same
                // shape on both paths.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Stored even when neither provider exists, so removeUpdates still finds and removes it.
        listeners.put(callback, listener);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider))
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0, listener, looper);
        }
    }

    /** Stops the updates started with this callback. */
    public static void removeUpdates(Context context, LocationCallback callback) {
        // A stored listener means the platform path was used. Otherwise the fused removal runs,
        // but only while Play services are available.
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            ((LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        } else if (hasPlayServices(context)) {
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(callback);
        }
    }
}
