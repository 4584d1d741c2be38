/*
 * Lets a user settle a customer's open invoices against the money received under one settlement
 * header. In due-date mode it instead works out a weighted average due date for the invoices the
 * user picks. A background task loads the invoice rows and the header's received items, sums the
 * received prices into an unallocated pool, and grows a set of lists that stay in step by row
 * index: remainders, check flags, pending details and due-date values. Checking a row in the
 * adapter moves money from the pool into a pending detail; confirming writes those details and
 * then updates the header with averaged day counts. The due-date strings go back to the caller in
 * every result intent.
 */
package ptc.sfa.new1.tasvieh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welriDex.Toaster;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import jalali.calendar.util.DateHelper;
import app.base.BaseActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.OrderGlance;

/**
 * Screen state lives in the fields below and in the parallel per-row lists. Those lists must keep
 * the same length and order as orderRows, because one position indexes all of them at once.
 */
public class FactorSettlementAcivity extends BaseActivity {

    /**
     * Rebuilt by showList each time the list is shown; onRowChecked calls notifyDataSetChanged on
     * it so visible rows rebind from the lists.
     */
    OrderAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    /**
     * Invoice summaries shown as rows, loaded in LoadOrdersTask by one of two item-store queries
     * depending on justShow. It is the same list the adapter reads.
     */
    private ArrayList<TasviehSummary> orderRows;
    ProgressDialog progressDialog;
    private CheckBox checkAllBox;
    /**
     * Mirrors the check-all box. It is cleared whenever a single row is unchecked and is saved
     * across recreation under checkedAll.
     */
    private boolean allChecked = false;
    /**
     * unallocated is the pool of received money still free to assign: the header's received prices
     * minus what checked rows take. totalAmount is set to the pool's full sum when loading ends
     * and is the divisor base in averageDelayDays; totalDue starts at zero.
     */
    private BigDecimal unallocated = BigDecimal.ZERO, totalDue = BigDecimal.ZERO,
            totalAmount = totalDue;
    /**
     * True when the header's received prices add up to zero, including when it has none. Row boxes
     * are then disabled and the accept item is not offered.
     */
    private boolean fullyPaid = false;
    /**
     * One slot per row: null, or the detail that row would write on confirm. After loading, slots
     * are replaced by index rather than appended.
     */
    private ArrayList<TasviehInvoiceDetail> selectedItems;
    /**
     * Per-row checked flags. getView rebinds every row box from these, so they, not the views,
     * hold the selection.
     */
    private ArrayList<Boolean> checkedStates;
    TextView titleView;
    /**
     * Read-only mode from the justshow extra: it loads rows through the other query, hides row
     * boxes outside calc mode and labels amounts as paid.
     */
    private boolean justShow = false;
    /**
     * From the canedit extra. Without it, row boxes are disabled (and hidden outside calc mode)
     * and the accept item is not offered.
     */
    private boolean canEdit;
    /**
     * Sum of all row remainders as last computed by recalcPaidTotal. averageDueDays divides by it,
     * and it is saved under REMIND.
     */
    private BigDecimal unpaidTotal = totalDue;
    /**
     * Per-row remainder still unpaid. It starts as paidPrice minus totalPrice, drops to zero when
     * a row takes its whole balance, and returns to balancePrice when the row is unchecked.
     */
    private ArrayList<BigDecimal> paidAmounts;
    /**
     * customerId and headerId come from the intent and default to 0; the header's received items
     * form the pool, and both ids drive every store query here.
     */
    private int customerId;
    private int headerId;
    /**
     * Per-row days until each invoice's due date, filled by computeRowDueDate. An entry stays null
     * if that computation threw before setting it, and showDueDateResult skips such rows.
     */
    private ArrayList<Integer> dueDateInDays;
    /**
     * Per-row day counts used as scratch space: calculateDueDate, calculateDueDays and
     * showDueDateResult overwrite entries by index.
     */
    private ArrayList<Integer> dueDateCalculated;
    /**
     * Per-row due-date strings from computeRowDueDate. They are returned to the caller under the
     * duedate extra and used as getView's fallback text.
     */
    private ArrayList<String> dueDateStrings;
    /**
     * From the calc_due extra. In this mode rows are only checked or unchecked, no money moves,
     * and the menu offers the due-date calculation.
     */
    private boolean calcDueMode;
    /**
     * The header's received items; their prices form the pool and their rasInDay values feed
     * averageDelayDays.
     */
    private ArrayList<TasviehHeader2> headerItems;

    // Average delay of the received amounts, weighted by amount.
    private int averageDelayDays() {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < headerItems.size(); i++) {

            // Each received row's price is weighted by its rasInDay value, taken as a whole
            // number of days.
            sum = sum.add(headerItems.get(i).price.multiply(
                    new BigDecimal(headerItems.get(i).rasInDay)));
        }
        // The divisor is the pool total minus totalDue; a zero divisor makes BigDecimal.divide
        // throw ArithmeticException. Example: prices 100 at 10 days and 300 at 30 days give 1000 +
        // 9000 = 10000, which over 400 is 25. intValue drops the fraction, so 25.75 would become
        // 25.
        return sum.divide(totalAmount.subtract(totalDue), 4, AppConstants.roundingMode).intValue();
    }

    /**
     * Switches between the empty message and the list. It runs once loading has finished, from
     * populateViews.
     */
    private void refreshView() {

        if (orderRows == null || orderRows.size() == 0) {
            showEmptyState();
        } else {
            showList();
        }
    }

    /**
     * Guards the due-date calculation: it returns true when at least one row flag is set,
     * otherwise it shows a toast and returns false.
     */
    private boolean validateSelection() {

        boolean hasSelection = false;
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                hasSelection = true;
            }
        }
        if (!hasSelection) {
            Toaster
                .makeText(getApplicationContext(), getString(R.string.t_tasvie_err_no_item_selected), 0, -1)
                .show();
        }
        return hasSelection;
    }

    /**
     * Runs on the UI thread after LoadOrdersTask has filled the rows and the pool, so fullyPaid,
     * unallocated and the lists are settled by this point.
     */
    private void populateViews() {

        if (justShow) {
            // tv_not_paid is looked up in the activity layout; any failure there is swallowed so
            // the rest of the setup still runs.
            try {
                TextView notPaidView = (TextView) findViewById(R.id.tv_not_paid);
                notPaidView.setText(R.string.paid);
            } catch (Exception e) {
            }
        }

        // When the user cannot edit and nothing was received, the title carries the sum of
        // remainders instead of the pool. The amount is appended in parentheses only when it is
        // nonzero.
        if (!canEdit && fullyPaid) {
            if (unpaidTotal.compareTo(BigDecimal.ZERO) == 0) {
                setTitleText(getString(R.string.unpaid_orders));
            } else {
                setTitleText(getString(R.string.unpaid_orders) + " ( " + AppUtils
                    .formatDecimal(unpaidTotal) + " )");
            }
        }
        refreshView();
        // Locks the screen to its current rotation once the rows are bound.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Outside calc mode there is no check-all. When the configuration is not portrait the box
        // is hidden but keeps its space; in portrait its whole parent row is removed.
        if (!calcDueMode) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                && getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                && getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
                checkAllBox.setVisibility(View.INVISIBLE);
            } else {
                ((LinearLayout) checkAllBox.getParent()).setVisibility(View.GONE);

            }
        } else {
            checkAllBox.setChecked(allChecked);
            // In calc mode, check-all flips every row flag and every CheckBox in the list's view
            // tree. setChecked does not fire the row click listeners, so onRowChecked is not
            // called and no amounts move. Rows off screen pick up the flag when getView binds
            // them.
            checkAllBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    for (int i=0;i<checkedStates.size();i++){
                        checkedStates.set(i,((CheckBox)arg0).isChecked());
                    }
                    allChecked = ((CheckBox) arg0).isChecked();
                    setAllChecked(listView, ((CheckBox) arg0).isChecked());
                }

            });

        }

        // When the header received anything, the title shows the free pool; onRowChecked rewrites
        // it on each change.
        if (!fullyPaid) {
            setTitleText(AppUtils.formatDecimal(unallocated));
        }

    }

    /**
     * Shown when no rows were loaded. The message depends on justShow and, in edit mode, on
     * whether the return store reports open orders for the customer. The column header is hidden
     * along with the list.
     */
    private void showEmptyState() {

        emptyView.setVisibility(View.VISIBLE);
        if(!justShow) {
            if (AppHelper.getReturnStore().hasOpenOrders(customerId)) {
                emptyView.setText(getString(R.string.empty_open_order));
            } else {
                emptyView.setText(getString(R.string.empty_order));
            }
        }else{
            emptyView.setText(getString(R.string.empty_open_order_for_show));
        }
        listView.setVisibility(View.GONE);
        View header = findViewById(R.id.llHeader);
        header.setVisibility(View.GONE);
    }

    /**
     * titleView comes from the custom toolbar layout. setTitleText and setTitle write to it and do
     * nothing if it is missing.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        setSupportActionBar(toolbar);

    }

    /**
     * A fresh adapter is built over orderRows each time, so it reads the same list as the parallel
     * lists, by position.
     */
    private void showList() {

        View header = findViewById(R.id.llHeader);
        header.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        adapter = new OrderAdapter(orderRows);
        listView.setAdapter(adapter);
    }

    void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Routes resource titles to the toolbar's own TextView instead of the action bar title.
     */
    @Override
    public void setTitle(@StringRes int textId) {
        if (titleView != null) {
            titleView.setText(textId);
        }
    }

    /**
     * Walks the view tree depth first and sets every CheckBox it finds, however deeply it is
     * nested in the row layouts.
     */
    void setAllChecked(ViewGroup layout, boolean checked) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(checked);
            } else if (view instanceof ViewGroup) {
                setAllChecked((ViewGroup) view, checked);
            }
        }
    }

    /**
     * Builds the pending detail for row i with the given amount and stores it at index i,
     * replacing any earlier one. selectedItems must already hold a slot for i. The unique number
     * is read from the header store on each call.
     */
    public void selectItem(int i, BigDecimal amount) {

        TasviehInvoiceDetail detail = new TasviehInvoiceDetail();
        detail.orderId = orderRows.get(i).id;
        detail.description = "";
        detail.headerId = headerId;
        detail.isDeleted = 0;
        detail.paidPrice = amount;
        detail.displayName = orderRows.get(i).getDisplayName();
        detail.uniqueNumber = AppHelper.getTasviehHeader().getUniqueNumber(headerId);
        selectedItems.set(i, detail);
    }

    /**
     * Called from confirmFactor after the pending details are inserted. It writes the header's
     * averaged values and returns updateByUniqueNumber's result, which becomes the id extra of the
     * result intent.
     */
    private int createFactor() {

        TasviehHeader header = new TasviehHeader();

        header.id = headerId;

        // The agent id is the session's user id parsed as an int; a non-numeric id makes parseInt
        // throw NumberFormatException.
        header.idAgent = Integer.parseInt(AppHelper.getSessionStore().getUserId());
        header.idCustomer = customerId;
        averageDueDays();
        // The day count and the date both run the same weighted average. Whether the detail store
        // holds details for the header decides which rows and weights they use, and confirmFactor
        // writes details just before this call.
        header.rasFactorInDay = calculateDueDays();
        // Locale.US keeps the fixed yyyy-MM-dd pattern in ASCII digits.
        header.rasFactorDate = new SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.US).
            format(calculateDueDate());

        header.rasRecievedItemInDay = averageDelayDays();

        // dateAfterDays counts from imageLoader's current date; toGregorian converts that result,
        // and the first 10 characters keep only the date.
        header.rasRecievedItemDate = AppHelper.imageLoader.toGregorian(
            dateAfterDays(header.rasRecievedItemInDay)).substring(0, 10);

        header.payeBar = 0;
        header.tasviehDate = AppHelper.imageLoader.currentDateTime();
        return AppHelper.getTasviehHeader()
            .updateByUniqueNumber(header, AppHelper.getTasviehHeader().getUniqueNumber(headerId));
    }

    /**
     * Returns the device's current date moved by a weighted average day count, computed the same
     * way as calculateDueDays. Besides the result, it reloads detailItems and activeRows and
     * rewrites dueDateCalculated by index, which needs at least as many slots as activeRows has
     * rows.
     */
    private Date calculateDueDate() {

        detailItems = AppHelper.getTasviehReceiveStore().getItemsByHeader(headerId);
        if (!AppHelper.getTasviehDetailStore().hasDetailsForHeader(headerId)) {
            // Without stored details the rows on screen are used; with them, the item store's
            // summaries for this customer and header.
            activeRows = orderRows;
        } else {
            activeRows = AppHelper.getTasviehItem().getSummariesForCustomer(customerId, headerId);
        }

        BigDecimal total = BigDecimal.ZERO;
        BigDecimal sum2 = BigDecimal.ZERO;

        for (int i = 0; i < detailItems.size(); i++) {

            total = total.add(detailItems.get(i).price);

            int diff = AppUtils.parseIntOrZero(DateHelper.daysBetween(
                detailItems.get(i).tasviehrecieveitemsDate.substring(0,10) + " 00:00:00",
                detailItems.get(i).rasDate.substring(0,10) + " 00:00:00"));
            sum2 = sum2
                .add(detailItems.get(i).price.multiply(new BigDecimal(diff)));
        }
        BigDecimal activeSum = BigDecimal.ZERO, totalPaid2 = BigDecimal.ZERO, activeTotalPrice = BigDecimal.ZERO;
        for (int i = 0; i < activeRows.size(); i++) {

            // Each row's day count runs from today to its description date, via calcRowDays.
            dueDateCalculated.set(i, calcRowDays(i));

            // Without stored details each row's weight is its paidPrice; with them, its
            // totalPrice.
            if (!AppHelper.getTasviehDetailStore().hasDetailsForHeader(headerId)) {
                activeSum = activeSum.add(activeRows.get(i).paidPrice.multiply(new BigDecimal(
                    dueDateCalculated.get(i))));
            } else {
                activeSum = activeSum.add(activeRows.get(i).totalPrice.multiply(new BigDecimal(
                    dueDateCalculated.get(i))));
            }

            activeTotalPrice = activeTotalPrice.add(activeRows.get(i).totalPrice);
        }

        // Sum of balancePrice over orderRows, which is the divisor when no details are stored.
        for (int i = 0; i < orderRows.size(); i++) {

            totalPaid2 = totalPaid2.add(orderRows.get(i).balancePrice);
        }

        BigDecimal divisionFactor;
        if (!AppHelper.getTasviehDetailStore().hasDetailsForHeader(headerId)) {

            // A zero balance sum is replaced by the weighted sum itself, giving a factor of 1, or
            // by 1 when that sum is zero too, so divide is never given zero. Example: paidPrice
            // 200 at 10 days and 100 at 40 days give 2000 + 4000 = 6000; with balances summing to
            // 300 the factor is 20 days.
            if (totalPaid2.compareTo(BigDecimal.ZERO) == 0) {
                if (activeSum.compareTo(BigDecimal.ZERO) != 0) {
                    totalPaid2 = activeSum;
                } else {
                    totalPaid2 = new BigDecimal(1);
                }
            }
            divisionFactor = activeSum.divide(totalPaid2, 4, AppConstants.roundingMode);
        } else {

            // With stored details the weighted sum is divided by the total of totalPrice, or by 1
            // when that total is zero.
            divisionFactor = activeSum.
                divide(activeTotalPrice.compareTo(BigDecimal.ZERO) == 0 ? new BigDecimal(1) : activeTotalPrice, 4,
                    AppConstants.roundingMode);
        }

        // intValue drops the fraction before the days are added to the current date, so 20.6 moves
        // the date by 20 days.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date());
        c1.add(Calendar.DATE, divisionFactor.intValue());
        Date c = c1.getTime();

        return c;
    }

    /**
     * Same steps as calculateDueDate, but returns the truncated day count instead of a date. It
     * too reloads detailItems and activeRows and overwrites dueDateCalculated.
     */
    private int calculateDueDays() {

        detailItems = AppHelper.getTasviehReceiveStore().getItemsByHeader(headerId);
        if (!AppHelper.getTasviehDetailStore().hasDetailsForHeader(headerId)) {
            activeRows = orderRows;
        } else {
            activeRows = AppHelper.getTasviehItem().getSummariesForCustomer(customerId, headerId);
        }

        BigDecimal total = BigDecimal.ZERO;
        BigDecimal sum2 = BigDecimal.ZERO;

        for (int i = 0; i < detailItems.size(); i++) {

            total = total.add(detailItems.get(i).price);

            int diff = AppUtils.parseIntOrZero(DateHelper.daysBetween(
                detailItems.get(i).tasviehrecieveitemsDate.substring(0,10) + " 00:00:00",
                detailItems.get(i).rasDate.substring(0,10) + " 00:00:00"));
            sum2 = sum2
                .add(detailItems.get(i).price.multiply(new BigDecimal(diff)));
        }
        BigDecimal activeSum = BigDecimal.ZERO, totalPaid2 = BigDecimal.ZERO, activeTotalPrice = BigDecimal.ZERO;
        for (int i = 0; i < activeRows.size(); i++) {

            dueDateCalculated.set(i, calcRowDays(i));

            if (!AppHelper.getTasviehDetailStore().hasDetailsForHeader(headerId)) {
                activeSum = activeSum.add(activeRows.get(i).paidPrice.multiply(new BigDecimal(
                    dueDateCalculated.get(i))));
            } else {
                activeSum = activeSum.add(activeRows.get(i).totalPrice.multiply(new BigDecimal(
                    dueDateCalculated.get(i))));
            }

            activeTotalPrice = activeTotalPrice.add(activeRows.get(i).totalPrice);
        }

        for (int i = 0; i < orderRows.size(); i++) {

            totalPaid2 = totalPaid2.add(orderRows.get(i).balancePrice);
        }

        BigDecimal divisionFactor;

        if (!AppHelper.getTasviehDetailStore().hasDetailsForHeader(headerId)) {

            if (totalPaid2.compareTo(BigDecimal.ZERO) == 0) {
                if (activeSum.compareTo(BigDecimal.ZERO) != 0) {
                    totalPaid2 = activeSum;
                } else {
                    totalPaid2 = new BigDecimal(1);
                }
            }
            divisionFactor = activeSum.divide(totalPaid2, 4, AppConstants.roundingMode);
        } else {

            divisionFactor = activeSum.
                divide(activeTotalPrice.compareTo(BigDecimal.ZERO) == 0 ? new BigDecimal(1) : activeTotalPrice, 4,
                    AppConstants.roundingMode);
        }
        return divisionFactor.intValue();
    }

    /**
     * Binds one row per invoice summary and handles row checking, which moves money between the
     * pool and the row remainders.
     */
    private class OrderAdapter extends BaseAdapter {

        ArrayList<TasviehSummary> orders;
        /**
         * Becomes false once the pool is empty, and getView then disables unchecked boxes. It is
         * set by refreshCheckStates.
         */
        boolean allowCheck = true;

        /**
         * Keeps the list it is given, which is orderRows, so positions match the activity's
         * parallel lists.
         */
        public OrderAdapter(ArrayList<TasviehSummary> orders) {
            this.orders = orders;

        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        /**
         * Row ids are the invoice ids.
         */
        @Override
        public long getItemId(int position) {
            return orders.get(position).id;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated and its views are cached in a ViewHolder stored as the tag; a
            // recycled row reuses that tag.
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.factor_settlement_row, parent,
                    false);
                holder = new ViewHolder();
                bindHolder(holder, convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The due date is the description with any midnight time stripped and exactly one
            // 00:00:00 appended, then converted by toPersian. If that throws, for example on a
            // null description, the precomputed due-date string is shown instead.
            try {
                holder.dueDateView.setText(AppHelper.imageLoader.toPersian(
                    orders.get(position).description.replaceAll(" 00:00:00", "") + " 00:00:00"));
            } catch (Exception e) {
                holder.dueDateView.setText(dueDateStrings.get(position));
            }
            holder.dateView.setText(AppHelper.imageLoader.toPersian(orders.get(position).code));

            final TasviehSummary summary = orders.get(position);

            if (!calcDueMode) {
                if (fullyPaid) {

                    holder.rowCheckBox.setEnabled(false);

                } else {
                    holder.rowCheckBox.setChecked(checkedStates.get(position));
                    // Precedence makes this (unchecked and pool empty) or not editable. A checked
                    // row stays enabled when the pool runs out, so it can still be released.
                    if (!checkedStates.get(position) && !allowCheck || !canEdit) {
                        holder.rowCheckBox.setEnabled(false);
                    } else {
                        holder.rowCheckBox.setEnabled(true);
                    }
                }
            } else {
                holder.rowCheckBox.setEnabled(true);
                holder.rowCheckBox.setChecked(checkedStates.get(position));
            }
            // totalView always shows paidPrice. paidView shows totalPrice in read-only mode and
            // the row's current remainder otherwise.
            holder.totalView.setText(AppUtils.formatDecimal(summary.paidPrice));

            if (justShow) {

                if (!calcDueMode) {
                    holder.rowCheckBox.setVisibility(View.INVISIBLE);
                }
                holder.paidView.setText(AppUtils.formatDecimal(summary.totalPrice));
                if (holder.priceLabel != null) {
                    holder.priceLabel.setText(getString(R.string.paid));
                }
            } else {
                holder.paidView.setText(AppUtils.formatDecimal(paidAmounts.get(position)));

                if (holder.priceLabel != null) {
                    holder.priceLabel.setText(getString(R.string.unpaid));
                }
            }

            if (!canEdit) {
                if (!calcDueMode) {
                    holder.rowCheckBox.setVisibility(View.INVISIBLE);
                }
            }
            // String concatenation turns erpCode into text whatever its type.
            String code_temp = "" + summary.erpCode;
            holder.orderNumView.setText(code_temp);
            final View finalConvertView = convertView;
            // Listeners are set on every bind because recycled views would otherwise keep the
            // previous row's listeners; each closure captures this position and holder.
            holder.rowCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onRowChecked(holder, finalConvertView, position);

                }
            });

            // Tapping the row or its number opens the invoice glance screen for this summary's id.
            holder.rootLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FactorSettlementAcivity.this, "test", Toast.LENGTH_SHORT).show();
                    startActivity(OrderGlance
                        .createIntent(FactorSettlementAcivity.this, summary.id));

                }
            });
            holder.orderNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(OrderGlance
                        .createIntent(FactorSettlementAcivity.this, summary.id));
                }
            });

            // Fully settled rows are teal, partly settled rows are red, the rest white.
            if (paidAmounts.get(position).compareTo(summary.paidPrice) != 0) {
                if (checkedStates.get(position)) {
                    if (paidAmounts.get(position).compareTo(BigDecimal.ZERO) == 0
                        && !calcDueMode) {
                        setRowColor(holder, 0x77009688);
                    } else if (holder.rowCheckBox.isChecked() && !calcDueMode) {
                        setRowColor(holder, 0x77FF4D4D);
                    }
                } else {
                    setRowColor(holder, Color.WHITE);
                }
            } else {
                // A row whose remainder equals its paidPrice is white whether it is checked or
                // not.
                setRowColor(holder, Color.WHITE);
            }

            return convertView;
        }

        /**
         * Called from onRowChecked when the pool ran out part way through a row. If the user
         * accepts, every row with a remainder gets it added to its pending amount, is marked
         * checked and has its remainder zeroed, and the remainders are stored as a discount on the
         * header.
         */
        private void applyDiscount() {

            // The total starts from the discount this header already holds, then adds every row's
            // remaining amount; the company's maximum reduction (TasviehMaxReduction) bounds it.
            BigDecimal totalTemp = AppHelper.getTasviehReceiveStore().getPriceByPaymentType(headerId);
            for (int i = 0; i < paidAmounts.size(); i++) {
                totalTemp = totalTemp.add(paidAmounts.get(i));
            }
            // Offer the discount only when the total equals the threshold or lies between zero and it.
            AppHelper.refreshState();
            // Example: with a threshold of 150, a total of 100 opens the dialog and so does a
            // total of exactly 150; a total of 200, 0 or anything negative returns without asking.
            if (totalTemp.compareTo(AppUtils.parseDecimal(AppConfig2.discountThreshold)) != 0) {
                AppHelper.refreshState();
                if (totalTemp.compareTo(AppUtils.parseDecimal(AppConfig2.discountThreshold)) != -1
                    || totalTemp.compareTo(BigDecimal.ZERO) != 1) {
                    return;
                }
            }
            // Copied into a final local so the dialog listener can read it. The listener later
            // subtracts the stored discount, read again: with a stored 50 and remainders 30 and
            // 20, totalTemp is 100 and 100 - 50 = 50 is inserted.
            final BigDecimal totalTemp2 = totalTemp;
            Toaster.show(
                new AlertDialog.Builder(FactorSettlementAcivity.this)
                    .setMessage(getString(R.string.msg_add_discount_for_tasvieh))
                    .setNegativeButton(R.string.btnno, null)
                    .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                for (int i = 0; i < orders.size(); i++) {
                                    // Rows already at zero remainder are left unchanged in the
                                    // lists, while the view update below runs for every index.
                                    if (!(paidAmounts.get(i).compareTo(BigDecimal.ZERO) == 0)) {

                                        TasviehInvoiceDetail detail = new TasviehInvoiceDetail();
                                        detail.orderId = orders.get(i).id;
                                        detail.description = "";
                                        detail.headerId = headerId;
                                        detail.isDeleted = 0;
                                        detail.displayName = orders.get(i).getDisplayName();
                                        detail.uniqueNumber = AppHelper.getTasviehHeader()
                                            .getUniqueNumber(headerId);
                                        // The new detail carries the row's earlier pending amount
                                        // plus its remainder, for example 200 + 100 = 300. With no
                                        // earlier detail it carries just the remainder.
                                        if (selectedItems.size()>i) {
                                            if (selectedItems.get(i) != null) {
                                                if (selectedItems.get(i).paidPrice != null) {
                                                    detail.paidPrice = (selectedItems.get(i).paidPrice).add(paidAmounts.get(i));
                                                }else{
                                                    detail.paidPrice=paidAmounts.get(i);
                                                }
                                            } else {
                                                selectedItems.set(i, detail);
                                                detail.paidPrice = paidAmounts.get(i);
                                            }
                                        }else{
                                            detail.paidPrice = paidAmounts.get(i);
                                        }
                                        selectedItems.set(i, detail);
                                        paidAmounts.set(i, BigDecimal.ZERO);
                                        checkedStates.set(i, true);
                                    }

                                    // getChildAt takes an index among the visible children, so the
                                    // adapter position is shifted by the first visible position.
                                    // Off-screen rows give null, are skipped here, and later
                                    // rebind from checkedStates.
                                    View child = listView.getChildAt(i - listView.getFirstVisiblePosition());
                                    if (child != null) {
                                        ((CheckBox) (child
                                            .findViewById(R.id.cb)))
                                            .setChecked(true);
                                        child.findViewById(R.id.cb)
                                            .setEnabled(true);
                                        child
                                            .setBackgroundColor(Color.parseColor("#77009688"));
                                        ((TextView) child
                                            .findViewById(R.id.tv_not_paid)).setText("0");
                                    }
                                }
                                // The discount is stored only when every row above got its detail,
                                // as the rows' remainders: the header's discount rows hold the rest.
                                AppHelper.getTasviehReceiveStore().insertDiscount(
                                    headerId, totalTemp2.subtract(AppHelper.getTasviehReceiveStore().getPriceByPaymentType(headerId)),
                                    AppHelper.getTasviehHeader().getUniqueNumber(headerId));

                            } catch (Exception e) {
                                // Any failure skips the remaining rows and the discount insert and
                                // shows a generic error toast.
                                e.printStackTrace();
                                Toaster.makeText(getApplicationContext(), getString(R.string.fd_error_happened), Toast.LENGTH_SHORT, -1).show();
                            }
                            // The total is recounted even when the loop above stopped early.
                            recalcPaidTotal();

                        }
                    }).create());
        }

        /**
         * Prefers the row's card background and falls back to the root layout when there is no
         * card.
         */
        private void setRowColor(ViewHolder holder, @ColorInt int color) {
            if (holder.rowCard != null) {
                holder.rowCard.setCardBackgroundColor(ColorStateList.valueOf(color));
            } else if (holder.rootLayer != null) {
                holder.rootLayer.setBackgroundColor(color);
            }
        }

        /**
         * Looks each row view up once and stores the holder as the view's tag for reuse.
         * findViewById yields null for views a layout lacks, and setRowColor and the priceLabel
         * checks allow for that.
         */
        void bindHolder(ViewHolder holder, View view) {
            holder.rowCheckBox = (CheckBox) view.findViewById(R.id.cb);

            holder.paidView = (TextView) view.findViewById(R.id.tv_not_paid);

            holder.totalView = (TextView) view.findViewById(R.id.tv_total_price);
            holder.dueDateView = (TextView) view.findViewById(R.id.tv_due_date);
            holder.dateView = (TextView) view.findViewById(R.id.tv_date);
            holder.orderNumView = (TextView) view.findViewById(R.id.tv_order_num);
            holder.priceLabel = (TextView) view.findViewById(R.id.lbl_price);
            holder.rowCard = ((CardView) view.findViewById(R.id.card));
            holder.rootLayer = view.findViewById(R.id.root_layer);
            AppHelper.applyFontToGroup((ViewGroup) view);
            view.setTag(holder);
        }

        class ViewHolder {

            CheckBox rowCheckBox;

            TextView paidView, totalView, orderNumView, dateView, dueDateView, priceLabel;
            CardView rowCard;
            View rootLayer;
        }

        /**
         * Runs when a row box is clicked. Outside calc mode, checking takes the row's balance from
         * the pool if the pool covers it, otherwise the whole pool as a part payment followed by
         * the discount offer. Unchecking gives back what the row took.
         */
        public void onRowChecked(ViewHolder holder, View convertView, int position) {
            if (holder.rowCheckBox.isChecked()) {
                if (!calcDueMode) {
                    // Example: pool 500 and balance 300 leave a pool of 200, a remainder of 0 and
                    // a pending 300. A next row with balance and remainder 300 is not covered by
                    // 200, so its remainder becomes 100, its pending amount 200, and the pool 0.
                    if (unallocated.compareTo(orders.get(position).balancePrice) == 1
                        || unallocated
                        .compareTo(orders.get(position).balancePrice) == 0) {

                        unallocated = unallocated.subtract(orders.get(position).balancePrice);
                        setTitleText(AppUtils.formatDecimal(unallocated));
                        paidAmounts.set(position, BigDecimal.ZERO);
                        selectItem(position, orders.get(position).balancePrice);

                    } else {
                        paidAmounts.set(position,
                            paidAmounts.get(position).subtract(
                                unallocated));
                        selectItem(position, unallocated);
                        unallocated = BigDecimal.ZERO;
                        setTitleText(AppUtils.formatDecimal(unallocated));

                        applyDiscount();
                    }

                }
                checkedStates.set(position, true);

            } else {
                // Unchecking any row clears check-all, in both modes.
                allChecked = false;
                checkAllBox.setChecked(false);
                if (!calcDueMode) {
                    // Clears the row view's background right away; the rebind below recolours it
                    // from the lists.
                    convertView.setBackgroundColor(0);

                    // The row returns balancePrice minus its remainder, which is what it took. In
                    // the example above, 300 - 100 = 200 goes back to the pool and the remainder
                    // resets to 300.
                    unallocated = unallocated.add(
                        (orders.get(position).balancePrice.subtract(
                            paidAmounts.get(position))));

                    paidAmounts.set(position, orders.get(position).balancePrice);
                    holder.paidView
                        .setText(
                            AppUtils.formatDecimal(orders.get(position).balancePrice));

                    setTitleText(AppUtils.formatDecimal(unallocated));
                    selectedItems.set(position, null);

                }

                checkedStates.set(position, false);
            }
            // After a money change, the code re-evaluates which boxes stay enabled and refreshes
            // this row's remainder text before all visible rows rebind.
            if (!calcDueMode) {
                refreshCheckStates();

                holder.paidView
                    .setText(AppUtils.formatDecimal(paidAmounts.get(position)));
            }
            adapter.notifyDataSetChanged();
        }

        // Once nothing is left to allocate, unchecked rows can no longer be selected.
        private void refreshCheckStates() {
            // unpaidTotal is refreshed first so it matches the remainders after this change.
            recalcPaidTotal();
            if (unallocated.compareTo(BigDecimal.ZERO) == 0) {
                allowCheck = false;
                // Only visible children are updated here; rows bound later follow allowCheck in
                // getView.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    try {
                        CheckBox cb = (CheckBox) listView.getChildAt(i)
                            .findViewById(R.id.root_layer).findViewById(R.id.cb);
                        if (cb != null) {
                            if (!cb.isChecked()) {
                                cb.setEnabled(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                allowCheck = true;
                // This loop runs over all orders, but getChildAt returns null beyond the visible
                // rows. The exception from that lookup goes to the catch, whose retry skips a null
                // child.
                for (int i = 0; i < orders.size(); i++) {
                    try {
                        CheckBox cb = (CheckBox) listView.getChildAt(
                            i).findViewById(R.id.root_layer).findViewById(
                            R.id.cb);
                        if (cb != null) {
                            if (!cb.isChecked()) {
                                cb.setEnabled(true);
                            }
                        }
                    } catch (Exception e) {
                        try {
                            View child = listView.getChildAt(i);
                            if (child != null) {
                                CheckBox cb = (CheckBox) child.findViewById(R.id.root_layer).findViewById(R.id.ll1)
                                    .findViewById(R.id.ll2).findViewById(R.id.cb);
                                if (cb != null) {
                                    if (!cb.isChecked()) {
                                        cb.setEnabled(true);
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    /**
     * Recomputes unpaidTotal as the sum of every row's remainder. It is called after remainders
     * change and when loading finds the total at zero.
     */
    private void recalcPaidTotal() {
        unpaidTotal = BigDecimal.ZERO;
        for (int i = 0; i < paidAmounts.size(); i++) {
            unpaidTotal = unpaidTotal.add(paidAmounts.get(i));
        }
    }

    /**
     * Average of dueDateInDays weighted by remainders and divided by the cached unpaidTotal; it
     * returns 1 when that total is zero. Example: remainders 100 at 10 days and 300 at 30 days
     * give 10000 / 400 = 25.
     */
    private int averageDueDays() {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < dueDateInDays.size(); i++) {

            sum = sum.add(AppUtils.intToBigDecimal(dueDateInDays.get(i)).multiply(
                paidAmounts.get(i)));
        }
        if (unpaidTotal.compareTo(BigDecimal.ZERO) == 0) {
            return 1;
        }
        return sum.divide(unpaidTotal, 4, AppConstants.roundingMode).intValue();
    }

    private void bindViews() {

        emptyView = (TextView) findViewById(R.id.tv);
        listView = (ListView) findViewById(R.id.lv);
        checkAllBox = (CheckBox) findViewById(R.id.cb);
    }

    /**
     * Reads the mode flags and ids from the intent, creates the empty parallel lists and, on a
     * fresh start, loads the rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factor_settlement);
        setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        canEdit = getIntent().getExtras().getBoolean("canedit", false);
        justShow = getIntent().getBooleanExtra("justshow", false);
        calcDueMode = getIntent().getBooleanExtra("calc_due", false);
        customerId = getIntent().getIntExtra("idcus", 0);
        bindViews();
        dueDateInDays = new ArrayList<>();
        dueDateCalculated = new ArrayList<>();
        dueDateStrings = new ArrayList<>();

        selectedItems = new ArrayList<>();
        headerId = getIntent().getIntExtra("idTasviehHeader", 0);

        checkedStates = new ArrayList<>();
        orderRows = new ArrayList<>();
        paidAmounts = new ArrayList<>();

        // The lists are created before the task starts because doInBackground appends to them. A
        // restored screen starts it in onRestoreInstanceState, once its saved lists are back.
        LoadOrdersTask loadOrdersTask = new LoadOrdersTask();
        if (savedInstanceState == null) {
            loadOrdersTask.execute();
        }
    }

    /**
     * Rows the due-day averages work on. They are set by calculateDueDate and calculateDueDays and
     * read by index in calcRowDays.
     */
    ArrayList<TasviehSummary> activeRows;

    /**
     * Bundle conversions: check flags are saved as a boolean array, and amounts as their toString
     * text, which AppUtils.parseDecimal reads back on restore.
     */
    private boolean[] toBooleanArray(ArrayList<Boolean> list) {
        boolean[] items = new boolean[list.size()];
        int pos = 0;
        for (Boolean bool : list) {
            items[pos++] = bool;
        }
        return items;
    }

    private ArrayList<Boolean> toBooleanList(boolean[] list) {
        ArrayList<Boolean> items = new ArrayList<>();
        for (boolean b : list) {
            items.add(b);
        }
        return items;
    }

    private ArrayList<String> toStringList(ArrayList<BigDecimal> paid) {
        ArrayList<String> res = new ArrayList<>();
        for (int i = 0; i < paid.size(); i++) {
            res.add(paid.get(i).toString());
        }
        return res;
    }

    private ArrayList<BigDecimal> toDecimalList(ArrayList<String> items) {
        ArrayList<BigDecimal> res = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            res.add(AppUtils.parseDecimal(items.get(i)));
        }
        return res;
    }

    // Menu item ids: 1111 accepts the settlement, 1118 calculates the due date.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rows load in the background, so onPostExecute calls invalidateOptionsMenu to rebuild
        // these items once the rows and fullyPaid are known.
        if (canEdit && !fullyPaid && orderRows.size() > 0 && !justShow) {
            menu.add(0,
                1111,
                0,
                AppHelper.getSpannableString(R.string.accept))
                .setIcon(R.drawable.ic_done_24dp_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (calcDueMode) {
            if (orderRows != null && orderRows.size() > 0) {
                menu.add(0,
                    1118,
                    0,
                    AppHelper.getSpannableString(R.string.calculate_duedate))
                    .setIcon(R.drawable.ic_calculator_w)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back leaves with RESULT_CANCELED but still returns the due-date strings computed so far.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("duedate", dueDateStrings);
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like back.
            case android.R.id.home:

                Intent intent = new Intent();
                intent.putStringArrayListExtra("duedate", dueDateStrings);
                setResult(RESULT_CANCELED, intent);
                finish();

                break;
            case 1111:
                confirmFactor();
                break;
            case 1118:
                // The due-date dialog opens only when some row is checked.
                if (validateSelection()) {
                    showDueDateResult();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Received items of the header, reloaded by the due-date calculations.
     */
    ArrayList<TasviehHeader2> detailItems;

    /**
     * Refuses when every slot is null, which includes having no rows at all; otherwise it asks for
     * confirmation before writing anything.
     */
    private void confirmFactor() {

        int nullCount = 0;
        for (int i = 0; i < selectedItems.size(); i++) {

            if (selectedItems.get(i) == null) {
                nullCount++;
            }
        }
        if (nullCount == selectedItems.size()) {
            Toaster
                .makeText(getBaseContext(), getString(R.string.t_tasvie_err_no_item_selected),
                    Toast.LENGTH_SHORT, -1)
                .show();
        } else {
            AlertDialog.Builder builder =
                new AlertDialog.Builder(FactorSettlementAcivity.this);
            builder
                .setMessage(getString(R.string.msg_tasvie_factor_confirmation))
                .setNegativeButton(R.string.btnno, null)
                .setPositiveButton(R.string.btnyes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int i = 0;

                            // Details are written before createFactor, so the header update runs
                            // after them; slots left null are skipped.
                            for (i = 0; i < selectedItems.size(); i++) {
                                if (selectedItems.get(i) != null) {

                                    AppHelper.getTasviehDetailStore().insertDetail(selectedItems.get(i));
                                }
                            }

                            int id = createFactor();
                            Intent intent = new Intent();
                            intent.putExtra("id", id);
                            intent.putStringArrayListExtra("duedate", dueDateStrings);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
            Toaster.show(builder.create());
        }
    }

    /**
     * On recreation this runs after onCreate, so the saved lists replace the empty ones created
     * there before the load task starts.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        allChecked = savedInstanceState.getBoolean("checkedAll");
        checkedStates = toBooleanList(savedInstanceState.getBooleanArray("cbChecked"));
        paidAmounts = toDecimalList(savedInstanceState.getStringArrayList("tmp"));

        // getIntegerArrayList returns null for a missing key; doInBackground checks
        // dueDateCalculated for null before growing it.
        dueDateInDays = savedInstanceState.getIntegerArrayList("dueDateInDays");

        dueDateCalculated = savedInstanceState.getIntegerArrayList("dueDateCalculated");
        dueDateStrings = savedInstanceState.getStringArrayList("dueDateString");
        // A nonzero saved unpaidTotal is kept, because doInBackground recomputes it only when it
        // is zero.
        unpaidTotal = AppUtils.parseDecimal(savedInstanceState.getString("REMIND"));

        // orderRows and selectedItems are not saved; the task started here reloads them, gives the
        // checked rows their selections back and takes those from the rebuilt unallocated pool.
        new LoadOrdersTask().execute();
        invalidateOptionsMenu();
    }

    // A screen destroyed while its orders load (the device turned) closes its wait dialog, which
    // the task's onPostExecute could no longer remove from the gone window.
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Keys must match those read in onRestoreInstanceState. BigDecimal amounts are stored as
     * strings because a Bundle has no BigDecimal list.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("checkedAll", allChecked);
        outState.putBooleanArray("cbChecked", toBooleanArray(checkedStates));
        outState.putStringArrayList("tmp", toStringList(paidAmounts));
        outState.putString("REMIND", unpaidTotal.toString());
        outState.putStringArrayList("dueDateString", dueDateStrings);
        outState.putIntegerArrayList("dueDateInDays", dueDateInDays);
        outState.putIntegerArrayList("dueDateCalculated", dueDateCalculated);
    }

    /**
     * Loads the rows and the pool off the UI thread while a wait dialog blocks input, then binds
     * the views.
     */
    class LoadOrdersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            // justShow picks which item-store query supplies the rows; the two calls take the same
            // ids in opposite order.
            if (!justShow) {
                orderRows = AppHelper.getTasviehItem().getSummariesForHeader(headerId, customerId);
            } else {
                orderRows = AppHelper.getTasviehItem().getSummariesForCustomer(customerId, headerId);
            }
            headerItems = AppHelper.getTasviehReceiveStore().getItemsByHeader(headerId);

            // One pass over the longer of the two lists: each received item adds its price to the
            // pool, and each row grows the parallel lists. A list grows only while it is shorter
            // than orderRows, so restored lists of full length are left untouched.
            for (int i = 0; i < Math.max(orderRows.size(), headerItems.size()); i++) {
                if (headerItems.size() > i) {
                    unallocated = unallocated.add(headerItems.get(i).price);
                }
                if (orderRows.size() > i) {

                    if (paidAmounts.size() < orderRows.size()) {
                        // A row's starting remainder is paidPrice minus totalPrice; paidPrice 1000
                        // and totalPrice 400 give 600.
                        paidAmounts.add(orderRows.get(i).paidPrice.subtract(
                            orderRows.get(i).totalPrice));
                    }
                    if (checkedStates.size() < orderRows.size()) {
                        checkedStates.add(false);
                    }
                    if (selectedItems.size() < orderRows.size()) {
                        selectedItems.add(null);
                    }
                    if (dueDateInDays.size() < orderRows.size()) {
                        dueDateInDays.add(null);
                    }
                    if (dueDateCalculated != null) {
                        if (dueDateCalculated.size() < orderRows.size()) {
                            dueDateCalculated.add(null);
                        }
                    }
                    // Due dates are computed only for rows whose string slot is new, so restored
                    // rows keep their saved dates.
                    if (dueDateStrings.size() < orderRows.size()) {
                        dueDateStrings.add(null);
                        computeRowDueDate(i);
                    }
                }
            }
            // totalAmount keeps the pool's full sum before the restored selections are taken out
            // below.
            totalAmount = unallocated;
            if (unallocated.compareTo(BigDecimal.ZERO) == 0) {
                fullyPaid = true;
            } else {
                fullyPaid = false;
            }
            // A checked row restored from the saved state was given its balance minus its remainder.
            for (int i = 0; i < orderRows.size() && !calcDueMode; i++) {
                if (checkedStates.get(i)) {
                    // Example: a balance of 300 with a saved remainder of 100 gives a selection of
                    // 200, and the pool drops by 200.
                    selectItem(i, orderRows.get(i).balancePrice.subtract(paidAmounts.get(i)));
                    unallocated = unallocated.subtract(selectedItems.get(i).paidPrice);
                }
            }

            // On a fresh start this is zero, so the sum is computed from the new remainders; a
            // nonzero restored value is kept.
            if (unpaidTotal.compareTo(BigDecimal.ZERO) == 0) {
                recalcPaidTotal();
            }
            return null;
        }

        /**
         * The dialog cannot be cancelled, and it is kept in a field so onDestroy can reach it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FactorSettlementAcivity.this);
            progressDialog.setMessage(AppHelper.getSpannableString(R.string.wait));
            progressDialog.setCancelable(false);
            Toaster.show(progressDialog);
        }

        /**
         * Back on the UI thread, this binds the views, closes the wait dialog and rebuilds the
         * menu now that the rows and the pool are known.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            populateViews();

            progressDialog.dismiss();
            invalidateOptionsMenu();
        }

    }

    /**
     * Fills dueDateInDays and dueDateStrings for row i. With no due date in the description, the
     * days are an amount-weighted figure from the order lines, added to the order date taken from
     * code; with one, the days run from today to that date. Any exception is printed and ends the
     * method, leaving any slot not yet set as null.
     */
    private void computeRowDueDate(int i) {
        try {
            String orderDate;
            String temp1;
            String dueDate2;
            if (TextUtils.isEmpty(orderRows.get(i).description)) {

                BigDecimal discountedSum = BigDecimal.ZERO;
                ArrayList<OrderLine> lines = AppHelper.getCheckInStore().getOrderLines(orderRows.get(i).id);

                for (int g = 0; g < lines.size(); g++) {
                    // Lines with a discountRate of exactly 100 are left out; each other line adds
                    // calcBaseAmount times the stockCount of the product found by its sortOrder.
                    if (lines.get(g).discountRate.compareTo(new BigDecimal(100)) != 0) {
                        if (lines.get(g) != null) {
                            CartItem temp = AppHelper.getLocalDb().getProductById(lines.get(g).sortOrder);

                            if (temp != null) {
                                discountedSum = discountedSum.
                                    add(lines.get(g).calcBaseAmount().
                                        multiply(new BigDecimal(temp.stockCount)));
                            }
                        }
                    }
                }
                // Dividing by the row's paidPrice and dropping the fraction gives whole days:
                // 30000 over 1000 is 30. A zero paidPrice makes divide throw, and the catch leaves
                // both slots null.
                int dueDate = discountedSum.divide(orderRows.
                    get(i).paidPrice, 4, AppConstants.roundingMode).
                    intValue();
                dueDateInDays.set(i, dueDate);

                DateHelper dateDetailHelper = new DateHelper();
                // code is converted with toPersian and read at fixed positions: a four-digit year,
                // the month at characters 5 and 6, and the day from character 8 on.
                dueDate2 = AppHelper.imageLoader.
                    toPersian(orderRows.get(i).code);
                int image_year = 0;
                int image_day = 0;
                int image_month = 0;
                image_year = AppUtils.
                    parseIntOrZero(dueDate2.substring(0, 4));
                image_month = AppUtils.
                    parseIntOrZero(dueDate2.substring(5, 7));
                image_day = AppUtils.
                    parseIntOrZero(dueDate2.substring(8));
                dateDetailHelper.setDate(image_year, image_month, image_day);
                dateDetailHelper.add(Calendar.DATE, dueDate);
                String date = dateDetailHelper.
                    toDateString();

                // The first 10 characters of DateHelper's string keep only the date.
                orderDate = date.substring(0, 10);

            } else {
                // Both branches count days from today's date part to the description's. They
                // differ only in the stored string: the debugFlag branch swaps dashes for slashes,
                // converts with toGregorian and appends a midnight time, while the other keeps the
                // description as it is.
                if (AppConstants.debugFlag) {
                    dueDateInDays.set(i, AppUtils.parseIntOrZero(
                        DateHelper.daysBetween(
                            AppHelper.trimToDatePart(AppHelper.imageLoader.currentDateTime()),
                            AppHelper.trimToDatePart(orderRows.get(i).description))));
                    temp1 = (orderRows.get(i).description.replaceAll("-", "/"));
                    orderDate = AppHelper.imageLoader.toGregorian(temp1) + " 00:00:00";
                } else {
                    dueDateInDays.set(i, AppUtils.parseIntOrZero(
                        DateHelper.daysBetween(
                            AppHelper.trimToDatePart(AppHelper.imageLoader.currentDateTime()),
                            AppHelper.trimToDatePart(orderRows.get(i).description))));
                    orderDate = orderRows.get(i).description;
                }
            }
            dueDateStrings.set(i, orderDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Days from today's date to the description date of row i in activeRows, made an int by
     * AppUtils.parseIntOrZero; activeRows must be set first.
     */
    private int calcRowDays(int i) {

        return AppUtils.parseIntOrZero(
            DateHelper.daysBetween(AppHelper
                    .trimToDatePart(AppHelper.imageLoader.currentDateTime().split(" ")[0]),
                AppHelper
                    .trimToDatePart(activeRows.get(i).description)));
    }

    /**
     * Shows today plus the balance-weighted average due days of the checked rows, along with the
     * day count and the total balance used. Example: balances 200 at 10 days and 600 at 30 days
     * give 2000 + 18000 = 20000 over 800, which is 25 days.
     */
    @SuppressLint("StringFormatInvalid")
    private void showDueDateResult() {

        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal divisionResult;
        BigDecimal totalPrice = BigDecimal.ZERO;
        // Only checked rows with known due days count. Each uses its due days as averageDueDays
        // does (from today to the invoice's due date), weighted by balancePrice.
        for (int i = 0; i < checkedStates.size(); i++) {

            if (checkedStates.get(i) && dueDateInDays.get(i) != null) {

                // Each counted row's day count is also copied into dueDateCalculated.
                dueDateCalculated.set(i, dueDateInDays.get(i));

                sum = sum.add(
                    orderRows.get(i).balancePrice.multiply(new BigDecimal(dueDateCalculated.get(i))));
                totalPrice = totalPrice.add(orderRows.get(i).balancePrice);
            }
        }
        // The displayed figure keeps four decimal places; only the date uses the truncated whole
        // days.
        divisionResult = sum.divide(totalPrice, 4, AppConstants.roundingMode);
        String date = dateAfterDays(divisionResult.intValue());
        // In right-to-left languages the minus sign of a negative day count is written after it.
        Toaster.show(new AlertDialog.Builder(FactorSettlementAcivity.this)
            .setTitle(AppHelper.getSpannableString(R.string.msg_due_orders_title))
            .setMessage(String
                .format(Locale.US, getString(R.string.msg_due_orders), date, divisionResult.intValue() < 0 && AppHelper.isRtlLanguage() ?
                        divisionResult.abs().toString() + "-" :
                        divisionResult.toString(),
                    AppUtils.formatDecimal(totalPrice)))
            .setPositiveButton(R.string.btnOk, null).create());
    }

    /**
     * Reads today's date from imageLoader.currentDate at fixed positions as year, month and day,
     * moves it by i days with DateHelper (a negative i moves it back), and returns the first 10
     * characters.
     */
    private String dateAfterDays(int i) {
        String date;
        int plus = AppUtils.parseIntOrZero(i + "");
        DateHelper dateDetailHelper = new DateHelper();
        String dueDate3 = AppHelper.imageLoader.currentDate();
        int image_year = 0;
        int image_day = 0;
        int image_month = 0;

        image_year = AppUtils.
            parseIntOrZero(dueDate3.substring(0, 4));

        image_month = AppUtils.
            parseIntOrZero(dueDate3.substring(5, 7));

        image_day = AppUtils.parseIntOrZero(dueDate3.substring(8));

        dateDetailHelper.setDate(image_year, image_month, image_day);
        dateDetailHelper.add(Calendar.DATE, plus);
        date = dateDetailHelper.toDateString().substring(0, 10);
        return date;

    }
}
