/*
 * Drives the visit's side jobs end to end under Robolectric with native graphics. These are a
 * customer photo taken through the crop screen and a simulated camera, recovery of that photo
 * after the process is ended, a signature pad with undo and redo, the visitor's daily report, a
 * typed activity sent to the server, and new customers that are created, sent, edited and deleted.
 * The two static helpers chain together: cropWithCamera builds the crop screen from the intent the
 * asker launched and lets cameraAnswers write the JPEG where the capture intent asked. It then
 * hands the crop result back to the asker. Shared state such as main, session and rows, and the
 * steps that enter a customer's dashboard, come from the CustomerSteps superclass. Results are
 * checked through SQL on local tables and through the rows the session's server holds.
 */
package ptc.sfa.new1.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CustomFieldStructureTable;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.CustomerActivity;
import ptc.sfa.new1.CustomerDashboardActivity;
import ptc.sfa.new1.VisitorDashboard;
import ptc.sfa.new1.activity.NewActivityFragment;
import ptc.sfa.new1.singing.SigningActivity;
import ptc.sfa.Tools.CanvasView;
import testsupport.AppSession;
import welriDex.CropImageActivity;
import welriDex.SyncLauncher;

/** The visit's jobs: photo, signature, activity report, activities, new customers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitJobsTest extends CustomerSteps {

    /** The camera app, as the host answers it: writes a 600x800 photo where it was asked to. */
    static void cameraAnswers(Activity asker) throws Exception {
        // Pulls the next launched-for-result intent from the asker's queue and requires it to be
        // an image-capture request, so anything the asker launched earlier must already have been
        // consumed.
        ShadowActivity.IntentForResult camera = shadowOf(asker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Only the last path segment of the EXTRA_OUTPUT Uri is used, and the file is written
        // under Pictures/iOrderPic, so the screen under test has to find the photo there under the
        // name it chose.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "iOrderPic");
        // The folder may not exist yet in a fresh environment; the return value is ignored because
        // an existing folder also makes mkdirs return false.
        dir.mkdirs();
        // 600 wide by 800 high is portrait, so a later width-greater-than-height check shows that
        // a rotation took place; the solid colour gives the JPEG real pixel content.
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream o = new FileOutputStream(new File(dir, out.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result carries an empty Intent, so the receiving screen has to locate the photo
        // through the output location it set, not through data in the result.
        shadowOf(asker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        AppSession.idle(200);
    }

    /** The crop screen the asker opened: camera, rotate right, accept; returns its result. */
    static Intent cropWithCamera(Activity asker) throws Exception {
        // The crop screen is rebuilt from the exact intent the asker started, so every extra the
        // asker put on it reaches CropImageActivity.
        ShadowActivity.IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), request.intent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        AppSession.idle(200);
        // The capture request has to be pending on the crop screen right after setup and idling,
        // or cameraAnswers fails its action check.
        cameraAnswers(crop);
        // Menu ids go straight to onOptionsItemSelected with no inflated menu; rotating before
        // accepting is what makes the saved file landscape.
        crop.onOptionsItemSelected(new RoboMenuItem(53));   // rotate right
        crop.onOptionsItemSelected(new RoboMenuItem(1111)); // accept
        AppSession.idle(200);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // The crop screen's own result intent is forwarded unchanged, so the asker and the caller
        // of this helper see the same "res" extra.
        shadowOf(asker).receiveResult(request.intent, Activity.RESULT_OK, result);
        AppSession.idle(200);
        return result;
    }

    @Test
    public void customerPhotoIsTakenCroppedRotatedAndSavedAsAPictureRecord() throws Exception {
        CustomerActivity list = detailsOfOmid();
        hostLocation(OMID_LAT, OMID_LON);
        CustomerDashboardActivity dash = enter(list);
        ((NavigationView) dash.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.cus_dash_menu_photo, 0);
        AppSession.idle(300);
        // Clicking the image view starts the crop request that cropWithCamera consumes next.
        dash.findViewById(R.id.imageView).performClick();
        String path = cropWithCamera(dash).getStringExtra("res");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(path, saved);
        // The camera wrote 600x800; after one rotate-right the decoded file is expected the other
        // way round, for example 800x600.
        assertTrue("rotated to landscape", saved.getWidth() > saved.getHeight());
        dash.findViewById(R.id.btnSave).performClick();
        AppSession.idle(300);
        // The whole result list is compared, so exactly one type-2 row with this very path must
        // exist; a second saved picture would fail the check.
        assertEquals("[" + path + "]", rows("select PictureName from tblActivity where Type = 2 and idCustomer = 1").toString());
        assertEquals(dash.getString(R.string.msg_success_customer_pic), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerPhotoIsStillShownAndSavedWhenTheAppWasEndedWhileTheCameraWasOpen() throws Exception {
        CustomerActivity list = detailsOfOmid();
        hostLocation(OMID_LAT, OMID_LON);
        CustomerDashboardActivity dash = enter(list);
        ((NavigationView) dash.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.cus_dash_menu_photo, 0);
        AppSession.idle(300);
        dash.findViewById(R.id.imageView).performClick();
        // Unlike the plain photo test, this one keeps the crop controller so it can pause, stop
        // and save state while the camera is still pending.
        ShadowActivity.IntentForResult request = shadowOf(dash).getNextStartedActivityForResult();
        ActivityController<CropImageActivity> asked = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup();
        ShadowActivity.IntentForResult camera = shadowOf(asked.get()).getNextStartedActivityForResult();
        // The photo file is written but no result is delivered yet, leaving the capture unfinished
        // when the screen goes to the background.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "iOrderPic");
        dir.mkdirs();
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(new File(dir, out.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        AppSession.idle(1200);   // the camera was in front for a while
        Bundle state = new Bundle();
        // Pause and stop come before saveInstanceState, in lifecycle order; this bundle is the
        // only thing the recreated screen gets back.
        asked.pause().stop().saveInstanceState(state);
        // meanwhile the system ended the app's process: the crop screen's statics are gone
        for (String name : new String[] {"imageUri", "hasImage"}) {
            // Reflection resets the two statics, setting hasImage to false and imageUri to null,
            // so the recreated screen can show the photo only through what it restores from the
            // bundle.
            Field f = CropImageActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("hasImage") ? (Object) false : null);
        }
        // setup(state) hands the saved bundle to the new instance, which is built from the same
        // intent as the ended one.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, asked.get().getIntent()).setup(state).get();
        assertNotNull("the photo is shown", ((ptc.sfa.Tools.CropImageView) crop.findViewById(R.id.civ)).getImageBitmap());
        // Drains every request the restored screen queued so far, so the later check sees only
        // what delivering the result triggers.
        while (shadowOf(crop).getNextStartedActivityForResult() != null) { }   // what was asked before
        // An OK result with an empty Intent is delivered straight to the restored screen; the
        // photo still has to come from restored state, not from the result.
        shadowOf(crop).callOnActivityResult(1400, Activity.RESULT_OK, new Intent());
        AppSession.idle(200);
        // peek is used so the check does not remove anything from the queue.
        assertEquals("no second camera", null, shadowOf(crop).peekNextStartedActivityForResult());
        crop.onOptionsItemSelected(new RoboMenuItem(1111)); // accept
        AppSession.idle(200);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Decoding succeeds only if accepting wrote a real image file at the path in "res".
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("res"));
        assertNotNull(saved);
    }

    /**
     * Sends down, a move to the midpoint and up, 10 ms apart with metastate 0; for (10,10) to
     * (120,60) the move lands at (65,35), and the test treats the three events as one stroke.
     */
    private static void stroke(CanvasView pad, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void signatureIsDrawnUndoneRedoneClearedAndSaved() throws Exception {
        CustomerAddress customer = AppHelper.getCustomerTable().getCustomer(1);
        // Reference 7 given here reappears as idReference on the activity row checked after
        // saving.
        Intent intent = SigningActivity.newIntent(main, 7, SigningActivity.TYPE_ORDER, customer, "U-7", new BigDecimal("125000"), false);
        SigningActivity signing = Robolectric.buildActivity(SigningActivity.class, intent).setup().get();
        AppSession.idle(200);
        assertEquals(customer.street, ((TextView) signing.findViewById(R.id.tv_customerName)).getText().toString());
        CanvasView pad = signing.findViewById(R.id.sign_view);
        // Each of undo, redo and clear flips isEmpty in turn, so undo keeps the stroke for redo
        // while clear removes it.
        stroke(pad, 10, 10, 120, 60);
        assertFalse(pad.isEmpty());
        signing.onOptionsItemSelected(new RoboMenuItem(R.id.action_undo));
        assertTrue(pad.isEmpty());
        signing.onOptionsItemSelected(new RoboMenuItem(R.id.action_redo));
        assertFalse(pad.isEmpty());
        signing.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
        assertTrue(pad.isEmpty());
        // A new stroke is drawn because the pad is empty after clear.
        stroke(pad, 20, 80, 150, 30);
        signing.findViewById(R.id.fab_save).performClick();
        AppSession.idle(200);
        assertTrue(signing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signing).getResultCode());
        // The saved image path comes back in EXTRA_FILE_PATH, and the same path has to be the
        // PictureName of exactly one type-18 row.
        String path = shadowOf(signing).getResultIntent().getStringExtra("EXTRA_FILE_PATH");
        assertNotNull(BitmapFactory.decodeFile(path));
        assertEquals(1, rows("select 1 from tblActivity where Type = 18 and idReference = 7 and PictureName = ?", path).size());
    }

    @Test
    public void visitorReportGroupsTheDaysRecordsWithItsFiguresAndShowsDetails() throws Exception {
        CustomerActivity list = detailsOfOmid();
        hostLocation(OMID_LAT, OMID_LON);
        CustomerDashboardActivity dash = enter(list);
        // Backing out of the dashboard raises a dialog, and its positive button closes the visit
        // that the report later counts.
        dash.onBackPressed();
        AppSession.idle(200);
        press(DialogInterface.BUTTON_POSITIVE);
        main.showVisitorDashboard();
        AppSession.idle(300);
        assertTrue(main.currentPage instanceof VisitorDashboard);
        ExpandableListView days = main.findViewById(R.id.ex_list_orders_report);
        // The single group is the one day holding the closed visit.
        assertEquals(1, days.getExpandableListAdapter().getGroupCount());
        // The group and child views are built straight from the adapter with no convertView, so
        // the checks do not depend on the list's layout pass.
        android.view.View day = days.getExpandableListAdapter().getGroupView(0, true, null, days);
        assertEquals("1", ((TextView) day.findViewById(R.id.tv_visitedcount_report)).getText().toString());
        // No order was placed during the visit, so the ordered count stays 0 while the visited
        // count is 1.
        assertEquals("0", ((TextView) day.findViewById(R.id.tv_orderedcount_report)).getText().toString());
        days.expandGroup(0);
        AppSession.idle(100);
        android.view.View row = days.getExpandableListAdapter().getChildView(0, 0, true, null, days);
        assertEquals("سوپرمارکت امید", ((TextView) row.findViewById(R.id.tvCustomerName)).getText().toString());
        row.performClick();
        AppSession.idle(200);
        // Only the presence of the start-time field in the details dialog is checked, not its
        // text.
        assertTrue(dialog().findViewById(R.id.tv_startTime) != null);
    }

    @Test
    public void anActivityWithAVisitTypeIsSavedThenSent() throws Exception {
        main.showActivities();
        AppSession.idle(300);
        assertTrue(main.currentPage instanceof NewActivityFragment);
        Spinner types = main.findViewById(R.id.sp_activity_type);
        assertEquals(4, types.getAdapter().getCount());   // "choose" + the stand-in's three visit types
        types.setSelection(3);                            // "موجودی کافی داشت" (no order, no picture)
        ((EditText) main.findViewById(R.id.et_activity_desc)).setText("بازدید بدون سفارش");
        main.findViewById(R.id.btn_activity_save).performClick();
        AppSession.idle(200);
        // Only the number of rows is checked here; the IsSent value is checked after sending.
        assertEquals(1, rows("select IsSent from tblActivity where Type = 6 and idVisitType = 3").size());
        // The next line reads IsSent as soon as sendAll returns, so this test needs the send to be
        // finished by then.
        assertTrue(SyncLauncher.sendAll(main, null, null));
        assertEquals("[1]", rows("select IsSent from tblActivity where Type = 6 and idVisitType = 3").toString());
        // The description typed above must appear in the server's activity rows, which shows the
        // row went out with its text.
        assertTrue(session.server.rows("tblActivity").toString().contains("بازدید بدون سفارش"));
    }

    @Test
    public void aNewCustomerIsSentAndGetsItsServerId() throws Exception {
        CustomerActivity list = openCustomers();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_customer));
        AppSession.idle(200);
        ((EditText) list.findViewById(R.id.et_ce_name)).setText("فروشگاه تازه");
        ((EditText) list.findViewById(R.id.et_ce_phone)).setText("02188887777");
        // The location has to be saved before the save click, because the new customer takes its
        // coordinates from the last saved location, as the latitude and longitude check shows.
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(35.7219);
        here.setLongitude(51.3347);
        ptc.sfa.new1.Classes.GpsLocationHelper.saveLastLocation(here);   // the new customer is saved where the salesman stands
        list.findViewById(R.id.btn_ce_save).performClick();
        AppSession.idle(200);
        // A customer not yet sent keeps the local id -1, and exactly one row with that name must
        // exist.
        assertEquals("[-1]", rows("select idCustomer from tblCustomers where CustomerName = 'فروشگاه تازه'").toString());
        assertEquals("[35.7219|51.3347]", rows("select LatitudePoint, LongitudePoint from tblCustomers where idCustomer = -1").toString());
        // The list counts seven entries once the new customer is in.
        assertEquals(7, count(list));

        assertTrue(SyncLauncher.sendAll(main, null, null));
        String id = rows("select idCustomer from tblCustomers where CustomerName = 'فروشگاه تازه'").get(0);
        // After sending, the local -1 is replaced by the id the server gave, which must be above
        // 6.
        assertTrue(id, Integer.parseInt(id) > 6);
        assertTrue(session.server.rows("tblCustomers").toString().contains("فروشگاه تازه"));
    }

    @Test
    public void anUnapprovedCustomerIsEditedAndDeletedFromItsDashboard() throws Exception {
        CustomerActivity list = openCustomers();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_customer));
        AppSession.idle(200);
        ((EditText) list.findViewById(R.id.et_ce_name)).setText("فروشگاه تازه");
        list.findViewById(R.id.btn_ce_save).performClick();
        AppSession.idle(200);
        ((EditText) list.findViewById(R.id.et_customer_search)).setText("تازه");
        AppSession.idle(100);
        // The search text leaves the new customer as the first row, which is the one tapped.
        tap(list, 0);
        fillRequiredField(list, "P-900");
        // A static flag is changed here, and the finally block puts it back so that later tests
        // start from false.
        ptc.sfa.new1.Classes.AppConfig2.allowOrderForNewCustomers = true; // the office's agentCanGetOrderForNewCustomer
        try {
            hostLocation(OMID_LAT, OMID_LON);
            CustomerDashboardActivity dash = enter(list);
            ((NavigationView) dash.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.cus_dash_menu_details, 0);
            AppSession.idle(200);
            dash.findViewById(R.id.btnEnter).performClick();   // not yet approved: the enter button edits
            AppSession.idle(200);
            ((EditText) dash.findViewById(R.id.et_ce_name)).setText("فروشگاه تازه ۲");
            dash.findViewById(R.id.btn_ce_save).performClick();
            AppSession.idle(200);
            // idCustomer < 0 picks only local unsent customers, so the edit must have renamed the
            // one row rather than adding another.
            assertEquals("[فروشگاه تازه ۲]", rows("select CustomerName from tblCustomers where idCustomer < 0").toString());
            // an unsent order of another customer holds the same local id -1 and a delivery time
            AppHelper.getCustomerFieldStore().saveValue(1, -1, CustomFieldStructureTable.FORM_ORDER, "صبح", false);
            // Deleting this customer must leave the other value saved under the same -1 reference;
            // the last check expects exactly one such value, with formType 4.
            dash.findViewById(R.id.iv_delete).performClick();
            AppSession.idle(200);
            press(DialogInterface.BUTTON_POSITIVE);
            assertTrue(dash.isFinishing());
            // The dashboard finishes with result code 987 for its caller.
            assertEquals(987, shadowOf(dash).getResultCode());
            assertEquals(0, rows("select 1 from tblCustomers where idCustomer < 0").size());
            assertEquals("[4]", rows("select formType from customfieldsvalue where idReferance = -1").toString());
        } finally {
            // Reset whether the test passed or failed, so the flag cannot leak into other tests in
            // the same run.
            ptc.sfa.new1.Classes.AppConfig2.allowOrderForNewCustomers = false;
        }
    }
}
