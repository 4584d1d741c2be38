/*
 * Handles the save dialog's accept button: writes the current page into the draft without
 * validation, then runs the location check and the save through confirmSave, passing a
 * LocationCallbackAdapter that repeats that call on each callback.
 */
package app.form;

import android.app.Activity;
import android.content.DialogInterface;

import ptc.sfa.new1.location.LocationCallback;

class SaveDialogListener implements DialogInterface.OnClickListener {

    final FormFillingActivity formActivity;
    final Activity activity;

    SaveDialogListener(FormFillingActivity formActivity, Activity activity) {
        this.formActivity = formActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        formActivity.savePage(false);
        LocationCallback f = new LocationCallbackAdapter(this, dialog);
        formActivity.confirmSave(dialog, f, activity);
    }
}
