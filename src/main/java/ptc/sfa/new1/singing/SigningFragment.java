/*
 * Implements the view side of SigningContract. The presenter is set through setPresenter and
 * started on every onResume. Drawing on the pad turns the host activity's save button on or off.
 * saveSignature keeps a copy of the pad's bitmap in capturedImage, and getCapturedImage and
 * showCapturedImage read it until resetSignature clears it. Details that come before the views are
 * bound are held in pendingDetails and shown on the next onResume. The yes button of a confirming
 * message calls back into presenter.confirm.
 */
package ptc.sfa.new1.singing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import ptc.sfa.Tools.CanvasView;
import ptc.sfa.enterprise.R;

/**
 * The signing screen's view: shows the document details above a signature pad and carries out
 * what its presenter decides (undo/redo/clear, save, result).
 */
public class SigningFragment extends Fragment implements SigningContract.SigningView {

    /**
     * These fields are filled by ButterKnife in onCreateView and cleared by unbind in
     * onDestroyView, so the null checks below cover the time when no view exists.
     */
    @BindView(R.id.tv_customerName) TextView tvCustomerName;
    @BindView(R.id.tv_totalCount) TextView tvTotalCount;
    @BindView(R.id.tv_totalPrice) TextView tvTotalPrice;
    @BindView(R.id.tv_date) TextView tvDate;
    @BindView(R.id.tv_uniqueNumber) TextView tvUniqueNumber;
    @BindView(R.id.sign_view) CanvasView signView;
    @BindView(R.id.root_layer) LinearLayout rootLayout;
    @BindView(R.id.ll_details) LinearLayout llDetails;

    private SigningContract.SigningPresenter presenter;
    private Unbinder unbinder;
    private ProgressDialog progressDialog;
    private Bitmap capturedImage;
    /**
     * Holds the five showDetails arguments in parameter order: name, unique number, date, count,
     * price.
     */
    private String[] pendingDetails;

    public static SigningFragment newInstance() {
        return new SigningFragment();
    }

    @Override
    public void setPresenter(SigningContract.SigningPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signing, container, false);
        unbinder = ButterKnife.bind(this, root);
        signView.setOnChangeListener(new CanvasView.OnChangeListener() {
            @Override
            public void onDrawingChanged(CanvasView view) {
                // Save is allowed only while the pad has at least one stroke.
                setSaveEnabled(!view.isEmpty());
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume, not just the first one, and is skipped when no presenter has
        // been set yet.
        if (presenter != null)
            presenter.start();
        // Applies details that arrived while the views were unbound. showDetails then clears
        // pendingDetails, because the views now exist.
        if (pendingDetails != null) {
            String[] d = pendingDetails;
            showDetails(d[0], d[1], d[2], d[3], d[4]);
        }
    }

    @Override
    public void onDestroyView() {
        // The progress dialog is dismissed before the views go, so it does not outlive the
        // fragment's view.
        hideProgress();
        if (unbinder != null)
            unbinder.unbind();
        unbinder = null;
        super.onDestroyView();
    }

    @Override
    public void closeView() {
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.finish();
    }

    @Override
    public boolean isSignatureEmpty() {
        // A missing pad counts as empty, so after onDestroyView the presenter sees no signature to
        // save.
        return signView == null || signView.isEmpty();
    }

    @Override
    public Bitmap getSignatureBitmap() {
        return signView == null ? null : signView.getBitmap();
    }

    @Override
    public void saveSignature() {
        // Keeps whatever the pad returns at save time; this is null when the pad's view is gone.
        capturedImage = getSignatureBitmap();
    }

    @Override
    public void resetSignature() {
        capturedImage = null;
        if (signView != null)
            signView.clear();
    }

    /** Undoes the last stroke of the pad. */
    public void undo() {
        if (signView != null)
            signView.undo();
    }

    /** Redoes the last undone stroke of the pad. */
    public void redo() {
        if (signView != null)
            signView.redo();
    }

    @Override
    public void showCapturedImage() {
        // Nothing is shown until a signature has been saved, or when the fragment is detached.
        if (capturedImage == null || getActivity() == null)
            return;
        android.widget.ImageView iv = new android.widget.ImageView(getActivity());
        iv.setImageBitmap(capturedImage);
        new AlertDialog.Builder(getActivity()).setView(iv).setPositiveButton(R.string.btnOk, null).show();
    }

    @Override
    public Bitmap getCapturedImage() {
        return capturedImage;
    }

    @Override
    public void showDetails(String customerName, String uniqueNumber, String date, String productCount, String totalPrice) {
        // A null text view means the views are not bound, either before onCreateView or after
        // onDestroyView, so the values are parked until onResume.
        if (tvCustomerName == null) {
            pendingDetails = new String[]{customerName, uniqueNumber, date, productCount, totalPrice};
            return;
        }
        pendingDetails = null;
        tvCustomerName.setText(customerName);
        tvUniqueNumber.setText(uniqueNumber);
        tvDate.setText(date);
        tvTotalCount.setText(productCount);
        tvTotalPrice.setText(totalPrice);
        // The details block is hidden only when both name and unique number are null. For example,
        // (null, "15", ...) keeps it visible with an empty name.
        llDetails.setVisibility(customerName == null && uniqueNumber == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        if (getActivity() == null)
            return;
        // The save button belongs to the activity's layout, not to this fragment, so it is looked
        // up through the activity.
        View fab = getActivity().findViewById(R.id.fab_save);
        if (fab != null)
            fab.setEnabled(enabled);
    }

    @Override
    public void enableUndo() {
        // Makes the activity rebuild its options menu, so undo items can reflect the pad's new
        // state.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    @Override
    public void finishWithResult(Intent data) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        // Hands the presenter's data back to the caller as RESULT_OK before the activity closes.
        activity.setResult(android.app.Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void showProgress() {
        if (getActivity() == null)
            return;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.sign_saving));
        // Cannot be dismissed by back or an outside tap; only hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    public void showMessage(boolean cancelButton, String message) {
        if (getActivity() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message);
        // With cancelButton, "yes" calls presenter.confirm and "no" only closes the dialog;
        // without it, a single OK button only closes it.
        if (cancelButton) {
            builder.setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (presenter != null)
                        presenter.confirm();
                }
            }).setNegativeButton(R.string.btnno, null);
        } else {
            builder.setPositiveButton(R.string.btnOk, null);
        }
        builder.show();
    }
}
