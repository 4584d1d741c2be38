/*
 * Declares index range and permission checks, batch processing of indexes, and an emptiness test.
 */
package ptc.sfa.new1.Classes;

public interface Checker {
    boolean isInRange(int index, int total);
    boolean isAllowed(int index);
    void process(Integer... indexes);
    boolean isEmpty();
}
