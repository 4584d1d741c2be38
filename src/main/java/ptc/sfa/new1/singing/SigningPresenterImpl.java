/*
 * Presenter for the signature screen, driving a SigningFragment it registers itself with. start
 * fills the header and sets whether Save is enabled. save checks the pad, lets the view store the
 * drawing, then calls confirm. confirm writes the bitmap under AppConfig.getImagesPath(), records
 * it for orders and invoices, and hands the file path back through the view. undo, redo and clear
 * are passed straight to the view.
 */
package ptc.sfa.new1.singing;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.form.FormFillingActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.ExitRecord;

/**
 * Signing logic: shows the document's details, relays undo/redo/clear to the pad, and on save
 * writes the signature as a PNG file. For an order or invoice the file is also recorded as an
 * order-signature activity of the document; the screen then returns RESULT_OK with the file path.
 */
public class SigningPresenterImpl implements SigningContract.SigningPresenter {

    private final SigningFragment view;
    private final int refId;
    private final int signType;
    private final CustomerAddress customer;
    private final String uniqueNumber;
    private final String finalPrice;

    public SigningPresenterImpl(SigningFragment view, int refId, int signType, CustomerAddress customer,
                                String uniqueNumber, String finalPrice) {
        this.view = view;
        this.refId = refId;
        this.signType = signType;
        this.customer = customer;
        this.uniqueNumber = uniqueNumber;
        this.finalPrice = finalPrice;
        // Every field is assigned before the presenter is handed to the view.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // The name slot is filled with the customer's street; a null customer gives a null name.
        String name = customer == null ? null : customer.street;
        // Uses a US locale so the digits stay ASCII whatever the device language.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        // The date is converted only for Persian, and only when imageLoader is set. The conversion
        // gets a timestamp with seconds; if it throws, the Gregorian text is kept.
        if (AppHelper.isPersian() && AppHelper.imageLoader != null) {
            try {
                date = AppHelper.convertDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view.showDetails(name, uniqueNumber, date, "", finalPrice);
        // Save starts disabled when the pad has no strokes yet.
        view.setSaveEnabled(!view.isSignatureEmpty());
    }

    @Override
    public void goBack() {
        view.closeView();
    }

    @Override
    public void save() {
        // An empty pad stops here with a message, and nothing is written.
        if (view.isSignatureEmpty()) {
            view.showMessage(false, AppHelper.getString(R.string.sign_empty));
            return;
        }
        // saveSignature runs first so that confirm finds the captured image.
        view.saveSignature();
        confirm();
    }

    /** Writes the captured signature and ends the screen with its path. */
    @Override
    public void confirm() {
        Bitmap bitmap = view.getCapturedImage();
        // Falls back to the pad's own bitmap. If both are null, confirm returns without showing
        // progress or closing the screen.
        if (bitmap == null)
            bitmap = view.getSignatureBitmap();
        if (bitmap == null)
            return;
        view.showProgress();
        try {
            File dir = new File(AppConfig.getImagesPath());
            // The mkdirs result is not checked. A folder that could not be made makes
            // FileOutputStream throw, which the IOException handler below turns into the error
            // message.
            if (!dir.exists())
                dir.mkdirs();
            // For example, signType 2 and refId 15 give SIGN_2_15_<millis>.png, so repeated saves
            // of one document get distinct names.
            File file = new File(dir, "SIGN_" + signType + "_" + refId + "_" + System.currentTimeMillis() + ".png");
            // The stream is closed before the path is recorded or returned.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (signType == SigningActivity.TYPE_ORDER || signType == SigningActivity.TYPE_INVOICE) {
                // A null customer is recorded with counter 0, and a null unique number as "".
                ExitRecord record = new ExitRecord(refId, customer == null ? 0 : customer.counter,
                        ActivityType.orderSignature.getCode(), uniqueNumber == null ? "" : uniqueNumber);
                record.pictureName = file.getAbsolutePath();
                AppHelper.getWorkOrderStore().insertActivity(record);
            }
            view.hideProgress();
            // Besides the file path, the result carries idRef and type so the caller can tell
            // which document was signed.
            view.finishWithResult(FormFillingActivity.createFileResultIntent(file.getAbsolutePath())
                    .putExtra("idRef", refId).putExtra("type", signType));
        } catch (IOException e) {
            view.hideProgress();
            view.showMessage(false, AppHelper.getString(R.string.err_saving_pic));
        }
    }

    @Override
    public void undo() {
        view.undo();
    }

    @Override
    public void redo() {
        view.redo();
    }

    @Override
    public void clear() {
        view.resetSignature();
    }
}
