/*
 * Saves one order line at a time into the tblTempOrderDetail table. It chooses between insert and
 * update from the line's id and from whether a soft-deleted row already exists for the same
 * barcode and product. Both statements are built as SQL text and run through executeStatement,
 * whose result is returned.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.Locale;

public class ProductBarcodeTable extends BaseRepository {

    public ProductBarcodeTable(Context context) {
        super(context, "tblTempOrderDetail", "TimeStamp", "id");
    }
    public boolean saveItem(OrderLine2 sourceItem) {
        // Null description and barcode name become empty strings; the barcode name is SQL-escaped
        // in the insert.
        if (sourceItem.getDescription() == null) {
            sourceItem.setDescription("");
        }
        if (sourceItem.getBarcodeName() == null) {
            sourceItem.setBarcodeName("");
        }

        // Locale.US keeps the %d digits in ASCII whatever the device locale is, so SQLite can read
        // the numbers.
        String selectionQuery = String.format(Locale.US, "SELECT * FROM %s WHERE isDeleted = 1 and idBarcode = %d and idProduct = %d ", this.tableName,sourceItem.getIdBarcode(),sourceItem.getIdProduct());
        Cursor cursor = getReadableDatabase().rawQuery(selectionQuery, null);
        boolean hasRow = false;
        // Only the presence of a row matters; its content is not read.
        if (cursor != null && cursor.moveToFirst()) {
            hasRow = true;
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        final String query;
        // Inserts only for a new item (id 0) with no deleted match, with a NULL id so the table
        // numbers the row. Otherwise it updates the row keyed by barcode, product, unit and offer.
        if (sourceItem.getId() == 0 && !hasRow) {
            // The idProductParent column and its escaped value are added only when the parent id
            // is non-empty. Price and discount go in through %s, as their string form.
            query = String.format(Locale.US, "INSERT INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s %s) VALUES (%s,%d,%d,%d,%d,%d,%s,%s,%d,%s,%d,%d,%d %s)", this.tableName,
                    "id", "idProduct", "idBarcode", "idUnit", "idOffer", "productCount", "productPrice", "discount",
                    "orderType", "barcodeName", "countInUnit", "freeNumber", "dueKind", (!TextUtils.isEmpty(sourceItem.getIdProductParent()) && sourceItem.getIdProductParent() != null ? ",idProductParent" : ""),
                    null, sourceItem.getIdProduct(), sourceItem.getIdBarcode(), sourceItem.getIdUnit(), sourceItem.getIdOffer(), sourceItem.getProductCount(),
                    sourceItem.getProductPrice(), sourceItem.getDiscount(), sourceItem.getOrderType(), DatabaseUtils.sqlEscapeString(sourceItem.getBarcodeName()), sourceItem.getCountInUnit(),
                    sourceItem.getFreeNumber(),sourceItem.getDueKind(), (!TextUtils.isEmpty(sourceItem.getIdProductParent()) && sourceItem.getIdProductParent() != null ? "," + DatabaseUtils.sqlEscapeString(sourceItem.getIdProductParent()) : ""));
        } else {
            // The update also sets isDeleted to 0, so a soft-deleted match is restored. Its WHERE
            // clause does not test isDeleted, so live and deleted matches are updated alike.
            query = String.format(Locale.US, "UPDATE %s SET %s = %d , %s = %s , %s = %d , %s = %d WHERE %s = %d AND %s = %d AND %s = %d AND %s = %d",
                    this.tableName, "productCount", sourceItem.getProductCount(), "discount", sourceItem.getDiscount(),"freeNumber",
                    sourceItem.getFreeNumber(), "isDeleted", 0, "idBarcode", sourceItem.getIdBarcode(), "idProduct", sourceItem.getIdProduct(),
                    "idUnit", sourceItem.getIdUnit(), "idOffer", sourceItem.getIdOffer());
        }
        return executeStatement(query);
    }

}
