/*
 * Base for table-specific DAOs: it holds the table name and Context, and opens databases through
 * one static BackupDbHelper that the first getReadableDb or getWritableDb call creates and every
 * DAO then shares. query and execute2 catch errors instead of throwing, so callers check for null
 * or false. flush and backupDatabase act on the whole database file named by backupName, not on
 * one table.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ptc.sfa.new1.Classes.AppConfig;

public class BaseDao {
	protected String tableName;
	protected String lastQuery = "";
	protected Context context;
    protected String backupName ="DB_BACK_UP";
	public BaseDao(Context context, String tableName) {
		this.context = context;
		this.tableName = tableName;
	}

	public void dropTables() {
		try {

			// For the header table two more tables are dropped with it; errors are logged, not
			// rethrown.
			execute2(" drop table   if exists " + tableName);
			if (tableName.toLowerCase().equals("tasviehheaders")) {
				execute2(" drop table   if exists " + "tasviehinvoicedetails");
				execute2(" drop table   if exists " + "tasviehrecieveitems");

			}
		} catch (Exception e) {
			Log.e("Erorr drop table ", tableName);
		}
	}

	protected SQLiteDatabase getReadableDb() {

		// The helper is static, so the instance created here serves every DAO from then on.
		if (sharedHelper == null) {
			sharedHelper = new BackupDbHelper(context);
		}
		SQLiteDatabase db1 = sharedHelper.getReadableDatabase();

		return db1;
	}

	protected SQLiteDatabase getWritableDb() {
		if (sharedHelper == null) {
			sharedHelper = new BackupDbHelper(context);
		}
		return sharedHelper.getWritableDatabase();
	}

	public void deleteTable() {
		try {
			SQLiteDatabase db = getWritableDb();
			// Checking sqlite_master first means delete runs only on an existing table; rows are
			// removed but the table itself stays.
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
			if (c.moveToFirst()) {

				int count = c.getInt(0);
				c.close();
				if(count >0)
					db.delete(tableName, null, null);
			}
			
			// Covers the path where moveToFirst failed and the cursor was not yet closed.
			if(c != null && !c.isClosed()){
				c.close();
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when rawQuery throws, so callers must handle a null cursor.
	 */
	protected Cursor query(String sql) {
		Cursor cursor = null;
		try {

			SQLiteDatabase db = getReadableDb();
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Returns true on success; only SQLException is caught, so other runtime exceptions still
	 * reach the caller.
	 */
	protected boolean execute2(String sql) {
		try {
			SQLiteDatabase db = getWritableDb();
			db.execSQL(sql);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes the backup database's journal into its file, so the companion app reading it
	 * through the content provider sees every row.
	 */
	public void flush() {
		Cursor cursor = null;
		try {
			cursor = getWritableDb().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
			// Android runs a rawQuery statement only when the cursor is first stepped, so
			// moveToFirst is what actually executes the checkpoint.
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Closes the shared backup database; the next use opens it again. */
	public void close() {
		// The helper is closed but the field is not cleared, so later DAO calls reuse the same
		// instance.
		if (sharedHelper != null) {
			sharedHelper.close();
		}
	}

	// Shared by all DAOs, created on first use.
    public static BackupDbHelper sharedHelper;

	// Copies the backup database file to the given path.
	public File backupDatabase(String path) {

		InputStream is = null;
		OutputStream os = null;
		try {

			File backupDB = context.getDatabasePath(backupName);
			is = new BufferedInputStream(new FileInputStream(backupDB));
			os = new FileOutputStream(path);

			// Copies in 1024-byte chunks until read returns -1; the method returns the copied
			// File, or null on any failure, and the finally block closes both streams on either
			// path.
			byte buffer[] = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}

			os.flush();
			os.close();
			is.close();
			return new File(path);

		} catch (FileNotFoundException e) {
			AppConfig.getBasePath();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
}
