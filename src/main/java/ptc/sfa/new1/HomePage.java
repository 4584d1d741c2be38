/*
 * Login screen that takes a user name and password, asks for the runtime permissions it needs, and
 * logs in on a background task against the session store. On a successful login it downloads the
 * config and then opens the user page. At start it compares the stored last version with the
 * installed version code. When they differ and dropping on update is on, it shows the location
 * terms and then the change log, and the change log's result may start DataSyncTask, which backs
 * up the databases, recreates the tables and resets preferences. Otherwise it tries auto login,
 * which may first ask for a lock pattern. The fields lockVerified, loginAfterPermission and
 * dialogShowing, plus AppConfig.isDebugMode, decide which path onActivityResult,
 * onRequestPermissionsResult and autoLogin take.
 */
package ptc.sfa.new1;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorlevik.changelog.ChangeLogActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import welriDex.DatabaseHelper;
import welriDex.ErrorReporter;
import welriDex.Toaster;
import app.base.BaseActivity;
import jalali.calendar.util.DateHelper;
import app.db.BackupDbHelper;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.VerifyLockPatternActivity;
import ptc.sfa.new1.Classes.SessionInfo;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.access.AccessChecker;

/**
 * Also acts as the click listener for the trial, privacy policy and connection-check text views,
 * dispatched by view id in onClick.
 */
public class HomePage extends BaseActivity implements View.OnClickListener {
	EditText userNameField, passwordField;
	ImageView logoImage;
	SessionInfo currentUser;
	TextView versionInfoView, privacyPolicyView, checkConnectionView, trialAppView;
	androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
	FloatingActionButton loginButton;
	RelativeLayout.LayoutParams buttonLayoutParams;
	SwitchCompat saveLoginSwitch, forceDeliverySwitch;
	Spinner languageSpinner;
	/**
	 * Spinner positions index this array. Position 0 matches stored Lang "fa", 1 matches "MyEn"
	 * and 2 matches "ar" in setupLanguageSpinner, and applyLanguage receives the same position.
	 */
	String[] languageNames = { "فارسی", "English", "العربی" };
	/**
	 * Matched against requestCode in onActivityResult. The force update activity uses the literal
	 * code 2 instead.
	 */
	int lockRequestCode = 1111, changeLogRequestCode = 2233;
	Context appContext = this;
	/**
	 * lockVerified becomes true only when the lock pattern activity returns RESULT_OK, and it is
	 * passed to the user page as the "lock__" extra. dialogShowing stops the drop dialogs from
	 * stacking.
	 */
	boolean dropPending = false, lockPending = false, lockVerified = false, changeLogShown = false, dialogShowing = false;
	/**
	 * Hold the latest entry passed to logCallback until the posted runnable has written it to the
	 * error logger.
	 */
	String pendingMessage, pendingTag;
	StackTraceElement[] pendingElements;
	int versionCode = 0;
	String versionName = "";
	final char keyChar = 'a';
	/**
	 * Created while the activity is constructed, so runnables posted by logCallback run on the
	 * main thread even when the error is reported from a background sync.
	 */
	private Handler handler = new Handler();
	/**
	 * Resets local data. An argument of true also clears the stored user and keeps only the server
	 * address and language. An argument of false first saves a set of display, printing and image
	 * preferences and restores them after the clear.
	 */
	private class DataSyncTask extends AsyncTask<Boolean, Void, Void> {
		SessionInfo user;

		@Override
		protected void onPostExecute(Void result) {
            try {Toaster.dismissAll();} catch (Exception e){e.printStackTrace();}
            // After the reset, logs in right away if both fields are still filled. Otherwise only
            // the login button is restored.
            if (!TextUtils.isEmpty(userNameField.getText().toString()) && !TextUtils.isEmpty(passwordField.getText().toString()))
				HomePage.this.runLogin();
            else
                resetLoginButton();
            // The user snapshot taken in onPreExecute is saved before the background step can
            // clear it, so it survives even the full reset.
            if (user != null)
                AppHelper.putUserString("userlogin", user.toString());
            try {Toaster.dismissAll();} catch (Exception e){e.printStackTrace();}
			// Runs after either branch, so a lock pattern or a stored sales-area login can still
			// apply after the reset.
			autoLogin();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
            try {Toaster.dismissAll();} catch (Exception e){e.printStackTrace();}
			// Read on the main thread before doInBackground runs, because the true branch of
			// doInBackground clears the stored user.
			user = AppHelper.getSessionStore().getUser();
            Toaster.showLoading(HomePage.this, false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Boolean... arg0) {
			try {
				// A failure while moving images is only printed, so the backup and reset steps
				// still run.
				moveImagesToCache();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			currentUser = AppHelper.getSessionStore().getUser();
			/******** BACKUP DATABASES ********/
			String lastVersion = AppHelper.getStringPref("LastVersion", "");
			// Normalises a null preference to "", so the backup name still starts with "-".
			lastVersion = TextUtils.isEmpty(lastVersion) ? "" : lastVersion;
			DateHelper date = new DateHelper();
			String dateStamp = date.getDateTimeString();
			// Builds the backup file suffix from the last version, then "-", then the date-time
			// string with each space turned into "-". For example, last version "510" and
			// date-time "D T" give "510-D-T", which is stored as "sfav510-D-T".
			dateStamp = lastVersion + "-" + dateStamp.replace(" ", "-");
			AppHelper.getReturnStore().exportDatabase(AppConfig.backupPath + "sfav" + dateStamp);
			AppHelper.getCrashReporterStore().backupTo(AppConfig.backupPath + "sfalogdb" + dateStamp);
			AppHelper.getCrashReporterStore().backupTo(AppConfig.backupPath + "sfalogdb" + dateStamp);

            /**************************************
             *************** DROP ***************
             **************************************/
			String ServerAddress = AppHelper.getStringPref("ServerAddress", "");
			// Clears the request flag so a later return from the change log does not start another
			// reset.
			AppHelper.putUserBoolean("DropAndCreateRequest", false);
            
			// Recreates the tables of the main and the backup database, then re-initialises the
			// modules before any preference is rewritten.
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
			SQLiteDatabase database = null;
			databaseHelper.createAllTables(database);
            BackupDbHelper backupHelper = BackupDbHelper.getInstance(getApplicationContext());
            backupHelper.createAllTables(database);
            AppHelper.initializeModules();
			String lang = AppHelper.getStringPref("Lang", "fa");
			// The argument is the first boolean passed to execute, so execute must always receive
			// at least one value.
			if (!arg0[0])	{
				boolean productSearch = AppHelper.getPrefBoolean("pref_product_search", false);
				String v = AppHelper.getStringPref("ViewType", "0");
				String srtOrder = AppHelper.getStringPref("sortorder", "Name");
				boolean filter = AppHelper.getUserBoolean("byBrand_filter", false);
                // Forced to true on API 16 and lower, whatever the stored value is.
                boolean oldVw = AppHelper.getPrefBoolean("pref_product_view_type", true) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN;
				boolean locNotif = AppHelper.isLocationNotificationEnabled();
				boolean fcChecked = AppHelper.getPrefBoolean("pref_capture_factor", false);
				boolean autoExit = AppHelper.getPrefBoolean("pref_auto_exit", true);
				boolean unit = AppHelper.getPrefBoolean("pref_unit", false);
				boolean lock = AppHelper.getPrefBoolean("pref_lock", false);
				boolean zip = AppHelper.getPrefBoolean("pref_zip", false);
				String printer =  AppHelper.getPrefString("pref_printer", "3");
				boolean scale_image = AppHelper.getPrefBoolean("pref_image_scale", true);
				boolean resolution_image = AppHelper.getPrefBoolean("pref_image_thumb", true);

				// Both preference stores are wiped here. Each value read above is then written
				// back one by one, so a preference that is not copied here is lost.
				AppHelper.clearUserPrefs();
				AppHelper.clearDefaultPrefs();

				AppHelper.putUserString("ServerAddress", ServerAddress.replace("/2.9", "5"));
				AppHelper.putPrefBoolean("pref_product_search", productSearch);
				AppHelper.putUserString("ViewType", v);
				AppHelper.putUserString("sortorder", srtOrder);
				AppHelper.putUserBoolean("byBrand_filter", filter);
				AppHelper.putPrefBoolean("pref_product_view_type", oldVw);
				AppHelper.putPrefBoolean("pref_update_location_notification", locNotif);
				AppHelper.putPrefBoolean("pref_capture_factor", fcChecked);
				AppHelper.putPrefBoolean("pref_auto_exit", autoExit);
				AppHelper.putPrefBoolean("pref_unit", unit);
				AppHelper.putPrefBoolean("pref_lock", lock);
				AppHelper.putStringPref("pref_printer", printer);
				AppHelper.putPrefBoolean("pref_zip",zip);
				AppHelper.putPrefBoolean("pref_image_scale",scale_image);
				AppHelper.putPrefBoolean("pref_image_thumb",resolution_image);

			} else {
				AppHelper.clearUserPrefs();
				AppHelper.clearDefaultPrefs();
				AppHelper.getSessionStore().clearUser();
				AppHelper.putUserString("ServerAddress", ServerAddress.replace("/2.9", "5"));
			}

			// These three writes come after both branches, so Lang, ServerAddress and LastVersion
			// are the final values whichever branch ran.
			AppHelper.putUserString("Lang", lang);
			AppHelper.putUserString("ServerAddress", ServerAddress);
			// Storing the current version code makes checkAppVersion see no version change on the
			// next start.
			AppHelper.putUserString("LastVersion", String.valueOf(versionCode));
			AppHelper.initContext(getBaseContext());
			return null;
		}
	}

	private String loadConfig() {
		// Installs logCallback before the download so that sync errors reach the error logger
		// through the main-thread handler.
		AppHelper.getSyncService().errorReporter = logCallback;
		boolean result = AppHelper.getSyncService().download(true, "config");
		// Returns "done" on success or AppConfig.lastMessage on failure. LoginTask.onPostExecute
		// treats only "done" as a successful login.
		return statusMessage(result);
	}

	private void setupClickListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs in this order: field check, permission check, then user check.
				// checkPermissions returns false while it asks for permissions, and
				// onRequestPermissionsResult clicks this button again once every permission is
				// granted. A user name that differs from the last one asks before dropping data
				// instead of logging in.
				if (validateFields()) {
					if (checkPermissions()) {
						if (hasDifferentUser()) {
							confirmDropData();
						} else {
							new LoginTask().execute();
						}
					}
				}
			}
		});

		logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the same flag that autoLogin and goToUserPage use before opening the
				// connection checker.
				AppConfig.isDebugMode = true;
				startActivity(new Intent(getBaseContext(), InternetCheckerActivity.class));
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			loginButton.setOnHoverListener(new View.OnHoverListener() {
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public boolean onHover(View v, MotionEvent ev) {
					final int action = ev.getAction();
					switch (action) {
					case MotionEvent.ACTION_HOVER_ENTER:
						// The hover tint signals readiness: tc_pressed when both fields have
						// non-blank text, orange when either one is blank, and tc on exit.
						if (passwordField.getText().toString().trim().length() != 0 && userNameField.getText().toString().trim().length() != 0) {
							loginButton.setBackgroundTintList(ContextCompat.getColorStateList(HomePage.this, R.color.tc_pressed));
						} else {
							loginButton.setBackgroundTintList(ContextCompat.getColorStateList(HomePage.this, R.color.orange));
						}
						break;
					case MotionEvent.ACTION_HOVER_EXIT:
						loginButton.setBackgroundTintList(ContextCompat.getColorStateList(HomePage.this, R.color.tc));
						break;
					}
					// Returning false leaves the hover event unconsumed, so the button's default
					// handling still runs.
					return false;
				}
			});
			loginButton.setHovered(true);
		}
	}

	private void setupLanguageSpinner() {
		languageSpinner.setAdapter(new LanguageAdapter());

		// Any other stored Lang value leaves the spinner on its default position 0.
		if (AppHelper.getStringPref("Lang", "fa").equals("fa")) {
			languageSpinner.setSelection(0);
		} else if (AppHelper.getStringPref("Lang", "fa").equals("MyEn")) {
			languageSpinner.setSelection(1);
		} else if (AppHelper.getStringPref("Lang", "fa").equals("ar")) {
			languageSpinner.setSelection(2);
		}		
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				IorderApplication.applyLanguage(languageSpinner.getSelectedItemPosition(), getBaseContext());
                ((TextView) findViewById(R.id.login_desc)).setText(R.string.loginPageDesc);
				// The first callback comes from the initial selection and only applies the
				// language and sets the flag. Every later selection restarts the app so the whole
				// UI reloads in the new language.
				if (languageInitialized) {
					try {restartApp(HomePage.this, null);} catch (Exception e) {e.printStackTrace();}
				}
				languageInitialized = true;
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		// Applies the language for the current selection right away, without waiting for the first
		// spinner callback.
		IorderApplication.applyLanguage(languageSpinner.getSelectedItemPosition(), getBaseContext());
	}

	private boolean hasDifferentUser() {
		final String lastUserID = AppHelper.getStringPref("LastUserID", "");
		final String currentUserID = userNameField.getText().toString();
		// Compares case-insensitively, so "User1" and "user1" count as the same user. If no user
		// has logged in before (empty LastUserID), it never reports a different user.
		return !TextUtils.isEmpty(lastUserID) && !lastUserID.toLowerCase().equals(currentUserID.toLowerCase());
	}

	private boolean checkAppVersion() {
		String lastVersion = AppHelper.getStringPref("LastVersion", "");
		// Saves the previous version as an int, with 0 meaning there was no previous version,
		// before the installed version is read below.
		if (lastVersion.equals(""))
			AppHelper.putUserInt("app_previous_ver", 0);
		else
			AppHelper.putUserInt("app_previous_ver", Integer.valueOf(lastVersion));
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pInfo.versionCode;
			versionName = pInfo.versionName;
			AppHelper.putUserString("versionname", versionName);
			AppConfig.saveVersion(versionCode);
			versionInfoView.setText("Version " + versionName + ":  " + versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Returns true only when a previous version is stored, it differs from the installed code
		// and MustDropOnUpdate is "1" (the default). For example, "510" against code 512 gives
		// true, and a first install with "" gives false.
		if (!TextUtils.isEmpty(lastVersion) && !lastVersion.equals(String.valueOf(versionCode)) && AppHelper.getStringPref("MustDropOnUpdate", "1").equals("1")) {
			AppHelper.putUserString("LastVersionForSettings", AppHelper.getStringPref("LastVersion", ""));
			return true;
		}
		return false;
	}

	private void afterLoginCheck() {
        resetLoginButton();
		// Clears session data before the user page is opened, and only once the sender is ready.
		AppHelper.clearSessionData();
		if (AppHelper.ensureSenderReady(this, false)) {
			goToUserPage();
		}
	}

	private void runLogin() {
		LoginTask lt = new LoginTask();
		lt.execute();
	}

	/**
	 * Runs the network login. Field values are copied in onPreExecute, doInBackground returns
	 * "done" or a message, and onPostExecute picks the screen or dialog that follows.
	 */
	private class LoginTask extends AsyncTask<String, Integer, String> {
		String username, password;
		boolean saveLogin = false;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("Username", username));
			nameValuePairs.add(new BasicNameValuePair("Password", password));
			String msg;
			// Logs in again each time the returned user's serial gives a new server address. For
			// example, with stored "X/" and serial "Y", "Y/" is stored and the login repeats; the
			// next round returns "Y" again, which equals the stored value, so the loop stops.
			// Response code 905 and any result other than "1" also stop it.
			do {
				msg = AppHelper.getSessionStore().login(nameValuePairs, saveLogin, false);
				if (AppConfig.getLastResponseCode() == 905) {
					break;
				}
				if (msg != null && msg.equals("1")) {
					String address = AppHelper.getSessionStore().getUser().serial;
					// follow the server address handed back at login until it no longer changes
					if (address != null && !TextUtils.isEmpty(address) && !AppHelper.getStringPref("ServerAddress", "").equals(addTrailingSlash(address)) && !address.equals("null")) {
						AppHelper.putUserString("ServerAddress", addTrailingSlash(address));
					} else {
						break;
					}
				} else {
					break;
				}
			} while (true);
			// Result mapping: "1" without 905 returns the config download status. Any other
			// non-empty value except "-1" is returned as the message. A null or empty value
			// returns AppConfig.lastMessage. Everything else falls through to the generic
			// connection error.
			if (msg != null && !msg.equals("")) {
				if (msg.equals("1") && (AppConfig.getLastResponseCode() != 905)) {
					// Named after the visitor id so that moveImagesToCache leaves this file where
					// it is.
					File vImage = new File(AppConfig.getBasePath() + "vis-" + AppHelper.getSessionStore().getVisitorId() + ".jpg");
					// versionModule is used as the image download URL, but only when it is set and
					// is not the text "null".
					if (!TextUtils.isEmpty(AppHelper.getSessionStore().getUser().versionModule) && !AppHelper.getSessionStore().getUser().versionModule.equals("null")) {
						InputStream input = null;
						OutputStream output = null;
						HttpURLConnection conection = null;
						try {
							URL url = new URL(AppHelper.getSessionStore().getUser().versionModule);
							conection = (HttpURLConnection) url.openConnection();
							conection.connect();

							// input stream to read file - with 8k buffer
							input = new BufferedInputStream(conection.getInputStream(), 8192);

							// Output stream to write file
							output = new FileOutputStream(vImage.getAbsolutePath());

							// Copies the image in 1 KB chunks. A failure is only printed, and the
							// login still goes on to load the config.
							byte data[] = new byte[1024];

							int count;
							while ((count = input.read(data)) != -1) {
								// writing data to file
								output.write(data, 0, count);
							}

 							// flushing output
							output.flush();

							// closing streams
							output.close();
							input.close();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (output != null) try { output.close(); } catch (IOException e) { e.printStackTrace(); }
							if (input != null) try { input.close(); } catch (IOException e) { e.printStackTrace(); }
							if (conection != null) conection.disconnect();
						}
					}
					// Progress value 2 switches the dialog text and button icon to the
					// settings-loading stage before loadConfig runs.
					publishProgress(new Integer[] { 2 });
					return loadConfig();
				} else if (msg != null && !msg.equals("-1")) {
					return msg;
				}
			} else {
				return AppConfig.lastMessage;
			}
			return getString(R.string.h_err_conecting);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            try {Toaster.dismissAll();} catch (Exception e){e.printStackTrace();}
			// The switch and field values are read here on the main thread because doInBackground
			// must not touch views.
			AppHelper.putUserBoolean("PREF_FORCE_TO_BE_DELIVERY", forceDeliverySwitch.isChecked());
			progressDialog = new ProgressDialog(HomePage.this);
			progressDialog.setMessage(AppHelper.toSpannable(getString(R.string.Loading_logingin)));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			username = userNameField.getText().toString();
			password = passwordField.getText().toString();
			saveLogin = saveLoginSwitch.isChecked();
			Toaster.showProgressDialog(progressDialog);
			centerLoginButton();
			AppHelper.initContext(getBaseContext());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setMessage(AppHelper.getSpannableString(R.string.loading_setting));
			loginButton.setImageResource(R.drawable.ic_settings_24dp_w);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
			// Two response codes open their own dialogs before any permission or result check, and
			// each of them leaves the user on this screen.
			if (AppConfig.getLastResponseCode() == AppConfig.PERMISSION_REQUEST_CODE) {
				try {
					AppUtils.showBackDialog(HomePage.this, false);
					resetLoginButton();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (AppConfig.getLastResponseCode() == AppConfig.SECOND_REQUEST_CODE) {
				try {
					AppUtils.showAutoTimeDialog(HomePage.this, false);
					resetLoginButton();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// When permissions are still missing, checkPermissions has already asked for them.
				// loginAfterPermission records whether the login itself succeeded, so that
				// onRequestPermissionsResult can call onLoginSuccess instead of logging in again.
				if (!checkPermissions()) {
					if (AppConfig.getLastResponseCode() != 905) {
						if (result != null && result.equals("done"))
							loginAfterPermission = true;
						else
							loginAfterPermission = false;
					}
                    resetLoginButton();
				} else {
					if (AppConfig.getLastResponseCode() != 905) {
						if (result != null && result.equals("done")) {
							Bundle bundle = new Bundle();
							bundle.putString("userName", username);
							// Logs an analytics "login" event that carries the user name.
							FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("login", bundle);
							HomePage.this.onLoginSuccess();
						} else {
							try {Toaster.showMessage(HomePage.this, result);} catch (Exception e) {e.printStackTrace();}
                            resetLoginButton();
						}
					} else {
						// Response code 905 leads to the force update screen whatever the result
						// string is.
						openForceUpdate();
					}
				}
			}
		}
	}
	private String statusMessage(boolean status) {
		if (status) {
			// "done" is the success marker that LoginTask.onPostExecute compares against.
			return "done";
		} else {
			return AppConfig.lastMessage;
		}
	}

	private boolean checkExpiration() {
		DateHelper dateHelper = AppHelper.dateHelper;
		currentUser = AppHelper.getSessionStore().getUser();
		AppHelper.getSyncService();
        // A value of 0 or one that cannot be parsed turns the offline limit off. For example, with
        // a limit of 72 and 80 hours since the user's lastDate, it shows a message, clears the
        // password, expires the session and returns false.
        int maxHrs = AppUtils.parseIntOrZero(AppConfig2.maxOfflineHours.toString());
        if (maxHrs > 0) {
            String resHrs = DateHelper.hoursBetween(currentUser.lastDate,
                    dateHelper.getCurrentDate());
            int hrs = AppUtils.parseIntOrZero(resHrs);
            if (hrs <= maxHrs)
                return true;
            else {
                Toaster.showMessage(this, getString(R.string.expired_offline_time));
                passwordField.setText("");
                AppHelper.getSessionStore().expireSession();
                return false;
            }
        }
        return true;
    }

    private void autoLogin() {
        // The lock pattern comes first, unless isDebugMode is set or the lock is already verified.
        // Its result comes back in onActivityResult, which calls this method again.
        if (AppHelper.getPrefBoolean("pref_lock", false) && !AppConfig.isDebugMode && !lockVerified) {
            startActivityForResult(new Intent(getBaseContext(), VerifyLockPatternActivity.class)
                    , lockRequestCode);
        } else if (AppHelper.getSessionStore().getUser() != null
                && AppHelper.getSessionStore().getUser().salesArea != null
                && AppHelper.getSessionStore().getUser().salesArea.equals("1")) {
            // A stored user whose salesArea is "1" turns saving on and fills the fields only when
            // the user name is empty, so typed text is never overwritten.
            saveLoginSwitch.setChecked(true);
            if (!TextUtils.isEmpty(AppHelper.getSessionStore().getUser().userId) && saveLoginSwitch.isChecked()) {
                if (userNameField == null || userNameField.getText() == null || userNameField.getText().length() <= 0) {
                    userNameField.setText(AppHelper.getSessionStore().getUser().userId);
                    passwordField.setText(AppHelper.getSessionStore().getUser().userPassword);
                }
                // Goes on to the user page only if isDebugMode is set and the session has not
                // expired. An intent without the "login" extra counts as true. In every other case
                // the flag and isUserpagebacked are cleared.
                if (AppConfig.isDebugMode && checkExpiration()) {
                    AppHelper.setDrawerShowing(false);
                    if (AppHelper.ensureSenderReady(this, false)) {
                        if (getIntent().getBooleanExtra("login", true))
                            goToUserPage();
                    }
                } else {
                    AppConfig.isDebugMode = false;
                    AppHelper.putUserString("isUserpagebacked", "0");
                }
            }
        }
    }

	private boolean validateFields() {
		// Trimming means a value made only of spaces counts as empty. The user name is checked
		// first, so only the first empty field gets focus.
		if (userNameField.getText().toString().trim().length() == 0) {
			Toaster.makeToast(getBaseContext(), getString(R.string.home_fill_fields), 0, -1).show();
			userNameField.requestFocus();
			return false;
		}
		if (passwordField.getText().toString().trim().length() == 0) {
			Toaster.makeToast(getBaseContext(), getString(R.string.home_fill_fields), 0, -1).show();
			passwordField.requestFocus();
			return false;
		}
		return true;
	}

	private boolean checkPermissions() {
		// Below API 23 permissions are granted at install, so there is nothing to ask for.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		ArrayList<String> permissions = new ArrayList<>();
		boolean result = true;
		// Both location permissions are requested together if either one is missing.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			result = false;
		}
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			result = false;
		}
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.CAMERA);
			result = false;
		}
        AppHelper.getSyncService();
		// Audio recording is required only when the config turns it on.
		if (AppConfig2.recordAudioEnabled && appContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.RECORD_AUDIO);
			result = false;
		}
		if (permissions.size() > 0) {
			String params[] = new String[permissions.size()];
			for (int i = 0; i < permissions.size(); i++) {
				params[i] = permissions.get(i);
			}
			// Asks for every missing permission in a single dialog. onRequestPermissionsResult
			// handles the answer without checking this request code.
			requestPermissions(params, 2040);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A verified pattern sets isDebugMode and runs autoLogin again. A failed or cancelled
		// pattern closes the screen.
		if (requestCode == lockRequestCode) {
			if (resultCode == RESULT_OK) {
				lockVerified = true;
				lockPending = false;
				AppConfig.isDebugMode = true;
				autoLogin();
			} else {
				lockVerified = false;
				finish();
			}
		}
		// A return from the change log either runs the full reset, if a drop was requested, or
		// continues with auto login.
		if (requestCode == changeLogRequestCode) {
			if (AppHelper.getUserBoolean("DropAndCreateRequest", false)) {
				new DataSyncTask().execute(true);
			} else {
				autoLogin();
			}
		} else if (requestCode == 2 && resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean result = true;
		// The first denied permission shows the settings snackbar and stops. An empty grantResults
		// array leaves result true.
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				result = false;
				showPermissionSnackbar();
				break;
			}
		}
		if (result) {
			// If the login has not run yet, it is retried by clicking the button. If it already
			// succeeded before permissions were granted, it goes straight to onLoginSuccess.
			if (!loginAfterPermission)
				loginButton.performClick();
			else
				onLoginSuccess();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		AppHelper.setForeground(true);
    }

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
		// The language is applied again on every resume, using the current spinner position.
		IorderApplication.applyLanguage(languageSpinner.getSelectedItemPosition(), getBaseContext());
	}

    /**
     * Must run before setupLanguageSpinner and setupClickListeners, which use these fields.
     */
    private void bindViews() {
		logoImage = (ImageView) findViewById(R.id.imageView1);
		versionInfoView = (TextView) findViewById(R.id.lblVersionInfo);
		saveLoginSwitch = (SwitchCompat) findViewById(R.id.chksave);
        forceDeliverySwitch = (SwitchCompat) findViewById(R.id.switch_force_delivery);
		languageSpinner = (Spinner) findViewById(R.id.splang);
		loginButton = (FloatingActionButton) findViewById(R.id.btnLogin);
		userNameField = (EditText) findViewById(R.id.editText1);
		passwordField = (EditText) findViewById(R.id.editText2);
		userNameField.setTypeface(null);
		passwordField.setTypeface(null);
		versionInfoView.setTypeface(null);
		privacyPolicyView = (TextView) findViewById(R.id.tv_privacyPolicy);
		trialAppView = (TextView) findViewById(R.id.tv_trial_app);
		trialAppView.setOnClickListener(this);
		checkConnectionView = (TextView) findViewById(R.id.tv_checkConnection);
		privacyPolicyView.setOnClickListener(this);
		checkConnectionView.setOnClickListener(this);
		privacyPolicyView.setTypeface(null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_trial_app:
				openDemoRequest();
				break;
			case R.id.tv_privacyPolicy:
				openPrivacyPolicy();
				break;
			case R.id.tv_checkConnection:
				// The connection check reuses the logo's click action.
				logoImage.performClick();
				break;
			default:
				break;
		}
	}

	private void centerLoginButton() {
		buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Applies the centered layout 50 ms later on a new main-thread handler rather than at
		// once.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loginButton.setLayoutParams(buttonLayoutParams);
			}
		}, 50);
	}

	private void openDemoRequest() {
		try {
			// Tries the in-app viewer first and opens the system browser if it throws.
			WikiLoader wikiLoader = new WikiLoader(this);
			wikiLoader.prepare("https://www.iorder.app/demorequest/");
			wikiLoader.show("https://www.iorder.app/demorequest/");
		} catch (Exception e1) {
			e1.printStackTrace();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.iorder.app/demorequest/"));
			startActivity(browserIntent);
		}
	}

	private void openPrivacyPolicy() {
		try {
			WikiLoader wikiLoader = new WikiLoader(this);
            String url = getString(R.string.privacy_policy_link);
			wikiLoader.prepare(url);
			wikiLoader.show(url);
		} catch (Exception e1) {
			e1.printStackTrace();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
			startActivity(browserIntent);
		}
	}
	/**
	 * Keeps the spinner's first, automatic selection callback from restarting the app.
	 */
	private boolean languageInitialized = false;

	private void onLoginSuccess() {
        // The toast, the done icon and the page change happen only if the sender is ready.
        // Otherwise the user only sees the login button reset.
        AppConfig.isFirstRun = true;
		resetLoginButton();
		if (AppHelper.ensureSenderReady(this, false)) {
			AppHelper.clearSessionData();
			AppHelper.getAddressStore().reload();
            resetLoginButton();

			Toaster.makeToast(getBaseContext(), getString(R.string.Loginsuccess), 0, 1).show();
			loginButton.setImageResource(R.drawable.ic_done_24dp_w);
			goToUserPage();
		}
	}
	private void resetLoginButton() {
        // Undoes the login state: enables the button, stops its animation, shows the send icon and
        // centers it again 50 ms later.
        loginButton.setEnabled(true);
        loginButton.clearAnimation();
		loginButton.setImageResource(R.drawable.ic_send_24dp_w);
		buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loginButton.setLayoutParams(buttonLayoutParams);
			}
		}, 50);
	}
	private void resetGooglePlayCheck() {
        AppHelper.putUserBoolean("checkedGooglePlay", false);
    }
	private void saveLastLogin() {
		// LastUserID is read by hasDifferentUser on the next login, and LastVersion by
		// checkAppVersion on the next start.
		AppHelper.putUserString("LastVersion", String.valueOf(versionCode));
		AppHelper.putUserString("LastUserID", userNameField.getText().toString());
	}

	private void showLocationTerms() {
        // The terms are shown only once. Both paths open the change log with changeLogRequestCode,
        // so onActivityResult continues the start flow.
        if (!AppHelper.getUserBoolean("pref_shown_location_terms", false)) {
			Toaster.showDialog(new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(R.string.important)
                    .setMessage(R.string.msg_5_18_0_new_location)
                    .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            AppHelper.putUserBoolean("pref_shown_location_terms", true);
                            startActivityForResult(
                                    new Intent(HomePage.this, ChangeLogActivity.class),
                                    changeLogRequestCode);
                            resetGooglePlayCheck();
						}
                    })
				    .create());
		} else {
            startActivityForResult(new Intent(this, ChangeLogActivity.class), changeLogRequestCode);
			resetGooglePlayCheck();
		}
	}
	private void confirmDropData() {
		// Ignored while a drop dialog is marked as showing.
		if (dialogShowing)
			return; 
		if (!dialogShowing) {
			AccessChecker.showDropDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogShowing = false;
					// The full reset also clears the stored user. The reset task then logs in with
					// the typed fields if both are filled.
					new DataSyncTask().execute(true);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogShowing = false;
				}
			}, false);
		}
	}
	private void confirmDropOrExit() {
		if (dialogShowing)
			return;
		if (!dialogShowing) {
			AccessChecker.showDropDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogShowing = false;
					// Keeps the selected preferences. Declining closes the screen instead of only
					// closing the dialog.
					new DataSyncTask().execute(false);
				}
			}, (new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogShowing = false;
					finish();
				}
			}), true);
		}
	}

	private void playIntroAnimations() {
		// Loads four animations and runs them on the intro views: the slide-ins on the switch, the
		// spinner and their labels, the fade on the version block and the rotation on the login
		// button.
		Animation rotate = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate_btnlogin);
		Animation slideInRight = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_right_light);
		Animation slideInLeft = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_left_light);
		Animation fadeIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in_long);
		saveLoginSwitch.startAnimation(slideInLeft);
		languageSpinner.startAnimation(slideInLeft);
		findViewById(R.id.txtsavelogin).startAnimation(slideInRight);
		findViewById(R.id.txtlang).startAnimation(slideInRight);
		findViewById(R.id.rl_version).startAnimation(fadeIn);
		findViewById(R.id.btnLogin).startAnimation(rotate);
	}

	private void goToUserPage() {
		// Nothing happens when the offline session has expired. Otherwise isUserpagebacked is set
		// to "1", which makes the next onCreate set isDebugMode, and this screen finishes so that
		// Back does not return to it.
		if (checkExpiration()) {
			saveLastLogin();
			AppConfig.isDebugMode = true;
			AppHelper.putUserString("isUserpagebacked", "1");
			Intent commonIntent = new Intent(getBaseContext(), UserPagenew.class);
            AppHelper.setDrawerShowing(false);
			commonIntent.putExtra("lock__", lockVerified);
			startActivity(commonIntent);
			finish();
		}
	}

	private String addTrailingSlash(String address) {
		// "abc" becomes "abc/", and "abc/" stays unchanged. LoginTask uses this to compare
		// addresses in a single form.
		if (!address.endsWith("/"))
			address += "/";
		return address;
	}

	public void openForceUpdate() {
		// Setting salesArea to "0" stops autoLogin from reusing the stored login. A cancelled
		// update (request code 2) closes this screen.
		AppHelper.getSessionStore().getUser().salesArea = "0";
		startActivityForResult(new Intent(getBaseContext(), ForceUpdateActivity.class), 2);
	}

	private void showPermissionSnackbar() {
		// Shown until dismissed. Its action opens the app details settings page for the fixed
		// package name so the user can grant the permissions there.
		Toaster.makeSnackbar(loginButton, getString(R.string.confirm_permission_msg), Snackbar.LENGTH_INDEFINITE)
				.setAction(R.string.title_activity_settings, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:ptc.sfa.enterprise")));
			}
		}).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppHelper.noOp();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
        final String addr = AppHelper.getStringPref("ServerAddress", null);
        // isDebugMode is true only when the user page was the last screen reached, and autoLogin
        // relies on it to open the user page again.
        AppConfig.isDebugMode = AppHelper.getStringPref("isUserpagebacked", "0").equals("1");
		lockVerified = false;
        if (getIntent().getExtras() != null) {
            final Bundle extras = getIntent().getExtras() ;
            // An intent carrying "finishhh" closes the screen at once, before any view is bound.
            if (extras.getBoolean("finishhh", false)) {
				finish();
				return;
            }
        }
		bindViews();
		setupLanguageSpinner();
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// The keyboard's Go action on the password field runs the same path as tapping
				// login.
				if (i == EditorInfo.IME_ACTION_GO) {
					loginButton.performClick();
				}
				return false;
			}
		});
		setupClickListeners();
        // A version change starts the terms and change log flow, whose result continues in
        // onActivityResult. Otherwise auto login runs right away.
        if (checkAppVersion()) {
			if (!changeLogShown)
				showLocationTerms();
        } else {
            dropPending = false;
            autoLogin();
        }
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Converts pixels to dp and truncates. For example, 1080 px at density 2.75 gives 392.7,
        // which is stored as 392.
        float density = this.getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;

        AppHelper.screenWidth = (int) dpWidth;
        AppHelper.screenHeight = (int) dpHeight;

        AppHelper.setDisplayWidth(getWindowManager().getDefaultDisplay().getWidth());
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // A false "required_permission" extra shows the permission snackbar. A missing extra
            // counts as true.
            if (!bundle.getBoolean("required_permission", true)) {
                showPermissionSnackbar();
            }
        }
        if (addr == null) {
            AppHelper.putUserString("ServerAddress",  getString(R.string.server_def_address));
        } else {
            try {
                // move stored addresses of older API versions to /5/
                String newAddr = addr;
                if (newAddr.indexOf("/4/5/") > -1)
                    newAddr = newAddr.replace("/4/5/","/5/");
                if (newAddr.indexOf("/2.11/") > -1)
                    newAddr = newAddr.replace("/2.11/","/5/");
                if (newAddr.indexOf("/2.9/") > -1)
                    newAddr = newAddr.replace("/2.9/","/5/");
                if (newAddr.indexOf("/3/") > -1)
                    newAddr = newAddr.replace("/3/","/5/");
                if (newAddr.indexOf("/4/") > -1)
                    newAddr = newAddr.replace("/4/","/5/");
                AppHelper.putUserString("ServerAddress", newAddr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		// Rewrites the stored location notification flag with the value AppHelper currently
		// reports.
		AppHelper.putPrefBoolean("pref_update_location_notification", AppHelper.isLocationNotificationEnabled());
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
		// With the lock on, clearing isUserpagebacked keeps the next start from opening the user
		// page without asking for the pattern again.
		if (AppHelper.getPrefBoolean("pref_lock", false)) {
			AppHelper.putUserString("isUserpagebacked", "0");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

	@Override
	public void onPause() {
		// Closes any toaster messages when the screen pauses.
		super.onPause();
		try {Toaster.dismissAll();} catch (Exception e) {e.printStackTrace();}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Puts the login button back in its idle state whenever the screen stops.
		resetLoginButton();
	}

	private ProgressDialog progressDialog;

	/**
	 * May be called off the main thread during sync. Each call records the entry and posts the
	 * write to the error logger on the main-thread handler, then clears the pending fields.
	 */
	ErrorReporter logCallback = new ErrorReporter() {
		@Override
		public void logMessage(final String m, final String title) {
			pendingMessage = m;
			pendingTag = title;
			handler.post(new Runnable() {

				@Override
				public void run() {
					AppHelper.getErrorLogger().insertText(m, "", title, 0);
					pendingMessage = null;
					pendingTag = null;
				}
			});

		}

		@Override
		public void logException(final String p, final StackTraceElement[] el, final String type) {
			pendingMessage = p;
			pendingTag = type;
			pendingElements = el;
			handler.post(new Runnable() {

				@Override
				public void run() {
					AppHelper.getErrorLogger().insertLog(p, el, type, 0);
					pendingElements = null;
					pendingMessage = null;
					pendingTag = null;
				}
			});
		}
	};

	/**
	 * Set by LoginTask when permissions are missing. It records whether the login itself returned
	 * "done".
	 */
	boolean loginAfterPermission = false;

	public static void restartApp(Context context, Intent intent) {
		Intent mStartActivity = new Intent(context, HomePage.class);
		// Starts a fresh HomePage in a new task, passing the given intent as the "KEY" extra,
		// finishes the caller and then ends the process with status 0.
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mStartActivity.putExtra("KEY", intent);
		context.startActivity(mStartActivity);
		if (context instanceof Activity)
			((Activity) context).finish();
		Runtime.getRuntime().exit(0);
	}

    private void moveImagesToCache() {
        // Moves every .jpg and .png file (matched case-insensitively) from the base path to the
        // images path, except the visitor's own image.
        File fileList = new File(AppConfig.getBasePath());
        if (fileList.exists()) {
            File[] files = fileList.listFiles();
            for (int j = 0; j < files.length; j++) {
                String fileName = files[j].getName();
                if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".png")) {
                    if (!fileName.equals("vis-" + AppHelper.getSessionStore().getVisitorId() + ".jpg"))
						moveFile(AppConfig.getBasePath(), fileName, AppConfig.getImagesPath());
                }
            }
        }
    }

    private void moveFile(String inputPath, String inputFile, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        // Copies in 1 KB chunks and deletes the source only after the copy has been flushed and
        // closed. Any exception is swallowed, so a failed move leaves the source file in place.
        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
            // delete the original file
            new File(inputPath + inputFile).delete();
        } catch (Exception e) {
        }
    }

	private String statusText(boolean result) {
		// Unlike statusMessage, failure here gives the fixed text "failed".
		if (result)
			return "done";
		else
			return "failed";
	}

    private class LanguageAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a new row for every call and shows the language name at that position.
            View mView = getLayoutInflater().inflate(R.layout.sp_lang_item, parent, false);
            ((TextView)mView.findViewById(R.id.tv)).setText(languageNames[position]);
            return mView;
        }

        @Override
        public int getCount() {
            return languageNames.length;
        }

        @Override
        public Object getItem(int position) {
            return languageNames[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so callers must go by position.
            return 0;
        }
    }
}
