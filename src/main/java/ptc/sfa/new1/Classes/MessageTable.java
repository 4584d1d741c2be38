/*
 * Binds tblMessages to the shared repository base. buildRequestPayload gives the table's CREATE
 * statement, afterImport writes the downloaded dataArray into the table, buildRequestBody turns
 * query rows into a JSON array, and onPageSent flags rows as sent.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Repository for tblMessages; the base class gets the table name, "TimeStamp" as the timestamp
 * column and "Id" as the key column.
 */
public class MessageTable extends BaseRepository {


	public MessageTable(Context context) {
		super(context, "tblMessages", "TimeStamp", "Id");
	}

	@Override
	protected String buildRequestBody() {

		String selectQuery = "";

		Cursor cursor = getWritableDatabase().rawQuery(selectQuery, null);
		JSONArray bankRequestsArray = new JSONArray();
		try {

			// Each row becomes one JSON object holding column 10 as Latitude; toString(1) indents
			// the result by one space per level, and a JSONException yields an empty string.
			if (cursor.moveToFirst()) {

				do {

					JSONObject object = new JSONObject();

					object.put("Latitude", cursor.getString(10));

					bankRequestsArray.put(object);

				} while (cursor.moveToNext());
			}

			cursor.close();

			return bankRequestsArray.toString(1);

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public String buildRequestPayload(boolean isNormal) {
		// isNormal is not read; IF NOT EXISTS makes a repeated call do nothing to an existing
		// table.
		String sql =

				"create table IF NOT EXISTS tblMessages\n" +
						"(\n" +
						"  Id            INTEGER not null\n" +
						"    primary key,\n" +
						"  idMessage     INTEGER\n" +
						"    unique,\n" +
						"  SenderName    VARCHAR,\n" +
						"  idReciever    INTEGER,\n" +
						"  SendOrRecieve INTEGER,\n" +
						"  Type          VARCHAR,\n" +
						"  Subject       VARCHAR,\n" +
						"  Content       VARCHAR,\n" +
						"  TimeStamp     text,\n" +
						"  IsLocal       BOOL,\n" +
						"  isSent        boolean default 0 not null\n" +
						");";
		return sql;
	}

	@Override
	public boolean afterImport() {

		try {
			int count = dataArray.length();

			SQLiteDatabase dataBase = getWritableDatabase();
			// One ContentValues is reused for every row; each put overwrites the previous row's
			// value for the same key before replace runs.
			ContentValues contentValues = new ContentValues();

			for (int i = 0; i < count; i++) {
				contentValues.put("id", dataArray.getJSONObject(i).getInt("idVisitPath"));
				contentValues.put("idPath", dataArray.getJSONObject(i).getInt("idPathCategory"));
				contentValues.put("idCustomer", dataArray.getJSONObject(i).getInt("idCustomer"));

				contentValues.put("isDefault", dataArray.getJSONObject(i).getBoolean("isDefault"));
				contentValues.put("isDeleted", dataArray.getJSONObject(i).getBoolean("isDeleted"));
				contentValues.put("SortOrder", dataArray.getJSONObject(i).getInt("SortOrder"));

				dataBase.replace(tableName, null,
						contentValues);
			}

			return true;
		} catch (JSONException e) {
			// Rows replaced before a failing element stay written, since no transaction wraps the
			// loop.
			return false;
		}

	}

	@Override
	protected void onPageSent() {
		// There is no WHERE clause, so every row in the table is marked sent, not only the rows of
		// this page.
		executeSql("update " + tableName + "   set isSent =1 ");
	}

}
