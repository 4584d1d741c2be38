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
            // From API 17 on, the check returns true without reading, so every construction
            // attempts the write.
            if (isAlwaysFinishSet()) {
                disableAlwaysFinish();
            }

        } catch (Exception ex) {
            AppHelper.getErrorLogger().log(ex + "", ex.getStackTrace(), " Constructor DontKeepActivityChecker ", 0);
        }
    }

    private void disableAlwaysFinish() {
        // Writing Settings.System needs the write-settings permission. Without it putInt throws,
        // and the constructor logs that.
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
    }

    public boolean isAlwaysFinishSet() { //return true if "Don't keep activity" is enabled; always true from API 17 on
        int i = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? 1 : Settings.System
                .getInt(context.getApplicationContext().getContentResolver(),
                        Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        return (i == 1);
    }
}
