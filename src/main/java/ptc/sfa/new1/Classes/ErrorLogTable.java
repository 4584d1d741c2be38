/*
 * Stores error and event logs as rows in tbllogger and tracks which rows have been sent. The
 * public entry points funnel into insertLog, insertException and insertText. Each one builds stack
 * text, runs the message through parseSendResponse, prefixes the tag with a date in getMaxVersion,
 * and then executes an INSERT built by string concatenation; any write failure is swallowed.
 * computeChecksum gathers unsent rows into unsentIds and logDetails, and verifyChecksum later
 * marks exactly those ids as sent, so computeChecksum must run first.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import welriDex.LogFormatter;
import jalali.calendar.util.DateHelper;

public class ErrorLogTable extends BaseRepository {
    /**
     * Comma-separated ids of unsent rows from the last computeChecksum; verifyChecksum marks these
     * as sent.
     */
    public String unsentIds;
    /**
     * Readable text of every unsent row, rebuilt by computeChecksum.
     */
    public String logDetails;

    public ErrorLogTable(Context context) {
        // No timestamp column; "id" is the autoincrement key from the schema.
        super(context, "tbllogger", "", "id");
    }

    public static void logMessage( String tag, String msg) {
    }

    // null or empty messages are replaced by a placeholder and not formatted
    private String parseSendResponse(String logText) {

        boolean keepRaw = false;

        if (logText == null) {
            logText = " message is null ";
            keepRaw = true;
        }

        if (TextUtils.isEmpty(logText)) {
            logText = " message is empty ";
            keepRaw = true;
        }

        // Quotes are removed because callers put this text inside single-quoted SQL literals.
        logText = logText.replace("'", "");

        if( !keepRaw ){
            LogFormatter logBeautifier = new LogFormatter();
            logText = logBeautifier.format(logText);

            return logText;
        }
        return logText;
    }

    /**
     * Builds the stored tag as "(" + date + ") " + tag; for example, tag Sync becomes "(" + date +
     * ") Sync". A null tag becomes " tag is null " and the date falls back to "" when null, and
     * quotes are removed.
     */
    private String getMaxVersion(String logTag){
        String tagVaule;
        if (logTag == null) {
            tagVaule = " tag is null ";
        }else {
            tagVaule = logTag;
        }
        DateHelper dateSerial = new DateHelper();
        String datestr = dateSerial.getDateString();
        if (datestr == null) {datestr = "";}
        tagVaule = "(" + datestr + ") " + tagVaule;
        tagVaule = tagVaule.replace("'", "");
        return tagVaule;
    }

    public void insertLog(SQLiteDatabase database,String message, StackTraceElement[] elementArray, String logTag , int importance) {
        String query = "";
        try {
            String strStack = "";
            // One line per frame in the form file , class , method , then the line number between
            // star markers; a null array stores a placeholder instead.
            if (elementArray != null) {
                for(int i=0;i<elementArray.length;i++)
                {
                    strStack = strStack + elementArray[i].getFileName()+" , "+elementArray[i].getClassName()+" , "+elementArray[i].getMethodName()+" , " + "******* line ******* "+elementArray[i].getLineNumber()+" *******";
                    strStack = strStack+"\n";
                }
            } else {
                strStack = " StackTrace  elementArray is null ";
            }
            String errMsg = parseSendResponse(message);
            // A formatted result of DONT_INSERT swaps the insert for a SELECT ... LIMIT 0, so
            // nothing is stored.
            if ((errMsg != null ) && (errMsg.equals("DONT_INSERT"))){
                query = "SELECT * FROM " + tableName + " LIMIT 0";
            }else if (errMsg == null) {
                errMsg = message;
                query = "insert into " + tableName + " (ErrMessage, ErrStackteace , tag , importance)values ('" + errMsg.replace("'", "") + "' ,'" + strStack.replace("'", "") + "','" + getMaxVersion(logTag) + "' , " + importance + ")";
            } else {
                query = "INSERT INTO " + tableName + " (ErrMessage, ErrStackteace , tag , importance)values ('" + errMsg + "' ,'" + strStack.replace("'", "") + "','" + getMaxVersion(logTag) + "' , " + importance + ")";
            }
        }catch(Exception ex){
            // Any failure while building the query is printed and nothing is written.
            ex.printStackTrace();
            return;
        }
        try {
            // Execution errors are ignored so logging never throws into the caller.
            getWritableDatabase().execSQL(query);
        }catch (Exception ignored){
        }
    }

    public void computeChecksum(){
        logDetails = "";
        // Rows with isSent 1 are skipped; new rows default to 0 and are included.
        String selectQuery = "select * from tbllogger where  isSent <> 1" ;
        String errMsg;
        String strStack;
        String tag;
        String idOk;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        cursor = db.rawQuery(selectQuery, null);
        unsentIds = "";
        if (cursor.moveToFirst()) {
            do {
                idOk = cursor.getString(cursor.getColumnIndex("id"));
                // Each id is followed by a comma; for example, rows 3 and 7 give "3,7," before
                // trimming.
                unsentIds = unsentIds + idOk + ",";
                errMsg = cursor.getString(cursor.getColumnIndex("ErrMessage"));
                strStack = cursor.getString(cursor.getColumnIndex("ErrStackteace"));
                tag = cursor.getString(cursor.getColumnIndex("tag"));

                logDetails = logDetails + "\n Id :"+idOk+" msg :" + errMsg + "\n stacktrace :" + strStack + " \n\n tag : "+tag+" \n ********************************************* ";

            } while (cursor.moveToNext());
        }
        // Drops the trailing comma, so "5," becomes "5"; when no rows exist, the value stays "".
        if (unsentIds.length() > 1) {
            unsentIds = unsentIds.substring(0, unsentIds.length() - 1);
        }
        cursor.close();
    }

    public void verifyChecksum(){
        // Only ids captured by the last computeChecksum are marked, so rows logged after that call
        // stay unsent.
        execSql(" update tbllogger  set  isSent =1  where id in (" + unsentIds + ")");
    }

    public void insertLog(String message, StackTraceElement[] elementArray, String logTag , int importance) {
        insertLog(getWritableDatabase(),message, elementArray, logTag, importance);
    }

    /**
     * Same flow as insertLog, but the message is the exception's getMessage, so a null message is
     * stored as the null placeholder and stack lines use a plain "line N" form.
     */
    public void insertException(SQLiteDatabase database,Exception errException, StackTraceElement[] elementArray, String logTag , int importance) {

        String query = "";
        try {
            String strStack = "";
            if (elementArray != null) {
                for(int i=0;i<elementArray.length;i++)
                {
                    strStack = strStack + elementArray[i].getFileName()+" , "+elementArray[i].getClassName()+" , "+elementArray[i].getMethodName()+" , " + "line "+elementArray[i].getLineNumber();
                    strStack = strStack+"\n";
                }
            } else {
                strStack = " StackTrace  elementArray is null ";
            }

            String errMsg = parseSendResponse(errException.getMessage());
            // Falls back to the raw exception message with quotes removed when formatting returns
            // null.
            if (errMsg == null) {
                errMsg = errException.getMessage().replace("'", "");
            }
            if ((errMsg != null) && (errMsg.equals("DONT_INSERT"))) {
                query = "SELECT * FROM " + tableName + " LIMIT 0";
            } else {
                query = "insert into " + tableName + " (ErrMessage, ErrStackteace , tag , importance)values ('" + errMsg + "' ,'" + strStack.replace("'", "") + "','"+getMaxVersion(logTag)+"' , " + importance + ")";
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return;
        }
        try {
            getWritableDatabase().execSQL(query);
        }catch (Exception ignored){
        }
    }

    public void insertException(Exception errException, StackTraceElement[] elementArray, String logTag , int importance) {
        insertException(getWritableDatabase(),errException, elementArray, logTag, importance);
    }

    private static Exception asException(Throwable t) {
        // Exceptions pass through unchanged. Other throwables are wrapped with their toString as
        // the message and the original as the cause, and null becomes an Exception with message
        // "null".
        return t instanceof Exception ? (Exception) t : new Exception(String.valueOf(t), t);
    }

    // The names the callers use for the inserts above.
    public void logException(SQLiteDatabase database, Throwable error, StackTraceElement[] elementArray, String logTag, int importance) {
        insertException(database, asException(error), elementArray, logTag, importance);
    }

    public void logError(SQLiteDatabase database, String message, StackTraceElement[] elementArray, String logTag, int importance) {
        insertLog(database, message, elementArray, logTag, importance);
    }

    public void logException(Throwable error, StackTraceElement[] elementArray, String logTag, int importance) {
        insertException(asException(error), elementArray, logTag, importance);
    }

    /**
     * Same as logException for a throwable.
     */
    public void logError(Throwable error, StackTraceElement[] elementArray, String logTag, int importance) {
        insertException(asException(error), elementArray, logTag, importance);
    }

    public void logError(String message, StackTraceElement[] elementArray, String logTag, int importance) {
        insertLog(message, elementArray, logTag, importance);
    }

    public void logError(String message, String strStack, String logTag, int importance) {
        // The stack arrives as ready-made text, so it goes to insertText.
        insertText(message, strStack, logTag, importance);
    }

    public void log(Throwable error, StackTraceElement[] elementArray, String logTag, int importance) {
        insertException(asException(error), elementArray, logTag, importance);
    }

    public void log(String message, StackTraceElement[] elementArray, String logTag, int importance) {
        insertLog(message, elementArray, logTag, importance);
    }

    public void report(Throwable error, StackTraceElement[] elementArray, String logTag, int importance) {
        insertException(asException(error), elementArray, logTag, importance);
    }

    /** Logs an app event (what happened, where, details) as a low-importance row (part C). */
    public void logEvent(String event, String where, String details) {
        // For example, logEvent("sync", "Main", "ok") stores message "sync: ok", stack text "Main"
        // and a tag built from "sync".
        insertText(event + ": " + details, where, event, 0);
    }

    /**
     * A null message throws inside the try, so it is printed and nothing is written. Null or empty
     * stack text is replaced by a placeholder.
     */
    public void insertText(String message, String strStack, String logTag, int importance) {
        String query = "";
        try {
            if (strStack == null) {
                strStack = " StackTrace  String is null  ";
            }
            if (TextUtils.isEmpty(strStack)) {
                strStack = " StackTrace  String is empty ";
            }
            String errMsg ;
            // replaceAll takes a regex, but a lone quote matches itself, so every quote is
            // removed.
            message = message.replaceAll("'", "");
            errMsg = parseSendResponse(message);
            if ((errMsg != null ) && (errMsg.equals("DONT_INSERT"))){
                query = "SELECT * FROM " + tableName + " LIMIT 0";
            }else if (errMsg == null) {
                errMsg = message;
                query = "insert into " + tableName + " (ErrMessage, ErrStackteace , tag , importance)values ('" + errMsg + "' ,'" + strStack + "','" + getMaxVersion(logTag) + "' , " + importance + ")";
            } else {
                query = "INSERT INTO " + tableName + " (ErrMessage, ErrStackteace , tag , importance)values ('" + errMsg + "' ,'" + strStack.replace("'", "") + "','" + getMaxVersion(logTag) + "' , " + importance + ")";
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return;
        }
        try {
            getWritableDatabase().execSQL(query);
        }catch (Exception ignored){
        }
    }

    @Override
    public String buildRequestPayload(boolean isFirstSync) {
        // isSent defaults to 0, so each new row is picked up by computeChecksum until
        // verifyChecksum sets it to 1.
        return "create table IF NOT EXISTS tbllogger\n" +
                "(\n" +
                "  id            INTEGER\n" +
                "    primary key autoincrement,\n" +
                "  ErrMessage    text,\n" +
                "  ErrStackteace text,\n" +
                "  tag           text,\n" +
                "  isSent        boolean    default 0,\n" +
                "  importance    tinyint(1) default 0\n" +
                ");";
    }
}
