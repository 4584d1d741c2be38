package ptc.sfa.new1.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * Fused-provider location updates as an RxJava Observable (the part of the reactive-location
 * library the app uses): each fix of the request is emitted; the stream completes when the
 * request's number of updates is reached, and disposing it removes the updates.
 */
public class ReactiveLocationProvider {

    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Location updates for the request, delivered on the main looper. */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new ObservableOnSubscribe<Location>() {
            @SuppressLint("MissingPermission")
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Location> emitter) {
                final int[] remaining = {request.getNumUpdates()};
                final LocationCallback callback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult result) {
                        if (emitter.isDisposed() || result == null)
                            return;
                        for (Location location : result.getLocations()) {
                            emitter.onNext(location);
                            if (remaining[0] != Integer.MAX_VALUE && --remaining[0] <= 0) {
                                emitter.onComplete();
                                return;
                            }
                        }
                    }
                };
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        LocationSource.removeUpdates(context, callback);
                    }
                });
                try {
                    LocationSource.requestUpdates(context, request, callback, Looper.getMainLooper());
                } catch (SecurityException e) {
                    emitter.tryOnError(e);
                }
            }
        });
    }
}
