/*
 * Shows the tasvieh headers stored for one customer as a list, or a message when there are none,
 * and opens TasviehActivity for a tapped entry. The customer id arrives as the "idcus" extra,
 * written by createIntent or createNewTaskIntent and read in onCreate. onCreate sets up the
 * toolbar and views before the first load. onResume asks the header store to remove header 0 and
 * reloads, so on launch the list is loaded twice. Each row shows the date, two totals queried per
 * header, the sent state and a marker for bill-based headers.
 */
package ptc.sfa.new1.tasvieh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;

/**
 * The ViewHolder lint check is suppressed because getView inflates a new row on every call and
 * never reuses convertView.
 */
@SuppressLint("ViewHolder")
public class CustomerPastTesviehFragment extends BaseActivity {

    /**
     * Stays 0 until onCreate reads the "idcus" extra, which falls back to 1 when the extra is
     * absent.
     */
    int customerId = 0;
    /**
     * Reassigned on every load. Null and empty are treated alike and show the empty message.
     */
    ArrayList<TasviehHeader> tasviehHeaders;

    /**
     * Puts the id under "idcus", the key onCreate reads.
     */
    public static Intent createIntent(Context context, int customerId) {
        return new Intent(context, CustomerPastTesviehFragment.class)
                .putExtra("idcus", customerId);
    }

    TextView toolbarTitle;
    TextView emptyView;
    ListView listView;
    CustomerPastTesviehFragment.PastTasviehAdapter adapter;

    /**
     * Must run before loadTasviehs, which switches the visibility of both views.
     */
    private void initViews() {
        listView = findViewById(R.id.lv);
        emptyView = findViewById(R.id.tv);
    }

    /**
     * Queries headers for customerId, hides the shared layout's header and footer sections, and
     * then shows either the list or the empty message.
     */
    private void loadTasviehs() {
        tasviehHeaders = AppHelper.getTasviehHeader().getByCustomer(customerId);

        findViewById(R.id.ll_footer).setVisibility(View.GONE);
        findViewById(R.id.ll_header).setVisibility(View.GONE);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (tasviehHeaders == null || tasviehHeaders.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.empty_customer_tasvieh));
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // A new adapter and a new click listener are installed on each load, so a reload from
            // onResume replaces the old ones.
            adapter = new CustomerPastTesviehFragment.PastTasviehAdapter(tasviehHeaders);
            listView.setAdapter(adapter);

            // The click listener reads id from getItemId, which is the header id, and reads
            // position from tasviehHeaders, the same list the adapter holds. For example, tapping
            // a row whose header id is 57 sends idtasviehheader 57, editmode true, and justshow
            // equal to that header's isSent.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                AppHelper.getCrashReporterStore().logEvent("Open past tasvieh", CustomerPastTesviehFragment.this.getClass().getSimpleName(), "editmode" + "true" + "justshow" + tasviehHeaders.get(position).isSent +
                        "idtasviehheader" + ((int) id) + "idcus" + customerId);
                startActivity(new Intent(CustomerPastTesviehFragment.this, TasviehActivity.class)
                        .putExtra("editmode", true)
                        .putExtra("justshow", tasviehHeaders.get(position).isSent)
                        .putExtra("idtasviehheader", ((int) id)).putExtra("idcus", customerId));
            });

        }
    }

    /**
     * Adapter over the header list passed in. Its item id is the header id, which the click
     * listener forwards to TasviehActivity.
     */
    private class PastTasviehAdapter extends BaseAdapter {

        ArrayList<TasviehHeader> items;


        public PastTasviehAdapter(ArrayList<TasviehHeader> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflation ignores convertView, so every bind creates a fresh row.
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.customer_past_tasvieh_row, parent, false);
            TasviehHeader tasviehHeader = items.get(position);
            TextView tv = view.findViewById(R.id.tv);
            TextView tvDetail = view.findViewById(R.id.tv_detail);
            TextView tvStat = view.findViewById(R.id.tv_stat);
            TextView tvType = view.findViewById(R.id.tv_type);

            tv.setText(getString(R.string.date) + ": " + AppHelper.imageLoader.formatDate(tasviehHeader.tasviehDate));

            // Two store queries run per row for each bind: the receive total and the detail paid
            // sum, both keyed by the header id.
            BigDecimal totalPaid = AppHelper.getTasviehReceiveStore().getTotalPrice(tasviehHeader.id);
            BigDecimal totalTasvied = AppHelper.getTasviehDetailStore().sumPaidPrice(tasviehHeader.id);

            String textTotalPaid = getString(R.string.tasvie_total_paid) + ": " + AppUtils.formatDecimal(totalPaid);
            String textTotalTasvieh = getString(R.string.tasvie_total_tasviehed) + ": " + AppUtils.formatDecimal(totalTasvied);

            tvDetail.setText(textTotalPaid + "\n" + textTotalTasvieh);

            if (tasviehHeader.isSent) {
                tvStat.setText(getString(R.string.sent));
                tvStat.setBackgroundResource(R.drawable.back_tc_rounded);
            } else {
                tvStat.setText(getString(R.string.notsent));
                tvStat.setBackgroundResource(R.drawable.back_tce_rounded);
            }

            // The row is freshly inflated, so for headers that are not by bill tvType keeps
            // whatever visibility the row layout gives it.
            if (tasviehHeader.isByBill()) {
                tvType.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * The title view has to be found here before setTitle or setToolbarTitle can change it. Until
     * then, both of those do nothing.
     */
    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbarTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarTitle.setText(R.string.title_customer_past_tasvieh);

        setSupportActionBar(toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.refreshState();
        setContentView(R.layout.activity_past_tesvieh);
        initToolbar();
        customerId = getIntent().getIntExtra("idcus", 1);
        initViews();
        loadTasviehs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order arguments (1 for new, 0 for help) place help before new.
        menu.add(0, 0, 1, R.string.tasvie_new_tasvie)
                .setIcon(R.drawable.ic_add_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 1, 0, R.string.tasvieh_help)
                .setIcon(R.drawable.ic_help_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                AppHelper.getCrashReporterStore().logEvent("New Tasvieh", "CustomerPastTasviehFragment", "onOptionsItemSelected -> new tasvieh");
                // Starts a new tasvieh for the same customer.
                startActivity(TasviehActivity.createIntent(this, customerId));
                break;
            case 1:
                // Type 0 is this screen's help. The delivery screen passes type 1.
                startActivity(new Intent(this, TasviehHelpActivity.class).putExtra("type", 0));
                break;

            case android.R.id.home:
                finish();
                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // This also runs right after onCreate, which has already loaded once.
        AppHelper.getTasviehHeader().removeHeader(0);
        loadTasviehs();
        super.onResume();
    }

    /**
     * Same extras as createIntent, plus FLAG_ACTIVITY_NEW_TASK, which Android requires when
     * starting an activity from a context that is not an activity.
     */
    public static Intent createNewTaskIntent(Context context, int customerId) {
        return new Intent(context, CustomerPastTesviehFragment.class)
                .putExtra("idcus", customerId)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Routes titles to the custom toolbar TextView instead of the default title.
     */
    @Override
    public void setTitle(@StringRes int titleId) {
        if (toolbarTitle != null) toolbarTitle.setText(titleId);
    }

    void setToolbarTitle(String title) {
        if (toolbarTitle != null) toolbarTitle.setText(title);
    }
}
