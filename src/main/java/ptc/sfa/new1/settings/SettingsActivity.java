package ptc.sfa.new1.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Arrays;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.HomePage;
import ptc.sfa.new1.IorderApplication;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.SetLockPatternActivity;

/**
 * The settings a person sets, kept in the default preferences that the code reads (pref_lock,
 * pref_printer, pref_zip, ...): each switch and list saves at once, the number fields when the
 * screen is left. Switching the lock on asks for a new pattern first and stays off when that is
 * cancelled. The language goes to the user pref "Lang" and the app starts again in it
 * (HomePage.restartApp).
 */
public class SettingsActivity extends BaseActivity {
    /** Request code of the lock pattern setup. */
    public static final int SET_LOCK_PATTERN = 7301;

    /** Switch view id, preference key and default of each on/off setting. */
    private static final Object[][] SWITCHES = {
            {R.id.set_pref_lock, "pref_lock", false},
            {R.id.set_pref_auto_exit, "pref_auto_exit", true},
            {R.id.set_pref_zip, "pref_zip", false},
            {R.id.set_pref_product_view_type, "pref_product_view_type", true},
            {R.id.set_pref_product_search, "pref_product_search", false},
            {R.id.set_pref_brands_in_products, "pref_brands_in_products", true},
            {R.id.set_pref_unit, "pref_unit", false},
            {R.id.set_pref_show_tax, "pref_show_tax", false},
            {R.id.set_pref_image_scale, "pref_image_scale", true},
            {R.id.set_pref_image_thumb, "pref_image_thumb", true},
            {R.id.set_pref_capture_factor, "pref_capture_factor", false},
    };
    /** Field view id, preference key and default of each number setting. */
    private static final Object[][] NUMBERS = {
            {R.id.set_pref_findMeTimeout, "pref_findMeTimeout", "20"},
            {R.id.set_pref_map_customer_count, "pref_map_customer_count", "700"},
            {R.id.set_pref_printer_scale_width, "pref_printer_scale_width", "100"},
    };

    private SwitchCompat lockSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_a);
        setTitle(R.string.title_activity_settings);

        for (Object[] s : SWITCHES) {
            final String key = (String) s[1];
            SwitchCompat view = findViewById((Integer) s[0]);
            view.setChecked(AppHelper.getPrefBoolean(key, (Boolean) s[2]));
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    onSwitchChanged(button, key, checked);
                }
            });
        }
        lockSwitch = findViewById(R.id.set_pref_lock);

        for (Object[] n : NUMBERS)
            ((EditText) findViewById((Integer) n[0])).setText(AppHelper.getPrefString((String) n[1], (String) n[2]));

        setupList(R.id.set_pref_printer, R.array.settings_printer_names, R.array.settings_printer_values,
                AppHelper.getPrefString("pref_printer", "3"), new ValueListener() {
                    @Override
                    public void onValue(String value) {
                        AppHelper.putStringPref("pref_printer", value);
                    }
                });
        setupList(R.id.set_pref_brands_in_products_type, R.array.settings_brands_type_names, R.array.settings_brands_type_values,
                AppHelper.getPrefString("pref_brands_in_products_type", "0"), new ValueListener() {
                    @Override
                    public void onValue(String value) {
                        AppHelper.putStringPref("pref_brands_in_products_type", value);
                    }
                });
        setupList(R.id.set_settings_language, R.array.settings_language_names, R.array.settings_language_values,
                AppHelper.getStringPref("Lang", "fa"), new ValueListener() {
                    @Override
                    public void onValue(String value) {
                        changeLanguage(value);
                    }
                });
    }

    private interface ValueListener {
        void onValue(String value);
    }

    /** A spinner of names whose choice hands the matching value to the listener (not for the shown one). */
    private void setupList(int viewId, int namesRes, int valuesRes, String current, final ValueListener listener) {
        final Spinner spinner = findViewById(viewId);
        final String[] values = getResources().getStringArray(valuesRes);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(namesRes)));
        final int start = Math.max(0, Arrays.asList(values).indexOf(current));
        spinner.setSelection(start, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int shown = start;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == shown)
                    return;
                shown = position;
                listener.onValue(values[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void onSwitchChanged(CompoundButton button, String key, boolean checked) {
        if (button == lockSwitch && checked && !AppHelper.getPrefBoolean(key, false)) {
            // on only once a pattern is set
            button.setChecked(false);
            startActivityForResult(new Intent(this, SetLockPatternActivity.class), SET_LOCK_PATTERN);
            return;
        }
        AppHelper.putPrefBoolean(key, checked);
    }

    private void changeLanguage(String value) {
        if (value.equals(AppHelper.getStringPref("Lang", "fa")))
            return;
        int code = "MyEn".equals(value) ? 1 : "ar".equals(value) ? 2 : 0;
        IorderApplication.applyLanguage(code, getApplicationContext());
        // the process starts again, so the fonts and texts follow the new language
        HomePage.restartApp(this, null);
    }

    @Override
    protected void onPause() {
        for (Object[] n : NUMBERS) {
            String text = ((EditText) findViewById((Integer) n[0])).getText().toString().trim();
            AppHelper.putStringPref((String) n[1], text.isEmpty() ? (String) n[2] : text);
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_LOCK_PATTERN && resultCode == RESULT_OK) {
            AppHelper.putPrefBoolean("pref_lock", true);
            // with the lock on, the next start never counts as a return from the main screen
            // (as HomePage.onDestroy and UserPagenew.onBackPressed keep it), so it asks the pattern
            AppHelper.putUserString("isUserpagebacked", "0");
            lockSwitch.setChecked(true);
        }
    }
}
