/*
 * Turns each connectivity broadcast into one listener call: it asks ConnectivityManager for the
 * active network, then calls onConnected or onDisconnected.
 */
package ptc.sfa.new1.Classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a listener when the device goes on or off line (CONNECTIVITY_ACTION broadcasts).
 */
public class ConnectionWatcher extends BroadcastReceiver {

    /** Receives the changes of the network state. */
    public interface Listener {
        void onConnected();

        void onDisconnected();
    }

    private final Listener listener;

    public ConnectionWatcher(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A watcher built with a null listener ignores every broadcast.
        if (listener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onConnected();
        } else {
            // Called on every broadcast that doesn't find a connected network, so it may repeat.
            listener.onDisconnected();
        }
    }
}
