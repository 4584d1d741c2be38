/*
 * Runs inserts, deletes and updates on the forms or filled-forms database away from the calling
 * thread. The static addRow, deleteRow and updateRow pack their arguments into an Intent (an
 * action string, the target dbCode, and the row and selection as extras) and then start this
 * service. As an IntentService it takes the queued Intents one at a time on a worker thread in
 * onHandleIntent. That method picks the branch from the action and the helper and table from
 * dbCode, then passes the work to DatabaseOperations. Callers get no result back, because each
 * call only queues work.
 */
package app.database;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

public class DbHandlerService extends IntentService {

    /* Service Codes */
    private static final String ACTION_ADD_ROW = "service_dbhandler_action_add_row";
    /**
     * These keys link the static helpers to onHandleIntent: the action picks the operation, and
     * each extra must be written and read under the same key.
     */
    private static final String ACTION_DELETE_ROW = "service_dbhandler_action_delete_row";
    private static final String ACTION_UPDATE_ROW = "service_dbhandler_action_update_row";
    private static final String EXTRA_JSON_STR = "service_dbhandler_name_json_str";
    private static final String EXTRA_COLUMN_NAMES = "service_dbhandler_name_column_names";
    private static final String EXTRA_COLUMN_VALUES = "service_dbhandler_name_column_values";
    private static final String EXTRA_DB_CODE = "service_dbhandler_db_code";
    /**
     * These are the allowed dbCode values. Any other value matches no switch case in
     * onHandleIntent, so that request does nothing.
     */
    public static final int DB_CODE_FORMS =0;
    public static final int DB_CODE_FILLED_FORMS =1;

    public DbHandlerService() {
        // The string names the worker thread that IntentService starts.
        super("DbHandlerService");
    }

    public static void addRow(Context context, ContentValues row, int dbCode) {
        Intent intent = new Intent(context, DbHandlerService.class);
        intent.setAction(ACTION_ADD_ROW);
        // ContentValues is Parcelable, so the row travels as a parcelable extra under
        // EXTRA_JSON_STR and comes back through getParcelableExtra.
        intent.putExtra(EXTRA_JSON_STR, row);
        intent.putExtra(EXTRA_DB_CODE, dbCode);
        // Returns at once; the insert runs later on the service's worker thread, after any earlier
        // queued requests.
        context.startService(intent);
    }

    public static void deleteRow(Context context, String[] columnNames, String[] columnValues, int dbCode) {
        Intent intent = new Intent(context, DbHandlerService.class);
        intent.setAction(ACTION_DELETE_ROW);
        // Both arrays travel as string-array extras and reach DatabaseOperations.delete in the
        // same order as given.
        intent.putExtra(EXTRA_COLUMN_NAMES, columnNames);
        intent.putExtra(EXTRA_COLUMN_VALUES, columnValues);
        intent.putExtra(EXTRA_DB_CODE, dbCode);
        context.startService(intent);
    }

    /**
     * Queues an update of the rows selected by the name and value arrays, with newRow passed
     * as it is.
     */
    public static void updateRow(Context context, String[] columnNames, String[] columnValues, ContentValues newRow, int dbCode) {
        Intent intent = new Intent(context, DbHandlerService.class);
        intent.setAction(ACTION_UPDATE_ROW);
        intent.putExtra(EXTRA_JSON_STR, newRow);
        intent.putExtra(EXTRA_COLUMN_NAMES, columnNames);
        intent.putExtra(EXTRA_COLUMN_VALUES, columnValues);
        intent.putExtra(EXTRA_DB_CODE, dbCode);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // An Intent without the db code extra is handled against the forms database.
            int dbCode = intent.getIntExtra(EXTRA_DB_CODE, DB_CODE_FORMS);
            if (action.equals(ACTION_ADD_ROW)) {
                final ContentValues row = intent.getParcelableExtra(EXTRA_JSON_STR);
                switch (dbCode) {
                    case DB_CODE_FORMS:
                        // A new helper is built on the application context for every request, so
                        // the service keeps no helper between Intents.
                        FormsDbHelper formsDbHelper = new FormsDbHelper(getApplicationContext());
                        DatabaseOperations.insert(formsDbHelper, FormsDbHelper.FormsTable.TABLE_NAME, row);
                        break;
                    case DB_CODE_FILLED_FORMS:
                        FilledFormsDbHelper filledFormsDbHelper = new FilledFormsDbHelper(getApplicationContext());
                        DatabaseOperations.insert(filledFormsDbHelper, FilledFormsDbHelper.FilledFormsTable.TABLE_NAME, row);
                        break;
                }
            } else if (action.equals(ACTION_DELETE_ROW)) {
                final String[] columnNames = intent.getStringArrayExtra(EXTRA_COLUMN_NAMES);
                final String[] columnValues = intent.getStringArrayExtra(EXTRA_COLUMN_VALUES);
                switch (dbCode) {
                    case DB_CODE_FORMS:
                        FormsDbHelper formsDbHelper = new FormsDbHelper(getApplicationContext());
                        DatabaseOperations.delete(formsDbHelper, FormsDbHelper.FormsTable.TABLE_NAME,columnNames, columnValues);
                        break;
                    case DB_CODE_FILLED_FORMS:
                        FilledFormsDbHelper filledFormsDbHelper = new FilledFormsDbHelper(getApplicationContext());
                        DatabaseOperations.delete(filledFormsDbHelper, FilledFormsDbHelper.FilledFormsTable.TABLE_NAME,columnNames, columnValues);
                        break;
                }
            } else if (action.equals(ACTION_UPDATE_ROW)) {
                // An update needs both selection arrays and the replacement row, read back under
                // the same keys that updateRow wrote.
                final String[] columnNames = intent.getStringArrayExtra(EXTRA_COLUMN_NAMES);
                final String[] columnValues = intent.getStringArrayExtra(EXTRA_COLUMN_VALUES);
                final ContentValues row = intent.getParcelableExtra(EXTRA_JSON_STR);
                switch (dbCode) {
                    case DB_CODE_FORMS:
                        FormsDbHelper formsDbHelper = new FormsDbHelper(getApplicationContext());
                        DatabaseOperations.update(formsDbHelper, FormsDbHelper.FormsTable.TABLE_NAME,columnNames, columnValues, row);
                        break;
                    case DB_CODE_FILLED_FORMS:
                        FilledFormsDbHelper filledFormsDbHelper = new FilledFormsDbHelper(getApplicationContext());
                        DatabaseOperations.update(filledFormsDbHelper, FilledFormsDbHelper.FilledFormsTable.TABLE_NAME,columnNames,columnValues, row);
                        break;
                }
            }
        }
    }
}
