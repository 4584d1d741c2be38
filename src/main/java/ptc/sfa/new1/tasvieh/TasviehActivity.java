/*
 * Shows the payment items recorded under one tasvieh header for a customer, with footer totals,
 * and drives adding, editing, deleting and saving them. LoadTasviehTask, or loadTasvieh after
 * rotation, fills the shared lists items, orders, settlementRows, settlementAmounts and
 * itemCounts. refreshContent and updateTotals then build the rows and compute the paid total and
 * the price-weighted day counts kept in paidAmount and dueAmount. Adding and editing go to
 * AddTasviehActivity and allocation goes to FactorSettlementAcivity, and onActivityResult reloads
 * the lists when those screens return. Saving runs onSaveClick, closeScreen(false),
 * validateDueDate, finishTasvieh2 and saveTasvieh, which writes the header and an ExitRecord
 * activity entry and hands the upload to SaveTasviehTask.
 */
package ptc.sfa.new1.tasvieh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welriDex.Toaster;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jalali.calendar.util.DateHelper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import app.base.BaseActivity;
import me.grantland.widget.AutofitTextView;
import ptc.sfa.Tools.LoginSender;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityStore;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.Classes.PricedItem;
import ptc.sfa.new1.location.LocationCallback;
import ptc.sfa.new1.tasvieh.addtasvieh.AddTasviehActivity;

/**
 * Screen state lives in instance fields shared by the UI callbacks and the two AsyncTask
 * subclasses. Those tasks write items, orders, settlementRows and uniqueNumber from a background
 * thread before their onPostExecute runs on the UI thread.
 */
public class TasviehActivity extends BaseActivity {
    /**
     * Request code for FactorSettlementAcivity. On RESULT_OK that screen returns the header id in
     * the "id" extra; on cancel the lists are fully reloaded.
     */
    public static final int REQUEST_SETTLEMENT = 2100;
    /**
     * Request code for editing an existing item in AddTasviehActivity; onActivityResult handles it
     * the same way as DEFAULT_CODE.
     */
    protected static final int REQUEST_ADD_TASVIEH = 42100;
    /**
     * Serves both as the preselected row of the payment type dialog and as the request code for
     * adding an item and for opening the bill screen.
     */
    private static final int DEFAULT_CODE = 0;
    /**
     * Static, so shared by all instances. It holds a row index to animate on the next rebuild,
     * 1113 to animate row 0, or -10 for none. createRowView resets it to -10 once it animates a
     * row, and onCreate sets it to 0.
     */
    public static int animatedPosition;
    /**
     * Its text switches to the first-use wording once, in onDataLoaded.
     */
    @BindView(R.id.btn_tasviehOrder)
    AutofitTextView btnTasviehOrder;
    /**
     * Always hidden by bindViews.
     */
    @BindView(R.id.tvDebug)
    TextView tvDebug;
    /**
     * Shows the total price of the listed items.
     */
    @BindView(R.id.tv_price_paid)
    TextView tv;
    /**
     * Shows the items' price-weighted day gap, both as a date and as a day count.
     */
    @BindView(R.id.tv_ras_paid)
    TextView tvRas;
    /**
     * Shows the remaining amount from the header store; it sits in the footer that show-only mode
     * hides.
     */
    @BindView(R.id.tv_price_bedehkari)
    TextView tvBedehkari;
    /**
     * Shows the orders-side weighted day count computed in updateTotals, as a date and a count.
     */
    @BindView(R.id.tv_ras_bedehkari)
    TextView tvRasBedehkari;
    @BindView(R.id.btn_newTasvieh)
    AutofitTextView btnNewTasvieh;
    /**
     * Footer with the order-side figures. updateTotals shows it only outside show-only mode and
     * when there are orders or detail rows; showEmptyState hides it.
     */
    @BindView(R.id.ll_footer)
    View llFooter;
    /**
     * Progress dialog of LoadTasviehTask, dismissed in that task's onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Row container filled by rebuildItemRows; it is found by id in bindViews rather than bound by
     * ButterKnife.
     */
    LinearLayout itemContainer;
    TextView emptyView;
    /**
     * Customer id from the "idcus" extra, 0 when absent.
     */
    int customerId;
    /**
     * Id of the tasvieh header being shown. It comes from the saved bundle or the intent, is
     * replaced by the id buildFormEntity returns on save, and by the "id" extra after
     * REQUEST_SETTLEMENT.
     */
    int tasviehId = 0;
    /**
     * True when opened through the createIntent overload for an existing header. It decides
     * whether delete is offered, whether unsaved payments are kept on exit, and whether
     * LoadTasviehTask reads an existing unique number.
     */
    boolean editMode = false;
    /**
     * True once the header store reports the header as sent, or as restored from the bundle; a
     * sent header gets no delete menu item.
     */
    boolean isSettled = false;
    /**
     * Header unique number, set by LoadTasviehTask or restored after rotation. It is passed to the
     * add, bill and settlement screens and to the save.
     */
    String uniqueNumber = "";
    /**
     * Set true by results from the item screens and false by settlement results; it is read only
     * in updateTotals.
     */
    boolean needsReload = true;
    /**
     * Show-only mode: hides save, the second footer and the order figures, and offers only the
     * edit menu item.
     */
    boolean justShow;
    /**
     * Holds a day count, not money: the orders-side weighted day count set by updateTotals and
     * compared in validateDueDate.
     */
    int dueAmount = 0;
    /**
     * Also a day count: the items' price-weighted day gap set by updateTotals.
     */
    int paidAmount = 0;
    /**
     * Restored from the bundle; when true, onCreate reloads synchronously instead of starting
     * LoadTasviehTask.
     */
    boolean wasRotated = false;
    /**
     * Payment items of the header from the receive store; row views are indexed by position in
     * this list.
     */
    ArrayList<TasviehHeader2> items;
    /**
     * Orders loaded for the header and customer. Their balancePrice values give the order-side
     * divisor when the header has no detail rows.
     */
    ArrayList<TasviehSummary> orders;
    /**
     * Rows that weigh the order-side day counts: the orders list itself when the header has no
     * detail rows, otherwise the rows from loadSettlementRows.
     */
    ArrayList<TasviehSummary> settlementRows;
    /**
     * Per-row figure from calculateSettlement, one entry per settlementRows entry. Its size also
     * decides, in loadTasvieh and onActivityResult, whether per-row data is rebuilt.
     */
    ArrayList<Integer> settlementAmounts;
    /**
     * Per-row day gap from today to the row's description date. It must be as long as
     * settlementRows, because updateTotals and getWeightedAverageDays index both lists together.
     */
    ArrayList<Integer> itemCounts;
    /**
     * Sum of the items' prices from the last updateTotals; when it is zero, the empty state is
     * shown.
     */
    BigDecimal totalPaid;
    FloatingActionButton saveButton;
    /**
     * Row position taken from the long-pressed view's tag, used by the context menu actions.
     */
    int contextPosition = 0;
    /**
     * Payment type ids from the invoice store. Each item's paymentType is compared with them to
     * choose its row label and its edit mode.
     */
    int cashType;
    int posType;
    int customerChequeType;
    int discountType;
    int remittanceType;
    int nonCustomerChequeType;
    /**
     * Payment type codes kept by getPaymentTypeLabels, in the same order as the labels shown in
     * the dialog.
     */
    ArrayList<String> paymentTypes;
    /**
     * A constant expression, so it can serve as a switch case label in onPaymentTypeChosen;
     * getPaymentTypeLabels inserts it for the other-cheque entry.
     */
    private final String otherChequeKey = "other_cheque";
    TextView toolbarTitleView;
    /**
     * Second footer, shown only outside show-only mode.
     */
    private View footerView2;
    /**
     * Set true by SaveTasviehTask once the session check passes. Together with response code 475,
     * it keeps finishIfReady from closing the screen.
     */
    private boolean saveSucceeded;
    /**
     * Cleared while a save is being prepared or is running, and set again when the upload ends.
     */
    private boolean saveAllowed = true;
    /**
     * Result passed to setResult when finishIfReady closes the screen; 1 equals
     * Activity.RESULT_FIRST_USER.
     */
    private int resultCode = 1;

    /**
     * The ids are read at construction, before onCreate, so they hold the invoice store's values
     * from the moment the activity object is created.
     */
    public TasviehActivity() {
        cashType = AppHelper.getInvoiceStore().getCashTypeId();
        posType = AppHelper.getInvoiceStore().getPosTypeId();
        customerChequeType = AppHelper.getInvoiceStore().getCustomerChequeTypeId();
        discountType = AppHelper.getInvoiceStore().getDiscountTypeId();
        remittanceType = AppHelper.getInvoiceStore().getRemittanceTypeId();
        nonCustomerChequeType = AppHelper.getInvoiceStore().getNonCustomerChequeTypeId();
    }

    /**
     * Returns the price-weighted average, over settlementRows, of itemCounts plus each row's
     * status, at scale 4 and then truncated by intValue. Example: totalPrice 100 with 10 days and
     * 300 with 30 days gives (1000 + 9000) / 400 = 25. It reads itemCounts as updateTotals last
     * filled them.
     */
    private int getWeightedAverageDays() {
        BigDecimal weightedSum = BigDecimal.ZERO;
        BigDecimal amountSum = BigDecimal.ZERO;
        int days;

        for (int i = 0; i < settlementRows.size(); i++) {
            days = (itemCounts.get(i) + settlementRows.get(i).status);
            weightedSum = weightedSum.add(settlementRows.get(i).totalPrice.multiply(new BigDecimal(days)));
            amountSum = amountSum.add(settlementRows.get(i).totalPrice);
        }
        // When all prices are zero, dividing by 1 makes the result 0 instead of throwing
        // ArithmeticException.
        if (amountSum.compareTo(BigDecimal.ZERO) == 0) {
            amountSum = new BigDecimal(1);
        }
        return weightedSum.divide(amountSum, 4, AppConstants.roundingMode).intValue();
    }

    /**
     * Builds the dialog labels and trims paymentTypes in step, so onPaymentTypeChosen can look up
     * the checked dialog position in paymentTypes. The list is fetched afresh on each call. Cash,
     * remittance, pos and discount codes always get a label. The first other-cheque code gets one
     * only when AppConfig2.otherChequeAllowed, and cheque codes only when hasTempItems is true.
     * Every other entry is queued for removal.
     */
    private String[] getPaymentTypeLabels() {
        paymentTypes = AppHelper.getInvoiceStore().getPaymentTypes();
        ArrayList<String> labels = new ArrayList<>();
        boolean add = true;
        ArrayList<String> toRemove = new ArrayList<>();
        boolean addedOtherCheque = false;

        // paymentTypes can grow inside the loop when the other-cheque key is inserted, so its size
        // is read again on each pass.
        for (int i = 0; i < paymentTypes.size(); i++) {
            if (paymentTypes.get(i).equals("csh") || paymentTypes.get(i).equals("cash")) {
                labels.add(getString(R.string.cash));
            } else if ((paymentTypes.get(i).equals("chk-other") || paymentTypes.get(i).equals("otherCheque") || paymentTypes.get(i).equals(otherChequeKey))
                    && !addedOtherCheque && AppConfig2.otherChequeAllowed) {
                addedOtherCheque = true;
                labels.add(getString(R.string.non_customer_cheque));
                // the original entry shifts to the next index and is dropped there, so the label index maps to this key
                paymentTypes.add(i, otherChequeKey);
            } else if (paymentTypes.get(i).equals("rmt") || paymentTypes.get(i).equals("remittance")) {
                labels.add(getString(R.string.pay_rmt));
            } else if (paymentTypes.get(i).equals("pos")) {
                labels.add(getString(R.string.pos));
            } else if (paymentTypes.get(i).equals("dsc") || paymentTypes.get(i).equals("discount")) {
                labels.add(getString(R.string.discount));
            } else if (hasTempItems(customerId)) {
                add = false;
                if (paymentTypes.get(i).equals("chk") || paymentTypes.get(i).equals("cheque")) {
                    labels.add(getString(R.string.customer_cheque));
                    add = true;
                }
                if (!add) {
                    toRemove.add(paymentTypes.get(i));
                }
            } else {
                toRemove.add(paymentTypes.get(i));
            }

        }
        // Removal happens after the loop, so indexes stay stable while scanning; remove(Object)
        // drops the first equal entry for each queued code.
        if (toRemove.size() > 0) {
            for (String element : toRemove) {
                paymentTypes.remove(element);
            }
        }

        return labels.toArray(new String[labels.size()]);
    }

    /**
     * Returns the save confirmation text, or null after showing an error dialog. The locals shadow
     * the int fields of the same names and leave those fields unchanged. Outside by-bill mode, the
     * received total must equal the sum of allocated prices. Example: 1,000 received against 800
     * allocated reports 200 overpaid; 800 against 1,000 reports 200 short.
     */
    private String getSaveValidationMessage() {
        String message = getString(R.string.btn_save_data);
        BigDecimal paidAmount = AppHelper.getTasviehReceiveStore().getTotalPrice(tasviehId);
        BigDecimal dueAmount = AppHelper.getTasviehDetailStore().sumPaidPrice(tasviehId);

        if (!AppConfig2.settlementByBill && paidAmount.compareTo(dueAmount) != 0) {
            if (paidAmount.compareTo(dueAmount) == 1) {
                BigDecimal difference = paidAmount.subtract(dueAmount);
                showErrorDialog(String.format(getString(R.string.msg_tas_save_paid_moreThan_tasvied), AppUtils.formatDecimal(difference)));
                return null;
            }
            BigDecimal difference = dueAmount.subtract(paidAmount);
            showErrorDialog(String.format(getString(R.string.msg_tas_save_paid_lessThan_tasvied), AppUtils.formatDecimal(difference)));
            return null;
        }

        return message;
    }

    /**
     * Sets animatedPosition to 1113 so that row 0 slides in when the list is rebuilt after an add.
     * The list is single-choice with DEFAULT_CODE (row 0) preselected, and OK passes the checked
     * position on.
     */
    private void showPaymentTypeDialog() {
        animatedPosition = 1113;
        String[] paymentTypeLabels = getPaymentTypeLabels();
        // An empty label array means no payment type was kept, so only a toast is shown.
        if (paymentTypeLabels == null || paymentTypeLabels.length <= 0) {
            Toaster.showMessage(getApplicationContext(), getString(R.string.t_err_empty_payment_types), Toast.LENGTH_SHORT, -1).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setSingleChoiceItems(paymentTypeLabels, DEFAULT_CODE, null)
                    .setTitle(AppHelper.getSpannableString(R.string.msg_select_payment_type))
                    .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The checked dialog row indexes paymentTypes as it stands after the
                            // removals in getPaymentTypeLabels.
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            onPaymentTypeChosen(selectedPosition);

                        }
                    }).setNegativeButton(R.string.btncancel, null);

            AlertDialog alert = builder.create();
            Toaster.showDialog(alert);


        }
    }

    /**
     * Chooses between the empty view and the row list; showItemList also recomputes the totals.
     */
    private void refreshContent() {
        if (items == null || items.size() == 0) {
            showEmptyState();
        } else {
            showItemList();
        }
    }

    private void onDataLoaded() {
        // Settled state is read before refreshing, because onCreateOptionsMenu uses it to decide
        // whether to offer delete; the menu, built before this load ended, is built again.
        isSettled = AppHelper.getTasviehHeader().isHeaderSent(tasviehId);
        invalidateOptionsMenu();
        refreshContent();
        // First-use flag stored per user: the buttons get the first-use wording once, then the
        // flag is cleared.
        if (AppHelper.getUserBoolean("firstTasvieh", true)) {
            btnNewTasvieh.setText(R.string.first_tas_button_new_tasvieh);
            btnTasviehOrder.setText(R.string.first_tas_button_tasvieh_order);
            AppHelper.putUserBoolean("firstTasvieh", false);
        }
    }

    /**
     * Hides the list, its header and the order footer, leaving only the empty message.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(getString(R.string.empty_tasvieh));
        itemContainer.setVisibility(View.GONE);
        findViewById(R.id.ll_header).setVisibility(View.GONE);
        llFooter.setVisibility(View.GONE);
    }

    /**
     * Recomputes the footer figures. ras becomes the price-weighted average day gap per received
     * item, measured between the first 10 characters of the receive date (tasviehrecieveitemsDate)
     * and of the due date (rasDate). For the orders
     * side, the days from today to each row's description date are weighted by price. The results
     * land in paidAmount (payments) and dueAmount (orders), which validateDueDate compares as day
     * counts, not amounts.
     */
    private void updateTotals() {
        BigDecimal paid = BigDecimal.ZERO;
        BigDecimal ras = BigDecimal.ZERO;
        int index;

        // Each item's day gap runs from its receive date to its due date, both cut to their first
        // 10 characters, so each date string must be at least that long or substring throws.
        for (int i = 0; i < items.size(); i++) {
            paid = paid.add(items.get(i).price);
            index = AppUtils.parseIntOrZero(DateHelper.diffDays(items.get(i).tasviehrecieveitemsDate.substring(0, 10) + " 00:00:00", items.get(i).rasDate.substring(0, 10) + " 00:00:00"));
            ras = ras.add(items.get(i).price.multiply(new BigDecimal(index)));
        }
        totalPaid = paid;
        // Returns before the division below, so there is no division by zero; paidAmount and
        // dueAmount keep their previous values in this case.
        if (totalPaid.compareTo(BigDecimal.ZERO) == 0) {
            showEmptyState();
            return;
        }
        // Scale 4, then truncated by intValue. Example: prices 100 at 10 days and 300 at 30 days
        // give (1000 + 9000) / 400 = 25 days.
        ras = ras.divide(totalPaid, 4, AppConstants.roundingMode);
        tv.setText(getString(R.string.paid) + "\n" + AppUtils.formatDecimal(paid));
        // The date shown is the first item's receive date moved by the average day count, followed
        // by the count itself after a fixed label.
        tvRas.setText(getString(R.string.ras_paid) + "\n" + formatDate(ras.intValue(), items.get(0).tasviehrecieveitemsDate) + "\n" + "به روز: " + ras.intValue());
        // Show-only mode skips the order side, leaving dueAmount as it was.
        if (!justShow) {
            paid = BigDecimal.ZERO;
            BigDecimal orderTotal = BigDecimal.ZERO;
            BigDecimal settlementTotal = BigDecimal.ZERO;
            for (int j = 0; j < settlementRows.size(); j++) {
                // itemCounts is refreshed here, and getWeightedAverageDays later relies on these
                // values.
                itemCounts.set(j, computeDayDifference(j));
                // Without detail rows the weight is paidPrice; with them it is totalPrice.
                if (!AppHelper.getTasviehDetailStore().hasDetailsForHeader(tasviehId)) {
                    paid = paid.add(settlementRows.get(j).paidPrice.multiply(new BigDecimal(itemCounts.get(j))));
                } else {
                    paid = paid.add(settlementRows.get(j).totalPrice.multiply(new BigDecimal(itemCounts.get(j))));
                }
                settlementTotal = settlementTotal.add(settlementRows.get(j).totalPrice);
            }
            for (int j = 0; j < orders.size(); j++) {
                orderTotal = orderTotal.add(orders.get(j).balancePrice);
            }
            // Without detail rows, the weighted sum is divided by the orders' balance sum. A zero
            // balance sum with a nonzero weighted sum gives paid / paid = 1, and both zero give 0.
            // Example: 5000 weighted over a balance of 250 is 20 days.
            if (!AppHelper.getTasviehDetailStore().hasDetailsForHeader(tasviehId)) {
                if (orderTotal.compareTo(BigDecimal.ZERO) != 0) {
                    orderTotal = paid.divide(orderTotal, 4, AppConstants.roundingMode);
                } else if (paid.compareTo(BigDecimal.ZERO) != 0) {
                    orderTotal = paid.divide(paid, 4, AppConstants.roundingMode);
                } else {
                    orderTotal = paid.divide(new BigDecimal(1), 4, AppConstants.roundingMode);
                }
            } else {
                // With detail rows, the divisor is the sum of totalPrice, or 1 when that sum is
                // zero.
                BigDecimal denominator = settlementTotal.compareTo(BigDecimal.ZERO) == 0 ? new BigDecimal(1) : settlementTotal;
                orderTotal = paid.divide(denominator, 4, AppConstants.roundingMode);
            }
            // The unpaid text is the header store's remaining amount for this header and customer.
            if (editMode || !needsReload) {
                tvBedehkari.setText(getString(R.string.unpaid)
                        + "\n"
                        + AppUtils.formatDecimal(AppHelper.getTasviehHeader().getRemainingAmount(tasviehId, customerId)));

            } else {
                tvBedehkari.setText(getString(R.string.unpaid)
                        + "\n"
                        + AppUtils.formatDecimal(AppHelper.getTasviehHeader().getRemainingAmount(tasviehId, customerId)));
            }
            // Both footer strings get the date reached from today by the day count, plus the count
            // itself. In an RTL language a negative count is written as its absolute value with a
            // trailing minus, so -5 becomes "5-".
            if (!AppHelper.getTasviehDetailStore().hasDetailsForHeader(tasviehId)) {
                tvRasBedehkari.setText(String.format(Locale.US, getString(R.string.unpaid_tasvieh_footer), formatDate(orderTotal.intValue(), AppHelper.imageLoader.getToday()), (orderTotal.intValue() < 0 && AppHelper.isRtlLanguage()) ? (orderTotal.intValue() * -1) + "-" : orderTotal.intValue()));
            } else {
                tvRasBedehkari.setText(String.format(Locale.US, getString(R.string.tasviehed_tasvieh_footer), formatDate(orderTotal.intValue(), AppHelper.imageLoader.getToday()), (orderTotal.intValue() < 0 && AppHelper.isRtlLanguage()) ? (orderTotal.intValue() * -1) + "-" : orderTotal.intValue()));
            }
            // Stored as a day count for validateDueDate.
            dueAmount = orderTotal.intValue();
        }
        paidAmount = ras.intValue();
        // The footer is hidden in show-only mode, and when there are neither orders nor detail
        // rows.
        if (justShow || ((orders == null || orders.size() == 0) && !AppHelper.getTasviehDetailStore().hasDetailsForHeader(tasviehId))) {
            llFooter.setVisibility(View.GONE);
        } else {
            llFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds every row from items, then recomputes the totals; it runs after loads and after a
     * single item is deleted.
     */
    private void rebuildItemRows() {
        itemContainer.removeAllViews();

        for (TasviehHeader2 paidItem : items) {
            // The index from indexOf becomes the row's click, context-menu and animation position.
            itemContainer.addView(createRowView(paidItem, items.indexOf(paidItem)));
        }
        updateTotals();
    }

    /**
     * The title goes to a TextView inside the toolbar, which setTitle and setToolbarTitle also
     * write to.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitleView = toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarTitleView.setText(R.string.title_tasvieh_activity);
        setSupportActionBar(toolbar);
    }

    private void showItemList() {
        itemContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        findViewById(R.id.ll_header).setVisibility(View.VISIBLE);
        rebuildItemRows();
    }

    /**
     * Final check before saving, comparing day counts from updateTotals. By-bill mode saves at
     * once. Otherwise, when the items' gap (paidAmount) exceeds the orders' gap (dueAmount), the
     * weighted settlement-row days decide. At or under them, a warning appears whose OK saves;
     * over them, an overdue message appears whose OK saves only when overdueConfirmAllowed.
     * Example: dueAmount 10 and paidAmount 20 warn about 5 days when the weighted days are 25, and
     * give the overdue message about 5 days when they are 15.
     */
    private boolean validateDueDate() {
        if (AppConfig2.settlementByBill) {
            finishTasvieh2();
            return true;
        }
        int weightedDays = getWeightedAverageDays();
        if (dueAmount < paidAmount && paidAmount <= weightedDays) {
            AlertDialog build = new AlertDialog.Builder(this)
                    .setMessage(String.format(Locale.US, getString(R.string.t_err_duedate),
                            Math.abs(paidAmount - weightedDays)))
                    .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishTasvieh2();
                        }
                    }).create();
            Toaster.showDialog(build);

            return true;
        } else if (dueAmount < paidAmount && paidAmount > weightedDays) {

            AlertDialog build = new AlertDialog.Builder(this)
                    .setMessage(String.format(Locale.US, getString(R.string.t_err_overDuedate),
                            Math.abs(paidAmount - weightedDays)))
                    .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (AppConfig2.overdueConfirmAllowed) {
                                finishTasvieh2();
                            }


                        }
                    }).create();
            Toaster.showDialog(build);

            return true;
        }
        // When paidAmount is not above dueAmount, the save runs without a dialog.
        finishTasvieh2();
        return true;
    }

    /**
     * Entry point of the save button. With no items, the user is offered to add one. With items
     * but neither by-bill mode nor detail rows, the user is sent to allocate orders. Otherwise,
     * once getSaveValidationMessage passes, a confirm dialog leads to closeScreen(false) and on to
     * validateDueDate.
     */
    private void onSaveClick() {
        int size = items == null ? 0 : items.size();
        boolean hasProgressItems = AppHelper.getTasviehDetailStore().hasDetailsForHeader(tasviehId);
        AppHelper.getCrashReporterStore().logEvent("T - onSaveClick", TasviehActivity.class.getSimpleName(), String.format(Locale.US, "receiveItemList.size: %d - hasTasvieh: %s - settlementByBill: %s", size, "" + hasProgressItems, "" + AppConfig2.settlementByBill));

        if (size == 0) {
            showNoPaidError();
        } else if (AppConfig2.settlementByBill || hasProgressItems) {
            String message = getSaveValidationMessage();
            AppHelper.getCrashReporterStore().logEvent("T - Save Dialog", TasviehActivity.class.getSimpleName(), message);

            if (message != null) {
                Toaster.showDialog(new AlertDialog.Builder(this)
                        .setMessage(message + "!")
                        .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                AppHelper.getCrashReporterStore().logEvent("T - Save dialog positive clicked", TasviehActivity.class.getSimpleName(), "");

                                closeScreen(false);

                            }
                        }).setNegativeButton(R.string.btn_cancel, null)
                        .create());
            }
        } else {
            showNoOrdersPaidError();
        }
    }

    /**
     * Uses request code DEFAULT_CODE, so a RESULT_OK return reloads the lists the same way as an
     * added item.
     */
    private void openBillActivity() {
        Intent intent = TasviehByBillActivity.createIntent(this, tasviehId, uniqueNumber, customerId);
        startActivityForResult(intent, DEFAULT_CODE);
    }

    /**
     * Saves only when the header store reports the header as inserted. The callback handed to the
     * location lookup sends each of its three events back into saveTasvieh with itself, so the
     * save is tried again whenever the location helper reports, whatever the outcome.
     */
    private void finishTasvieh2() {
        AppHelper.getCrashReporterStore().logEvent("T - finishTasvieh - 2", TasviehActivity.class.getSimpleName(), "");

        if (AppHelper.getTasviehHeader().isInserted(tasviehId)) {
            AppHelper.getCrashReporterStore().logEvent("T - finishTasvieh - 3", TasviehActivity.class.getSimpleName(), "");

            saveTasvieh(new LocationCallback() {
                @Override
                public void onLocationFound(Location loc) {
                    AppHelper.getCrashReporterStore().logEvent("T - finishTasvieh - 4", TasviehActivity.class.getSimpleName(), "onFind");

                    saveTasvieh(this);
                }

                @Override
                public void onError(Throwable error) {
                    AppHelper.getCrashReporterStore().logEvent("T - finishTasvieh - 4", TasviehActivity.class.getSimpleName(), "onError");

                    saveTasvieh(this);
                }

                @Override
                public void onStart() {
                    AppHelper.getCrashReporterStore().logEvent("T - finishTasvieh - 4", TasviehActivity.class.getSimpleName(), "onIgnore");

                    saveTasvieh(this);
                }
            });
        }

    }

    /**
     * For an inserted header that already has detail rows, asks whether to edit them (which clears
     * them first) or only view them. Otherwise it opens the settlement screen not in edit mode,
     * with canedit taken from the receive store.
     */
    private void editOrShowFactors() {
        if (AppHelper.getTasviehHeader().isInserted(tasviehId) && AppHelper.getTasviehDetailStore().hasDetailsForHeader(tasviehId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_edit_or_show_tasvie_factors).setNegativeButton(R.string.btncancel, null).setPositiveButton(R.string.btn_edit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openFactorSettlement(true);
                }
            }).setNeutralButton(R.string.btn_show, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openFactorSettlement(false);
                }
            });
            Toaster.showDialog(builder.create());

        } else {
            Intent calculationIntent = new Intent(this, FactorSettlementAcivity.class).putExtra("idcus", customerId).putExtra("idTasviehHeader", tasviehId).putExtra("editmode", false).putExtra("justshow", justShow).putExtra("uniqueNumber", uniqueNumber).putExtra("canedit", AppHelper.getTasviehReceiveStore().canEdit(tasviehId));
            startActivityForResult(calculationIntent, REQUEST_SETTLEMENT);
        }
    }

    /**
     * Shown when items exist but no order has been allocated; its button opens the allocation
     * screen.
     */
    private void showNoOrdersPaidError() {
        AlertDialog build = new AlertDialog.Builder(this)
                .setMessage(R.string.t_err_tasvieh_no_order_paid)
                .setPositiveButton(R.string.tas_pay_orders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPaidOrdersEdit();
                    }
                }).setNegativeButton(R.string.btncancel, null).create();
        Toaster.showDialog(build);

    }

    /**
     * Shown when there is no item to save; its button opens the payment type dialog.
     */
    private void showNoPaidError() {
        AlertDialog build = new AlertDialog.Builder(this)
                .setMessage(R.string.t_err_tasvieh_no_paid)
                .setPositiveButton(R.string.tas_button_new_tasvieh, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPaymentTypeDialog();
                    }
                }).setNegativeButton(R.string.btncancel, null).create();
        Toaster.showDialog(build);

    }

    /**
     * Opens the edit screen with a mode chosen from the item's payment type id: -5 for customer
     * and non-customer cheques, -9 remittance, -7 cash, -6 pos, -8 discount. A type id that
     * matches none of these opens nothing. animatedPosition is set first so that the edited row
     * animates when the list is rebuilt.
     */
    private void editItem(int position2) {
        animatedPosition = position2;
        if (items.get(position2).paymentType == customerChequeType) {
            startAddTasvieh(position2, -5);
        }
        if (items.get(position2).paymentType == remittanceType) {
            startAddTasvieh(position2, -9);
        }
        if (items.get(position2).paymentType == cashType) {
            startAddTasvieh(position2, -7);
        }
        if (items.get(position2).paymentType == posType) {
            startAddTasvieh(position2, -6);
        }
        if (items.get(position2).paymentType == discountType) {
            startAddTasvieh(position2, -8);
        }
        if (items.get(position2).paymentType == nonCustomerChequeType) {
            startAddTasvieh(position2, -5);
        }
    }

    /**
     * Day gap from today to the row's description date, both cut to their date part by
     * trimToDatePart; updateTotals stores the result in itemCounts.
     */
    private int computeDayDifference(int index) {

        String currentDateText = AppHelper.imageLoader.getToday();
        String itemDateText = settlementRows.get(index).description;
        return AppUtils.parseIntOrZero(DateHelper.diffDays(AppHelper.trimToDatePart(currentDateText), AppHelper.trimToDatePart(itemDateText)));
    }

    /**
     * True when the invoice store's getJarisWithBank list for the customer is non-null and not
     * empty; this gates the cheque payment types.
     */
    private boolean hasTempItems(int customerId) {
        ArrayList<?> list = AppHelper.getTasviehInvoice().getJarisWithBank(customerId);
        WeakReference invoices = new WeakReference<>(list);
        return list != null && list.size() > 0;
    }

    /**
     * Maps the chosen code to the add screen's mode: -5 cheque, -10 other cheque, -7 cash, -6 pos,
     * -9 remittance, -8 discount. The second argument is true for every case except other cheque,
     * and a code with no case does nothing.
     */
    private void onPaymentTypeChosen(int index) {
        switch (paymentTypes.get(index)) {
            case "chk":
            case "cheque":
                startAddTasviehItem(-5, true);
                return;
            case otherChequeKey:
                startAddTasviehItem(-10, false);
                return;
            case "csh":
            case "cash":
                startAddTasviehItem(-7, true);
                return;
            case "pos":
                startAddTasviehItem(-6, true);
                return;
            case "rmt":
            case "remittance":
                startAddTasviehItem(-9, true);
                return;
            case "dsc":
            case "discount":
                startAddTasviehItem(-8, true);
                return;
        }
    }

    /**
     * Records a positive balance on the header as overpaid; a zero or negative balance leaves the
     * header unchanged.
     */
    private void updateCustomerBalance(int tasviehId) {
        BigDecimal balance = getBalance(tasviehId);
        if (balance.compareTo(BigDecimal.ZERO) == 1) {
            AppHelper.getTasviehHeader().setMorePaid(tasviehId, balance);
        }
    }

    /**
     * Balance = received total + the customer's earlier overpaid amount (read through the header
     * chosen by getMinOrMaxId) - the allocated total. Example: 1,000 received, 200 earlier and 900
     * allocated gives 300.
     */
    private BigDecimal getBalance(int tasviehId) {
        BigDecimal paid = AppHelper.getTasviehReceiveStore().getTotalPrice(tasviehId);
        BigDecimal balance = AppHelper.getTasviehHeader().getMorePaidByCustomer(AppHelper.getTasviehHeader().getMinOrMaxId(), customerId);
        paid = paid.add(balance);
        BigDecimal total = AppHelper.getTasviehDetailStore().sumPaidPrice(tasviehId);
        return paid.subtract(total);
    }

    private boolean isWithinCreditLimit() {
        BigDecimal settlement;
        BigDecimal diff;
        BigDecimal creditLimit;
        BigDecimal paidFactor;
        BigDecimal extraAmount;
        int dayDiff;
        BigDecimal due = new BigDecimal(0);
        BigDecimal paidTotal = AppHelper.getTasviehReceiveStore().getTotalPrice(tasviehId);
        if (paidTotal.compareTo(due) == -1) {
            return true;
        }
        extraAmount = new BigDecimal(AppConfig2.extraAmountText);
        dayDiff = this.dueAmount - paidAmount;
        settlement = AppUtils.parseDecimal(AppConfig2.allowanceNumeratorText).divide(AppUtils.parseDecimal(AppConfig2.allowanceDenominatorText), 4, AppConstants.roundingMode);
        int diff1 = dayDiff < 0 ? Math.abs(dayDiff) : 0;
        paidFactor = settlement.divide(new BigDecimal(100), 4, AppConstants.roundingMode);
        diff = totalPaid.multiply(paidFactor);
        creditLimit = diff.multiply(new BigDecimal(diff1)).add(extraAmount);
        return creditLimit.compareTo(paidTotal) == 1 || creditLimit.compareTo(paidTotal) == 0;
    }

    /**
     * Opens the settlement screen only to compute a due date for the customer. It shares
     * REQUEST_SETTLEMENT, so its results go through the same branch of onActivityResult.
     */
    private void openCalculateDue() {
        Intent calculationIntent = new Intent(this, FactorSettlementAcivity.class)
                .putExtra("calc_due", true)
                .putExtra("idcus", customerId);
        startActivityForResult(calculationIntent, REQUEST_SETTLEMENT);
    }

    /**
     * Closes with resultCode unless the save succeeded and either saveAllowed is false or the last
     * response code is 475; in that case the screen stays open.
     */
    private void finishIfReady() {
        if (saveSucceeded && (!saveAllowed || AppConfig.getLastResponseCode() == 475))
            return;

        setResult(resultCode);
        finish();
    }

    /**
     * Looks up views that ButterKnife does not bind. It must run after ButterKnife.bind because it
     * hides the bound tvDebug.
     */
    private void bindViews() {
        itemContainer = findViewById(R.id.lv);
        emptyView = findViewById(R.id.tv_empty);
        saveButton = findViewById(R.id.fab_save);
        footerView2 = findViewById(R.id.ll_footer2);
        tvDebug.setVisibility(View.GONE);
    }

    /**
     * On yes, deletes the header through the header store and finishes without setting a result.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_tasvieh_delete_confirmation))
                .setNegativeButton(R.string.btnno, null).setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteHeader(tasviehId);
                finish();
            }
        });
        Toaster.showDialog(builder.create());

    }

    /**
     * Editable screens go through editOrShowFactors; show-only screens open the settlement screen
     * read-only.
     */
    private void openPaidOrdersEdit() {
        if (!justShow) {
            editOrShowFactors();
        } else {
            Intent calculationIntent = new Intent(this, FactorSettlementAcivity.class).putExtra("idcus", customerId).putExtra("idTasviehHeader", tasviehId).putExtra("justshow", true).putExtra("uniqueNumber", uniqueNumber);
            startActivityForResult(calculationIntent, REQUEST_SETTLEMENT);
        }
    }

    /**
     * RESULT_OK from the add screens (REQUEST_ADD_TASVIEH or DEFAULT_CODE) reloads items, and
     * reloads orders or resets per-row data only when those lists are empty. RESULT_OK from the
     * settlement screen takes the header id from the result and reloads everything.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode2, Intent data) {
        if (resultCode2 == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_ADD_TASVIEH:
                case DEFAULT_CODE:
                    refreshState();
                    needsReload = true;
                    loadTasvieh(orders == null || orders.size() <= 0, settlementAmounts == null || settlementAmounts.size() == 0);
                    break;
                case REQUEST_SETTLEMENT:
                    // data must be non-null here because the id is read from it; a missing extra
                    // gives 0.
                    tasviehId = data.getIntExtra("id", 0);
                    refreshState();
                    needsReload = false;
                    loadTasvieh(true, true);
                    break;
            }
            // refreshState runs again after the reload, whichever case matched.
            refreshState();

        } else {

            // A cancelled settlement screen also triggers a full reload; other cancelled requests
            // change nothing here.
            if (resultCode2 == RESULT_CANCELED) {
                switch (requestCode) {
                    case REQUEST_SETTLEMENT:
                        loadTasvieh(true, true);
                        refreshState();
                        break;
                }
            } else if (resultCode2 == -100) {

                refreshContent();
                needsReload = true;
                loadTasvieh(orders == null || orders.size() <= 0, settlementAmounts == null || settlementAmounts.size() == 0);
                AppHelper.getTasviehDetailStore().deleteByHeader(tasviehId);
            }
        }
        super.onActivityResult(requestCode, resultCode2, data);
    }

    @Override
    public void onBackPressed() {
        // Going back uses the non-save path of closeScreen, so leaving by back never saves.
        closeScreen(true);
    }

    /**
     * The new-payment button opens the type dialog; the other button opens allocation.
     */
    @OnClick({R.id.btn_newTasvieh, R.id.btn_tasviehOrder})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_newTasvieh:
                showPaymentTypeDialog();
                return;
            case R.id.btn_tasviehOrder:
                openPaidOrdersEdit();
                return;
        }
    }

    /**
     * Acts on the row whose position onCreateContextMenu stored in contextPosition.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_edit) {
            editItem(contextPosition);
        } else if (id == R.id.menu_delete) {
            confirmDeleteItem(contextPosition);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The setup order matters. ButterKnife.bind must run before bindViews, and the lists must
     * exist before LoadTasviehTask adds to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.refreshState();
        setContentView(R.layout.activity_tasvieh);
        ButterKnife.bind(this);
        setupToolbar();
        if (savedInstanceState != null) {
            wasRotated = savedInstanceState.getBoolean("roatated", false);
            uniqueNumber = savedInstanceState.getString("uniqueNumber", "");
            isSettled = savedInstanceState.getBoolean("isSettled", false);
        }
        // The bundle's id wins over the intent's, so the current id, which a save or the
        // settlement screen may have changed, survives rotation.
        tasviehId = savedInstanceState != null ? savedInstanceState.getInt("idtasviehheader") : getIntent().getIntExtra("idtasviehheader", 0);
        editMode = getIntent().getBooleanExtra("editmode", false);
        customerId = getIntent().getIntExtra("idcus", 0);
        justShow = getIntent().getBooleanExtra("justshow", false);
        animatedPosition = 0;
        bindViews();
        // Show-only mode hides the save button and the second footer.
        if (!justShow) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClick();
                }
            });
            footerView2.setVisibility(View.VISIBLE);
        } else {
            footerView2.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        settlementAmounts = new ArrayList<>();
        itemCounts = new ArrayList<>();

        items = new ArrayList<>();
        orders = new ArrayList<>();
        // After rotation the task is skipped, so uniqueNumber and isSettled come only from the
        // saved bundle and no header is created again.
        if (!wasRotated) {
            new LoadTasviehTask().execute();
        } else {
            loadTasvieh(true, true);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The row position comes from the view tag set in createRowView; only rows outside
        // show-only mode are registered for this menu.
        contextPosition = AppUtils.parseIntOrZero(v.getTag().toString());
        menu.add(0, R.id.menu_edit, 0, AppHelper.getSpannableString(R.string.btn_edit));
        menu.add(0, R.id.menu_delete, 0, AppHelper.getSpannableString(R.string.btndelete));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Menu ids: 1125 bill (by-bill mode only), 1118 due-date calculation, 1110 delete (only
        // for an unsent header opened in edit mode), and 1114 edit in show-only mode. onDataLoaded
        // rebuilds the menu through invalidateOptionsMenu.
        if (!justShow) {
            if (AppConfig2.settlementByBill) {
                menu.add(0, 1125, 0, R.string.bill).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            menu.add(0, 1118, 1, AppHelper.getSpannableString(R.string.calculate_duedate)).setIcon(R.drawable.ic_calculator_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (!isSettled && editMode) {
                menu.add(0, 1110, 0, R.string.delete).setIcon(R.drawable.ic_delete_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            menu.add(0, 1114, 1, R.string.btn_edit).setIcon(R.drawable.ic_assignment_turned_in_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Dispatches on the numeric ids added in onCreateOptionsMenu; home behaves like back.
        if (id == android.R.id.home) {
            AppHelper.getCrashReporterStore().logEvent("T - Cancel Tasvieh", TasviehActivity.class.getSimpleName(), "onOptionsItemSelected -> Home - finishTasvieh(true)");

            closeScreen(true);
        } else if (id == 1113) {
            AppHelper.getCrashReporterStore().logEvent("T - New ReceiveItem", TasviehActivity.class.getSimpleName(), "onOptionsItemSelected -> New - handleAddingNewTasvieh");

            showPaymentTypeDialog();
        } else if (id == 1110) {

            AppHelper.getCrashReporterStore().logEvent("T - Delete Tasvieh", TasviehActivity.class.getSimpleName(), "onOptionsItemSelected -> Delete - deleteCurrentTasvieh()");
            confirmDelete();
        } else if (id == 1114) {
            AppHelper.getCrashReporterStore().logEvent("T - Edit Tasvieh", TasviehActivity.class.getSimpleName(), "onOptionsItemSelected -> Edit - editPaidOrders()");

            openPaidOrdersEdit();
        } else if (id == 1118) {
            AppHelper.getCrashReporterStore().logEvent("T - Calculate", TasviehActivity.class.getSimpleName(), "calculateRas");

            openCalculateDue();
        } else if (id == 1125) {
            AppHelper.getCrashReporterStore().logEvent("T - Bill", TasviehActivity.class.getSimpleName(), "openTasviehByBillActivity");

            openBillActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in onCreate, including the spelling "roatated".
        outState.putBoolean("roatated", true);
        outState.putString("uniqueNumber", uniqueNumber);
        outState.putBoolean("isSettled", isSettled);
        outState.putInt("idtasviehheader", tasviehId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Sends string-resource titles to the toolbar TextView; before setupToolbar has run there
        // is no view and the call is ignored.
        if (toolbarTitleView != null)
            toolbarTitleView.setText(titleId);
    }

    private void calculateSettlement(int index) {
        // Fills settlementAmounts at index, which must already exist because set is used. A row
        // with a description gets the day gap from today to that date. A row without one gets a
        // figure built from its order's priced items, skipping items with a 100 percent discount
        // and those whose product is not found. That figure is divided by the row's paidPrice,
        // which must then be nonzero.
        if (TextUtils.isEmpty(settlementRows.get(index).description)) {
            BigDecimal settlementSum = BigDecimal.ZERO;
            ArrayList<PricedItem> items = AppHelper.getCheckInStore().getItemsByOrder(settlementRows.get(index).id);
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).discountPercent.compareTo(new BigDecimal(100)) != 0 && items.get(j) != null) {
                    CartItem productItem = AppHelper.getLocalDb().getProductById(items.get(j).categoryId);
                    if (productItem != null) {
                        settlementSum = (settlementSum.add(items.get(j).getTotal())).multiply(new BigDecimal(productItem.stockCount));
                    }
                }
            }
            // Scale 4, then truncated by intValue.
            settlementAmounts.set(index, settlementSum.divide(settlementRows.get(index).paidPrice, 4, AppConstants.roundingMode).intValue());
        } else if (AppConstants.debugFlag) {
            String currentDateText = AppHelper.imageLoader.getToday();
            String itemDateText = settlementRows.get(index).description;
            settlementAmounts.set(index, AppUtils.parseIntOrZero(DateHelper.diffDays(AppHelper.trimToDatePart(currentDateText), AppHelper.trimToDatePart(itemDateText))));
        } else {
            String currentDateText = AppHelper.imageLoader.getToday();
            String itemDateText = settlementRows.get(index).description;
            settlementAmounts.set(index, AppUtils.parseIntOrZero(DateHelper.diffDays(AppHelper.trimToDatePart(currentDateText), AppHelper.trimToDatePart(itemDateText))));
        }
    }

    /**
     * On yes, deletes the item and all detail rows of the header, so allocations must be done
     * again. animatedPosition -10 means no row animates on the rebuild.
     */
    private void confirmDeleteItem(final int position2) {
        Toaster.showDialog(new AlertDialog.Builder(this)
                .setMessage(R.string.msg_confirm_delete_tasvie)
                .setNegativeButton(R.string.btnno, null)
                .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppHelper.getTasviehReceiveStore().deleteItem(TasviehActivity.this.items.get(position2).idTasviehRecieveItem, tasviehId);
                        AppHelper.getTasviehDetailStore().deleteByHeader(tasviehId);

                        items.remove(position2);
                        animatedPosition = -10;
                        rebuildItemRows();
                    }
                }).create());
    }

    private void deleteHeader(int idTasvieh) {
        AppHelper.getTasviehHeader().deleteHeader(idTasvieh);
    }

    /**
     * Not cancelable. OK clears the header's detail rows and reopens allocation, so the user must
     * allocate again after a mismatch.
     */
    private void showErrorDialog(String message) {
        Toaster.showDialog(new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppHelper.getTasviehDetailStore().deleteByHeader(tasviehId);
                        openPaidOrdersEdit();

                    }
                }).setCancelable(false).create());
    }

    /**
     * fromBackButton false is the save path and goes to validateDueDate. The back path asks for
     * confirmation before leaving when items exist; for a new header, its receive and detail rows
     * are deleted on exit.
     */
    private void closeScreen(boolean fromBackButton) {
        if (justShow) {
            AppHelper.getCrashReporterStore().logEvent("T - close tasviehActivity", TasviehActivity.class.getSimpleName(), "just for show: true -> close");

            finish();
        } else if (!fromBackButton) {
            AppHelper.getCrashReporterStore().logEvent("T - finishTasvieh - 1", TasviehActivity.class.getSimpleName(), "");

            validateDueDate();
        } else if (items.size() > 0) {
            Toaster.showDialog(new AlertDialog.Builder(this)
                    .setMessage(R.string.cancel_exit)
                    .setPositiveButton(R.string.btnexit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!editMode) {
                                // a new settlement left unsaved: its payments and allocations go
                                // with it (else the next new settlement shows them but never saves them)
                                AppHelper.getTasviehReceiveStore().deleteByHeader(tasviehId);
                                AppHelper.getTasviehDetailStore().deleteByHeader(tasviehId);
                            }
                            finish();
                        }
                    }).setNegativeButton(R.string.cancel, null).create());
        } else if ((!AppHelper.getTasviehHeader().isInserted(tasviehId) || tasviehId != 0 || editMode || items.size() <= 0) && (!AppHelper.getTasviehHeader().isInserted(tasviehId) || AppHelper.getTasviehDetailStore().hasDetailsForHeader(tasviehId))) {
            AppHelper.getCrashReporterStore().logEvent("T - ", TasviehActivity.class.getSimpleName(), "just close");

            finish();
        } else {
            // Here the header is inserted and has no items and no detail rows; on yes, the header
            // and its receive and detail rows are removed.
            AppHelper.getCrashReporterStore().logEvent("T - Should delete", TasviehActivity.class.getSimpleName(), "has unsaved items");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_close_tasvieh_while_has_temps_confirmation).setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppHelper.getCrashReporterStore().logEvent("T - Should delete", TasviehActivity.class.getSimpleName(), "accept dialog and deleted");
                    AppHelper.getTasviehHeader().removeHeader(tasviehId);
                    AppHelper.getTasviehReceiveStore().deleteByHeader(tasviehId);
                    AppHelper.getTasviehDetailStore().deleteByHeader(tasviehId);
                    finish();
                }
            }).setNegativeButton(R.string.btnno, null);
            Toaster.showDialog(builder.create());
        }
    }

    /**
     * For a new header: edit mode is off and no header id is passed, so LoadTasviehTask creates a
     * header unless hasZeroHeader is true.
     */
    public static Intent createIntent(Context context, int customerId) {
        return new Intent(context, TasviehActivity.class).putExtra("idcus", customerId).putExtra("editmode", false);
    }

    /**
     * For an existing header: edit mode is on, optionally in show-only mode.
     */
    public static Intent createIntent(Context context, boolean justShow, int tasviehHeaderId, int customerId) {
        return new Intent(context, TasviehActivity.class).putExtra("editmode", true).putExtra("justshow", justShow).putExtra("idtasviehheader", tasviehHeaderId).putExtra("idcus", customerId);
    }

    /**
     * Package-private title setter, ignored before setupToolbar has run.
     */
    void setToolbarTitle(String s) {
        if (toolbarTitleView != null)
            toolbarTitleView.setText(s);
    }

    /**
     * Reloads items on every call, and orders only when forceReloadOrders. Per-row data is rebuilt
     * when forceResetSettlement is set or the orders list has outgrown settlementAmounts.
     * settlementRows is the orders list when there are no detail rows, otherwise the result of
     * loadSettlementRows. The method ends with refreshContent.
     */
    private void loadTasvieh(boolean forceReloadOrders, boolean forceResetSettlement) {
        items = AppHelper.getTasviehReceiveStore().getItemsByHeader(tasviehId);
        if (forceReloadOrders) {
            orders = AppHelper.getTasviehItem().loadOrdersForTasvieh(tasviehId, customerId);
        }

        if ((forceResetSettlement) || (orders.size() > settlementAmounts.size())) {
            settlementAmounts = new ArrayList<>();
            itemCounts = new ArrayList<>();
        }
        if (!AppHelper.getTasviehDetailStore().hasDetailsForHeader(tasviehId)) {
            settlementRows = orders;
        } else {
            settlementRows = AppHelper.getTasviehItem().loadSettlementRows(customerId, tasviehId);
        }
        // This repeats the condition above. When the first block has reset the lists, this
        // condition also holds, so both blocks run together or not at all; each index gets 0 in
        // both lists before calculateSettlement sets it.
        if (forceResetSettlement || orders.size() > settlementAmounts.size()) {
            settlementAmounts = new ArrayList<>();
            itemCounts = new ArrayList<>();
            for (int i = 0; i < settlementRows.size(); i++) {
                settlementAmounts.add(0);
                itemCounts.add(0);
                calculateSettlement(i);
            }
        }

        refreshContent();
    }

    /**
     * Edit clears the header's detail rows before opening the settlement screen as editable; view
     * opens it read-only. Both use REQUEST_SETTLEMENT.
     */
    private void openFactorSettlement(boolean forEdit) {
        Intent calculationIntent;
        if (forEdit) {
            AppHelper.getTasviehDetailStore().deleteByHeader(tasviehId);
            calculationIntent = new Intent(this, FactorSettlementAcivity.class).putExtra("idcus", customerId).putExtra("editmode", true).putExtra("uniqueNumber", uniqueNumber).putExtra("idTasviehHeader", tasviehId).putExtra("canedit", true);
            startActivityForResult(calculationIntent, REQUEST_SETTLEMENT);
            return;
        }
        calculationIntent = new Intent(this, FactorSettlementAcivity.class).putExtra("idcus", customerId).putExtra("idTasviehHeader", tasviehId).putExtra("justshow", true).putExtra("canedit", false);
        startActivityForResult(calculationIntent, REQUEST_SETTLEMENT);
    }

    /**
     * Returns, as its first 10 characters, the date reached from fromDateString by the day count
     * through DateHelper.add. Year, month and day are read from positions 0-4, 5-7 and 8 onward of
     * the text normalized through AppHelper.imageLoader. Example: a count of 25 from the first
     * receive date gives the date 25 days later.
     */
    private String formatDate(int days, String fromDateString) {
        int day = AppUtils.parseIntOrZero("" + days);
        DateHelper dh = new DateHelper();
        String sqlDate = AppHelper.imageLoader.normalizeDate(fromDateString + " 00:00:00");
        dh.setDate(AppUtils.parseIntOrZero(sqlDate.substring(0, 4)), AppUtils.parseIntOrZero(sqlDate.substring(5, 7)), AppUtils.parseIntOrZero(sqlDate.substring(8)));
        dh.add(5, day);
        return dh.toDateString().substring(0, 10);
    }

    /**
     * Builds one row: a label chosen from the payment type, the price, the description, and a
     * click that opens editItem. Outside show-only mode it also gets a tag and a context menu. It
     * plays the slide-in animation for the row chosen by animatedPosition.
     */
    private View createRowView(TasviehHeader2 currentItem, final int position2) {
        // Inflated without a parent; rebuildItemRows adds it to the container.
        View rowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tasvieh_row, null);
        TextView paymentTypeView = rowView.findViewById(R.id.tv_payment_type);
        TextView priceView = rowView.findViewById(R.id.tv_price);
        TextView descView = rowView.findViewById(R.id.tv_desc);

        // The row label follows the payment type id. Status 200 is labelled as overpaid. A
        // customer cheque row shows the customer cheque label only when chequeOwner is set.
        int currentStatus = currentItem.paymentType;
        String paymentLabel = currentStatus == customerChequeType
                ? (currentItem.chequeOwner ? getString(R.string.customer_cheque) : getString(R.string.non_customer_cheque))
                : (currentStatus == cashType
                ? getString(R.string.cash)
                : (currentStatus == posType
                ? getString(R.string.pos)
                : (currentStatus == discountType
                ? getString(R.string.discount)
                : (currentStatus == remittanceType
                ? getString(R.string.pay_rmt)
                : (currentStatus == 200
                ? getString(R.string.more_paid)
                : (currentStatus == nonCustomerChequeType
                ? getString(R.string.non_customer_cheque)
                : ""))))));
        paymentTypeView.setText(paymentLabel);
        priceView.setText(AppUtils.formatDecimal(currentItem.price));
        descView.setText(currentItem.description);
        descView.setVisibility(View.VISIBLE);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editItem(position2);
            }
        });

        if (!justShow) {
            // The tag holds the position that onCreateContextMenu reads back.
            rowView.setTag(position2);
            registerForContextMenu(rowView);
        }

        if (!justShow) {
            // 1113, set by showPaymentTypeDialog, animates row 0; otherwise the row whose position
            // equals animatedPosition animates. Resetting to -10 keeps later rows in the same
            // rebuild from animating.
            if (animatedPosition == 1113) {
                if (position2 == 0) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right_light);
                    descView.startAnimation(animation);
                    priceView.startAnimation(animation);
                    paymentTypeView.startAnimation(animation);
                    animatedPosition = -10;
                }
            } else if (animatedPosition != 1110 && position2 == animatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right_light);
                descView.startAnimation(animation);
                priceView.startAnimation(animation);
                paymentTypeView.startAnimation(animation);
                animatedPosition = -10;
            }
        }

        AppHelper.applyFontToView(rowView);
        return rowView;
    }

    /**
     * Edits the item at position, passing its receive item id and chequeOwner with the chosen
     * mode, and uses REQUEST_ADD_TASVIEH.
     */
    private void startAddTasvieh(int position, int mode) {
        Intent intent = AddTasviehActivity.createEditIntent(getApplicationContext(), tasviehId, uniqueNumber, customerId, items.get(position).idTasviehRecieveItem, justShow, mode, items.get(position).chequeOwner, false);
        startActivityForResult(intent, REQUEST_ADD_TASVIEH);
    }

    /**
     * Adds a new item with request code 0 (DEFAULT_CODE). The customer id comes from the intent
     * extra, falling back to the field.
     */
    private void startAddTasviehItem(int mode, boolean canceled) {
        Intent intent = AddTasviehActivity.createAddIntent(this, tasviehId, uniqueNumber, getIntent().getIntExtra("idcus", customerId), mode, canceled, false);
        startActivityForResult(intent, 0);
    }

    /**
     * Gets the location, passing callback so the helper can report back later. With no location
     * and AppConfig2.locationRequired set, it stops here and waits for that callback. Otherwise it
     * builds the header, records any overpaid balance, inserts an ExitRecord entry with
     * coordinates, accuracy and fix time when available, and validates the items before starting
     * SaveTasviehTask.
     */
    private void saveTasvieh(LocationCallback callback) {

        AppHelper.getCrashReporterStore().logEvent("T - saveTasvieh", TasviehActivity.class.getSimpleName(), "================================================");
        Location loc = GpsLocationHelper.getLocation(this, true, customerId, callback);
        AppHelper.getCrashReporterStore().logEvent("T - saveTasvieh", TasviehActivity.class.getSimpleName(), "loc: " + loc);

        if (loc == null && AppConfig2.locationRequired) {

            AppHelper.getCrashReporterStore().logEvent("T - saveTasvieh", TasviehActivity.class.getSimpleName(), "location has problem -> terminate");
            return;
        }
        AppHelper.getCrashReporterStore().logEvent("T - saveTasvieh", TasviehActivity.class.getSimpleName(), "location ok");

        // The header id is replaced by the one buildFormEntity returns, and the steps below use
        // the new id.
        tasviehId = AppHelper.getTasviehHeader().buildFormEntity(uniqueNumber);

        AppHelper.getCrashReporterStore().logEvent("T - saveTasvieh", TasviehActivity.class.getSimpleName(), "idTasviehHeader: " + tasviehId + " unique:" + uniqueNumber);

        updateCustomerBalance(tasviehId);

        // The ExitRecord entry has the Settlement activity code and is described with a resource
        // text followed by the customer's name.
        ExitRecord activity2 = new ExitRecord(tasviehId, customerId, ActivityType.Settlement.getCode(), getString(R.string.at_settlement) + " " + AppHelper.getOrderFieldStore().getCustomerName(customerId));
        if (loc != null) {
            activity2.latitude = String.valueOf(loc.getLatitude());
            activity2.longitude = String.valueOf(loc.getLongitude());
            activity2.deviceLog = "[A=" + loc.getAccuracy() + "-t= " + GpsLocationHelper.formatLocationTime(loc) + "]";
        }
        AppHelper.getWorkOrderStore().insertRecord(activity2);
        AppHelper.getCrashReporterStore().logEvent("T - saveTasvieh", TasviehActivity.class.getSimpleName(), "Activity added");


        // Marks a save as in progress before the items are checked.
        saveAllowed = false;
        // The upload starts only when the items validate or the cheque check may be skipped.
        // Otherwise the store's error lines are listed under the required-cheque message.
        if (!AppHelper.getTasviehReceiveStore().validateItems(tasviehId) && !AppHelper.getTasviehReceiveStore().canSkipChequeCheck(tasviehId)) {

            ArrayList<String> errors = AppHelper.getTasviehReceiveStore().getErrors();
            StringBuilder errorBuilder = new StringBuilder();
            for (String error : errors) {
                errorBuilder.append(error).append("\n");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.required_cheque_field_msg) + "\n"
                            + errorBuilder.toString())
                    .setPositiveButton(R.string.btnOk, null);
            Toaster.showDialog(builder.create());
        } else {
            (new SaveTasviehTask()).execute(uniqueNumber);
        }
    }

    /**
     * Uploads the header in the background. The result code drives onPostExecute: 1 means sent, 2
     * means the pending data was not sent, 5 means the session check failed, and anything else is
     * an error. Every outcome ends in finishIfReady.
     */
    private class SaveTasviehTask extends AsyncTask<String, Void, Integer> {
        /**
         * Shows the server's last message, or the not-sent text when it is empty;
         * AppConfig.lastMessage must not be null.
         */
        private void showSendResult() {
            if (AppConfig.lastMessage.equals("")) {
                Toaster.showMessage(AppHelper.getContext(), getString(R.string.order_not_sent), Toast.LENGTH_SHORT, -1).show();
            } else {
                Toaster.showMessage(AppHelper.getContext(), AppConfig.lastMessage, 1, -1).show();
                Toaster.showMessage(AppHelper.getContext(), AppConfig.lastMessage, 1, -1).show();
            }
        }

        @Override
        protected Integer doInBackground(String... uniqueNumber2) {
            // Returns 5 before touching saveSucceeded, so a failed session check leaves it as it
            // was.
            boolean checked = LoginSender.ensureSession(getApplicationContext(), null);
            if (!checked)
                return 5;

            // Set from the background thread and read later by finishIfReady on the UI thread.
            saveSucceeded = true;
            return saveHeader(uniqueNumber2[0]);
        }

        @Override
        protected void onPreExecute() {
            // Blocks a second save while the upload runs, and shows the progress indicator.
            saveAllowed = false;
            Toaster.showProgress(TasviehActivity.this, false);
            super.onPreExecute();
        }

        /**
         * Returns 2 when the pending upload fails, otherwise the code from sendHeaders.
         */
        private int saveHeader(String uniqueNumber) {
            // Uploads the unsent headers; sendHeaders then checks that this one got its server id.
            if (!AppHelper.getTasviehHeader().sendPendingData("tasvieh")) {
                return 2;
            }
            return AppHelper.getTasviehHeader().sendHeaders(uniqueNumber, customerId);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // saveAllowed is set again before finishIfReady reads it, so response code 475 with
            // saveSucceeded set is the only case that keeps the screen open.
            saveAllowed = true;
            try {
                // Any exception from hiding the progress is printed and ignored.
                Toaster.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (result) {
                case 1:
                    Toaster.showMessage(AppHelper.getContext(), getString(R.string.send_tasvieh), Toast.LENGTH_SHORT, 1).show();
                    finishIfReady();
                    break;
                case 2:
                    showSendResult();
                    finishIfReady();
                    break;
                // With result 5 this run never set saveSucceeded, so finishIfReady closes the
                // screen unless an earlier run set it.
                case 5:
                    handleError();

                    finishIfReady();
                    break;
                default:
                    handleError();
                    finishIfReady();
                    break;
            }

            super.onPostExecute(result);
            // Clears the stored last query once the upload has finished.
            ActivityStore.setLastQuery(null);
        }

        /**
         * A retry count of 905 asks the user to log in again; any other failure shows the server's
         * message or the "not sent" text.
         */
        private void handleError() {
            if (AppConfig.retryCount == 905) {
                AppUtils.showLoginAgainDialog(TasviehActivity.this);
            } else {
                showSendResult();
                switch (AppConfig.getLastResponseCode()) {
                }
                switch (AppConfig.PERMISSION_REQUEST_CODE) {
                }
            }
        }
    }

    /**
     * Loads the header, its items, orders and settlement rows off the UI thread behind a
     * non-cancelable progress dialog, then calls onDataLoaded. It adds to settlementAmounts and
     * itemCounts, so onCreate must create those lists before execute.
     */
    private class LoadTasviehTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // With a zero header present or in edit mode, the unique number of the current id is
            // read; otherwise a new header is created for the customer and its unique number kept.
            if (AppHelper.getTasviehHeader().hasZeroHeader() || editMode) {
                uniqueNumber = AppHelper.getTasviehHeader().getUniqueNumber(tasviehId);
            } else {
                uniqueNumber = AppHelper.getTasviehHeader().createHeader(customerId);
            }
            items = AppHelper.getTasviehReceiveStore().getItemsByHeader(tasviehId);
            orders = AppHelper.getTasviehItem().loadOrdersForTasvieh(tasviehId, customerId);
            if (AppHelper.getTasviehDetailStore().hasDetailsForHeader(tasviehId)) {
                settlementRows = AppHelper.getTasviehItem().loadSettlementRows(customerId, tasviehId);
            } else {
                settlementRows = orders;
            }
            // Each row gets 0 in both lists before calculateSettlement sets its figure;
            // updateTotals fills itemCounts later.
            for (int i = 0; i < settlementRows.size(); i++) {
                settlementAmounts.add(0);
                itemCounts.add(0);
                calculateSettlement(i);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TasviehActivity.this);
            try {
                progressDialog.setMessage(AppHelper.getSpannableString(R.string.wait));
                progressDialog.setCancelable(false);
                Toaster.showDialog(progressDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onDataLoaded runs before the dialog is dismissed and builds the rows from the lists
            // filled in doInBackground.
            onDataLoaded();
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
