/*
 * Downloads the file at the first URL argument and saves it under the URL's last path segment. It
 * uses the app's external files folder, or its internal one when no external folder is available,
 * then hands the file to the system package installer. Progress goes through publishProgress to
 * the given dialog, which is shown at the start and dismissed when the task ends or is cancelled.
 * A failed download returns null and shows an error toast; a cancelled one only closes the dialog.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import ptc.sfa.enterprise.R;

/**
 * Downloads an APK (for example the barcode scanner) with the given progress dialog, then opens
 * the installer on it.
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, File> {
    private final Activity activity;
    private final ProgressDialog progressDialog;

    public ApkDownloadTask(Activity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            // The max is 100 because progress is published as a percentage.
            progressDialog.setMax(100);
            progressDialog.show();
        }
    }

    @Override
    protected File doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // This is -1 when the server sends no length. No progress is then published, and the
            // dialog stays in whatever mode it was shown in.
            int length = connection.getContentLength();
            File dir = activity.getExternalFilesDir(null);
            if (dir == null) {
                dir = activity.getFilesDir();
            }
            File file = new File(dir, Uri.parse(urls[0]).getLastPathSegment());
            try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    // Checked once per chunk, so a cancel stops the copy within one 8 KB read.
                    // Returning null here leads to onCancelled instead of onPostExecute.
                    if (isCancelled()) {
                        return null;
                    }
                    total += count;
                    if (length > 0) {
                        // total is a long, so total * 100 can't overflow for large files; e.g.
                        // 2,500,000 of 10,000,000 bytes gives 25.
                        publishProgress((int) (total * 100 / length));
                    }
                    output.write(buffer, 0, count);
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressDialog != null) {
            // Switches to a determinate bar on the first update, in case the dialog was set up as
            // indeterminate.
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (file == null) {
            Toast.makeText(activity, R.string.t_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // from Android 7 the installer is handed the file through the app's provider
        Uri apk = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file) : Uri.fromFile(file);
        // The read grant lets the installer open the provider's content URI; NEW_TASK starts the
        // installer in its own task.
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apk, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no app can take the intent, or starting it fails another way, the same error
            // toast is shown.
            activity.startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.t_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
