/*
 * Opens NewOfferListActivity for one cart product when the bound view is clicked. It passes the
 * product, its barcode item, the warehouse id, the current price list and the row position as
 * extras, then waits for a result under request code 2.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ptc.sfa.new1.NewOfferListActivity;

public class OfferListClickListener   implements View.OnClickListener {

    Activity activity;
    BarcodeItem barcodeItem;
    CartItem product;

    int warehouseId;
    int position ;

    public OfferListClickListener(Activity activity,  CartItem product , BarcodeItem barcodeItem, int warehouseId , int position )
    {
        this.activity = activity;
        this.barcodeItem = barcodeItem;
        this.product = product;
        this.position = position;
        this.warehouseId = warehouseId;
    }

    @Override
    public void onClick(View v) {

        Intent openOffersIntent = new Intent(activity, NewOfferListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", this.product);
        openOffersIntent.putExtras(bundle);
        openOffersIntent.putExtra("objBarcode", barcodeItem);
        openOffersIntent.putExtra("idAnbar", warehouseId);
        openOffersIntent.putExtra("Ordertype", 2);
        // The price list id is read from the shared product table at click time, not captured in
        // the constructor.
        openOffersIntent.putExtra("idpricelist", AppHelper.getProductTable().priceListId);
        openOffersIntent.putExtra("position", this.position);
        // The separate barcode extra is added only for a real barcode, meaning a non-null item
        // with a non-zero id; objBarcode above is sent either way, even when it is null.
        if ( barcodeItem != null &&  barcodeItem.idBarcode != 0 )
            openOffersIntent.putExtra("barcode", barcodeItem);
        // mojodi carries the product's priority value, which ProductCursorMapper fills from the
        // available-number column.
        openOffersIntent.putExtra("mojodi", product.getPriorityValue());
        // The result comes back to the launching activity tagged with request code 2.
        activity.startActivityForResult(openOffersIntent, 2);

    }

}
