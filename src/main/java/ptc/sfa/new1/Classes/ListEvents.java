package ptc.sfa.new1.Classes;

/**
 * Callbacks of list rows.
 */
public class ListEvents {

    /** Told when the row at a position has changed (for example its quantity was saved). */
    public interface ResultListener {
        void onResult(int position);
    }
}
