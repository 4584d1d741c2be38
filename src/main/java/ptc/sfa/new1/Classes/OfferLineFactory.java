package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;

import java.math.BigDecimal;

import welriDex.DatabaseHelper;

/**
 * Builds the basket lines (OrderLine, as kept in tblTempOrder) that an offer produces, and finds
 * the row id of such a line in the basket.
 * OrderLine keeps the temp-order columns under these names: sortOrder = PID, discount = Barcode,
 * divisible = idUnit, bonusCount = idOffer, quantity = PNo, countInPackage = CountInPackage,
 * unitPrice = ProductPrice, discountRate = Discount, parentId = DueKind, label = idProductParent.
 */
public class OfferLineFactory {

    private final Context context;
    private final DatabaseHelper db;

    public OfferLineFactory(Context context, DatabaseHelper db) {
        this.context = context;
        this.db = db;
    }

    /**
     * A line of quantity units of the product/barcode in the offer's unit at the given unit
     * price and discount percent (a free line passes a zero price or a 100 discount).
     *
     * @param dueKind the payment kind the line is sold under
     * @param comment line comment, null for none
     * @param parent  the parent product of a gift line, null for none
     */
    public OrderLine create(int productId, int barcodeId, BigDecimal price, int offerId, int unitId,
                            int unitsPerPack, int quantity, int dueKind, BigDecimal discount,
                            String comment, String parent) {
        OrderLine line = new OrderLine();
        line.sortOrder = productId;
        line.discount = barcodeId;
        line.unitPrice = price != null ? price : BigDecimal.ZERO;
        line.bonusCount = offerId;
        line.divisible = unitId;
        line.countInPackage = unitsPerPack == 0 ? 1 : unitsPerPack;
        line.quantity = quantity;
        line.parentId = dueKind;
        line.discountRate = discount != null ? discount : BigDecimal.ZERO;
        line.comment = comment != null ? comment : "";
        line.label = parent;
        return line;
    }

    /**
     * Row id of the basket line with the same product, barcode, unit and offer, or
     * Integer.MIN_VALUE when the basket has none.
     */
    public int findId(OrderLine line) {
        int id = Integer.MIN_VALUE;
        Cursor c = db.getReadableDatabase().rawQuery(
                "select id from tblTempOrder where PID = ? and Barcode = ? and ifnull(idUnit, 0) = ?"
                        + " and ifnull(idOffer, 0) = ? and ifnull(isDeleted, 0) = 0 order by id limit 1",
                new String[]{String.valueOf(line.sortOrder), String.valueOf(line.discount),
                        String.valueOf(line.divisible), String.valueOf(line.bonusCount)});
        if (c != null) {
            if (c.moveToFirst())
                id = c.getInt(0);
            c.close();
        }
        return id;
    }

    /** The highest row id in the basket, 0 when it is empty. */
    public int getLastId() {
        int id = 0;
        Cursor c = db.getReadableDatabase().rawQuery("select ifnull(max(id), 0) from tblTempOrder", null);
        if (c != null) {
            if (c.moveToFirst())
                id = c.getInt(0);
            c.close();
        }
        return id;
    }
}
