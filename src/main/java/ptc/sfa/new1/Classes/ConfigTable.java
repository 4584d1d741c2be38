package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import welriDex.ErrorReporter;

/**
 * The company settings table "config" (key/value rows downloaded from api/config). reload() caches
 * the rows in {@link #values} and in the AppConfig2 fields that are read from it.
 */
public class ConfigTable extends BaseRepository {

    /** The cached config rows, key to value. */
    public static final Map<String, String> values = new HashMap<>();

    /** Reports of the download started by download(); passed on to the base's errorLogger. */
    public ErrorReporter errorReporter;

    public ConfigTable(Context context) {
        super(context, "config", "TimeStamp", "idConfig");
    }

    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS config (" + (backup ? "localid int, " : "") +
                "idConfig int,\n" +
                "[key] nvarchar(100),\n" +
                "value text,\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "unique(idConfig))";
    }

    /**
     * Downloads the table (fetchData under the name its callers use) and reloads the cache.
     */
    public boolean download(boolean fullDownload, String actionType) {
        if (errorReporter != null) {
            errorLogger = errorReporter;
        }
        boolean result = fetchData(fullDownload, actionType);
        reload();
        return result;
    }

    /** Loads the cache when the app starts. */
    public void start() {
        reload();
    }

    /** Re-reads the rows after a change made with execute(). */
    public void commit() {
        reload();
    }

    public void applyChanges() {
        reload();
    }

    public void reopen() {
        close();
        reload();
    }

    /**
     * Reads every row that is not deleted into the cache and the AppConfig2 fields.
     */
    public void reload() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT [key], value FROM config WHERE ifnull(isDeleted,0)=0", null);
            synchronized (values) {
                values.clear();
                while (cursor.moveToNext()) {
                    values.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        AppConfig2.senderRequired = getBoolean(SettingKey.ForceAgentInstallSenderApp.name(), AppConfig2.senderRequired);
        AppConfig2.senderInterval = getLong(SettingKey.SenderUpdateInterval.name(), AppConfig2.senderInterval);
        AppConfig2.decimalPlaces = (int) getLong(SettingKey.decimalPlaces.name(), AppConfig2.decimalPlaces);
        AppConfig2.locationInterval = getValue(SettingKey.GpsIntervalTime.name(), AppConfig2.locationInterval);
        AppConfig2.locationDistance = getValue(SettingKey.GpsMinDistance.name(), AppConfig2.locationDistance);
        AppConfig2.stopFromHour = getValue(SettingKey.GPSPowerOffFrom.name(), AppConfig2.stopFromHour);
        AppConfig2.stopToHour = getValue(SettingKey.GPSPowerOffTo.name(), AppConfig2.stopToHour);
        AppConfig2.SMS_NUMBER = getValue(SettingKey.smsTel.name(), AppConfig2.SMS_NUMBER);
        AppConfig2.loadOrderSettings();
        AppConfig2.loadSettings();
    }

    /**
     * Keeps the settings that came with the login answer (its top-level values) as config rows.
     */
    public void saveSystemConfig(JSONObject loginData) {
        if (loginData == null) {
            return;
        }
        try {
            Iterator<String> keys = loginData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = loginData.opt(key);
                if (value == null || value instanceof JSONObject || value instanceof org.json.JSONArray) {
                    continue;
                }
                getWritableDatabase().execSQL("INSERT OR REPLACE INTO config (idConfig, [key], value, isDeleted) VALUES ("
                        + "(SELECT idConfig FROM config WHERE [key] = ?), ?, ?, 0)", new Object[]{key, key, String.valueOf(value)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reload();
    }

    public static String getValue(String key, String defaultValue) {
        synchronized (values) {
            String value = values.get(key);
            return TextUtils.isEmpty(value) ? defaultValue : value;
        }
    }

    public static long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(getValue(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getValue(key, null);
        if (value == null) {
            return defaultValue;
        }
        return value.equals("1") || value.equalsIgnoreCase("true");
    }
}
