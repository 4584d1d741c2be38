/*
 * Lets the user build or edit a saved sales report definition, held in a DateRangeFilter that
 * arrives under the "data" extra. onCreate fills the spinners from fixed option lists and wires
 * four filter fields to searchable list dialogs and the two date fields to a range dialog. When
 * the incoming filter has a nonzero customerId, onCreate also restores the widgets from it. The
 * search and save menu actions both call collectSettings, which rebuilds reportSettings from the
 * widgets through fillSettings. Save also stores the filter through AppHelper.reports() and
 * returns it with result code 1. Search either returns it the same way or opens GeneralReport when
 * a parent id was passed.
 */
package ptc.sfa.new1;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import welriDex.DateRangeDialog;
import welriDex.DatePreset;
import welriDex.InfoValueDialog;
import welriDex.KeyValuePair;
import welriDex.SearchListDialog;
import welriDex.Toaster;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.base.BaseActivity;
import jalali.calendar.util.DateHelper;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.Brand;
import ptc.sfa.new1.Classes.DateRangeFilter;
import ptc.sfa.new1.Classes.GroupBy;
import ptc.sfa.new1.Classes.NamedId;

public class ReportGenerator extends BaseActivity {
    /**
     * Returned by the save action when the name is too short, so the menu event still counts as
     * handled.
     */
    boolean saveEnabled = true;
    /**
     * Holds the most recent search dialog. Each filter field replaces it on click, and the
     * dialog's text watcher re-queries through this field, so it must point at the dialog that
     * owns that watcher.
     */
    SearchListDialog searchDialog;
    InfoValueDialog infoDialog;

    /**
     * Zero unless the "parentid" extra was given. A nonzero value makes the search action open
     * GeneralReport instead of finishing.
     */
    int parentId;
    /**
     * collectSettings replaces this with a fresh object. The date dialog writes dateRange into
     * whichever object is current at the time.
     */
    public DateRangeFilter reportSettings;

    ArrayList<KeyValuePair> reportTypeOptions;
    Spinner reportTypeSpinner;

    Spinner sortOrderSpinner;
    ArrayList<KeyValuePair> sortOptions;

    Spinner showCountSpinner;
    ArrayList<KeyValuePair> showCountOptions;

    Spinner factorTypeSpinner;
    ArrayList<KeyValuePair> factorTypeOptions;

    Spinner ascSpinner;
    ArrayList<KeyValuePair> ascOptions;

    Spinner discountTypeSpinner;
    ArrayList<KeyValuePair> discountTypeOptions;

    DateHelper dateHelper;
    ArrayList<Brand> customerList;
    ArrayList<NamedId> brandList;

    TextView fromDateLabel;
    TextView fromDateView;
    /**
     * Either a full start date string or, when its length is 1, a one-digit preset code that
     * fillSettings turns into a DatePreset.
     */
    String fromDate;

    TextView toDateView;
    String toDate;

    EditText reportNameEdit;
    TextView reportNameLabel;


    EditText customerSearchEdit;
    EditText brandSearchEdit;
    EditText tagSearchEdit;
    EditText kalaSearchEdit;

    TextView extraLabel;

    /**
     * Copied from the incoming filter and written back by fillSettings, so a saved report keeps
     * its id across edits. A zero id in the incoming filter makes onCreate skip restoring the
     * widgets.
     */
    int customerId = 0;

    TextView toolbarTitle;

    /**
     * Each clear icon empties its filter field and nulls its tag. fillSettings skips a null tag,
     * so the matching id stays zero in the rebuilt filter. The listeners read the EditText fields
     * only at click time, so it works that onCreate assigns those fields after this runs.
     */
    private void bindClearButtons(){
        ImageView delete = (ImageView) findViewById(R.id.imgkaladelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                kalaSearchEdit.setText("");
                kalaSearchEdit.setTag(null);

            }
        });


        delete = (ImageView) findViewById(R.id.imgbranddelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                brandSearchEdit.setText("");
                brandSearchEdit.setTag(null);

            }
        });

        delete = (ImageView) findViewById(R.id.imgtagdelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tagSearchEdit.setText("");
                tagSearchEdit.setTag(null);

            }
        });


        delete = (ImageView) findViewById(R.id.imgcustomerdelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                customerSearchEdit.setText("");
                customerSearchEdit.setTag(null);

            }
        });

    }



    /**
     * Each option's key is the shown text and its value is the string fillSettings parses.
     * findOptionIndex matches saved values back against these same strings, so changing a value
     * here affects both stored reports and how they are restored.
     */
    private void setupSpinners() {


        discountTypeSpinner = (Spinner) findViewById(R.id.sp_discount_type);
        discountTypeOptions = new ArrayList<KeyValuePair>();

            discountTypeOptions.add(new KeyValuePair(getString(R.string.All), "0"));
            discountTypeOptions.add(new KeyValuePair(getString(R.string.report_no_gift), "1"));
            discountTypeOptions.add(new KeyValuePair(getString(R.string.report_gift_only), "2"));


        discountTypeSpinner.setAdapter(new OptionSpinnerAdapter(this, discountTypeOptions));


        // Values 1 to 4 are positions plus one into GroupBy.values(), so this order has to follow
        // that enum.
        reportTypeOptions = new ArrayList<KeyValuePair>();
        reportTypeOptions.add(new KeyValuePair(getString(R.string.update_customers), "1"));
        reportTypeOptions.add(new KeyValuePair(getString(R.string.update_products), "2"));
        reportTypeOptions.add(new KeyValuePair(getString(R.string.update_brands), "3"));
        reportTypeOptions.add(new KeyValuePair(getString(R.string.report_sale_area), "4"));


        reportTypeSpinner = (Spinner) findViewById(R.id.cmbreporttype);
        reportTypeSpinner.setAdapter(new OptionSpinnerAdapter(this, reportTypeOptions));

        sortOptions = new ArrayList<KeyValuePair>();
        sortOptions.add(new KeyValuePair(getString(R.string._firstname), "name"));
        sortOptions.add(new KeyValuePair(getString(R.string.penumtype), "cnt"));
        sortOptions.add(new KeyValuePair(getString(R.string.price), "price"));

        sortOrderSpinner = (Spinner) findViewById(R.id.cmbsortorder);
        sortOrderSpinner.setAdapter(new OptionSpinnerAdapter(this, sortOptions));

        showCountSpinner = (Spinner) findViewById(R.id.cmbshowcount);
        showCountOptions = new ArrayList<KeyValuePair>();
        // The "All" option carries "0", which fillSettings stores in productId.
        showCountOptions.add(new KeyValuePair("10", "10"));
        showCountOptions.add(new KeyValuePair("50", "50"));
        showCountOptions.add(new KeyValuePair(getString(R.string.All), "0"));
        showCountSpinner.setAdapter(new OptionSpinnerAdapter(this, showCountOptions));

        factorTypeSpinner = (Spinner) findViewById(R.id.cmbfactortype);
        factorTypeOptions = new ArrayList<KeyValuePair>();
        factorTypeOptions.add(new KeyValuePair(getString(R.string.bbfactortypebuy), "1"));
        factorTypeOptions.add(new KeyValuePair(getString(R.string.bbfactortypeinvert), "2"));
        factorTypeSpinner.setAdapter(new OptionSpinnerAdapter(this, factorTypeOptions));

        ascSpinner = (Spinner) findViewById(R.id.cmbasc);
        ascOptions = new ArrayList<KeyValuePair>();
        ascOptions.add(new KeyValuePair(getString(R.string.report_up_to_down), "1"));
        ascOptions.add(new KeyValuePair(getString(R.string.report_down_to_up), "2"));
        ascSpinner.setAdapter(new OptionSpinnerAdapter(this, ascOptions));

    }

    /**
     * If the user picked a preset in the date dialog, dateRange holds that preset, while
     * fillSettings sets CustomDate whenever fromDate is a full date; the saved preset is therefore
     * put back afterwards. A null or CustomDate preset leaves the choice made by fillSettings.
     * Because the object is new, any filter whose field tag is null ends up zero.
     */
    private void collectSettings() {
        DatePreset preset = reportSettings.dateRange;
        reportSettings = new DateRangeFilter();
        fillSettings(reportSettings);
        if (preset != null && preset != DatePreset.CustomDate)
            reportSettings.dateRange = preset;
    }

    /**
     * Only collectSettings calls this, passing reportSettings itself, so writes through report and
     * through reportSettings land on one object. For each spinner, the selected position indexes
     * its option list to get the value.
     */
    private void fillSettings(DateRangeFilter report) {

        report.customerId = customerId;

        // The factor type value, 1 or 2, is kept in pageSize. onCreate restores it as selection
        // pageSize - 1.
        report.pageSize = AppUtils.parseIntOrZero(factorTypeOptions.get(factorTypeSpinner.getSelectedItemPosition()).value);

        reportSettings.statusCode = 1;


        reportSettings.keyword = reportNameEdit.getText().toString();

        // The value minus one indexes GroupBy.values(). For example, the sale-area option "4"
        // gives GroupBy.values()[3].
        reportSettings.ownerType = GroupBy.values()[Integer.valueOf(reportTypeOptions.get(reportTypeSpinner.getSelectedItemPosition()).value) - 1];

        reportSettings.productId = AppUtils.parseIntOrZero(showCountOptions.get(showCountSpinner.getSelectedItemPosition()).value);

        // The sort key "name", "cnt" or "price" is stored as text in searchText.
        reportSettings.searchText = sortOptions.get(sortOrderSpinner.getSelectedItemPosition()).value;

        reportSettings.limit = AppUtils.parseIntOrZero(discountTypeOptions.get(discountTypeSpinner.getSelectedItemPosition()).value);

        reportSettings.orderId = AppUtils.parseIntOrZero(ascOptions.get(ascSpinner.getSelectedItemPosition()).value);

        // The tags hold picked ids. Here pageNumber carries the customer, sortOrder the brand,
        // filterMode the tag and rowCount the product (as ReportGeneratorTable reads them).
        if (customerSearchEdit.getTag() != null)
            reportSettings.pageNumber = AppUtils.parseIntOrZero(customerSearchEdit.getTag().toString());
        if (brandSearchEdit.getTag() != null)
            reportSettings.sortOrder = AppUtils.parseIntOrZero(brandSearchEdit.getTag().toString());

        if (tagSearchEdit.getTag() != null)
            reportSettings.filterMode = AppUtils.parseIntOrZero(tagSearchEdit.getTag().toString());

        if (kalaSearchEdit.getTag() != null)
            reportSettings.rowCount = AppUtils.parseIntOrZero(kalaSearchEdit.getTag().toString());


        // A one-character fromDate is a preset code: "3" gives DatePreset.fromCode(3). Anything
        // else, null included, is taken as a custom range from fromDate and toDate.
        if (fromDate != null && fromDate.length() == 1) {
            int index = AppUtils.parseIntOrZero(fromDate);
            reportSettings.dateRange = DatePreset.fromCode(index);
        } else {
            reportSettings.dateRange = DatePreset.CustomDate;
            reportSettings.setStartDate(fromDate);
            reportSettings.setEndDate(toDate);
        }

    }

    /**
     * Sets sales_report as the title first. onCreate then overwrites it with either report_new or
     * report_settings.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarTitle.setText(R.string.sales_report);
        setSupportActionBar(toolbar);
    }

    /**
     * Does nothing until setupToolbar has found the title view.
     */
    void setToolbarTitle(String title) {
        if (toolbarTitle != null) toolbarTitle.setText(title);

    }

    /**
     * Request code 1 fills the start field and request code 2 the end field, but only when the
     * result code is 1. Each shows the display form and keeps the date string in the tag. This
     * does not touch fromDate or toDate, which fillSettings reads; those come from the range
     * dialog or from the incoming filter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1 ) {

            if(resultCode == 1)
            {
                DateHelper tarikh = (DateHelper)data.getSerializableExtra("date");
                fromDateView.setText(tarikh.toDisplayString());
                fromDateView.setTag(tarikh.toDateString());
            }
        }
        else
        if (requestCode == 2 ) {
            if(resultCode == 1)
            {
                DateHelper tarikh = (DateHelper)data.getSerializableExtra("date");
                toDateView.setText(tarikh.toDisplayString());
                toDateView.setTag(tarikh.toDateString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_generator);
        setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The caller has to pass a DateRangeFilter under "data", because its customerId is read on
        // the next line.
        reportSettings = (DateRangeFilter) getIntent().getSerializableExtra("data");

        customerId = reportSettings.customerId;

        if (getIntent().hasExtra("parentid")) {
            parentId = getIntent().getIntExtra("parentid",0);
            setToolbarTitle(getString(R.string.report_new));
        }
        else
            setToolbarTitle(getString(R.string.report_settings));

        // Sets the default result, so leaving with the back key reports a cancel. Only the menu
        // actions replace it.
        setResult(RESULT_CANCELED);

        dateHelper = new DateHelper();

        fromDateView = (TextView) findViewById(R.id.txtfromdate);
        toDateView = (TextView) findViewById(R.id.txttodate);
        fromDateLabel = (TextView) findViewById(R.id.lblfromdate);
        reportNameEdit = (EditText) findViewById(R.id.txtreportname);
        reportNameLabel = (TextView) findViewById(R.id.lblreportname);
        setupSpinners();

        bindClearButtons();

        customerSearchEdit = (EditText) findViewById(R.id.txtcustomerfilter);
        customerSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog with the cursor for an empty query. Each keystroke in the
                // dialog runs the query again with the typed text and swaps the new cursor in. The
                // tapped field is handed to the dialog as its target.
                searchDialog = new SearchListDialog(ReportGenerator.this, AppHelper.getCustomerTable().searchCustomers(""), new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        searchDialog.setCursor(AppHelper.getCustomerTable().searchCustomers(s.toString()));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                },(TextView) v);
                searchDialog.show();
            }
        });



        brandSearchEdit = (EditText) findViewById(R.id.customersearchbrand);
        brandSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same pattern as the customer field, with the brand table as the
                // source.
                searchDialog = new SearchListDialog(ReportGenerator.this, AppHelper.getBrandTable().parseSendResponse(""), new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        searchDialog.setCursor(AppHelper.getBrandTable().parseSendResponse(s.toString()));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                },(TextView) v);
                searchDialog.show();
            }
        });

        tagSearchEdit = (EditText) findViewById(R.id.customersearchtag);
        tagSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same pattern, with the tag table as the source.
                searchDialog = new SearchListDialog(ReportGenerator.this, AppHelper.getTagTable().parseSendResponse(""), new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        searchDialog.setCursor(AppHelper.getTagTable().parseSendResponse(s.toString()));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                },(TextView) v);
                searchDialog.show();
            }
        });

        kalaSearchEdit = (EditText) findViewById(R.id.customersearchkala);
        kalaSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same pattern, with the product table's getMaxVersion as the source.
                searchDialog = new SearchListDialog(ReportGenerator.this, AppHelper.getProductTable().getMaxVersion(""), new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        searchDialog.setCursor(AppHelper.getProductTable().getMaxVersion(s.toString()));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                },(TextView) v);
                searchDialog.show();
            }
        });



        // Restoring runs only for a filter with a nonzero customerId. Otherwise a blank
        // DateRangeFilter is used and the spinners keep their first options.
        if (reportSettings != null && reportSettings.customerId != 0) {

            // Maps pageSize 1 or 2 to position 0 or 1, the reverse of fillSettings.
            factorTypeSpinner.setSelection(reportSettings.pageSize - 1);
            reportNameEdit.setText(reportSettings.keyword);


            // findOptionIndex gives -1 when a stored value matches no option.
            showCountSpinner.setSelection(findOptionIndex(String.valueOf(reportSettings.productId), showCountOptions));
            sortOrderSpinner.setSelection(findOptionIndex(String.valueOf(reportSettings.searchText), sortOptions));
            discountTypeSpinner.setSelection(findOptionIndex(String.valueOf(reportSettings.limit), discountTypeOptions));
            reportTypeSpinner.setSelection(findOptionIndex(String.valueOf(reportSettings.ownerType.getValue()), reportTypeOptions));
            ascSpinner.setSelection(findOptionIndex(String.valueOf(reportSettings.orderId), ascOptions));


            // Each nonzero id goes back into its field's tag, where fillSettings reads it. The
            // field shows the name looked up for that id.
            if (reportSettings.pageNumber != 0) {       //customer
                customerSearchEdit.setTag(reportSettings.pageNumber);
                customerSearchEdit.setText(customerName(reportSettings.pageNumber));
            }
            if (reportSettings.sortOrder != 0) {        //brand

                brandSearchEdit.setTag(reportSettings.sortOrder);
                brandSearchEdit.setText(AppHelper.getBrandTable().getBrandById(reportSettings.sortOrder).name);
            }

            if (reportSettings.filterMode != 0) {       // tag
                tagSearchEdit.setTag(reportSettings.filterMode);
                tagSearchEdit.setText(AppHelper.getTagTable().getTag(reportSettings.filterMode).name);
            }
            if (reportSettings.rowCount != 0) {         // kala
                kalaSearchEdit.setTag(reportSettings.rowCount);
                kalaSearchEdit.setText(AppHelper.getProductTable().getProductById(reportSettings.rowCount).name);
            }
        } else {
            reportSettings = new DateRangeFilter();
        }

        // With calendar dates enabled, the fields show the filter's calendar dates. Otherwise they
        // show the stored strings.
        if(AppConfig2.useCalendarDates) {

            fromDateView.setText(reportSettings.getStartCalendar().toDateString());
            toDateView.setText(reportSettings.getEndCalendar().toDateString());
        }
        else {

            try {
                // Splitting on a space keeps only the first token, which drops any time part after
                // it. If a date is null the split throws, and the catch shows the raw values
                // instead.
                String sss[] = reportSettings.getStartDate().split(" ");
                fromDateView.setText(sss[0]);

                sss = reportSettings.getEndDate().split(" ");
                toDateView.setText(sss[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
                fromDateView.setText(reportSettings.getStartDate());
                toDateView.setText(reportSettings.getEndDate());
            }
        }

        // Seeds the values that fillSettings uses if the user never opens the range dialog.
        fromDate = reportSettings.getStartDate();
        toDate = reportSettings.getEndDate();

        // One listener class serves both date fields, so either field opens the same range dialog.
        fromDateView.setOnClickListener(new DateFieldClickListener());
        toDateView.setOnClickListener(new DateFieldClickListener());
    }

    /**
     * Item id 0 is the search action and item id 1 the save action; onOptionsItemSelected switches
     * on these ids.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.report_search))
                .setIcon(R.drawable.ic_chart_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(1, 1, 1, getString(R.string.report_save))
                .setIcon(R.drawable.ic_done_24dp_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // cfgF3 is never changed here, so "showSettingBtn" is always sent as false.
        boolean cfgF3 = false;
        switch (item.getItemId()) {
            // Up returns RESULT_OK without data, which replaces the default cancel.
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                break;
            case 1: {
                // Names shorter than 4 characters are refused with a toast and the screen stays
                // open.
                if (reportNameEdit.getText().length() < 4) {
                    Toaster.show(ReportGenerator.this, getString(R.string.report_err_name));
                    return saveEnabled;
                }
                // Rebuilds the settings before saving, so the stored report reflects the widgets
                // rather than the incoming filter.
                collectSettings();

                AppHelper.reports().saveReport(reportSettings);

                intent = new Intent();
                Bundle extras1 = new Bundle();
                extras1.putSerializable("data", reportSettings);
                intent.putExtras(extras1);
                // Result code 1, not RESULT_OK, carries the saved filter back under "data".
                setResult(1, intent);
                finish();
                break;
            }
            case 0: {
                collectSettings();
                Bundle extras1 = new Bundle();
                extras1.putSerializable("data", reportSettings);
                // With no parent id the filter goes back to the caller. With one, GeneralReport is
                // started on top and this screen stays in the back stack.
                if (parentId == 0) {
                    intent = new Intent();
                    intent.putExtras(extras1);
                    intent.putExtra("showSettingBtn", cfgF3);
                    setResult(1, intent);
                    finish();
                } else {
                    intent = new Intent(getBaseContext(), GeneralReport.class);
                    intent.putExtra("showSettingBtn", cfgF3);
                    intent.putExtras(extras1);
                    startActivity(intent);
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The transition is set before super.onPause so the exit animation applies as this screen
        // leaves.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_top);
        super.onPause();
    }

    /**
     * Sends resource titles to the custom toolbar view only. super is not called, so the action
     * bar's own title is not set here.
     */
    @Override
    public void setTitle(@StringRes int resId) {
        if (toolbarTitle != null)

            toolbarTitle.setText(resId);
    }

    /**
     * Opens the range dialog preselected with the current preset code. On a selection it records
     * the preset in reportSettings and the raw strings in fromDate and toDate, which
     * collectSettings later reads.
     */
    class DateFieldClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DateRangeDialog dialog = new DateRangeDialog(ReportGenerator.this, false, reportSettings.dateRange.getCode(), new DateRangeDialog.DateSelectListener() {

                @Override
                public void onDateSelected(String start, String end, int preset) {
                    reportSettings.dateRange = DatePreset.fromCode(preset);

                    fromDate = start;
                    toDate = end;

                    if (AppConfig2.useCalendarDates) {

                        try {
                            // With calendar dates enabled, the yyyy-MM-dd strings are parsed and
                            // reformatted for display. If parsing fails the views keep their old
                            // text, although fromDate and toDate are already updated.
                            fromDateView.setText(AppHelper.imageLoader.format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(start)));
                            toDateView.setText(AppHelper.imageLoader.format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(end)));
                        }catch (Exception ex){
                            ex.printStackTrace();
                            System.out.println();
                        }
                    }
                    else {
                        fromDateView.setText(start);
                        toDateView.setText(end);
                    }
                }

                @Override
                public void onClear() {

                }

                @Override
                public void onCancel() {

                }
            });

            dialog.show();
        }
    }

    /**
     * Expects a cursor whose column 0 is an integer id and column 1 the name. getName and getId
     * read whatever row the cursor currently points at, so the caller has to position the cursor
     * first.
     */
    public class CursorItemAdapter extends CursorAdapter {

        public CursorItemAdapter(Context context, Cursor c) {
            super(context, c, 0);
        }

        public String getName() {
            return getCursor().getString(1);
        }

        public int getId() {
            return getCursor().getInt(0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // Relies on newView inflating simple_list_item_1, whose root is a TextView.
            TextView tv = (TextView) view;

            tv.setGravity(Gravity.RIGHT);
            String value = cursor.getString(1);
            tv.setText(value);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            return mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

    }

    /**
     * Scans the list in order, comparing each option's value string. It returns the first match,
     * or -1 when none matches.
     */
    private int findOptionIndex(String value, ArrayList<KeyValuePair> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).value.equals(value)) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Shows each pair's key, right-aligned, in place of the object's default text. The closed
     * spinner reuses the base row, while the dropdown inflates custom_spinner anew for every row
     * and ignores convertView.
     */
    public class OptionSpinnerAdapter extends ArrayAdapter<KeyValuePair> {


        boolean showMaxOption = false;
        Drawable drawable;
        int maxViewId;
        int maxIndex;

        public OptionSpinnerAdapter(Context context, ArrayList<KeyValuePair> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_spinner, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(getItem(position).key);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The standard implementation returns a TextView,
            // so we just modify that.
            View view = super.getView(position, convertView, parent);
            // Leaves any row that is not a TextView untouched.
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setText(getItem(position).key);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            return view;
        }


    }

    /** The name of a customer, "" when the id is unknown. */
    private static String customerName(int customerId) {
        // The id is bound as a query argument, and try-with-resources closes the cursor on every
        // path. A row whose name is null also gives "".
        try (android.database.Cursor c = AppHelper.getCustomerTable().getReadableDatabase().rawQuery(
                "select CustomerName from tblCustomers where idCustomer = ?", new String[]{String.valueOf(customerId)})) {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        }
    }
}
