/*
 * Plain record of a product line with a BigDecimal price.
 */
package ptc.sfa.new1.Classes;

import java.math.BigDecimal;

public class ProductLine {
    public int id;
    public String name;
    public int quantity;
    public BigDecimal price;
}
