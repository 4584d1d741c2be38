/*
 * Click listener that opens the BarcodeList screen for one cart item, passing the item, its
 * barcode set and its list position, and expects a result back. The constructor rejects a missing
 * set or set data, so a launcher only exists when there is data to show.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ptc.sfa.new1.BarcodeList;

public class BarcodeListLauncher implements View.OnClickListener {
    private CartItem item;
    private int position;
    private Activity activity;
    private welriDex.PendingOrder barcodeSet;

    public BarcodeListLauncher(CartItem item, int position, Activity activity, welriDex.PendingOrder barcodeSet) throws Exception {
        this.item = item;
        this.position = position;
        this.activity = activity;
        this.barcodeSet = barcodeSet;
        // Throws a checked Exception, so every caller must handle construction failure.
        if (this.barcodeSet == null || this.barcodeSet.data == null) {
            throw new Exception("constructor");
        }

    }

    @Override
    public void onClick(View view) {
        Intent myIntent = new Intent(activity, BarcodeList.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", item);
        bundle.putSerializable("set", barcodeSet);
        myIntent.putExtras(bundle);
        myIntent.putExtra("position", position);
        // Request code 1500 is how the calling activity's onActivityResult recognises this
        // screen's result.
        activity.startActivityForResult(myIntent, 1500);


    }
}
