/*
 * Repository over the tblvisittype table. It supplies the table's create statement, lists visit
 * types not marked deleted, and answers whether a visit type requires a picture.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class VisitTypeTable extends BaseRepository {

    public VisitTypeTable(Context ctx) {
        super(ctx, "tblvisittype", "TimeStamp", "idVisitType");
    }

    /**
     * Returns id and title of each row whose isdeleted is 0, read by column position. It therefore
     * depends on idVisitType and visitTypeTitle staying first and second, as in the create
     * statement. An empty result gives an empty list.
     */
    public ArrayList<ListItem> computeChecksum() {
        String q = "select * from " + this.tableName + " where isdeleted = 0";
        Cursor c = this.getReadableDatabase().rawQuery(q, null);
        ArrayList<ListItem> l = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                ListItem listItem = new ListItem();
                listItem.id = c.getInt(0);
                listItem.name = c.getString(1);
                l.add(listItem);
            } while (c.moveToNext());
        }

        c.close();
        return l;
    }

    @Override
    public String buildRequestPayload(boolean renew) {
        String result;
        // IF NOT EXISTS makes running this against an existing table do nothing, and the unique
        // constraint on idVisitType rejects duplicate ids.
        result = "create table IF NOT EXISTS tblvisittype\n" +
                "(\n" +
                "  idVisitType       int\n" +
                "    unique,\n" +
                "  visitTypeTitle    nvarchar(500),\n" +
                "  TimeStamp         nvarchar(200),\n" +
                "  isDeleted         boolean    default 0,\n" +
                "  mustHavePicture   tinyint(1) default 0,\n" +
                "  NoOrder           tinyint(0),\n" +
                "  MandatoryDuration int\n" +
                ");";
        return result;
    }

    /** Whether records of this visit type need a picture (tblvisittype.mustHavePicture). */
    public boolean mustHavePicture(int visitTypeId) {
        Cursor c = this.getReadableDatabase().rawQuery(
                "select ifnull(mustHavePicture, 0) from " + this.tableName + " where idVisitType = ?",
                new String[]{String.valueOf(visitTypeId)});
        try {
            // No matching row gives false, and ifnull turns a NULL flag into 0; finally closes the
            // cursor even after the return value is computed.
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }
}
