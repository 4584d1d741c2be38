// Stand-in for the MapsWithMe API point class (com.mapswithme.maps.api.MWMPoint), which no
// registry serves: a labelled position handed to MapViewer.
package maps.viewer;

/**
 * A point to show on the map: position, name and an id given back by the map app.
 */
public class MapPoint {
    private final double lat;
    private final double lon;
    private final String name;
    private final String id;

    public MapPoint(double lat, double lon, String name, String id) {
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
}
