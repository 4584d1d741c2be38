/*
 * Keeps product-to-tag links in the local table tblProductsTags and answers which products carry a
 * given tag. computeChecksum applies a downloaded page of link records from the inherited
 * dataArray, which must be filled first. It deletes flagged links, inserts or replaces the rest,
 * and reports progress to importProgressListener. The lookup methods join tblProductsTags to
 * tblProducts and return product ids or a newline-joined list of names. Two of them skip products
 * that already have a tbltemporder row.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductTagDao extends BaseRepository {
    private static String TABLE_NAME = "tblProductsTags";
    private static final String PRODUCT_ID_COLUMN = "idProduct";
    private static final String TAG_ID_COLUMN = "idTag";

    public ProductTagDao(Context context) {
        super(context, TABLE_NAME, "TimeStamp", "idProductsTag");
    }

    @Override
    public String buildRequestPayload(boolean isFromBackup) {
        String sql = "";
        sql += "create table IF NOT EXISTS tblProductsTags";
        sql += "\n(\n";
        sql += "  idProductsTag int\n    unique,\n";
        sql += "  " + TAG_ID_COLUMN + "         INT,\n";
        sql += "  " + PRODUCT_ID_COLUMN + "     INT,\n";
        sql += "  TimeStamp     nvarchar(200),\n";
        sql += "  isDeleted     boolean default 0\n";
        sql += ");";

        return sql;
    }


    private void deleteById(int id) {
        String sqlDelete = " delete from " + tableName + "  where id = " + id;
        executeStatement(sqlDelete);
    }

    /**
     * Returns ids of non-deleted products, joined through non-deleted links to tagId, that have no
     * tbltemporder row. The left join together with "pid is null" keeps only products missing from
     * that table. When showAll is false, products whose availablenumber is 0, negative or null are
     * also left out. Returns an empty list when nothing matches.
     */
    public ArrayList<Integer> getAvailableProductIdsByTag(int tagId, boolean showAll) {
        ArrayList<Integer> exData = new ArrayList<>();
        String qry = "select tblproducts .idProduct  from tblproductstags"
                + "  A left  join tbltemporder on tbltemporder .pid = A.idproduct"
                + " inner join tblproducts on A.idproduct  = tblproducts .idproduct where tbltemporder .pid is null "
                + "   and A.idtag= " + tagId + " and tblProducts.isDeleted = 0 and A.isDeleted = 0";
        if (!showAll) {
            qry += "   and tblproducts .availablenumber  > 0";
        }
        Cursor cu = this.getReadableDatabase().rawQuery(qry, null);
        if (cu.moveToFirst()) {
            do {
                exData.add(cu.getInt(0));
            } while (cu.moveToNext());
        }
        cu.close();

        return exData;
    }

    /**
     * Returns ids of every product linked to tagId, without filtering on deleted flags,
     * availability or tbltemporder. The left join is unrestricted, so a product with several
     * tbltemporder rows appears once per row.
     */
    public ArrayList<Integer> getProductIdsByTag(int tagId) {
        ArrayList<Integer> exData = new ArrayList<>();
        String qry = "select tblproducts .idProduct  from tblproductstags"
                + "  A left  join tbltemporder on tbltemporder .pid = A.idproduct"
                + " inner join tblproducts on A.idproduct  = tblproducts .idproduct where "
                + " A.idtag= " + tagId;
        Cursor cu = this.getReadableDatabase().rawQuery(qry, null);
        if (cu.moveToFirst()) {
            do {
                exData.add(cu.getInt(0));
            } while (cu.moveToNext());
        }
        cu.close();

        return exData;
    }

    /**
     * Applies the records in dataArray in order and returns true when all succeed. On the first
     * failure it stores the exception message in AppConfig.lastMessage and returns false, and the
     * records before it have already been executed. Progress is reported before each record as (i
     * + 1, total, pageIndex), so a 50-record page reports 1 of 50 through 50 of 50.
     */
    public boolean computeChecksum() {
        try {
            String sql = "";
            sql = " insert or replace into " + tableName + "(idProductsTag," + TAG_ID_COLUMN + "," + PRODUCT_ID_COLUMN + ",TimeStamp)";
            int tot = this.dataArray.length();

            for (int i = 0; i < tot; i++) {
                if (importProgressListener != null) {
                    importProgressListener.onValuesChanged(i + 1, tot, pageIndex);
                }
                String query = sql;

                JSONObject responseObj = dataArray.getJSONObject(i);

                int isDeleted = responseObj.getInt("isDeleted");

                // Deletion matches the idProduct and idTag pair rather than idProductsTag, so it
                // removes every link between that product and that tag.
                if (isDeleted == 1) {
                    executeStatement("delete from " + tableName + " where " + PRODUCT_ID_COLUMN + "=" + responseObj.getInt(PRODUCT_ID_COLUMN) + "  and " + TAG_ID_COLUMN + " =" + responseObj.getInt(TAG_ID_COLUMN));
                } else {

                    query = query + " values ( ";
                    // getInt throws on a missing or non-numeric field, which ends the import
                    // through the catch below.
                    int Id = responseObj.getInt("idProductsTag");

                    query = query + "" + Id;
                    query = query + "," + responseObj.getInt(TAG_ID_COLUMN);
                    query = query + "," + responseObj.getInt(PRODUCT_ID_COLUMN);
                    // Only TimeStamp is text, so it is quoted with sqlEscapeString. The integer
                    // columns go into the statement as numbers.
                    query = query + "," + DatabaseUtils.sqlEscapeString(responseObj.getString("TimeStamp"));

                    query = query + ")";

                    executeStatement(query);
                }
            }

            return true;
        } catch (Exception e) {
            AppConfig.lastMessage = e.getMessage();
        }

        return false;
    }

    /**
     * Returns the names of tagged products that have no tbltemporder row, one per line with no
     * trailing newline, for example "Tea\nMilk". Returns "" when nothing matches. When showAll is
     * false, only products with availablenumber above 0 are kept.
     */
    public String getProductNamesByTag(int tagId, boolean showAll) {
        String exData = "";
        String qry = "select tblproducts ." + "Name" + "  from tblproductstags"
                + "  A left  join tbltemporder on tbltemporder .pid = A.idproduct"
                + " inner join tblproducts on A.idproduct  = tblproducts .idproduct where tbltemporder .pid is null "
                + "   and A.idtag= " + tagId;
        if (!showAll) {
            qry += "  and tblproducts .availablenumber  > 0";
        }
        Cursor cu = this.getReadableDatabase().rawQuery(qry, null);
        if (cu.moveToFirst()) {
            int i = 0;
            do {
                exData += cu.getString(0);
                // Comparing against the total row count puts a newline between names only, never
                // after the last one.
                if (i < (cu.getCount() - 1))
                    exData += "\n";
                i++;
            } while (cu.moveToNext());
        }
        cu.close();

        return exData;
    }
}
