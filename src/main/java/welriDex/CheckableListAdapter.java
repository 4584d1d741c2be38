/*
 * Feeds a list of strings to an AdapterView, one row per string, each shown in the CheckedTextView
 * of the radio_button layout with right-aligned text. The list is held by reference, so the
 * caller's later changes show once the adapter is refreshed.
 */
package welriDex;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import ptc.sfa.enterprise.R;

public class CheckableListAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;


    public CheckableListAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when the list hands one back and inflates a row only otherwise; either
     * way the text is reset from items, so a recycled row never keeps an old label.
     */
    public View getView(int position, View convertView, ViewGroup parent) {


        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.radio_button, parent, false);
        }

        if (v != null) {
            CheckedTextView ct = v.findViewById(R.id.chktv1);
            ct.setText(items.get(position));

            ct.setGravity(Gravity.RIGHT);
        }

        return v;
    }


}
