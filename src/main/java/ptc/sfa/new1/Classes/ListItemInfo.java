/*
 * Public-field holder for a list row: id, title, subtitle, icon name and enabled flag.
 */
package ptc.sfa.new1.Classes;

public class ListItemInfo {
    public int itemId;
    public String title;
    public String subtitle;
    public String iconName;
    public boolean enabled;
}
