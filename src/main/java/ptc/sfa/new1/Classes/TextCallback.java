/*
 * Single-method callback that receives a string.
 */
package ptc.sfa.new1.Classes;

public interface TextCallback {
    void onText(String text);
}
