/*
 * A FormParser that ignores its arguments, adds no fields and always returns null.
 */
package app.form;

import java.util.ArrayList;

public class EmptyFormParser implements FormParser {

    @Override
    public ArrayList<ArrayList<FormPage>> parse(String input, ArrayList<FieldHolder> fieldHolderList, FieldFactory factory) {
        return null;
    }
}
