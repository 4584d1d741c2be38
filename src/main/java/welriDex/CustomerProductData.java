/*
 * Reports three counts from the app's stores (invalid order-field entries, products without price,
 * products without stock) and the session store's enabled flag. Each count starts at 0, and any
 * exception is logged and swallowed, so a failure returns 0 just as an empty result does.
 */
package welriDex;

import android.util.Log;

import ptc.sfa.new1.Classes.AppHelper;

public class CustomerProductData {

    public int getCustomerPrice() {

        int sqSerial = 0;
        try {
            sqSerial = AppHelper.getOrderFieldStore().countInvalid();

        } catch (Exception ee) {
            Log.d("no price customer", String.valueOf(ee.getMessage()));
            ee.printStackTrace();
        }
        return sqSerial;
    }

    public int getProductPrice() {


        int sqSerial = 0;
        try {

            sqSerial = AppHelper.getLocalDb().countProductsWithoutPrice();

        } catch (Exception ee) {
            Log.d("no price product", String.valueOf(ee.getMessage()));
            ee.printStackTrace();
        }
        return sqSerial;
    }

    public int getProductStock() {


        int sqSerial = 0;
        try {
            sqSerial = AppHelper.getLocalDb().countProductsWithoutStock();

        } catch (Exception ee) {
            Log.d("no stock product", String.valueOf(ee.getMessage()));
            ee.printStackTrace();
        }
        return sqSerial;
    }

    public boolean isEnabled() {
        // Unlike the counters, exceptions from the session store are not caught here.
        return AppHelper.getSessionStore().isEnabled();
    }
}
