/*
 * Stand-in for the MapsWithMe (MAPS.ME) Android API library (com.mapswithme.maps.api), which no
 * Maven registry serves. Builds the same request intent (action, "mapswithme://map" URL with the
 * points, title, API version, caller info, optional pending intent for "more info").
 */
package com.mapswithme.maps.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/** Shows points in the MapsWithMe app. */
public final class MapsWithMeApi {

    private MapsWithMeApi() {
    }

    public static void showPointsOnMap(Activity caller, MWMPoint... points) {
        showPointsOnMap(caller, (String) null, (PendingIntent) null, points);
    }

    public static void showPointOnMap(Activity caller, double lat, double lon, String name, String id) {
        showPointsOnMap(caller, (String) null, (PendingIntent) null, new MWMPoint(lat, lon, name, id));
    }

    /**
     * Sends the points to the map app. With a pending intent the map app offers "more info" on a
     * point and fires it with the point's extras (read back with MWMResponse). Without the map
     * app installed a short message is shown instead.
     */
    public static void showPointsOnMap(Activity caller, String title, PendingIntent pendingIntent, MWMPoint... points) {
        Intent intent = createRequestIntent(caller, title, pendingIntent, points);
        if (!isMapsWithMeInstalled(caller)) {
            Toast.makeText(caller, "MAPS.ME is not installed", Toast.LENGTH_LONG).show();
            return;
        }
        caller.startActivity(intent);
    }

    /** The request intent for the given points, as the map app expects it. */
    public static Intent createRequestIntent(Context caller, String title, PendingIntent pendingIntent, MWMPoint... points) {
        Intent intent = new Intent(Const.ACTION_MWM_REQUEST);
        intent.putExtra(Const.EXTRA_URL, createMwmUrl(caller, title, points));
        intent.putExtra(Const.EXTRA_TITLE, title);
        intent.putExtra(Const.EXTRA_API_VERSION, Const.API_VERSION);
        intent.putExtra(Const.EXTRA_CALLER_APP_INFO, caller.getApplicationInfo());
        intent.putExtra(Const.EXTRA_HAS_PENDING_INTENT, pendingIntent != null);
        if (pendingIntent != null)
            intent.putExtra(Const.EXTRA_CALLER_PENDING_INTENT, pendingIntent);
        intent.putExtra(Const.EXTRA_RETURN_ON_BALLOON_CLICK, false);
        intent.putExtra(Const.EXTRA_PICK_POINT, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** "mapswithme://map?v=2&ll=lat,lon&n=name&id=id...&backurl=...&appname=..." */
    static String createMwmUrl(Context context, String title, MWMPoint... points) {
        StringBuilder sb = new StringBuilder("mapswithme://map?v=").append(Const.API_VERSION);
        for (MWMPoint p : points) {
            sb.append("&ll=").append(String.format(Locale.US, "%f,%f", p.getLat(), p.getLon()));
            if (p.getName() != null)
                sb.append("&n=").append(Uri.encode(p.getName()));
            if (p.getId() != null)
                sb.append("&id=").append(Uri.encode(p.getId()));
        }
        sb.append("&backurl=").append(Uri.encode(context.getPackageName()));
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        sb.append("&appname=").append(Uri.encode(title != null ? title : String.valueOf(appName)));
        return sb.toString();
    }

    /** True when an app answers the MapsWithMe request action. */
    public static boolean isMapsWithMeInstalled(Context context) {
        List<ResolveInfo> handlers = context.getPackageManager()
                .queryIntentActivities(new Intent(Const.ACTION_MWM_REQUEST), 0);
        return handlers != null && !handlers.isEmpty();
    }
}
