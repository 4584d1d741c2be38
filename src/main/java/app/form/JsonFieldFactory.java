/*
 * Builds one widget from one JSON field object, choosing the widget class by the object's type
 * value and reading the extra keys that class needs. The type, label and required keys must be
 * present for every field. A missing one, or any other missing required key, throws a
 * JSONException, which is logged before null is returned. Null is also returned for a type value
 * that no branch matches, so callers must skip null results.
 */
package app.form;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JsonFieldFactory implements FieldFactory {

    @Override
    public FormWidget createField(JSONObject individualFieldObject, int uniqueNumber) {
        try {
            String type = individualFieldObject.getString(FormKeys.TYPE);
            String label = individualFieldObject.getString(FormKeys.KEY_LABEL);
            boolean required = individualFieldObject.getBoolean(FormKeys.KEY_REQUIRED);
            String name = FormKeys.NULL_VALUE;
            // Without a name key, the field is named with the literal string held in NULL_VALUE.
            if(individualFieldObject.has(FormKeys.KEY_NAME))
                name = individualFieldObject.getString(FormKeys.KEY_NAME);

            if (type.equals(FormKeys.TYPE_CHECKBOX_GROUP)) {
                // Options arrive as one string split on newlines, so "Red\nGreen\nBlue" gives
                // three options. A trailing newline adds no empty entry, because split drops
                // trailing empty strings.
                String[] options = individualFieldObject.getString(FormKeys.KEY_OPTIONS).split("\n");
                return new CheckboxGroupField(name, label, required, uniqueNumber, options);
            }
            else if (type.equals(FormKeys.TYPE_RADIO_GROUP)) {
                String[] options = individualFieldObject.getString(FormKeys.KEY_OPTIONS).split("\n");
                return new RadioGroupField(name, label, required, uniqueNumber, options);
            }
            else if (type.equals(FormKeys.TYPE_TEXTBOX)) {
                String selectOption = "";
                // The select option and regular value are optional and stay empty strings when
                // absent; the placeholder read below is required.
                try{
                    selectOption = individualFieldObject.getString(FormKeys.KEY_SELECT_OPTION);
                }catch (Exception e){}
                String regular = "";
                try{
                    regular = individualFieldObject.getString(FormKeys.KEY_REGULAR);
                }catch (Exception e){}
                String placeholder = individualFieldObject.getString(FormKeys.KEY_PLACEHOLDER);
                return new OptionTextField(name, label, required, uniqueNumber, selectOption, regular, placeholder);
            }
            else if (type.equals(FormKeys.TYPE_CASCADING_DROPDOWN)) {
                String plainText = individualFieldObject.getString(FormKeys.KEY_PLAIN_TEXT);
                return new TextWidget(name, label, required, uniqueNumber,plainText);
            }
            else if (type.equals(FormKeys.TYPE_COMBO_BOX)) {
                String[] options = individualFieldObject.getString(FormKeys.KEY_OPTIONS).split("\n");
                return new ComboBoxField(name, label, required, uniqueNumber, options);
            }
            else if (type.equals(FormKeys.TYPE_TEXT)) {
                // Separator fields take their text from the key named "text", the same string as
                // the type value TYPE_TEXT.
                String plainText = individualFieldObject.getString(FormKeys.TYPE_TEXT);
                return new SeparatorWidget(name, label, required, uniqueNumber,plainText);
            }
            else if (type.equals(FormKeys.TYPE_IMAGE)) {
                boolean allowMultiple = individualFieldObject.getBoolean(FormKeys.ALLOW_MULTIPLE);
                FormWidget field =  new PhotoWidget(name, label, required, uniqueNumber, allowMultiple);
                // Image fields are the only ones this factory marks with hasMedia.
                field.hasMedia = true;
                return field;
            }
            else if (type.equals(FormKeys.TYPE_DATE)) {
                DateField field =  new DateField(name, label, required, uniqueNumber);
                return field;
            }
            else if (type.equals(FormKeys.TYPE_LEGEND)) {
                String text = individualFieldObject.getString(FormKeys.TYPE_TEXT);
                // getString throws when the text key is missing, so the label fallback only covers
                // a text that is present but empty.
                if (text == null || text.equalsIgnoreCase(""))
                    text = individualFieldObject.getString(FormKeys.KEY_LABEL);
                return new LabelWidget(name, text, required, uniqueNumber);
            }
            else if (type.equals(FormKeys.TYPE_NUMBER)) {
                // Missing or non-numeric bounds leave the full int range: "min":"5" gives 5, while
                // an absent min or "abc" keeps Integer.MIN_VALUE.
                int min = Integer.MIN_VALUE;
                try{
                    min =  Integer.parseInt(individualFieldObject.getString(FormKeys.KEY_MIN));
                }catch (Exception e){}
                int max = Integer.MAX_VALUE;
                try{
                    max =  Integer.parseInt(individualFieldObject.getString(FormKeys.KEY_MAX));
                }catch (Exception e){}
                String placeholder = individualFieldObject.getString(FormKeys.KEY_PLACEHOLDER);
                return new NumberField(name, label, required, uniqueNumber, min, max, placeholder);
            }

            // Reached for a type value that no branch matches.
            return null;
        } catch (JSONException exception) {
            Logger.getLogger(JsonFieldFactory.class.getName()).log(Level.WARNING,
                    "Malformed field object: " + individualFieldObject, exception);
        }
        return null;
    }
}
