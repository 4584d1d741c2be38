/*
 * Runs one sync at a time from the page's two buttons: sending through SyncLauncher.sendAll and
 * downloading through SyncLauncher.downloadAll. Each runs in an AsyncTask subclass that is also
 * the progress, error and result sink handed to SyncLauncher. Step, row and text callbacks become
 * publishProgress values, which showProgress tells apart by type and count on the UI thread. begin
 * and showResult bracket a run: they set and clear AppConstants.sleepFlag and disable and
 * re-enable the scroll view's controls. AppConfig.currentSession holds the running task in
 * between.
 */
package ptc.sfa.new1;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.ResultListener;
import welriDex.ErrorReporter;
import welriDex.SyncLauncher;

/**
 * The sync page of the main screen: sends the pending rows and downloads every table from the
 * company server, showing the table being worked on, the rows of its page and the outcome.
 */
public class UpdateFragment extends Fragment {

    public View contentView;
    /**
     * Kept so isBusy can refuse a second run while either task is running.
     */
    public AsyncTask<Boolean, Object, Boolean> loadTask;
    public AsyncTask<Void, Object, Boolean> saveTask;

    private ProgressBar stepProgress;
    private ProgressBar rowProgress;
    private TextView stepText;
    private TextView logText;
    private CheckBox fullDownload;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.update_page, container, false);
        stepProgress = contentView.findViewById(R.id.pbSyncSteps);
        rowProgress = contentView.findViewById(R.id.pbSyncRows);
        stepText = contentView.findViewById(R.id.tvSyncStep);
        logText = contentView.findViewById(R.id.tvSyncLog);
        fullDownload = contentView.findViewById(R.id.cbFullDownload);
        Button send = contentView.findViewById(R.id.btnSyncSend);
        Button download = contentView.findViewById(R.id.btnSyncDownload);
        // An empty value means no sync time is stored, so the log text stays empty.
        String last = AppHelper.getUserString("LastUpdateTime", "");
        if (!last.isEmpty()) {
            logText.setText(getString(R.string.b_last_sync, AppHelper.getDateHelper().toPersian(last)));
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSend();
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read when the button is pressed and passed as the task's only
                // parameter.
                startDownload(fullDownload.isChecked());
            }
        });
        return contentView;
    }

    public void setEnabledRecursive(ViewGroup group, boolean enabled) {
        if (group != null) {
            AppHelper.setEnabledRecursive(group, enabled);
        }
    }

    /**
     * Only RUNNING counts, so a task that has finished, been cancelled or never started lets a new
     * run begin.
     */
    private boolean isBusy() {
        return (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
                || (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    /** Shows the progress of the current step and of its rows; values come from the tasks. */
    private void showProgress(Object[] values) {
        // Updates that arrive after the fragment is detached are dropped, because its views no
        // longer belong to a screen.
        if (!isAdded() || values == null || values.length == 0) {
            return;
        }
        // onStep publishes three values and onResult publishes one, so a lone String only replaces
        // the step text.
        if (values[0] instanceof String) {
            stepText.setText((String) values[0]);
            if (values.length == 3) {
                stepProgress.setMax((Integer) values[2]);
                // The index is zero-based, so index 1 of 5 shows step 2 of 5. The row bar restarts
                // at 0 for each new step.
                stepProgress.setProgress((Integer) values[1] + 1);
                rowProgress.setProgress(0);
            }
        } else if (values[0] instanceof Integer && values.length == 2) {
            // A max of at least 1 keeps the bar valid when the total is 0.
            rowProgress.setMax(Math.max(1, (Integer) values[1]));
            rowProgress.setProgress((Integer) values[0]);
        }
    }

    private void showResult(boolean ok) {
        // The flag and the session are cleared before the isAdded check, so a run that ends after
        // the fragment is gone still releases them.
        AppConstants.sleepFlag = false;
        AppConfig.currentSession = null;
        if (!isAdded()) {
            return;
        }
        setEnabledRecursive((ViewGroup) contentView.findViewById(R.id.scrollView1), true);
        String message = ok ? getString(R.string.updatefinish)
                : (AppConfig.lastMessage == null || AppConfig.lastMessage.isEmpty() ? getString(R.string.update_err_fetching_data) : AppConfig.lastMessage);
        logText.setText(message);
        stepText.setText("");
    }

    private void begin() {
        // Runs before each task starts. Clearing lastMessage keeps showResult from showing a
        // message left over from an earlier run.
        AppConstants.sleepFlag = true;
        AppConfig.lastMessage = "";
        setEnabledRecursive((ViewGroup) contentView.findViewById(R.id.scrollView1), false);
        logText.setText("");
    }

    /**
     * Each task is its own progress listener, error reporter and result listener. Callbacks from
     * the background thread reach the UI through publishProgress, while the log calls write to the
     * error logger directly.
     */
    private abstract class SyncTask<P> extends AsyncTask<P, Object, Boolean> implements SyncLauncher.Progress, ErrorReporter, ResultListener {
        @Override
        public void onStep(String title, int index, int count) {
            publishProgress(title, index, count);
        }

        @Override
        public void onRows(int row, int total, int page) {
            // The page argument is dropped; two Integer values are what showProgress treats as row
            // progress.
            publishProgress(row, total);
        }

        @Override
        public void onResult(String text) {
            publishProgress(text);
        }

        @Override
        public void onIndexedResult(String text, int index) {
            // Empty indexed results are skipped, and the index is never shown.
            if (text != null && !text.isEmpty()) {
                publishProgress(text);
            }
        }

        @Override
        public void logMessage(String tag, String message) {
            AppHelper.getErrorLogger().insertText(message, "", tag, 0);
        }

        @Override
        public void logException(String message, StackTraceElement[] stackTrace, String tag) {
            AppHelper.getErrorLogger().insertLog(message, stackTrace, tag, 1);
        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread just before doInBackground; showResult clears it.
            AppConfig.currentSession = this;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            showProgress(values);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // A null result counts as failure.
            showResult(ok != null && ok);
        }

        @Override
        protected void onCancelled() {
            showResult(false);
        }
    }

    private void startDownload(boolean full) {
        if (isBusy()) {
            return;
        }
        begin();
        // The application context is captured, so the background work does not hold the fragment's
        // own context.
        final android.content.Context context = requireContext().getApplicationContext();
        loadTask = new SyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                return SyncLauncher.downloadAll(context, params[0], this, this);
            }
        }.execute(full);
    }

    private void startSend() {
        if (isBusy()) {
            return;
        }
        begin();
        final android.content.Context context = requireContext().getApplicationContext();
        saveTask = new SyncTask<Void>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return SyncLauncher.sendAll(context, this, this);
            }
        }.execute();
    }
}
