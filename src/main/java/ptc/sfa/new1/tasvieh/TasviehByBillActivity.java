/*
 * Shows a customer's account lines and the payments recorded against one settlement header, and
 * lets the user add, edit or delete those payments. onCreate reads the header id, customer id and
 * flags from the intent. It then starts a background invoice load that fills the list through
 * Adapter, and builds the payment rows in the bottom sheet from the receive store. Adding or
 * editing opens AddTasviehActivity for a result, and any RESULT_OK reloads the rows and the total
 * from the store. Payment-type codes read when the activity is built tie together the stored rows,
 * the row labels and the status values sent to the add and edit screens.
 */
package ptc.sfa.new1.tasvieh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welriDex.Toaster;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.Classes.InvoiceLoadTask;
import ptc.sfa.new1.Classes.ItemBalance;
import ptc.sfa.new1.location.LocationCallback;
import ptc.sfa.new1.tasvieh.addtasvieh.AddTasviehActivity;

/**
 * editMode and isJustShow come only from intent extras. receivedItems and totalPaid mirror the
 * store rows for idTasviehHeader and are rebuilt together.
 */
public class TasviehByBillActivity extends BaseActivity {

    private static final String KEY_ID_CUSTOMER = "idCustomer";
    private static final String KEY_EDIT_MODE = "edit_mode";
    /**
     * onActivityResult looks at resultCode only, so results from the add screen (request 0) and
     * from this edit request are handled alike.
     */
    protected static final int REQUEST_CODE_EDIT = 42100;
    private static final int REQUEST_CODE_DEFAULT = 0;
    public static final int REQUEST_CODE_ADD = 2100;

    /**
     * This is the header whose payments are shown, and it is 0 when the extra is missing.
     * saveSettlement overwrites it with the latest version stored for uniqueNumber.
     */
    int idTasviehHeader = 0;
    int customerId;
    String uniqueNumber = "";
    boolean editMode = false;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.ll_bottomSheet)
    LinearLayout llBottomSheet;
    @BindView(R.id.btnAddPayment)
    AppCompatButton btnAddPayment;
    BottomSheetBehavior bottomSheetBehavior;
    boolean isJustShow;
    @BindView(R.id.lv_tasviehItems)
    ListView lvInvoices;
    /**
     * It starts empty so the adapter count is 0 until the load replaces it with the parsed list.
     */
    ArrayList<ItemBalance> invoices = new ArrayList<>();
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvToolbarTitle)
    TextView tvTitle;
    boolean isLocked = false;
    @BindView(R.id.llReceivedItems)
    LinearLayout llReceivedItems;
    /**
     * Running sum of price over receivedItems. It must be zero before each rebuild loop, since
     * every pass adds onto it.
     */
    BigDecimal totalPaid = BigDecimal.ZERO;
    ArrayList<TasviehHeader2> receivedItems = new ArrayList<>();
    @BindView(R.id.tv_totalPaid)
    TextView tvTotalPaid;
    @BindView(R.id.sc_receivedItems)
    HorizontalScrollView scReceivedItems;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.bottomSheet)
    LinearLayout bottomSheet;
    @BindView(R.id.cordinatingLayout)
    CoordinatorLayout cordinatingLayout;
    /**
     * These are read from the invoice store while the activity object is built, before onCreate
     * and its refreshState call, so the store must already be usable then. editItem and
     * createReceivedItemView compare TasviehHeader2.paymentType against them.
     */
    int posType = AppHelper.getInvoiceStore().getPosType();
    int cashType = AppHelper.getInvoiceStore().getCashType();
    int chequeType = AppHelper.getInvoiceStore().getChequeType();
    int discountType = AppHelper.getInvoiceStore().getDiscountType();
    int remittanceType = AppHelper.getInvoiceStore().getRemittanceType();
    private final String otherChequeType = "other_cheque";

    private void setupToolbar() {
        Toolbar toolbar=findViewById(R.id.toolbar);
        tvTitle=toolbar.findViewById(R.id.tvToolbarTitle);
        tvTitle.setText(R.string.title_tasvieh_activity);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        // Back is handled like Home, so the caller gets RESULT_OK here too.
        closeWithResult(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.refreshState();
        setContentView(R.layout.activity_tasvieh_by_bill);
        // This must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        setupToolbar();
        idTasviehHeader = getIntent().getIntExtra("idTasviehHeader",0);
        editMode = getIntent().getBooleanExtra(KEY_EDIT_MODE, false);
        customerId = getIntent().getIntExtra(KEY_ID_CUSTOMER, 0);
        isJustShow = getIntent().getBooleanExtra("isJustShow", false);
        // It is null when the extra is absent. The value is passed as is to the add and edit
        // screens and to getMaxVersion.
        uniqueNumber = getIntent().getStringExtra("uniqueNumber");
        AppHelper.applyFontToGroup(cordinatingLayout);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The invoice load finishes later, in the background, while the payment rows are built
        // from the store right away.
        loadInvoices();
        populateReceivedItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is save; onOptionsItemSelected sends it to closeWithResult(false).
        menu.add(1, 1, 1, R.string.btn_save_data)
                .setIcon(R.drawable.ic_done_24dp_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Deleting is offered only for an editable settlement
        if (!isLocked && editMode) {
            menu.add(0, 1110, 0, R.string.delete)
                    .setIcon(R.drawable.ic_delete_24dp_w)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Save and Home both end in closeWithResult and return RESULT_OK, while item 1110 asks for
        // confirmation before deleting.
        if (menuItem.getItemId() == 1) {
            closeWithResult(false);
        }
        else if (menuItem.getItemId() == android.R.id.home) {
            closeWithResult(true);
        }
        else if (menuItem.getItemId() == 1110) {
            confirmDelete();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Opens an existing header with edit_mode and isJustShow both false. The delete item is
     * hidden, but rows still register context menus and can animate.
     */
    public static Intent createIntent(Context context, int headerId, String uniqueNumber, int customerId) {
        return new Intent(context, TasviehByBillActivity.class)
                .putExtra("idTasviehHeader", headerId)
                .putExtra("uniqueNumber", uniqueNumber)
                .putExtra("edit_mode", false)
                .putExtra("isJustShow", false)
                .putExtra(KEY_ID_CUSTOMER, customerId);
    }

    private void loadInvoices() {

        // The result comes back through LoadCallback: onLoaded receives a JSON array of
        // ItemBalance, onError a message to show.
        invoiceLoader = new InvoiceLoadTask(this, customerId, true, new LoadCallback() {
            @Override
            public void onLoaded(String result) {
                Type type = new TypeToken<List<ItemBalance>>(){}.getType();
                try {
                    // Gson builds an ArrayList for a List type, and this cast relies on that. If
                    // parsing throws, invoices keeps its earlier value.
                    invoices = (ArrayList<ItemBalance>)
                            new Gson().fromJson(result, type);
                } catch (Exception e) {
                   e.printStackTrace();
                }
                // With no lines the list gets no adapter and stays blank.
                if (invoices != null && invoices.size() >0) {
                    lvInvoices.setAdapter(new Adapter());
                }
            }

            @Override
            public void onError(String message) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TasviehByBillActivity.this);
                builder.setMessage(message);
                // Cancelling the dialog and pressing OK both close the activity.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                builder.setPositiveButton(getApplicationContext().getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
                builder.create().show();
            }
        });
        invoiceLoader.execute();
    }

    InvoiceLoadTask invoiceLoader;

    /**
     * Returns true only when the store gives at least one row for this customer; null and empty
     * both count as none.
     */
    private boolean hasCustomerItems(int customerId) {
        ArrayList<?> list = AppHelper.getTasviehInvoice().getJarisWithBank(customerId);
        WeakReference<ArrayList<?>> items = new WeakReference<>(
                list
        );
        return list != null &&
                list.size() > 0;
    }

    ArrayList<String> paymentTypes;

    /**
     * Builds the dialog labels and prunes paymentTypes in place so that label i and entry i name
     * the same type, which onPaymentTypeSelected depends on. Example with other cheques allowed,
     * customer rows present and types [cash, chk, dsc]: cash gets the cash label. At i=1,
     * other_cheque is inserted and labelled, which shifts chk to i=2, where it gets the customer
     * cheque label. dsc is removed. The result is labels [cash, non-customer cheque, customer
     * cheque] and types [cash, other_cheque, chk].
     */
    private String[] buildPaymentLabels() {
        paymentTypes = AppHelper.getInvoiceStore().getPaymentTypes();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> removeList = new ArrayList<String>();
        boolean flag=false;
        // size() is read on every pass, so the inserted entry extends the loop by one.
        for (int i = 0; i < paymentTypes.size(); i++) {
            if (paymentTypes.get(i).equals("csh") ||
                    paymentTypes.get(i).equals("cash")) {
                labels.add(getString(R.string.cash));
                continue;
            }
            // The first cheque type also gets a non-customer cheque entry inserted before it
            if ((paymentTypes.get(i).equals("chk") ||
                    paymentTypes.get(i).equals("cheque") ||
                    paymentTypes.get(i).equals("other_cheque")) &&
                    !flag &&
                    AppConfig2.otherChequeAllowed) {
                labels.add(getString(R.string.non_customer_cheque));
                // The insert moves the current cheque entry to i+1, so it is visited next, with
                // flag already set.
                paymentTypes.add(i, "other_cheque");
                flag=true;
                continue;
            }
            // Without customer rows, only cash and the inserted non-customer cheque survive; every
            // other type is removed.
            if (hasCustomerItems(customerId)) {
                if (paymentTypes.get(i).equals("chk") ||
                        paymentTypes.get(i).equals("cheque")) {
                    labels.add(getString(R.string.customer_cheque));
                } else if (paymentTypes.get(i).equals("pos")) {
                    labels.add(getString(R.string.pos));
                } else if (paymentTypes.get(i).equals("rmt") ||
                        paymentTypes.get(i).equals("remittance")) {
                    labels.add(getString(R.string.pay_rmt));
                } else {
                    // Types with no label here, discount included, are dropped from the choices.
                    removeList.add(paymentTypes.get(i));
                }
            } else {
                removeList.add(paymentTypes.get(i));
            }
        }
        if (removeList.size() > 0) {
            // Removal is by value and runs after the loop, so the indexes used inside the loop
            // stay valid.
            for (String toRemove : removeList) {
                paymentTypes.remove(toRemove);
            }
        }
        String[] result = labels.toArray(new String[labels.size()]);
        return result;
    }

    private void showPaymentTypeDialog() {
        String[] values = buildPaymentLabels();
        // The single choice starts on item 0, so pressing OK without touching the list picks the
        // first type.
        if (values != null && values.length > 0) {
            Toaster.showDialog(
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setSingleChoiceItems(values, 0, null)
                            .setTitle(AppHelper.getSpannableString(R.string.msg_select_payment_type))
                            .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The checked position indexes the pruned paymentTypes built
                                    // above.
                                    int i = ((androidx.appcompat.app.AlertDialog) dialog).getListView().getCheckedItemPosition();
                                    onPaymentTypeSelected(i);
                                }
                            })
                            .setNegativeButton(R.string.btncancel, null).create()
            );
        } else {
            Toaster.makeToast(getApplicationContext(), getString(R.string.t_err_empty_payment_types), Toast.LENGTH_SHORT, -1)
                    .show();
        }
    }

    /**
     * It is called once, from onCreate, while totalPaid is still zero. A second call would add the
     * same rows and the same amounts again.
     */
    private void populateReceivedItems() {
        setupBottomSheet();
        receivedItems = AppHelper.getTasviehReceiveStore().getItemsByHeader(idTasviehHeader);

        // With no stored rows, tvEmpty and the scroll view keep their layout visibility and the
        // total label is left unset.
        if (receivedItems != null && receivedItems.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            scReceivedItems.setVisibility(View.VISIBLE);
            for (int i = 0; i < receivedItems.size(); i++) {
                // The total is the sum of price across rows. For example, 1500 and 2000 give
                // 3500, shown in parentheses.
                totalPaid = totalPaid.add(receivedItems.get(i).price);
                llReceivedItems.addView(createReceivedItemView(receivedItems.get(i), i));
            }
            tvTotalPaid.setText(String.format("(%s)", AppUtils.formatDecimal(totalPaid)));
        }
        // The add button is wired even when there are no rows yet.
        btnAddPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentTypeDialog();
            }
        });
    }

    private void setupBottomSheet() {
        // This must run before onActivityResult, which reads bottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        llBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than collapsed, such as expanded or settling, collapses the
                // sheet.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                // Handler() binds to the calling thread's looper, here the UI thread, and the
                // sheet expands after 500 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }, 500);
            }
            receivedItems = AppHelper.getTasviehReceiveStore().getItemsByHeader(idTasviehHeader);

            if (receivedItems != null && receivedItems.size() > 0) {
                tvEmpty.setVisibility(View.GONE);
                scReceivedItems.setVisibility(View.VISIBLE);
                // Old rows and the sum are cleared before the rebuild so nothing is counted twice.
                llReceivedItems.removeAllViews();
                totalPaid = BigDecimal.ZERO;
                for (int i = 0; i < receivedItems.size(); i++) {
                    totalPaid = totalPaid.add(receivedItems.get(i).price);
                    llReceivedItems.addView(createReceivedItemView(receivedItems.get(i), i));
                }
                tvTotalPaid.setText(String.format("(%s)", AppUtils.formatDecimal(totalPaid)));
            } else {
                // When every row is gone, the empty note shows and the total reads zero.
                tvEmpty.setVisibility(View.VISIBLE);
                scReceivedItems.setVisibility(View.GONE);
                llReceivedItems.removeAllViews();
                totalPaid = BigDecimal.ZERO;
                tvTotalPaid.setText(String.format("(%s)", AppUtils.formatDecimal(totalPaid)));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void closeWithResult(boolean exitClick) {

        // Both callers end the same way: RESULT_OK, then the screen closes.
        setResult(RESULT_OK);
        finish();
    }


    private void confirmDelete() {
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(TasviehByBillActivity.this);
        builder.setMessage(getString(R.string.msg_tasvieh_delete_confirmation))
                .setNegativeButton(R.string.btnno, null)
                .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id2) {
                        // This path deletes the header and closes without setResult, so the caller
                        // gets the default RESULT_CANCELED.
                        AppHelper.getTasviehHeader().deleteHeader(idTasviehHeader);
                        finish();
                    }
                });

        Toaster.showDialog(builder.create());
    }

    /**
     * Stores pos in TasviehActivity.animatedPosition so the row re-animates when the rows are
     * rebuilt. Status codes passed on: cheque -5, remittance -9, pos -6, cash -7, discount -8.
     */
    private void editItem(int pos) {
        TasviehActivity.animatedPosition = pos;
        // The checks are separate ifs, so the row's type is matched against each store code in
        // turn.
        if (receivedItems.get(pos).paymentType == chequeType) {
            startEditPayment(pos, -5);
        }
        if (receivedItems.get(pos).paymentType == remittanceType) {
            startEditPayment(pos, -9);
        }
        if (receivedItems.get(pos).paymentType == posType) {
            startEditPayment(pos, -6);
        }
        if (receivedItems.get(pos).paymentType == cashType) {
            startEditPayment(pos, -7);
        }
        if (receivedItems.get(pos).paymentType == discountType) {
            startEditPayment(pos, -8);
        }
    }

    private void onPaymentTypeSelected(int index) {
        // index must fall within the pruned list, and a type with no case below starts nothing.
        String type = paymentTypes.get(index);
        switch (type) {
            case "csh":
            case "cash":
                startAddPayment(-7, true);
                break;
            case "chk":
            case "cheque":
            case "other_cheque":
                // other_cheque passes false as isOutsider, while chk and cheque pass true.
                startAddPayment(-5, !type.equals("other_cheque"));
                break;
            case "pos":
                startAddPayment(-6, true);
                break;
            case "dsc":
            case "discount":
                startAddPayment(-8, true);
                break;
            case "rmt":
            case "remittance":
                startAddPayment(-9, true);
                break;
        }
    }


    private void startAddPayment(int status, boolean isOutsider) {
        // The customer id comes from an idcus extra when present and falls back to customerId;
        // createIntent sets no idcus.
        startActivityForResult(
                AddTasviehActivity.createAddIntent(this, idTasviehHeader, uniqueNumber,
                        getIntent().getIntExtra("idcus", customerId),
                        status, isOutsider, false
                ),
                REQUEST_CODE_DEFAULT
        );
    }

    private void startEditPayment(int pos, int status) {
        // chequeOwner is passed to the edit screen as its checked flag, and isJustShow is passed
        // on unchanged.
        TasviehHeader2 payment = receivedItems.get(pos);
        boolean isChecked = payment.chequeOwner;
        startActivityForResult(
                AddTasviehActivity.createEditIntent(getApplicationContext(), idTasviehHeader, uniqueNumber,
                        customerId, payment.idTasviehRecieveItem, isJustShow, status, isChecked, false
                ),
                REQUEST_CODE_EDIT);
    }

    /**
     * index is the row's position in receivedItems. Rows are added in list order, so the index
     * editItem receives points back at the same payment.
     */
    private View createReceivedItemView(final TasviehHeader2 payment, final int index) {
        View view = LayoutInflater
                .from(getApplicationContext())
                .inflate(R.layout.tasvieh_by_invoice_r_items_row, null);
        TextView tvType = (TextView) view.findViewById(R.id.tv_payment_type);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        String type;
        // Types are matched in this order against the store codes, then the literal 200; a type
        // matching none of them gets an empty label.
        if (payment.paymentType==chequeType) {
            type = getString(R.string.cheque);
        }
        else if (payment.paymentType==posType) {
            type = getString(R.string.pos);
        }
        else if (payment.paymentType==cashType) {
            type = getString(R.string.cash);
        }
        else if (payment.paymentType==discountType) {
            type = getString(R.string.discount);
        }
        else if (payment.paymentType==remittanceType) {
            type = getString(R.string.pay_rmt);
        }
        else if (payment.paymentType==200){
            type = getString(R.string.more_paid);
        }
        else
        {
            type = "";
        }
        tvType.setText(type);
        tvPrice.setText(AppUtils.formatDecimal(payment.price));
        tvDesc.setText(payment.description);
        tvDesc.setVisibility(View.VISIBLE);

        // A click opens the editor even when isJustShow is set; only the context menu depends on
        // that flag.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editItem(index);
            }
        });
        if (!isJustShow) {
            view.setTag(index);
            registerForContextMenu(view);
        }
        // 1113 animates the first row, otherwise the row at the stored position; -10 clears it
        if (!isJustShow && TasviehActivity.animatedPosition==1113){
            if (index==0){
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right_light);
                tvDesc.startAnimation(animation);
                tvPrice.startAnimation(animation);
                tvType.startAnimation(animation);
                // Setting -10 makes the animation play once, since no index is negative.
                TasviehActivity.animatedPosition= -10;
            }
        }
       else if (!isJustShow && TasviehActivity.animatedPosition!=1110 && index==TasviehActivity.animatedPosition){
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right_light);
                tvDesc.startAnimation(animation);
                tvPrice.startAnimation(animation);
                tvType.startAnimation(animation);
                TasviehActivity.animatedPosition= -10;
        }
        AppHelper.applyFontToView(view);
        return view;
    }

    public class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count allows null, but the other methods assume invoices is non-null and i is in
            // range.
            return invoices != null ? invoices.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return invoices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the counter id cut to an int.
            return invoices.get(i).getCounterId().intValue();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.tasvieh_by_bill_row, viewGroup, false);
            }
            // A holder is bound on every call, whether the view is recycled or new.
            ViewHolder holder = new ViewHolder(view);
            ItemBalance invoice = (ItemBalance) getItem(i);
            holder.tvRow.setText(invoice.getCounterId().toString());
            // Each amount getter must return non-null, since toString is called on the result
            // before formatting.
            holder.tvCreditor.setText(AppUtils.formatNumberText(invoice.getCreditor().toString()));
            holder.tvDate.setText(formatDate(invoice.getOtherDate()));
            holder.tvDebtor.setText(AppUtils.formatNumberText(invoice.getDebtor().toString()));
            holder.tvDesc.setText(invoice.getMemo());
            holder.tvExtant.setText(AppUtils.formatNumberText(invoice.getExtant().toString()));

            AppHelper.applyFontToView(view);

            return view;
        }

        class ViewHolder {
            @BindView(R.id.tv_date)
            TextView tvDate;
            @BindView(R.id.tv_row)
            TextView tvRow;
            @BindView(R.id.tv_desc)
            TextView tvDesc;
            @BindView(R.id.tv_Debtor)
            TextView tvDebtor;
            @BindView(R.id.tv_Creditor)
            TextView tvCreditor;
            @BindView(R.id.tv_Extant)
            TextView tvExtant;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }


        }

        // Turns yyyyMMdd into yyyy/MM/dd
        private String formatDate(String date) {
            // null gives empty text, fewer than 8 characters are shown unchanged, and anything
            // past the eighth character is dropped.
            if (date == null) {
                return "";
            } else {
                if (date.length() < 8) {
                    return date;
                } else {
                    String sDate = date.substring(0, 4)
                            + "/" + date.substring(4, 6)
                            + "/" + date.substring(6, 8);
                    return sDate;
                }
            }
        }
    }

    /**
     * Results of the invoice load: onLoaded carries the JSON text, onError a message for the user.
     */
    public interface LoadCallback {
        void onLoaded(String result);

        void onError(String message);
    }


    /**
     * When no location is available and AppConfig2.locationRequired is set, nothing is recorded
     * and the screen stays open. The callback goes to GpsLocationHelper.getLocation.
     */
    private void saveSettlement(LocationCallback callback) {

        Location location = GpsLocationHelper.getLocation(this, true, customerId, callback);
        // With locationRequired off, a null location still records the visit, just without
        // coordinates.
        if (location == null && AppConfig2.locationRequired) {
            return;
        }
        // Before the record is built, the header id becomes the highest version stored for
        // uniqueNumber.
        idTasviehHeader = AppHelper.getTasviehHeader()
                .getMaxVersion(uniqueNumber);
        ExitRecord exitRecord = new ExitRecord(
                0,
                customerId,
                ActivityType.Settlement.getCode(),
                getString(R.string.at_settlement) + " "
                        + AppHelper.getOrderFieldStore().getCustomerName(customerId)
        );
        if (location != null) {

            exitRecord.latitude = String.valueOf(location.getLatitude());
            exitRecord.longitude = String.valueOf(location.getLongitude());
            // deviceLog holds the fix accuracy and its formatted time in bracketed text.
            exitRecord.deviceLog = "[A=" + location.getAccuracy() + "-t= " + GpsLocationHelper.formatLocationTime(location) + "]";
        }
        // The record is stored before the screen closes, and no result is set on this path.
        AppHelper.getWorkOrderStore().insert(exitRecord);
        finish();

    }
}
