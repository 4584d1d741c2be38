package ptc.sfa.new1.Classes;

import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the location listeners that a screen registers for a one-off fix, so that they can all be
 * removed at once ({@link #stop()}) when the main screen comes back.
 */
public class GpsLocator {
    private final List<Object[]> registrations = new ArrayList<>();

    /** Remembers a listener registered with the location manager. */
    public synchronized void track(LocationManager manager, LocationListener listener) {
        registrations.add(new Object[]{manager, listener});
    }

    /** Removes every remembered listener from its location manager. */
    public synchronized void stop() {
        for (Object[] r : registrations) {
            try {
                ((LocationManager) r[0]).removeUpdates((LocationListener) r[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        registrations.clear();
    }
}
