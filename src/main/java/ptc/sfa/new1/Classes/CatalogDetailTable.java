/*
 * Reads catalog detail rows from the local SQLite catalogdetail table, and gives the
 * BaseRepository base its create statement and its column list. loadCatalogItems groups one
 * catalog's rows by description into headings with running product counts. computeChecksum returns
 * every row not marked deleted as CatalogDetailRow objects. Each read opens a readable database,
 * walks a raw-query cursor from its first row, and closes the cursor before returning.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CatalogDetailTable extends BaseRepository {


    public CatalogDetailTable(Context context) {
        super(context, "catalogdetail", "TimeStamp", "idCatalogdetail");
    }


    public ArrayList<CatalogItemCount> loadCatalogItems(int idCatalog) {

        ArrayList<CatalogItemCount> items = new ArrayList<>();


        // Subquery A looks at live rows of this catalog that have a non-empty description and a
        // live product, and finds the lowest indexOf for each description. Joining back keeps the
        // row at that position. cnt counts the distinct products in any row of the catalog at or
        // before that position. Example: rows (1,"A",p10), (2,"A",p11), (3,"B",p12) give "A" with
        // cnt 1 and "B" with cnt 3, in indexOf order.
        final String sql = "select (select count(distinct idproduct) from catalogdetail b "
                + " where b.indexof <=catalogdetail.indexof and idcatalog=" + idCatalog + " )" +
                " as cnt , catalogdetail.* " +
                " from [catalogdetail] inner join ( SELECT catalogdetail.description " +
                ",min(indexof ) as ind  FROM catalogdetail " +
                "inner join tblProducts on catalogdetail.idproduct = tblProducts .idproduct" +
                " where ifnull(catalogdetail.description ,'')<> '' " +
                "and catalogdetail.isDeleted = 0  and idCatalog=" + idCatalog +
                " and tblProducts.isdeleted=0  group by catalogdetail.description  " +
                "ORDER BY catalogdetail.description ) A on catalogdetail.description = " +
                "A.description  and catalogdetail.[indexOf]= A.ind and [catalogdetail].[idCatalog]" +
                " = " + idCatalog + " order by catalogdetail.[indexOf]";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cr = db.rawQuery(sql, null);

        if (cr.getCount() == 0) {
        }
        // moveToFirst returns false on an empty result, so a catalog with no matching rows yields
        // an empty list rather than an error.
        if (cr.moveToFirst()) {
            do {
                CatalogItemCount ci = new CatalogItemCount();
                ci.description = cr.getString(cr.getColumnIndex("description"));
                ci.count = cr.getInt(cr.getColumnIndex("cnt"));
                items.add(ci);

            } while (cr.moveToNext());
        }

        cr.close();
        return items;

    }


    @Override
    public String buildRequestPayload(boolean createOrder) {
        // The returned text is a CREATE TABLE IF NOT EXISTS statement, so running it against an
        // existing table changes nothing.
        String sql = "create table IF NOT EXISTS catalogdetail\n" +
                "(\n" +
                "  idCatalogdetail int(11) not null\n" +
                "    unique,\n" +
                "  idCatalog       int(11) not null,\n" +
                "  idProduct       int(11)      default NULL,\n" +
                "  indexOf         int(2)       default NULL,\n" +
                "  description     varchar(255) default NULL,\n" +
                "  isDeleted       tinyint(1)   default '0',\n" +
                "  TimeStamp       nvarchar(200)\n" +
                ");";
        return sql;
    }

    /**
     * One catalog heading: its description and the running distinct-product count taken from cnt.
     */
    public static class CatalogItemCount {
        public int count;
        public String description;

    }


    public ArrayList<CatalogDetailRow> computeChecksum() {

        ArrayList<CatalogDetailRow> items = new ArrayList<>();

        String sql = "SELECT * FROM " + this.tableName + " where isdeleted = 0";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cr = db.rawQuery(sql, null);

        if (cr.moveToFirst()) {
            do {
                CatalogDetailRow orade = new CatalogDetailRow();
                orade.catalogDetailId = cr.getInt(cr.getColumnIndex("idCatalogdetail"));
                orade.catalogId = cr.getInt(cr.getColumnIndex("idCatalog"));
                orade.productId = cr.getInt(cr.getColumnIndex("idProduct"));
                orade.indexOf = cr.getInt(cr.getColumnIndex("indexOf"));
                orade.description = cr.getString(cr.getColumnIndex("description"));
                // Rows come through the isdeleted = 0 filter, so this reads false for each
                // returned row.
                orade.deleted = cr.getInt(cr.getColumnIndex("isDeleted")) == 1;

                items.add(orade);
            } while (cr.moveToNext());
        }

        cr.close();
        return items;
    }


    @Override
    protected String getExtraParams() {
        // Lists the same columns, in the same order, as the create statement.
        return "idCatalogdetail,idCatalog,idProduct,indexOf,description,isDeleted,TimeStamp";
    }


}
