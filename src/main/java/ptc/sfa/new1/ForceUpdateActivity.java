/*
 * Sends the device's pending data to the server, then downloads and installs a required new APK.
 * onCreate fills pendingSendQueue and, one second later, calls sendNext. Each SendTask works on
 * the last queue entry in the background; onPostExecute removes that entry and calls sendNext
 * again. Once the queue is empty or AppConfig.retryCount is 401, verifyAllSent counts unsent rows.
 * If none remain and the code is accepted, startDownload enqueues the APK and pollDownloadRunnable
 * checks it every second until installApk opens the system installer, whose result closes the
 * activity.
 */
package ptc.sfa.new1;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import welriDex.ErrorReporter;
import welriDex.Toaster;
import app.base.BaseActivity;
import jalali.calendar.util.DateHelper;
import ptc.sfa.Tools.LoginSender;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.TripleIntListener;

public class ForceUpdateActivity extends BaseActivity{
    // progress bar
    ProgressBar downloadProgressBar;
    /**
     * Progress is shared between background callbacks and the UI runnables. progressPercent and
     * progressText are written by progressListener and shown by updateProgressRunnable.
     */
    long bytesSoFar;
    int progressPercent = 0;
    String progressText;
    double downloadPercent;
    LinearLayout progressLayout;
    DownloadManager downloadManager;
    long downloadId;
    String apkPath;

    /**
     * These hold the last error reported from a background send until the posted main-thread
     * runnable has written it to the error log and set them back to null.
     */
    String pendingMessage;
    String pendingDetail;
    StackTraceElement[] pendingStackTrace;

    TextView statusText;
    TextView allStatusText;
    ProgressBar indeterminateProgressBar;
    Handler progressHandler;
    boolean updateStarted;

    Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // updates progressbar (runs in ui thread)
            downloadProgressBar.setProgress(progressPercent);
            statusText.setText(progressText);
        }
    };

    String notSentSummary = "";

    Runnable pollDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            // checks download manager every second to check download progress
            boolean downloadFailed = true;
            // It starts as failed, so a query with no row for downloadId, or one that throws,
            // stops the polling and shows the error text.
            try {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);
                Cursor c = downloadManager.query(q);
                if (c.moveToFirst()) {
                    int index = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int sofarindex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    long totalsize=c.getInt(index);
                    bytesSoFar=c.getInt(sofarindex);
                    downloadFailed = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
                    // A total of -1 means the size is not known yet, and downloadPercent then
                    // keeps its previous value. Example: 5,000,000 of 20,000,000 bytes gives 25.0.
                    if(totalsize != -1 )
                        downloadPercent=((bytesSoFar*100.0)/totalsize);
                    final String output="Show progress start--"+" P:"+downloadPercent;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgressBar.setProgress((int)downloadPercent);
                        }
                    });
                }
                c.close();
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // Below 100 percent the runnable reposts itself one second later. At 100 it installs
            // without another poll, and a failure ends polling with only the error text.
            if(downloadFailed)
                allStatusText.setText(R.string.fd_error_happened);
            else if(downloadPercent<100)
                progressHandler.postDelayed(pollDownloadRunnable, 1000);
            else
                installApk();
        }
    };

    private Handler uiHandler = new Handler();


    /**
     * Called from background send threads; maxProgress must be non-zero. Example: progress 250 of
     * 500 at index 2 gives 50 percent and the text "2250/2500", because the index adds 1000 to
     * both numbers. The view update is posted to uiHandler.
     */
    TripleIntListener progressListener = new TripleIntListener() {
        @Override
        public void onValuesChanged(int progress, int maxProgress, int index) {
            // for import progress reporting
            progressPercent = progress * 100 / maxProgress;
            int displayProgress = progress + (index * 1000);
            int displayMaxProgress = maxProgress + (index * 1000);
            progressText = displayProgress + "/" + displayMaxProgress;
            uiHandler.post(updateProgressRunnable);
        }
    };


    /**
     * Passed to LoginSender and to the stores so failures in background work get logged. Each call
     * stores the values in the pending fields and posts the actual insert to the main thread,
     * which then clears them.
     */
    ErrorReporter resultCallback = new ErrorReporter() {
        @Override
        public void logMessage(final String message, final String detail) {
            // for errors from background send
            pendingMessage = message;
            pendingDetail = detail;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.getErrorLogger().insertText(message, "", detail, 0);
                    pendingMessage = null;
                    pendingDetail = null;
                }
            });
        }

        @Override
        public void logException(final String message, final StackTraceElement[] stackTrace, final String detail) {
            // for errors from background send
            pendingMessage = message;
            pendingDetail = detail;
            pendingStackTrace = stackTrace;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.getErrorLogger().insertLog(message, stackTrace, detail, 0);
                    pendingStackTrace = null;
                    pendingMessage = null;
                    pendingDetail = null;
                }
            });
        }
    };

    /**
     * Used as a stack: SendTask reads the last entry and onPostExecute removes it, so the entry
     * added last in onCreate is sent first.
     */
    private ArrayList<String> pendingSendQueue = new ArrayList<String>();

    /**
     * Either starts the next SendTask or, when the queue is empty or retryCount is 401, ends the
     * send phase. At the end the status shows lastMessage for 401 and the finished message
     * otherwise. A download is considered only when verifyAllSent finds nothing unsent and
     * retryCount is 0, 200, 201 or 905.
     */
    private void sendNext() {
        if (pendingSendQueue.size()==0|| AppConfig.retryCount==401) {
            if (AppConfig.retryCount == 401)
                allStatusText.setText(AppConfig.lastMessage);
            else
                allStatusText.setText(R.string.updatefinish);
            indeterminateProgressBar.setVisibility(View.INVISIBLE);
            notSentSummary = "";
            boolean allSent = verifyAllSent();
            if (allSent) {
                if (AppConfig.retryCount == 0 || AppConfig.retryCount == 200 || AppConfig.retryCount == 905 || AppConfig.retryCount == 201) {
                    allStatusText.setText(R.string.fd_donwloading_newVer);
                    // The session's extraKeyOne is the APK URL used by startDownload. Without a
                    // session or that value, the user is told to get the new version from the
                    // market instead.
                    if(AppHelper.getSessionStore().getCurrentSession()!=null&&AppHelper.getSessionStore().getCurrentSession().extraKeyOne!=null)
                         startDownload();


                    else{
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setMessage(R.string.d_download_new_ver_from_market)
                                .setPositiveButton(R.string.btnOk, null).setCancelable(false)
                                .create();
                        Toaster.show(alertDialog);
                    }


                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.fd_error_happened) + AppConfig.retryCount, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Shows the unsent item counts built by verifyAllSent; no download starts in this
                // case.
                Toaster.show(ForceUpdateActivity.this, notSentSummary);
            }
        } else {
            System.gc();
            new SendTask().execute();
        }
    }

    private void startDownload() {
        findViewById(R.id.lblheader).setVisibility(View.INVISIBLE);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AppHelper.getSessionStore().getCurrentSession().extraKeyOne));
        // The file name carries the stored apkVersion, so a file already at this path is taken as
        // downloaded and installed directly without a new request.
        apkPath = Environment.getExternalStorageDirectory() + "/" + "salesapp-" + AppHelper.getStringPref("apkVersion" , "") + ".apk";
        File apk = new File(apkPath);
        if (apk.exists()) {
            installApk();
        } else {

            request.setDestinationUri(Uri.fromFile(apk));
            downloadId = downloadManager.enqueue(request);

            progressLayout.setVisibility(View.VISIBLE);
            progressHandler = new Handler();
            downloadProgressBar.setMax(100);
            // The Handler is created here on the main thread, so pollDownloadRunnable and its view
            // updates run there. A bar maximum of 100 matches downloadPercent.
            progressHandler.postDelayed(pollDownloadRunnable, 1000L);
        }

    }

    private void installApk() {
            DateHelper d = new DateHelper();
            // A database backup named with the current formatted date is exported before the
            // installer opens.
            AppHelper.getReturnStore().exportDatabase(AppConfig.backupPath + "sfav" + d.formatNow());
            File apkFile = new File(apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From API 24 file URIs may not be passed to other apps, so a FileProvider content URI
            // with the package name plus ".provider" authority is used. The read-grant flag lets
            // the installer open it.
            intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile)
                    : Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Request code 1 is what onActivityResult matches to close this screen.
            startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the installer returns, the activity finishes. A cancel is passed back to the
        // caller as RESULT_CANCELED.
        if(requestCode == 1){
            if(resultCode == RESULT_CANCELED){
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending polls so pollDownloadRunnable does not run after the activity is
        // destroyed.
        if (progressHandler != null)
            progressHandler.removeCallbacks(pollDownloadRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly: the user must confirm leaving, and leaving
        // reports RESULT_CANCELED to the caller.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.force_update_message))
                .setPositiveButton(R.string.btnexit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setNegativeButton(R.string.btncancel, null)
                .setCancelable(true)
                .create();
        Toaster.show(alertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, since window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        // Entries are sent from the bottom up: Login first, then Settings, CustomerSend, TimeLog,
        // Orders and so on. "log" comes last and only when debug logging is on.
        if(AppConfig2.debugLogging)
            pendingSendQueue.add("log");
        pendingSendQueue.add("errorLog");

        pendingSendQueue.add("Activities");

        pendingSendQueue.add("Tasviehreceiveditems-update");
        pendingSendQueue.add("Tasviehheaders-send");

        pendingSendQueue.add("cfvupdate");
        pendingSendQueue.add("cfvsend");
        pendingSendQueue.add("Sendformdata");
        pendingSendQueue.add("Orders");
        pendingSendQueue.add("TimeLog");
        pendingSendQueue.add("CustomerSend");
        pendingSendQueue.add("Settings");
        pendingSendQueue.add("Login");
        statusText = (TextView)findViewById(R.id.lblshowstate);
        downloadProgressBar = (ProgressBar) findViewById(R.id.progressBar2);
        indeterminateProgressBar =(ProgressBar) findViewById(R.id.progressBar1);
        allStatusText = (TextView) findViewById(R.id.lblAllStatus);
        setFinishOnTouchOutside(false);
        progressLayout = (LinearLayout) findViewById(R.id.lnshowstate);
        // Reset so a status left from an earlier run does not decide whether the download starts.
        AppConfig.retryCount=0;
        indeterminateProgressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        progressLayout.setVisibility(View.INVISIBLE);
        // The first send begins one second after creation, on the main thread.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                 indeterminateProgressBar.setVisibility(View.VISIBLE);
                sendNext();
            }

        }, 1000);
    }

    public class SendTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params)
        {
            // Reads the last entry without removing it; onPostExecute does the removal. Entries
            // with no branch below, such as "Settings" or "errorLog", return null, which
            // onPostExecute treats as failed.
            String task = pendingSendQueue.get(pendingSendQueue.size() - 1);
            if(task.equals("Login")){
                boolean result = LoginSender.send(getApplicationContext(),resultCallback);
                return toResultString(result);
            }
            if(task.equals("Orders")){
                // Each branch attaches progressListener to its store before sending; every branch
                // but Orders also attaches resultCallback, so that store's errors reach the log.
                AppHelper.getReturnStore().importProgressListener = progressListener;
                return toResultString(AppHelper.getReturnStore().sendPendingData("orderinfo"));
            }
            if(task.equals("Activities")) {
                AppHelper.getWorkOrderStore().errorLogger = resultCallback;
                AppHelper.getWorkOrderStore().importProgressListener = progressListener;
                return toResultString(AppHelper.getWorkOrderStore().sendPendingData("activity"));
            }
            if(task.equals("TimeLog")) {
                AppHelper.getPreferenceStore().errorLogger = resultCallback;
                AppHelper.getPreferenceStore().importProgressListener = progressListener;
                return toResultString(AppHelper.getPreferenceStore().sendPendingData("GPSSent"));
            }
            if(task.equals("CustomerSend")){
                AppHelper.getOrderFieldStore().errorLogger = resultCallback;
                AppHelper.getOrderFieldStore().importProgressListener = progressListener;
                return toResultString(AppHelper.getOrderFieldStore().sendPendingData("customers"));
            }
            if(task.equals("Sendformdata")){
                AppHelper.getOrderStore().errorLogger = resultCallback;
                AppHelper.getOrderStore().importProgressListener = progressListener;
                return toResultString(AppHelper.getOrderStore().sendPendingData("formdata"));
            }
            if(task.equals("cfvsend")){
                AppHelper.getCustomerFieldStore().errorLogger = resultCallback;
                AppHelper.getCustomerFieldStore().importProgressListener = progressListener;
                return toResultString(AppHelper.getCustomerFieldStore().sendPendingData("customfields/cfvalue"));
            }
            // Update custom field
            if(task.equals("cfvupdate")){
                AppHelper.getCustomerFieldStore().errorLogger = resultCallback;
                AppHelper.getCustomerFieldStore().importProgressListener = progressListener;
                // Unlike cfvsend, this calls sendDataToServer on the same endpoint.
                return toResultString(AppHelper.getCustomerFieldStore().sendDataToServer("customfields/cfvalue"));
            }
            return null;
        }


        private String toResultString(boolean result) {
            return result ? "done" : "failed";
        }


        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String status = getString(R.string.update_sending);
            // Builds the label for the entry about to be sent. Login replaces the whole text, and
            // entries with no case show only the sending prefix.
            String task = pendingSendQueue.get(pendingSendQueue.size()-1);
                status += " ";
                if (task.equals("Orders")) {
                    status += getString(R.string.orders);
                } else if (task.equals("Activities")) {
                    status += getString(R.string.activities);
                } else if (task.equals("Login")) {
                    status = getString(R.string.Loading_logingin);
                } else if (task.equals("TimeLog")) {
                    status += getString(R.string.update_visit_path);
                } else if (task.equals("CustomerSend")) {
                    status += getString(R.string.customers);
                } else if (task.equals("Sendformdata")) {
                    status += getString(R.string.update_form_builder);
                } else if (task.equals("cfvsend")) {
                    status += getString(R.string.update_cfv);
                }else if (task.equals("cfvupdate")) {
                    status += getString(R.string.update_cfv);
                }

            allStatusText.setText(status);
        }

        @Override
        protected void onPostExecute(String result) {
            boolean canceled = isCancelled();
            System.out.println("Canceled:"+canceled);
            // A null result, from an entry with no branch in doInBackground, counts as failed.
            if (result == null)
                result = "failed";

            // A canceled task or an already empty queue ends the chain here, since sendNext is not
            // called.
            if (!canceled && pendingSendQueue.size()!=0) {
                // Removes the entry just processed. A failure of Login, Orders, TimeLog,
                // Activities, CustomerSend, Sendformdata, cfvsend or cfvupdate clears the rest of
                // the queue. A failed entry of any other name, such as Settings or errorLog, just
                // moves on.
                String task = pendingSendQueue.remove(pendingSendQueue.size() - 1);
                if (task.equals("Login") && result.equals("failed"))
                    pendingSendQueue.clear();
                //if login failed, do not try to send other data
                if (task.equals("Orders")) {
                    if (result.equals("failed")) {
                        pendingSendQueue.clear();
                    }
                } else if (task.equals("TimeLog")) {
                    if (result.equals("failed")) {
                        pendingSendQueue.clear();
                    }
                } else if (task.equals("Activities")) {
                    if (result.equals("failed")) {
                        pendingSendQueue.clear();
                    }
                } else if (task.equals("CustomerSend")) {
                    if (result.equals("failed")) {
                        pendingSendQueue.clear();
                    }
                } else if (task.equals("Sendformdata")) {
                    if (result.equals("failed")) {
                        pendingSendQueue.clear();
                    }
                } else if (task.equals("cfvsend")|| task.equals("cfvupdate")) {
                    if (result.equals("failed")) {
                        pendingSendQueue.clear();
                    }
                }
                // With a cleared queue this goes straight to the final branch of sendNext, which
                // still checks verifyAllSent and may start the download.
                sendNext();
            }
        }
    }
    /**
     * Collects the unsent counts of orders, activities, customers and visited-path points into
     * notSentSummary, and returns true only when all four are zero. Example: 3 unsent orders and 2
     * unsent customers give "3" plus the order text and "2" plus the customer text, trimmed and
     * followed by the cancel-sending text.
     */
    public boolean verifyAllSent() {
        notSentSummary = "";
        int notSentOrders = AppHelper.getReturnStore().getCountNotSent();
        int notSentActivities = AppHelper.getWorkOrderStore().verifyChecksum();
        int notSentCustomers = AppHelper.getOrderFieldStore().countUnsent();
        int notSentVisitedPath = AppHelper.getPreferenceStore().computeChecksum();

        if (notSentOrders != 0) {
            notSentSummary += notSentOrders + getString(R.string.fd_notSent_order);
        }
        if (notSentActivities != 0) {
           notSentSummary += notSentActivities + getString(R.string.fd_notSent_activity);
        }
        if (notSentCustomers != 0)
            notSentSummary += notSentCustomers + getString(R.string.fd_notSent_customer);
        if (notSentVisitedPath != 0)
            notSentSummary += notSentVisitedPath + getString(R.string.fd_notSent_location);
        if (notSentSummary.isEmpty())
            return true;
        else {
            // drop the trailing separator of the last item
            notSentSummary = notSentSummary.substring(0, notSentSummary.length() - 2);
            notSentSummary += " " + getString(R.string.fd_notSent_cancel_sending_items);
            return false;
        }
    }
}
