package app.logs;

import android.content.Context;

import app.logging.Logger;
import ptc.sfa.new1.Classes.AppHelper;

/**
 * The last step of the app's start: loads the company settings (the config table) into AppConfig2
 * and makes uncaught exceptions leave a line in the log before the default handler runs.
 */
public final class StartupHelper {
    private static boolean initialized;

    private StartupHelper() {
    }

    public static synchronized void initialize(Context context) {
        if (initialized)
            return;
        initialized = true;
        try {
            AppHelper.getSettingsTable().start();
        } catch (Exception e) {
            Logger.error("StartupHelper: settings not loaded", e);
        }
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Logger.error("uncaught exception in " + thread.getName(), error);
                if (next != null)
                    next.uncaughtException(thread, error);
            }
        });
        Logger.info("StartupHelper: started " + context.getPackageName());
    }
}
