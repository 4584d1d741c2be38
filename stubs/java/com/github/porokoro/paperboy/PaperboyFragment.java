// Stand-in for com.github.porokoro.paperboy (the change-log fragment library; no registry serves it).
// Shows the app's change log from assets/paperboy/changelog.json (changelog-<language>.json first):
// [{"name": "5.19.7", "code": 51907, "items": [{"type": "F"|"B"|"I", "title": "...", "desc": "..."}]}]
package com.github.porokoro.paperboy;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A list of the app's versions, newest first when sorted, each with its new features (F), fixes
 * (B) and improvements (I).
 */
public class PaperboyFragment extends Fragment {
    public static final String ARG_VIEW_TYPE = "viewType";
    public static final String ARG_SORT_ITEMS = "sortItems";

    /** One version with its lines. */
    public static class Section {
        public String name;
        public int code;
        public final List<String[]> items = new ArrayList<>();
    }

    /** Reads the change log of the language (falls back to changelog.json); empty when there is none. */
    public static List<Section> load(Context context, boolean sorted) {
        List<Section> sections = new ArrayList<>();
        String text = read(context, "paperboy/changelog-" + Locale.getDefault().getLanguage() + ".json");
        if (text == null)
            text = read(context, "paperboy/changelog.json");
        if (text == null)
            return sections;
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Section s = new Section();
                s.name = o.optString("name");
                s.code = o.optInt("code");
                JSONArray items = o.optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject it = items.getJSONObject(j);
                    s.items.add(new String[]{it.optString("type", "I"), it.optString("title"), it.optString("desc")});
                }
                sections.add(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sorted)
            Collections.sort(sections, (a, b) -> Integer.compare(b.code, a.code));
        return sections;
    }

    private static String read(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            byte[] buffer = new byte[8192];
            StringBuilder sb = new StringBuilder();
            int n;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            sb.append(out.toString("UTF-8"));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        boolean sorted = getArguments() == null || getArguments().getBoolean(ARG_SORT_ITEMS, true);
        // This stub ignores ARG_VIEW_TYPE and always builds the same plain layout of bold version
        // titles and marked lines, whereas the library uses the chosen view type to decide how
        // sections are laid out.
        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);
        for (Section section : load(context, sorted)) {
            TextView title = new TextView(context);
            title.setText(section.name);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            title.setTextSize(18);
            list.addView(title);
            for (String[] item : section.items) {
                TextView line = new TextView(context);
                String mark = "F".equals(item[0]) ? "+ " : "B".equals(item[0]) ? "* " : "- ";
                line.setText(mark + item[1] + (item[2].isEmpty() ? "" : "\n   " + item[2]));
                list.addView(line);
            }
        }
        scroll.addView(list);
        return scroll;
    }
}
