/*
 * Plain holder for one settings entry: title, subtitle and description text, integer limit, count,
 * order and rank values, and an enabled flag. Each is read and written through its own accessor,
 * with no validation and no defaults beyond Java's zero, null and false.
 */
package ptc.sfa.new1.Classes;

public class ConfigItem {
    private String title;
    private String subtitle;
    private String description;
    private int limit;
    private int count;
    private int order;
    private int rank;
    private boolean enabled;

    /**
     * Consecutive constants from 1 to 5 for callers, and no field of this class stores them.
     */
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_THREE = 3;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_FIVE = 5;

    public void setLimit(int val) {
        limit = val;
    }

    public void setOrder(int val) {
        order = val;
    }

    public void setRank(int val) {
        rank = val;
    }

    public int getRank() {
        return rank;
    }

    public int getCount() {

        return count;

    }

    public String getDescription() {

        return description;

    }

    public String getTitle() {

        return title;

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCount(int val) {
        count = val;
    }

    public void setSubtitle(String val) {
        subtitle = val;
    }

    public void setDescription(String val) {
        description = val;
    }

    public void setTitle(String val) {
        title = val;
    }

    public void setEnabled(boolean val) {
        enabled = val;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getLimit() {
        return limit;
    }

    public int getOrder() {
        return order;
    }
}
