package app.data;

import java.io.Serializable;

/**
 * One filled form (a row of formdata): the form and the customer it was filled for, the answers
 * as JSON, where it was filled and whether it was sent.
 */
public class FormSubmission implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The form list shows every form (no customer, no filter). */
    public static final int DEFAULT = 0;

    public int id;
    /** The form definition (forms.entry_fid). */
    public int entryId;
    /** The customer the form was filled for (0: a general form). */
    public int formId;
    public int formType;
    /** The answers as JSON text. */
    public String formData;
    public double latitude;
    public double longitude;
    public boolean deleted;
    public boolean sent;
    public String modifyDate;
    public String createDate;
    public String recordKey;
}
