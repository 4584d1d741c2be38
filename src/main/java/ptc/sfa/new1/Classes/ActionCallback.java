package ptc.sfa.new1.Classes;

/**
 * A caller reports one of three outcomes: an action with id, title and message, a refresh, or a reset.
 */
public interface ActionCallback {
    public static final int NONE = 0;
    void onAction(int actionId, String title, String message);
    void refresh();
    void resetState();
}
