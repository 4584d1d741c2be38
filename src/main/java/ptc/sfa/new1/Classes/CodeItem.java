/*
 * Plain holder of an id, code, label and sort order.
 */
package ptc.sfa.new1.Classes;

public class CodeItem {
    public int id;
    public String code;
    public String label;
    public int sortOrder;
}
