/*
 * Starts a background download of an update package and closes at once. It reads the "url" and
 * "version" extras, removes any earlier salesapp.apk from the public download folder, and gives
 * the system DownloadManager a request for that same path with a visible notification. An empty
 * URL is logged and the activity finishes without downloading. Any exception is logged and the
 * activity stays open on its layout instead.
 */
package ptc.sfa.new1;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;

public class Downlaodactivity extends BaseActivity {
    DownloadManager downloadManager;
    long downloadId;
    static boolean flag;
    BroadcastReceiver completeReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extras are read outside the try block, so a missing extras bundle is not caught by
        // the handler below. A null "url" extra fails at the equals check inside the try block and
        // is logged there.
        final String settingUrl = getIntent().getExtras().getString("url");
        final String verString = getIntent().getExtras().getString("version");
        try{
            String apkPath = Environment.getExternalStoragePublicDirectory("download").getAbsolutePath() + "/salesapp.apk";
            File apk = new File(apkPath);
            // Deleting first keeps the new download from meeting an older copy at the same
            // destination.
            if (apk.exists()) {
                apk.delete();
            }
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (settingUrl.equals("")) {
                AppHelper.getErrorLogger().insertLog(" download actrivity  url is emty ", null, "Custom msg---" + settingUrl + "---" + verString, 0);
                finish();
            } else {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(settingUrl));
                request.setDestinationUri(Uri.fromFile(apk));
                request.setDescription(getString(R.string.downloading) + verString);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setShowRunningNotification(true);
                // The request stays with the system service after finish(), so the download goes
                // on once this activity is gone.
                downloadId = manager.enqueue(request);
                finish();
            }
        }catch (Exception ex){
            AppHelper.getErrorLogger().insertLog(ex.getMessage(), ex.getStackTrace(), "download activity oncreate ---" + settingUrl + "---" + verString, 0);
            // On failure the activity is not finished; it shows its own layout and stays open.
            setContentView(R.layout.activity_downlaodactivity);
        }
    }
    @Override
    protected void onPause() {
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        if (completeReceiver != null)

        {
            unregisterReceiver(completeReceiver);
        }
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        super.onResume();
    }
}
