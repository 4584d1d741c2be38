/*
 * Holds the pictures of a form field as a list of file paths, shared by the save, load and display
 * paths. addPicture writes a bitmap to a JPEG file and appends or replaces its path. setValue and
 * loadPictures rebuild the list from a draft's JSON object or a saved array of record numbers.
 * getValue turns the list back into a JSON object. Every change to the list ends in
 * showThumbnails, which is a no-op until createView has built the thumbnail row.
 */
package app.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ptc.sfa.enterprise.R;

/**
 * Photos (or a signature image) of a form field. pickButton starts the picker (the form screen
 * wires it); each picture is saved as a JPEG file and shown as a thumbnail. The value is
 * {"pic0": path, "pic1": path, ...}, "" without pictures. Without allowMultiple a new picture
 * replaces the old one.
 */
public class PhotoWidget extends FormWidget {
    protected final boolean allowMultiple;
    public Button pickButton;
    protected LinearLayout thumbnails;
    /**
     * File paths in display order. Their index becomes the N of the "picN" keys in getValue.
     */
    protected final ArrayList<String> paths = new ArrayList<>();

    public PhotoWidget(String name, String label, boolean required, int id, boolean allowMultiple) {
        super(name, label, required, id);
        this.allowMultiple = allowMultiple;
        // Marks the field as one that carries media files.
        this.hasMedia = true;
    }

    @Override
    public String getWidgetType() {
        return "FormImage";
    }

    @Override
    public void createView(Context context) {
        super.createView(context);
        pickButton = new Button(context);
        // The button takes base id + 1 so the thumbnail row can be placed BELOW it by id.
        pickButton.setId(getBaseId() + 1);
        pickButton.setText(R.string.image);
        pickButton.setLayoutParams(belowLabel());
        layout.addView(pickButton);
        thumbnails = new LinearLayout(context);
        thumbnails.setOrientation(LinearLayout.HORIZONTAL);
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(android.widget.RelativeLayout.BELOW, pickButton.getId());
        thumbnails.setLayoutParams(params);
        layout.addView(thumbnails);
        // Shows pictures already restored before the view existed, since earlier setValue or
        // loadPictures calls skipped drawing.
        showThumbnails();
        // Clearing empties the list and redraws, so getValue then returns "".
        setClearListener(v -> {
            paths.clear();
            showThumbnails();
        });
    }

    private void showThumbnails() {
        // Called from value setters before createView too; the paths are kept and drawn later.
        if (thumbnails == null) {
            return;
        }
        thumbnails.removeAllViews();
        // Thumbnails are 96 dp square: at density 2.0 that is 192 pixels.
        int size = (int) (96 * thumbnails.getContext().getResources().getDisplayMetrics().density);
        for (String path : paths) {
            ImageView image = new ImageView(thumbnails.getContext());
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // decodeFile returns null for a missing or unreadable file; the empty ImageView is
            // still added so the other thumbnails keep their positions.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
            thumbnails.addView(image);
        }
    }

    /** Saves the picture as a file of the app and adds it (or, for a single photo, replaces). */
    public void addPicture(Context context, Bitmap bitmap) throws Exception {
        // Uses app storage on external media when available, otherwise a "forms" folder in
        // internal storage.
        File dir = context.getExternalFilesDir("forms");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "forms");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new Exception("cannot create " + dir);
        }
        // The field id and the current time in milliseconds keep names apart between fields and
        // between successive pictures.
        File file = new File(dir, "form_" + getId() + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 85; the stream is closed by try-with-resources even if compress
            // fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        // A single-picture field drops the old path; the old file itself stays on disk.
        if (!allowMultiple) {
            paths.clear();
        }
        paths.add(file.getAbsolutePath());
        showThumbnails();
    }

    /**
     * Restores the pictures of a value: a draft's (see getValue), or a saved form's array of the
     * picture records' numbers (buildFormJson), whose files the activity store names.
     */
    public void loadPictures(Context context, String value) {
        // Anything not starting with "[", including null, is treated as a draft's JSON object and
        // handled by setValue.
        if (value == null || !value.trim().startsWith("[")) {
            setValue(value);
            return;
        }
        paths.clear();
        try {
            org.json.JSONArray numbers = new org.json.JSONArray(value);
            for (int i = 0; i < numbers.length(); i++) {
                // Each array entry is a record's unique number; its stored pictureName is used as
                // the file path.
                ptc.sfa.new1.Classes.ExitRecord picture = ptc.sfa.new1.Classes.AppHelper.getWorkOrderStore().getByUniqueNumber(numbers.getString(i));
                // Missing records and blank names are skipped, so the list can be shorter than the
                // array.
                if (picture != null && picture.pictureName != null && !picture.pictureName.isEmpty()) {
                    paths.add(picture.pictureName);
                }
            }
        } catch (JSONException e) {
            // A malformed array keeps the paths read so far and still redraws.
            e.printStackTrace();
        }
        showThumbnails();
    }

    @Override
    public String getValue() {
        if (paths.isEmpty()) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < paths.size(); i++) {
                // Two paths give {"pic0":"/a.jpg","pic1":"/b.jpg"}.
                object.put("pic" + i, paths.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void setValue(String value) {
        paths.clear();
        if (value != null && !value.trim().isEmpty()) {
            try {
                JSONObject object = new JSONObject(value);
                // Reads pic0, pic1, … until the first missing key, so a gap ends the list: pic0
                // and pic2 alone yield just pic0.
                for (int i = 0; object.has("pic" + i); i++) {
                    paths.add(object.getString("pic" + i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showThumbnails();
    }

    @Override
    public boolean isEmpty() {
        return paths.isEmpty();
    }
}
