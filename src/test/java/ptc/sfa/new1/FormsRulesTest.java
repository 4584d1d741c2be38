/* Rules of the dynamic forms: JSON parsing of each field type, required-field and page validation, drafts. */
package ptc.sfa.new1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.form.CheckboxGroupField;
import app.form.ComboBoxField;
import app.form.DateField;
import app.form.FieldHolder;
import app.form.FormPage;
import app.form.FormWidget;
import app.form.JsonFieldFactory;
import app.form.JsonFormParser;
import app.form.LabelWidget;
import app.form.NumberField;
import app.form.OptionTextField;
import app.form.PhotoWidget;
import app.form.RadioGroupField;
import app.form.SeparatorWidget;
import app.form.TextWidget;
import core.ui.forms.FormEntry;
import core.ui.forms.FormStore;
import ptc.sfa.enterprise.R;

/**
 * Parses form JSON directly and opens NewFormActivity on forms written to the forms database,
 * without logging in or downloading.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsRulesTest {
    /** Every field type; page1 before page0 and field8 first in the text: the keys' numbers give the order. */
    static final String ALL_TYPES = ("{'page1':{'sub0':{'title':'Second','group0':{"
            + "'field0':{'type':'image','name':'photo','label':'Photo','required':true,'allowMultiple':true},"
            + "'field1':{'type':'legend','name':'l','label':'Legend label','required':false,'text':''},"
            + "'field2':{'type':'cascadingDropdown','name':'t','label':'Text','required':false,'plainText':'plain'}}}},"
            + "'page0':{'sub0':{'title':'First','group0':{"
            + "'field8':{'type':'combobox','name':'size','label':'Size','required':false,'options':'S\\nL'},"
            + "'field0':{'type':'textbox','name':'code','label':'Code','required':true,'placeholder':'c','regular':'[A-Z]{3}'},"
            + "'field1':{'type':'number','name':'qty','label':'Qty','required':true,'placeholder':'0','min':'1','max':'9'},"
            + "'field2':{'type':'date','name':'day','label':'Day','required':false},"
            + "'field3':{'type':'radiogroup','name':'state','label':'State','required':true,'options':'Good\\nBad'},"
            + "'field4':{'type':'checkboxgroup','name':'topics','label':'Topics','required':false,'options':'A\\nB\\nC'},"
            + "'field5':{'type':'text','name':'sep','label':'Sep','required':false,'text':'---'},"
            + "'field6':{'type':'unknown','name':'x','label':'X','required':false},"
            + "'field7':{'type':'number','label':'No required key'}}}}}").replace('\'', '"');

    /**
     * Flattens one page into one widget list: every row of each of its sub-pages, in row order.
     */
    private static List<FormWidget> widgets(ArrayList<ArrayList<FormPage>> pages, int page) {
        List<FormWidget> out = new ArrayList<>();
        for (FormPage p : pages.get(page)) for (int r = 0; r < p.getRowCount(); r++) out.addAll(p.getRow(r));
        return out;
    }

    @Test
    public void eachFieldTypeIsParsedInTheOrderOfItsKeys() {
        ArrayList<FieldHolder> holders = new ArrayList<>();
        // The parse fills the holders list as a side effect, and the test checks it afterwards.
        ArrayList<ArrayList<FormPage>> pages = new JsonFormParser().parse(ALL_TYPES, holders, new JsonFieldFactory());
        assertEquals(2, pages.size());
        assertEquals("First", pages.get(0).get(0).getTitle());
        assertEquals("Second", pages.get(1).get(0).getTitle());
        List<FormWidget> first = widgets(pages, 0);
        // The numbers in the field keys set the order: field0 to field5 come first and field8, the
        // combobox, comes last, though it stands first in the text; field6 and field7 are dropped.
        Class<?>[] types = {OptionTextField.class, NumberField.class, DateField.class, RadioGroupField.class,
                CheckboxGroupField.class, SeparatorWidget.class, ComboBoxField.class};
        assertEquals(types.length, first.size()); // the unknown type and the field without "required" are left out
        for (int i = 0; i < types.length; i++) assertEquals(types[i], first.get(i).getClass());
        List<FormWidget> second = widgets(pages, 1);
        // On page two the image field becomes a photo widget marked as taking media and required,
        // the legend becomes a label, and the cascadingDropdown becomes a text widget.
        assertEquals(PhotoWidget.class, second.get(0).getClass());
        assertTrue(second.get(0).hasMedia && second.get(0).required);
        assertEquals(LabelWidget.class, second.get(1).getClass());
        assertEquals("Legend label", second.get(1).getLabel()); // an empty legend text shows the label
        assertEquals(TextWidget.class, second.get(2).getClass());
        // The 10 holders are the 7 widgets kept on page one plus the 3 on page two.
        assertEquals(10, holders.size());
        assertEquals("qty", first.get(1).getKey());
        // An empty JSON object gives null rather than an empty page list.
        assertNull(new JsonFormParser().parse("{}", holders, new JsonFieldFactory()));
    }

    @Test
    public void requiredAndRuleValidation() {
        Context c = RuntimeEnvironment.getApplication();
        ArrayList<ArrayList<FormPage>> pages = new JsonFormParser().parse(ALL_TYPES, new ArrayList<>(), new JsonFieldFactory());
        List<FormWidget> w = widgets(pages, 0);
        // Each widget is built with the application context before any value is set or checked.
        for (FormWidget f : w) f.build(c);
        // validate(true) on an empty required field reports ERROR_REQUIRED before any rule is
        // tried.
        assertEquals(FormWidget.ERROR_REQUIRED, w.get(0).validate(true));
        // The code field's pattern is [A-Z]{3}, so lowercase "abc" breaks it and "ABC" passes.
        w.get(0).setValue("abc");
        assertEquals(FormWidget.ERROR_INVALID, w.get(0).validate(true)); // the pattern
        w.get(0).setValue("ABC");
        assertEquals(FormWidget.VALID, w.get(0).validate(true));
        // The quantity field's range is 1 to 9, so 12 fails and 9 passes.
        w.get(1).setValue("12");
        assertEquals(FormWidget.ERROR_INVALID, w.get(1).validate(true)); // above max
        w.get(1).setValue("9");
        assertEquals(FormWidget.VALID, w.get(1).validate(true));
        assertEquals(FormWidget.VALID, w.get(2).validate(true)); // an empty optional date
        // The radio group is required and starts empty; setting an option's text selects it, and
        // getValue returns that same text.
        assertEquals(FormWidget.ERROR_REQUIRED, w.get(3).validate(true));
        w.get(3).setValue("Bad");
        assertEquals("Bad", w.get(3).getValue());
        // The checkbox group takes and gives its checked options as a JSON array string; index 5,
        // the separator, is skipped, and index 6 is the combobox.
        w.get(4).setValue("[\"A\",\"C\"]");
        assertEquals("[\"A\",\"C\"]", w.get(4).getValue());
        w.get(6).setValue("L");
        assertEquals("L", w.get(6).getValue());
    }

    /** A two-page form in the forms database, opened as the form list opens it. */
    private static NewFormActivity open(int id) {
        // Writes a form entry under the given id with two pages of one textbox each, the second
        // page's being required; opening the same id again finds the same entry and its draft.
        FormEntry entry = new FormEntry();
        entry.id = id;
        entry.title = "Local form";
        entry.formType = 1;
        entry.form = ("{'page0':{'sub0':{'title':'One','group0':{'field0':{'type':'textbox','name':'a','label':'A','required':false,'placeholder':''}}}},"
                + "'page1':{'sub0':{'title':'Two','group0':{'field0':{'type':'textbox','name':'b','label':'B','required':true,'placeholder':''}}}}}").replace('\'', '"');
        new FormStore(RuntimeEnvironment.getApplication()).saveForm(entry);
        // The extras id and type are what the screen needs to load the entry from the forms
        // database.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFormActivity.class).putExtra("id", id).putExtra("type", 1);
        return Robolectric.buildActivity(NewFormActivity.class, intent).setup().get();
    }

    private static String page(NewFormActivity a) {
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.text_page)).getText().toString();
    }

    @Test
    public void saveChecksEveryPageAndStopsOnTheFirstInvalidOne() throws Exception {
        NewFormActivity form = open(901);
        ((EditText) FormsJobsTest.views(form.findViewById(android.R.id.content), EditText.class).get(0)).setText("x");
        form.getSupportActionBar().getCustomView().findViewById(R.id.save_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Save checks every page; page two's required field is empty, so the form jumps to page 2
        // of 2 and no dialog opens.
        assertTrue(page(form), page(form).matches(".* 2 .* 2"));
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) FormsJobsTest.views(form.findViewById(android.R.id.content), EditText.class).get(0)).setText("y");
        // The bar's buttons take one click a second, so the second save waits first.
        Thread.sleep(1100);
        form.getSupportActionBar().getCustomView().findViewById(R.id.save_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the save question
    }

    @Test
    public void aDraftMergesPagesAndFillsTheFormAgain() throws Exception {
        NewFormActivity form = open(902);
        // A second draft save merges into the first: key a stays and key b takes the new value.
        form.saveDraftJson(new JSONObject().put("a", "one").put("b", "old"));
        form.saveDraftJson(new JSONObject().put("b", "two"));
        assertEquals("{\"a\":\"one\",\"b\":\"two\"}", form.loadDraft().toString());
        // The same id opened again fills field a from the draft.
        NewFormActivity again = open(902);
        assertEquals("one", ((EditText) FormsJobsTest.views(again.findViewById(android.R.id.content), EditText.class).get(0)).getText().toString());
        // a saved entry reopened with its answers (prevData) takes them as its draft
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFormActivity.class).putExtra("prevId", 902)
                .putExtra("prevData", "{\"a\":\"saved\",\"b\":\"two\"}").putExtra("isDisabled", true);
        NewFormActivity saved = Robolectric.buildActivity(NewFormActivity.class, intent).setup().get();
        EditText a = FormsJobsTest.views(saved.findViewById(android.R.id.content), EditText.class).get(0);
        assertEquals("saved", a.getText().toString());
        assertFalse(a.isEnabled());
        // a saved form's photo value names its picture records; their files come back
        android.content.ContentValues row = new android.content.ContentValues();
        // A picture record whose Uniqenumber matches an entry of the photo value's JSON array;
        // loadPictures turns each match into a picN key holding its PictureName, here pic0.
        row.put("Uniqenumber", "555101");
        row.put("PictureName", "form_p.jpg");
        row.put("Type", 17);
        ptc.sfa.new1.Classes.AppHelper.getWorkOrderStore().getWritableDatabase().insert("tblActivity", null, row);
        PhotoWidget photo = new PhotoWidget("p", "P", true, 1, false);
        photo.loadPictures(saved, "[\"555101\"]");
        assertEquals("{\"pic0\":\"form_p.jpg\"}", photo.getValue());
    }
}
