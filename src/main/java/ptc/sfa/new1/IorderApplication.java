/*
 * Sets up process-wide services when the app starts and keeps the UI language in step with a saved
 * preference. onCreate registers the object as a process lifecycle observer, then initializes the
 * helper context, database, sync service, fonts and folders, and applies the saved language before
 * choosing the default Calligraphy font. One second later, on the main looper, it creates the
 * shared image loader and registers an observer for the automatic time setting whose callbacks run
 * on a background HandlerThread. getSavedLanguage turns the "Lang" preference into the code
 * applyLanguage consumes, and applyLanguage writes the matching string back.
 */
package ptc.sfa.new1;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alexbbb.uploadservice.UploadService;

import java.util.Locale;

import welriDex.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import ptc.sfa.new1.Classes.OrderRepository;
import app.logging.Logger;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.access.AccessChecker;
import app.logs.StartupHelper;
import support.fonts.FontInjector;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class IorderApplication extends Application implements LifecycleObserver {
    /**
     * If language equal to 1 this is En ,if 0 Fa and if 2 Ar
     */
    static int languageCode;
    /**
     * Locale last set by applyLanguage; null until the first call, and left unchanged when the
     * code passed is not 0, 1 or 2.
     */
    public static Locale locale;
    public BluetoothAdapter bluetoothAdapter;
    public OrderRepository repository;
    /**
     * Image loader created lazily by getServiceManager and shared by the whole process.
     */
    private static ImageLoader serviceManager;


    /**
     * For codes 0, 1 and 2, sets the default locale and the resource configuration of c and stores
     * the matching "Lang" string with a committed write. Any other code only updates languageCode.
     * For code 1 the Java default becomes Locale.US, while the resources get a locale built from
     * "En". When access is allowed and this is the first run, IS_FIRST_RUN is set to false and the
     * message bus is reloaded.
     */
    public static void applyLanguage(int selectedLang, Context c) {

        languageCode = selectedLang;

        if (selectedLang == 1) {
            locale = new Locale("En");
            Configuration config = c.getResources().getConfiguration();
            Locale.setDefault(Locale.US);
            config.locale = locale;
            c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
            AppHelper.putUserStringCommit("Lang", "MyEn");
        } else if (selectedLang == 0) {
            locale = new Locale("not_declared_locale");
            Configuration config = c.getResources().getConfiguration();
            Locale.setDefault(locale);
            config.locale = locale;
            c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
            AppHelper.putUserStringCommit("Lang", "fa");
        } else if (selectedLang == 2) {
            locale = new Locale("ar");
            Configuration config = c.getResources().getConfiguration();
            Locale.setDefault(locale);
            config.locale = locale;
            c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
            AppHelper.putUserStringCommit("Lang", "ar");
        }

        if (AccessChecker.isAllowed() && AppHelper.isFirstRun()) {
            AppHelper.putUserBoolean("IS_FIRST_RUN", false);
            AppHelper.getMessageBus().reload();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the font injector is installed before any
        // other setup.
        FontInjector.install(IorderApplication.this);
    }

    /**
     * Reached through the ProcessLifecycleOwner registration when the app's activities have all
     * stopped; sets the flag that onForeground clears.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        AppConstants.isEnabledFlag = true;
        Log.e("iorder life cicle", "onBackground");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the stored language after every configuration change, since the new
        // configuration carries the system locale.
        applyLanguage(getSavedLanguage(), getBaseContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first, so the ON_RESUME and ON_STOP handlers below receive process-level
        // events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        AppHelper.initContext(getApplicationContext());

        DatabaseHelper.getInstance(this).getWritableDatabase();

        Logger.info("ON CREATE");

        UploadService.NAMESPACE = "ptc.sfa.enterprise";

        // The service is initialized before the sync service is fetched and started on the next
        // line.
        AppHelper.initService(getApplicationContext());
        AppHelper.getSyncService().start();

        AppHelper.loadRegularFont();

        AppUtils.createAppFolders();

        // Applied before the font choice below and before StartupHelper is initialized.
        applyLanguage(getSavedLanguage(), getApplicationContext());


        // Farsi gets the -fa default font and every other language the -en one; the fontPath
        // attribute is what a layout uses to name a different font.
        if (AppHelper.isFarsi()) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath(
                            "fonts/iran-sans-fa.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        } else {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath(
                            "fonts/iran-sans-en.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        }

        StartupHelper.initialize(getApplicationContext());

        // Its looper later delivers the AutoTimeObserver callbacks, so those callbacks run off the
        // main thread.
        final HandlerThread handlerThread = new HandlerThread("settingHandler");
        handlerThread.start();
        // The handler has no looper argument, so it uses the main looper of onCreate and runs this
        // block 1000 ms after startup.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                IorderApplication.getServiceManager(getApplicationContext());

                // watch the automatic time setting, notified on the handler thread
                IorderApplication.this.getContentResolver().registerContentObserver(
                        Settings.System.getUriFor(Settings.System.AUTO_TIME), true,
                        new AutoTimeObserver(getApplicationContext(), new Handler(handlerThread.getLooper())));
            }
        }, 1000);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onForeground() {
        AppConstants.isEnabledFlag = false;
        Log.e("iorder life cicle", "onForeground");
    }

    /**
     * Creates the ImageLoader singleton with the default configuration for c on the first call.
     * Later calls return the same instance and ignore c.
     */
    public static ImageLoader getServiceManager(Context c) {
        if (serviceManager == null) {

            serviceManager = ImageLoader.getInstance();
            serviceManager.init(ImageLoaderConfiguration.createDefault(c));

        }
        return serviceManager;
    }

    /**
     * Stores "fa" first when "Lang" is empty or missing. It then maps "fa" to 0, "MyEn" to 1 and
     * "ar" to 2, and any other value falls back to 0. For example, a stored "ar" yields 2, which
     * applyLanguage turns into the ar locale.
     */
    private int getSavedLanguage() {
        if (TextUtils.isEmpty(AppHelper.getStringPref("Lang", ""))) {
            AppHelper.putUserString("Lang", "fa");
        }

        String lang = AppHelper.getStringPref("Lang", "fa");
        int selectedLang;

        if (lang.equals("fa")) {
            selectedLang = 0;
        } else if (lang.equals("MyEn")) {
            selectedLang = 1;
        } else if (lang.equals("ar")) {
            selectedLang = 2;
        } else {
            selectedLang = 0;
        }

        return selectedLang;
    }


}
