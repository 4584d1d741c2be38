/*
 * A second checked exception, likewise holding just a message and no cause.
 */
package ptc.sfa.new1.Classes.exceptions;

public class SyncException extends Exception {
    public SyncException(String msg) {
        super(msg);
    }
}
