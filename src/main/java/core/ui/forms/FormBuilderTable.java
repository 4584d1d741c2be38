package core.ui.forms;

import android.content.Context;

import ptc.sfa.new1.Classes.BaseRepository;

/**
 * The form definitions the sync downloads (server action "formbuilder") into the main database:
 * one row per form with its id, title, description, type and the form JSON (last column, the
 * text starting with the page0 key). FormStore reads them.
 */
public class FormBuilderTable extends BaseRepository {

    public FormBuilderTable(Context context) {
        super(context, "formbuilder", "TimeStamp", "idForm");
    }

    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS formbuilder (\n" +
                "idForm INTEGER PRIMARY KEY,\n" +
                "Title nvarchar(200),\n" +
                "Description text,\n" +
                "FormType int,\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "Form text)";
    }

    /** Makes the table when it is missing (before the first download). */
    public FormBuilderTable ensureTable() {
        getWritableDatabase().execSQL(buildRequestPayload(false));
        return this;
    }
}
