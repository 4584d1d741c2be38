/*
 * Converts the current row of a product cursor into a CartItem, using column positions precomputed
 * in a ProductColumnIndex. The item is built on the first readProduct call, and that same object
 * is returned on every later call. A mapper therefore stands for one row: moving the cursor
 * afterwards does not refresh the cached result.
 */
package ptc.sfa.new1.Classes;

import android.database.Cursor;
import android.util.Log;

public class ProductCursorMapper {

    Cursor cursor;

    /**
     * Set on the first read and never cleared.
     */
    CartItem cachedProduct;
    ProductColumnIndex columns;

    public ProductCursorMapper(Cursor cursor, ProductColumnIndex columns) {
        this.cursor = cursor;
        this.columns= columns;
    }

    // reads the current cursor row once and caches the result
    public CartItem readProduct() {

        if (cachedProduct != null)
            return cachedProduct;

        cachedProduct = new CartItem();

        // These columns are read without a -1 check, unlike the optional ones further down, so the
        // query must supply every one of them.
        cachedProduct.id = cursor.getInt(columns.productIdColumn);
        cachedProduct.brandId = cursor.getInt(columns.brandIdColumn);
        cachedProduct.name = cursor.getString(columns.nameColumn);
        cachedProduct.setPriorityValue(cursor.getInt(columns.availableNumberColumn));
        // Decimal values are read as text and parsed through AppUtils.parseDecimal.
        cachedProduct.lineTotal = AppUtils.parseDecimal(cursor.getString(columns.discountColumn));
        cachedProduct.creditLimit = AppUtils.parseDecimal(cursor.getString(columns.discountMaxColumn));
        cachedProduct.itemTarget = cursor.getInt(columns.itemTargetColumn);
        cachedProduct.maxOrder = cursor.getInt(columns.maxOrderColumn);
        // maxQuantity takes the value of minOrderColumn; QuantityInputHandler uses maxQuantity
        // when it steps and rounds order quantities.
        cachedProduct.maxQuantity = cursor.getInt(columns.minOrderColumn);
        cachedProduct.isNew = cursor.getInt(columns.isNewColumn);

        cachedProduct.setNotes(cursor.getString(columns.defImageAddressColumn));
        cachedProduct.itemCount = cursor.getInt(columns.barcodeCountColumn);
        cachedProduct.genericCode = cursor.getString(columns.genericCodeColumn);
        cachedProduct.unitFactor = cursor.getInt(columns.pcsPerPackColumn);

        // Each of these two reads sits in its own try block. A failure only prints a stack trace
        // and leaves that one field untouched, instead of aborting the whole mapping.
        try {
            cachedProduct.justSalePackBarcodeCount = cursor.getInt(columns.justSalePackBarcodeCountColumn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cachedProduct.reserved = cursor.getInt(columns.justSalePackColumn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        cachedProduct.description = cursor.getString(columns.descriptionColumn);

        cachedProduct.price = AppUtils.parseDecimal(cursor.getString(columns.priceValueColumn));
        cachedProduct.packSize = cursor.getInt(columns.pBarcodeColumn);

        cachedProduct.hasOffer = cursor.getInt(columns.hasOfferColumn);
        // The tax value goes into quantityDecimals and is logged with the product name under the
        // tag "vat value ".
        cachedProduct.quantityDecimals = cursor.getInt(columns.taxValueColumn);
        Log.d("vat value ", cachedProduct.name + " value " + cachedProduct.quantityDecimals);
        cachedProduct.grossTotal = AppUtils.parseDecimal(cursor.getString(columns.consumerPriceColumn));
        cachedProduct.lastCustomerOrderCount = cursor.getInt(columns.lastCustomerOrderCountColumn);
        cachedProduct.productCode = cursor.getString(columns.kartNoColumn);
        cachedProduct.selectedIndex = cursor.getInt(columns.defIdUnitColumn);
        try {
            // If the favourite flag cannot be read, flagged falls back to false.
            cachedProduct.flagged = (cursor.getInt(columns.isFavColumn) == 1);
        } catch (Exception e) {
            e.printStackTrace();
            cachedProduct.flagged = false;

        }

        cachedProduct.dueDate = cursor.getInt(columns.dueDateColumn);
        // An index of -1 marks a column the query did not return, and the field then keeps
        // whatever CartItem set.
        if (columns.defUnitNameColumn != -1) {
            cachedProduct.defUnitName = cursor.getString(columns.defUnitNameColumn);
        }
        if (columns.proofColumn != -1) {
            cachedProduct.proof = cursor.getString(columns.proofColumn);
        }
        if (columns.imageUrlColumn != -1) {
            (cachedProduct).setCodeName(cursor.getString(columns.imageUrlColumn));
        }
        if (columns.imageUrlThumbColumn != -1) {
            (cachedProduct).setSku(cursor.getString(columns.imageUrlThumbColumn));
        }
        if (columns.defImageAddressThumbColumn != -1) {
            (cachedProduct).setRefCode(cursor.getString(columns.defImageAddressThumbColumn));
        }

        (cachedProduct).setDiscountPercent(cursor.getInt(columns.customerDiscountColumn));

        // A zero pack size is raised to 1, so code dividing by unitFactor works for every user.
        if ((cachedProduct).unitFactor == 0)
            (cachedProduct).unitFactor = 1;


        return cachedProduct;
    }


}
