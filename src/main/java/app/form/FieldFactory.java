/*
 * Contract for turning one parsed JSON field object and a numeric id into a form widget.
 */
package app.form;

import org.json.JSONObject;

public interface FieldFactory {
    public FormWidget createField(JSONObject individualFieldObject, int uniqueNumber);
}
