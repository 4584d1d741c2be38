package ptc.sfa.Tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.NetworkChecker2;
import ptc.sfa.new1.Classes.SessionInfo;
import welriDex.ErrorReporter;

/**
 * Gets a fresh server session before data is sent (a silent login with the saved user name and
 * password), and checks that Google Play services, which the location features need, are there.
 */
public final class LoginSender {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private LoginSender() {
    }

    /**
     * Logs in again with the saved credentials; true when the server accepted them. Failures go
     * to reporter when one is given.
     */
    public static synchronized boolean send(Context context, ErrorReporter reporter) {
        SessionInfo user = AppHelper.getSessionStore().getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.userId) || TextUtils.isEmpty(user.userPassword)) {
            if (reporter != null) {
                reporter.logMessage("LoginSender.send", "no saved login");
            }
            return false;
        }
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("Username", user.userId));
        pairs.add(new BasicNameValuePair("Password", user.userPassword));
        String result = AppHelper.getSessionStore().login(pairs, "1".equals(user.salesArea), false);
        boolean ok = "1".equals(result);
        if (!ok && reporter != null) {
            reporter.logMessage("LoginSender.send", "login failed: " + result);
        }
        return ok;
    }

    /** A session is saved and the network is up, so a send can be tried. */
    public static boolean isReady(Context context, ErrorReporter reporter) {
        SessionInfo user = AppHelper.getSessionStore().getCurrentUser();
        return user != null && !TextUtils.isEmpty(user.server) && new NetworkChecker2(context).isNetworkAvailable();
    }

    /** Same as {@link #send}: the credentials are valid when a login with them succeeds. */
    public static boolean validate(Context context, ErrorReporter reporter) {
        return send(context, reporter);
    }

    public static boolean ensureSession(Context context, ErrorReporter reporter) {
        return send(context, reporter);
    }

    /**
     * True when Google Play services can be used; with showDialog, the system dialog that lets
     * the user install or enable them is shown otherwise.
     */
    public static boolean isPlayServicesAvailable(Activity activity, boolean showDialog) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        }
        if (showDialog && availability.isUserResolvableError(status)) {
            android.app.Dialog dialog = availability.getErrorDialog(activity, status, 9000);
            if (dialog != null) {
                dialog.show();
            }
        }
        return false;
    }

    public static boolean check(Activity activity, boolean showDialog) {
        return isPlayServicesAvailable(activity, showDialog);
    }

    public static boolean isLoginRequired(Activity activity, boolean showDialog) {
        return isPlayServicesAvailable(activity, showDialog);
    }

    /** Opens Google Play services in the store app, or in the browser without one. */
    public static void openPlayStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLAY_SERVICES_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + PLAY_SERVICES_PACKAGE)));
        }
    }
}
