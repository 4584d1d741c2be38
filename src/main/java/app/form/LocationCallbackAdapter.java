/*
 * Sends each location callback (start, location found or error) back to
 * FormFillingActivity.confirmSave with the stored dialog and this same adapter, so the location
 * check and the save are tried again; confirmSave decides whether saving goes ahead.
 */
package app.form;

import android.content.DialogInterface;
import android.location.Location;

import ptc.sfa.new1.location.LocationCallback;

class LocationCallbackAdapter implements LocationCallback {
    final SaveDialogListener listener;
    final DialogInterface dialog;

    LocationCallbackAdapter(SaveDialogListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onLocationFound(Location location) {
        listener.formActivity.confirmSave(dialog, this, listener.activity);
    }

    @Override
    public void onError(Throwable throwable) {
        listener.formActivity.confirmSave(dialog, this, listener.activity);
    }

    @Override
    public void onStart() {
        listener.formActivity.confirmSave(dialog, this, listener.activity);
    }
}
