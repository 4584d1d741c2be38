/*
 * Shows a report as a list of product rows fetched from the report store for a DateRangeFilter
 * passed in the launching intent under "data", with a footer of summed quantities and prices. The
 * settings menu item opens ReportGenerator for a result with the current filter. When it returns
 * with result code 1, the returned filter replaces the old one, the rows are fetched again, the
 * adapter is told to redraw and the totals are recomputed. The activity and its adapter share one
 * row list, which refreshList keeps in step.
 */
package ptc.sfa.new1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import java.math.BigDecimal;
import java.util.ArrayList;

import welriDex.InfoValueDialog;
import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.DateRangeFilter;
import ptc.sfa.new1.Classes.ProductLine;

public class GeneralReport extends BaseActivity{
    /**
     * Read from the "data" extra in onCreate, replaced by the filter that ReportGenerator returns,
     * and sent back to ReportGenerator as its starting point when settings is opened again.
     */
    DateRangeFilter reportParams;

    TextView priceSumView;
    TextView itemCountView;
    ReportAdapter adapter;
    /**
     * Points at the same list object the adapter reads, so updateTotals and the ListView describe
     * the same rows; refreshList reassigns both together.
     */
    ArrayList<ProductLine> rows;
    InfoValueDialog loadingDialog;
    ActionMode actionMode;
    boolean isBusy = false;
    /**
     * Taken from the "showSettingBtn" extra with a default of true; onCreateOptionsMenu adds the
     * settings item (id 0) only while it is true.
     */
    private boolean showSettingsButton = true;
    /**
     * Contextual action bar callback: it inflates context_menu, closes the mode when the item with
     * id 1 is picked, and clears the actionMode field when the mode ends.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only item id 1 is handled; returning false for any other id leaves the click
            // unconsumed and the mode open.
            switch (item.getItemId()) {
                case 1:
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }
    };

    /**
     * Must run before setToolbarTitle and setTitle are used, because both do nothing while
     * toolbarTitle is still null.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarTitle.setText(R.string.sales_report);
        setSupportActionBar(toolbar);
    }

    /**
     * Counts the int quantity and sums the BigDecimal price of every row; each price is added
     * once, not multiplied by its quantity. Example: rows (quantity 2, price 10.50) and (quantity
     * 3, price 4) give count 5 and sum 14.50. An empty list shows 0 for both.
     */
    private void updateTotals() {

        int count = 0;
        BigDecimal sum = new BigDecimal(0);
        for (int i = 0; i < rows.size(); i++) {
            count += rows.get(i).quantity;
            sum = sum.add(rows.get(i).price);
        }
        itemCountView.setText(getString(R.string.lblOrderSumItemNo) + " : " + AppUtils.formatDecimal(new BigDecimal(count)));
        priceSumView.setText(getString(R.string.lblOrderSumPrices) + " : " + AppUtils.formatDecimal(sum));

    }

    void setToolbarTitle(String title) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the ReportGenerator request (code 1) returning result code 1 is handled; any other
        // result leaves the current filter, rows and totals as they were.
        if (requestCode == 1 && resultCode == 1) {
            reportParams = (DateRangeFilter) data.getSerializableExtra("data");
            // Read again from the launching intent, not from the returned data, so the flag keeps
            // the value this screen was opened with.
            showSettingsButton = getIntent().getBooleanExtra("showSettingBtn", true);
            applySettings();
            // Rows are refreshed before the totals so updateTotals sums the new list rather than
            // the old one.
            refreshList(reportParams);
            updateTotals();
        }
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK on back, the same result the toolbar home button sends.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_general_list);
        setupToolbar();
        showSettingsButton = getIntent().getBooleanExtra("showSettingBtn", true);
        // The filter has to be read before the rows are fetched and before its keyword fills the
        // header and toolbar below.
        reportParams = (DateRangeFilter) getIntent().getSerializableExtra("data");
        rows = AppHelper.getReportStore().getReportRows(reportParams);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        itemCountView = findViewById(R.id.txtSumItemno);
        priceSumView = findViewById(R.id.txtSumpricep);

        TextView name = findViewById(R.id.txtreportname);

        name.setText(reportParams.keyword);

        setToolbarTitle(reportParams.keyword);
        // The adapter receives the same list reference held in rows.
        adapter = new ReportAdapter(rows);
        ((ListView) findViewById(R.id.lst)).setAdapter(adapter);
        updateTotals();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 0 given here is the id matched in onOptionsItemSelected to open ReportGenerator.
        if (showSettingsButton)
            menu.add(0, 0, 0, getString(R.string.report_settings))
                    .setIcon(R.drawable.ic_settings_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {

        switch (mi.getItemId()) {
            case 0:
                // Request code 1 here is the code onActivityResult checks before applying the
                // returned filter.
                Intent intent = new Intent(getApplicationContext(), ReportGenerator.class);
                Bundle bund = new Bundle();
                bund.putSerializable("data", reportParams);
                intent.putExtras(bund);
                startActivityForResult(intent, 1);
                // Slides the settings screen in while this one holds; onPause plays the reverse
                // pair.
                overridePendingTransition(R.anim.slide_in_buttom, R.anim.hold);
                break;
            // The home arrow behaves like back: RESULT_OK, then finish.
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(mi);
    }

    @Override
    protected void onPause() {
        // Applied on every pause, including when ReportGenerator opens on top.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_top);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Totals are recomputed on every resume in addition to onCreate and onActivityResult.
        updateTotals();
    }

    TextView toolbarTitle;

    @Override
    public void setTitle(@StringRes int resId) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(resId);
        }
    }

    /**
     * Fetches rows for the given filter, hands the new list to the adapter and notifies it so the
     * ListView asks getCount and getView again.
     */
    private void refreshList(DateRangeFilter params) {
        rows = AppHelper.getReportStore().getReportRows(params);
        adapter.rows = rows;
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads from its public rows field, which the activity swaps when the filter changes.
     */
    public class ReportAdapter extends BaseAdapter {
        public ArrayList<ProductLine> rows = null;

        public ReportAdapter(ArrayList<ProductLine> rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        /**
         * Returns the position itself rather than the row; code needing the ProductLine must index
         * rows.
         */
        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.report_general_row, parent, false);


            // Even positions (0, 2, 4…) get list_row_1 and odd positions get list_row_2, giving
            // alternating stripes.
            if (position % 2 == 0)
                rowView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.list_row_1));
            else
                rowView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.list_row_2));

            ProductLine row = rows.get(position);
            // A null row keeps the layout's default texts but still gets its stripe color and
            // long-click listener.
            if (row != null) {
                TextView txtprice = rowView.findViewById(R.id.txtsumprice);
                TextView txtName = rowView.findViewById(R.id.txtName);
                TextView txtCount = rowView.findViewById(R.id.txtcount);

                final HorizontalScrollView hs1 = rowView.findViewById(R.id.hs1);
                final HorizontalScrollView hs2 = rowView.findViewById(R.id.hs2);
                final HorizontalScrollView hs3 = rowView.findViewById(R.id.hs3);

                // scroll the row's fields to their right end once the row is laid out
                Handler handler = new Handler();
                // After 1500 ms, each of the three scroll views jumps to its right end; the
                // Handler is bound to the thread calling getView.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        hs1.fullScroll(View.FOCUS_RIGHT);
                        hs2.fullScroll(View.FOCUS_RIGHT);
                        hs3.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 1500);


                txtprice.setText(AppUtils.formatDecimal(row.price));
                txtName.setText(row.name);
                // The int quantity goes through the same decimal formatter as prices.
                txtCount.setText(AppUtils.formatDecimal(new BigDecimal(row.quantity)));

            }
            rowView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press without doing anything else.
                    return true;
                }
            });

            return rowView;
        }
    }
}
