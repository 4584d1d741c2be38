package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Row operations on the forms databases: the rows are chosen by equal column values
 * (names[i] = values[i], all of them).
 */
public final class DatabaseOperations {

    private DatabaseOperations() {
    }

    private static String where(String[] columnNames) {
        if (columnNames == null || columnNames.length == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        for (String name : columnNames) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(name).append(" = ?");
        }
        return where.toString();
    }

    /** Inserts the row, replacing one with the same key. Returns the row id, -1 on failure. */
    public static long insert(SQLiteOpenHelper helper, String table, ContentValues row) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the matching rows; returns how many. */
    public static int delete(SQLiteOpenHelper helper, String table, String[] columnNames, String[] columnValues) {
        return helper.getWritableDatabase().delete(table, where(columnNames), columnValues);
    }

    /** Updates the matching rows with the given values; returns how many. */
    public static int update(SQLiteOpenHelper helper, String table, String[] columnNames, String[] columnValues, ContentValues row) {
        return helper.getWritableDatabase().update(table, row, where(columnNames), columnValues);
    }
}
