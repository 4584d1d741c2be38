package host;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services on the host's device, which this machine lacks (Robolectric's
 * shadows-playservices is not served for 4.18.1): Play services answer as installed, and the fused
 * location provider delivers the device's fixes (the host's {@code location} step) from its GPS provider.
 */
public final class PlayServices {

    private PlayServices() {
    }

    /** Play services are installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The fused provider: the device's GPS fixes, each delivered once to the request's callback. */
    @Implements(FusedLocationProviderClient.class)
    public static class FusedProvider {
        private static final Map<LocationCallback, LocationListener> listeners = Collections.synchronizedMap(new IdentityHashMap<>());

        private static LocationManager manager() {
            return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        }

        @Implementation
        public Task<Location> getLastLocation() {
            return Tasks.forResult(manager().getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        @Implementation
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            listeners.put(callback, listener);
            manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0, listener, looper);
            return Tasks.forResult(null);
        }

        @Implementation
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) {
                manager().removeUpdates(listener);
            }
            return Tasks.forResult(null);
        }
    }
}
