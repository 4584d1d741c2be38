/*
 * Sorts the device's connectivity into one of the CHECK_ codes. isOk and isNetworkTypeConnected
 * only ask ConnectivityManager whether wifi or mobile data is connected. checkConnection goes
 * further: it requests a fixed Google page and then the given url, and reads response codes and
 * exception messages to tell no internet, an unreachable host and a server error apart.
 * siteConnection is shared state: the constructor opens it for the website string, each
 * checkConnection call replaces it, and its finally block clears it.
 */
package welriDex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import ptc.sfa.enterprise.R;

public class ConnectionChecker {

    public static final int CHECK_NO_INTERNET = 0;
    public static final int CHECK_OK = 1;
    public static final int CHECK_SERVER_ERROR = 2;
    public static final int CHECK_ERROR = 3;
    public static final int CHECK_UNKNOWN_HOST = 4;

    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;
    Context context;
    HttpURLConnection googleConnection;
    HttpURLConnection siteConnection;


    /**
     * openConnection only builds the connection object, and no request is sent until connect is
     * called or a code is read. A malformed url leaves siteConnection null after a printed stack
     * trace.
     */
    public ConnectionChecker(Context context) {
        this.context = context;
        try {
            siteConnection = (HttpURLConnection) new URL(context.getString(R.string.website)).openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** True when the device is on line over wifi or mobile data. */
    public boolean isOk() {
        try {
            return isNetworkTypeConnected(NETWORK_WIFI) || isNetworkTypeConnected(NETWORK_MOBILE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any id other than NETWORK_MOBILE or NETWORK_WIFI gives false. A null wifi NetworkInfo throws
     * a NullPointerException here; isOk turns that into false, while checkConnection lets it
     * propagate.
     */
    public boolean isNetworkTypeConnected(int netTypeId) {   // wifi/mobile/none
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (netTypeId == NETWORK_MOBILE) {
            return (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected());

        } else if (netTypeId == NETWORK_WIFI) {
            return (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
        }

        return false;
    }

    /**
     * Checks the Internet through Google first, then the given url.
     *
     * @return one of the {@code CHECK_} codes.
     */
    @SuppressLint("DefaultLocale")
    public int checkConnection(String url, int netTypeId) {

        if (netTypeId != 0 && !isNetworkTypeConnected(netTypeId)) {
            return CHECK_NO_INTERNET;
        }

        try {

            googleConnection = (HttpURLConnection) new URL("http://www.google.com").openConnection();
            googleConnection.setRequestProperty("User-Agent", "Test");
            googleConnection.setRequestProperty("Connection", "close");
            googleConnection.setConnectTimeout(1500);
            googleConnection.connect();

            // Any code but 200 from Google, a redirect included, counts as no internet, whatever
            // the target site would answer.
            if (googleConnection.getResponseCode() != 200) {
                return CHECK_NO_INTERNET;
            }

            new URL(url);

            siteConnection = (HttpURLConnection) new URL(url).openConnection();
            siteConnection.setConnectTimeout(1500);


            try {
                siteConnection.connect();
            } catch (Exception ex) {
                return CHECK_UNKNOWN_HOST;
            }

            // 401, 301 and 302 count as reachable, because the server did answer even if it wants
            // credentials or points elsewhere.
            if (siteConnection.getResponseCode() == 200 || siteConnection.getResponseCode() == 401 || siteConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || siteConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                return CHECK_OK;
            }

            return CHECK_SERVER_ERROR;

        } catch (IOException e) {
            try {
                // On the first call, if the failure came before the site was opened, siteConnection
                // is still the constructor's object, and reading its code sends a request.
                if (siteConnection != null && siteConnection.getResponseCode() == 401) {
                    return CHECK_OK;
                }
            } catch (IOException e2) {
                // These message tests run only when reading siteConnection's code failed too; the
                // tests below run for every IOException that has not already returned.
                if (e.getMessage() != null && e.getMessage().toString().toLowerCase().contains("authentication challenge")) {
                    return CHECK_OK;
                }
                if (e.getMessage() != null && e.getMessage().toString().toLowerCase().contains("unknownhostexception")) {
                    return CHECK_UNKNOWN_HOST;
                }
            }
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("unable to resolve host") && e.getMessage().toLowerCase().contains("www.google.com")) {
                return CHECK_NO_INTERNET;
            }
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("unable to resolve host") && !e.getMessage().toLowerCase().contains("www.google.com")) {
                return CHECK_UNKNOWN_HOST;
            }
            if (e.getMessage() != null && e.getMessage().toString().toLowerCase().contains(url.toLowerCase())) {
                return CHECK_UNKNOWN_HOST;
            }
            return CHECK_SERVER_ERROR;
        } finally {
            if (googleConnection != null) {
                googleConnection.disconnect();
            }
            if (siteConnection != null) {
                siteConnection.disconnect();
            }
            siteConnection = null;
        }
    }


}
