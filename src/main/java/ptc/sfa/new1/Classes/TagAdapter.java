/*
 * List adapter that shows each Catalog entry as a tag row with its name and its product count in
 * parentheses. It reads the list passed to the constructor directly rather than a copy, so changes
 * to that list appear once the adapter is notified. Each row's id is the entry's catalog id.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;

public class TagAdapter extends BaseAdapter {
    ArrayList<Catalog> items;
    Context context;

    public TagAdapter(Context context, ArrayList<Catalog> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The catalog id, widened to long, serves as the row id.
        return items.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and the recycled view is not used, so no text from
        // an earlier row carries over.
        view = inflater.inflate(R.layout.product_tag_layout, viewGroup, false);

        TextView txt_tagname = (TextView) view.findViewById(R.id.txtTagName);
        TextView txt_tagcount = (TextView) view.findViewById(R.id.txtTagcnt);

        // A null entry or a null or empty name leaves both texts as inflated; name "Drinks" with
        // productCount 12 shows "Drinks" and "(12)".
        if (items.get(i) != null && items.get(i).name != null && !TextUtils.isEmpty(items.get(i).name)) {
            txt_tagname.setText(items.get(i).name);
            txt_tagcount.setText("(" + items.get(i).productCount + ")");
        }


        return view;

    }
}
