/*
 * Stores each reported fix through GpsLocationTable. When a network is available, it also starts a
 * background thread that runs sendPendingData; failures in that thread are logged through the same
 * table rather than thrown. One instance and one thread reference are kept in static fields and
 * shared by all callers.
 */
package gpsTracker;

import android.content.Context;
import android.location.Location;

import ptc.sfa.new1.Classes.AddressResolver;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.GpsLocationTable;
import ptc.sfa.new1.Classes.NetworkChecker2;

public class LocationReporter {
    private static LocationReporter sInstance;
    private static Thread sBackgroundThread;
    private Context context;
    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            try {
                new GpsLocationTable(context).sendPendingData("GPSSent");
            } catch (Exception ConnEx) {
                new GpsLocationTable(context).logError(ConnEx.getMessage(), ConnEx.getStackTrace(), " location service returnRes  senddata to server", 0);
            }

        }
    };

    private LocationReporter(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public static LocationReporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationReporter(context);
        }
        return sInstance;
    }

    public void sendLocation(Location location) {
        AddressResolver addressResolver = new AddressResolver(location);
        new GpsLocationTable(context).insertLocation(addressResolver);

        if (new NetworkChecker2(context).isNetworkAvailable()) {
            // A new thread starts only if none was created yet or the previous one has finished;
            // while one is still running, this call starts nothing.
            if ((sBackgroundThread == null) || !sBackgroundThread.isAlive()) {
                sBackgroundThread = new Thread(null, sendTask, "MagentoBackground");
                sBackgroundThread.start();
            }

        }


    }
}
