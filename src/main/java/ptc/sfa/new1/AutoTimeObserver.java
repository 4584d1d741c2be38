package ptc.sfa.new1;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppHelper;

/**
 * Watches the system's "automatic date and time" setting and writes each change as a device log
 * activity (log_turnOnNetworkAutoTime / log_turnOffNetworkAutoTime), which is sent to the server.
 */
public class AutoTimeObserver extends ContentObserver {
    private final Context context;

    public AutoTimeObserver(Context context, Handler handler) {
        super(handler);
        this.context = context.getApplicationContext();
    }

    /** Whether the device takes its time from the network. */
    public static boolean isAutoTimeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    @Override
    public void onChange(boolean selfChange) {
        boolean on = isAutoTimeOn(context);
        ActivityType type = on ? ActivityType.log_turnOnNetworkAutoTime : ActivityType.log_turnOffNetworkAutoTime;
        try {
            AppHelper.getWorkOrderStore().addSimpleActivity(type.getCode(), ActivityType.describe(context, type.getCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
