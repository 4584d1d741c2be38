/*
 * Checked exception type that carries only a caller-supplied message, nothing else.
 */
package ptc.sfa.new1.Classes.exceptions;

public class StorageException extends Exception {
    public StorageException(String msg) {
        super(msg);
    }
}
