/*
 * Reads catalogs from the local SQLite table catalog and supplies that table's CREATE statement to
 * the base repository. getCatalog fills one Catalog from the row with a given id. computeChecksum
 * lists the catalogs that are not deleted, each with the number of distinct live products linked
 * to it through catalogdetail, sorted by name.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CatalogTable extends BaseRepository {

    public CatalogTable(Context context) {
        // Registers the table with BaseRepository by name, together with its TimeStamp and
        // idCatalog columns; the queries below use the inherited tableName.
        super(context, "catalog", "TimeStamp" , "idCatalog");
    }

    public Catalog getCatalog(int id) {
        // When no row matches, this empty Catalog is returned rather than null, so a missing id
        // shows up only as unset fields.
        Catalog catalog = new Catalog();
        String query = "SELECT * FROM " + tableName + " WHERE idCatalog=" + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // Only the first matching row is read; the schema below declares idCatalog unique, so at
        // most one row should match.
        if (cursor.moveToFirst()) {
            catalog.id = cursor.getInt(cursor.getColumnIndex("idCatalog"));
            catalog.name = cursor.getString(cursor.getColumnIndex("name"));
            catalog.description = cursor.getString(cursor.getColumnIndex("description"));
            catalog.type = cursor.getInt(cursor.getColumnIndex("type"));
            catalog.erpCode = cursor.getString(cursor.getColumnIndex("CatalogErpCode"));
            catalog.timeStamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
            // isDeleted is true only when the stored value is exactly 1.
            catalog.isDeleted = (cursor.getInt(cursor.getColumnIndex("isDeleted")) == 1);
        }
        cursor.close();
        return catalog;
    }


    public ArrayList<Catalog> computeChecksum() {
        ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
        // The subquery groups live catalogdetail rows by catalog and product, so a product listed
        // twice in one catalog is counted once. The inner join to tblProducts then drops products
        // that are missing or deleted. For example, detail rows p1, p1 and p2, with p2 deleted,
        // give cnt 1. A catalog with no live product yields no row at all.
        String query =
                "SELECT catalog.idcatalog  , catalog.name , count (*) as cnt FROM "+ tableName +"  " +
                        "inner join (select idcatalog,idproduct  from catalogdetail where isdeleted=0 group by idcatalog  ,idproduct ) catalogdetail on catalog.idcatalog =catalogdetail.idcatalog  " +
                        " inner join  tblProducts on catalogdetail.idproduct = tblProducts .idproduct    " +
                        "  where catalog.isDeleted=0   and tblProducts.isdeleted=0    group by  catalog.idcatalog  , catalog.name, catalog.name    order by catalog.name ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Catalog catalog = new Catalog();
                catalog.id = cursor.getInt(cursor.getColumnIndex("idCatalog"));
                catalog.name = cursor.getString(cursor.getColumnIndex("name"));
                catalog.productCount = cursor.getInt(cursor.getColumnIndex("cnt"));
                catalogs.add(catalog);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return catalogs;
    }

    @Override
    public String buildRequestPayload(boolean inserting) {
        // Returns schema DDL and ignores the inserting flag. IF NOT EXISTS lets the statement run
        // again on an existing database without failing.
        String query = "create table IF NOT EXISTS catalog\n" +
                "(\n" +
                "  idCatalog      int(11) not null\n" +
                "    unique,\n" +
                "  name           varchar(60)  default NULL,\n" +
                "  description    varchar(255) default NULL,\n" +
                "  type           int(2)       default NULL,\n" +
                "  CatalogErpCode varchar(60)  default NULL,\n" +
                "  TimeStamp      timestamp    default NULL,\n" +
                "  isDeleted      tinyint(1)   default '0'\n" +
                ");";
        return query;
    }
}
