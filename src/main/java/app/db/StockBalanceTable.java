/*
 * Copies every anbarmojodi row whose isDeleted is 0 into the stock store, one ContentValues per
 * row, and does nothing while AppConstants.tempFlag is set.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;

public class StockBalanceTable extends BaseDao
{
    public StockBalanceTable(Context context)
    {
        super(context, "anbarmojodi");
    }

    public void loadActiveRows() {
        if(!AppConstants.tempFlag)
        {
            String query = "SELECT * FROM " + tableName + " WHERE isDeleted= 0";
            lastQuery = query;
            Cursor cursor = getReadableDb().rawQuery(query, null);
            // moveToFirst returns false on an empty result, so no insertStock call is made;
            // otherwise the do-while visits each row once.
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    ContentValues contentValues = new ContentValues();
                    // Copies every column of the current row into the ContentValues under its
                    // column name.
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                    AppHelper.getStockStore().insertStock(contentValues);
                } while (cursor.moveToNext());
            }
            // The close is wrapped so that an exception there is printed instead of being thrown
            // to the caller.
            try
            {
                cursor.close();
            } catch (Exception er)
            {
                er.printStackTrace();
            }
        }
    }
}
