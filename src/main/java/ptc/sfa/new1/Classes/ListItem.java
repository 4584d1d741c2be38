/*
 * Mutable row for a selectable list entry; the no-argument constructor leaves name null.
 */
package ptc.sfa.new1.Classes;

public class ListItem {
    public int id;
    public String name;
    public boolean selected;

    public ListItem(String itemName) {
        this.name = itemName;
    }

    public ListItem() {

    }
}
