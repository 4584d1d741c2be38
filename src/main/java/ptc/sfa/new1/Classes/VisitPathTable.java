/*
 * Repository for tblVisitPath. buildRequestPayload supplies the table's CREATE statement, and
 * computeChecksum copies the downloaded dataArray into it row by row while reporting progress.
 * deleteByCustomer removes a customer's path entries.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONException;

public class VisitPathTable extends BaseRepository {

	public VisitPathTable(Context context) {
		super(context, "tblVisitPath", "TimeStamp", "idVisitPath");
	}

	public boolean computeChecksum() {


		try {
			int count = dataArray.length();
			Log.d("length", String.valueOf(count));

			SQLiteDatabase dataBase = getWritableDatabase();
			ContentValues contentValues = new ContentValues();

			for (int i = 0; i < count; i++) {
				if (this.importProgressListener != null) {
					// The listener gets the 1-based row number, the total and pageIndex before
					// each row is written.
					this.importProgressListener.onValuesChanged(i + 1, count, pageIndex);
				}

				// keys are the column names of tblVisitPath
				contentValues.put("idVisitPath", dataArray.getJSONObject(i).getInt("idVisitPath"));
				contentValues.put("idPathCategory", dataArray.getJSONObject(i).getInt("idPathCategory"));
				contentValues.put("idCustomer", dataArray.getJSONObject(i).getInt("idCustomer"));

				contentValues.put("isDefault", dataArray.getJSONObject(i).getInt("isDefault"));
				contentValues.put("isDeleted", dataArray.getJSONObject(i).getInt("isDeleted"));
				contentValues.put("SortOrder", dataArray.getJSONObject(i).getInt("SortOrder"));

				// idVisitPath is unique, so replace deletes any row with the same id and inserts
				// the new one; TimeStamp is not set here, so it ends up null on such a row.
				dataBase.replace(tableName, null, contentValues);
			}


			return true;
		} catch (JSONException e) {
			// A JSONException stops the import and returns false; rows already replaced stay
			// written.
			return false;
		}

	}

	@Override
	public String buildRequestPayload(boolean isNormal) {
		// isNormal is not read; IF NOT EXISTS leaves an existing table as it is.
		String sql =

				"create table IF NOT EXISTS tblVisitPath\n" +
						"(\n" +
						"  idVisitPath    INTEGER\n" +
						"    unique,\n" +
						"  idCustomer     INTEGER,\n" +
						"  idPathCategory integer,\n" +
						"  SortOrder      INTEGER,\n" +
						"  TimeStamp      nvarchar(200),\n" +
						"  isDefault      boolean default 0,\n" +
						"  isDeleted      boolean default 0\n" +
						");";
		return sql;
	}


	/** Removes the customer from every visit path (a deleted local customer). */
	public void deleteByCustomer(int customerId) {
		deleteFromBothDatabases(tableName, "idCustomer = ?", intToSelectionArgs(customerId));
	}
}
