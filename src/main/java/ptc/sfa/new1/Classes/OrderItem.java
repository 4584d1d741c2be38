/*
 * Serializable order line holding a code, three flags and a quantity; getType turns typeCode into
 * a RequestType, and unknown codes give Factor.
 */
package ptc.sfa.new1.Classes;

import java.io.Serializable;

public class OrderItem implements Serializable {

    public int code;
    public boolean active;
    public boolean locked;
    public boolean visible;
    public int quantity;

    public int typeCode;

    public RequestType getType () {
        return RequestType.fromCode(typeCode);
    }
}
