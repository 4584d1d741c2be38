/*
 * Applies the server's reply for uploaded customers, where each JSON entry pairs a localid with
 * the server's idCustomer. For each entry the customer row is either renumbered to the server id
 * or, if that id already exists, kept and marked with it in duplicate; then custom field values,
 * orders and activities pointing at the local id are repointed to the server id. All updates share
 * one transaction.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomerDao extends BaseDao {
	public CustomerDao(final Context context) {
		super(context, "tblCustomers");
	}

	public void insertCustomer(ContentValues data) {
		getWritableDb().insert(tableName, null, data);
	}

	public void updateSyncedCustomers(JSONArray jArray) {
		
		final int num = jArray.length();
		// An empty array returns before any transaction is opened, so nothing changes.
		if (num == 0)
			return;
		String q = "";
		try {
			String customers = " update " + tableName;

			String cfv="";
			cfv+=cfv+" update customfieldsvalue ";
			String orders="";
			orders+=orders+"update tblOrders ";
			String activity="";
			activity+=activity+"update tblActivity ";
			// Any exception skips setTransactionSuccessful, so endTransaction in finally rolls
			// back the updates made for every entry.
			getWritableDb().beginTransaction();
			Log.d("length",String.valueOf(num));
			for (int i = 0; i < num; i++) {
				SQLiteStatement statement;
				// Example: entry {idCustomer: 1520, localid: -3} with no existing row 1520 turns
				// row -3 into 1520 with IsSent 1; without this check the rename could leave two
				// rows with id 1520.
				if (!customerExists(jArray.getJSONObject(i).getInt("idCustomer"))) {
					q="  set  IsSent= 1 , idCustomer = ? where idCustomer = ?";
					statement = getWritableDb().compileStatement(customers + q);
					statement.bindString(1, jArray.getJSONObject(i).getString("idCustomer"));
					statement.bindLong(2, jArray.getJSONObject(i).getLong("localid"));
					statement.execute();
					statement.close();
				} else {
					// duplicate
					q = "update " + tableName + " set duplicate = " + jArray.getJSONObject(i).getInt("idCustomer")
							+ ", IsSent = 1 where idCustomer = ?";
					statement = getWritableDb().compileStatement(q);
					statement.bindLong(1, jArray.getJSONObject(i).getLong("localid"));
					statement.execute();
					statement.close();

				}
				
				// These three updates run in both branches; only custom field rows with
				// referancetable = 2 are repointed.
				q="  set  IsSent= 1 , idReferance = ? where idReferance = ? and referancetable = 2";
				statement = getWritableDb().compileStatement(cfv + q);
				statement.bindString(1, jArray.getJSONObject(i).getString("idCustomer"));
				statement.bindLong(2, jArray.getJSONObject(i).getLong("localid"));
				statement.execute();
				statement.close();
				q=" set idCustomer = ? where idCustomer = ?" ;
				statement = getWritableDb().compileStatement(orders + q);
				statement.bindString(1, jArray.getJSONObject(i).getString("idCustomer"));
				statement.bindString(2, jArray.getJSONObject(i).getString("localid"));
				statement.execute();
				statement.close();
				q=" set idCustomer = ? where idCustomer = ?" ;
				statement = getWritableDb().compileStatement(activity + q);
				statement.bindString(1, jArray.getJSONObject(i).getString("idCustomer"));
				statement.bindString(2, jArray.getJSONObject(i).getString("localid"));
				statement.execute();
				statement.close();
				

			}
			getWritableDb().setTransactionSuccessful();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getWritableDb().endTransaction();
		}
		

	}
	
	
	private boolean customerExists(int generatedCustomerId) {
		 // True when at least one row has the given id.
		 String q = "select idCustomer from " + tableName + " where idCustomer = " + generatedCustomerId;
		final Cursor cursor = getReadableDb().rawQuery(q, null);

		boolean exists = cursor.moveToFirst();
		cursor.close();

		return exists;
	}

}
