/*
 * Starts a location lookup when a dialog button is clicked, but only once LoginSender.check
 * passes; otherwise a warning toast is shown instead.
 */
package ptc.sfa.new1.location;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import welriDex.Toaster;
import ptc.sfa.Tools.LoginSender;

public class LocateOnClickListener implements DialogInterface.OnClickListener {

    private LocationObserver observer;
    private Activity activity;

    public LocateOnClickListener(@NonNull Activity activity, @Nullable LocationCallback callback) {
        this.activity = activity;
        // The fetcher and its progress dialog are built once here and reused by every click.
        this.observer = new LocationFetcher(activity, callback);
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (!LoginSender.check(activity, false))
            Toaster.showWarning(activity);
        else
            observer.onStart();
    }

}
