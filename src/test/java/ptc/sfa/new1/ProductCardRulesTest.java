/* Rule under the quantity job: a card takes quantities only for a product with one barcode. */
package ptc.sfa.new1;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CartItem;

@RunWith(RobolectricTestRunner.class)
public class ProductCardRulesTest {

    @Test
    public void severalBarcodesLeaveTheCardsQuantityToTheBarcodesList() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.initContext(a.getApplication());
        ProductCardBinder binder = new ProductCardBinder(a, null, null);
        for (int barcodes = 1; barcodes <= 2; barcodes++) {
            CartItem p = new CartItem();
            p.itemCount = barcodes;
            EditText qty = new EditText(a);
            ImageView plus = new ImageView(a);
            ImageView minus = new ImageView(a);
            binder.bindQuantity(p, qty, plus, minus, null, null, null);
            // one barcode: + / - and the typed count book on it; several: the card's controls are off
            assertTrue(qty.isEnabled() == (barcodes == 1) && plus.isEnabled() == (barcodes == 1));
            assertTrue(plus.hasOnClickListeners() == (barcodes == 1));
            assertFalse(minus.isEnabled() && barcodes == 2);
        }
    }
}
