package core.ui.forms;

import java.io.Serializable;

/**
 * One form definition (a row of the forms database): its id, title, type and the form JSON the
 * form screen builds its pages from.
 */
public class FormEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String title;
    public String description;
    public int formType;
    /** The form JSON (pages, sub-pages, field groups, fields). */
    public String form;
    public int counter;
    public String timestamp;
    public boolean isDeleted;

    @Override
    public String toString() {
        return title == null ? String.valueOf(id) : title;
    }
}
