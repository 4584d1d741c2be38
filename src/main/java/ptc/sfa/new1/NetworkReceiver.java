/*
 * Records internet connect and disconnect transitions from connectivity broadcasts as work-order
 * activities and debug log lines. The last reported state is kept in the
 * INTERNET_CONNECTION_STATUS preference, read as UNKNOWN_STATE until first written. A CONNECTED
 * broadcast is recorded only after a disconnect or an unknown state, and a DISCONNECTED broadcast
 * only after a connect or an unknown state, with no active network remaining.
 */
package ptc.sfa.new1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import app.logging.Logger;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored, since the network info is read from the
        // EXTRA_NETWORK_INFO extra.
        if (intent != null && intent.getExtras() != null) {
            String lastState = AppHelper.getStringPref("INTERNET_CONNECTION_STATUS",
                    "UNKNOWN_STATE");
            NetworkInfo ni = (NetworkInfo) intent.getExtras().getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State currentNetWorkState = ni.getState();

            // A repeated CONNECTED broadcast while the saved state is already CONNECTED matches
            // neither branch and records nothing.
            if (currentNetWorkState == NetworkInfo.State.CONNECTED
                    && (lastState.equals("UNKNOWN_STATE") || lastState.equals("DISCONNECTED"))) {

                AppHelper.putUserString("INTERNET_CONNECTION_STATUS", "CONNECTED");

                String description = AppConstants.NetworkStrings.describeNetwork(true, ni);

                AppHelper.getWorkOrderStore().addSimpleActivity(ActivityType.log_InternetConnected.getValue(), description);

                Logger.debug(description);

            } else if (currentNetWorkState == NetworkInfo.State.DISCONNECTED
                    && (lastState.equals("CONNECTED") || lastState.equals("UNKNOWN_STATE"))) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // only report a disconnect when no other network is active
                if (activeNetwork == null) {
                    AppHelper.putUserString("INTERNET_CONNECTION_STATUS", "DISCONNECTED");

                    String description = AppConstants.NetworkStrings.describeNetwork(false, null);

                    AppHelper.getWorkOrderStore().addSimpleActivity(ActivityType.log_InternetDisconnected.getValue(), description);

                    Logger.debug(description);
                }
            }
        }
    }
}
