/*
 * Holds app-wide static flags and settings, builds storage paths under the external storage root,
 * and caches the app version code in user preferences. patternsPath and backupPath are fixed when
 * the class loads, while the get...Path methods re-read the storage root on each call.
 * setLastResponseCode stores the latest server response code and forwards it to
 * AccessChecker.onServerCode. getVersionCode and saveVersion share the "Curversion" preference
 * key.
 */
package ptc.sfa.new1.Classes;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

public class AppConfig {
    /**
     * Has slashes on both ends, so appending it to the storage root, and folder names to it,
     * yields paths such as root + "/PTCSFA/Images/".
     */
    public static final String BASE_FOLDER = "/PTCSFA/";
    public static final String IMAGES_FOLDER = BASE_FOLDER + "Images/";
    /**
     * Computed once at class initialisation, unlike the get...Path methods, which re-read the
     * storage root every call.
     */
    public static final String patternsPath = getBasePath() + "patterns/";
    public static final String backupPath = getBasePath() + "backup/";
    public static boolean isSyncEnabled = false;
    public static ResultListener currentSession;
    public static BitmapCache currentDevice;
    public static boolean isLoggingEnabled = true;
    public static String lastMessage = "";
    public static int retryCount = 0;
    /**
     * Private so that writes go through setLastResponseCode, which also notifies AccessChecker.
     */
    private static int lastResponseCode = 0;
    public static boolean isOnline;
    public static boolean isDebugMode = false;
    public static boolean isFirstRun = false;
    public static boolean isNetworkAvailable = true;
    public static int PERMISSION_REQUEST_CODE = 1000009;
    public static int SECOND_REQUEST_CODE = 1000010;
    public static String statusText = "";
    /** The server time of the last answer whose clock differed from the device (AppUtils.checkServerTime). */
    public static String lastError = "";

    /**
     * Overwrites the value getVersionCode returns; saving 0 makes the next getVersionCode call
     * reload the code from the installed package.
     */
    public static void saveVersion(int newversion) {
        AppHelper.putUserString("Curversion", String.valueOf(newversion));
    }

    public static void setLastResponseCode(int lastResponseCode) {
        Log.d("LastResponseCode", lastResponseCode + " at " + System.currentTimeMillis());
        AppConfig.lastResponseCode = lastResponseCode;
        ptc.sfa.new1.access.AccessChecker.onServerCode(lastResponseCode);
    }

    public static String getImagesPath() {
        return Environment.getExternalStorageDirectory().getPath() + IMAGES_FOLDER;
    }

    public static String getThumbnailPath() {
        return Environment.getExternalStorageDirectory().getPath() + IMAGES_FOLDER + "thumbnail/";
    }

    public static String getBasePath() {
        return Environment.getExternalStorageDirectory().getPath() + BASE_FOLDER;
    }

    /**
     * Returns the Android ID on API 26 and above, otherwise the build serial.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Settings
                    .Secure
                    .getString(AppHelper.getAppContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
        } else {
            return Build.SERIAL;
        }

    }

    public static int getLastResponseCode() {
        return lastResponseCode;
    }

    public static int getVersionCode() {
        try {

            // A stored 0, or the "0" default when nothing is stored, means not yet cached, so the
            // installed package's versionCode is read and saved for later calls. A non-numeric
            // stored value throws here and falls into the catch, which logs it and returns 0.
            int currversion = Integer.valueOf(AppHelper.getStringPref("Curversion", "0"));
            if (currversion == 0) {
                PackageInfo packageInfo = AppHelper.getAppContext().getPackageManager().getPackageInfo(AppHelper.getAppContext().getPackageName(), 0);
                int version = packageInfo.versionCode;
                AppHelper.putUserString("Curversion", String.valueOf(version));
                currversion = version;
            }

            return currversion;
        } catch (Exception e) {

            AppHelper.getErrorLogger().logError(e, e.getStackTrace(), " curver =" + AppHelper.getStringPref("Curversion", "0"), 0);
            return 0;
        }
    }

    public static String getFormsPath() {
        return getBasePath() + "Forms/";
    }


}
