/*
 * Fetches a customer's statement on a background thread and hands the raw JSON array text to a
 * TasviehByBillActivity.LoadCallback on the UI thread. doInBackground sends a GET for
 * customerbill/{customerId} through the customer repository's sendRestRequest and unwraps the
 * reply: a bare array is returned as it is, a successful Status envelope yields its CallBackData,
 * and anything else sets errorMessage and returns null. onPostExecute closes the optional progress
 * dialog, then calls onLoaded or onError depending on whether a result came back.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.tasvieh.TasviehByBillActivity;

/**
 * Loads a customer's statement (the rows of ItemBalance: row, date, debtor, creditor, remaining,
 * memo) from the server (api/customerbill/{customerId}) and hands its JSON array to the callback,
 * or the server's message to onError.
 */
public class InvoiceLoadTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final int customerId;
    private final boolean showProgress;
    private final TasviehByBillActivity.LoadCallback callback;
    private ProgressDialog progressDialog;
    /**
     * Set only on the paths where doInBackground returns null, and read by onPostExecute to report
     * the failure.
     */
    private String errorMessage;

    public InvoiceLoadTask(Context context, int customerId, boolean showProgress, TasviehByBillActivity.LoadCallback callback) {
        this.context = context;
        this.customerId = customerId;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // The dialog needs a live Activity window, so with any other context, or a finishing
        // activity, the load runs without one.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            String response = ((BaseRepository) AppHelper.getCustomerJariTable()).sendRestRequest("", "customerbill/" + customerId, HttpMethod.get, false);
            if (TextUtils.isEmpty(response)) {
                errorMessage = context.getString(R.string.order_not_sent);
                return null;
            }
            String trimmed = response.trim();
            // A reply that already starts with [ is taken as the row list itself, with no
            // envelope.
            if (trimmed.startsWith("[")) {
                return trimmed;
            }
            JSONObject envelope = new JSONObject(trimmed);
            if (envelope.optBoolean("Status", false)) {
                // CallBackData is the rows, or an object holding them under "result".
                String data = envelope.optString("CallBackData", "[]").trim();
                if (data.startsWith("{")) {
                    JSONObject callBack = new JSONObject(data);
                    // For example, CallBackData {"result":[...]} yields the text of that array;
                    // without result the customerbill key is used, and [] when neither key is
                    // present.
                    data = callBack.has("result") ? callBack.getString("result") : callBack.optString("customerbill", "[]");
                }
                return data;
            }
            errorMessage = envelope.optString("MessageContent", context.getString(R.string.t_error));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception without a message falls back to the generic error string, so onError
            // never gets a null from this path.
            errorMessage = e.getMessage() == null ? context.getString(R.string.t_error) : e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        // The dialog is dismissed before this check, so it closes even when no callback was given.
        if (callback == null) {
            return;
        }
        if (result != null) {
            callback.onLoaded(result);
        } else {
            callback.onError(errorMessage);
        }
    }
}
