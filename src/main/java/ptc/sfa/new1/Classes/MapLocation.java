/*
 * Immutable marker data for a map location, convertible to an MWMPoint for the map viewer. codeOf
 * reads the code back from such a point, and NameComparator orders locations by name.
 */
package ptc.sfa.new1.Classes;

import java.util.Comparator;

import com.mapswithme.maps.api.MWMPoint;

public class MapLocation {
    private final String description;
    private final String name;
    private final double lat;
    private final double lng;
    private final String address;
    private final int locate;
    private final int imgId;
    private final String code;
    private final String iconUrl;

    /**
     * The description argument is stored as name and kartName as description; locate backs
     * getLevel and imgId backs getRank.
     */
    public MapLocation(String locateCode, String description, double lat, double lng, String address, int locate, int imgId, String iconUrl, String kartName) {
        this.code = locateCode;
        this.name = description;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.locate = locate;
        this.imgId = imgId;
        this.iconUrl = iconUrl;
        this.description = kartName;
    }

    public static String codeOf(MWMPoint record) {
        // Returns the point's id, which toMapPoint and toLocationRecord fill with this location's
        // code.
        return record.getId();
    }

    /** The point handed to the map viewer: position, name and code. */
    public MWMPoint toMapPoint() {
        return new MWMPoint(lat, lng, name, code);
    }

    public String getAddress() {
        return address;
    }

    public int getRank() {
        return imgId;
    }

    public String getCode() {
        return code;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return locate;
    }

    public String getImageUrl() {
        return iconUrl;
    }

    public MWMPoint toLocationRecord() {
        // Builds the same point as toMapPoint.
        return new MWMPoint(lat, lng, name, code);
    }

    @Override
    public String toString() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public static class NameComparator implements Comparator<MapLocation> {
        @Override
        public int compare(MapLocation a, MapLocation b) {
            // String.compareTo makes the order case-sensitive, and a null name throws.
            return a.getName().compareTo(b.getName());
        }
    }
}
