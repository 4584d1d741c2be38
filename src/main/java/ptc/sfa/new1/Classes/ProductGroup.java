/*
 * Plain data for one product group and its FileRecord items.
 */
package ptc.sfa.new1.Classes;

import java.util.ArrayList;

public class ProductGroup {

    public int groupId;
    public String groupName;
    public String code;
    public boolean active;

    public ArrayList<FileRecord> items;
}
