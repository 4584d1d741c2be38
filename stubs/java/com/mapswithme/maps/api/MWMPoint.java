/*
 * Stand-in for the MapsWithMe (MAPS.ME) Android API library (com.mapswithme.maps.api), which no
 * Maven registry serves: a point shown on the map (position, name, the caller's id).
 */
package com.mapswithme.maps.api;

import java.io.Serializable;

/** A point to show on the map: latitude, longitude, name and an optional id of the caller. */
public final class MWMPoint implements Serializable {
    private final double lat;
    private final double lon;
    private final String name;
    private String id;

    public MWMPoint(double lat, double lon, String name) {
        this(lat, lon, name, null);
    }

    public MWMPoint(double lat, double lon, String name, String id) {
        this.lat = lat;
        this.lon = lon;
        this.name = name;
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "MWMPoint [lat=" + lat + ", lon=" + lon + ", name=" + name + ", id=" + id + "]";
    }
}
