package ptc.sfa.new1.Classes;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import e.a.a.p.a_2;
import e.a.a.p.b_2;
import e.a.a.w.t;

public class VersionChecker {
    private Context context;
    private VersionUpdateListener listener;

    public VersionChecker(Context context, VersionUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private String getVersionUrl() {
        String url = AppConfig2.VERSION_URL;
        return url.replaceAll("\\\\", "");
    }

    private void parseVersionResponse(String response) {
        try {
            PackageInfo packageInfoObj = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            int appVersionCode = packageInfoObj.versionCode;
            if (appVersionCode == 0) {
                return;
            }
            JSONObject serverResponse = new JSONObject(response);
            int newestAppVersion = serverResponse.getInt("last_version");
            int forceStatus = serverResponse.getInt("force_status");
            String appUrl = serverResponse.getString("url");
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
            e.a.a.w.u.a(this.context).a(new t(1, this.getVersionUrl(), new b_2<String>() {
                @Override
                public void a(String response) {
                    parseVersionResponse(response);
                }
            }, new a_2() {
                @Override
                public void a(e.a.a.u error) {
                }
            }) {
                @Override
                protected Map<String, String> q() {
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
