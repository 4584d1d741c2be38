/*
 * Lets the user test reachability of a URL over mobile data or Wi-Fi and change the server address
 * stored in the "ServerAddress" preference. The check button normalizes the typed text into
 * targetUrl, sets connectionType from the radios and starts CheckTask. CheckTask calls
 * ConnectionChecker off the UI thread, then maps the returned code to a colored message for
 * whichever radio is checked, and optionally loads targetUrl in the WebView. The server address
 * can be typed in the options dialog (passed through normalizeUrl), picked from a list by
 * long-pressing the Wi-Fi radio, or reset to the default. targetUrl and connectionType are fields,
 * so they must be set before the task starts, since the background step reads them rather than its
 * parameters.
 */
package ptc.sfa.new1;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import welriDex.ConnectionChecker;
import welriDex.ContactUsHelper;
import welriDex.Toaster;
import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;

public class InternetCheckerActivity extends BaseActivity {
    ConnectionChecker connectionChecker;
    Button checkButton;
    EditText urlInput;
    TextView statusText;
    RadioButton wifiRadio;
    RadioButton gprsRadio;
    WebView webView;
    SwitchCompat showWebSwitch;
    /**
     * Written by doInBackground; set to 2 at the start of each run.
     */
    int resultCode = 0;
    /**
     * 1 for the mobile-data radio and 2 for Wi-Fi; it keeps its previous value if neither radio is
     * checked, and is 0 before any check.
     */
    int connectionType = 0;
    /**
     * Set by the check click and read by both the background check and the WebView load in
     * onPostExecute.
     */
    String targetUrl = "";
    ProgressBar progressBar;
    TextView toolbarTitle;


    /**
     * Stores the address as given; the toast reads it back from the preference, showing "ERROR"
     * only if the key is absent.
     */
    private void saveServerAddress(String newServer) {
        AppHelper.putUserString("ServerAddress", newServer);

        Toaster.makeText(getBaseContext(), getString(R.string.server_address_changed) + ":\n" + AppHelper.getStringPref("ServerAddress", "ERROR"), 1, 1).show();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarTitle.setText(getString(R.string.title_internet_checker));
        setSupportActionBar(toolbar);
    }

    /**
     * Dialog prefilled with the stored address, or the default if none is stored, with the cursor
     * placed at the end of the text.
     */
    private void showServerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.entering_server_title));


        final EditText input = new EditText(this);
        input.setId(R.id.et_server_address);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        input.setText(AppHelper.getStringPref("ServerAddress", getString(R.string.server_def_address)));
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        input.setSelection(input.getText().toString().length());


        builder.setView(input);

        builder.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty or whitespace-only input is ignored, leaving the stored address unchanged.
                if (input.getText().toString().trim().length() > 0) {

                    String newServer = input.getText().toString().trim();
                    // Normalizing before saving gives typed hosts a scheme, a trailing slash and
                    // the server suffix.
                    newServer = normalizeUrl(newServer);
                    saveServerAddress(newServer);
                }
            }
        }).setNegativeButton(R.string.btncancel, null).setNeutralButton(R.string.btndefault, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The default address is stored as it is, without passing through normalizeUrl.
                AppHelper.putUserString("ServerAddress", getString(R.string.server_def_address));
                Toaster.makeText(getBaseContext(), getString(R.string.server_address_changed_to_default) + ":\n" + AppHelper.getStringPref("ServerAddress", "ERROR"), 1, 1).show();
            }
        });
        AlertDialog dialog = builder.create();
        Toaster.show(dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internet_checker);
        setupToolbar();

        checkButton = findViewById(R.id.btn_check);
        statusText = findViewById(R.id.tv_stat);
        urlInput = findViewById(R.id.et_url);
        wifiRadio = findViewById(R.id.rbWiFi);
        gprsRadio = findViewById(R.id.rbGPRS);
        showWebSwitch = findViewById(R.id.cb_showweb);
        progressBar = findViewById(R.id.pb_internet);
        webView = findViewById(R.id.wv);
        webView.setBackgroundColor(Color.TRANSPARENT);
        statusText.setBackgroundColor(Color.TRANSPARENT);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The URL field starts with the stored server address, so a check without typing tests
        // that server.
        urlInput.setText(AppHelper.getStringPref("ServerAddress", getString(R.string.server_def_address)));
        urlInput.setTypeface(null);
        webView.setEnabled(false);
        // Created once with the base context and reused by every CheckTask.
        connectionChecker = new ConnectionChecker(getBaseContext());

        // A long press on the Wi-Fi radio opens a single-choice list of known server addresses.
        wifiRadio.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final String serverOptions[] = {
                        getString(R.string.server_def_address),
                        getString(R.string.server_def_address_debug),
                        "http://client1.server.example/5/",
                        "http://client2.example/",
                        "http://client3.server.example/5/",
                        "http://test.server.example/",
                        "http://test.server.example/user1/",
                        "http://test.server.example/user2/",
                        "http://test.server.example/user3/",
                        "http://client4.example/",
                };

                // Stays -1, meaning no entry is preselected, when the stored address matches none
                // of the options exactly.
                int selectedId = -1;
                for (int i = 0; i < serverOptions.length; i++) {
                    if (serverOptions[i].equals(AppHelper.getStringPref("ServerAddress", getString(R.string.server_def_address)))) {
                        selectedId = i;
                        break;
                    }
                }

                new AlertDialog.Builder(InternetCheckerActivity.this).setTitle("Servers")
                        .setSingleChoiceItems(serverOptions, selectedId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                ListView view = ((AlertDialog) dialog).getListView();
                                // The checked position is read from the dialog's list and saved as
                                // the new server address.
                                int position = view.getCheckedItemPosition();
                                saveServerAddress(serverOptions[position]);
                                // Picking this entry saves it and then opens the manual dialog so
                                // a longer address can be typed.
                                if (serverOptions[position].equals("http://test.server.example/")) {
                                    showServerDialog();
                                }
                            }
                        })
                        .setPositiveButton(R.string.btncancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed first so the prefix tests below ignore surrounding spaces.
                urlInput.setText(urlInput.getText().toString().trim());
                if (urlInput.getText().toString().trim().length() == 0)
                    targetUrl = getResources().getString(R.string.website);
                else if (urlInput.getText().toString().toLowerCase().startsWith("http://www.")
                        || urlInput.getText().toString().toLowerCase().startsWith("https://www.")
                        || urlInput.getText().toString().toLowerCase().startsWith("http://")
                        || urlInput.getText().toString().toLowerCase().startsWith("https://")
                        || urlInput.getText().toString().toLowerCase().startsWith("ftp://"))
                    targetUrl = urlInput.getText().toString();
                else if (urlInput.getText().toString().toLowerCase().startsWith("www."))
                    targetUrl = "http://" + urlInput.getText().toString();
                else if (urlInput.getText().toString().toLowerCase().contains("www.")
                        || urlInput.getText().toString().toLowerCase().contains("http://"))
                    targetUrl = urlInput.getText().toString();
                else
                    targetUrl = ("http://" + urlInput.getText().toString());
                // Only the displayed text is lowercased; targetUrl keeps the case it was built
                // with.
                urlInput.setText(targetUrl.toLowerCase().trim());

                // 1 = mobile data, 2 = Wi-Fi
                if (gprsRadio.isChecked()) {
                    connectionType = 1;
                } else if (wifiRadio.isChecked()) {
                    connectionType = 2;
                }
                // The task reads the targetUrl and connectionType fields set just above.
                new CheckTask().execute(targetUrl);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 0 and 1 given here are the ids matched in onOptionsItemSelected.
        menu.add(0, 0, 0, getString(R.string.server_address))
                .setIcon(R.drawable.ic_settings_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 1, 1, getString(R.string.Contactus))
                .setIcon(R.drawable.ic_quick_contacts_mail_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 0:
                showServerDialog();
                break;
            case 1:
                ContactUsHelper.open(InternetCheckerActivity.this, null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        // Maps the stored language to an index: "MyEn" gives 1, "ar" gives 2, and "fa" or any
        // other value gives 0; a missing preference counts as "fa".
        String lang = AppHelper.getStringPref("Lang", "fa");

        // apply the saved UI language
        int index = 0;

        switch (lang) {
            case "MyEn":
                index = 1;
                break;
            case "ar":
                index = 2;
                break;
            case "fa":
                index = 0;
                break;
        }
        IorderApplication.applyLanguage(index, getBaseContext());
    }

    @SuppressLint("ResourceAsColor")
    private class CheckTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // If both attempts below throw, 2 is returned, and onPostExecute shows the unreachable
            // message for the selected connection.
            resultCode = 2;
            try {
                // Reads the targetUrl field instead of the execute parameter; a failure gets one
                // more attempt, and a second failure is swallowed.
                resultCode = connectionChecker.checkConnection(targetUrl, connectionType);
            } catch (Exception e) {
                // one retry before giving up
                try {
                    resultCode = connectionChecker.checkConnection(targetUrl, connectionType);
                } catch (Exception ex) {
                }
            }
            return resultCode;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the check: shows progress, hides the old status and the
            // keyboard, and disables both radios so the choice cannot change while the check runs.
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            InputMethodManager imm = (InputMethodManager)
                    getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
            gprsRadio.setEnabled(false);
            wifiRadio.setEnabled(false);
            super.onPreExecute();
        }

        @SuppressLint("ResourceAsColor")
        @Override
        protected void onPostExecute(Integer result) {
            progressBar.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.VISIBLE);
            gprsRadio.setEnabled(true);
            wifiRadio.setEnabled(true);

            // The message depends on the radio checked now. Code 1 shows the ok message, 2 the
            // unreachable one, 0 and 3 the same "off" message, and 4 the undefined-website
            // message. Any other code leaves the previous text and color in place.
            if (gprsRadio.isChecked()) {
                switch (result) {
                    case 1:
                        statusText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent));
                        statusText.setText(R.string.gprs_ok);
                        break;
                    case 2:
                        statusText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange));
                        statusText.setText(R.string.gprs_unreachable);
                        break;
                    case 3:
                        statusText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.tce));
                        statusText.setText(R.string.gprs_off);
                        break;
                    case 4:
                        statusText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange));
                        statusText.setText(R.string.undefined_website);
                        break;
                    case 0:
                        statusText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.tce));
                        statusText.setText(R.string.gprs_off);
                        break;
                    default:
                        break;
                }
            } else if (wifiRadio.isChecked()) {
                switch (result) {
                    case 1:
                        statusText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent));
                        statusText.setText(R.string.wifi_ok);
                        break;
                    case 2:
                        statusText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange));
                        statusText.setText(R.string.wifi_unreachable);
                        break;
                    case 3:
                        statusText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.tce));
                        statusText.setText(R.string.wifi_off);
                        break;
                    case 4:
                        statusText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange));
                        statusText.setText(R.string.undefined_website);
                        break;
                    case 0:
                        statusText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.tce));
                        statusText.setText(R.string.wifi_off);
                        break;
                    default:
                        break;
                }
            }
            // Loading about:blank first clears the previous page; a fresh client is attached on
            // each load.
            if (showWebSwitch.isChecked()) {
                webView.loadUrl("about:blank");
                webView.setWebViewClient(new ReportWebClient());
                webView.loadUrl(targetUrl);
            } else {
                webView.loadUrl("about:blank");
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Clears history and cache after each page finishes, and loads every followed link itself
     * after blanking the view; returning true stops the WebView from also loading it.
     */
    public class ReportWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            webView.clearHistory();
            webView.clearCache(true);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl("about:blank");
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void setTitle(@StringRes int resId) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(resId);
        }
    }

    private String normalizeUrl(String url) {
        String result = url;
        if (!result.endsWith("/")) {
            // make sure url always end with "/"
            result += "/";
        }
        if (!(result.toLowerCase().startsWith("http://") || result.toLowerCase().startsWith("https://"))) {
            // make sure it always started with http:// or https://
            result = "http://" + result;
        }
        // The suffix test lowercases the URL but not the suffix string, and matches the suffix
        // anywhere in the URL, not just at the end.
        if (result.toLowerCase().contains("//") && result.toLowerCase().endsWith("/") && !result.toLowerCase().contains(getString(R.string.server_suffix))) {
            // no server suffix found; auto append one
            if (result.endsWith("/")) {
                result += getString(R.string.server_suffix) + "/";
            } else {
                result += "/" + getString(R.string.server_suffix) + "/";
            }
        }

        return result;
    }

    /**
     * Does nothing until setupToolbar has assigned toolbarTitle.
     */
    void setToolbarTitle(String organiztionName) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(organiztionName);
        }
    }
}
