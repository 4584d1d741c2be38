/*
 * Reads the file category table and pairs categories with their files. computeChecksum returns
 * every non-deleted category on its own. verifyChecksum also loads, for each category, the files
 * that are not deleted, not hidden and not expired, using the billing store's readFile, and then
 * drops the categories left with none. The SQL text last run is kept in lastQuery.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FileCategoryTable extends BaseRepository {

    String lastQuery = "";

    public FileCategoryTable(Context context) {
        super(context, "filecategory", "TimeStamp", "idfilecategory");
    }

    /**
     * Maps a row to a ProductGroup: active takes isDeleted > 0, and code takes the TimeStamp text.
     */
    private ProductGroup readCategory(Cursor c){
        ProductGroup record = new ProductGroup();
        record.groupId = (c.getInt(c.getColumnIndex("idfilecategory")));
        record.groupName = (c.getString(c.getColumnIndex("caption")));
        record.active = (c.getInt(c.getColumnIndex("isDeleted")) > 0);
        record.code = (c.getString(c.getColumnIndex("TimeStamp")));
        return record;
    }

    public ArrayList<ProductGroup> computeChecksum() {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<ProductGroup> filecategory = new ArrayList<>();
        lastQuery = "select * from " + this.tableName + " where isdeleted = 0";
        Cursor cursor = database.rawQuery(lastQuery, null);

        if (cursor.moveToFirst()) {
            do {
                filecategory.add(readCategory(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return filecategory;
    }

    public ArrayList<ProductGroup> verifyChecksum() {
        SQLiteDatabase db = getReadableDatabase();
        // Today is cut to its first 10 characters plus 00:00:00, so files whose expiry falls later
        // today still count as unexpired.
        String today = AppHelper.imageLoader.getCurrentDateTime();
        today = today.substring(0, 10) + " 00:00:00";
        ArrayList<ProductGroup> filecategories = new ArrayList<>();
        lastQuery = "select * from " + this.tableName + " WHERE isDeleted = 0";
        Cursor c = db.rawQuery(lastQuery, null);
        if (c.moveToFirst()) {
            do {
                filecategories.add(readCategory(c));
            } while (c.moveToNext());
        }
        c.close ();
        for (int i=0; i < filecategories.size(); i++) {
            filecategories.get(i).items = new ArrayList<>();
            // A null expireDate is replaced by '9', which as text sorts after a today text
            // beginning with a lower digit, so files without an expiry are kept. The category id
            // is concatenated into the SQL, and one query runs per category.
            lastQuery = "SELECT * FROM files where isDeleted = 0 and hidden =0 and ifnull(expireDate,'9') >= '" +
                    today + "' and idFileCategory =" + filecategories.get(i).groupId ;
            Cursor cursor = db.rawQuery(lastQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    FileRecord fileRecord = AppHelper.getBillingStore().readFile(cursor);
                    filecategories.get(i).items.add(fileRecord);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        //حذف گروه های فارغ از فایل
        for (int i = filecategories.size() - 1; i >= 0; i--){
            if (filecategories.get(i).items == null || filecategories.get(i).items.size() == 0)
                filecategories.remove(i);
        }
        return filecategories;
    }
    /**
     * Returns the CREATE TABLE IF NOT EXISTS statement; softFlag is not used.
     */
    @Override
    public String buildRequestPayload(boolean softFlag) {
        return "create table IF NOT EXISTS filecategory\n" +
                "(\n" +
                "  idfilecategory integer\n" +
                "    primary key\n" +
                "    unique,\n" +
                "  caption        varchar,\n" +
                "  isDeleted      tinyint(1) default 0,\n" +
                "  TimeStamp      varchar\n" +
                ");";
    }

}
