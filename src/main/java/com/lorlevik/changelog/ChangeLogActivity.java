package com.lorlevik.changelog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.github.porokoro.paperboy.k_2;
import com.github.porokoro.paperboy.p.f_2;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChangeLogActivity extends AppCompatActivity {
    @j.a.a.b_2
    static k_2 createChangeLogFragment(@j.a.a.b_2 Context context) {
        k_2 changeLogFragment = new f_2(context).e(2).a(true).a();
        return changeLogFragment;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Calligraphy only restyles views whose context it wraps, so the wrap has to happen here,
        // before onCreate inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_log);
        setTitle(getString(R.string.changelog_title));
        // A fresh fragment is built on every onCreate, including after recreation.
        k_2 changeLogFragment = createChangeLogFragment(this);
        i().a().b(R.id.fragment_container, changeLogFragment).f();

        final Button btn=(Button)findViewById(R.id.btn);
        // The button does nothing but close this activity.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
