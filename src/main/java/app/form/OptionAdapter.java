package app.form;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The options of a combo box field.
 */
public class OptionAdapter extends ArrayAdapter<String> {

    public OptionAdapter(Context context, int resource) {
        super(context, resource);
    }
}
