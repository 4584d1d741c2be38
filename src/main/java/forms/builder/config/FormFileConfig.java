package forms.builder.config;

/**
 * Where the form definitions' files are served from (BaseFormUrl of the formbuilder download).
 */
public class FormFileConfig {
    public static String baseFormUrl;
}
