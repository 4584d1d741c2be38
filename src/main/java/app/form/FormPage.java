package app.form;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One section of a form page: a title and rows (field groups) of widgets, laid out one under the
 * other.
 */
public class FormPage {
    private String title;
    private final ArrayList<ArrayList<FormWidget>> rows = new ArrayList<>();
    private LinearLayout view;
    private int startIndex;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addFieldGroup(ArrayList<FormWidget> group) {
        rows.add(group);
    }

    public int getRowCount() {
        return rows.size();
    }

    public ArrayList<FormWidget> getRow(int index) {
        return rows.get(index);
    }

    /** Makes an empty section view. */
    public void init(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The first row build lays out. */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /** Puts the title and the built widgets of the rows from startIndex into the section view. */
    public void build(Context context) {
        if (view == null) {
            init(context);
        }
        view.removeAllViews();
        if (title != null && !title.trim().isEmpty()) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            titleView.setTextSize(18);
            view.addView(titleView);
        }
        for (int i = Math.max(0, startIndex); i < rows.size(); i++) {
            for (FormWidget widget : rows.get(i)) {
                View widgetView = widget.getView();
                if (widgetView == null) {
                    widget.build(context);
                    widgetView = widget.getView();
                }
                if (widgetView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) widgetView.getParent()).removeView(widgetView);
                }
                view.addView(widgetView);
            }
        }
    }

    public View getView() {
        return view;
    }
}
