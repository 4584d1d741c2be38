/*
 * Turns a form definition in JSON into pages of FormPage objects, four object levels deep.
 * Top-level keys are pages and their keys are sections. Each section's keys are a title followed
 * by field groups, and each group's keys are individual field objects. At every level the keys are
 * ordered by sortByIndex, which reads numeric suffixes from the key names. Each field object goes
 * to the given FieldFactory with an id, and every widget it returns is added to its group and also
 * recorded in a FieldHolder appended to the caller's list.
 */
package app.form;

import android.util.Log;

import app.logging.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormParser implements FormParser{

    @Override
    public ArrayList<ArrayList<FormPage>> parse(String input, ArrayList<FieldHolder> fieldHolderList, FieldFactory factory) {
        ArrayList<ArrayList<FormPage>> pageList = new ArrayList<>();
        // Counts field objects across the whole form, including those the factory rejects, so ids
        // stay unique and grow in document order.
        int fieldNumber = 0;
        try {
            JSONObject form = new JSONObject(input);
            JSONArray pages = null;
            // An object with no keys gives null from names(), which makes sortByIndex throw. That
            // is caught here and leaves pages null, so the method returns null.
            try {
                pages = sortByIndex(form.names());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pages != null && pages.length() != 0) {
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject page = form.getJSONObject(pages.getString(i));
                    JSONArray fieldPages = null;
                    try {
                        fieldPages = sortByIndex(page.names());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A page whose sections cannot be listed adds no entry to the result.
                    if (fieldPages != null && fieldPages.length() != 0) {
                        ArrayList<FormPage> pageFieldsList = new ArrayList<>();
                        for (int j = 0; j < fieldPages.length(); j++) {
                            FormPage formPage = new FormPage();
                            JSONObject fieldPage = page.getJSONObject(fieldPages.getString(j));
                            JSONArray fields = null;
                            try {
                                fields = sortByIndex(fieldPage.names());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (fields != null && fields.length() != 0) {
                                // The first sorted key of a section holds the section title as a
                                // string, and groups start at k = 1. A key without a numeric
                                // suffix sorts first, so "title" beside "g0" and "g1" is read as
                                // the title.
                                String fieldPageTitle = fieldPage.getString(fields.getString(0));
                                formPage.setTitle(fieldPageTitle);
                                for (int k = 1; k < fields.length(); k++) {
                                    ArrayList<FormWidget> fieldGroup = new ArrayList<>();
                                    JSONObject fieldObjectGroup = fieldPage.getJSONObject(fields.getString(k));
                                    JSONArray individualFields = null;
                                    try {
                                        individualFields = sortByIndex(fieldObjectGroup.names());
                                    } catch (Exception e) {
                                    }
                                    if (individualFields != null && individualFields.length() != 0) {
                                        for (int l = 0; l < individualFields.length(); l++) {
                                            Logger.log("I: " + i + "    J: " + j + "   K: " + k + "   L: " + l);
                                            // The pre-increment makes the ids 100, 200, 300 and so
                                            // on, one per field object in traversal order.
                                            JSONObject individualFieldObject = fieldObjectGroup.getJSONObject(individualFields.getString(l));
                                            // id built from the field's position in the form
                                            FormWidget field = factory.createField(individualFieldObject,
                                                    100 * ++fieldNumber);
                                            // Unknown or malformed fields come back null and are
                                            // left out of both the group and the holder list.
                                            if (field != null) {
                                                fieldGroup.add(field);
                                                FieldHolder fieldHolder = new FieldHolder();
                                                fieldHolder.setPosition(field.position);
                                                fieldHolder.setField(field);
                                                fieldHolderList.add(fieldHolder);
                                            }
                                        }
                                        // A group is added even when every field in it was
                                        // rejected, as an empty list.
                                        formPage.addFieldGroup(fieldGroup);
                                    }
                                }
                                pageFieldsList.add(formPage);
                            }
                        }
                        // Sections whose keys could not be listed add no FormPage, so the inner
                        // list can be shorter than the page's key count.
                        pageList.add(pageFieldsList);
                    }
                }
            } else {
                return null;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            // Any JSON error, such as a non-object value at one of the levels, discards the whole
            // result instead of returning a partial form.
            return null;
        }
        return pageList;
    }

    public int parseIndex(String keyName) {
        // Tries the last three, two and then one characters as an integer and returns the first
        // that parses. "page12" fails on "e12" and returns 12, "sec007" returns 7, and "title"
        // returns -1. A name shorter than the tried length throws, is caught, and moves on to a
        // shorter suffix.
        for (int i = 3; i >= 1; i--) {
            try {
                return Integer.valueOf(keyName.substring(keyName.length() - i));
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        Log.e("FormMaker", "Didn't find index");
        return -1;
    }

    // Names without a numeric suffix come first, the others follow at their suffix index
    public JSONArray sortByIndex(JSONArray names) {
        JSONArray result = new JSONArray();
        ArrayList<String> tempList = new ArrayList<>();
        // Counts the names without a numeric suffix; the first loop places them at positions 0
        // onward in their original order.
        int numberOfStaticPages = 0;
        for (int i = 0; i < names.length(); i++) {
            try {
                int index = parseIndex(names.getString(i));
                if (index == -1) {
                    result.put(numberOfStaticPages++, names.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < names.length(); i++) {
            try {
                int index = parseIndex(names.getString(i));
                if (index == -1) {
                    tempList.add(names.getString(i));
                } else {
                    // Suffixed names go to their own index, shifted past the unsuffixed ones.
                    // Example: "title", "g1", "g0" put "title" at 0, "g1" at 2 and "g0" at 1,
                    // giving title, g0, g1. Two names with the same suffix share one slot, and the
                    // later one replaces the earlier.
                    result.put(index + numberOfStaticPages, names.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
