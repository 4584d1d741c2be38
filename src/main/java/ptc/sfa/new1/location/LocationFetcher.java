/*
 * Runs one location request behind a cancellable progress dialog and hands the outcome to a
 * LocationCallback. onStart shows the dialog, disposes any earlier subscription and subscribes to
 * a ReactiveLocationProvider stream. That stream keeps the first fix within the accuracy limit, or
 * fails after the configured timeout. A found fix is saved, cached under sourceId and sent to
 * LocationReporter, then passed through onLocationFound, while failures go through onError. The
 * shared cancelled flag, set by the dialog's cancel paths and cleared by onStart, decides whether
 * results still reach the callback.
 */
package ptc.sfa.new1.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.widget.Button;
import android.widget.Toast;

import welriDex.Toaster;

import com.google.android.gms.location.LocationRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import gpsTracker.LocationReporter;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;


import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GpsLocationHelper;

public class LocationFetcher implements LocationObserver , DialogInterface.OnCancelListener{

    private Activity activity;
    private ProgressDialog progressDialog;
    private LocationCallback callback;
    /**
     * When true, the dialog gets a Continue button that skips the lookup; the button stays
     * disabled for the first ten seconds after each onStart.
     */
    private boolean allowContinue;
    /**
     * Stored with the cached fix and with the skip record; it is zero when the two-argument
     * constructor is used.
     */
    private int sourceId = 0;
    /**
     * The single active location subscription; onStart disposes it before replacing it, and
     * onCancel disposes it.
     */
    private Disposable disposable;
    private String timeoutText;
    private int timeoutSeconds;
    /**
     * Set by each of the three cancel paths and cleared by onStart; while it is set, results and
     * errors stop before reaching the callback.
     */
    private boolean cancelled =false;
    private final int sentinel= -1;

    /**
     * Runs when the dialog is cancelled by back press or an outside touch, since it is cancelable;
     * unlike the Cancel button, this path also stops the subscription.
     */
    @Override
    public void onCancel( DialogInterface dialog ) {

        cancelled=true;

        try {
            if (disposable!=null && !disposable.isDisposed())
                disposable.dispose();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public LocationFetcher(Activity activity , LocationCallback callback){
       this(activity , 0  ,false,callback);
    }

    public LocationFetcher(Activity activity, int sourceId, boolean allowContinue, LocationCallback callback) {
        // The timeout comes from preferences as text and defaults to 20 seconds; a non-numeric
        // value makes parseInt throw here.
        this.timeoutText = AppHelper.getDefaultString("pref_findMeTimeout", "20");
        this.timeoutSeconds = Integer.parseInt(timeoutText);
        this.activity = activity;
        this.allowContinue = allowContinue;
        this.callback = callback;
        this.sourceId = sourceId;

        if (progressDialog == null) {

            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setTitle(AppHelper.getSpannableString(R.string.locating_general));
            progressDialog.setMessage(AppHelper.toSpannable(activity.getString(R.string.please_wait)));
            progressDialog.setOnCancelListener(this);

            // Only marks the request cancelled and dismisses; the subscription keeps running, so a
            // late fix is still saved and cached, but the callback is not told.
            progressDialog.setButton( DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.cancel) , new DialogInterface.OnClickListener() {
               @Override
                public void onClick(DialogInterface dialog, int which) {
                   cancelled=true;
                   progressDialog.dismiss();
               }
             });


            if (allowContinue)
                progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.btnContinue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Records that locating was skipped for this source, then calls the
                        // callback's onStart rather than onLocationFound, so the caller goes on
                        // without a fix.
                        ExitRecord model = new ExitRecord(0, sourceId, ActivityType.ignoreLocation.getId(), "");
                        model.content = "\u0644\u063a\u0648 \u0645\u0648\u0642\u0639\u06cc\u062a \u06cc\u0627\u0628\u06cc";
                        AppHelper.getWorkOrderStore().insertActivity(model);
                        cancelled=true;
                        callback.onStart();
                        dialog.dismiss();

                    }
                });

        }

    }

    /**
     * Re-enables and recolors the Continue button ten seconds later, going through runOnUiThread
     * because Timer runs its task on a background thread.
     */
    private void scheduleEnableButton(ProgressDialog dialog) {

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (button != null) {
                            button.setEnabled(true);
                            button.setTextColor(Color.parseColor("#009688"));
                        }
                    }
                });
            }
        };

        timer.schedule(task, 10L * 1000L);
    }

    /**
     * The dialog work is posted to the UI thread while the subscription is built on the calling
     * thread. With the default 20, the request expires after 20000 ms, and timeout ends the stream
     * with an error after 20 s without an accepted fix; that error reaches onError unless the user
     * cancelled.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onStart() {


        try {

            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {

                    progressDialog.show();
                    // getButton gives null when allowContinue added no positive button; otherwise
                    // Continue starts disabled until scheduleEnableButton fires.
                    Button button = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setTextColor(Color.parseColor("#AAAAAA"));
                        button.setEnabled(false);
                    }
                    scheduleEnableButton(progressDialog);
                }});

            // Disposing first keeps only one subscription alive when onStart runs again, and
            // clearing cancelled lets the new request's results through.
            if (disposable!=null && !disposable.isDisposed())
                disposable.dispose();
            cancelled=false;
        }
        catch (Exception e){
            e.printStackTrace();
        }



        // a zero accuracy limit accepts any fix
        disposable = new ReactiveLocationProvider(activity)
                .getUpdatedLocation(LocationRequest.create().setPriority(100).setInterval(2L).setExpirationDuration(TimeUnit.SECONDS.toMillis(this.timeoutSeconds)))
                .filter(  (Predicate<Location>) location -> getAccuracyThreshold() == 0 || location.getAccuracy() <= getAccuracyThreshold())
                .take(1)
                .timeout(this.timeoutSeconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Location>() {

            // Called on the main thread with the first accepted fix. The fix is stored before the
            // cancelled check, so a cancelled lookup still saves it.
            @Override
            public void accept(Location location) throws Exception {

                        if (location != null) {
                            GpsLocationHelper.saveLastLocation(location);
                            GpsLocationHelper.cacheLocation(sourceId, location);
                            LocationReporter.getInstance(activity).sendLocation(location);
                        }
                        else {
                            if (!cancelled)
                            Toaster.makeText(activity, activity.getString(R.string.t_err_notfound_location), Toast.LENGTH_SHORT, -1).show();
                        }
                if (!cancelled) {
                        onLocationFound(location);

                        // Continue is enabled as soon as a fix arrives, without waiting for the
                        // ten-second timer.
                        Button button = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (button != null) {

                            button.setEnabled(true);

                        }
                }
                    }

        }, new Consumer<Throwable>() {
           // Errors include the timeout; they are dropped when the user has already cancelled.
           @Override
           public void accept(Throwable throwable) throws Exception {

               if (!cancelled)
               onError(throwable);
           }
       });
    }

    /**
     * Read on each emission, so a changed limit applies to a request already running. With a limit
     * of 50, a fix of accuracy 80 is skipped and one of 30 ends the lookup.
     */
    private int getAccuracyThreshold() {
        return AppConfig2.accuracyLimit;
    }

    /**
     * Toasts the accuracy, tells the callback, then closes the dialog; the first two steps catch
     * their own exceptions, so the dialog is still closed.
     */
    @Override
    public void onLocationFound(Location location) {
        try {
            Toaster.makeText(activity, String.format(Locale.US, activity.getString(R.string.t_found_new_location), location.getAccuracy()), Toast.LENGTH_SHORT, 1).show();
        }
        catch (Exception e){
            e.printStackTrace();
        }


        if (callback !=null){
            try {
                callback.onLocationFound(location);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is closed and a not-found toast is shown only if the dialog is still showing; the
     * callback hears of the error either way.
     */
    @Override
    public void onError(Throwable exception) {

        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                Toaster.makeText(activity, activity.getString(R.string.t_err_notfound_location), Toast.LENGTH_SHORT, -1).show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }


        if (callback !=null){
            try {
                callback.onError(exception);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

    }

}
