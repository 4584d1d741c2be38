package welriDex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.logging.Logger;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;

/**
 * Shows the app's toasts, snackbars, progress and message dialogs in one place.
 * <p>
 * Toasts take a type after the duration: 1 success (green), -1 error (red), anything else plain.
 * Every dialog shown here is remembered (weakly), so {@link #dismissAll()} can close them when a
 * screen goes away; the one progress dialog is closed by hideLoading/hideProgress/dismissProgress/hide.
 */
public final class Toaster {
    /** Type of a toast that reports success. */
    public static final int TYPE_SUCCESS = 1;
    /** Type of a toast that reports an error. */
    public static final int TYPE_ERROR = -1;

    private static final List<WeakReference<Dialog>> dialogs = new ArrayList<>();
    private static WeakReference<Dialog> progress;

    /** Receives the text that the person typed into {@link #showInputDialog}. */
    public interface TextCallback {
        void onTextEntered(String text);
    }

    private Toaster() {
    }

    // ---- toasts ----

    /** A toast of the given duration (Toast.LENGTH_*) and type (1 success, -1 error, else plain); not shown yet. */
    public static Toast makeText(Context context, CharSequence text, int duration, int type) {
        Toast toast = Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null && view.getBackground() != null && (type == TYPE_SUCCESS || type == TYPE_ERROR)) {
            int color = type == TYPE_SUCCESS ? Color.rgb(46, 125, 50) : Color.rgb(198, 40, 40);
            view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return toast;
    }

    /** Same as {@link #makeText(Context, CharSequence, int, int)}. */
    public static Toast make(Context context, CharSequence text, int duration, int type) {
        return makeText(context, text, duration, type);
    }

    /** Same as {@link #makeText(Context, CharSequence, int, int)}. */
    public static Toast makeToast(Context context, CharSequence text, int duration, int type) {
        return makeText(context, text, duration, type);
    }

    /** Same as {@link #makeText(Context, CharSequence, int, int)}. */
    public static Toast makeCustomText(Context context, CharSequence text, int duration, int type) {
        return makeText(context, text, duration, type);
    }

    /** Same as {@link #makeText(Context, CharSequence, int, int)}. */
    public static Toast toast(Context context, CharSequence text, int duration, int type) {
        return makeText(context, text, duration, type);
    }

    /** Same as {@link #makeText(Context, CharSequence, int, int)}. */
    public static Toast show(Context context, CharSequence text, int duration, int type) {
        return makeText(context, text, duration, type);
    }

    /** Same as {@link #makeText(Context, CharSequence, int, int)}. */
    public static Toast showMessage(Context context, CharSequence text, int duration, int type) {
        return makeText(context, text, duration, type);
    }

    /** A short toast of the given type (1 success, -1 error, else plain); not shown yet. */
    public static Toast show(Context context, CharSequence text, int type) {
        return makeText(context, text, Toast.LENGTH_SHORT, type);
    }

    // ---- message dialogs ----

    /** A message with an OK button. */
    public static Dialog showMessage(Context context, CharSequence message) {
        return showMessage(context, message, (CharSequence) null);
    }

    /** A message with a title (none when empty) and an OK button. */
    public static Dialog showMessage(Context context, CharSequence message, CharSequence title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.btnOk, null);
        if (title != null && title.length() > 0)
            builder.setTitle(title);
        return showDialog(builder.create());
    }

    /** Same as {@link #showMessage(Context, CharSequence)}. */
    public static Dialog show(Context context, CharSequence message) {
        return showMessage(context, message);
    }

    /** Same as {@link #showMessage(Context, CharSequence)}. */
    public static Dialog alert(Context context, CharSequence message) {
        return showMessage(context, message);
    }

    /** A message whose OK button runs the listener (which may be null). */
    public static Dialog showAlert(Context context, CharSequence message, DialogInterface.OnClickListener onOk) {
        return showDialog(new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.btnOk, onOk)
                .create());
    }

    /** Asks for a line of text, starting from {@code text}; OK hands the new text to the callback. */
    public static Dialog showInputDialog(Context context, String text, final TextCallback callback) {
        final EditText input = new EditText(context);
        input.setText(text);
        if (text != null)
            input.setSelection(text.length());
        return showDialog(new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null)
                            callback.onTextEntered(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.btncancel, null)
                .create());
    }

    /** Tells that the location can't be had now (GPS off or no location permission). */
    public static Dialog showWarning(Activity activity) {
        return showMessage(activity, activity.getString(R.string.toaster_location_unavailable));
    }

    /** Suggests installing the offline maps app (MapsWithMe) from the market. */
    public static Dialog showMapsInstallDialog(final Activity activity) {
        return showDialog(new AlertDialog.Builder(activity)
                .setMessage(R.string.toaster_install_maps)
                .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.mapswithme.maps")));
                        } catch (Exception e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.mapswithme.maps")));
                        }
                    }
                })
                .setNegativeButton(R.string.btnno, null)
                .create());
    }

    // ---- dialogs ----

    /** Shows the dialog unless its screen is finishing, and remembers it for {@link #dismissAll()}. */
    public static <T extends Dialog> T showDialog(T dialog) {
        if (dialog == null)
            return null;
        Activity owner = ownerOf(dialog.getContext());
        if (owner != null && owner.isFinishing()) {
            Logger.warn("Toaster: dialog not shown, its screen is finishing");
            return dialog;
        }
        synchronized (dialogs) {
            dialogs.add(new WeakReference<Dialog>(dialog));
        }
        dialog.show();
        return dialog;
    }

    /** Same as {@link #showDialog(Dialog)}. */
    public static <T extends Dialog> T show(T dialog) {
        return showDialog(dialog);
    }

    /** Builds and shows the dialog. */
    public static AlertDialog show(AlertDialog.Builder builder) {
        return showDialog(builder.create());
    }

    /** Builds and shows the dialog. */
    public static AlertDialog showDialog(AlertDialog.Builder builder) {
        return showDialog(builder.create());
    }

    /** Same as {@link #showDialog(Dialog)}: a dialog whose buttons call back into the caller. */
    public static <T extends Dialog> T showCallbackDialog(T dialog) {
        return showDialog(dialog);
    }

    /** Builds and shows the dialog. */
    public static AlertDialog showCallbackDialog(AlertDialog.Builder builder) {
        return showDialog(builder.create());
    }

    /** Shows the given progress dialog as the current one. */
    public static ProgressDialog showProgressDialog(ProgressDialog dialog) {
        hideLoading();
        progress = new WeakReference<Dialog>(dialog);
        return showDialog(dialog);
    }

    /** Shows a "please wait" progress dialog over the activity. */
    @SuppressWarnings("deprecation")
    public static ProgressDialog showLoading(Activity activity, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.please_wait));
        dialog.setCancelable(cancelable);
        dialog.setIndeterminate(true);
        return showProgressDialog(dialog);
    }

    /** Same as {@link #showLoading(Activity, boolean)}. */
    public static ProgressDialog showProgress(Activity activity, boolean cancelable) {
        return showLoading(activity, cancelable);
    }

    /** Closes the current progress dialog, if any. */
    public static void hideLoading() {
        Dialog dialog = progress == null ? null : progress.get();
        progress = null;
        dismiss(dialog);
    }

    /** Same as {@link #hideLoading()}. */
    public static void hideProgress() {
        hideLoading();
    }

    /** Same as {@link #hideLoading()}. */
    public static void dismissProgress() {
        hideLoading();
    }

    /** Same as {@link #hideLoading()}. */
    public static void hide() {
        hideLoading();
    }

    /** Closes every dialog shown here that is still open. */
    public static void dismissAll() {
        List<WeakReference<Dialog>> copy;
        synchronized (dialogs) {
            copy = new ArrayList<>(dialogs);
            dialogs.clear();
        }
        for (WeakReference<Dialog> ref : copy)
            dismiss(ref.get());
        progress = null;
    }

    // ---- snackbars ----

    /** A snackbar on the view; not shown yet. */
    public static Snackbar makeSnackbar(View view, CharSequence text, int duration) {
        return Snackbar.make(view, text, duration);
    }

    /** Same as {@link #makeSnackbar(View, CharSequence, int)}. */
    public static Snackbar snackbar(View view, CharSequence text, int duration) {
        return makeSnackbar(view, text, duration);
    }

    /**
     * The lasting notice that the basket holds an order for all (delivery mode); null when there is
     * no view to hang it on. Not shown yet.
     */
    public static Snackbar makeSnackbar(Activity activity, View view) {
        if (activity == null || view == null)
            return null;
        return Snackbar.make(view, activity.getString(R.string.toaster_order_for_all), Snackbar.LENGTH_INDEFINITE);
    }

    // ---- trail ----

    /** Writes the activity that a person starts into the log trail. */
    public static void recordActivity(ActivityType type, long id) {
        Logger.info("Toaster: activity " + type + " (" + type.getCode() + ") id=" + id);
    }

    private static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing())
            return;
        Activity owner = ownerOf(dialog.getContext());
        if (owner != null && owner.isDestroyed())
            return;
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already detached.
            Logger.warn("Toaster: dismiss failed: " + e.getMessage());
        }
    }

    private static Activity ownerOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
