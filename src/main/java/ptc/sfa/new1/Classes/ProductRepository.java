/*
 * Declares product lookups driven by a LineItem: an existence check, a ranged list and a lookup
 * taking a direction.
 */
package ptc.sfa.new1.Classes;

import java.util.ArrayList;

public interface ProductRepository {
    boolean hasProducts(LineItem command);

    ArrayList<OrderLine> findProducts(LineItem command, int firstResult, int maxResult);
    ItemInfo findProduct(LineItem command, int direction);
}
