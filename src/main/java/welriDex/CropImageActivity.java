/*
 * Lets the user capture or load a photo of a cheque, a visitor or a customer, crop and rotate it
 * in a CropImageView, and save the crop as a JPEG whose absolute path goes back to the caller
 * under the "res" extra. onCreate reads the intent extras and either restores a pending capture or
 * calls loadImage, which picks a loader. Camera branches write to Pictures/iOrderPic/imageName
 * through request 1400, and onActivityResult decodes that file in processCapturedImage. imageName,
 * bitmap and the static imageUri and hasImage are shared across these calls, so imageName must be
 * set before any file or URI is created.
 */
package welriDex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.base.BaseActivity;
import ptc.sfa.Tools.CropImageView;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;

public class CropImageActivity extends BaseActivity {
    /**
     * Subfolder of the public Pictures directory where createImageFile puts camera output.
     */
    private static final String PIC_FOLDER_NAME = "iOrderPic";
    /**
     * Static, so it is shared by every instance of this activity while the class stays loaded;
     * loadCustomerPic reuses it when it is already set.
     */
    private static Uri imageUri;
    TextView titleView;
    CropImageView cropView;
    Bitmap bitmap;
    boolean captureMode = false;
    boolean isVisitor = true;
    boolean isCheque = true;
    String imageName;
    String filePath;
    /**
     * Static flag: launchCamera clears it, each loader sets it once a bitmap is shown, and
     * processCapturedImage decodes only while it is false.
     */
    static boolean hasImage;

    /**
     * Clears the capture flag in both the field and the activity's intent extras, then opens the
     * camera for the current imageName.
     */
    private void restartCapture() {
        getIntent().putExtra("capture", false);
        captureMode = false;
        launchCamera();
    }

    private void prepareCheque() {
        // A timestamped name keeps successive cheque captures from overwriting each other; it must
        // be set before restartCapture builds the output file.
        imageName = "CHEQUE_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        cropView.setCropMode(CropImageView.CropMode.RATIO_FREE);
        restartCapture();
    }

    private void loadCustomerPic() {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Assumes the launching intent has extras; a missing "name" falls back to CUS_UNKNOWN_
        // plus the timestamp.
        imageName = getIntent().getExtras().getString("name");
        if (imageName != null) {
            // Removes backslashes and forward slashes so the customer name cannot add directory
            // levels to the file path; for example "a/b" becomes "ab".
            imageName = imageName.replaceAll("\\\\", "");
            imageName = imageName.replaceAll("/", "");
            imageName = "CUS_" + imageName + "_" + timeStamp + ".jpg";
        } else {
            imageName = "CUS_UNKNOWN_" + timeStamp + ".jpg";
        }
        cropView.setCropMode(CropImageView.CropMode.RATIO_FREE);
        if (captureMode) {
            restartCapture();
        } else {
            // Reuses the URI from an earlier capture when one exists, otherwise builds a new one
            // from the current imageName.
            if (imageUri == null)
                imageUri = createImageUri();
            try {
                // decodeFile returns null for a missing or undecodable file, which leaves the view
                // empty; the catch covers exceptions thrown by the call itself.
                bitmap = BitmapFactory.decodeFile(imageUri.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                Toaster.makeText(this, getString(R.string.t_error), Toast.LENGTH_SHORT, -1).show();
                finish();
            }
            if (bitmap != null) {
                bitmap = scaleToFit(bitmap);
                cropView.setImageBitmap(bitmap);
                hasImage = true;
            }

        }
    }

    private void loadFromFile() {
        // The file named by the "fileAddress" extra is shown at its decoded size, without the
        // scaleToFit step the other loaders apply.
        imageUri = Uri.fromFile(new File(filePath));
        try {
            bitmap = BitmapFactory.decodeFile(imageUri.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.makeText(this, getString(R.string.t_error), Toast.LENGTH_SHORT, -1).show();
            finish();
        }
        if (bitmap != null) {
            cropView.setImageBitmap(bitmap);
            hasImage = true;
        }
        cropView.setCropMode(CropImageView.CropMode.RATIO_FREE);
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) mToolbar.findViewById(R.id.tvToolbarTitle);
        titleView.setText(R.string.title_edit_image);
        setSupportActionBar(mToolbar);
    }

    private void loadVisitorPic() {
        // Visitor pictures are named after the session visitor code and cropped square, so each
        // visitor has one picture file under the base path.
        imageName = "vis-" + AppHelper.getSessionStore().getVisitorCode() + ".jpg";
        cropView.setCropMode(CropImageView.CropMode.RATIO_1_1);
        if (captureMode) {
            restartCapture();
        } else {
            try {
                // An existing visitor picture is loaded from the base path; if none exists, bitmap
                // stays null and the crop view is left empty.
                bitmap = BitmapFactory.decodeFile(AppConfig.getBasePath() + imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                bitmap = scaleToFit(bitmap);
                cropView.setImageBitmap(bitmap);
                hasImage = true;
            }

        }

    }

    /**
     * Rewrites the file at path in place as a JPEG at quality 60, downsampled toward screen size.
     * The first decode with inJustDecodeBounds reads only the dimensions.
     */
    private void compressVisitorPic(String path) {
        try {
            int targetW = AppHelper.screenWidth;
            int targetH = AppHelper.screenHeight;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;
            // Defaults to a sample size of 7; with screen sizes known it becomes the smaller
            // integer ratio. For example, a 3000x4000 photo on a 1080x1920 screen gives min(2, 2)
            // = 2. BitmapFactory treats values of 1 or less as 1.
            int scaleFactor = 7;
            if ((targetW > 0) || (targetH > 0)) {
                scaleFactor = Math.min(photoW / targetW, photoH / targetH);
            }
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            Bitmap resizedBitmap = BitmapFactory.decodeFile(path, bmOptions);
            try {
                FileOutputStream out = new FileOutputStream(path);
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.close();
                Toaster.makeText(getBaseContext(), getString(R.string.msg_success_visitor_pic), Toast.LENGTH_LONG, 1).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toaster.makeText(getBaseContext(), getString(R.string.err_saving_pic), Toast.LENGTH_LONG, -1).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toaster.makeText(getBaseContext(), getString(R.string.err_saving_pic), Toast.LENGTH_LONG, -1).show();
            }
        } catch (Exception e) {
            Toaster.makeText(getBaseContext(), getString(R.string.err_saving_pic), Toast.LENGTH_LONG, -1).show();
        }
    }

    private void launchCamera() {
        // A fresh URI is built for each launch, so the camera writes to the file named by the
        // current imageName.
        imageUri = createImageUri();

        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Cleared so that processCapturedImage decodes the new file when the result comes back.
        hasImage = false;
        // From API 21 the framework copies EXTRA_OUTPUT into the intent's ClipData, so the grant
        // flag reaches the camera app. Older versions need an explicit grant to each activity that
        // can handle the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        try {
            // Request code 1400 is matched in onActivityResult. The catch covers a device with no
            // camera app, which leaves the activity open with an error toast.
            startActivityForResult(cameraIntent, 1400);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.makeText(this, getString(R.string.t_error), Toast.LENGTH_SHORT, -1).show();
        }
    }

    /**
     * Returns Pictures/iOrderPic/imageName, or null when the folder cannot be created. Because the
     * name comes only from imageName, repeated calls point to the same file, which is how the
     * camera's output is found again after capture or recreation.
     */
    private File createImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PIC_FOLDER_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(PIC_FOLDER_NAME, "Oops! Failed create " + PIC_FOLDER_NAME + " directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + imageName);
    }

    private void handleCaptureError() {
        // The counter is stored through AppHelper's user storage, so failures add up across
        // attempts. Starting from 0, the first two failures relaunch the camera, and the third
        // (count 3) cancels and closes the activity.
        AppHelper.putUserInt("pic_error_counter", AppHelper.getUserInt("pic_error_counter", 0) + 1);
        if (AppHelper.getUserInt("pic_error_counter", 0) >= 3) {
            Toaster.makeText(getBaseContext(), "ERROR,It seems you can't take pic!", Toast.LENGTH_SHORT, -1).show();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toaster.makeText(getBaseContext(), "ERROR", Toast.LENGTH_SHORT, -1).show();
            launchCamera();
        }
    }

    private void processCapturedImage() {
        if (!hasImage) {
            BitmapFactory.Options options;
            options = new BitmapFactory.Options();
            options.inSampleSize = 7;
            imageUri = Uri.fromFile(createImageFile());
            if (imageUri == null) {
                imageUri = createImageUri();
            }
            // Decodes at a power-of-two sample that keeps the image at least 480x840, then passes
            // it with the file path to AppHelper.fixImageOrientation before fitting it to the
            // view.
            bitmap = decodeScaledBitmap(new File(imageUri.getPath()), 480, 840);
            bitmap = AppHelper.fixImageOrientation(imageUri.getPath(), bitmap);
            if (bitmap != null) {
                bitmap = scaleToFit(bitmap);
                cropView.setImageBitmap(bitmap);
            } else {
                // A null decode is treated as a failed capture, which counts toward the retry
                // limit.
                handleCaptureError();
            }
        }

    }

    /**
     * isCheque is tested first, so the isVisitor flag (which defaults to true) has no effect on
     * cheque flows. A cheque with a file path is loaded, one without starts the camera, and
     * otherwise a visitor or customer picture is loaded.
     */
    private void loadImage() {
        if (isCheque && filePath != null) {
            loadFromFile();
        } else if (isCheque) {
            prepareCheque();
        } else if (isVisitor)
            loadVisitorPic();
        else
            loadCustomerPic();
    }

    void setTitleText(String title) {
        if (titleView != null)
            titleView.setText(title);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, such as the user backing out of the camera, closes this
        // activity without calling setResult, so the caller gets the default RESULT_CANCELED.
        if (requestCode == 1400) {
            captureMode = false;
            if (resultCode == RESULT_OK) {
                try {
                    // Exceptions while decoding the captured file go to handleCaptureError, which
                    // counts them and retries.
                    processCapturedImage();

                } catch (Exception e) {
                    handleCaptureError();
                    e.printStackTrace();
                }

            } else {

                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_crop);
        setupToolbar();
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cropView = (CropImageView) findViewById(R.id.civ);
        // getExtras() must be non-null here. isvisitor defaults to true and isCheque to false, so
        // an intent with neither extra gets the visitor flow.
        captureMode = getIntent().getExtras().getBoolean("capture", false);
        isVisitor = getIntent().getBooleanExtra("isvisitor", true);
        isCheque = getIntent().getBooleanExtra("isCheque", false);
        filePath = getIntent().getExtras().getString("fileAddress");
        // On recreation during a camera flow (a cheque without a file, or a customer picture), the
        // saved imageName points back to the file the camera was writing. That file is decoded
        // instead of starting a new capture, but only if it exists and the static hasImage is
        // false. Visitor and file-based flows simply reload.
        if (savedInstanceState != null && (isCheque && filePath == null || !isCheque && !isVisitor) && savedInstanceState.getString("imageName") != null) {
            imageName = savedInstanceState.getString("imageName");
            cropView.setCropMode(CropImageView.CropMode.RATIO_FREE);
            File captured = createImageFile();
            if (captured != null && captured.exists())
                processCapturedImage();
        } else
            loadImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can find the camera's output file if the activity is recreated
        // while the camera is open.
        outState.putString("imageName", imageName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1111 (accept), 1123 (rotate left) and 53 (rotate right) are matched in
        // onOptionsItemSelected; the third argument sets their order in the bar.
        menu.add(0, 1111, 960, R.string.accept).setIcon(R.drawable.ic_done_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 1123, 0, R.string.rotate).setIcon(R.drawable.ic_rotate_left_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 53, 10, R.string.rotate).setIcon(R.drawable.ic_rotate_right_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1123:
                cropView.rotateImage(CropImageView.RotateDirection.ROTATE_270D);
                break;
            case 53:
                cropView.rotateImage(CropImageView.RotateDirection.ROTATE_90D);
                break;
            case 1111:

                // Accept crops and saves, returns the saved path in "res" with RESULT_OK, and
                // finishes. On any failure it shows a toast and stays open with RESULT_CANCELED so
                // the user can try again.
                Bitmap croppedImage = null;
                String resPath = null;
                try {
                    croppedImage = cropView.getCroppedBitmap();
                } catch (Exception e) {
                    Toaster.makeText(getBaseContext(), "Error happend while trying handle pic", Toast.LENGTH_SHORT, -1).show();
                    e.printStackTrace();
                }
                if (croppedImage != null)
                    resPath = saveCroppedBitmap(croppedImage);
                if (resPath != null) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("res", resPath);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    Toaster.makeText(getBaseContext(), "Error on Saving Image ", Toast.LENGTH_SHORT, -1).show();
                    setResult(Activity.RESULT_CANCELED);
                }
                break;
            case android.R.id.home:
                finish();
                break;
        } // switch
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        if (titleView != null)
            titleView.setText(titleId);
    }

    public Uri createImageUri() {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", createImageFile());
        } else {
            imageUri = Uri.fromFile(createImageFile());
        }
        return imageUri;
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second samples by the largest
     * power of two that keeps both sides at or above the requested size. For a 3000x4000 file at
     * 480x840, scale goes 1→2 (1500/2000), 2→4 (750/1000), then stops because 3000/8 = 375 < 480.
     * Any exception returns null.
     */
    public static Bitmap decodeScaledBitmap(File f, int WIDTH, int HIGHT) {
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(
                        boundsStream,
                        null,
                        o);
            } finally {
                boundsStream.close();
            }
            //The new size we want to scale to
            final int REQUIRED_WIDTH = WIDTH;
            final int REQUIRED_HIGHT = HIGHT;
            //Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Both sides must still meet the minimum after halving, so the loop stops as soon as
            // either one would drop below it.
            while (o.outWidth / scale / 2 >= REQUIRED_WIDTH &&
                    o.outHeight / scale / 2 >= REQUIRED_HIGHT)
                scale *= 2;
            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream imageStream = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(
                        imageStream,
                        null,
                        o2);
            } finally {
                imageStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks where to write: a cheque with a file path overwrites that source file, a visitor
     * picture goes to PTCSFA/imageName on external storage, and other pictures go to
     * AppConfig.getImagesPath(). Writes a JPEG at quality 90 and returns the absolute path, or
     * null after logging a write failure.
     */
    private String saveCroppedBitmap(Bitmap croppedImage) {

        String res = null;


        String state = Environment.getExternalStorageDirectory().toString();
        File dir = new File(state + "/" + "PTCSFA" + "/");
        dir.mkdirs();

        File f = null;
        if (isCheque && filePath != null)
            f = new File(filePath);
        else if (isVisitor && imageName != null)
            f = new File(dir, imageName);
        else if (imageName != null)
            f = new File(AppConfig.getImagesPath(), imageName);
        // An existing file is deleted first so that the new JPEG replaces it.
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            res = f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.getErrorLogger().logError(e, e.getStackTrace(), "CropImageActivity.saveImage", 1);
        }
        return res;

    }

    /**
     * Fits the bitmap to a width of 480 if it is portrait, or a height of 840 otherwise, keeping
     * the aspect ratio with integer math. For example, 1000x2000 becomes 480x960, 2000x1000
     * becomes 1680x840, and a square becomes 840x840. Smaller images are scaled up.
     */
    private Bitmap scaleToFit(Bitmap bitmap) {
        int H;
        int W;
        if (bitmap.getWidth() < bitmap.getHeight()) {
            W = 480;
            H = (480 * bitmap.getHeight()) / bitmap.getWidth();
        } else {
            H = 840;
            W = (840 * bitmap.getWidth()) / bitmap.getHeight();
        }
        return Bitmap.createScaledBitmap(bitmap, W, H, true);
    }


}
