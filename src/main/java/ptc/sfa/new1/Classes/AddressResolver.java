package ptc.sfa.new1.Classes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A location fix together with the device state at the time it was taken: the registration time
 * of the fix, a readable device log (stored with activity records as deviceLog) and the extra
 * fields that go with each GPS row.
 */
public class AddressResolver {
    /** The fix; may be null when no location was available. */
    public Location location;
    /** When the fix was taken (the fix time, or now when the fix has none). */
    public Date time;

    public AddressResolver(Location location) {
        this.location = location;
        long t = location != null && location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        this.time = new Date(t);
    }

    /** The fix time as "yyyy-MM-dd HH:mm:ss", the text format tblgps.regtime is compared in. */
    public String getRegTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
    }

    /** Provider, speed, bearing, altitude, mock flag and battery of the fix as JSON text. */
    public String getExtraFields() {
        JSONObject o = new JSONObject();
        try {
            if (location != null) {
                o.put("provider", location.getProvider());
                o.put("speed", location.getSpeed());
                o.put("bearing", location.getBearing());
                o.put("altitude", location.getAltitude());
                o.put("mock", AppHelper.isMockLocation(location));
            }
            o.put("battery", getBatteryLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * A readable line about the fix and the device: coordinates, accuracy, age, provider, whether
     * GPS is on, mock flag, battery and device model.
     */
    public String getDeviceLog() {
        StringBuilder sb = new StringBuilder();
        if (location != null) {
            sb.append("lat:").append(location.getLatitude())
                    .append(" lng:").append(location.getLongitude())
                    .append(" acc:").append((int) location.getAccuracy())
                    .append(" provider:").append(location.getProvider())
                    .append(" time:").append(getRegTime())
                    .append(" age(s):").append(Math.max(0, (System.currentTimeMillis() - time.getTime()) / 1000))
                    .append(" mock:").append(AppHelper.isMockLocation(location));
        } else {
            sb.append("no location");
        }
        sb.append(" gps:").append(isGpsEnabled())
                .append(" battery:").append(getBatteryLevel())
                .append(" device:").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(" sdk:").append(Build.VERSION.SDK_INT);
        return sb.toString();
    }

    /** Same text as {@link #getDeviceLog()}. */
    public String getAddress() {
        return getDeviceLog();
    }

    /** Same text as {@link #getDeviceLog()}. */
    public String resolve() {
        return getDeviceLog();
    }

    /** Same text as {@link #getDeviceLog()}. */
    public String formatDeviceLog() {
        return getDeviceLog();
    }

    /** Same text as {@link #getDeviceLog()}. */
    public String getDescription() {
        return getDeviceLog();
    }

    /** Same text as {@link #getDeviceLog()}. */
    public String describe() {
        return getDeviceLog();
    }

    private static boolean isGpsEnabled() {
        try {
            Context ctx = AppHelper.getContext();
            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    private static int getBatteryLevel() {
        try {
            Context ctx = AppHelper.getContext();
            Intent battery = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null)
                return -1;
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
        } catch (Exception e) {
            return -1;
        }
    }
}
