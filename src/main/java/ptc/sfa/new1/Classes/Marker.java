/*
 * Empty interface with no members; implementing it only tags a type.
 */
package ptc.sfa.new1.Classes;

public interface Marker {

}
