/*
 * Reads and updates the files table and feeds pending downloads into the static lists of
 * FileCacheHolder. afterImport queues each row that is neither deleted nor downloaded, adding its
 * record and its basePath plus fileName. markDownloaded then sets isDownloaded, so that row is not
 * queued again. computeChecksum lists visible files that expired by the start of today, and
 * verifyChecksum reports whether the table has any row at all.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import forms.builder.config.FileCacheHolder;

import java.util.ArrayList;

public class FileTable extends BaseRepository {
    public FileTable(Context context) {
        super(context, "files", "TimeStamp", "idFiles");
    }

    String lastQuery = "";

    /**
     * A directory prefix joined directly to each fileName in afterImport. It is static, so one
     * value serves every instance, and a null value becomes the text "null".
     */
    public static String basePath;
    /**
     * Any column error is printed, and the record is returned with whatever fields were set before
     * the error.
     */
    public FileRecord readFile(Cursor cursor) {
        FileRecord f = new FileRecord();
        try {
            f.id = cursor.getInt(cursor.getColumnIndex("idFiles"));
            f.caption = cursor.getString(cursor.getColumnIndex("caption"));
            f.categoryId = (cursor.getInt(cursor.getColumnIndex("idFileCategory")));
            f.fileName = (cursor.getString(cursor.getColumnIndex("fileName")));
            f.realName = (cursor.getString(cursor.getColumnIndex("realName")));
            f.accessDate = (cursor.getString(cursor.getColumnIndex("accessDate")));
            f.expireDate = (cursor.getString(cursor.getColumnIndex("expireDate")));
            f.description = (cursor.getString(cursor.getColumnIndex("Description")));
            f.mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
            f.deleted = (cursor.getInt(cursor.getColumnIndex("isDeleted")) > 0);
            f.timeStamp = (cursor.getString(cursor.getColumnIndex("TimeStamp")));
            f.creatorId = cursor.getInt(cursor.getColumnIndex("idCreator"));
            f.hidden = (cursor.getInt(cursor.getColumnIndex("hidden")) > 0);
            f.createDate = (cursor.getString(cursor.getColumnIndex("createDate")));
            f.downloaded = (cursor.getInt(cursor.getColumnIndex("isDownloaded")) > 0);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return f;
    }
    /**
     * Queues every non-deleted, not yet downloaded file into the shared FileCacheHolder lists.
     * Returns false when an exception occurs while queueing.
     */
    @Override
    public boolean afterImport() {
        // The record list is created only when it is missing, so records from earlier calls stay
        // queued next to the new ones.
        try {
            boolean hasNewFiles = false;
            AppHelper.getFileCacheHolder();
            if (FileCacheHolder.fileRecords == null) {
                AppHelper.getFileCacheHolder();
                FileCacheHolder.fileRecords = new ArrayList<>();
            }
            lastQuery = "SELECT * FROM " + this.tableName + " WHERE isDeleted = 0 AND isDownloaded = 0";
            Cursor c = getReadableDatabase().rawQuery(lastQuery, null);
            // hasNewFiles is decided from the row count before the loop runs.
            hasNewFiles = c.getCount() > 0;
            if (c.moveToFirst()) {
                do {
                    AppHelper.getFileCacheHolder();
                    FileCacheHolder.fileRecords.add(readFile(c));
                    AppHelper.getFileCacheHolder();
                    // readFile runs a second time on the same row only to get the file name.
                    FileCacheHolder.filePaths.add(basePath + readFile(c).fileName);
                } while (c.moveToNext());
            }
            c.close();
            // With nothing pending, the record list is replaced by an empty one, dropping records
            // queued earlier; filePaths is left as it was.
            if (!hasNewFiles) {
                AppHelper.getFileCacheHolder();
                FileCacheHolder.fileRecords = new ArrayList<>();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public ArrayList<FileRecord> computeChecksum() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<FileRecord> filecategories = new ArrayList<>();
        String today = AppHelper.imageLoader.getCurrentDateTime();
        today = today.substring(0, 10) + " 00:00:00";
        // Compares expireDate with today's start as text, so rows with a null expireDate never
        // match, and both texts must sort in date order.
        lastQuery = "SELECT * FROM " + this.tableName  + " WHERE isDeleted = 0 AND HIDDEN = 0 " +
                "and expireDate <= '" +
                today + "'";
        Cursor c = db.rawQuery(lastQuery, null);
        if (c.moveToFirst()) {
            do {
                // An error here is printed, and the loop moves on to the next row.
                try {
                    filecategories.add(readFile(c));
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        return filecategories;
    }

    /**
     * Counts all rows, deleted and hidden ones included; returns true when there is at least one.
     */
    public boolean verifyChecksum() {
        SQLiteDatabase database = getReadableDatabase();
        String countQuery = "select count(*) from " + this.tableName;
        Cursor c = database.rawQuery(countQuery, null);
        int id_kol = 0;
        if (c.moveToFirst()) {
            id_kol = c.getInt(0);
        }
        c.close();

        return id_kol != 0;
    }

    /**
     * softFlag is not used. New rows default to not deleted, not downloaded and not hidden.
     */
    @Override
    public String buildRequestPayload(boolean softFlag) {
        return "create table IF NOT EXISTS files\n" +
                "(\n" +
                "  idFiles        integer\n" +
                "    primary key\n" +
                "    unique,\n" +
                "  caption        varchar,\n" +
                "  idFileCategory integer,\n" +
                "  fileName       varchar,\n" +
                "  realName       varchar,\n" +
                "  accessDate     varchar,\n" +
                "  expireDate     varchar,\n" +
                "  Description    varchar,\n" +
                "  mimeType       varchar,\n" +
                "  isDeleted      tinyint(1) default 0,\n" +
                "  isDownloaded   tinyint(1) default 0,\n" +
                "  TimeStamp      varchar,\n" +
                "  idCreator      integer,\n" +
                "  hidden         tinyint(1) default 0,\n" +
                "  createDate     varchar\n" +
                ");" ;
    }

    /**
     * The id is concatenated into the UPDATE; after this, afterImport no longer picks up the row.
     */
    public void markDownloaded(int id) {
        lastQuery = " UPDATE " + this.tableName + " SET isDownloaded = 1 WHERE idFiles = " + id;
        executeSql(lastQuery);
    }

}
