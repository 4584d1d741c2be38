/*
 * Pairs a form widget with a position. JsonFormParser fills one holder for each widget it creates
 * and appends it to the caller's list.
 */
package app.form;

public class FieldHolder {

    FormWidget field;

    int position;

    public void setField(FormWidget field) {
        this.field = field;
    }

    public FormWidget getField() {
        return field;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
