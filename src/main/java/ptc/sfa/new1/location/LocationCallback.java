/*
 * Receives the start, found-fix and failure events of a location lookup.
 */
package ptc.sfa.new1.location;

import android.location.Location;

public interface LocationCallback {

    void onStart();
    void onLocationFound(Location location);
    void onError(Throwable exception);
}
