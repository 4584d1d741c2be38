/*
 * Runs continuous fused-provider location updates and decides when to show an ongoing
 * notification. Clients bind through LocalBinder and call requestLocationUpdates, which stores the
 * requesting flag in preferences, starts the service so it outlives unbinding, and registers
 * locationCallback. The newest fix of each result then flows through onNewLocation to
 * LocationReporter, GpsLocationHelper and, while in the foreground, the notification. When the
 * last client unbinds outside a configuration change while updates are requested, the service
 * promotes itself to the foreground; a later bind or rebind demotes it.
 */
package gpsTracker;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.HomePage;

public class LocationUpdatesService extends Service {

    private static final String TAG = LocationUpdatesService.class.getSimpleName();

    static final String BROADCAST_ACTION = "com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast";

    static final String EXTRA_LOCATION = "com.google.android.gms.location.sample.locationupdatesforegroundservice.location";
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = "com.google.android.gms.location.sample.locationupdatesforegroundservice.started_from_notification";

    private final IBinder binder = new LocalBinder();

    /**
     * The desired interval for location updates.
     */
    private static final long UPDATE_INTERVAL_MS = 10000;

    /**
     * The fastest rate for active location updates.
     */
    private static final long FASTEST_UPDATE_INTERVAL_MS = UPDATE_INTERVAL_MS / 2;

    /**
     * The identifier for the notification displayed for the foreground service.
     */
    private static final int NOTIFICATION_ID = 12345678;

    /**
     * Used to check whether the bound client has really gone away and not unbound as part of a
     * configuration change. A foreground service notification is created only in the former case.
     */
    private boolean changingConfiguration = false;

    /**
     * Fetched in onCreate; onNewLocation uses it to refresh the foreground notification in place.
     */
    private NotificationManager notificationManager;

    /**
     * Built in onCreate, which runs before any client can bind, and handed to LocationSource by
     * requestLocationUpdates.
     */
    private LocationRequest locationRequest;


    private FusedLocationProviderClient fusedLocationClient;


    private LocationCallback locationCallback;


    /**
     * Backed by a HandlerThread started in onCreate; onDestroy clears its queue and quits its
     * looper, which ends that thread.
     */
    private Handler serviceHandler;


    /**
     * Last known fix, set first by fetchLastLocation and then by each onNewLocation; it is null
     * until one arrives, which buildNotification shows as "Unknown location" when location text is
     * enabled.
     */
    private Location currentLocation;
    private static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationupdatesforegroundservice";
    /**
     * Must match the channel created in onCreate and set on the notification from API 26, where
     * notifications need a valid channel to be shown.
     */
    private static final String CHANNEL_ID = "channel_01";

    public LocationUpdatesService() {
    }

    /**
     * Asks for high-accuracy fixes every 10000 ms, and accepts them as often as every 5000 ms
     * (10000 / 2) when other requests deliver them sooner.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();


        locationRequest.setInterval(UPDATE_INTERVAL_MS);

        // Sets the fastest rate for active location updates.
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_MS);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Asynchronous: the listener fills currentLocation later, so code run right after this call
     * still sees null. A missing or failed result only logs a warning and leaves the field
     * unchanged.
     */
    private void fetchLastLocation() {

        try {
            fusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {

                            if (task.isSuccessful() && task.getResult() != null) {
                                currentLocation = task.getResult();
                            } else {
                                Log.w(TAG, "Failed to get location.");
                            }
                        }
                    });
        } catch (SecurityException e) {
            Log.e(TAG, "Lost location permission." + e);
        }
    }

    private Notification buildNotification() {
        String text = "GPS Service";
        Intent intent = new Intent(this, LocationUpdatesService.class);
        // The content text stays "GPS Service" unless AppHelper enables location notifications, in
        // which case it becomes the coordinate string.
        if (AppHelper.isLocationNotificationEnabled()) {
            text = LocationUtils.locationToString(currentLocation);
        }
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);
        PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, HomePage.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentText((CharSequence) text)
                .setContentTitle((CharSequence) LocationUtils.getLocationText(this))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_location_notification)
                .setTicker((CharSequence) text)
                .setWhen(System.currentTimeMillis());
        // Tapping opens HomePage in a fresh, cleared task only when AppConstants.isEnabledFlag is
        // set; otherwise the notification has no tap action.
        if (AppConstants.isEnabledFlag)
            builder.setContentIntent(activityPendingIntent);
        else
            builder.setContentIntent((PendingIntent) null);

        if (Build.VERSION.SDK_INT >= 26)
            builder.setChannelId(CHANNEL_ID);
        Notification n = builder.build();
        return n;
    }

    /**
     * Reuses NOTIFICATION_ID, so the notify calls in onNewLocation later update this same
     * notification instead of adding another.
     */
    public void promoteToForeground() {
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client bound to this service, so it stops being a foreground service.
        Log.i(TAG, "in onBind()");
        // Passing true also removes the notification; resetting changingConfiguration lets the
        // next onUnbind promote the service again unless a configuration change intervenes.
        stopForeground(true);
        changingConfiguration = false;
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks the next onUnbind as part of this change so it skips promotion; onBind or onRebind
        // clears the mark.
        changingConfiguration = true;
    }

    @Override
    public void onCreate() {
        // The client, callback and request must exist before a bound client calls
        // requestLocationUpdates or removeLocationUpdates.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };
        createLocationRequest();

        fetchLastLocation();

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        serviceHandler = new Handler(handlerThread.getLooper());

        // Android O requires a Notification Channel.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler.getLooper().quit();
    }

    @Override
    public void onRebind(Intent intent) {
        // A client bound again to this service, so it stops being a foreground service.
        Log.i(TAG, "in onRebind()");
        stopForeground(true);
        changingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service started");
        // The startService call in requestLocationUpdates sends no such extra, so the default
        // false keeps the service running; true stops the updates and the service.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);
        if (startedFromNotification) {
            removeLocationUpdates();
            stopSelf();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service on
        // its own.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "Last client unbound from service");

        // Called when the last client unbinds from this service. If this happens due to a
        // configuration change, nothing is done. Otherwise, this service becomes a foreground service.
        if (!changingConfiguration && LocationUtils.isRequestingLocationUpdates(this)) {
            Log.i(TAG, "Starting foreground service");

            promoteToForeground();
        }
        // Returning true makes the system call onRebind, not onBind, when a client binds again
        // later.
        return true;
    }

    /**
     * Removes location updates. A SecurityException is only logged.
     */
    public void removeLocationUpdates() {
        Log.i(TAG, "Removing location updates");
        try {
            // stopSelf runs only after the updates were removed. If removal throws, the flag is
            // set back to true because updates may still be active, and the service keeps running.
            ptc.sfa.new1.location.LocationSource.removeUpdates(this, locationCallback);
            LocationUtils.setRequestingLocationUpdates(this, false);

            stopSelf();
        } catch (SecurityException unlikely) {
            LocationUtils.setRequestingLocationUpdates(this, true);
            Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    /**
     * Makes a request for location updates. A SecurityException is only logged.
     */
    public void requestLocationUpdates() {
        Log.i(TAG, "Requesting location updates");
        // The flag is written before registering so onUnbind sees it; startService puts the
        // service in the started state, so it keeps running after every client unbinds until
        // stopSelf.
        LocationUtils.setRequestingLocationUpdates(this, true);
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        try {
            // Callbacks arrive on the looper of the calling thread, as returned by
            // Looper.myLooper().
            ptc.sfa.new1.location.LocationSource.requestUpdates(this, locationRequest,
                    locationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            // Clearing the flag stops onUnbind from promoting a service that receives no updates.
            LocationUtils.setRequestingLocationUpdates(this, false);
            Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }


    /**
     * currentLocation is set first so that the notification built below shows this fix; the same
     * fix also goes to LocationReporter and GpsLocationHelper, with 0 as the first argument to
     * cacheLocation.
     */
    private void onNewLocation(Location location) {
        Log.i(TAG, "New location: " + location);
        currentLocation = location;
        LocationReporter.getInstance(getApplicationContext()).sendLocation(location);
        GpsLocationHelper.saveLastLocation(location);
        GpsLocationHelper.cacheLocation(0, location);

        // The notification is updated only while the service runs in the foreground, so nothing is
        // posted while a client is bound.
        if (isServiceRunningForeground(this)) {
            notificationManager.notify(NOTIFICATION_ID, buildNotification());
        }

    }

    /**
     * Scans all running services (the limit is Integer.MAX_VALUE) for this class name and returns
     * the foreground flag of a match; returns false when none is found.
     */
    public boolean isServiceRunningForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LocationUpdatesService.class.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }


}
