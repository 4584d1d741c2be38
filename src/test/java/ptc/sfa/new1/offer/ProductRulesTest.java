/* Rules under the product jobs: offer arithmetic, the offer kinds and their lines, the offer range. */
package ptc.sfa.new1.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.LineItem;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.Classes.PricingEngine;

@RunWith(RobolectricTestRunner.class)
public class ProductRulesTest {
    private Application app;
    private OfferDao dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHelper.initContext(app);
        dao = new OfferDao(app);
    }

    /** An offer on product 7 / barcode 70: from..to, each step, free count, discount %, special price. */
    private static LineItem offer(int from, int to, int each, int free, String discount, String special, int unitsPerPack) {
        LineItem o = new LineItem();
        o.minValue = 7;
        o.state = 70;
        o.position = 5;
        o.skipCount = 1;
        o.offset = from;
        o.code = to;
        o.divisor = each;
        o.multiplier = free;
        o.price = new BigDecimal(discount);
        o.total = new BigDecimal(special);
        o.unitsPerPack = unitsPerPack;
        o.setBaseAmount(new BigDecimal(1000));
        return o;
    }

    @Test
    public void freeItemsPerStepWithinTheRange() {
        LineItem o = offer(6, 60, 6, 2, "0", "0", 1);
        assertEquals(0, dao.calculateFreeItems(o, 5));      // below "from"
        assertEquals(0, dao.calculateFreeItems(o, 6));      // (6 - 5) / 6 steps
        assertEquals(2, dao.calculateFreeItems(o, 11));     // one step, 2 free
        assertEquals(18, dao.calculateFreeItems(o, 60));    // nine steps
        assertEquals(0, dao.calculateFreeItems(o, 61));     // above "to"
        assertEquals(12, dao.calculateFreeItems(offer(6, 60, 6, 2, "0", "0", 6), 11)); // in packs of 6
        assertEquals(1, dao.calculateFreeItems(offer(6, 60, 6, 0, "0", "0", 1), 11));  // no count: one per step
        assertEquals(0, dao.calculateFreeItems(offer(6, 60, 0, 2, "0", "0", 1), 30));  // no step
        assertEquals(0, dao.calculateFreeItems(offer(6, 4, 2, 2, "0", "0", 1), 5));    // from > to
        o.visible = true;                                     // an offer for the whole order gives none per line
        assertEquals(0, dao.getFreeItems(o, 60));
    }

    @Test
    public void eachOfferKindBuildsItsLines() {
        PricingEngine engine = new PricingEngine(app);
        // free items: paid line at the base price, free line at price 0
        ArrayList<OrderLine> free = engine.loadItems(offer(1, 100, 5, 1, "0", "0", 1), 10, 0);
        assertEquals(2, free.size());
        assertEquals(10, free.get(0).quantity);
        assertEquals(0, new BigDecimal(1000).compareTo(free.get(0).unitPrice));
        assertEquals(2, free.get(1).quantity);
        assertEquals(0, BigDecimal.ZERO.compareTo(free.get(1).unitPrice));
        // discount: the step's items at the base price with the offer's discount rate
        ArrayList<OrderLine> disc = engine.loadItems(offer(1, 100, 5, 0, "10", "0", 1), 10, 0);
        assertEquals(2, disc.get(1).quantity);
        assertEquals(0, new BigDecimal(10).compareTo(disc.get(1).discountRate));
        assertEquals(0, new BigDecimal(1800).compareTo(disc.get(1).calcBaseAmount()));
        // special price: the step's items at the offer's price
        ArrayList<OrderLine> special = engine.loadItems(offer(1, 100, 5, 0, "0", "700", 1), 10, 0);
        assertEquals(0, new BigDecimal(700).compareTo(special.get(1).unitPrice));
        // no kind matches (nothing given): no lines
        assertNull(engine.loadItems(offer(1, 100, 5, 0, "0", "0", 1), 10, 0));
    }

    @Test
    public void offerRangeIsCheckedAgainstThePaidQuantity() {
        OrderLimitValidator v = new OrderLimitValidator(app);
        assertNull(v.getOfferRangeError(offer(6, 60, 6, 1, "0", "0", 1), 6));
        assertNull(v.getOfferRangeError(offer(6, 60, 6, 1, "0", "0", 1), 60));
        assertNotNull(v.getOfferRangeError(offer(6, 60, 6, 1, "0", "0", 1), 5));
        assertNotNull(v.getOfferRangeError(offer(6, 60, 6, 1, "0", "0", 1), 61));
        assertNull(v.getOfferRangeError(offer(6, 0, 6, 1, "0", "0", 1), 600));  // no upper bound
    }
}
