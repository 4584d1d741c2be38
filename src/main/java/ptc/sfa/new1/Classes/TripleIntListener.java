/*
 * Callback that receives three int values together when they change.
 */
package ptc.sfa.new1.Classes;

public interface TripleIntListener {

    void onValuesChanged(int firstVal, int secondVal, int thirdVal);

}
