package app.form;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One field of a dynamic form. It draws its label (with a clear button) in a RelativeLayout and
 * keeps its value while its view is not built; subclasses add the input view under the label
 * (RelativeLayout.BELOW getBaseId()). Values are text; the JSON key is the field's name.
 */
public class FormWidget {
    /** validate: the value is fine. */
    public static final int VALID = 0;
    /** validate: a required field is empty. */
    public static final int ERROR_REQUIRED = 1;
    /** validate: the value breaks the field's rule (range, pattern). */
    public static final int ERROR_INVALID = 2;

    protected final String name;
    protected final String label;
    public boolean required;
    protected final int id;
    /** The position of the widget among the form's fields; equal to its id. */
    public int position;
    /** True for widgets whose value refers to media files (photos). */
    public boolean hasMedia;
    /** The widget's view, made by createView. */
    protected RelativeLayout layout;
    protected TextView labelView;
    protected TextView clearView;
    protected Context context;
    /** The value set while no view existed; createView applies it. */
    protected String pendingValue;
    protected boolean enabled = true;

    public FormWidget(String name, String label, boolean required, int id) {
        this.name = name;
        this.label = label;
        this.required = required;
        this.id = id;
        this.position = id;
    }

    public String getWidgetType() {
        return "FormWidget";
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /** The JSON key of the value: the field's name, or its label when it has none. */
    public String getKey() {
        if (name == null || name.isEmpty() || FormKeys.NULL_VALUE.equals(name)) {
            return label;
        }
        return name;
    }

    /** The id of the label view; the input views of subclasses take getBaseId() + 1 and up. */
    public int getBaseId() {
        return id;
    }

    /** Builds the view (again); the value held so far is kept. */
    public void build(Context context) {
        String value = layout == null ? pendingValue : getValue();
        createView(context);
        if (value != null) {
            setValue(value);
        }
        if (!enabled) {
            disable();
        }
    }

    /** Makes the layout with the label ("*" marks a required field) and the clear button. */
    public void createView(Context context) {
        this.context = context;
        layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(0, pad, 0, pad);

        clearView = new TextView(context);
        clearView.setId(getBaseId() + 50);
        clearView.setText("✕");
        clearView.setPadding(pad, 0, pad, 0);
        clearView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        clearView.setLayoutParams(clearParams);
        layout.addView(clearView);

        labelView = new TextView(context);
        labelView.setId(getBaseId());
        labelView.setText(required ? label + " *" : label);
        labelView.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        labelParams.addRule(RelativeLayout.RIGHT_OF, clearView.getId());
        labelView.setLayoutParams(labelParams);
        layout.addView(labelView);
    }

    /** Layout params for an input view placed under the label. */
    protected RelativeLayout.LayoutParams belowLabel() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, getBaseId());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return params;
    }

    /** Shows the clear button, which runs the listener. */
    public void setClearListener(View.OnClickListener listener) {
        if (clearView != null) {
            clearView.setOnClickListener(listener);
            clearView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        }
    }

    public View getView() {
        return layout;
    }

    public String getValue() {
        return pendingValue == null ? "" : pendingValue;
    }

    public void setValue(String value) {
        pendingValue = value;
    }

    public boolean isEmpty() {
        String value = getValue();
        return value == null || value.trim().isEmpty();
    }

    /** Checks the value; with showError the label turns red on an error. Returns VALID or an error code. */
    public int validate(boolean showError) {
        int result = required && isEmpty() ? ERROR_REQUIRED : VALID;
        markError(showError, result);
        return result;
    }

    protected void markError(boolean showError, int result) {
        if (showError && labelView != null) {
            labelView.setTextColor(result == VALID ? Color.DKGRAY : Color.RED);
        }
    }

    /** Read-only: the inputs stop taking changes. */
    public void disable() {
        enabled = false;
        if (layout != null) {
            setEnabled(layout, false);
        }
        if (clearView != null) {
            clearView.setVisibility(View.GONE);
        }
    }

    private static void setEnabled(View view, boolean value) {
        view.setEnabled(value);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), value);
            }
        }
    }
}
