/*
 * Stand-in for the MapsWithMe (MAPS.ME) Android API library (com.mapswithme.maps.api), which no
 * Maven registry serves: reads the point the map app sends back through the caller's intent.
 */
package com.mapswithme.maps.api;

import android.content.Context;
import android.content.Intent;

/** The point (and zoom) the user chose in the map app, read from the returned intent. */
public class MWMResponse {
    private MWMPoint point;
    private double zoomLevel;

    public MWMPoint getPoint() {
        return point;
    }

    public boolean hasPoint() {
        return point != null;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    /** Reads the response extras; without a point extra the response holds no point. */
    public static MWMResponse extractFromIntent(Context context, Intent intent) {
        MWMResponse response = new MWMResponse();
        if (intent != null && intent.hasExtra(Const.EXTRA_MWM_RESPONSE_POINT_LAT)) {
            double lat = intent.getDoubleExtra(Const.EXTRA_MWM_RESPONSE_POINT_LAT, 0);
            double lon = intent.getDoubleExtra(Const.EXTRA_MWM_RESPONSE_POINT_LON, 0);
            String name = intent.getStringExtra(Const.EXTRA_MWM_RESPONSE_POINT_NAME);
            String id = intent.getStringExtra(Const.EXTRA_MWM_RESPONSE_POINT_ID);
            response.point = new MWMPoint(lat, lon, name, id);
            response.zoomLevel = intent.getDoubleExtra(Const.EXTRA_MWM_RESPONSE_ZOOM, 0);
        }
        return response;
    }
}
