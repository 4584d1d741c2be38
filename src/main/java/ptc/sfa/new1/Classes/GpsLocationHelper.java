/*
 * Finds a device location that is fresh and accurate enough for field work, shows dialogs when it
 * cannot, and checks whether the user stands close enough to a customer. Fixes flow from
 * saveLastLocation and provider queries into the static cachedLocation and into two sets of
 * user-preference keys: the latest fix, and the latest fix that passed validation. The resolve
 * methods try memory first, then those saved fixes, then the enabled providers. validateLocation
 * is the shared gate; it compares age and accuracy with configured limits and leaves the reason in
 * lastErrorMessage, which the dialogs read right after a failed search. The range checks work on a
 * resolved fix and can record a change-location request through the work-order store.
 */
package ptc.sfa.new1.Classes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import welriDex.Toaster;
import jalali.calendar.util.DateHelper;
import ptc.sfa.Tools.LoginSender;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.cache.LocationCache;
import ptc.sfa.new1.location.LocateOnClickListener;
import ptc.sfa.new1.location.LocationCallback;
import ptc.sfa.new1.location.LocationFetcher;
import ptc.sfa.new1.settings.SettingsActivity;

public class GpsLocationHelper {


    /**
     * Reason the most recent validation failed, formatted for display. Validators overwrite it on
     * failure and several success paths reset it to empty, so it must be read right after the
     * search it describes.
     */
    public static String lastErrorMessage = "";
    /**
     * Text of the enter button, resolved once when the class loads; isWithinCustomerRange adds its
     * map or extra-point button only when the activity name contains it.
     */
    public static String enterLabel = AppHelper.getString(R.string.enterbtn);
    /**
     * In-memory fix that the resolve methods check before any slower source; set by
     * saveLastLocation and by findLocation when it adopts a saved fix.
     */
    private static Location cachedLocation = null;
    /**
     * Freshness cache used by getLocationCached and cacheLocation, separate from cachedLocation;
     * it is created on first use and replaced when it holds no fix.
     */
    private static LocationCache locationCache = null;


    /**
     * Listener that ignores every callback; queryAllProviders registers it only so the network and
     * GPS providers start producing fixes and refresh their last known location, then removes it.
     */
    public static class NoOpLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {}
        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){}
    }



    /**
     * Resolves a fix through resolveLocationWithPermissionCheck. The enableForce argument arrives
     * there as checkGps, which only allows dialogs, while both the single-request and checkFault
     * parameters receive false, so the forced 30-minute and 50 m limits are not applied through
     * this path.
     */
    public static Location requestLocation(Activity activity,int locationAgeLimit, boolean enableForce, LocationCallback callback) {
        boolean checkFault = false;
        return resolveLocationWithPermissionCheck(activity, locationAgeLimit, enableForce,checkFault, callback,false);
    }



    /**
     * Records any fix: it becomes the in-memory location and is written to the "last" preference
     * keys whatever its quality, while only a fix that passes the configured limits also clears
     * the error and is copied to the "lastbest" keys. The location must be non-null, since its
     * fields are read unconditionally.
     */
    public static void saveLastLocation(Location location) {

        cachedLocation = location;

        AppHelper.putUserString("lastlatac", String.valueOf(location.getLatitude()));
        AppHelper.putUserString("lastlonac", String.valueOf(location.getLongitude()));
        AppHelper.putUserString("lastac", String.valueOf(location.getAccuracy()));
        AppHelper.putUserString("lasttimeac", String.valueOf(location.getTime()));
        // Below API 17 the elapsed-realtime value is stored as 0; the loaders do not read this key
        // back but rebuild the field from the stored wall-clock time.
        AppHelper.putUserString("lastelapsetimeac", String.valueOf(elapsedNanos(location)));

        if(isValidLocation(location)){
            lastErrorMessage = "";
            saveBestLocation(location);
        }
    }

    /**
     * Returns true when the fix is within the allowed accuracy and age; otherwise it stores a
     * readable reason in lastErrorMessage and returns false. A limit of 0 switches that check off,
     * and a config read that throws also leaves the limit at 0. On success lastErrorMessage is
     * left untouched.
     */
    private static boolean validateLocation(Location location,boolean enableForce) {
        if (location == null) {

            lastErrorMessage = AppHelper.getString(R.string.msg_err_customer_location_no_location);
            return false;
        }
        int timeAllowed = 0;
        int accuracyAllowed = 0;
        try {
            timeAllowed = AppUtils.parseIntOrZero(AppConfig2.locationMaxAge);
            accuracyAllowed = AppConfig2.accuracyLimit;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The force flag replaces both configured limits with fixed ones (30 minutes, 50 m),
        // whatever the config says.
        if(enableForce){
            timeAllowed = 30;
            accuracyAllowed = 50;
        }

        // Accuracy is the reported radius in meters, so larger is worse. With a limit of 50 and an
        // accuracy of 72.4 the check fails, and the message gets 50 and 72, the accuracy truncated
        // to an int.
        if (accuracyAllowed != 0 && location.getAccuracy() > accuracyAllowed) {
            lastErrorMessage = String.format(AppHelper.getString(R.string.msg_err_customer_location_accuracy), accuracyAllowed, (int) location.getAccuracy());
            return false;
        }

        if (timeAllowed != 0) {

            // A negative age, from a fix stamped after the current clock, is treated by its size,
            // so a fix that far in the future fails like one that far in the past.
            long age = locationAgeMillis(location);
            if (age < 0)
                age = age * -1;

            // the allowed age is in minutes
            if (Math.abs(age) > timeAllowed * 60 * 1000L) {
                // The fix time is rebuilt as now minus the age so formatElapsed can bucket it;
                // with a limit of 2 minutes and an age of 150 000 ms the check fails (150 000 >
                // 120 000) and the message uses the three-minute label.
                long locationTime = new Date().getTime() - age;
                DateHelper dateHelper = new DateHelper();
                String timeString = formatElapsed(locationTime);
                lastErrorMessage = String.format(AppHelper.getString(R.string.msg_err_customer_location_visitor_old_location), timeString);
                return false;
            }
        }
        return true;
    }

    /**
     * Validation with the configured limits only, never the forced ones.
     */
    private static boolean isValidLocation(Location location) {
        return validateLocation(location,false);
    }

    /**
     * Check used on the forced paths of resolveLocationWithPermissionCheck. A missing or too old
     * fix throws rather than returning false, which sends the caller to its catch block to start a
     * background fetch; a fix that is only too inaccurate returns false and sets the error, so the
     * caller goes on to search other sources.
     */
    private static boolean validatePreviousLocation(Location location) throws Exception {

        if(location == null)
            throw new Exception("Pre location is not valid, find new one");

        // Unlike validateLocation, the age limit here is read with Integer.valueOf, so a
        // non-numeric locationMaxAge throws and the caller treats it like a stale fix. With a
        // configured age of 0, which switches the age check off in validateLocation, only a fix at
        // most 5 s old passes here.
        long age = locationAgeMillis(location);
        // locationMaxAge is in minutes, as in validateLocation. With "2", a fix up to 120 000 ms
        // old is kept.
        if (Math.abs(age) > 5000 && Math.abs(age) > Integer.valueOf(AppConfig2.locationMaxAge) * 60 * 1000L)// older than 5 s and than the configured age: a new location is needed
            throw new Exception("Pre location is not valid, find new one");

        // Accuracy is checked exactly as in validateLocation, including 0 meaning no limit.
        int accuracyAllowed = 0;
        try {
            accuracyAllowed = AppConfig2.accuracyLimit;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (accuracyAllowed != 0 && location.getAccuracy() > accuracyAllowed) {
            lastErrorMessage = String.format(AppHelper.getString(R.string.msg_err_customer_location_accuracy), accuracyAllowed, (int) location.getAccuracy());
            return false;
        }

        return true;
    }


    /**
     * Age from the monotonic clock since boot, which changes to the wall clock by the user or
     * network time do not shift; this clock is available from API 17.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static long elapsedRealtimeAgeMillis(Location position) {
        long ageNanos =
                SystemClock.elapsedRealtimeNanos() - position.getElapsedRealtimeNanos();
        return TimeUnit.MILLISECONDS.convert(ageNanos, TimeUnit.NANOSECONDS);
    }

    /**
     * Fallback age for devices before API 17; a change of the system clock shifts it directly.
     */
    private static long wallClockAgeMillis(Location position) {
        return System.currentTimeMillis() - position.getTime();
    }

    /**
     * Elapsed-realtime stamp for storage, 0 where the API level does not offer it.
     */
    private static long elapsedNanos(Location position) {
        return (Build.VERSION.SDK_INT >= 17) ? position.getElapsedRealtimeNanos() :0;
    }

    /**
     * Age in milliseconds used by every freshness check, the clock chosen by API level.
     */
    private static long locationAgeMillis(Location position) {
        return (Build.VERSION.SDK_INT >= 17) ? elapsedRealtimeAgeMillis(position) : wallClockAgeMillis(position);
    }


    /**
     * Turns a past wall-clock time into a short relative label; buckets are inclusive at their
     * upper edge, so 90 000 ms ago gives the two-minute text, being over 60 000 and at most 120
     * 000. A time in the future gives a negative gap and reads as now, and anything past 600 000
     * ms shows the formatted date instead.
     */
    private static String formatElapsed(long time) {
        long elapsed = AppHelper.getCurrentTime() - time;
        if (elapsed <= 5000)
            return AppHelper.getString(R.string.now);
        if (elapsed <= 60000)
            return AppHelper.getString(R.string.less_than_1_min);
        if (elapsed <= 120000)
            return AppHelper.getString(R.string._2_min_ago);
        if (elapsed <= 180000)
            return AppHelper.getString(R.string._3_min_ago);
        if (elapsed <= 240000)
            return AppHelper.getString(R.string._4_min_ago);
        if (elapsed <= 300000)
            return AppHelper.getString(R.string._5_min_ago);
        if (elapsed <= 600000)
            return AppHelper.getString(R.string._10_min_ago);
        return String.format(Locale.US, AppHelper.getString(R.string.time_more_than_a_while), AppHelper.formatDate(time));
    }


    /**
     * Each of these three launchers passes one fixed package name to launchMapApp.
     */
    private static void openGoogleMaps(Context context) {
        launchMapApp(context, "com.google.android.apps.maps");
    }

    private static void openMapsWithMe(Context context) {
        launchMapApp(context, "com.mapswithme.maps");

    }

    private static void openMapsWithMePro(Context context) {
        launchMapApp(context, "com.mapswithme.maps.pro");
    }



    /**
     * Rebuilds the last recorded fix from the "last" preference keys, each missing value
     * defaulting to "0". The elapsed-realtime stamp is recomputed from the gap between now and the
     * stored time, so locationAgeMillis on API 17+ gives about the same age as the wall clock; for
     * a fix stored ten minutes ago the stamp is set 600 s of uptime back. A stored time of 0 makes
     * the fix look decades old, so it fails any nonzero age limit.
     */
    public static AddressResolver loadLastSavedLocation(){
        Location location = new Location("");
        location.setAccuracy(Float.valueOf(AppHelper.getUserString("lastac", "0")));
        location.setTime(Long.valueOf(AppHelper.getUserString("lasttimeac", "0")));
        location.setLatitude(Double.valueOf(AppHelper.getUserString("lastlatac", "0")));
        location.setLongitude(Double.valueOf(AppHelper.getUserString("lastlonac", "0")));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis() - location.getTime()));

        return new AddressResolver(location);
    }

    /**
     * Entry into resolveLocation with checkFault false, so configured limits apply and dialogs
     * appear only when showMessage is true and AppConfig2.forceGps is on.
     */
    public static Location getLocationOrPrompt(Activity activity,boolean showMessage,LocationCallback callback, int locationAgeLimit, boolean singleTimeLocationRequest) {
        boolean checkFault = false;
        return resolveLocation(activity, showMessage, callback,locationAgeLimit ,checkFault, singleTimeLocationRequest);
    }

    /**
     * Goes through getLocationCached with useCachedLocation false, so a cache that is not fresh
     * always triggers a new resolution.
     */
    public static Location getLocation(Activity activity,boolean showMessage,int locationAgeLimit, LocationCallback callback) {
        boolean checkFault = false;
        return getLocationCached(activity, showMessage, locationAgeLimit, checkFault, false, callback);
    }

    /**
     * Returns the cached fix while the cache counts as fresh for locationMaxAge minutes; otherwise
     * it clears the cache and resolves anew through resolveLocationWithPermissionCheck, with
     * showMessage acting as checkGps. Passing useCachedLocation true skips the freshness test and
     * returns whatever the cache holds.
     */
    public static Location getLocationCached(Activity activity,boolean showMessage,int locationAgeLimit, boolean useCachedLocation, boolean singleTimeLocationRequest, LocationCallback callback) {

        // A cache holding no fix is replaced by a new instance instead of being reused.
        if(locationCache == null || locationCache.getLocation() == null)
            locationCache = new LocationCache();

        if (!locationCache.isFresh(AppUtils.parseIntOrZero(AppConfig2.locationMaxAge)) && !useCachedLocation) {
            // The stale fix is dropped before resolving; the result of the resolution is returned
            // to the caller but not stored in the cache by this method.
            locationCache.setLocation(null);
            return resolveLocationWithPermissionCheck(activity, locationAgeLimit, showMessage, singleTimeLocationRequest, callback,false);
        }
        return locationCache.getLocation();
    }


    /**
     * Creates the cache on first use, otherwise updates both its age limit and its fix in place.
     */
    public static void cacheLocation(int locationAgeLimit, Location location) {
        if (locationCache == null)
            locationCache = new LocationCache(locationAgeLimit, location);

        else {
            locationCache.setAgeLimit(locationAgeLimit);
            locationCache.setLocation(location);
        }
    }

    /**
     * Main resolution path. When LoginSender.isLoginRequired reports false it hands off to
     * getLocationOrPrompt as a single request. Otherwise it returns null while the GPS provider is
     * off, then tries in order the in-memory fix, the previous-fix test of forced mode, and
     * findLocation's saved and provider sources. The return value is immediate; when a background
     * fetch is started, its result reaches only the callback.
     */
    public static Location resolveLocationWithPermissionCheck(final Activity activity,int locationAgeLimit, final boolean checkGps, boolean singleTimeLocationRequest, final LocationCallback callback,boolean checkFault) {
        if (!LoginSender.isLoginRequired(activity, false))
            return getLocationOrPrompt(activity, checkGps, callback, locationAgeLimit, true);

        // With AppConfig2.forceGps on, the plain in-memory check below is skipped in favour of
        // validatePreviousLocation, and dialogs become possible.
        final boolean faultTest = AppConfig2.forceGps;


        boolean gpsEnabled = isGpsEnabled(activity);
        if (!gpsEnabled) {
            // The settings dialog appears only when a forced mode is active and the caller asked
            // for feedback; null is returned either way while the provider is off.
            if ((faultTest || checkFault) && checkGps)
                Toaster.showDialog(new AlertDialog.Builder(activity)
                        .setMessage(AppHelper.getString(R.string.msggpsoff))
                        .setPositiveButton(R.string.btngotogps, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.btncancel, null)
                        .create());
            return null;
        }


        // With checkFault true, the forced 30-minute and 50 m limits apply to this check.
        if (!faultTest && validateLocation(cachedLocation, checkFault))
            return cachedLocation;

        try {
            // validatePreviousLocation returning false, meaning too inaccurate, falls through to
            // the search below; a throw, meaning no fix or a stale one, ends the method in the
            // catch block.
            if((faultTest || checkFault) && validatePreviousLocation(cachedLocation))
                return cachedLocation;
        }
        catch (Exception e){
            e.printStackTrace();
            // A stale or missing fix with a callback starts a LocationFetcher with the caller's
            // age limit and single-request flag; the method still returns null, so callers must
            // wait for the callback.
            if (callback != null)
                runLocationTask(activity, locationAgeLimit, singleTimeLocationRequest, callback);
            return null;
        }


        // findLocation(false) applies the configured limits even in forced mode.
        final Location location = getBestAvailableLocation();
        // Read once right after the search, so the dialog shows the reason from this search before
        // any later validation overwrites the shared field.
        final String errorMessage = lastErrorMessage;
        if (location == null) {
            if ((faultTest || checkFault) && checkGps) {
                // Without a callback the dialog offers only the map app and OK; with one,
                // showCallbackDialog gets a third, find-me button handled by LocateOnClickListener
                // with that callback.
                if (callback == null) {

                    Toaster.showDialog(new AlertDialog.Builder(activity)
                            .setMessage(errorMessage)
                            .setPositiveButton(R.string.MapView, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    openPreferredMapApp(activity);
                                }
                            }).setNegativeButton(R.string.btnOk, null).create());

                } else {
                    Toaster.showCallbackDialog(new AlertDialog.Builder(activity)
                            .setMessage(errorMessage)
                            .setPositiveButton(R.string.MapView, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    openPreferredMapApp(activity);
                                }
                            })
                            .setNegativeButton(R.string.btnOk, null)
                            .setNeutralButton(R.string.findMe, new LocateOnClickListener(activity, callback))
                            .create());
                }
            }
            return null;
        }


        return location;
    }


    /**
     * Same flow as resolveLocationWithPermissionCheck without the login check or the previous-fix
     * test. checkFault is passed to findLocation, where it selects the forced limits for the
     * in-memory or last saved fix; the "lastbest" and provider fixes are still judged by
     * configured limits.
     */
    public static Location resolveLocation(final Activity activity, final boolean checkGps, final LocationCallback callback, int locationAgeLimit, boolean checkFault, boolean singleTimeLocationRequest) {
        final boolean faultTest = AppConfig2.forceGps;


        boolean gpsEnabled = isGpsEnabled(activity);
        if (!gpsEnabled) {
            if ((faultTest || checkFault) && checkGps)
                Toaster.showDialog(new AlertDialog.Builder(activity)
                        .setMessage(AppHelper.getString(R.string.msggpsoff))
                        .setPositiveButton(R.string.btngotogps, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.btncancel, null)
                        .create());
            return null;
        }

        // A valid in-memory fix is also pushed into locationCache, so getLocationCached can reuse
        // it within locationMaxAge.
        if (validateLocation(cachedLocation, checkFault)) {
            cacheLocation(locationAgeLimit, cachedLocation);
            return cachedLocation;
        }


        // A null result leaves the reason from findLocation in lastErrorMessage, captured on the
        // next line for the dialog.
        final Location location = findLocation(checkFault);
        final String errorMessage = lastErrorMessage;
        if (location == null) {
            if ((faultTest || checkFault) && checkGps) {
                if (callback == null) {

                    Toaster.showDialog(new AlertDialog.Builder(activity)
                            .setMessage(errorMessage)
                            .setPositiveButton(R.string.MapView, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    openPreferredMapApp(activity);
                                }
                            }).setNegativeButton(R.string.btnOk, null).create());

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setMessage(errorMessage)
                            .setPositiveButton(R.string.MapView, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    openPreferredMapApp(activity);
                                }
                            })
                            .setNegativeButton(R.string.btnOk, null);

                    // In forced mode the neutral button opens SettingsActivity with the extra
                    // "focus" set to "map" instead of using LocateOnClickListener.
                    if (!checkFault) {
                        builder.setNeutralButton(R.string.findMe, new LocateOnClickListener(activity, callback));
                    } else {
                        builder.setNeutralButton(R.string.settings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("focus", "map"));
                            }
                        });
                    }
                    Toaster.showCallbackDialog(builder.create());
                }
            }
            return null;
        }

        return location;
    }


    /**
     * Variant driven only by showMessage: the GPS-off dialog depends on it, while the error dialog
     * for a failed search is shown whenever no fix is found. The in-memory check and the search
     * both use configured limits.
     */
    public static Location getLocationOrShowError(final Activity activity, boolean showMessage, final LocationCallback callback) {
        boolean gpsEnabled = isGpsEnabled(activity);
        if (!gpsEnabled) {
            if (showMessage)
                Toaster.showDialog(new AlertDialog.Builder(activity)
                        .setMessage(AppHelper.getString(R.string.msggpsoff))
                        .setPositiveButton(R.string.btngotogps, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.btncancel, null)
                        .create());
            return null;
        }

        if (isValidLocation(cachedLocation))
            return cachedLocation;

        final Location location = getBestAvailableLocation();
        final String errorMessage = lastErrorMessage;
        if (location == null) {
            if (callback == null) {
                Toaster.showDialog(new AlertDialog.Builder(activity)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.MapView, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openPreferredMapApp(activity);
                            }
                        }).setNegativeButton(R.string.btnOk, null).create());
            } else {
                Toaster.showCallbackDialog(new AlertDialog.Builder(activity)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.MapView, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openPreferredMapApp(activity);
                            }
                        })
                        .setNegativeButton(R.string.btnOk, null)
                        .setNeutralButton(R.string.findMe, new LocateOnClickListener(activity, callback))
                        .create());
            }
            return null;
        }

        return location;
    }



    /**
     * Picks the first installed map app in a fixed order, the two mapswithme packages before
     * Google Maps; exceptions from the package checks or the launch are printed and ignored.
     */
    protected static void openPreferredMapApp(Context context) {
        try {
            if (AppHelper.isPackageInstalled(context, "com.mapswithme.maps"))
                openMapsWithMe(context);
            else if (AppHelper.isPackageInstalled(context, "com.mapswithme.maps.pro"))
                openMapsWithMePro(context);
            else
                openGoogleMaps(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Starts an asynchronous fetch that reports through the callback; only
     * resolveLocationWithPermissionCheck starts it.
     */
    private static void runLocationTask(Activity activity, int ageLimit, boolean oneTime, LocationCallback callback) {
        LocationFetcher locationFetcher = new LocationFetcher(activity, ageLimit, oneTime, callback);
        locationFetcher.onStart();
    }

    /**
     * Returns the in-memory fix as is, without validation, so it may be null or stale.
     */
    public static Location getLastLocation() {
        return cachedLocation;
    }

    /**
     * Only the GPS provider counts, so a device with only network location enabled is treated as
     * off.
     */
    static boolean isGpsEnabled(Context activity) {
        LocationManager lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    /**
     * Search behind the resolve methods. The in-memory fix, loaded from the "last" keys when
     * memory is empty, is checked with the limits selected by the flag, which validateLocation
     * uses as its force switch; then the "lastbest" fix with configured limits; then every enabled
     * provider. On failure lastErrorMessage normally holds the reason the first check failed.
     */
    private static Location findLocation(boolean checkAccuracyOnly){

        // A saved fix is loaded only when one was recorded; otherwise memory stays null and fails
        // validation below.
        if(cachedLocation == null && !TextUtils.isEmpty(AppHelper.getUserString("lastac", "")))
            cachedLocation = loadLastSavedLocation().location;


        // The error is cleared before the search so a message left by an earlier call cannot be
        // shown for this one.
        lastErrorMessage = "";
        if (validateLocation(cachedLocation,checkAccuracyOnly))
            return cachedLocation;

        Log.e("lastbestac", lastErrorMessage);
        // The "lastbest" fix passed validation when it was saved, but it may have aged past the
        // limit since.
        if(!TextUtils.isEmpty(AppHelper.getUserString("lastbestac", ""))) {
            Location test = loadBestSavedLocation().location;
            String prevError = lastErrorMessage;
            if (isValidLocation(test)){
                cachedLocation = test;
                return cachedLocation;
            }
            else {
                // A "lastbest" fix that no longer passes is erased so later searches skip this
                // step, and the error from the in-memory check is put back so the dialog reports
                // it rather than the failure of the best fix.
                AppHelper.putUserString("lastbestlatac", "");
                AppHelper.putUserString("lastbestlonac", "");
                AppHelper.putUserString("lastbestac", "");
                AppHelper.putUserString("lastbesttimeac", "");
                AppHelper.putUserString("lastbestelapsetimeac", "0");
                lastErrorMessage = prevError;
            }
        }

        // Exceptions from the provider query are printed and turn into a null result.
        try {
            return queryAllProviders();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Asks the platform for the last known fix of each enabled provider and returns the first that
     * passes the configured limits, the GPS fix tried first.
     */
    private static Location queryAllProviders(){
        try {
            Log.e("checkAllProviders", "checkAllProviders");
            LocationManager locationManager = (LocationManager) AppHelper.getContext().getSystemService(Context.LOCATION_SERVICE);
            NoOpLocationListener noOpLocationListener = new NoOpLocationListener();

            // request updates so that the providers refresh their last known location
            if(locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, noOpLocationListener);

            if(locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, noOpLocationListener);



            // Only providers currently enabled are read; an empty list ends the search with null.
            List<String> providers = locationManager.getProviders(true);
            ArrayList<Location> locations = new ArrayList<>();
            if (providers == null || providers.size() == 0)
                return null;

            // Swapping moves the GPS fix to the front and the former first entry to its slot, so
            // [network, passive, gps] becomes [gps, passive, network].
            int indexGps = -1;
            for (int i = 0; i < providers.size(); i++) {
                Location location = locationManager.getLastKnownLocation(providers.get(i));

                if (location != null) {
                    locations.add(location);
                    // If more than one entry reports gps, the index of the last one is kept.
                    if (location.getProvider().equalsIgnoreCase("gps"))
                        indexGps = locations.size() - 1;
                }
            }

            // the GPS fix is checked first
            if (indexGps != -1 && indexGps != 0)
                Collections.swap(locations, indexGps, 0);

            locationManager.removeUpdates(noOpLocationListener);

            // pickBestLocation returns the first entry that passes and saves it as the best fix,
            // so list order decides the winner.
            return pickBestLocation(locations);
        }
        catch (Exception e){
            e.printStackTrace();
            // Exceptions, such as the SecurityException the location calls throw without location
            // permission, are logged through the app's error logger and give null.
            AppHelper.getErrorLogger().logError(e, e.getStackTrace(), "checkAllProviders", 1);
            return null;
        }
    }

    /**
     * Writes the "lastbest" keys read back by loadBestSavedLocation; both callers pass only fixes
     * that have just passed validation.
     */
    private static void saveBestLocation(Location location) {

        AppHelper.putUserString("lastbestlatac", String.valueOf(location.getLatitude()));
        AppHelper.putUserString("lastbestlonac", String.valueOf(location.getLongitude()));
        AppHelper.putUserString("lastbestac", String.valueOf(location.getAccuracy()));
        AppHelper.putUserString("lastbesttimeac", String.valueOf(location.getTime()));
        AppHelper.putUserString("lastbestelapsetimeac", String.valueOf(elapsedNanos(location)));
    }

    /**
     * Same rebuilding as loadLastSavedLocation, from the "lastbest" keys; findLocation calls it
     * only when "lastbestac" is non-empty, because the cleared keys would not parse as numbers.
     */
    public static AddressResolver loadBestSavedLocation(){
        Location location = new Location("");
        location.setAccuracy(Float.valueOf(AppHelper.getUserString("lastbestac", "0")));
        location.setTime(Long.valueOf(AppHelper.getUserString("lastbesttimeac", "0")));
        location.setLatitude(Double.valueOf(AppHelper.getUserString("lastbestlatac", "0")));
        location.setLongitude(Double.valueOf(AppHelper.getUserString("lastbestlonac", "0")));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis() - location.getTime()));

        return new AddressResolver(location);
    }

    private static Location getBestAvailableLocation(){
        return findLocation(false);
    }

    /**
     * Picks from the provider list with the configured limits.
     */
    private static Location pickBestLocation(ArrayList<Location> locations){
        return pickValidLocation(locations,false);
    }

    /**
     * Returns the first list entry that passes validateLocation with the given force flag,
     * clearing the error and saving that entry as best. When none passes, the error is set back to
     * its value from before the loop so the message keeps describing the earlier failure, not the
     * last provider tried. A null list gives null.
     */
    private static Location pickValidLocation(ArrayList<Location> locations,boolean checkAccuracy){
        String prevError = lastErrorMessage;
        if(locations == null)
            return null;

        for(int i = 0; i< locations.size(); i++){
            if(validateLocation(locations.get(i),checkAccuracy)){
                lastErrorMessage = "";
                saveBestLocation(locations.get(i));
                return locations.get(i);
            }
        }
        lastErrorMessage = prevError;
        return null;
    }

    /**
     * Returns true when the activity may go ahead: the customer has no coordinates, the distance
     * check is off, the current fix lies within AppConfig2.distanceLimit meters of the customer
     * or, with extra locations enabled, of any extra point, or an exception occurred and was
     * logged. Returns false when no fix is found or it is out of range, showing a dialog in the
     * second case.
     */
    public static boolean isWithinCustomerRange(final CustomerAddress customerAddress, final Activity activity, final String activityName, final LocationCallback callback){

        try{
            if(!customerAddress.hasCoordinates())//если у черты нет локации, то и проверять не на что
                return true;

            if(AppConfig2.distanceLimit == 0)
                return true;

            // customerAddress.counter is passed as the customer the fix is for. True asks for the
            // dialogs to be shown.
            final Location locationToCheck = requestLocation(activity,customerAddress.counter,true,callback);
            // Null means resolution failed; no further dialog is shown here.
            if(locationToCheck == null)
                return false;

            boolean inRange = false, hasExtraLocations = false;
            final AddressResolver analyzedLocation = new AddressResolver(locationToCheck);

            // distanceTo gives meters; with a limit of 100 and a distance of 143.7 the fix is out
            // of range and the message for a customer without extras shows 143.
            final float distance = analyzedLocation.location.distanceTo(customerAddress.getLocation());
            AppHelper.getSyncService();
            if(distance <= AppConfig2.distanceLimit)
                inRange = true;
            else if (AppConfig2.extraLocationsEnabled) {
                List<Location> extraLocations = AppHelper.getRouteCache().getExtraLocations(customerAddress.counter);
                hasExtraLocations = extraLocations.size() > 0;

                for( Location extra : extraLocations){
                    if (analyzedLocation.location.distanceTo(extra) <= AppConfig2.distanceLimit)
                        inRange = true;
                }
            }

            if (!inRange) {
                // Default message covers the customer and its extra points; below it is replaced
                // by one that names the exact distance when there are no extras to mention.
                String msg = String.format(AppHelper.getString(R.string.msg_err_customer_location_and_extras_accuracy), activityName, AppConfig2.distanceLimit, formatElapsed(locationToCheck.getTime()));

                if (!hasExtraLocations)// нет ни одной локации
                    msg = String.format(AppHelper.getString(R.string.msg_err_customer_location_accuracy2), activityName, AppConfig2.distanceLimit, (int) analyzedLocation.location.distanceTo(customerAddress.getLocation()), formatElapsed(locationToCheck.getTime()));

                if (callback == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg)
                            .setPositiveButton(R.string.btn_request_change_location, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    GpsLocationHelper.requestLocationChange(activity, customerAddress, analyzedLocation);
                                }
                            });
                    // The negative button is added only when the activity name contains
                    // enterLabel; with extra points enabled it opens the picker for a new point,
                    // otherwise it shows the customer on the map.
                    if (activityName.contains(enterLabel))
                        builder.setNegativeButton((!AppConfig2.extraPointsEnabled) ? R.string.MapView : R.string.add_extra_point, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (AppConfig2.extraPointsEnabled)
                                    AppHelper.getRouteCache().openExtraLocationPicker(activity, customerAddress, callback);
                                else{
                                    AppHelper.showCustomerOnMap(activity, customerAddress);
                                }
                            }
                        });
                    Toaster.showDialog(builder.create());
                } else {
                    // With a callback the dialog also gets a find-me button handled by
                    // LocateOnClickListener, and the picker receives the same callback.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg)
                            .setPositiveButton(R.string.btn_request_change_location, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    GpsLocationHelper.requestLocationChange(activity, customerAddress, analyzedLocation);
                                }
                            })
                            .setNeutralButton(R.string.findMe, new LocateOnClickListener(activity, callback));

                    if (activityName.contains(enterLabel))
                        builder.setNegativeButton((!AppConfig2.extraPointsEnabled) ? R.string.MapView : R.string.add_extra_point, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (AppConfig2.extraPointsEnabled)
                                    AppHelper.getRouteCache().openExtraLocationPicker(activity, customerAddress, callback);
                                else{
                                    AppHelper.showCustomerOnMap(activity, customerAddress);
                                }
                            }
                        });
                    Toaster.showCallbackDialog(builder.create());
                }
                return false;
            }
        }
        catch (Exception e){
            // Exceptions are logged and the method falls through to true, so a failing check does
            // not block the activity.
            AppHelper.getErrorLogger().logError(e, e.getStackTrace(), "GeopointValidation.CheckActivitySubmitRangeForCustomer" + " activitySubmitRangeForCustomer:" + AppConfig2.distanceLimit, 0);
        }
        return true;
    }


    /**
     * Same range test as isWithinCustomerRange, but against a fix the caller already holds, so no
     * resolution or resolver dialog happens; a null fix returns false without a message. Here the
     * map or extra-point button is added whatever the activity name.
     */
    public static boolean isWithinCustomerRangeAt(final CustomerAddress customerAddress,final Activity activity,final String activityName, Location previousLocation, final LocationCallback callback){

        try{
            if(!customerAddress.hasCoordinates())//если у черты нет локации, то и проверять не на что
                return true;

            if(AppConfig2.distanceLimit == 0)
                return true;

            if(previousLocation == null)
                return false;


            boolean inRange = false, hasExtraLocations = false;
            final AddressResolver analyzedLocation = new AddressResolver(previousLocation);

            final float distance = analyzedLocation.location.distanceTo(customerAddress.getLocation());
            if(distance <= AppConfig2.distanceLimit)
                inRange = true;
            else if (AppConfig2.extraLocationsEnabled) {
                List<Location> extraLocations = AppHelper.getRouteCache().getExtraLocations(customerAddress.counter);
                hasExtraLocations = extraLocations.size() > 0;

                for( Location extra : extraLocations){
                    if (analyzedLocation.location.distanceTo(extra) <= AppConfig2.distanceLimit)
                        inRange = true;
                }
            }

            if (!inRange) {
                String msg = String.format(AppHelper.getString(R.string.msg_err_customer_location_and_extras_accuracy), activityName, AppConfig2.distanceLimit, formatElapsed(previousLocation.getTime()));

                if (!hasExtraLocations)// нет ни одной локации
                    msg = String.format(AppHelper.getString(R.string.msg_err_customer_location_accuracy2), activityName, AppConfig2.distanceLimit, (int) analyzedLocation.location.distanceTo(customerAddress.getLocation()), formatElapsed(previousLocation.getTime()));

                if (callback == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg)
                            .setPositiveButton(R.string.btn_request_change_location, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    GpsLocationHelper.requestLocationChange(activity, customerAddress, analyzedLocation);
                                }
                            })
                            .setNegativeButton((!AppConfig2.extraPointsEnabled) ? R.string.MapView : R.string.add_extra_point, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // In this branch without a callback the picker is given null
                                    // in place of one.
                                    if (AppConfig2.extraPointsEnabled)
                                        AppHelper.getRouteCache().openExtraLocationPicker(activity, customerAddress, null);
                                    else
                                        AppHelper.showCustomerOnMap(activity, customerAddress);
                                }
                            });
                    Toaster.showDialog(builder.create());
                } else {
                    Toaster.showCallbackDialog(new AlertDialog.Builder(activity).setMessage(msg)
                            .setPositiveButton(R.string.btn_request_change_location, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    GpsLocationHelper.requestLocationChange(activity, customerAddress, analyzedLocation);
                                }
                            })
                            .setNegativeButton((!AppConfig2.extraPointsEnabled) ? R.string.MapView : R.string.add_extra_point, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (AppConfig2.extraPointsEnabled)
                                        AppHelper.getRouteCache().openExtraLocationPicker(activity, customerAddress, callback);
                                    else
                                        AppHelper.showCustomerOnMap(activity, customerAddress);
                                }
                            })
                            .setNeutralButton(R.string.findMe, new LocateOnClickListener(activity, callback))
                            .create());
                }
                return false;
            }
        }
        catch (Exception e){
            AppHelper.getErrorLogger().logError(e, e.getStackTrace(), "GeopointValidation.CheckActivitySubmitRangeForCustomer" + " activitySubmitRangeForCustomer:" + AppConfig2.distanceLimit, 0);
        }
        return true;
    }

    /**
     * Asks for confirmation, then on yes stores a change-location request as an ExitRecord holding
     * the fix coordinates as strings, the customer's counter, the request type code, a text built
     * from the button label and the customer's street, and the resolver's device log; a toast
     * confirms the insert. Choosing no only closes the dialog.
     */
    protected static void requestLocationChange(final Activity activity, final CustomerAddress customerAddress, final AddressResolver molecularResolver) {
        String msg = AppHelper.getString(R.string.msg_confirm_change_customer_location_request);

        Toaster.showDialog(new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(AppHelper.getString(R.string.btnyes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        ExitRecord record = new ExitRecord();
                        record.latitude = String.valueOf(molecularResolver.location.getLatitude());
                        record.longitude = String.valueOf(molecularResolver.location.getLongitude());
                        record.customerId = customerAddress.counter;
                        record.factorType = ActivityType.ChangeLocationRequest.getCode();
                        record.content = AppHelper.getString(R.string.btn_request_change_location) + " " + customerAddress.street;

                        record.deviceLog = molecularResolver.formatDeviceLog();
                        AppHelper.getWorkOrderStore().insertActivity(record);
                        Toaster.makeText(activity, AppHelper.getString(R.string.t_change_customer_location_request_registered), 0, 1).show();
                    }

                })
                .setNegativeButton(AppHelper.getString(R.string.btnno), null)
                .create());
    }

    /**
     * Formats the fix's wall-clock time through DateHelper; a null fix gives an empty string.
     */
    public static String formatLocationTime(Location location){
        if(location != null){
            DateHelper dateHelper = new DateHelper();
            dateHelper.setTimeInMillis(location.getTime());
            return dateHelper.getFormattedDateTime();
        }
        return "";
    }

    /**
     * Starts the launcher activity of the given package and returns true when the start call did
     * not throw; returns false when the package has no launch intent or starting fails.
     */
    public static boolean launchMapApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent == null)
                return false;

            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // For Google Maps the launch intent is pointed at a fixed activity class instead of
            // the package default.
            if(packageName.contains("google.android.apps.ma"))
                launchIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            context.startActivity(launchIntent);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
