/*
 * Plain data holder for one product line: name, id, BigDecimal price, count, status and its
 * SalesDocument list.
 */
package ptc.sfa.new1.Classes;

import java.math.BigDecimal;
import java.util.ArrayList;

public class InvoiceLine {
        public String productName;
        public int productId;
        public BigDecimal price;
        public int count;
        public int status;
        public ArrayList<SalesDocument> items;
}
