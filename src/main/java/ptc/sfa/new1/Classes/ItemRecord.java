/*
 * Mutable holder of three strings, three ints and one boolean, with no behavior.
 */
package ptc.sfa.new1.Classes;

public class ItemRecord {
    public String firstText;
    public String secondText;
    public String thirdText;
    public int firstNumber;
    public boolean flag;
    public int count;
    public int secondNumber;
}
