package welriDex;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Lists the rows of a search cursor (an "_id" column and a name column) as plain text rows. The
 * label and id getters read the cursor's current row, which getItem(position) moves to.
 */
public class SearchCursorAdapter extends CursorAdapter {

    public SearchCursorAdapter(Context context, Cursor c) {
        super(context, c, false);
    }

    private static int labelColumn(Cursor cursor) {
        int index = cursor.getColumnIndex("name");
        if (index == -1) {
            index = cursor.getColumnIndex("Name");
        }
        if (index == -1) {
            int id = cursor.getColumnIndex("_id");
            index = id == 0 && cursor.getColumnCount() > 1 ? 1 : 0;
        }
        return index;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(labelColumn(cursor)));
    }

    /** The label of the cursor's current row; "" when there is none. */
    public String getLabel() {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return "";
        }
        String label = cursor.getString(labelColumn(cursor));
        return label == null ? "" : label;
    }

    /** The "_id" of the cursor's current row; 0 when there is none. */
    public int getId() {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return 0;
        }
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }
}
