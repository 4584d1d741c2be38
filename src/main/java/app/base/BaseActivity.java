package app.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The app's base screen: an AppCompatActivity whose text is drawn with the app's font
 * (Calligraphy) and which remembers whether it is in front.
 */
public class BaseActivity extends AppCompatActivity {
    /** True between onResume and onPause. */
    public boolean resumed;
    /** Whether a screen restored from a saved state sets itself up again. */
    public boolean recreateOnRestore;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /** Reloads the settings the screen depends on and rebuilds its options menu. */
    public void refreshState() {
        ptc.sfa.new1.Classes.AppHelper.refreshState();
        invalidateOptionsMenu();
    }

    /** Applies changed screen settings: the options menu is rebuilt from them. */
    public void applySettings() {
        invalidateOptionsMenu();
    }
}
