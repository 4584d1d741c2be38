// Stand-in for the MapsWithMe API (com.mapswithme.maps.api.MapsWithMeApi.showPointsOnMap), which no
// registry serves: shows the points in whatever map app handles geo: links.
package maps.viewer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Opens a map app on the given points (the first one, labelled with its name).
 */
public final class MapViewer {

    private MapViewer() {
    }

    public static void show(Activity activity, String title, PendingIntent pendingIntent, MapPoint... points) {
        if (activity == null || points == null || points.length == 0) {
            return;
        }
        MapPoint point = points[0];
        String label = point.getName() == null ? (title == null ? "" : title) : point.getName();
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", point.getLat(), point.getLon(),
                point.getLat(), point.getLon(), Uri.encode(label)));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }
}
