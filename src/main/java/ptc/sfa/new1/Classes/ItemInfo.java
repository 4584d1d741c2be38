/*
 * Mutable value object for a selectable item, holding a selection flag, quantity, label and sort
 * order, each read and changed through its own getter and setter. Nothing in the class computes or
 * checks these values.
 */
package ptc.sfa.new1.Classes;

public class ItemInfo {

    private boolean selected;
    private int quantity;
    private String label;
    private int sortOrder;
    private int type;

    /**
     * Leaves quantity and sort order at 0, the label null and selected false.
     */
    public ItemInfo() {
    }

    public int getQuantity() {
        return quantity;
    }

    public void setSortOrder(int sort) {
        sortOrder = sort;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Argument order differs from field order: quantity, sortOrder, label, then selected.
     */
    public ItemInfo(int quantity, int sortOrder, String label, boolean selected) {
        this.quantity = quantity;
        this.sortOrder = sortOrder;
        this.label = label;
        this.selected = selected;

    }


    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
