/*
 * Repository for the tblPayType SQLite table of payment types, each with an id, name, default
 * flag, deleted flag and optional CashLevel rank. Lookups return ListItem2 rows: single rows by id
 * or by cash level, and lists of non-deleted types ordered by CashLevel. In those lists a NULL
 * level sorts as 10000 or 500, depending on the query, and is reported as type 5000.
 * getForCustomerType keeps only types whose level does not exceed the given type's level.
 * buildRequestPayload returns the statement that creates the table.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;

public class PaymentTypeTable extends BaseRepository {
    private static final String COL_ID = "idPayment";
    private static final String COL_NAME = "PaymentName";
    private static String TABLE_NAME = "tblPayType";

    public PaymentTypeTable(Context context) {
        // Gives the base repository the table name, the TimeStamp column and the idPayment key
        // column; the queries below use the inherited tableName.
        super(context, TABLE_NAME, "TimeStamp", "idPayment");
    }


    /**
     * Returns the row with this id, or null when none matches; the ListItem2 gets id and name,
     * with -1 as its third argument.
     */
    public ListItem2 getPayType(int paymentTypeId) {
        SQLiteDatabase db = this.getReadableDatabase();

        String select = "select idPayment,PaymentName ,CashLevel from " + tableName + " where idPayment = " + paymentTypeId + "";

        ListItem2 data = null;


        Cursor c = db.rawQuery(select, null);

        if (c.moveToFirst()) {

            int type = -1;

            if (!c.isNull(c.getColumnIndex("CashLevel"))) {
                type = c.getInt(c.getColumnIndex("CashLevel"));
            }
            data = new ListItem2(c.getInt(0), c.getString(1),-1);

        }

        // Closed before returning on both paths, whether or not a row was found.
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return data;

    }

    /**
     * Returns the first row whose CashLevel equals the argument, or null. The query has no ORDER
     * BY, so when several rows share a level, which one is returned is not fixed. SQLite column
     * names are case-insensitive, so cashLevel matches CashLevel.
     */
    public ListItem2 findByCashLevel(int cashlevel) {
        SQLiteDatabase db = this.getReadableDatabase();

        String select = "select idPayment,PaymentName ,CashLevel from " + tableName + " where cashLevel = " + cashlevel + "";

        ListItem2 data = null;


        Cursor c = db.rawQuery(select, null);

        if (c.moveToFirst()) {

            int type = -1;

            if (!c.isNull(c.getColumnIndex("CashLevel"))) {
                type = c.getInt(c.getColumnIndex("CashLevel"));
            }
            data = new ListItem2(c.getInt(0), c.getString(1),-1);

        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return data;

    }

    public ArrayList<ListItem2> getForCustomerType(int customerPaymentTypeId){
        ArrayList<ListItem2> paymentTypes = new ArrayList<ListItem2>();

        SQLiteDatabase db = this.getReadableDatabase();

        // The subquery reads the given type's level, and rows with a level at or below it are
        // kept, NULL counting as 10000 on both sides. Example: a level of 2 keeps levels up to 2
        // and drops NULL rows, while a NULL level keeps every row up to 10000, NULL rows included.
        // An id with no row makes the subquery NULL, the comparison fails and the list is empty.
        String select = "select * from [tblPayType]  where isdeleted=0  and  ifnull([CashLevel],10000)  <=  (select ifnull(CashLevel,10000) from tblPayType where  idpayment="+customerPaymentTypeId+")  order by  ifnull([CashLevel],10000)";

        Cursor c = db.rawQuery(select, null);

        // On an empty result the cursor is already after last, so the loop is skipped and an empty
        // list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ListItem2 data = new ListItem2();
            data.id = c.getInt(c.getColumnIndex("idPayment"));
            data.name = c.getString(c.getColumnIndex("PaymentName"));
            // A row counts as checked only when isDefault reads back as the string "1".
            data.checked = c.getString(c.getColumnIndex("isDefault")).equals("1");
            if (c.isNull(c.getColumnIndex("CashLevel"))) {
                // A NULL level is reported as 5000 here, though the filter and ordering above
                // treat it as 10000.
                data.type = 5000;
            } else {
                data.type = c.getInt(c.getColumnIndex("CashLevel"));
            }
            paymentTypes.add(data);
            c.moveToNext();
        }


        if (c != null && !c.isClosed()) {
            c.close();
        }

        return paymentTypes;
    }
    public ArrayList<ListItem2> getAll() {
        ArrayList<ListItem2> paymentTypes = new ArrayList<ListItem2>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Default types come first, then types by level, a NULL level sorting as 500.
        String select = "select * from " + tableName + "  where isdeleted=0 order by isDefault desc, ifnull(cashlevel,500) asc";

        Cursor c = db.rawQuery(select, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            ListItem2 data = new ListItem2();
            data.id = c.getInt(c.getColumnIndex("idPayment"));
            data.checked = c.getString(c.getColumnIndex("isDefault")).equals("1");
            data.name = c.getString(c.getColumnIndex("PaymentName"));
            if (data.checked)
                data.name += " (" + AppHelper.getStringResource(R.string.btndefault) + ")";
            if (c.isNull(c.getColumnIndex("CashLevel"))) {
                data.type = 5000;
            } else {
                data.type = c.getInt(c.getColumnIndex("CashLevel"));
            }
            paymentTypes.add(data);
            c.moveToNext();
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return paymentTypes;
    }

    /**
     * Same rows as getAll, ordered only by CashLevel (NULL as 500), with no default label
     * added.
     */
    public ArrayList<ListItem2> verifyChecksum() {
        ArrayList<ListItem2> paymentTypes = new ArrayList<ListItem2>();

        SQLiteDatabase db = this.getReadableDatabase();

        String select = "select * from " + tableName + "  where isdeleted=0 order by ifnull(cashlevel,500) asc";

        Cursor c = db.rawQuery(select, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            ListItem2 data = new ListItem2();
            data.id = c.getInt(c.getColumnIndex("idPayment"));
            data.checked = c.getString(c.getColumnIndex("isDefault")).equals("1");
            data.name = c.getString(c.getColumnIndex("PaymentName"));
            if (c.isNull(c.getColumnIndex("CashLevel"))) {
                // A NULL-level row sorts as if its level were 500 but reports type 5000.
                data.type = 5000;
            } else {
                data.type = c.getInt(c.getColumnIndex("CashLevel"));
            }
            paymentTypes.add(data);
            c.moveToNext();
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return paymentTypes;
    }

    /**
     * Ignores incremental and returns a CREATE TABLE IF NOT EXISTS statement, so running it
     * against an existing table changes nothing. idPayment is UNIQUE, so inserting a second row
     * with the same id fails.
     */
    @Override
    public String buildRequestPayload(boolean incremental) {

        String requestPayload = "create table IF NOT EXISTS " + TABLE_NAME + "\n" +
                "(\n" +
                "  idPayment   INT\n" +
                "    unique,\n" +
                "  PaymentName NVARCHAR(200),\n" +
                "  isDefault   boolean default 0,\n" +
                "  isDeleted   boolean default 0,\n" +
                "  TimeStamp   NVARCHAR(200),\n" +
                "  CashLevel   int\n" +
                ");";

        return requestPayload;
    }
}
