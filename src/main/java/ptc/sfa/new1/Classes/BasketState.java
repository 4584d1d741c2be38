package ptc.sfa.new1.Classes;

/**
 * State of the basket shared by the screens: whether a saved order is being edited, and the
 * network state seen by the connection listener.
 */
public final class BasketState {
    /** User pref: an order is open for editing. */
    public static final String KEY_IS_EDITING = "basketIsEditing";
    /** User pref: the id of the order open for editing. */
    public static final String KEY_EDITING_ORDER_ID = "basketEditingOrderId";

    public static boolean isEditMode = false;
    public static boolean isModified = false;
    public static boolean isRestored = false;
    public static boolean isConnected = true;
    public static ConnectionWatcher.Listener connectionListener;

    private BasketState() {
    }
}
