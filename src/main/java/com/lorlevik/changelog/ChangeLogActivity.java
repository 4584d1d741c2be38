/*
 * Screen that shows the change log: onCreate puts a sorted Paperboy fragment, built by
 * createChangeLogFragment, into the layout's fragment container, and the button closes the screen.
 * Calligraphy wraps the base context so its fonts apply to the inflated views.
 */
package com.lorlevik.changelog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.github.porokoro.paperboy.PaperboyFragment;
import com.github.porokoro.paperboy.builders.PaperboyChainBuilder;

import ptc.sfa.enterprise.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChangeLogActivity extends AppCompatActivity {
    @androidx.annotation.NonNull
    static PaperboyFragment createChangeLogFragment(@androidx.annotation.NonNull Context context) {
        PaperboyFragment changeLogFragment = new PaperboyChainBuilder(context).viewType(2).sortItems(true).buildFragment();
        return changeLogFragment;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping has to happen here, before any view is inflated, for Calligraphy to reach the
        // layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_log);
        setTitle(getString(R.string.changelog_title));
        PaperboyFragment changeLogFragment = createChangeLogFragment(this);
        // replace, not add, so that after the activity is recreated the fragment restored by the
        // framework is swapped out rather than stacked under a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, changeLogFragment).commit();

        final Button btn=(Button)findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
