/*
 * Implemented by LocationFetcher: onStart begins a lookup, and the other two report its outcome.
 */
package ptc.sfa.new1.location;

import android.location.Location;

public interface LocationObserver {

    void onStart();
    void onLocationFound(Location location);
    void onError(Throwable exception);
}
