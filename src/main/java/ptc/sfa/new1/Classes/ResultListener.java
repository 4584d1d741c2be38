/*
 * Callback for a text result, either alone or paired with an int index.
 */
package ptc.sfa.new1.Classes;

public interface ResultListener {

    public void onResult(String text);

    public void onIndexedResult(String text,int index);

}
