/*
 * Test support for every helper: the stand-in company server plus a salesman logged in through
 * the app's own login screen, and the stand-in's data downloaded through the app's own sync code.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gpsTracker.LocationUpdatesService;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.HomePage;
import stubserver.StubServer;
import welriDex.SyncLauncher;

/**
 * Usage (inside a Robolectric test): {@code session = AppSession.start(); session.login("ali", "ali123");
 * session.download(); ... session.close();}. Users of the stand-in: ali/ali123 and sara/sara123
 * (stubs/server/data/users.json).
 */
public final class AppSession implements AutoCloseable {
    public final StubServer server;
    public final Application app;
    /** The login screen used by the last login (finished after a successful one). */
    public Activity loginScreen;
    /** The screen the login opened (the main screen UserPagenew, or ForceUpdateActivity on 905), else null. */
    public Activity next;

    private AppSession(StubServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in on a free port and points the app's "ServerAddress" setting at it. */
    public static AppSession start() throws Exception {
        resetAppStatics();
        AppSession s = new AppSession(StubServer.start(0, Paths.get("stubs/server/data")));
        shadowOf(s.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        AppHelper.initContext(s.app);
        AppHelper.putUserStringSync("ServerAddress", s.server.getBaseUrl());
        // the main screen binds the location service: hand Robolectric the service's own binder
        LocationUpdatesService gps = Robolectric.buildService(LocationUpdatesService.class).create().get();
        shadowOf(s.app).setComponentNameAndServiceForBindService(
                new ComponentName(s.app, LocationUpdatesService.class), gps.onBind(new Intent()));
        return s;
    }

    /**
     * Opens the login screen, types the user and password, clicks login and waits (up to 60 s)
     * for the screen it opens; that screen is started (created, resumed) and returned, or null
     * when the login screen stays (a wrong password: the server's message is in the latest toast).
     */
    public Activity login(String user, String password) throws Exception {
        loginScreen = Robolectric.buildActivity(HomePage.class).setup().get();
        idle(300);
        ((EditText) loginScreen.findViewById(R.id.editText1)).setText(user);
        ((EditText) loginScreen.findViewById(R.id.editText2)).setText(password);
        loginScreen.findViewById(R.id.btnLogin).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog(); // LoginTask's, shown in onPreExecute
        waitFor(60000, () -> progress == null || !progress.isShowing());
        idle(300);
        final Intent started = shadowOf(loginScreen).getNextStartedActivity();
        next = null;
        if (started != null) {
            Intent intent = started;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            next = Robolectric.buildActivity(type, intent).setup().get();
            idle(300);
        }
        return next;
    }

    /**
     * Robolectric gives each test a new Application and data folder but keeps the app's static
     * fields: drop the cached preferences, databases, contexts and singletons of the last test.
     */
    public static void resetAppStatics() {
        Class<?>[] holders = {AppHelper.class, app.db.BaseDao.class, app.db.BackupDbHelper.class,
                ptc.sfa.new1.Classes.GpsLocationTable.class, ptc.sfa.new1.Classes.ActivityStore.class,
                welriDex.DatabaseHelper.class, gpsTracker.LocationReporter.class, ptc.sfa.new1.Classes.SenderConfig.class};
        for (Class<?> c : holders) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(null);
                    if (v instanceof SQLiteOpenHelper || v instanceof SharedPreferences || v instanceof Context
                            || v instanceof app.db.SyncRowWriter || f.getType() == c) {
                        f.set(null, null);
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalStateException("cannot reset " + f, e);
                }
            }
        }
        ptc.sfa.new1.Classes.AppConfig.lastMessage = "";
    }

    /** Downloads every table from the stand-in (SyncLauncher.downloadAll, full); true when all went well. */
    public boolean download() {
        return SyncLauncher.downloadAll(app, true, null, null);
    }

    /**
     * Runs the main looper, its clock going along with real time (so delayed posts run), until the
     * condition holds or the time is up; returns the condition.
     */
    public static boolean waitFor(long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /** Runs the main looper for about ms milliseconds (background tasks may post to it meanwhile). */
    public static void idle(long ms) throws InterruptedException {
        waitFor(ms, () -> false);
    }

    /**
     * Stops the executors that the test's screens left running (a visit's one-second title timer,
     * the main screen's visit timer) and runs what they posted, then the stand-in: a later tick
     * would reach the next test's main thread, while Robolectric sets it up or lays out its screens.
     */
    @Override
    public void close() {
        for (androidx.test.runner.lifecycle.Stage stage : androidx.test.runner.lifecycle.Stage.values()) {
            for (Activity screen : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                for (Class<?> c = screen.getClass(); c != Activity.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (java.util.concurrent.ExecutorService.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
                            try {
                                f.setAccessible(true);
                                Object executor = f.get(screen);
                                if (executor != null) {
                                    ((java.util.concurrent.ExecutorService) executor).shutdownNow();
                                }
                            } catch (ReflectiveOperationException | RuntimeException e) {
                                // a library's field that can't be opened: not one of the app's timers
                            }
                        }
                    }
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        server.stop();
    }
}
