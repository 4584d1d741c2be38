/*
 * Stores visit activity records in tblActivity and reads them back. insertActivity gives each new
 * row a fresh negative local id from getNextLocalId and a unique number, writes the row as unsent,
 * then broadcasts the same column values to the ptc.sender package. getActivities maps every row
 * back to an ExitRecord through cursorToActivity, which reads the column names used on insert. All
 * database access goes through BaseDao's shared helper.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.ExitRecord;

/**
 * Data access class for the activity records.
 */
public class ActivityDao extends BaseDao {
	public ActivityDao(final Context context) {
		super(context, "tblActivity");
	}

	// Returns the next negative local id, one below the lowest in use.
	private int getNextLocalId() {
		// ifnull makes the minimum 0 when no negative id exists; that 0 becomes -1 and is then
		// decremented, so an empty table yields -2, while a lowest id of -5 yields -6.
		final String q = "  select ifnull(min(idActivity),0) as a " + "  from " + tableName + "  where  idActivity < 0 ";
		final Cursor c = getReadableDb().rawQuery(q, null);

		int i = 0;

		if (c.moveToFirst())
			i = c.getInt(0);

		c.close();
		if (i == 0)
			i = -1;
		i--;
		return i;
	}

	public int insertActivity(ExitRecord record) {

		
		ContentValues data = new ContentValues();
		
		// The expression is assigned to a String, so the two parts are joined as text; the value
		// is stored as Uniqenumber and also written into record.note so the caller holds it.
		final String code = AppHelper.currentTimeMillisSafe() + AppHelper.getSessionStore().verifyChecksum();
		final int nextID = getNextLocalId();
		record.note = code;
		data.put("Uniqenumber", code);
		data.put("idActivity", nextID);
		data.put("idCustomer", record.customerId);
		data.put("idReference", record.referenceId);
		data.put("Type", record.factorType);
		data.put("Content", record.content);
		data.put("LatitudePoint", record.latitude);
		data.put("LongitudePoint", record.longitude);
		data.put("TimeStamp", record.timestamp);
		data.put("PictureName", record.pictureName);
		// IsSent 0 marks the row as awaiting upload.
		data.put("IsSent", 0);
		data.put("idVisitType", record.visitType);
		data.put("IsCommentType", record.isCommentType);
		data.put("devicelog", record.deviceLog);
		data.put("StartTime", record.timestamp);
		data.put("EndTime", record.timestamp);
		getWritableDb().insert(tableName, null, data);

		 Log.i("Inserted ", "id: " + nextID + "  " + record.toString());

		// setPackage limits delivery to that one app; the extra carries the exact ContentValues
		// written above, local id and unique number included.
		Intent intent = new Intent("ptc.sender.classes.SEND");
		intent.setPackage("ptc.sender");
		intent.putExtra("values", data);
		context.sendBroadcast(intent);

		return nextID;
	}

	public ArrayList<ExitRecord> getActivities(int mustSync) {

		ArrayList<ExitRecord> products = new ArrayList<ExitRecord>();
		// The query text is kept in lastQuery before it runs; every row of the table is returned,
		// in cursor order.
		this.lastQuery = "select * from " + tableName;

		Cursor cursor = query(this.lastQuery);

		if (cursor.moveToFirst()) {
			do {
				products.add(this.cursorToActivity(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return products;
	}

	// Reads the row at the cursor's current position.
	private ExitRecord cursorToActivity(Cursor cursor) {
		ExitRecord record = new ExitRecord();

		record.id = cursor.getInt(cursor.getColumnIndex("idActivity"));
		record.startDate = cursor.getString(cursor.getColumnIndex("StartTime"));
		record.customerCode = cursor.getString(cursor.getColumnIndex("EndTime"));
		record.endDate = cursor.getString(cursor.getColumnIndex("EndTime"));
		record.endDate = AppHelper.imageLoader.convert(record.endDate);
		record.referenceId = cursor.getInt(cursor.getColumnIndex("idReference"));
		record.customerId = cursor.getInt(cursor.getColumnIndex("idCustomer"));
		record.latitude = cursor.getString(cursor.getColumnIndex("LatitudePoint"));
		record.longitude = cursor.getString(cursor.getColumnIndex("LongitudePoint"));
		record.timestamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
		record.pictureName = cursor.getString(cursor.getColumnIndex("PictureName"));
		record.isSent = cursor.getInt(cursor.getColumnIndex("IsSent"));
		record.factorType = cursor.getInt(cursor.getColumnIndex("Type"));
		record.content = cursor.getString(cursor.getColumnIndex("Content"));
		record.isCommentType = cursor.getInt(cursor.getColumnIndex("IsCommenttype"));
		// CustomerName is read only when the cursor has that column, since getColumnIndex returns
		// -1 otherwise.
		if (cursor.getColumnIndex("CustomerName") >= 0)
			record.customerName = cursor.getString(cursor.getColumnIndex("CustomerName"));
		record.note = cursor.getString(cursor.getColumnIndex("Uniqenumber"));

		return record;
	}
}
