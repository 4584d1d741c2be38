/*
 * A serializable id, name and type holder with a checked flag. toString returns the name, so
 * anything that renders it through toString shows the name.
 */
package ptc.sfa.new1.Classes;

import java.io.Serializable;
import java.util.ArrayList;

public class ListItem2 implements Serializable {

    public String name;
    public int id;
    public boolean checked;
    public int type;

    public ListItem2(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }
    /**
     * Leaves name null, id and type 0 and checked false, so toString returns null.
     */
    public ListItem2(){}

    /**
     * Always returns a new list, empty for null or empty input. Names keep the item order, and
     * null names are kept as they are.
     */
    public static ArrayList<String> getNames(ArrayList<ListItem2> items) {

        if (items == null || items.size() == 0) return new ArrayList<>();
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++){
            result.add(items.get(i).name);
        }
        return result;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
