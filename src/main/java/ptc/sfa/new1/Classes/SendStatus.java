/*
 * Send states of a record, each paired with a fixed integer from getValue.
 */
package ptc.sfa.new1.Classes;

public enum SendStatus {
    NotSent(0),
    Sent(1),
    PendingSent(2),
    SentBySms(3);

    final int value;
    SendStatus(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
