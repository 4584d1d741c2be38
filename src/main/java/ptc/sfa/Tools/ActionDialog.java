/*
 * Wraps a modal ListPopupWindow anchored to a view. Callers add items, set a click listener, then
 * call show, which builds an adapter over the item list as it is at that moment. Each item's first
 * element is returned by getItemId, so the listener's id argument names the chosen item rather
 * than its position.
 */
package ptc.sfa.Tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small menu that drops down from a view (the floating debug icon): items with an id, a title
 * and an icon; the click listener gets the item's id as its id argument.
 */
public class ActionDialog {
    private final Context context;
    private final ListPopupWindow popup;
    /**
     * Each entry is {Integer id, String title, Integer icon resource}, and the adapter casts by
     * these positions, so other types would throw ClassCastException.
     */
    private final List<Object[]> items = new ArrayList<>();

    public ActionDialog(Context context, View anchor) {
        this.context = context;
        popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        // 260 dp in pixels; at density 2.0 the popup is 520 px wide.
        popup.setWidth((int) (260 * context.getResources().getDisplayMetrics().density));
    }

    public void addItem(int id, String title, int iconRes) {
        items.add(new Object[]{id, title, iconRes});
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        popup.setOnItemClickListener(listener);
    }

    public void show() {
        popup.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return (Integer) items.get(position)[0];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when it is a TextView; otherwise a new one is built.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                // 12 dp, for example 36 px at density 3.0, also used as the gap between the icon
                // and the text.
                int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
                view.setPadding(pad, pad, pad, pad);
                view.setText((String) items.get(position)[1]);
                view.setCompoundDrawablesWithIntrinsicBounds((Integer) items.get(position)[2], 0, 0, 0);
                view.setCompoundDrawablePadding(pad);
                return view;
            }
        });
        popup.show();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
