/*
 * Plain record of a labelled point with coordinates, address text and radius.
 */
package ptc.sfa.new1.Classes;

public class LocationPoint {
    public String label;
    public double latitude;
    public double longitude;
    public String address;
    public int radius;
}
