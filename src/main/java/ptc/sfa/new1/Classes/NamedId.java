/*
 * Id and name pair; parent id and sort order default to 0.
 */
package ptc.sfa.new1.Classes;

public class NamedId {
    public int id;
    public String name;
    public int parentId;
    public int sortOrder;
    public NamedId() {}
    public NamedId(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
