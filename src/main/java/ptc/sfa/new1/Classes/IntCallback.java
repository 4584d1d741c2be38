/*
 * Callback that receives a single int value.
 */
package ptc.sfa.new1.Classes;

public interface IntCallback {
    public void onValue(int value);
}
