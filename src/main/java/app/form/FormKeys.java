/*
 * String constants shared by the form code: the JSON keys and type values that JsonFieldFactory
 * reads, plus further key names used elsewhere in the app.
 */
package app.form;

public class FormKeys {
    public static final String ALLOW_MULTIPLE = "allowMultiple";
    /**
     * This literal string is stored as the field name when a JSON field object has no name key.
     */
    public static final String NULL_VALUE = "null";
    public static final String EXTRA_FORM_TITLE = "extra.form_title";
    /**
     * TYPE_TEXT is both the type value for separator fields and the key from which separator and
     * legend fields read their text.
     */
    public static String TYPE_NUMBER = "number";
    public static String TYPE_LEGEND = "legend";
    public static String TYPE_TEXT = "text";

    public static final String PREFS_NAME = "com.example.developer.formgenerator.shared_preferences";
    public static final String PREF_RESULTS = "shared_preferences.results";
    public static final String PREF_RESTART_FILLED_FORMS = "shared_preferences.restart_filled_forms";

    public static final String EXTRA_ID = "extra.id";
    public static final String EXTRA_FORM_ID = "extra.form_id";
    public static final String EXTRA_MUST_UPDATE = "extra.must_update";
    public static final String EXTRA_DRAFT = "extra.draft";

    public static final String CURRENT_PAGE = "current_page";

    /**
     * Key of the JSON entry whose value JsonFieldFactory compares with the TYPE_ constants to pick
     * the widget class.
     */
    public static final String TYPE = "type";

    public static final String TYPE_CHECKBOX_GROUP = "checkboxgroup";
    public static final String TYPE_RADIO_GROUP = "radiogroup";
    public static final String TYPE_COMBO_BOX = "combobox";
    public static final String TYPE_CASCADING_DROPDOWN = "cascadingDropdown";
    public static final String TYPE_TEXTBOX = "textbox";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_IMAGE = "image";
    public static final String KEY_NAME = "name";
    public static final String KEY_LABEL = "label";
    public static final String KEY_REQUIRED = "required";
    public static final String KEY_OPTIONS = "options";
    /**
     * KEY_SELECT_OPTION and KEY_REGULAR are optional for textboxes. KEY_PLACEHOLDER must be
     * present for both textbox and number fields.
     */
    public static final String KEY_SELECT_OPTION = "select_option";
    public static final String KEY_REGULAR = "regular";
    public static final String KEY_PLACEHOLDER = "placeholder";
    public static final String KEY_PLAIN_TEXT = "plainText";
    /**
     * Min and max are read as strings and parsed to int by JsonFieldFactory.
     */
    public static final String KEY_MIN = "min";
    public static final String KEY_MAX = "max";
}
