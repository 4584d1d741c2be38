package ptc.sfa.new1.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppHelper;

/**
 * Told when the location providers change (android.location.PROVIDERS_CHANGED): when GPS is
 * switched on or off it writes a log_turnOnGPS / log_turnOffGPS activity, once per change.
 */
public class ProvidersChangedReceiver extends BroadcastReceiver {
    /** User pref with the last GPS state written ("1" on, "0" off). */
    public static final String GPS_STATE_KEY = "GPS_PROVIDER_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return;
        boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        String state = on ? "1" : "0";
        if (state.equals(AppHelper.getUserString(GPS_STATE_KEY, "")))
            return;
        AppHelper.putUserString(GPS_STATE_KEY, state);
        ActivityType type = on ? ActivityType.log_turnOnGPS : ActivityType.log_turnOffGPS;
        try {
            AppHelper.getWorkOrderStore().addSimpleActivity(type.getCode(), ActivityType.describe(context, type.getCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
