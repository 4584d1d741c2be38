package welriDex;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import ptc.sfa.new1.Classes.AppHelper;

public class DontKeepActivityChecker {

    private Context context;

    /**
     * Construction never throws. Any failure to read or write the setting goes to the error
     * logger.
     */
    public DontKeepActivityChecker(Context context) {

        this.context = context;

        try {
            // The write is attempted only when the check reads the option as enabled.
            if (isAlwaysFinishSet()) {
                disableAlwaysFinish();
            }

        } catch (Exception ex) {
            AppHelper.getErrorLogger().log(ex + "", ex.getStackTrace(), " Constructor DontKeepActivityChecker ", 0);
        }
    }

    private void disableAlwaysFinish() {
        // From API 17 on the option lives in Settings.Global, which needs the secure-settings
        // permission; before that Settings.System needs the write-settings permission. Without
        // it putInt throws, and the constructor logs that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.Global.putInt(context.getContentResolver(),
                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        } else {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
    }

    public boolean isAlwaysFinishSet() { //return true if "Don't keep activity" is enabled
        int i = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? Settings.Global.getInt(context.getApplicationContext().getContentResolver(),
                        Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0)
                : Settings.System
                .getInt(context.getApplicationContext().getContentResolver(),
                        Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        return (i == 1);
    }
}
