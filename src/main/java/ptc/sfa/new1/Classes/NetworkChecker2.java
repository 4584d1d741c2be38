/*
 * Reports whether the device has a connected network. It asks ConnectivityManager for the Wi-Fi
 * network, then the mobile network, then the active network, and returns true at the first that is
 * connected.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker2 {

    private final Context context;

    public NetworkChecker2(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = connMgr.getActiveNetworkInfo();

        // Returns false only when none of the three is present and connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
