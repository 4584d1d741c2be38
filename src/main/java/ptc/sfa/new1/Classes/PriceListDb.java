/*
 * Reads tblPriceList for three lookups: a list's name by id, the id of the default list, and all
 * non-deleted lists with the defaults first and their names labelled. It also supplies the table's
 * create statement. Each method opens its own cursor and closes it before returning.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;

public class PriceListDb extends BaseRepository {

    public PriceListDb(Context context) {
        super(context, "tblPriceList", "TimeStamp", "idPriceList");
    }

    /**
     * Returns "" when no row matches or the query fails. Since idPriceList is an int, only digits
     * reach the SQL text.
     */
    public String getPriceListName(int idPriceList) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        String name = "";
        try {
            String q = "select PriceListName from tblPriceList  where idPriceList= " + idPriceList;
            c = db.rawQuery(q, null);
            if (c != null && c.moveToFirst())
                name = c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return name;
    }

    /**
     * Returns the id of a non-deleted row flagged IsDefault, taking the first row the cursor
     * yields if several are flagged. It returns 0 when none exists or the query fails, so 0 is
     * ambiguous only if a list really has id 0.
     */
    public int computeChecksum() {
        SQLiteDatabase db = getWritableDatabase();
        int idPriceList = 0;
        Cursor c = null;
        try {
            String q = "select idPriceList from tblPriceList  where IsDefault = 1 and isdeleted =0 ";

            c = db.rawQuery(q, null);
            if (c != null && c.moveToFirst())
                idPriceList = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }

        return idPriceList;
    }

    /**
     * Sorting by isDefault descending puts default lists first. A default list named "Retail" is
     * shown as "Retail (" + the btndefault string + ")". Only an isConsumerPrice of 1 sets
     * consumerPrice.
     */
    public ArrayList<PriceListItem> verifyChecksum() {

        String q = " select * from tblPriceList where isdeleted<>1 order by isDefault desc ";

        Cursor unDeliveryDB = getReadableDatabase().rawQuery(q, null);
        ArrayList<PriceListItem> items = new ArrayList<>();
        PriceListItem item;
        if (unDeliveryDB != null && unDeliveryDB.moveToFirst())
            do {
                item = new PriceListItem();
                item.isDefault = unDeliveryDB.getInt(unDeliveryDB.getColumnIndex("isDefault")) == 1;
                item.id = unDeliveryDB.getInt(unDeliveryDB.getColumnIndex("idPriceList"));
                item.name = unDeliveryDB.getString(unDeliveryDB.getColumnIndex("PriceListName"));
                if (item.isDefault) item.name += " (" + AppHelper.getStringResource(R.string.btndefault) + ")";
                item.consumerPrice = unDeliveryDB.getInt(unDeliveryDB.getColumnIndex("isConsumerPrice")) == 1;
                items.add(item);
            } while (unDeliveryDB.moveToNext());
        if (unDeliveryDB != null && !unDeliveryDB.isClosed()) unDeliveryDB.close();
        return items;
    }
    /**
     * Ignores generate and always returns the same DDL. The unique idPriceList allows at most one
     * row per id.
     */
    @Override
    public String buildRequestPayload(boolean generate) {
        return "create table IF NOT EXISTS tblPriceList\n" +
                "(\n" +
                "  idPriceList     integer\n" +
                "    unique,\n" +
                "  PriceListName   nvarchar(200),\n" +
                "  isDeleted       boolean default 0 not null,\n" +
                "  isDefault       boolean default 0 not null,\n" +
                "  TimeStamp       nvarchar(200),\n" +
                "  PriceListBaseID nvarchar(100),\n" +
                "  isConsumerPrice boolean default 0\n" +
                ");";
    }
}
