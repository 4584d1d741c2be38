package ptc.sfa.new1.offer;

import android.content.Context;
import android.database.Cursor;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.LineItem;
import ptc.sfa.new1.Classes.OrderItem;

import welriDex.DatabaseHelper;

/**
 * The checks an offer quantity must pass: the stock of the current warehouse, the product's
 * minimum and maximum order (tblProducts.MinOrder/MaxOrder, in base units) and the offer's
 * quantity range (FromNumber..ToNumber). Quantities are given in the offer's unit and turned into
 * base units with unitsPerPack.
 */
public class OrderLimitValidator {

    private final Context context;

    public OrderLimitValidator(Context context) {
        this.context = context;
    }

    /**
     * True when quantity x unitsPerPack fits into the stock of the product (barcode) in the
     * current warehouse. overSale (the warehouse allows selling beyond stock) always passes.
     */
    public boolean checkQuantity(int productId, int barcodeId, boolean overSale, int unitsPerPack, int quantity) {
        if (overSale)
            return true;
        int needed = quantity * Math.max(unitsPerPack, 1);
        return needed <= getStock(productId, barcodeId);
    }

    /**
     * Null when quantity x unitsPerPack lies within the product's minimum and maximum order
     * (a limit of 0 is no limit), else the message telling the limit.
     */
    public String getOrderCountError(int productId, boolean overSale, int unitsPerPack, int quantity) {
        int total = quantity * Math.max(unitsPerPack, 1);
        if (total <= 0)
            return null;
        int min = AppHelper.getProductTable().getMinOrder(productId);
        int max = AppHelper.getProductTable().getMaxOrder(productId);
        if (min > 0 && total < min)
            return context.getString(R.string.offer_err_min_order, min);
        if (max > 0 && total > max)
            return context.getString(R.string.offer_err_max_order, max);
        return null;
    }

    /**
     * Null when quantity lies within the offer's range [offset, code] (FromNumber..ToNumber; a
     * ToNumber of 0 has no upper end), else the message telling the range.
     */
    public String getOfferRangeError(LineItem offer, int quantity) {
        int from = offer.getOffset();
        int to = offer.getCode();
        if (quantity < from || (to > 0 && quantity > to))
            return context.getString(R.string.offer_err_range, from, to);
        return null;
    }

    /** True when the warehouse selected for the order allows selling beyond its stock. */
    public static boolean isOverSale() {
        OrderItem warehouse = AppHelper.getSession().computeChecksum();
        return warehouse != null && warehouse.active;
    }

    /** Current stock (anbarmojodi.currentStock) of the product/barcode in the selected warehouse. */
    private int getStock(int productId, int barcodeId) {
        OrderItem warehouse = AppHelper.getSession().computeChecksum();
        int warehouseId = warehouse != null ? warehouse.quantity : 0;
        int stock = 0;
        Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "select ifnull(sum(currentStock),0) from anbarmojodi where idProduct = ? and idBarcode = ?"
                        + " and idAnbar = ? and isDeleted = 0",
                new String[]{String.valueOf(productId), String.valueOf(barcodeId), String.valueOf(warehouseId)});
        if (c != null) {
            if (c.moveToFirst())
                stock = c.getInt(0);
            c.close();
        }
        return stock;
    }
}
