/*
 * Runs a paged form screen in which pages holds, for each page, a list of FormPage blocks whose
 * rows contain FormWidget fields, and showPage/renderPage rebuild the one LinearLayout that sits
 * inside the ScrollView built by createPageLayout. savePage copies the shown page's values into a
 * JSON draft kept in SharedPreferences under draftKeyPrefix plus entryId, and fillFromDraft puts
 * those values back each time a page is rendered, so leaving a page and returning keeps the input.
 * Saving goes from the save dialog to confirmSave, which checks the location first; saveForm then
 * serialises every page with buildFormJson, stores a FormSubmission along with related ExitRecord
 * and ConfigItem rows, and removes the draft. A photo field opens a chooser or the signing screen
 * and stores the target widget id in preferences, and onActivityResult scales the returned image
 * and adds it to that widget.
 */
package app.form;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import welriDex.Toaster;

import app.base.BaseActivity;
import app.data.FormSubmission;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AddressResolver;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.ConfigItem;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.CustomerTable;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.ThrottledClickListener;
import ptc.sfa.new1.location.LocationCallback;
import ptc.sfa.new1.singing.SigningActivity;

// Base activity for filling in multi-page forms.
public abstract class FormFillingActivity extends BaseActivity {
    /**
     * One preference file holds the per-entry drafts and the pending photo widget id under
     * "_widget2PassResult".
     */
    public static final String PREFS_NAME = "com.example.formgenerator.shared_preferences";
    public static final String EXTRA_MUST_UPDATE = "extra.must_update";
    public static final String EXTRA_DRAFT = "extra.draft";
    public static final String CURRENT_PAGE_KEY = "current_page";

    /**
     * Extra key for an image file path in the signing screen's result: createFileResultIntent
     * writes it and handleFilePathResult reads it.
     */
    private static final String FILE_PATH_EXTRA_KEY = "EXTRA_FILE_PATH";
    /**
     * Request code for the signing screen, whose result goes to handleCaptureResult; the next
     * constant is for the camera/gallery chooser.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 955;
    private static final int REQUEST_PICK_IMAGE = 956;
    /**
     * Static, so it is shared by every instance: launchCameraChooser sets it to false and the
     * chooser result sets it back to true.
     */
    public static boolean pickerActive = true;
    /**
     * showPage casts child 0 to a ScrollView and that view's child 0 to a LinearLayout, so this
     * must have the shape createPageLayout builds.
     */
    protected RelativeLayout rootLayout;

    /**
     * Index into pages; savePage, isPageEmpty and fillFromDraft read and write only this page.
     */
    protected int currentPage;
    /**
     * Filled by checkLocationRange just before saveForm runs; when it is null the submission and
     * its records get 0/"0" coordinates.
     */
    public Location location = null;
    /**
     * Outer list is pages, inner list is the FormPage blocks on one page; each block exposes rows
     * of widgets through getRowCount/getRow.
     */
    protected ArrayList<ArrayList<FormPage>> pages;
    /**
     * Searched by getSelectedWidget to find where a picked photo goes, and logged by
     * prepareWidgetPhoto.
     */
    protected ArrayList<FieldHolder> widgetEntries;

    /**
     * Also passed wherever a customer id is expected: getCustomer(formId),
     * checkLocationRange(formId), and customerId on the stored ExitRecords.
     */
    public int formId = -1;
    /**
     * Part of the draft preference key, and copied into the submission and into each picture
     * record's referenceId.
     */
    public int entryId = 0;
    public int formType = 0;
    /**
     * MIN_VALUE means no stored record; saveForm updates the record only when this is set and
     * draftKey is non-null, and inserts a new one otherwise.
     */
    public int savedRecordId = Integer.MIN_VALUE;
    public boolean closeOnCancel = false;
    public boolean readOnly = false;
    /**
     * When longer than 5 characters, setupActionBar writes this text into the draft slot, where
     * loadDraft later parses it as JSON; while it is set, onBackPressed closes the screen without
     * asking.
     */
    public String draftKey = null;
    /**
     * buildPicturesJson adds the id of every picture record it inserts, and this list is never
     * cleared, so repeated builds keep adding to it.
     */
    ArrayList<Integer> savedPictureIds = new ArrayList<Integer>();

    /**
     * Set by prepareWidgetPhoto; getSelectedWidget reads the preference copy, not this field.
     */
    protected int pendingWidgetId;

    /**
     * Output file given to camera apps, and the fallback when a chooser result carries no data
     * Uri.
     */
    private Uri imageUri;

    /**
     * Once true, onStop stops writing the draft; set after a save and by both answers of the back
     * dialog.
     */
    boolean draftDiscarded = false;
    protected boolean formSaved;
    private String draftKeyPrefix = "shared_preferences.results";

    /**
     * Looks up the widget prepareWidgetPhoto stored before an image source opened. If the
     * preference is absent or null, Integer.valueOf throws NumberFormatException.
     */
    private FormWidget getSelectedWidget() {
        FormWidget widget = null;

        SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int key = Integer.valueOf(pref.getString("_widget2PassResult", null));

        //we should use a hashmap
        for (int i = 0; i < widgetEntries.size(); i++) {
            if (widgetEntries.get(i).getPosition() == key) {
                return widgetEntries.get(i).getField();
            }
        }

        return widget;
    }

    /**
     * Offers one chooser: its main target is ACTION_GET_CONTENT for images, and every installed
     * camera app is added as an extra entry. The result arrives under REQUEST_PICK_IMAGE whichever
     * source the user picks.
     */
    private void launchCameraChooser() {
        File path = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        path.mkdirs();
        imageUri = Uri.fromFile(new File(path, "Utils.getUniqueImageFilename()"));

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // Each copy of the capture intent is pinned to one resolved activity, so the chooser
            // lists each camera app as its own entry.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            // A camera that receives EXTRA_OUTPUT writes the photo to imageUri and usually returns
            // no data Uri, which is why onActivityResult falls back to imageUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // EXTRA_INITIAL_INTENTS expects a Parcelable array, so the list is converted to one.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        pickerActive = false;
        startActivityForResult(chooserIntent, REQUEST_PICK_IMAGE);
    }

    /**
     * Reads "sspp-id" as a comma-separated list of numbers and removes "sspp"+number from the
     * PREF_USER preferences for each; for example "12,40" removes "sspp12" and "sspp40". A value
     * of one character or less is skipped. A non-numeric token throws, which ends the loop and
     * leaves the later keys in place.
     */
    private void clearSspIds() {
        try {
            if (AppHelper.getStringPref("sspp-id", "").length() > 1) {
                String[] sspIds = AppHelper.getStringPref("sspp-id", "").split(",");
                for (int i = 0; i < sspIds.length; i++) {
                    int orderId = Integer.parseInt(sspIds[i]);
                    getSharedPreferences("PREF_USER", MODE_PRIVATE).edit().remove("sspp" + orderId).apply();
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * The accept button goes to SaveDialogListener, which saves the page and then calls
     * confirmSave. Cancel also finishes the screen when closeOnCancel is set. The return value is
     * always true.
     */
    private boolean showSaveDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(getString(R.string.msg_form_saving));
        alertDialog.setPositiveButton(getString(R.string.accept), new SaveDialogListener(this, this));
        alertDialog.setNegativeButton(getString(R.string.btncancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (closeOnCancel)
                    finish();
                dialog.dismiss();
            }
        });
        Toaster.show(alertDialog.create());
        return true;
    }

    /**
     * Copies stored draft values into the current page's widgets by widget key, skipping labels
     * and separators.
     */
    protected void fillFromDraft() throws Exception {
        try {
            ArrayList<FormPage> currentPageLayout = pages.get(currentPage);
            JSONObject draft = loadDraft();
            // With no draft, widgets keep the values they got from build.
            if (draft == null)
                return;

            //fill data from draft
            for (int i = 0; i < currentPageLayout.size(); i++) {
                for (int j = 0; j < currentPageLayout.get(i).getRowCount(); j++) {
                    ArrayList<FormWidget> group = currentPageLayout.get(i).getRow(j);
                    for (int k = 0; k < group.size(); k++) {
                        FormWidget w = group.get(k);
                        if (w instanceof LabelWidget || w instanceof SeparatorWidget) {
                            continue;
                        } else if (w instanceof PhotoWidget && w != null) {
                            ((PhotoWidget) w).loadPictures(this, draft.getString(w.getKey()));
                        } else if (w instanceof TextWidget) {
                            try {
                                String d = draft.getString(w.getKey());
                                w.setValue(d);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String d = draft.getString(w.getKey());
                                w.setValue(d);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A read-only form writes nothing and still returns true, so confirmSave closes with
     * RESULT_OK.
     */
    public boolean saveForm() {
        if (readOnly) {
            return true;
        }

        FormSubmission formSubmission = new FormSubmission();
        formSubmission.entryId = entryId;

        // Looked up before the JSON is built, and used only when a new record is inserted, for the
        // text of its location record.
        CustomerAddress customer = AppHelper.getOrderFieldStore().getCustomer(formId);
        try {
            // Building the JSON inserts picture records as a side effect, and throws when a
            // required photo file is missing. A message is then shown, false is returned, and the
            // dialog stays open.
            formSubmission.formData = buildFormJson(location);

        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null)
                Toaster.showMessage(this, getString(R.string.fd_error_happened) + "\n" + e.getMessage(), null);
            return false;
        }
        if (location != null) {
            formSubmission.latitude = location.getLatitude();
            formSubmission.longitude = location.getLongitude();

            Log.d("FormFillingLoc :  ", "lat :" + String.valueOf(formSubmission.latitude) + " lng :" + String.valueOf(formSubmission.longitude));

        } else {
            formSubmission.latitude = 0.0d;
            formSubmission.longitude = 0.0d;
        }
        formSubmission.deleted = false;
        formSubmission.formType = formType;
        formSubmission.formId = formId;
        formSubmission.sent = false;
        formSubmission.modifyDate = AppHelper.imageLoader.getCurrentDate();
        // createDate is set to the same time as modifyDate, so the update path also writes a new
        // createDate.
        formSubmission.createDate = formSubmission.modifyDate;

        // The insert path gets a new record key, then adds a location record and, when an action
        // exists for entryId, a ConfigItem, both linked to the returned id.
        if (savedRecordId > Integer.MIN_VALUE && draftKey != null) {
            formSubmission.id = savedRecordId;
            AppHelper.getOrderStore().update(formSubmission);
        } else {
            formSubmission.recordKey = buildRecordKey();
            long id = AppHelper.getOrderStore().insert(formSubmission);
            saveFormLocation(id, location, customer);
            saveFormEntry(id);
        }
        //discard draft
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(draftKeyPrefix + entryId, null).apply();
        // Keeps onStop from writing the page back into the draft that was just removed.
        draftDiscarded = true;

        return true;
    }

    /**
     * Renders each page in turn and calls validate(true) on its widgets. It stops after the first
     * page that has an error, leaving that page on screen so its messages show. When every page
     * passes, the last page stays shown and currentPage points at it.
     */
    protected boolean validatePages() {
        // Needed first: showPage rebuilds each page from the draft, so input on the current page
        // that was not saved would be lost.
        savePage(false);

        boolean valid = true;
        for (int page = 0; page < pages.size() && valid; page++) {
            try {
                showPage(page);
            } catch (Exception e) {
                e.printStackTrace();
                Toaster.showMessage(this, e.getMessage(), null);
                return false;
            }

            ArrayList<FormPage> currentPageLayout = pages.get(page);
            for (int i = 0; i < currentPageLayout.size() && valid; i++) {
                for (int j = 0; j < currentPageLayout.get(i).getRowCount() && valid; j++) {
                    ArrayList<FormWidget> group = currentPageLayout.get(i).getRow(j);
                    // This innermost loop does not check valid, so every widget in a failing row
                    // is still validated and shows its own error.
                    for (int k = 0; k < group.size(); k++) {
                        FormWidget w = group.get(k);
                        if (w.validate(true) != 0)
                            valid = false;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Returns false when the page index or its structures are missing. With validation on, one
     * failing widget means nothing is written, and the values of widgets that passed are dropped
     * too; with validation off, the page is always written.
     */
    protected boolean savePage(boolean validate) {

        if (pages == null) return false;
        if (currentPage < 0 || pages.size() <= currentPage || pages.get(currentPage) == null) {
            return false;
        }

        JSONObject data = new JSONObject();
        ArrayList<FormPage> currentPageLayout = pages.get(currentPage);
        if (currentPageLayout == null)
            return false;
        boolean validationFailed = false;
        for (int i = 0; i < currentPageLayout.size(); i++) {
            for (int j = 0; j < currentPageLayout.get(i).getRowCount(); j++) {
                ArrayList<FormWidget> group = currentPageLayout.get(i).getRow(j);
                if (group == null)
                    return false;
                for (int k = 0; k < group.size(); k++) {
                    FormWidget w = group.get(k);
                    if (w instanceof LabelWidget || w instanceof SeparatorWidget) {
                        continue;
                    }
                    // instanceof is false for null, so a null widget gets past the check above and
                    // is stopped here.
                    if (w == null) {
                        return false;
                    }

                    int errorCode = 0;
                    if (validate)
                        errorCode = w.validate(true);

                    if (errorCode == 0) {
                        try {
                            data.put(w.getKey(), w.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        validationFailed = true;
                }
            }
        }
        // Merged into the stored draft rather than replacing it, so keys from other pages stay.
        if (!validationFailed)
            saveDraftJson(data);
        return !validationFailed;
    }

    /**
     * currentPage changes before rendering, so even if renderPage throws, the index already points
     * at the new page.
     */
    public void showPage(int page) throws Exception {
        currentPage = page;
        LinearLayout mainLayout = (LinearLayout) ((ScrollView) rootLayout.getChildAt(0)).getChildAt(0);
        renderPage(mainLayout, pages, currentPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns here without calling super, unlike the picker branch.
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            handleCaptureResult(resultCode, data);
            return;
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            // Reset whether or not the user picked anything.
            pickerActive = true;
            if (resultCode == Activity.RESULT_OK) {
                FormWidget widget = getSelectedWidget();
                if (widget instanceof PhotoWidget) {
                    // Gallery picks return a content Uri in data; a camera given EXTRA_OUTPUT
                    // usually returns none, so imageUri is used instead.
                    Uri pickedImageUri = (data != null && data.getData() != null ? data.getData() : null);
                    if (pickedImageUri == null) {
                        pickedImageUri = imageUri;
                    }
                    processPickedPhoto((PhotoWidget) widget, pickedImageUri);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Read-only forms close with the default back behaviour and keep no draft.
        if (readOnly) {
            super.onBackPressed();
            return;
        }

        try {
            // With draftKey set, or when the page is empty, the screen closes without asking, and
            // onStop still writes the page into the draft because draftDiscarded stays false.
            if (draftKey != null)
                finish();
            else if (isPageEmpty())
                finish();
            else
                Toaster.show(new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.msg_save_as_draft))
                        .setNegativeButton(R.string.btnno, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // "No" removes the draft and the sspp ids; the flag keeps onStop
                                // from saving the page again.
                                draftDiscarded = true;
                                //discard draft
                                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(draftKeyPrefix + entryId, null).apply();
                                clearSspIds();
                                finish();
                            }
                        })
                        .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // "Yes" writes the page into the draft here, and the flag set just
                                // before keeps onStop from writing it a second time.
                                draftDiscarded = true;
                                savePage(false);
                                finish();
                            }
                        })
                        .setNeutralButton(R.string.btncancel, null)
                        .create());
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Stores the current page as a draft when the screen stops, unless the draft was removed or
     * the form is read-only.
     */
    @Override
    protected void onStop() {
        //save page if not yet done
        if (!draftDiscarded && !readOnly)
            savePage(false);
        super.onStop();
    }


    /**
     * Disables the widgets on every page, not just the rendered one; an exception from one widget
     * is logged and the loop goes on.
     */
    protected void initPageWidgets() {

        for (int page = 0; page < pages.size(); page++) {
            ArrayList<FormPage> currentPageLayout = pages.get(page);
            for (int i = 0; i < currentPageLayout.size(); i++) {
                for (int j = 0; j < currentPageLayout.get(i).getRowCount(); j++) {
                    ArrayList<FormWidget> group = currentPageLayout.get(i).getRow(j);
                    for (int k = 0; k < group.size(); k++) {
                        FormWidget w = group.get(k);
                        try {
                            w.disable();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects the custom bar layout to contain save_btn, next_btn, prev_btn and text_page. If any
     * lookup throws, the catch below skips the listeners after that point.
     */
    public void setupActionBar() {

        if (draftKey != null && draftKey.length() > 5)
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(draftKeyPrefix + entryId, draftKey).apply();
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar == null)
                return;
            actionBar.setCustomView(R.layout.custom_action_bar);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);

            actionBar.getCustomView().findViewById(R.id.save_btn).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    if (readOnly) finish();

                    // Save validates every page first, then asks for confirmation.
                    if (validatePages()) {
                        showSaveDialog();
                    }
                }
            });

            actionBar.getCustomView().findViewById(R.id.next_btn).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    //save current page first
                    if (savePage(false)) {
                        if (currentPage < pages.size() - 1) {
                            currentPage++;
                            try {
                                showPage(currentPage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (readOnly) finish();

                            if (validatePages()) {
                                showSaveDialog();
                            }
                        }
                    }
                }
            });

            actionBar.getCustomView().findViewById(R.id.prev_btn).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // Going back is a no-op on page 0. The page is saved without validation, so
                    // moving back is never blocked.
                    if (currentPage == 0)
                        return;
                    savePage(false);
                    currentPage--;
                    try {
                        showPage(currentPage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            AppHelper.applyFontToGroup((ViewGroup) actionBar.getCustomView().findViewById(R.id.text_page));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the RelativeLayout > ScrollView > vertical LinearLayout chain that showPage walks.
     * Landscape uses the wider horizontal margin dimension, and bottom padding is 0 in both
     * orientations.
     */
    public RelativeLayout createPageLayout() {
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        //main scrollview
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainLayout.setPadding(
                    (int) getResources().getDimension(R.dimen.activity_horizontal_margin_land),
                    (int) getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) getResources().getDimension(R.dimen.activity_horizontal_margin_land), 0);
        } else {
            mainLayout.setPadding(
                    (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int) getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                    0);
        }

        scrollView.addView(mainLayout);
        rl.addView(scrollView);
        return rl;

    }

    /**
     * User id and a millisecond time joined by "-", for example user 7 at time 123456 gives
     * "7-123456".
     */
    public String buildRecordKey() {
        return (AppHelper.getSessionStore().getUser().userId + "-" + AppHelper.currentTimeMillisSafe());
    }

    /**
     * True when there is no page at the current index, or when every widget other than labels and
     * separators reports isEmpty. The first non-empty widget turns the result false for the rest
     * of the loop. A null row returns false right away.
     */
    protected boolean isPageEmpty() {
        if (pages == null) return true;
        if (pages.size() <= currentPage || pages.get(currentPage) == null) {
            return true;
        }

        JSONObject data = new JSONObject();
        ArrayList<FormPage> currentPageLayout = pages.get(currentPage);
        if (currentPageLayout == null)
            return true;
        boolean valid = true;
        for (int i = 0; i < currentPageLayout.size(); i++) {
            for (int j = 0; j < currentPageLayout.get(i).getRowCount(); j++) {
                ArrayList<FormWidget> group = currentPageLayout.get(i).getRow(j);
                if (group == null)
                    return false;
                for (int k = 0; k < group.size(); k++) {
                    FormWidget w = group.get(k);
                    if (w instanceof LabelWidget || w instanceof SeparatorWidget) {
                        continue;
                    }

                    try {
                        data.put(w.getKey(), w.getValue());
                        // This check sits after the put inside the try, so a widget whose put
                        // throws is not counted either way.
                        if (valid && w.isEmpty()) {
                            valid = true;
                        } else {
                            valid = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Returns null when the draft is missing or blank, and throws JSONException when the stored
     * text is not a JSON object.
     */
    public JSONObject loadDraft() throws JSONException {
        String draftPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(draftKeyPrefix + entryId, null);
        if (draftPref != null && draftPref.trim().length() > 0) {
            return new JSONObject(draftPref);
        }
        return null;
    }

    /**
     * Closes with RESULT_OK only when the location check and the save both succeed. Otherwise
     * nothing happens here, and the location callback may call this again later.
     */
    void confirmSave(DialogInterface dialog, LocationCallback locationCallback, Activity activity) {
        if (checkLocationRange(formId, activity, locationCallback)) {
            if (saveForm()) {
                dialog.dismiss();

                formSaved = true;
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    //hiding keyboard when take picture for phone
    private void hideKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The signing screen's result comes back under REQUEST_CAPTURE_IMAGE and carries a file path
     * under FILE_PATH_EXTRA_KEY.
     */
    private void launchSigningFor(View v, FormWidget widget) {
        prepareWidgetPhoto(v, widget);
        Intent startIntent = SigningActivity.createIntent(this, 0, AppHelper.getOrderFieldStore().getCustomer(formId), 10);
        startActivityForResult(startIntent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Puts the file given by the returned path into the stored widget; a null path is ignored.
     */
    private void handleFilePathResult(Intent data) {
        String filePath = data.getExtras().getString(FILE_PATH_EXTRA_KEY);
        if (filePath != null) {
            FormWidget widget = getSelectedWidget();
            // The widget is cast without an instanceof check, unlike the picker branch in
            // onActivityResult.
            processPickedPhoto((PhotoWidget) widget, Uri.fromFile(new File(filePath)));
        }
    }

    /**
     * Builds a result Intent that another screen can pass to setResult so that
     * handleFilePathResult can read the path.
     */
    public static Intent createFileResultIntent(String filePath) {
        return new Intent().putExtra(FILE_PATH_EXTRA_KEY, filePath);
    }

    private void launchImagePicker(View v, FormWidget widget) {
        prepareWidgetPhoto(v, widget);
        Intent pickPhoto = new Intent(
                Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        // The picker that runs is the chooser from launchCameraChooser, whose result arrives under
        // REQUEST_PICK_IMAGE.
        launchCameraChooser();
    }

    private void showImageSourceDialog(final View v, final FormWidget widget) {
        // When signature input is enabled, asks the user to choose between the signing screen and
        // an image; otherwise goes straight to the image chooser.
        if (AppConfig2.signatureInputEnabled) {
            Toaster.show(new AlertDialog.Builder(this).setMessage("لطفا نوع ورودی مورد نظر را انتخاب کنید!")
                    .setPositiveButton(R.string.sign, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            launchSigningFor(v, widget);
                        }
                    })
                    .setNegativeButton(R.string.image, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            launchImagePicker(v, widget);
                        }
                    })
                    .setNeutralButton(R.string.btncancel, null)
                    .create());
        } else {
            launchImagePicker(v, widget);
        }
    }

    /**
     * getActionId returns -1 when no action is linked to entryId, and then nothing is stored.
     * Otherwise a ConfigItem holds the action, the form id, the new record id as text, and a count
     * of 3.
     */
    private void saveFormEntry(long id) {
        int action = AppHelper.getSmsStore().getActionId(entryId);
        if (action != -1) {
            ConfigItem entry = new ConfigItem();
            entry.setOrder(action);
            entry.setLimit(formId);
            entry.setTitle(String.valueOf(id));
            entry.setCount(3);
            AppHelper.getCustomerFieldStore().insert(entry);
        }
    }

    private void prepareWidgetPhoto(View v, FormWidget widget) {
        hideKeyboard(v);

        // The id goes both into this field and into preferences; getSelectedWidget reads only the
        // preference copy.
        pendingWidgetId = widget.getId();

        SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // apply() writes in the background, but the in-memory preference value is visible at once
        // to getSelectedWidget.
        editor.putString("_widget2PassResult", String.valueOf(pendingWidgetId));
        editor.apply();

        if (getCurrentFocus() != null)
            getCurrentFocus().clearFocus();
        Log.d("PHOTO INTENT", String.valueOf(widget.getId()));
        for (int i = 0; i < widgetEntries.size(); i++) {
            Log.d("PHOTO InTnT map" + String.valueOf(i) + " id : " + widgetEntries.get(i).getField().getId(), widgetEntries.get(i).getField().getLabel());
        }
    }

    /**
     * Takes a JSON object with keys pic0..pic(n-1), where n is its key count, so keys that do not
     * run in order from 0 make getString throw. Each picture is stored as an ExitRecord, then read
     * back for its note, and the notes form a single-quoted array string. Empty input gives
     * "['0']".
     */
    private String buildPicturesJson(String jsonString, Location location) throws Exception {
        if (jsonString == null || jsonString.trim().length() == 0) {
            return "['0']";
        } else {
            JSONObject object = new JSONObject();
            JSONObject j = new JSONObject(jsonString);
            ArrayList<String> picNames = new ArrayList<String>();
            for (int i = 0; i < j.length(); i++) {
                String name = j.getString("pic" + i);
                picNames.add(name);
            }

            ArrayList<String> note = new ArrayList<String>();
            AddressResolver addr = null;
            // Without a location, every picture record gets "0" coordinates and no device
            // description.
            if (location != null)
                addr = new AddressResolver(location);
            for (int i = 0; i < picNames.size(); i++) {

                ExitRecord task = new ExitRecord(0, 0, ActivityType.FormDataPicture.getCode(), "");
                if (addr != null) {
                    task.latitude = String.valueOf(addr.location.getLatitude());
                    task.longitude = String.valueOf(addr.location.getLongitude());
                    task.deviceLog = addr.getDescription();
                } else {
                    task.latitude = "0";
                    task.longitude = "0";
                }
                task.pictureName = picNames.get(i);
                task.customerId = formId;
                // The pending count is parsed from a string; a parse failure propagates to
                // saveForm, which shows the message and stops saving.
                task.setPendingCount(Integer.valueOf(AppHelper.getSessionStore().getPendingCount()));
                task.referenceId = entryId;

                // The record is read back by id because its note is only available on the stored
                // copy.
                int id = AppHelper.getWorkOrderStore().insert(task);
                savedPictureIds.add(id);

                ExitRecord currentTask = AppHelper.getWorkOrderStore().getById(id);
                note.add(currentTask.note);

            }

            // List.toString gives "[a, b]", and the replacements turn it into "['a','b']". One
            // empty note gives "[]", which becomes "['']" and is then replaced by "['0']".
            String dummyArrayString = note.toString();
            dummyArrayString = dummyArrayString.replace(", ", "','");
            dummyArrayString = dummyArrayString.replace("[", "['");
            dummyArrayString = dummyArrayString.replace("]", "']");
            if (dummyArrayString.indexOf("['']") > -1) {
                dummyArrayString = "['0']";
            }

            return dummyArrayString;

        }

    }

    /**
     * Reads every page's widgets, not only the shown one, and builds one JSON object keyed by
     * widget key.
     */
    public String buildFormJson(Location location) throws JSONException, Exception {
        JSONObject root = new JSONObject();
        for (int page = 0; page < pages.size(); page++) {
            ArrayList<FormPage> currentPageLayout = pages.get(page);
            for (int i = 0; i < currentPageLayout.size(); i++) {
                for (int j = 0; j < currentPageLayout.get(i).getRowCount(); j++) {
                    ArrayList<FormWidget> group = currentPageLayout.get(i).getRow(j);
                    for (int k = 0; k < group.size(); k++) {
                        FormWidget w = group.get(k);
                        if (w instanceof LabelWidget || w instanceof SeparatorWidget) {
                            continue;
                        } else if (w instanceof PhotoWidget) {

                            String value = buildPicturesJson(((PhotoWidget) w).getValue(), location);
                            JSONArray jArray = null;
                            try {
                                // org.json's lenient parser accepts the single-quoted strings made
                                // by buildPicturesJson. If parsing fails, jArray stays null, and
                                // JSONObject.put with null drops the key.
                                jArray = new JSONArray(value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only required photo fields are checked against stored files; a
                            // failure throws out of the whole build.
                            if (w.required)
                                verifyPhotosExist(jArray);
                            root.put(w.getKey(), jArray);
                        } else {
                            try {
                                String value = w.getValue();
                                // A checkbox group value that starts with "[" is stored as a real
                                // array; every other value is stored as a string.
                                root.put(w.getKey(), w instanceof CheckboxGroupField && value.startsWith("[") ? new JSONArray(value) : value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Photo and checkbox-group arrays are put as raw arrays: "p":"['a']" is stored as "p":["a"].
        // Escaped slashes are undone.
        String encodedJson = root.toString();

        //json fix
        encodedJson = encodedJson.replace("\\/", "/");
        return encodedJson;
    }

    /**
     * The localized message of this exception is what saveForm shows before it stops.
     */
    private void verifyPhotosExist(JSONArray pictures) throws Exception {
        if (!AppHelper.getWorkOrderStore().picturesExist(pictures)) {
            throw new Exception(getString(R.string.photo_not_found_in_device));
        }
    }

    // rotates the picked image, scales it down to at most 1280px and hands it to the widget
    private void processPickedPhoto(PhotoWidget pw, Uri pickedUri) {
        try {
            // The stream is closed in finally even when decoding throws; decodeStream returns null
            // for data it cannot decode, and getWidth below then throws into the outer catch.
            InputStream pickedStream = getBaseContext().getContentResolver().openInputStream(pickedUri);
            Bitmap bitmap1;
            try {
                bitmap1 = BitmapFactory.decodeStream(pickedStream);
            } finally {
                if (pickedStream != null)
                    pickedStream.close();
            }

            // Set only when empty, so a camera target already chosen by launchCameraChooser is
            // kept.
            if (imageUri == null)
                imageUri = pickedUri;

            // EXIF rotation reads the picked Uri's path, which is the camera output file when the
            // camera produced the image.
            bitmap1 = AppHelper.rotateImageByExif(pickedUri.getPath(), bitmap1);
            int resizeWidth = bitmap1.getWidth();
            int resizeHeight = bitmap1.getHeight();
            // Example: 4000x3000 gives a ratio of 1.333 and becomes 1280x960; 3000x4000 gives 0.75
            // and becomes 960x1280. A square image takes the else branch, so 2000x2000 becomes
            // 1280x1280. Images already within 1280 keep their size.
            double ratio = (double) bitmap1.getWidth() / (double) bitmap1.getHeight();
            try {
                if (bitmap1.getWidth() > 1280 || bitmap1.getHeight() > 1280) {
                    if (bitmap1.getWidth() > bitmap1.getHeight()) {
                        resizeWidth = 1280;
                        resizeHeight = (int) ((double) 1280 / ratio);
                    } else {
                        resizeHeight = 1280;
                        resizeWidth = (int) ((double) 1280 * ratio);
                    }
                }
                // filter=false picks nearest pixels when scaling instead of blending them.
                bitmap1 = Bitmap.createScaledBitmap(bitmap1, resizeWidth, resizeHeight, false);
                pw.addPicture(getBaseContext(), bitmap1);
                SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Clears the stored widget id after the picture is added, so getSelectedWidget
                // cannot target this widget again without a new prepareWidgetPhoto.
                editor.putString("_widget2PassResult", null);
                editor.apply();
            } catch (Exception e) {
                Log.d("PHOTO INTENT", e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.d("PHOTO INTENT", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A cancelled result is ignored; a successful result with no data shows a short error toast.
     */
    private void handleCaptureResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                handleFilePathResult(data);
            } else
                Toaster.makeText(this, "Error", Toast.LENGTH_SHORT, -1).show();
        }
    }

    /**
     * Rebuilds the page from scratch, which drops values held by the old widget views; that is why
     * callers save the page before changing pages. Widgets are built before their FormPage, and
     * fillFromDraft runs after every block is built and added, so restored values land on the new
     * widgets.
     */
    public void renderPage(LinearLayout mainLayout, ArrayList<ArrayList<FormPage>> listP, int pageNum) throws Exception {

        mainLayout.removeAllViews();
        for (int i = 0; i < listP.get(pageNum).size(); i++) {
            FormPage f = listP.get(pageNum).get(i);
            f.init(this);
            for (int j = 0; j < f.getRowCount(); j++) {
                for (int k = 0; k < f.getRow(j).size(); k++) {
                    final FormWidget widget = (FormWidget) f.getRow(j).get(k);
                    widget.build(this);
                    if (widget instanceof PhotoWidget) {
                        ((PhotoWidget) widget).pickButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                showImageSourceDialog(v, widget);
                            }
                        });
                    }
                }
            }
            f.setStartIndex(0);
            f.build(this);
            mainLayout.addView(listP.get(pageNum).get(i).getView());
        }
        // Navigation is updated before the draft is filled in, so an exception from fillFromDraft
        // leaves the buttons already set for the new page.
        updateNavigation(listP, pageNum);

        fillFromDraft();
        if (readOnly) {
            initPageWidgets();
        }
    }

    /**
     * Page 0 hides Previous. On the last page, including a single-page form, Next takes the save
     * icon and the separate Save button is hidden; read-only mode also hides Next there. Read-only
     * mode hides Save on every page.
     */
    public void updateNavigation(ArrayList<ArrayList<FormPage>> listP, int pageNum) {
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar == null)
                return;

            ImageView next = actionBar.getCustomView().findViewById(R.id.next_btn);
            ImageView prev = actionBar.getCustomView().findViewById(R.id.prev_btn);
            ImageView save = actionBar.getCustomView().findViewById(R.id.save_btn);
            save.setVisibility(View.VISIBLE);
            save.setImageResource(R.drawable.ic_save_white_24dp);

            TextView pageOfText = actionBar.getCustomView().findViewById(R.id.text_page);
            if (pageNum == 0) {
                //disable prev page if is first page
                prev.setVisibility(View.GONE);

                if (listP.size() == 1) {
                    //hide next button if one page  if is first page
                    next.setImageResource(R.drawable.ic_save_white_24dp);
                    if (readOnly)
                        next.setVisibility(View.GONE);
                    save.setVisibility(View.GONE);
                } else {
                    next.setImageResource(R.drawable.ic_keyboard_arrow_right_24dp);
                    next.setVisibility(View.VISIBLE);
                    save.setImageResource(R.drawable.ic_save_white_24dp);
                }
            } else {
                prev.setVisibility(View.VISIBLE);
                if (listP.size() == pageNum + 1) {
                    //hide next button if is last page
                    next.setImageResource(R.drawable.ic_save_white_24dp);
                    if (readOnly)
                        next.setVisibility(View.GONE);
                    save.setVisibility(View.GONE);
                } else {
                    next.setImageResource(R.drawable.ic_keyboard_arrow_right_24dp);
                    next.setVisibility(View.VISIBLE);
                }
            }
            // Page text shows the 1-based index and the total, so pageNum 1 of 3 pages shows 2 and
            // 3 between the page and from strings.
            pageOfText.setText(getResources().getString(R.string.page) + " " + (pageNum + 1) + " " + getResources().getString(R.string.from) + " " + listP.size());
            if (readOnly)
                save.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges data into the stored draft one key at a time, so keys from other pages stay. For
     * example, stored {"a":"1","b":"2"} plus data {"b":"5"} gives {"a":"1","b":"5"}. Stored text
     * that cannot be parsed is replaced by a new object.
     */
    public void saveDraftJson(JSONObject data) {
        String draftPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(draftKeyPrefix + entryId, null);
        try {
            JSONObject root = new JSONObject();
            if (draftPref != null) {
                try {
                    root = new JSONObject(draftPref);
                } catch (Exception e) {
                }
            }
            Iterator keyIterator = data.keys();
            List<String> jsonKeys = new ArrayList<String>();
            while (keyIterator.hasNext()) {
                jsonKeys.add((String) keyIterator.next());
            }
            String[] keys = jsonKeys.toArray(new String[jsonKeys.size()]);

            for (int i = 0; i < keys.length; i++) {
                try {
                    root.remove(keys[i]);
                } catch (Exception e) {
                }
                root.put(keys[i], data.get(keys[i]));

            }


            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(draftKeyPrefix + entryId, root.toString())
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when a required location is missing, when a customer with coordinates is out
     * of range, or on any exception. In every other case, including customer id 0, it returns
     * true. Each path stores the location it got in the location field.
     */
    private boolean checkLocationRange(int customerId, Activity activity, LocationCallback callback) {
        try {
            CustomerAddress order = new CustomerTable(this).getCustomer(customerId);
            // Customer id 0 goes through getLocationOrPrompt; other ids go through getLocation
            // with the customer id.
            if (customerId == 0) {
                location = GpsLocationHelper.getLocationOrPrompt(activity, true, callback, customerId, false);
            } else
                location = GpsLocationHelper.getLocation(activity, true, customerId, callback);

            if (location == null && AppConfig2.locationRequired) {
                AppHelper.getCrashReporterStore().log("Form Filling", "FormActivity", "Location not found");
                return false;
            } else if (customerId != 0 && order != null && order.hasCoordinates()) {
                if (!GpsLocationHelper.isWithinCustomerRangeAt(order, activity, AppHelper.getString(R.string.formFilling) + " " + order.street, location, callback)) {
                    AppHelper.getCrashReporterStore().log("Form Filling", "", "Location found but not in range");
                    return false;
                } else return true;
            }
        } catch (Exception e2) {
            AppHelper.getErrorLogger().log(e2, e2.getStackTrace(), " FormActivity checkForLocation ", 1);
            return false;
        }
        return true;
    }

    /**
     * Adds a form-entered ExitRecord linked to the new submission id, which is narrowed to int. It
     * holds the location or "0" coordinates and a fixed text that includes the customer's short
     * address when a customer exists.
     */
    private void saveFormLocation(long id, Location location, CustomerAddress customer) {

        ExitRecord task = new ExitRecord();

        task.referenceId = (int) id;

        if (location != null) {
            task.latitude = "" + location.getLatitude();
            task.longitude = "" + location.getLongitude();
            task.deviceLog = new AddressResolver(location).getDescription();
        } else {
            task.latitude = "0";
            task.longitude = "0";
        }

        if (customer != null) {
            task.content = "ثبت فرم مشتری" + customer.getShortAddress();
        } else {
            task.content = "ثبت فرم عمومی";
        }

        task.customerId = formId;

        // The pending count is set on a best-effort basis; a failure leaves it unset and the
        // record is still stored.
        try {
            task.setPendingCount(Integer.valueOf(AppHelper.getSessionStore().getPendingCount()));
        } catch (Exception e) {
        }
        task.factorType = ActivityType.FormDataEntered.getCode();

        task.startDate = AppHelper.imageLoader.getCurrentDate();
        task.endDate = AppHelper.imageLoader.getCurrentDate();
        task.isSent = 0;


        AppHelper.getWorkOrderStore().insert(task);
    }
}
