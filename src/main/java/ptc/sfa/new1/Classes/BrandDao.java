/*
 * Reads brand rows from the local SQLite table tblBrands for the product browsing screens, and
 * supplies the statement that creates that table. The query methods each fetch a readable database
 * from BaseRepository, and three of them store it in the shared db field before querying.
 * getBrandsByTagId counts a tag's products per brand, and getBrandById joins one brand to its logo
 * image. computeChecksum builds a brand list headed by an "All" entry, and parseSendResponse
 * returns a cursor for a name search.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;

public class BrandDao extends BaseRepository {
    private static final String BRAND_ID_COLUMN = "idBrand";
    private static final String BRAND_NAME_COLUMN = "BrandsName";
    /**
     * Kept only to resolve the localized "All" label in computeChecksum.
     */
    private final Context context2;
    /**
     * Overwritten by each method that assigns it, so it holds the handle from the most recent
     * query.
     */
    private SQLiteDatabase db;

    public BrandDao(Context context) {
        super(context, "tblBrands", "TimeStamp", BRAND_ID_COLUMN);
        context2 = context;
    }


    /**
     * Returns one Brand per brand name that has products linked to tagId, with productCount set to
     * the number of those links. Example: if tag 7 links products 10 and 11 of brand 3 and product
     * 12 of brand 4, the result has two entries with counts 2 and 1. Grouping is by brand name, so
     * two brand rows with the same name collapse into one entry. Returns an empty list when
     * nothing matches or the query throws.
     */
    public ArrayList<Brand> getBrandsByTagId(int tagId) {
        db = this.getReadableDatabase();

        String tagName = "";

        Cursor c = db.rawQuery("SELECT * FROM tblTags where idTag=" + tagId, null);
        if (c.moveToFirst()) {
            tagName = c.getString(c.getColumnIndex("TagName"));
        }
        c.close();

        // The inner select pairs each tagged product with its brand id, and the inner join to
        // tblBrands drops products whose brand row does not exist.
        String query = " SELECT "
                + " a." + BRAND_ID_COLUMN + " AS " + BRAND_ID_COLUMN + " ,"
                + " tblBrands." + BRAND_NAME_COLUMN + " AS " + "brandName" + " ,"
                + " sum(case when a.pId is not null then 1 else 0 end) as productCount"
                + " FROM("
                + "SELECT tblProductsTags.idTag, tblProducts.idBrand "
                + ", [tblProducts].[idProduct] AS pId FROM tblProducts INNER JOIN tblProductsTags ON tblProductsTags.idProduct=tblProducts.idProduct " +
                " where idTag=" + tagId + ") a"
                + " INNER JOIN tblBrands ON a.[idBrand]=[tblBrands].idBrand"
                + " GROUP BY brandName";

        ArrayList<Brand> brands = new ArrayList<>();

        // A query failure is printed and swallowed, so the caller gets whatever rows were read
        // before it.
        try {
            c = db.rawQuery(query, null);
            if (c != null) {
                if (c.moveToFirst()) {

                    do {
                        Brand brand = new Brand();

                        brand.id = c.getInt(c.getColumnIndex(BRAND_ID_COLUMN));
                        brand.name = c.getString(c.getColumnIndex("brandName"));
                        brand.productCount = c.getInt(c.getColumnIndex("productCount"));

                        brands.add(brand);

                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return brands;
    }

    /**
     * Returns the brand whose idBrand matches, or null when no row matches. The left join keeps a
     * brand that has no logo, and its file name then comes back as null. Columns are read by
     * position, so the select order of id, name and fileName must stay in step with the getInt and
     * getString calls below.
     */
    public Brand getBrandById(int brandId) {
        db = this.getReadableDatabase();
        String sql = "";
        sql = "select A." + BRAND_ID_COLUMN + "," + "A." + BRAND_NAME_COLUMN + " ," + "B.fileName";

        sql = sql + "  from " + tableName + " A   left join tblimages  B  on  B.idImage =A.BrandsLogo  where idBrand=" + brandId;

        Cursor cursor = db.rawQuery(sql, null);

        Brand brand = null;

        if (cursor.moveToFirst()) {
            brand = new Brand(cursor.getInt(0), cursor.getString(1), cursor.getString(2), "0");
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return brand;
    }

    /**
     * Builds a picker list whose index 0 is a synthetic entry with id 0 and the localized "All"
     * label. It is followed by each active (Status=1), non-deleted brand that has at least one
     * non-deleted product, ordered by SortOrder (null counts as 0) and then by name. Each entry's
     * productCount is its number of non-deleted products, and entry 0 gets their sum. Example:
     * brand A with 3 products and brand B with 2 give [All=5, A=3, B=2].
     */
    public ArrayList<Brand> computeChecksum() {
        ArrayList<Brand> array_list = new ArrayList<>();

        // first entry stands for all brands and carries the total product count
        array_list.add(new Brand(0, this.context2.getResources().getString(R.string.All), "", "0"));

        int productCountB;

        db = this.getReadableDatabase();
        String sql = "";
        sql = "select A." + BRAND_ID_COLUMN + "," + "A." + BRAND_NAME_COLUMN + " ," + "B.fileName ";
        sql += " , sum(case when tblProducts.[idProduct] is not null then 1 else 0 end) as productcnt ";
        sql = sql + "  from " + super.tableName + " A";
        // Deleted images are filtered inside the left join, so a brand whose logo is deleted still
        // appears, with a null file name.
        sql = sql + "  left join (select * from  tblImages   where  ifnull(isDeleted,0) <> 1  ) B ";
        sql = sql + "  on A.BrandsLogo =B.idImage ";
        // The inner join drops brands that have no non-deleted product.
        sql = sql + "   inner join (select * from  [tblProducts]  where ifnull(isDeleted,0) <> 1  ) tblProducts ";
        sql = sql + "  on A.[idBrand]  =[tblProducts].idbrand ";
        sql = sql + "  where ifnull(A.isDeleted,0)<> 1  ";
        sql = sql + "    and Status=1  ";
        sql = sql + " group by A." + BRAND_ID_COLUMN + "," + "A." + BRAND_NAME_COLUMN + " ," + "B.fileName ";
        sql = sql + "    ";

        Cursor cursor = db.rawQuery(sql + "  order by  ifnull(A.SortOrder,0 ) ,A." + BRAND_NAME_COLUMN + "  ", null);

        cursor.moveToFirst();
        int topProductCounter = 0;

        // On an empty result the loop is skipped, and the list then holds only the "All" entry
        // with a count of 0.
        if (!cursor.isAfterLast()) {
            do {
                Brand curProduct = new Brand(cursor.getInt(0), cursor.getString(1), cursor.getString(2), "0");
                productCountB = cursor.getInt(3);
                curProduct.productCount = productCountB;
                array_list.add(curProduct);

                topProductCounter = topProductCounter + curProduct.productCount;

            } while (cursor.moveToNext());

        }
        // The total is written only after the loop, once every brand's count has been added.
        array_list.get(0).productCount = topProductCounter;

        cursor.close();
        return array_list;
    }

    /**
     * Returns an open cursor over active brands, with idBrand aliased as _id, which Android cursor
     * adapters expect. Rows whose isDeleted is null do not match "= 0". Blank or whitespace-only
     * text returns every such brand. Any other text is trimmed, wrapped in % and bound as a LIKE
     * parameter, so it matches anywhere in the name. text must not be null, and the caller must
     * close the cursor.
     */
    public Cursor parseSendResponse(String text) {

        String queryValue = "select idBrand as _id";
        queryValue = queryValue + " ," + BRAND_NAME_COLUMN;
        queryValue = queryValue + " from " + super.tableName;
        queryValue = queryValue + "  where  isDeleted";
        queryValue = queryValue + "= 0  and  Status=1  ";

        String[] args = null;
        if (!text.trim().equals("")) {
            queryValue = queryValue + "  and " + BRAND_NAME_COLUMN + " like ? ";
            args = new String[]{"%" + text.trim() + "%"};
        }
        return this.getReadableDatabase().rawQuery(queryValue, args);
    }


    /**
     * Returns a CREATE TABLE IF NOT EXISTS statement for tblBrands, and isFromBackup does not
     * change it. It declares the BrandsLogo, isDeleted, Status and SortOrder columns that the
     * queries above read.
     */
    @Override
    public String buildRequestPayload(boolean isFromBackup) {
        String sql = "";
        sql += "create table IF NOT EXISTS tblBrands";
        sql += "\n(\n";
        sql += "  " + BRAND_ID_COLUMN + "    INTEGER\n    unique,\n";
        sql += "  TimeStamp  nvarchar(200),\n";
        sql += "  ERPCode    nvarchar(200),\n";
        sql += "  BrandsLogo int,\n";
        sql += "  isDefault  boolean default 0,\n";
        sql += "  isDeleted  boolan  default 0,\n";
        sql += "  Status     boolean default 0,\n";
        sql += "  " + BRAND_NAME_COLUMN + " nvarchar(100),\n";
        sql += "  SortOrder  int,\n";
        sql += "  " + "DueDays" + "    INT     default 0\n";
        sql += ");";
        return sql;
    }
}
