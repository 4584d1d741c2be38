package ptc.sfa.new1.Classes;

/**
 * A caller reports one of three outcomes: an action with id, title and message, done, or cancel.
 */
public interface ActionCallback {
    public static final int NONE = 0;
    void onAction(int actionId, String title, String message);
    void onDone();
    void onCancel();
}
