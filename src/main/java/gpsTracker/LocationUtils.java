/*
 * Keeps the shared requesting-updates flag in the default SharedPreferences and formats the text
 * shown in the location notification: a coordinate string and a time-stamped title.
 */
package gpsTracker;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;

public class LocationUtils {
    /**
     * Persisted key, spelled as it stands; if it is changed, values already stored are no longer
     * read and isRequestingLocationUpdates falls back to false.
     */
    static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting_locaction_updates";

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        // apply() writes to disk asynchronously, but later reads in the same process see the new
        // value at once.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(REQUESTING_LOCATION_UPDATES_KEY, requestingLocationUpdates)
                .apply();
    }

    public static boolean isRequestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REQUESTING_LOCATION_UPDATES_KEY, false);
    }

    /**
     * Returns the {@code location} object as a human readable string.
     *
     * @param location The {@link Location}.
     */
    public static String locationToString(Location location) {
        if (location == null)
            return "Unknown location";

        // Accuracy is floored to whole metres: latitude 10.5, longitude 20.25 and accuracy 7.9
        // give "(10.5, 20.25, 7m)".
        return "(" + location.getLatitude() + ", " + location.getLongitude() + ", " +
                new BigDecimal(location.getAccuracy()).setScale(0, BigDecimal.ROUND_FLOOR) + "m)";
    }

    /**
     * Returns the notification title: the time of the last update, or the running text.
     *
     * @param context The {@link Context}.
     */
    public static String getLocationText(Context context) {
        String locationText = context.getString(R.string.iorder_running);
        if (AppHelper.isLocationNotificationEnabled()) {
            String date;
            // The language defaults to "fa" when unset. That branch joins the imageLoader date
            // with the second space-separated token of getDateTime(), which throws
            // ArrayIndexOutOfBoundsException if that string has no space.
            if (AppHelper.getUserString("Lang", "fa").equals("fa")) {
                date = AppHelper.imageLoader.getDate() + " " + AppHelper.imageLoader.getDateTime().split(" ")[1];
            } else {
                // Other languages get the current time in the default locale's date-time format.
                DateFormat df = DateFormat.getDateTimeInstance();
                date = df.format(new Date());
            }
            locationText = context.getString(R.string.location_updated,
                    date);

        }
        return locationText;
    }

}
