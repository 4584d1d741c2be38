/*
 * Stores per-customer product discounts in the customerProductDiscount table and reads back a
 * customer's active ones. It registers the table, its timestamp column and its id column with
 * BaseRepository. Through its overrides it supplies the create statement and a comma-separated
 * column list, and it maps each row into a GridCell.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

public class CustomerDiscountTable extends BaseRepository {


    public CustomerDiscountTable(Context context) {
        super(context, "customerProductDiscount", "TimeStamp", "idCustomerProductDiscount");
    }

    /**
     * Values reach GridCell in the order id, customer, product, discount, deleted flag. isDeleted
     * is true only when the stored value is exactly 1, and the idBarcode column is not read.
     */
    private GridCell readDiscount(Cursor c) {
        return new GridCell(
                c.getInt(c.getColumnIndex("idCustomerProductDiscount")),
                c.getInt(c.getColumnIndex("idCustomer")),
                c.getInt(c.getColumnIndex("idProduct")),
                c.getFloat(c.getColumnIndex("discount")),
                c.getInt(c.getColumnIndex("isDeleted")) == 1
        );
    }

    @Nullable
    public ArrayList<GridCell> getDiscountsForCustomer(int idCustomer) {
        // Locale.US keeps %d as plain ASCII digits whatever the device locale, and only
        // non-deleted rows with a discount above zero match.
        String sql = String.format(Locale.US ,"select * from %s where idCustomer = %d and isDeleted = 0 and discount > 0",
                tableName, idCustomer);
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        ArrayList<GridCell> items = readDiscounts(c);
        // closeCursor runs after every row has been copied into GridCells, so the returned list
        // does not depend on the cursor.
        closeCursor(c);
        return items;
    }

    // returns null when the cursor is empty
    private ArrayList<GridCell> readDiscounts(Cursor c) {
        ArrayList<GridCell> items = null;
        if (c.moveToFirst()) {
            items = new ArrayList<>();
            do {
                GridCell item = readDiscount(c);
                items.add(item);
            } while (c.moveToNext());
        }
        return items;
    }

    @Override
    public String buildRequestPayload(boolean pullDb) {
        return "create table if not exists customerProductDiscount\n" +
                "(\n" +
                "  idCustomerProductDiscount integer\n" +
                "    primary key unique,\n" +
                "  idCustomer                integer,\n" +
                "  idProduct                 integer,\n" +
                "  idBarcode                 integer,\n" +
                "  discount                  float,\n" +
                "  isDeleted                 tinyint(1) default 0,\n" +
                "  TimeStamp                 text       default null,\n" +
                "  unique (idProduct, idCustomer)\n" +
                ");";
    }

    @Override
    protected String getExtraParams() {
        return "idCustomerProductDiscount,idCustomer,idProduct,idBarcode,discount,isDeleted,TimeStamp";
    }
}
