/*
 * Contract for components that can reload the data they show.
 */
package ptc.sfa.new1.Classes;

public interface Refreshable {
    void refresh();
}
