package app.logs;

import android.os.Build;

import ptc.sfa.new1.BuildConfig;

/**
 * The app and device identity written into diagnostics (Android version, package, version name
 * and code).
 */
public final class AppInfo {
    public static final String androidVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    public static final String appPackage = BuildConfig.APPLICATION_ID;
    public static final String appVersion = BuildConfig.VERSION_NAME;
    public static final int appVersionCode = BuildConfig.VERSION_CODE;

    private AppInfo() {
    }
}
