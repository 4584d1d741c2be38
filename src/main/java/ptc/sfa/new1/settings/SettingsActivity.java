package ptc.sfa.new1.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.HomePage;
import ptc.sfa.new1.IorderApplication;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.SetLockPatternActivity;

/**
 * The settings a person sets, kept in the default preferences that the code reads (pref_lock,
 * pref_printer, pref_zip, ...). Switching the lock on asks for a new pattern first; the language
 * goes to the user pref "Lang" and the app starts again in it (HomePage.restartApp).
 */
public class SettingsActivity extends BaseActivity {
    /** Request code of the lock pattern setup. */
    public static final int SET_LOCK_PATTERN = 7301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_settings);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_LOCK_PATTERN) {
            boolean set = resultCode == RESULT_OK;
            AppHelper.putPrefBoolean("pref_lock", set);
            SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
            if (fragment != null)
                ((SwitchPreference) fragment.findPreference("pref_lock")).setChecked(set);
        }
    }

    /** The preference screen (res/xml/settings_a.xml). */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_a);

            findPreference("pref_lock").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (Boolean.TRUE.equals(newValue)) {
                        // on only once a pattern is set
                        getActivity().startActivityForResult(new Intent(getActivity(), SetLockPatternActivity.class), SET_LOCK_PATTERN);
                        return false;
                    }
                    return true;
                }
            });

            ListPreference language = (ListPreference) findPreference("settings_language");
            language.setValue(AppHelper.getStringPref("Lang", "fa"));
            language.setSummary(language.getEntry());
            language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value = String.valueOf(newValue);
                    if (value.equals(AppHelper.getStringPref("Lang", "fa")))
                        return false;
                    int code = "MyEn".equals(value) ? 1 : "ar".equals(value) ? 2 : 0;
                    IorderApplication.applyLanguage(code, getActivity().getApplicationContext());
                    // the process starts again, so the fonts and texts follow the new language
                    HomePage.restartApp(getActivity(), null);
                    return false;
                }
            });

            for (String key : new String[]{"pref_printer", "pref_brands_in_products_type"}) {
                final ListPreference list = (ListPreference) findPreference(key);
                list.setSummary(list.getEntry());
                list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        int index = list.findIndexOfValue(String.valueOf(newValue));
                        list.setSummary(index >= 0 ? list.getEntries()[index] : null);
                        return true;
                    }
                });
            }
        }
    }
}
