/*
 * Background service that records the current wall-clock time in milliseconds under "lastTime" in
 * the "PREF_USER" preferences. The first write happens 2 s after creation and then repeats every
 * minute. onBind returns null, so the service cannot be bound.
 */
package ptc.sfa.new1;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.Date;

public class TimeLogger extends Service {
    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        try {

            Runnable r = new Runnable() {
                public void run() {
                    logTime(getApplicationContext());

                    // Reposting itself keeps the 60,000 ms cycle going until the service is
                    // destroyed.
                    handler.postDelayed(this, 60000);
                }
            };
            handler.postDelayed(r, 2000);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // Removing every queued message ends the self-reposting loop. Without this the handler
        // would keep running after the service is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void logTime(Context context) {
        Log.d("TimeLogger", "time setted at " + new Date().toString());
        // apply() writes asynchronously, so a reader right after a tick may still see the earlier
        // value.
        context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE).edit().putLong("lastTime", System.currentTimeMillis()).apply();
    }

}
