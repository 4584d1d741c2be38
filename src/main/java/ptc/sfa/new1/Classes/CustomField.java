package ptc.sfa.new1.Classes;

/**
 * One custom field definition (customfieldsstructure) as the input screens use it: the kind of
 * input ("textbox", "password", "radio", "checkbox", "dropdown", "date"), its label, the
 * ';'-separated options, whether it is required, editable and enabled, a default value and a
 * help text.
 */
public class CustomField {
    public static final String TEXTBOX = "textbox";
    public static final String PASSWORD = "password";
    public static final String RADIO = "radio";
    public static final String CHECKBOX = "checkbox";
    public static final String DROPDOWN = "dropdown";
    public static final String DATE = "date";

    public int id;
    public String type = TEXTBOX;
    public String label = "";
    public String options = "";
    public boolean required;
    public boolean editable = true;
    public boolean enabled = true;
    public String defaultValue;
    public String hint;
    public String help;
    public int formType;

    /** The input kind of a stored type code (1 text, 2 password, 3 radio, 4 checkbox, 5 dropdown, 6 date). */
    public static String typeOf(int code) {
        switch (code) {
            case 2:
                return PASSWORD;
            case 3:
                return RADIO;
            case 4:
                return CHECKBOX;
            case 5:
                return DROPDOWN;
            case 6:
                return DATE;
            default:
                return TEXTBOX;
        }
    }
}
