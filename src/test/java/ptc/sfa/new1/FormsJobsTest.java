/* Jobs of the forms: fill a downloaded form across its pages and save and send it; a draft; a saved form read-only. */
package ptc.sfa.new1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import testsupport.AppSession;
import welriDex.SyncLauncher;

/**
 * Each test starts from an app session that is logged in and has downloaded its data. It drives
 * the real screens under Robolectric and reads the results back from the local database and from
 * the session's server rows.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsJobsTest {
    private AppSession session;
    /**
     * Screen returned by the login, cast to UserPagenew; its navigation drawer is the way into the
     * forms list and the visitor report.
     */
    private UserPagenew main;

    @Before
    public void setUp() throws Exception {
        // The order matters: the session must exist before the login, and the download must
        // succeed before any test, since the forms list is expected to hold exactly the two forms
        // it brings.
        session = AppSession.start();
        main = (UserPagenew) session.login("ali", "ali123");
        assertNotNull(main);
        assertTrue(session.download());
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Walks the tree depth first and collects views of the type in layout order, so index 0 is the
     * first such view on screen. Only each view's own visibility is checked, so a VISIBLE child
     * inside a GONE group is still collected. FormsRulesTest reuses this helper.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    private static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    private static View bar(Activity a, int id) {
        // Finds a view in the action bar's custom view; the activity must be an AppCompatActivity
        // with a custom view set, or this throws.
        return ((androidx.appcompat.app.AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(id);
    }

    private static void click(Activity a, int id) throws Exception {
        bar(a, id).performClick();
        // Idling runs the work the click posted; the sleep below is real time, so each call costs
        // over a second.
        AppSession.idle(100);
        Thread.sleep(1100); // the bar's buttons take one click a second
    }

    private static String pageText(Activity a) {
        // Reads the page indicator, which the tests match as text holding the current page and
        // then the page count, e.g. ".* 1 .* 3" for page one of three.
        return ((TextView) bar(a, R.id.text_page)).getText().toString();
    }

    /** The forms list of the drawer, then the form at that position opened from it. */
    private NewFormActivity openForm(String title) throws Exception {
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.navigation_view);
        // Opening the forms entry of the drawer shows the forms list, which must hold exactly the
        // two downloaded forms.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.menu_forms, 0));
        AppSession.idle(300);
        ListView list = main.findViewById(R.id.lv_forms_e);
        assertEquals(2, list.getAdapter().getCount());
        // pos stays -1 if no item's text equals the title, and with equal titles the last match
        // wins.
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) pos = i;
        }
        shadowOf(list).performItemClick(pos);
        // The click only records the started intent; the form screen is then built from it and
        // taken through create, start and resume by setup().
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NewFormActivity.class, started).setup().get();
    }

    private static File picture(String name) throws Exception {
        // Writes a 64 by 48 JPEG of one solid colour to the cache directory, to be returned as the
        // picked image.
        File f = new File(AppHelper.getContext().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF1976D2);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static void hostLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) AppHelper.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The same fix goes to both the GPS and the network provider, each enabled, with 5 m
        // accuracy and current times, so a fresh location is there whichever provider the form
        // asks.
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    private static void dialogButton(int which) {
        // The latest dialog must be showing and be an androidx AlertDialog, or the cast fails;
        // which is one of the DialogInterface.BUTTON_ constants.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((AlertDialog) d).getButton(which).performClick();
        // Runs the main looper so that work posted by the button's handler is done before the test
        // goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int count(String sql) {
        try (Cursor c = AppHelper.getOrderStore().getReadableDatabase().rawQuery(sql, null)) {
            // Returns the first column of the first row, or 0 when the query gives no rows; the
            // try closes the cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Page 1 of the shop form: name, shelf count and visit date. */
    private static void fillFirstPage(NewFormActivity form) {
        List<EditText> edits = views(content(form), EditText.class);
        // Page one of the shop form holds exactly two edit boxes, the name and then the shelf
        // count, in layout order.
        assertEquals(2, edits.size());
        edits.get(0).setText("فروشگاه نمونه");
        edits.get(1).setText("12");
        List<TextView> texts = views(content(form), TextView.class);
        TextView date = null;
        // The date field is taken as the last visible TextView that is neither an edit box nor a
        // button yet has a click listener and a hint; if none matches, date stays null and the
        // click below throws.
        for (TextView t : texts) if (!(t instanceof EditText) && !(t instanceof Button) && t.hasOnClickListeners() && t.getHint() != null) date = t;
        date.performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE); // today from the date picker
        // The picked date must read as a four-digit year, then a one- or two-digit month and day,
        // separated by slashes.
        assertTrue(date.getText().toString(), date.getText().toString().matches("\\d{4}/\\d{1,2}/\\d{1,2}"));
    }

    @Test
    public void fillAFormAcrossPagesSaveItAndSendIt() throws Exception {
        NewFormActivity form = openForm("بازدید فروشگاه");
        // The form opens on page one of three.
        assertTrue(pageText(form), pageText(form).matches(".* 1 .* 3"));
        fillFirstPage(form);
        click(form, R.id.next_btn);
        List<RadioButton> radios = views(content(form), RadioButton.class);
        // Page two holds three radio buttons; checking the second one stores its option text as
        // shop_state.
        assertEquals(3, radios.size());
        radios.get(1).setChecked(true);
        click(form, R.id.prev_btn); // back to page 1: its values are still there
        assertEquals("12", views(content(form), EditText.class).get(1).getText().toString());
        click(form, R.id.next_btn);
        // The radio choice on page two also survives the trip to page one and back.
        assertTrue(views(content(form), RadioButton.class).get(1).isChecked());
        click(form, R.id.next_btn);

        // the required photo is empty: next (save on the last page) stops
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        // On the last page next means save; with the required photo empty, no dialog opens and no
        // form row is written.
        click(form, R.id.next_btn);
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size());
        // The test finds the form rows it saved locally through id < 0, here and below.
        assertEquals(0, count("select count(*) from formdata where id < 0"));

        List<Button> picks = views(content(form), Button.class);
        // The last page holds two pick buttons: the photo first and the signature second.
        assertEquals(2, picks.size());
        // a photo: the image source dialog, then the camera/gallery chooser answered by the host
        picks.get(0).performClick();
        // The negative answer of the image source dialog starts a chooser for a result, answered
        // here with the file made by picture().
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("shelf.jpg"))));
        // a signature: the signing screen, drawn on and saved
        views(content(form), Button.class).get(1).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult sign = shadowOf(form).getNextStartedActivityForResult();
        Activity signing = Robolectric.buildActivity(ptc.sfa.new1.singing.SigningActivity.class, sign.intent).setup().get();
        View canvas = signing.findViewById(R.id.sign_view);
        // One stroke from (10,10) through (60,40) to (90,70), with all events sharing the down
        // time t, so the signature view has something drawn.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 70, 0));
        signing.findViewById(R.id.fab_save).performClick();
        // Saving finishes the signing screen; its result code and intent are then handed to the
        // form as the answer to its request.
        assertTrue(signing.isFinishing());
        shadowOf(form).receiveResult(sign.intent, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());

        // save with a location from the host
        hostLocation(35.7301, 51.4102);
        // Save asks for confirmation; the positive answer saves and closes the form, which may
        // happen later, hence the wait of up to 5 seconds.
        click(form, R.id.next_btn);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        AppSession.waitFor(5000, form::isFinishing);
        assertTrue(form.isFinishing());
        try (Cursor c = AppHelper.getOrderStore().getReadableDatabase().rawQuery(
                "select id, idForm, Content, LatitudePoint from formdata where id < 0", null)) {
            assertTrue(c.moveToFirst());
            // Form id 1 is the shop-visit form; Content is JSON holding each field's name and
            // value, the radio's value being the text of the checked option.
            assertEquals(1, c.getInt(1));
            assertTrue(c.getString(2), c.getString(2).contains("\"shop_name\":\"فروشگاه نمونه\""));
            assertTrue(c.getString(2).contains("\"shelf_count\":\"12\""));
            assertTrue(c.getString(2).contains("\"shop_state\":\"متوسط\""));
            // The latitude is stored as text and compared within 1e-6 of the fix given to both
            // providers.
            assertEquals(35.7301, Double.parseDouble(c.getString(3)), 1e-6);
        }
        // One activity records the entered form and two record pictures, the photo and the
        // signature.
        assertEquals(1, count("select count(*) from tblActivity where Type = " + ptc.sfa.new1.Classes.ActivityType.FormDataEntered.getCode()));
        assertEquals(2, count("select count(*) from tblActivity where Type = " + ptc.sfa.new1.Classes.ActivityType.FormDataPicture.getCode()));

        // the sync sends them
        assertTrue(SyncLauncher.sendAll(AppHelper.getContext(), null, null));
        // After a successful send, no form row is left with isSent 0 or null.
        assertEquals(0, count("select count(*) from formdata where ifnull(isSent,0) = 0"));
        boolean sent = false;
        for (JsonObject row : session.server.rows("formdata")) {
            sent |= row.toString().contains("فروشگاه نمونه");
        }
        assertTrue(sent);
        int activities = 0;
        for (JsonObject row : session.server.rows("tblActivity")) {
            // Types are compared as strings, so a number or a string in the server's JSON both
            // match; a row without Type gives "" and is not counted.
            String type = row.has("Type") ? row.get("Type").getAsString() : "";
            if (type.equals(String.valueOf(ptc.sfa.new1.Classes.ActivityType.FormDataEntered.getCode()))
                    || type.equals(String.valueOf(ptc.sfa.new1.Classes.ActivityType.FormDataPicture.getCode()))) activities++;
        }
        // 1 form entry plus 2 pictures gives the 3 activities.
        assertEquals(3, activities);
    }

    @Test
    public void aHalfFilledFormKeptAsADraftComesBack() throws Exception {
        NewFormActivity form = openForm("بازدید فروشگاه");
        fillFirstPage(form);
        // Going back from a half-filled form asks whether to keep it; the positive answer keeps a
        // draft and closes the form without writing a form row.
        form.onBackPressed();
        dialogButton(DialogInterface.BUTTON_POSITIVE); // keep as draft
        assertTrue(form.isFinishing());
        assertEquals(0, count("select count(*) from formdata where id < 0"));

        // Reopening the same form fills page one from the draft.
        NewFormActivity again = openForm("بازدید فروشگاه");
        List<EditText> edits = views(content(again), EditText.class);
        assertEquals("فروشگاه نمونه", edits.get(0).getText().toString());
        assertEquals("12", edits.get(1).getText().toString());
    }

    @Test
    public void aSavedFormReopensReadOnlyFromTheVisitorReport() throws Exception {
        // a customer's form, opened as the customer's visit screen opens it (the visitor report lists customer rows)
        double lat, lon;
        // The customer's own coordinates, stored as text, are read so that the host location below
        // matches the customer's position.
        try (Cursor c = AppHelper.getOrderStore().getReadableDatabase().rawQuery(
                "select LatitudePoint, LongitudePoint from tblCustomers where idCustomer = 2", null)) {
            assertTrue(c.moveToFirst());
            lat = Double.parseDouble(c.getString(0));
            lon = Double.parseDouble(c.getString(1));
        }
        // The extras id 2, idcus 2 and type 1 open the form as the customer's visit screen does,
        // without going through the forms list.
        NewFormActivity form = Robolectric.buildActivity(NewFormActivity.class, new Intent(main, NewFormActivity.class)
                .putExtra("id", 2).putExtra("idcus", 2).putExtra("type", 1)).setup().get();
        // The brackets and double quotes check that the answer survives storage as JSON and comes
        // back unchanged in the read-only view.
        views(content(form), EditText.class).get(0).setText("[فوری] دیر رسیدن \"بار\"");
        hostLocation(lat, lon);
        click(form, R.id.next_btn); // a one-page form: next saves
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        // The send runs before the report is opened.
        assertTrue(SyncLauncher.sendAll(AppHelper.getContext(), null, null));

        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.navigation_view);
        assertTrue(nav.getMenu().performIdentifierAction(R.id.menu_visitor_dashboard, 0));
        AppSession.idle(300);
        // The report's data is read from the page object main.currentPage, while the click goes
        // through the list view's adapter.
        VisitorDashboard report = (VisitorDashboard) main.currentPage;
        ExpandableListView lv = main.findViewById(R.id.ex_list_orders_report);
        boolean opened = false;
        // Scans the groups and their children for the first activity of the entered-form type and
        // clicks a freshly built child view for it; both loops stop once one is opened.
        for (int g = 0; g < report.groups.size() && !opened; g++) {
            for (int c = 0; c < report.groups.get(g).activities.size() && !opened; c++) {
                if (report.groups.get(g).activities.get(c).factorType == ptc.sfa.new1.Classes.ActivityType.FormDataEntered.getCode()) {
                    lv.getExpandableListAdapter().getChildView(g, c, false, null, lv).performClick();
                    opened = true;
                }
            }
        }
        assertTrue(opened);
        dialogButton(DialogInterface.BUTTON_NEUTRAL); // "View"
        Intent started = shadowOf(main).getNextStartedActivity();
        // The started intent asks for a disabled form: the answer is shown, the edit box is
        // disabled and the save button is gone.
        assertTrue(started.getBooleanExtra("isDisabled", false));
        NewFormActivity view = Robolectric.buildActivity(NewFormActivity.class, started).setup().get();
        EditText complaint = views(content(view), EditText.class).get(0);
        assertEquals("[فوری] دیر رسیدن \"بار\"", complaint.getText().toString());
        assertFalse(complaint.isEnabled());
        assertEquals(View.GONE, bar(view, R.id.save_btn).getVisibility());
    }
}
