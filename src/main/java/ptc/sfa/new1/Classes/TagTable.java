/*
 * Reads and writes product tags in tblTags and joins them with tblProductsTags and tblProducts to
 * count the products behind each tag. saveTag and getTag handle single rows. getMaxVersion builds
 * the tag list for one brand or for all brands, led by an "All" entry, and parseSendResponse
 * returns a cursor for name searches. Results use NamedId, where sortOrder carries the
 * DiscountPercent column and parentId carries a product count.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;

public class TagTable extends BaseRepository {
    /**
     * Passed to the base class and used in the queries built here, although several SQL strings
     * also spell tblTags directly.
     */
    private static String TABLE_NAME = "tblTags";
    private static final String ID_COLUMN = "idTag";
    private static final String NAME_COLUMN = "TagName";


    @SuppressWarnings("FieldCanBeLocal")
    private final Context context3;
    private SQLiteDatabase database;

    public TagTable(Context context) {
        super(context, TABLE_NAME, "TimeStamp", ID_COLUMN);
        this.context3 = context;
    }


    /**
     * item.sortOrder is stored in DiscountPercent. replace() inserts the row, or when idTag
     * already exists deletes the old row and inserts this one, so columns not set here, such as
     * SortOrder, isDeleted and TimeStamp, fall back to their defaults or null.
     */
    public void saveTag(NamedId item) {
        SQLiteDatabase writable = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ID_COLUMN, item.id);
        cv.put(NAME_COLUMN, item.name);
        cv.put("DiscountPercent", item.sortOrder);
        writable.replace(TABLE_NAME, null, cv);
    }

    /**
     * Returns null when no row has this id; deleted rows are returned as well, because isDeleted
     * is not checked.
     */
    public NamedId getTag(int idTag) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{
                        ID_COLUMN, NAME_COLUMN, "DiscountPercent",}, ID_COLUMN + "= ?",
                new String[]{String.valueOf(idTag)}, null, null, null);
        NamedId d = null;
        if (cursor.moveToFirst()) {
            d = new NamedId(cursor.getInt(0), cursor.getString(1));
            d.sortOrder = cursor.getInt(cursor.getColumnIndex("DiscountPercent"));
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return d;
    }

    /**
     * Returns at most one entry because idTag is unique, with parentId set to the tag's number of
     * product links. The left joins keep a tag with no links, for which count(pt.idProduct) gives
     * 0, and link or product rows marked deleted are still counted. Any SQL error is printed and
     * the list built so far is returned.
     */
    public ArrayList<NamedId> getTagsWithProductCount(int idTag) {
        ArrayList<NamedId> arrayList = new ArrayList<NamedId>();
        try {

            String mQueryString = "SELECT T." + "[" + ID_COLUMN + "] ," +
                    "T." + "[" + NAME_COLUMN + "] ,T.[DiscountPercent],T.[SortOrder] ,count (pt.[idProduct]) as ProductCount" +
                    " FROM tblTags T" +
                    " left join tblProductsTags PT ON T.idTag = PT.idTag" +
                    " left  join tblProducts P ON P.idProduct = PT.idProduct" +
                    " WHERE t.isdeleted=0  and  t.idTag = " + idTag + "   group by T.[" + ID_COLUMN + "] ," +
                    "T.[" + NAME_COLUMN + "] ,T.[DiscountPercent],T.[SortOrder]   ";
            mQueryString += "  order by ifnull(t.SortOrder,0) ," + "T." + NAME_COLUMN + " ";


            Cursor mCursor = this.getReadableDatabase().rawQuery(mQueryString, null);
            if (mCursor.moveToFirst()) {
                do {
                    NamedId d = new NamedId(mCursor.getInt(0), mCursor.getString(1));
                    d.sortOrder = mCursor.getInt(mCursor.getColumnIndex("DiscountPercent"));
                    d.parentId = mCursor.getInt(mCursor.getColumnIndex("ProductCount"));

                    arrayList.add(d);
                } while (mCursor.moveToNext());
            }

            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public int computeChecksum() {
        // Returns the idTag of the first row whose Type equals AppConstants.maxRetries, or -1 when
        // there is none.
        Cursor mCursor = this.getReadableDatabase().rawQuery("select " + ID_COLUMN + " from " + tableName + " where type  = " + AppConstants.maxRetries, null);
        int version = -1;
        if (mCursor.moveToFirst()) {
            version = mCursor.getInt(0);
        }
        mCursor.close();
        return version;
    }

    /**
     * Returns an open cursor that the caller must close; idTag is aliased to _id because Android's
     * CursorAdapter requires a column by that name. An empty query lists every non-deleted tag,
     * otherwise names containing the text, bound as a parameter; a null query throws
     * NullPointerException.
     */
    public Cursor parseSendResponse(String query) {
        String sql = null;
        String[] args = null;
        if (!query.equals("")) {
            sql = "SELECT " + ID_COLUMN + " as _id  , " +
                    NAME_COLUMN + "  " +
                    "FROM " + TABLE_NAME + "  where isDeleted =0    " +
                    "and  " + NAME_COLUMN + " like ?";
            args = new String[]{"%" + query + "%"};
        } else {

            sql = "SELECT " + ID_COLUMN + " as _id  , " +
                    NAME_COLUMN + "  " +
                    "FROM " + TABLE_NAME + "  where isDeleted =0  ";
        }
        return this.getReadableDatabase().rawQuery(sql, args);

    }


    /**
     * _idBrand is either "*" for all brands or a brand id placed directly into the SQL, so it must
     * be numeric text. The inner joins and the having clause keep only tags with at least one
     * non-deleted link to a non-deleted product.
     */
    public ArrayList<NamedId> getMaxVersion(String _idBrand) {
        ArrayList<NamedId> arrayList = new ArrayList<NamedId>();
        NamedId dAll = new NamedId();
        dAll.id = 0;
        dAll.name = context3.getResources().getString(R.string.All);
        arrayList.add(dAll);
        String mQueryString = "";
        if (_idBrand.equals("*")) {
            mQueryString = "SELECT T." + "[" + ID_COLUMN + "] , T.[" + NAME_COLUMN + "] ," +
                    "T.[DiscountPercent],T.[SortOrder] ,count (pt.[idProduct]) as ProductCount" +
                    " FROM tblTags T JOIN tblProductsTags PT ON T.idTag = PT.idTag JOIN tblProducts P ON P.idProduct = PT.idProduct " +
                    "WHERE T.isdeleted=0 and  PT.isdeleted=0 and p.isdeleted=0" + "     group by T.[" + ID_COLUMN + "] ," +
                    "T.[" + NAME_COLUMN + "] ,T.[DiscountPercent],T.[SortOrder]   " +
                    "\thaving count (pt.[idProduct])  > 0  ";
        } else {
            mQueryString = "SELECT T." + "[" + ID_COLUMN + "] ," +
                    "T." + "[" + NAME_COLUMN + "] ,T.[DiscountPercent],T.[SortOrder] ,count (pt.[idProduct]) as ProductCount" +
                    " FROM tblTags T JOIN tblProductsTags PT ON T.idTag = PT.idTag JOIN tblProducts P ON P.idProduct = PT.idProduct " +
                    "WHERE t.isdeleted=0 and  PT.isdeleted=0 and p.isdeleted=0 " +
                    "and  P.idBrand = " + _idBrand + "   group by T.[" + ID_COLUMN + "] ," +
                    "T.[" + NAME_COLUMN + "] ,T.[DiscountPercent],T.[SortOrder]  " +
                    "\thaving count (pt.[idProduct])  > 0  ";
        }
        // Tags without a SortOrder sort as 0, and ties are ordered by name.
        mQueryString += "  order by ifnull(t.SortOrder,0) ," + "T." + NAME_COLUMN + " ";


        Cursor mCursor = this.getReadableDatabase().rawQuery(mQueryString, null);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // only the All entry remains.
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            do {
                NamedId d = new NamedId(mCursor.getInt(0), mCursor.getString(1));
                d.sortOrder = mCursor.getInt(mCursor.getColumnIndex("DiscountPercent"));
                d.parentId = mCursor.getInt(mCursor.getColumnIndex("ProductCount"));

                arrayList.add(d);
            } while (mCursor.moveToNext());
        }
        mCursor.close();

        // product count for the leading "All" entry
        String mQueryString2 = "";
        // Example: for brand 7 with tag A on 3 products and tag B on 2, the All entry counts
        // non-deleted products of the brand, not links, so it is 4 if one product has both tags
        // and none is untagged.
        if (!_idBrand.equals("*")) {
            mQueryString2 = "select count(*) from  tblProducts  where isdeleted = 0 "
                    + "  and  idbrand = " + _idBrand;
        } else {
            mQueryString2 = "select count(*) from  tblProducts  where isdeleted = 0  ";
        }
        Cursor mCursor2 = this.getReadableDatabase().rawQuery(mQueryString2, null);
        if (mCursor2.moveToFirst()) {
            // Index 0 always holds the All entry added at the start, so this sets its count.
            arrayList.get(0).parentId = mCursor2.getInt(0);
        }
        mCursor2.close();
        return arrayList;
    }


    public ArrayList<NamedId> verifyChecksum() {
        // Same as getMaxVersion("*"): every tag with products, across all brands.
        return getMaxVersion("*");
    }

    @Override
    public String buildRequestPayload(boolean pullDb) {
        return "create table IF NOT EXISTS tblTags\n" +
                "(\n" +
                "  idTag           INTEGER\n" +
                "    unique,\n" +
                "  TagName         nvarchar(200),\n" +
                "  idImage         int,\n" +
                "  ERPCode         nvarchar(100),\n" +
                "  TimeStamp       nvarchar(100),\n" +
                "  DiscountPercent int,\n" +
                "  isDeleted       boolean default 0,\n" +
                "  SortOrder       int,\n" +
                "  Type            integer default 0\n" +

                ");";
    }
}
