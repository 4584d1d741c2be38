/*
 * Enumerates three actions, each paired with a fixed integer code that getCode returns.
 */
package ptc.sfa.new1.Classes;

public enum ActionType {
    PrintOrder(1),
    AddNewCustomer(2),
    SendOrderBySms(3);

    final int code;

    private ActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
