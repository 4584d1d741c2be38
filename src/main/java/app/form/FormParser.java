package app.form;

import java.util.ArrayList;

public interface FormParser {
    /**
     * Returns one list of sub-pages per page and appends each created widget to fieldHolderList.
     */
    public ArrayList<ArrayList<FormPage>> parse(String input, ArrayList<FieldHolder> fieldHolderList, FieldFactory factory);
}
