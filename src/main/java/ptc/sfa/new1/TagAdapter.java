/*
 * Shows each NamedId as a row with its name and its count in parentheses. A passed-in convert view
 * is reused and inflation happens only when none is given.
 */
package ptc.sfa.new1;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.NamedId;

/**
 * Rows of the tag lists of the product menu: the tag name and its product count (TagTable keeps
 * the count in NamedId.parentId). Catalogs use Classes.TagAdapter instead.
 */
public class TagAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<NamedId> items;

    public TagAdapter(Context context, ArrayList<NamedId> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the tag's own id, not its position.
        return items.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // No holder is cached, so both views are looked up again on every call.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.product_tag_layout, viewGroup, false);
        }
        TextView nameText = (TextView) view.findViewById(R.id.txtTagName);
        TextView countText = (TextView) view.findViewById(R.id.txtTagcnt);
        NamedId tag = items.get(i);
        // A null tag or empty name shows blank. A tag whose parentId is 12 shows "(12)" as its
        // count.
        nameText.setText(tag != null && !TextUtils.isEmpty(tag.name) ? tag.name : "");
        countText.setText(tag != null ? "(" + tag.parentId + ")" : "");
        return view;
    }
}
