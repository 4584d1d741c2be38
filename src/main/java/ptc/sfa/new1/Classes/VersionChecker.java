/*
 * Asks a version service whether a newer build of this app exists, and tells a listener only when
 * one does. requestVersionCheck posts the package name to the configured URL on a new Volley
 * queue. It stops that queue after either a response or an error, and hands a response body to
 * parseVersionResponse. parseVersionResponse compares the server's last_version with the installed
 * versionCode and calls onUpdateAvailable only when the server number is larger.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class VersionChecker {
    private Context context;
    private VersionUpdateListener listener;

    public VersionChecker(Context context, VersionUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private String getVersionUrl() {
        String url = AppConfig2.VERSION_URL;
        // Removes every backslash from the configured URL before it is used.
        return url.replaceAll("\\\\", "");
    }

    private void parseVersionResponse(String response) {
        try {
            PackageInfo packageInfoObj = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            int appVersionCode = packageInfoObj.versionCode;
            // An installed version code of 0 skips the check entirely.
            if (appVersionCode == 0) {
                return;
            }
            JSONObject serverResponse = new JSONObject(response);
            int newestAppVersion = serverResponse.getInt("last_version");
            int forceStatus = serverResponse.getInt("force_status");
            String appUrl = serverResponse.getString("url");
            // An equal or older server version ends silently. Example: server 42 against installed
            // 42 does nothing, while 43 notifies the listener.
            if (newestAppVersion <= appVersionCode) {
                return;
            }
            this.listener.onUpdateAvailable(newestAppVersion, appVersionCode, forceStatus, appUrl);
        } catch (Exception ex) {
            AppHelper.getErrorLogger().logError(ex, ex.getStackTrace(), "GooglePlayVersion.checkVersion", 1);
        }
    }

    public void requestVersionCheck() {
        try {
            final RequestQueue queue = Volley.newRequestQueue(this.context);
            // Method 1 is Volley's POST, so getParams supplies the form body carrying the package
            // name.
            queue.add(new StringRequest(1, this.getVersionUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    queue.stop();
                    parseVersionResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error is dropped after the queue stops, and the listener is not
                    // called.
                    queue.stop();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("package", context.getPackageName());
                    return params;
                }
            });
        } catch (Exception ex) {
        }
    }

    public interface VersionUpdateListener {
        void onUpdateAvailable(int newestVersion, int currentVersion, int forceStatus, String url);
    }
}
