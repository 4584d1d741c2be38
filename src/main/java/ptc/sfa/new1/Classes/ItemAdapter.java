package ptc.sfa.new1.Classes;

/**
 * What a product row or card allows, fixed when its holder is made: whether quantities can be
 * entered (canSelect), whether the screen shows its menu as a drawer (drawerMode) and whether the
 * entered quantity may be stored in the basket (canStore).
 */
public class ItemAdapter {
    public final boolean canSelect;
    public final boolean drawerMode;
    public final boolean canStore;

    public ItemAdapter(boolean canSelect, boolean drawerMode, boolean canStore) {
        this.canSelect = canSelect;
        this.drawerMode = drawerMode;
        this.canStore = canStore;
    }

    /** True when a quantity typed into the row is to be saved. */
    public boolean isEditable() {
        return canSelect && canStore;
    }
}
