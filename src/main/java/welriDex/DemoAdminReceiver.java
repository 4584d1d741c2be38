/*
 * Receives device-admin callbacks from the system. Enabling or disabling the admin saves the new
 * state under the user preference pref_admin and shows a long toast. The password callbacks only
 * show a toast and log under TAG.
 */
package welriDex;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import ptc.sfa.new1.Classes.AppHelper;

public class DemoAdminReceiver extends DeviceAdminReceiver {
    /**
     * Log tag used by every callback below.
     */
    static final String TAG = "DemoDeviceAdminReceiver";

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        Toast.makeText(context, "برنامه غیرفعال شد، ممکن است در عملکرد برنامه اختلال بوجود آید", Toast.LENGTH_LONG).show();
        // Set to false here and to true in onEnabled, so pref_admin follows the last admin state
        // the system reported to this receiver.
        AppHelper.putUserBoolean("pref_admin", false);
        Log.d(TAG, "onDisabled");
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);

        AppHelper.putUserBoolean("pref_admin", true);
        Toast.makeText(context, "برنامه فعال شد", Toast.LENGTH_LONG).show();
        Log.d(TAG, "onEnabled");

    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);
        Toast.makeText(context, "Pass changed", Toast.LENGTH_LONG).show();
        Log.d(TAG, "onPasswordChanged");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        super.onPasswordFailed(context, intent);
        Toast.makeText(context, "Pass failed", Toast.LENGTH_LONG).show();
        Log.d(TAG, "onPasswordFailed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        super.onPasswordSucceeded(context, intent);
        Toast.makeText(context, "Pass success", Toast.LENGTH_LONG).show();
        Log.d(TAG, "onPasswordSucceeded");

    }
}
