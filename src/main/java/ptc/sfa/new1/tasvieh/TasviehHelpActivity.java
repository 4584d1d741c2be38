package ptc.sfa.new1.tasvieh;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;

/**
 * The help pages of settlement: type 0 the customer's settlements (how to add and settle
 * payments), 1 receiving payments on the manager's side, 2 handing payments over on the
 * salesman's side.
 */
public class TasviehHelpActivity extends BaseActivity {
    public static final int TYPE_SETTLEMENT = 0;
    public static final int TYPE_MANAGER = 1;
    public static final int TYPE_SALESMAN = 2;

    /** The title and text resources of a help page type; unknown types show the settlement page. */
    static int[] pageOf(int type) {
        switch (type) {
            case TYPE_MANAGER:
                return new int[]{R.string.title_delivery_get, R.string.help_delivery_get_e};
            case TYPE_SALESMAN:
                return new int[]{R.string.title_delivery_give, R.string.help_delivery_give_e};
            default:
                return new int[]{R.string.tasvieh_help, R.string.help_tasvieh_e};
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasvieh_help);
        int[] page = pageOf(getIntent().getIntExtra("type", TYPE_SETTLEMENT));
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.tvToolbarTitle)).setText(page[0]);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ((TextView) findViewById(R.id.tv_help_text)).setText(page[1]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
