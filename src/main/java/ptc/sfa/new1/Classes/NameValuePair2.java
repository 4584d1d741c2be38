/*
 * Mutable pair of a string name and value, set in the constructor and reassignable through public
 * fields.
 */
package ptc.sfa.new1.Classes;

public class NameValuePair2 {
    public String name;
    public String value;

    public NameValuePair2(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
