/*
 * Reads and writes the unit table that maps unit ids to names. insertUnit adds one row,
 * findUnitName and findUnitNames look names up by id with deleted units left out, and
 * buildRequestPayload returns the table's CREATE statement.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class UnitTable
        extends BaseRepository
{
    public UnitTable(Context ctx)
    {
        super(ctx, "unit", "TimeStamp", "idUnit");
    }

    public long insertUnit(ProductUnit unit)
    {
        ContentValues values = new ContentValues();
        values.put("idUnit", Integer.valueOf(unit.getIdUnit()));
        values.put("UnitName", unit.getUnitName());
        // idCompany 33 and isDefault 1 are fixed for every inserted unit; the result is the new
        // row id, or -1 when SQLite rejects the row, for example a duplicate idUnit.
        values.put("idCompany", Integer.valueOf(33));
        values.put("isDefault", Integer.valueOf(1));
        values.put("isDeleted", Integer.valueOf(0));
        return getWritableDatabase().insert(this.tableName, null, values);
    }

    public String findUnitName(int id)
    {
        String query = "select unitName from " + this.tableName + " where idUnit = " + id + " and isDeleted = 0";
        Cursor cs = getReadableDatabase().rawQuery(query, null);
        // An unknown or deleted id gives an empty string rather than null.
        String unitName = "";
        if (cs.moveToFirst()) {
           unitName = cs.getString(0);
        }
        cs.close();
        return unitName;
    }

    public ArrayList<String> findUnitNames(ArrayList<CartLineChange> history)
    {
        // A null or empty history gives null, not an empty list.
        if ((history == null) || (history.size() == 0)) {
            return null;
        }
        StringBuilder query = new StringBuilder();
         for (CartLineChange row : history)
          {
            if (!query.toString().equals("")) {
                query.append(" UNION ALL ");
              }
            // One SELECT per entry joined by UNION ALL keeps duplicates: ids 3, 3 and 7 give up to
            // three names, and a missing or deleted unit yields no row, so the list can be shorter
            // than history.
            query.append("SELECT unitName FROM unit where isDeleted = 0 and idUnit = ");
            query.append(row.getIdUnit());
          }
         if (query.toString().equals("")) {
          return null;
        }
        ArrayList<String> names = new ArrayList();
        Cursor cs = getReadableDatabase().rawQuery(query.toString(), null);
        if ((cs != null) && (cs.moveToFirst())) {
            do
            {
                 names.add(cs.getString(0));
            } while (cs.moveToNext());
        }
        if ((cs != null) && (!cs.isClosed())) {
            cs.close();
        }
        return names;
    }

    @Override
    public String buildRequestPayload(boolean isGZIP)
    {
        return "create table IF NOT EXISTS unit\n(\n  idUnit    int\n    unique,\n  idCompany int         default 0,\n  unitName  varchar(60) not null,\n  isDefault bit         default 0 not null,\n  TimeStamp nvarchar(100),\n  isDeleted bit         default 0 not null,\n  ERPCode   varchar(64) default NULL\n);";
    }
}
