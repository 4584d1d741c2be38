/*
 * Runs one HTTP call on a background thread and reports its outcome to a Listener on the main
 * thread. onPreExecute may show a blocking progress dialog. doInBackground builds the URL from the
 * stored server address plus path, attaches the session cookie, sends any body, and turns the
 * response into a message string while setting the ok flag. onPostExecute closes the dialog and
 * uses ok to pick onSuccess or onError, then calls onComplete. Apart from the returned message, ok
 * is the only state passed from the background step to the result step.
 */
package ptc.sfa.new1.Classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ptc.sfa.enterprise.R;

/**
 * One REST call to the company server outside the table sync: the address is the user's
 * "ServerAddress" setting plus the given path, the session cookie of the logged-in user is sent,
 * and a body (if any) goes form-encoded as Data=. The server's envelope decides the outcome:
 * Status true gives onSuccess(MessageContent), anything else onError(message); onComplete runs
 * after either.
 */
public class ApiRequest extends AsyncTask<Void, Void, String> {

    /** HTTP verb of the request. */
    public enum Method { GET, POST, PUT, DELETE }

    /** Results, delivered on the main thread. */
    public interface Listener {
        void onComplete();

        void onError(String message);

        void onSuccess(String message);
    }

    private final Context context;
    private final String path;
    private final String body;
    private final Method method;
    private final boolean showProgress;
    private final Listener listener;
    /**
     * Set only when the dialog was actually shown; null means there is nothing to dismiss.
     */
    private ProgressDialog progress;
    /**
     * Written by doInBackground and read by onPostExecute; it is true only for a response in the
     * accepted range whose envelope has Status true.
     */
    private boolean ok;

    public ApiRequest(Context context, String path, String body, Method method, boolean showProgress, Listener listener) {
        this.context = context;
        this.path = path;
        this.body = body;
        this.method = method;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress && context != null) {
            try {
                // The dialog is indeterminate and not cancelable, so the user can't close it
                // before the call ends. If showing it throws, the error is logged and the call
                // goes on without a dialog.
                progress = ProgressDialog.show(context, null, context.getString(R.string.d2_please_wait), true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            String server = AppHelper.getStringPref("ServerAddress", "");
            URL url = new URL(server + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            String cookie = sessionCookie();
            if (!TextUtils.isEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // A GET never sends a body, even when one is given. Otherwise the body becomes the
            // URL-encoded value of a single Data field, e.g. {"a":1} goes out as
            // Data=%7B%22a%22%3A1%7D.
            if (body != null && method != Method.GET) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("Data=" + URLEncoder.encode(body, "UTF-8")).getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // From 400 on, the server's text comes from the error stream, which may be null; hence
            // the empty-string fallback below.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : read(in);
            // Outside the accepted range, ErrorMessageMapper builds the message from the status
            // code, reason phrase and body, and that message reaches onError.
            if (code < 200 || code > 300) {
                ok = false;
                return new ErrorMessageMapper().buildErrorMessage(code, connection.getResponseMessage(), false, text);
            }
            // A response in range must be a JSON object. If it is not, the JSONException falls
            // into the catch below and is reported as a connection error.
            JSONObject envelope = new JSONObject(text);
            ok = envelope.optBoolean("Status", false);
            return envelope.optString("MessageContent", "");
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
            // Without a context, the exception's own text becomes the error message.
            return context != null ? context.getString(R.string.update_err_connecting) : e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String message) {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a listener, the result is dropped once the dialog is closed.
        if (listener == null) {
            return;
        }
        if (ok) {
            listener.onSuccess(message);
        } else {
            listener.onError(message);
        }
        // Runs after either callback, so code placed here sees the outcome already delivered.
        listener.onComplete();
    }

    /** SessionString of the logged-in user, kept in SessionInfo.server. */
    private static String sessionCookie() {
        try {
            // Any failure to read or parse the saved login gives an empty cookie, and the request
            // then goes out without a Cookie header.
            SessionInfo session = SessionInfo.fromJson(AppHelper.getStringPref("userlogin", ""));
            return session != null ? session.server : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // Reads in 4 KB chunks until the stream ends, keeping the whole body in memory. It decodes
        // as UTF-8 only at the end, so multibyte characters split across chunks stay intact.
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
