/*
 * Holds a latitude/longitude pair in degrees and measures how far apart two points are in meters;
 * fromLocation copies the coordinates out of an Android Location.
 */
package ptc.sfa.new1.Classes;

import android.location.Location;

public class GeoPoint {
	double latitude, longitude;

	public double distanceTo(GeoPoint other) {

		return GeoPoint.haversineMeters(this.getLatitude(), this.getLongitude(),
                other.getLatitude(), other.getLongitude());
	}

	public double getLongitude() {
		return longitude;
	}

	// great-circle distance in meters (spherical law of cosines)
	private static double haversineMeters(double lat1, double lon1, double lat2,
                                          double lon2) {
		// The cosine sum is capped at 1 so that rounding cannot push acos out of range and give
		// NaN for identical points. The central angle in degrees is then scaled by 60 nautical
		// miles per degree, 1.1515 miles per nautical mile, 1.609344 km per mile and 1000, so one
		// degree of latitude comes to about 111190 m.
		return toDegrees(Math.acos(Math.min(1.0d,
                Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2))
                        + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2))
                        * Math.cos(toRadians(lon1 - lon2))))) * 60.0d * 1.1515d * 1.609344d * 1000.0d;
	}

	private static double toDegrees(double angrad) {
		return angrad * 180 / Math.PI;
	}

	private static double toRadians(double angdeg) {
		return angdeg * Math.PI / 180;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public static GeoPoint fromLocation(Location location) {
		GeoPoint loc = new GeoPoint();
		loc.setLatitude(location.getLatitude());
		loc.setLongitude(location.getLongitude());
		return loc;
	}
}
