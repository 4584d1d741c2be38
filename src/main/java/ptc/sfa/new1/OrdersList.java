/*
 * Lists saved sales orders in a RecyclerView, for one customer or for every customer when the
 * customer id is 0, and launches the screens that create, edit, view, pay, print, delete or cancel
 * them. Row actions arrive as OrdersRefreshEvent on the default EventBus, and onAction routes each
 * action code to a handler after reloading the order from the return store. Creating and editing
 * build an intent with createProductIntent and start it for a result, and onActivityResult reloads
 * the list through refreshList and may hand control to the host CustomerDashboardActivity. State
 * is shared through fields (customerId, selectedOrder, pendingOrder, the filter values) and
 * through AppHelper preferences such as tvT1/tvT2 and the order-edit keys, which loadAdapter and
 * startNewOrder read back. The subclass OrdersListCustom switches several lookups to delivery mode
 * through instanceof checks on this.
 */
package ptc.sfa.new1;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import welriDex.DateRangeDialog;
import welriDex.PendingOrder;
import welriDex.SearchListDialog;
import welriDex.Toaster;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ApiRequest;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.DateRangeFilter;
import ptc.sfa.new1.Classes.OrderRepository;
import ptc.sfa.new1.Classes.ListItem2;
import ptc.sfa.new1.Classes.RequestType;
import ptc.sfa.new1.Classes.SalesDocument;
import ptc.sfa.new1.basket.NewBasket;
import ptc.sfa.new1.orders.DeleteOrderTask;
import ptc.sfa.new1.orders.OrderLine;
import ptc.sfa.new1.orders.OrderListItem;
import ptc.sfa.new1.orders.OrderRVAdapter;
import ptc.sfa.new1.orders.OrdersRefreshEvent;

public class OrdersList extends Fragment {
    /**
     * ButterKnife.bind in onCreateView fills these fields, so they are null before onCreateView
     * runs; because they are marked Nullable, a layout without one of the ids leaves that field
     * null instead of failing the bind.
     */
    @BindView(R.id.lnheader)
    @Nullable
    View llHeader;
    @BindView(R.id.ll_order_help)
    @Nullable
    LinearLayout llOrderHelp;
    @BindView(R.id.btnOrder)
    @Nullable
    Button btnOrder;
    @BindView(R.id.btnReturn)
    @Nullable
    Button btnReturn;
    @BindView(R.id.rView)
    @Nullable
    RecyclerView rView;
    @BindView(R.id.tv_temp0)
    @Nullable
    TextView tvTemp0;

    /**
     * Request codes handed to startActivityForResult. onActivityResult tests only
     * REQUEST_CUSTOM_FIELD by request code; every other result is handled by its result code
     * alone.
     */
    private static final int REQUEST_PRODUCT = 532;
    public static final int REQUEST_BASKET = 1099;
    private static final int REQUEST_CUSTOM_FIELD = 533;
    /**
     * Values accepted by applyFilter; any other value makes applyFilter do nothing.
     */
    public static final int FILTER_BY_CUSTOMER = 0;
    public static final int FILTER_BY_DATE = 1;
    private static final int REQUEST_PRINT = 854;
    /**
     * Row whose delivery is being cancelled. onAction sets it for action 11 before
     * confirmCancelDelivery runs, and cancelDelivery reads it, also when it runs later from
     * onActivityResult after the custom-field screen returns.
     */
    private OrderLine pendingOrder;


    /**
     * Rows shown by the adapter. Each loadAdapter call replaces this list, and the delete paths
     * remove entries from it by the row's stored position.
     */
    ArrayList<OrderListItem> orders;
    LinearLayoutManager layoutManager;
    /**
     * Comes from the idcus argument and changes through setCustomerId; validateCustomer,
     * startNewOrder and the button listeners all read it.
     */
    int customerId;
    Intent basketIntent;
    SearchListDialog customerSearchDialog;
    View rootView;
    boolean phoneOrder = false;
    boolean autoOrder = false;
    /**
     * Set by the picker's key listener when back is pressed, so that onDismiss can tell a
     * cancelled picker from one closed by a choice.
     */
    boolean dismissedByBack = false;
    /**
     * Guards saveFilterState against running again while a save is still in progress.
     */
    boolean filterRunning = false;
    OrderRVAdapter adapter;
    /**
     * Order the payment, print and context-menu code works on. onAction sets it for every action
     * except 1, 2 and 8, and editOrder, editOnlineOrder, confirmDeleteOrder and
     * confirmCancelDelivery overwrite it through readOrderById.
     */
    SalesDocument selectedOrder;
    EventBus eventBus = EventBus.getDefault();
    boolean allCustomers = false;
    /**
     * Date range picked in the date dialog. They start empty, are reloaded from tvT1/tvT2 in
     * onCreateView, and saveFilterState writes them back.
     */
    String filterValue1 = "", filterValue2 = "";


    /**
     * Changing the customer reloads the list at once, so the picker and the all-customers button
     * need no separate refresh.
     */
    private void setCustomerId(int id) {
        customerId = id;
        refreshList();
    }

    /**
     * Every path that changes data calls it; it reloads through loadAdapter.
     */
    protected void refreshList() {
        loadAdapter();
    }

    /**
     * Loads the orders of the customer (all customers for 0) within the saved date range into the
     * list. OrdersListCustom loads the delivery orders instead.
     */
    protected void loadAdapter() {
        orders = AppHelper.getReturnStore().getOrders(customerId, AppHelper.getStringPref("tvT1", null),
                AppHelper.getStringPref("tvT2", null), "0");
        // The adapter is rebuilt on each load even when rView is null; it is then simply not
        // attached to any view.
        adapter = new OrderRVAdapter(getActivity(), orders, rView);
        if (rView != null) {
            rView.setAdapter(adapter);
        }
    }

    private void saveFilterState() {

        // A second call while the flag is set returns at once and saves nothing.
        if (filterRunning) {
            return;
        }
        filterRunning = true;

        try {
            // Both values must be non-empty to be kept. For example, a start date with an empty
            // end date takes the else branch and clears both stored bounds, so the list is then
            // loaded with no date range.
            if (!TextUtils.isEmpty(filterValue1) && !TextUtils.isEmpty(filterValue2)) {
                AppHelper.putUserString("tvT1", filterValue1);
                AppHelper.putUserString("tvT2", filterValue2);
                refreshList();
            } else {
                AppHelper.putUserString("tvT1", null);
                AppHelper.putUserString("tvT2", null);
                refreshList();
            }
        } catch (Exception e) {
            // The catch takes any Exception, so the flag below is cleared even when a save or
            // refresh fails.
            e.printStackTrace();

        }

        filterRunning = false;


    }

    /**
     * Receives OrdersRefreshEvent only between onResume and onPause, because that is when this
     * fragment is registered. Events posted while paused are not delivered. The order is looked up
     * again from the return store before dispatch; OrdersListCustom looks it up with its source,
     * the others (OrdersListBasic and the visit's OrdersList, which loads the same rows) by number.
     */
    @Subscribe
    public void onAction(final OrdersRefreshEvent event) {

        SalesDocument selectedTasvieh=null;

        if (this instanceof OrdersListCustom) {
            selectedTasvieh = AppHelper.getReturnStore().getOrderByUniqueNumberAndSource(event.getOrder().getLocalId(), true);
        } else {
            selectedTasvieh = AppHelper.getReturnStore().getOrderByUniqueNumber(event.getOrder().getLocalId());
        }

        // Actions 1, 2 and 8 use the reloaded document or the event row only and leave
        // selectedOrder unchanged.
        if (event.getAction() == 1) {
            openBasketReadOnly(selectedTasvieh);
        } else if (event.getAction() == 2) {
            showOrderInfo(selectedTasvieh);
        } else if (event.getAction() == 8) {
            // The toast follows the send status of the event's own row, not of the reloaded
            // document; a status other than 0, 1 or 2 shows nothing.
            if (event.getOrder().getSendStatus() == 0)
                Toaster.makeCustomText(getActivity(), getString(R.string.notsent), 0, -1).show();
            else if (event.getOrder().getSendStatus() == 1)
                Toaster.makeCustomText(getActivity(), getString(R.string.sent), 0, 1).show();
            else if (event.getOrder().getSendStatus() == 2)
                Toaster.makeCustomText(getActivity(), getString(R.string.pending), 0, -1).show();
        } else {
            // The remaining actions work on selectedOrder, so it is stored before dispatch; for
            // actions 5 and 9 the edit methods read the order again by id.
            selectedOrder = selectedTasvieh;
            if (event.getAction() == 5)
                editOrder(event.getOrder().getOrderId());
            if (event.getAction() == 9)
                editOnlineOrder(event.getOrder().getOrderId());
            if (event.getAction() == 10)
                confirmDeleteOrder(event.getOrder());
            if (event.getAction() == 4)
                confirmDeleteItem(event.getOrder());
            if (event.getAction() == 6)
                printOrder();
            if (event.getAction() == 7)
                openPaymentDialog();
            if (event.getAction() == 11) {
                // Stored before the dialog so that cancelDelivery can still reach the row when it
                // runs from onActivityResult.
                pendingOrder = event.getOrder();
                confirmCancelDelivery(event.getOrder());
            }
        }

    }


    private void openPaymentDialog() {
        // The two intents differ only in the update flag, so update and editmode are both true
        // just for an unsent order (status 0). orderprice and lastprice both carry unitPrice plus
        // grandTotal, e.g. 100 and 9 give "109".
        if (selectedOrder.sendStatusCode == 0) {
            startActivity(new Intent(getActivity(), PaymentDialog.class)
                    .putExtra("idorder", selectedOrder.documentId)
                    .putExtra("unique", selectedOrder.getText())
                    .putExtra("editmode", selectedOrder.sendStatusCode == 0)
                    .putExtra("orderprice", selectedOrder.unitPrice.add(selectedOrder.grandTotal).toString())
                    .putExtra("update", true)
                    .putExtra("lastprice", "" + (selectedOrder.unitPrice.add(selectedOrder.grandTotal).toString()))
            );
        } else {
            startActivity(new Intent(getActivity(), PaymentDialog.class)
                    .putExtra("idorder", selectedOrder.documentId)
                    .putExtra("unique", selectedOrder.getText())
                    .putExtra("editmode", selectedOrder.sendStatusCode == 0)
                    .putExtra("orderprice", selectedOrder.unitPrice.add(selectedOrder.grandTotal).toString())
                    .putExtra("update", false)
                    .putExtra("lastprice", "" + (selectedOrder.unitPrice.add(selectedOrder.grandTotal).toString()))
            );
        }
    }

    private void printOrder() {
        // REQUEST_PRINT gets no special handling in onActivityResult; a print result only leads to
        // a refresh when its result code is one that onActivityResult refreshes for.
        printer.OrderPrinter.print(getActivity(), selectedOrder, REQUEST_PRINT);

    }

    private void showCustomerPicker() {
        // This first cursor is used only to test for an empty customer table and is closed
        // straight away; the dialog is given a fresh cursor of its own.
        Cursor emptyCheck = AppHelper.getOrderFieldStore().searchCustomers("");
        boolean noCustomers = !emptyCheck.moveToFirst();
        emptyCheck.close();
        if (noCustomers) {
            Toaster.makeCustomText(getActivity(), getString(R.string.t_err_customers_empty), 0, -1).show();
            return;
        }
        // Reset before each show so that a back press from an earlier picker does not block this
        // selection.
        dismissedByBack = false;
        customerSearchDialog = new SearchListDialog(getActivity(), AppHelper.getOrderFieldStore().searchCustomers(""), new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke runs a new search with the typed text and swaps the dialog's
                // cursor.
                customerSearchDialog.setCursor(AppHelper.getOrderFieldStore().searchCustomers(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }, tvTemp0);
        customerSearchDialog.show();


        customerSearchDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissedByBack = true;
                }
                // Returning false lets back still close the dialog, so onDismiss runs with
                // dismissedByBack set.
                return false;
            }
        });
        customerSearchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // On a normal dismiss the chosen customer id is read from tvTemp0's tag, which
                // must hold integer text, and the label gets the orders prefix.
                if (!dismissedByBack) {
                    setCustomerId(Integer.parseInt(tvTemp0.getTag().toString()));
                    tvTemp0.setText(getString(R.string.orders) + ": " + tvTemp0.getText().toString());
                }
            }
        });


    }


    private void showDateRangeFilter() {


        DateRangeFilter filter = new DateRangeFilter();

        // A chosen range is stored and saved, clearing removes both bounds, and cancelling leaves
        // the current filter and list as they are.
        DateRangeDialog rangeDlg = new DateRangeDialog(getActivity(), true, 0, new DateRangeDialog.DateSelectListener() {
            @Override
            public void onDateSelected(String value1, String value2, int id) {

                filterValue1 = value1;
                filterValue2 = value2;
                saveFilterState();
            }

            @Override
            public void onClear() {
                // TextUtils.isEmpty counts null as empty, so saveFilterState takes its clearing
                // branch and writes null to both keys again before refreshing.
                filterValue1 = filterValue2 = null;

                AppHelper.putUserString("tvT1", null);
                AppHelper.putUserString("tvT2", null);
                saveFilterState();
            }

            @Override
            public void onCancel() {

            }


        });
        rangeDlg.show();

    }

    private void showWarehouseError() {
        Toaster.makeCustomText(getActivity(), AppHelper.getStringResource(R.string.AnbarError), 1, -1).show();
    }

    private Intent createProductIntent() {
        Intent intent = null;

        // The older product screen (ProductActivity, for pref_product_view_type false) is
        // ProductActivity2 as well, so both settings open it.
        if (!AppHelper.getPrefBoolean("pref_product_view_type", true) &&
                android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent(getActivity(), ProductActivity2.class);
        } else {
            intent = new Intent(getActivity(), ProductActivity2.class);
        }

        return intent;
    }

    /**
     * Called only from onCreate when auto_order is set. Unlike the btnOrder listener it asks no
     * question about an existing return basket, and it carries over a pending edit from the
     * preferences.
     */
    private void startNewOrder() {


        if (!validateCustomer(false)) {
            return;
        }
        AppHelper.getCrashReporterStore().log(
                "btn Clicked",
                "OrdersListnew.onCreateView()",
                "btn : btnOrder");

        // A null result means no PendingOrder could be built, which is reported with the warehouse
        // error and stops the launch.
        PendingOrder pending = PendingOrder.createFromCurrentOrder(AppHelper.getSession(), false);

        if (pending == null) {
            showWarehouseError();
            return;
        }

        Intent intent = createProductIntent();
        intent.putExtra("CurrentIdCustomer", customerId);
        intent.putExtra("set", pending);
        // The delivery flag is true only when this fragment is an OrdersListCustom.
        intent.putExtra("isForDeliveryForce", this instanceof OrdersListCustom);

        try {
            // editOrder and editOnlineOrder write these two keys before launching, so a new order
            // started afterwards reopens in edit mode for that order id.
            if (AppHelper.getUserBoolean(AppConstants.orderEditKey, false)) {

                int editOrderId = AppHelper.getUserInt(AppConstants.orderEditIdKey, Integer.MIN_VALUE);
                // Integer.MIN_VALUE is the default for a missing id, so only an id actually stored
                // adds the edit extras.
                if (editOrderId > Integer.MIN_VALUE) {

                    intent.putExtra("editmode", true);
                    intent.putExtra("editmode-idorder", editOrderId);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The host activity must be a CustomerDashboardActivity, or this cast throws
        // ClassCastException.
        intent.putExtra("orderByByPhone", ((CustomerDashboardActivity) getActivity()).orderByPhone);
        startActivityForResult(intent, REQUEST_PRODUCT);

    }

    /**
     * Loads the list first, then wires both buttons; each listener checks the customer, logs the
     * click, builds a PendingOrder and starts the product screen.
     */
    private void setupOrderButtons() {

        refreshList();


        AppHelper.applyTasviehFonts();

        if (btnOrder != null) {
            btnOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!validateCustomer(false)) {
                        return;
                    }

                    AppHelper.getCrashReporterStore().log(
                            "btn Clicked",
                            "OrdersListnew.onCreateView()",
                            "btn : " + btnOrder.getText().toString());

                    PendingOrder pending = PendingOrder.createFromCurrentOrder(AppHelper.getSession(), false);

                    if (pending == null) {
                        showWarehouseError();
                        return;
                    }


                    final Intent intent = createProductIntent();
                    intent.putExtra("CurrentIdCustomer", customerId);

                    // A return basket that still holds items must be discarded before a sale order
                    // starts, so the user is asked first; choosing no launches nothing.
                    if (AppHelper.getUserBoolean("hasReturnOrder", false) && AppHelper.getMessageStore().sumQuantityByOrderType(-1) > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.remove_order_return_msg);
                        builder.setNegativeButton(getString(R.string.btnno), null).setPositiveButton(getString(R.string.btnyes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flags are flipped to sale mode and the stored lines cleared
                                // before the basket is reset and the product screen opens.
                                AppHelper.putUserBoolean("hasOrder", true);
                                AppHelper.putUserBoolean("hasReturnOrder", false);
                                try {
                                    AppHelper.getMessageStore().clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                AppHelper.resetBasket();
                                intent.putExtra("set", pending);
                                startActivityForResult(intent, REQUEST_PRODUCT);
                            }
                        });

                        Toaster.showDialog(builder.create());

                    } else {
                        AppHelper.putUserBoolean("hasOrder", true);
                        intent.putExtra("set", pending);
                        intent.putExtra("orderByByPhone", ((CustomerDashboardActivity) getActivity()).orderByPhone);
                        startActivityForResult(intent, REQUEST_PRODUCT);
                    }
                }
            });
        }

        if (btnReturn != null) {
            btnReturn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Return orders check the customer's return permission instead of the sale
                    // permission.
                    if (!validateCustomer(true)) {
                        return;
                    }

                    AppHelper.getCrashReporterStore().log(
                            "btn Clicked",
                            getClass().getSimpleName() + ".btnorderreturn.setOnClickListener",
                            "idCustomer : " + customerId + " , btn : return mode");

                    final Intent intent = createProductIntent();
                    intent.putExtra("CurrentIdCustomer", customerId);
                    intent.putExtra("returnmode", true);

                    // The PendingOrder is built in return mode; if it is null the warehouse error
                    // is shown before any dialog appears.
                    final PendingOrder pending = PendingOrder.createFromCurrentOrder(AppHelper.getSession(), true);

                    if (pending == null) {
                        showWarehouseError();
                        return;
                    }


                    // The reverse of the sale case: a sale basket that still holds items must be
                    // discarded before a return starts.
                    if (AppHelper.getUserBoolean("hasOrder", false) && AppHelper.getMessageStore().sumQuantityByOrderType(-1) > 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.remove_order_msg);
                        builder.setNegativeButton(getString(R.string.btnno), null).setPositiveButton(getString(R.string.btnyes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.putUserBoolean("hasReturnOrder", true);
                                AppHelper.putUserBoolean("hasOrder", false);

                                try {
                                    AppHelper.getMessageStore().clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                AppHelper.resetBasket();
                                intent.putExtra("set", pending);
                                startActivityForResult(intent, REQUEST_PRODUCT);
                            }
                        });

                        Toaster.showDialog(builder.create());

                    } else {
                        // No sale basket to discard, so the fragment only switches to return mode
                        // and opens the product screen.
                        AppHelper.putUserBoolean("hasReturnOrder", true);
                        intent.putExtra("set", pending);
                        intent.putExtra("orderByByPhone", ((CustomerDashboardActivity) getActivity()).orderByPhone);
                        startActivityForResult(intent, REQUEST_PRODUCT);
                    }
                }
            });
        }


    }

    private void showEditDisabledError() {
        Toaster.showDialog(new AlertDialog.Builder(getActivity())
                .setMessage(getActivity().getString(R.string.msg_unable_edit_delete_order_server_setting))
                .setPositiveButton(R.string.btnOk, null)
                .create());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK and 220 both reload the list; 220 additionally resets the basket below.
        if (resultCode == Activity.RESULT_OK || resultCode == 220) {
            refreshList();
        }

        if (resultCode == 220) {
            AppHelper.resetBasket();
            // With customerId 0 (the all-customers list) a 220 result only refreshes and resets
            // the basket.
            if ((customerId != 0)) {

                // pref_auto_exit defaults to true, so by default the host asks to leave the shop;
                // when it is false the visit summary is shown instead.
                if (!AppHelper.getPrefBoolean("pref_auto_exit", true)) {

                    if (getActivity() instanceof CustomerDashboardActivity) {
                        ((CustomerDashboardActivity) getActivity()).showVisitSummary();
                    }

                } else {
                    if (getActivity() instanceof CustomerDashboardActivity) {
                        ((CustomerDashboardActivity) getActivity()).exitShopAfterConfirm(
                                ((CustomerDashboardActivity) getActivity()).exitShopListener);
                    }
                }
            }
        }

        // RESULT_FIRST_USER (1) reloads the list as well, covering screens that report a change
        // with that code.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            refreshList();
        }
        // After the custom-field screen confirms, the cancellation continues with the row stored
        // in the pendingOrder field.
        if (requestCode == REQUEST_CUSTOM_FIELD && resultCode == Activity.RESULT_OK) {
            cancelDelivery(pendingOrder);
        }
    }

    /**
     * The bundle keys written here are exactly the ones onCreate reads back.
     */
    public static OrdersList newInstance(int customerId, boolean autoOrder, boolean phoneOrder) {
        OrdersList ordersList = new OrdersList();
        Bundle bundle = new Bundle();
        bundle.putBoolean("auto_order", autoOrder);
        bundle.putInt("idcus", customerId);
        bundle.putBoolean("isPhoneOrder", phoneOrder);
        ordersList.setArguments(bundle);
        return ordersList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // getArguments is null unless arguments were set, so the fragment must be created through
        // newInstance.
        customerId = getArguments().getInt("idcus");

        autoOrder = getArguments().getBoolean("auto_order", false);
        phoneOrder = getArguments().getBoolean("isPhoneOrder", false);
        // phoneOrder and customerId are read before this call because startNewOrder and
        // validateCustomer use them.
        if (autoOrder) {
            startNewOrder();
        }

        // The all-customers list gets the filter menu, and allCustomers hides the header in
        // onCreateView.
        if (customerId == 0) {
            setHasOptionsMenu(true);
            allCustomers = true;
        }

        // The layout manager is created here and attached to rView in onCreateView.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Relies on selectedOrder having been set earlier; when its customer is missing a toast is
        // shown and the menu gets no items.
        CustomerAddress customerAddress = AppHelper.getOrderFieldStore().getCustomer(selectedOrder.customerId);
        if (customerAddress == null) {
            Toaster.makeCustomText(getActivity(), getString(R.string.customer_not_found), 0, -1).show();
            return;
        }
        // Edit and delete are offered only for an unsent order (status 0); the group, id and order
        // of each item are equal.
        if (selectedOrder.sendStatusCode == 0) {
            menu.add(2, 2, 2, getString(R.string.btn_edit));
            menu.add(1, 1, 1, getString(R.string.delete));
        }
        if (AppConfig2.printEnabled) {
            menu.add(3, 3, 3, getString(R.string.btn_print));
        }

        // Payment is offered for every order whose itemCount is not 2.
        if ((selectedOrder.itemCount) != 2) {
            menu.add(4, 4, 4, getString(R.string.btn_payment));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.orderslist_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_list, container, false);
        ButterKnife.bind(this, rootView);
        // The header is hidden for the all-customers list, where no single customer applies.
        if (allCustomers) {
            llHeader.setVisibility(View.GONE);
        }

        // On screens that AppHelper does not count as large, the host activity is locked to
        // portrait.
        if (!AppHelper.hasLargeScreen(getActivity()))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The filter fields are loaded from preferences so that saveFilterState starts from the
        // saved range.
        filterValue1 = AppHelper.getStringPref("tvT1", null);
        filterValue2 = AppHelper.getStringPref("tvT2", null);

        try {
            rView.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after the layout manager is set, so the first refreshList attaches its adapter
        // to a ready RecyclerView.
        setupOrderButtons();

        // The return button stays in the layout but is made invisible when returns are hidden or
        // the user is an admin.
        if (AppConfig2.hideReturn || AppHelper.isAdminUser())
            btnReturn.setVisibility(View.INVISIBLE);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters on view destruction too, and the isRegistered check keeps this from
        // unregistering twice after onPause.
        if (eventBus.isRegistered(this))
            eventBus.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items go through applyFilter; the return value comes from the superclass in
        // every case.
        switch (item.getItemId()) {

            case R.id.menu_filter_order_by_customer: {
                applyFilter(FILTER_BY_CUSTOMER);

            }
            break;
            case R.id.menu_filter_order_by_date: {
                applyFilter(FILTER_BY_DATE);

            }
            break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here is why events posted while paused never reach onAction.
        if (eventBus.isRegistered(this))
            eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws if the same subscriber registers twice, hence the isRegistered check.
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
    }

    public void showFilterOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.customer_filter))
                .setPositiveButton(R.string.choose_customer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCustomerPicker();
                    }
                }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setNeutralButton(R.string.all_customers, new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Clears the label, sets the tag to 0 and switches to all customers; if tvTemp0 is
                // null only the list is reloaded with the current customer.
                if (tvTemp0 != null) {
                    tvTemp0.setText("");
                    tvTemp0.setTag(0);
                    setCustomerId(0);

                }
                // This runs after setCustomerId has already refreshed, so choosing all customers
                // loads the list twice.
                refreshList();
            }
        }).setCancelable(true);
        Toaster.showDialog(builder.create());
    }

    /**
     * Opens the product screen in edit mode for one order. It refuses when editing is disabled,
     * when the order is settled, or when no PendingOrder can be built, and otherwise stores the
     * edit state, prepares the customer's sequence and starts the screen with REQUEST_BASKET.
     */
    private void editOrder(int salesDocumentId) {
        if (!AppConfig2.editEnabled) {
            showEditDisabledError();
            return;
        }
        final boolean isDelivery = this instanceof OrdersListCustom;
        // The delivery flag picks which store table readOrderById reads, so OrdersListCustom edits
        // its own rows.
        selectedOrder = AppHelper.getReturnStore().readOrderById(salesDocumentId, isDelivery);
        final boolean isSettlement = AppHelper.getTasviehDetailStore().isSettled(salesDocumentId);
        if (isSettlement == true) {
            Toaster.makeCustomText(getActivity(), getString(R.string.t_err_settlemented_order_cannot_edit_or_delete),
                    1, -1).show();
            return;
        }

        // The PendingOrder is built from the stored order; null ends the edit with the warehouse
        // error before anything is saved.
        PendingOrder pendingOrder = PendingOrder.createFromItem(AppHelper.getSession(), selectedOrder);

        if (pendingOrder == null) {
            showWarehouseError();
            return;
        }

        // The order's type and checked flag are saved back, with the delivery flag, before the
        // basket is reset.
        AppHelper.getReturnStore().saveOrderWithMode(selectedOrder.documentId,
                pendingOrder.getOrderType(), pendingOrder.checked, isDelivery);


        AppHelper.resetBasket();

        Intent intent =   createProductIntent();
        // These preference keys let startNewOrder resume this edit if it later runs.
        AppHelper.putUserBoolean(AppConstants.orderEditKey, true);
        AppHelper.putUserInt(AppConstants.orderEditIdKey, selectedOrder.documentId);
        AppConstants.isLocationFlag = false;
        intent.putExtra("editmode", true);
        intent.putExtra("isForDeliveryForce", isDelivery);
        intent.putExtra("editmode-idorder", selectedOrder.documentId);
        intent.putExtra("set", pendingOrder);
        // lastprice is unitPrice plus grandTotal, e.g. 250 and 25 give "275".
        intent.putExtra("lastprice", selectedOrder.unitPrice.add(selectedOrder.grandTotal).toString());
        intent.putExtra("CurrentIdCustomer", selectedOrder.customerId);
        intent.putExtra("ExtraFields", selectedOrder.sourceCode);
        intent.putExtra("uniquenum", selectedOrder.getText());
        // The phone flag is true only when priority is 1: priority 1 gives true, priority 2 gives
        // false.
        intent.putExtra("orderByByPhone", !(selectedOrder.priority != 1));

        CustomerAddress address = AppHelper.getOrderFieldStore().getCustomer(selectedOrder.customerId);

        // A customer with rank 0 gets the next sequence from the inventory store, which becomes
        // both its rank and the current sequence; e.g. a next sequence of 17 sets both to 17.
        // Otherwise the stored rank is reused, so getCustomer must return a customer here.
        if (address.rank == 0) {

            AppHelper.getLocalDb().sequence = AppHelper.getInventoryStore().nextSequence();
            address.rank = AppHelper.getLocalDb().sequence;
            AppHelper.getOrderFieldStore().updateRank(AppHelper.getLocalDb().sequence);

        } else
            AppHelper.getLocalDb().sequence = address.rank;
        // The current ids are set from the customer's counter, rank and sequence together with the
        // pending order's type.
        AppHelper.setCurrentIds(address.counter, address.rank, AppHelper.getLocalDb().sequence, pendingOrder.getOrderType());

        // When computeChecksum returns true a warning toast about deleted gifts is shown; the edit
        // continues either way.
        if (AppHelper.getOffers().computeChecksum()) {
            Toaster.makeCustomText(getContext(), getString(R.string.t_warn_allGiftsAreDeleted), 0, -1).show();
        }
        // Only non-delivery edits call getDeliveryStatusFilter here.
        if (!isDelivery) {
            AppHelper.getOffers().getDeliveryStatusFilter();
        }


        // Puts the same phone flag again right before the launch; the value is unchanged.
        intent.putExtra("orderByByPhone", !(selectedOrder.priority != 1));
        startActivityForResult(intent, REQUEST_BASKET);


    }

    /**
     * Like editOrder, but a settled order only shows a toast and launches nothing. saveOrderWithMode
     * always gets false for delivery here, and gifts are always cleared.
     */
    private void editOnlineOrder(int salesDocumentId) {
        if (!AppConfig2.editEnabled) {
            showEditDisabledError();
            return;
        }
        final boolean isDelivery = this instanceof OrdersListCustom;
        selectedOrder = AppHelper.getReturnStore().readOrderById(salesDocumentId, isDelivery);
        final boolean isSettlement = AppHelper.getTasviehDetailStore().isSettled(salesDocumentId);
        PendingOrder pendingOrder;
        if (isSettlement == true) {
            Toaster.makeCustomText(getActivity(), getString(R.string.t_err_settlemented_order_cannot_edit_or_delete),
                    1, -1).show();
            pendingOrder = null;
        } else {
            pendingOrder = PendingOrder.createFromItem(AppHelper.getSession(), selectedOrder);

            if (pendingOrder == null) {
                showWarehouseError();
                return;
            }


            AppHelper.getReturnStore().saveOrderWithMode(selectedOrder.documentId,
                    pendingOrder.getOrderType(), pendingOrder.checked, false);

            AppHelper.resetBasket();

            Intent intent =   createProductIntent();

            AppHelper.putUserBoolean(AppConstants.orderEditKey, true);
            AppHelper.putUserInt(AppConstants.orderEditIdKey, selectedOrder.documentId);
            intent.putExtra("editmode", true);
            // isOnlineEdit is what sets this launch apart from editOrder, and no
            // isForDeliveryForce extra is added.
            intent.putExtra("isOnlineEdit", true);
            intent.putExtra("editmode-idorder", selectedOrder.documentId);
            intent.putExtra("set", pendingOrder);
            intent.putExtra("lastprice", selectedOrder.unitPrice.add(selectedOrder.grandTotal).toString());
            intent.putExtra("CurrentIdCustomer", selectedOrder.customerId);
            intent.putExtra("ExtraFields", selectedOrder.sourceCode);
            intent.putExtra("uniquenum", selectedOrder.getText());
            intent.putExtra("orderByByPhone", !(selectedOrder.priority != 1));

            CustomerAddress address = AppHelper.getOrderFieldStore().getCustomer(selectedOrder.customerId);

            if (address.rank == 0) {

                AppHelper.getLocalDb().sequence = AppHelper.getInventoryStore().nextSequence();
                address.rank = AppHelper.getLocalDb().sequence;
                AppHelper.getOrderFieldStore().updateRank(AppHelper.getLocalDb().sequence);

            } else
                AppHelper.getLocalDb().sequence = address.rank;
            AppHelper.setCurrentIds(address.counter, address.rank, AppHelper.getLocalDb().sequence, pendingOrder.getOrderType());

            if (AppHelper.getOffers().computeChecksum()) {
                Toaster.makeCustomText(getContext(), getString(R.string.t_warn_allGiftsAreDeleted), 0, -1).show();
            }
            AppHelper.getOffers().getDeliveryStatusFilter();

            intent.putExtra("orderByByPhone", !(selectedOrder.priority != 1));
            startActivityForResult(intent, REQUEST_BASKET);
        }

        // The pending fields are set only when the edit screen was actually launched. A settled
        // order leaves pendingOrder null, and they keep their previous values.
        if (pendingOrder != null) {
            OrderRepository.pendingDetails = AppHelper.getOrderLines().getLinesForOrder(selectedOrder.documentId, isDelivery);
            OrderRepository.pendingOrder = selectedOrder;
            OrderRepository.pendingCallback = pendingOrder;
        }


    }

    /**
     * Returns false after showing a message when the customer may not buy (or return, for isReturn
     * true), or when a customer without coordinates would be used and neither locationRequired nor
     * phoneOrder is set; otherwise true.
     */
    public boolean validateCustomer(boolean isReturn) {
        if (!isReturn) {
            if (!AppHelper.getOrderFieldStore().isSaleActive(customerId)) {
                Toaster.makeCustomText(getContext(), getString(R.string.t_err_customerSale_Disabled),
                        1, -1).show();
                return false;
            }
        } else {
            if (!AppHelper.getOrderFieldStore().isReturnActive(customerId)) {
                Toaster.makeCustomText(getContext(), getString(R.string.t_err_customerReturnSale_Disabled),
                        1, -1).show();
                return false;
            }
        }

        // With customerId 0 or an unknown customer, getCustomer must still return an object here
        // for the hasCoordinates call.
        if (!AppConfig2.locationRequired && !phoneOrder
                && !AppHelper.getOrderFieldStore().getCustomer(customerId).hasCoordinates()) {
            Toaster.showMessage(getActivity(), getString(R.string.err_customer_location_before_order));
            return false;
        }

        return true;
    }

    /**
     * Opens the basket read-only for one order. A null order is ignored. The work is posted to a
     * Handler and then runs on a new thread, which builds the PendingOrder and the intent and
     * starts the basket with REQUEST_BASKET.
     */
    private void openBasketReadOnly(SalesDocument item) {

        if (item == null) {
            return;
        }
        final boolean isDelivery = this instanceof OrdersListCustom;
        final SalesDocument currentItem = item;
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        PendingOrder pendingOrder = PendingOrder.createFromItem(AppHelper.getSession(), currentItem);
                        basketIntent = new Intent(getActivity(), NewBasket.class)
                                .putExtra("idcus", currentItem.customerId)
                                .putExtra("uniquenum", currentItem.getText())
                                .putExtra("readonly", true)
                                .putExtra("editmode", false)
                                .putExtra("isForDeliveryForce", isDelivery)
                                .putExtra("set", pendingOrder)
                                .putExtra("lastprice", currentItem.unitPrice.toString())

                                .putExtra("CurrentCustomer", AppHelper.getOrderFieldStore().getCustomer(currentItem.customerId));

                        startActivityForResult(basketIntent, REQUEST_BASKET);
                    }
                };
                t.start();
            }
        });

    }

    /**
     * Cancels the order in the return store, removes its row by stored position and notifies the
     * adapter, then reloads the list and shows the message with an OK button.
     */
    public void removeOrderWithMessage(String message, final OrderLine item) {


        AppHelper.getReturnStore().cancelOrder(item.getOrderId(), false);
        orders.remove(item.getPosition());
        adapter.notifyItemRemoved(item.getPosition());

        // refreshList builds a new adapter, so the removal notice above only affects the old
        // adapter until the reload.
        refreshList();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(AppHelper.getStringResource(R.string.btnOk),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the message with an OK button that cancels the dialog; the store and list are not
     * touched.
     */
    public void showMessage(String message, final OrderLine item) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(AppHelper.getStringResource(R.string.btnOk),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();


                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Deletes locally and at once, unlike confirmDeleteOrder, which goes through DeleteOrderTask.
     * The list entry is removed by the item's stored position, so that position must still match
     * orders.
     */
    private void confirmDeleteItem(final OrderLine item) {

        if (!AppConfig2.editEnabled) {
            showEditDisabledError();
            return;
        }
        if (AppHelper.getTasviehDetailStore().isSettled(item.getOrderId()) == true) {
            Toaster.makeCustomText(getActivity(), getString(R.string.t_err_settlemented_order_cannot_edit_or_delete),
                    1, -1).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.alert_delete_basket_item_message));
            builder.setNegativeButton(getString(R.string.btnno), null)
                    .setPositiveButton(getString(R.string.btnyes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The store is updated before the row is removed, and the reload
                            // afterwards rebuilds the list from the store.
                            AppHelper.getReturnStore().cancelOrder(item.getOrderId(), false);
                            orders.remove(item.getPosition());
                            adapter.notifyItemRemoved(item.getPosition());
                            refreshList();
                        }
                    });

            Toaster.showDialog(builder.create());
        }
    }

    private void confirmDeleteOrder(final OrderLine item) {
        if (!AppConfig2.editEnabled) {
            showEditDisabledError();
            return;
        }
        final boolean isDelivery = this instanceof OrdersListCustom;
        // selectedOrder is re-read with the delivery flag so later actions use the stored row.
        selectedOrder = AppHelper.getReturnStore().readOrderById(item.getOrderId(), isDelivery);
        final boolean isSettlement = AppHelper.getTasviehDetailStore().isSettled(item.getOrderId());
        if (isSettlement == true) {
            Toaster.makeCustomText(getActivity(), getString(R.string.t_err_settlemented_order_cannot_edit_or_delete),
                    1, -1).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.alert_delete_basket_item_message));
            builder.setNegativeButton(getString(R.string.btnno), null)
                    .setPositiveButton(getString(R.string.btnyes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // The deletion itself is left to DeleteOrderTask, which receives this
                            // fragment and the row.
                            new DeleteOrderTask(getContext(), OrdersList.this, item).execute();
                        }
                    });

            Toaster.showDialog(builder.create());
        }
    }

    public void applyFilter(int type) {
        if (type == FILTER_BY_CUSTOMER) {
            showFilterOptions();
        } else if (type == FILTER_BY_DATE) {
            showDateRangeFilter();
        }
    }

    private void showOrderInfo(SalesDocument item) {


        View view = LayoutInflater.from(getActivity()).inflate(R.layout.order_info_dialog, null);
        TextView tvReturnedMode = (TextView) view.findViewById(R.id.tvReturnedMode);
        TextView tvCusName = (TextView) view.findViewById(R.id.tvCusName);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvTotalPrice = (TextView) view.findViewById(R.id.tvTotalPrice);
        TextView tvTax = (TextView) view.findViewById(R.id.tvTax);
        TextView tvPayType = (TextView) view.findViewById(R.id.tvPayType);
        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);

        // Any itemCount other than the Factor request code shows the returned-mode label.
        if (item.itemCount != RequestType.Factor.getCode()) {
            tvReturnedMode.setVisibility(View.VISIBLE);
        }

        tvCusName.setText(AppHelper.getOrderFieldStore().getDisplayName(item.customerId));
        String date = "";
        // For Persian the stored value is converted with convertDate; if it splits into exactly
        // two space-separated parts, the second part is appended after " , ". For example "A B"
        // becomes the converted text plus " , B".
        if (AppHelper.isPersianLanguage()) {
            date = AppHelper.imageLoader.convertDate(item.customerName);
            if (item.customerName.split(" ").length == 2)
                date += " , " + item.customerName.split(" ")[1];
        } else
            date = item.customerName;

        tvDate.setText(date);

        tvTotalPrice.setText(AppUtils.formatDecimal(item.unitPrice));
        tvTax.setText(AppUtils.formatDecimal(item.grandTotal));
        // The payment type is looked up by lineCount; a missing type shows the not_found string.
        ListItem2 listItem2 = AppHelper.getPayTypes().getPayType(item.lineCount);

        if (null != listItem2) {
            tvPayType.setText(listItem2.name);
        } else {
            tvPayType.setText(getString(R.string.not_found));
        }

        // A null or empty reference shows the empty string resource instead.
        tvDesc.setText((item.reference != null && !item.reference.equals("")) ? (item.reference) :
                (getActivity().getString(R.string.empty)));

        // Only status codes 0, 1 and 2 show a label; any other code shows none.
        if (item.sendStatusCode == 1) {
            view.findViewById(R.id.tv_sent).setVisibility(View.VISIBLE);
        } else if (item.sendStatusCode == 0) {
            view.findViewById(R.id.tv_notSent).setVisibility(View.VISIBLE);
        } else if (item.sendStatusCode == 2) {
            view.findViewById(R.id.tv_pending).setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(R.string.btnOk, null);

        Toaster.showDialog(builder.create());


    }

    /**
     * The parameter shadows the pendingOrder field; onAction has already stored the same row in
     * the field.
     */
    private void confirmCancelDelivery(final OrderLine pendingOrder) {


        final boolean isDelivery = this instanceof OrdersListCustom;
        // selectedOrder is refreshed from the store with the delivery flag before the question is
        // asked.
        selectedOrder = AppHelper.getReturnStore().readOrderById(pendingOrder.getOrderId(), isDelivery);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.d_delivery_cancellation));
        builder.setNegativeButton(getString(R.string.btnno), null)
                .setPositiveButton(getString(R.string.btnyes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // When custom fields exist they are collected first, and onActivityResult
                        // resumes the cancellation on RESULT_OK; otherwise the request goes out at
                        // once.
                        if (AppHelper.getSmsStore().hasCustomFields()) {
                            Intent intent = OrderCustomField
                                    .createIntent(getActivity(), pendingOrder.getOrderId(),
                                            true, 3,
                                            RequestType.Factor.getCode());
                            startActivityForResult(intent, REQUEST_CUSTOM_FIELD);
                        } else {
                            cancelDelivery(pendingOrder);
                        }
                    }
                });

        Toaster.showDialog(builder.create());

    }

    private void cancelDelivery(final OrderLine orderLine) {
        // Returns without a request while the pendingOrder field is null; the row actually used
        // below is the argument.
        if (pendingOrder == null) {
            return;
        }


        // Sends a GET to api/orderinfo/cancelDelivery with the order id as idOrder.
        new ApiRequest(getActivity(), "api/orderinfo/cancelDelivery?idOrder=" + orderLine.getOrderId(), null, ApiRequest.Method.GET, true, new ApiRequest.Listener() {
            @Override
            public void onComplete() {
                // The custom-field rows stored for this order are deleted in onComplete.
                AppHelper.getCustomerFieldStore().deleteForOrder(orderLine.getOrderId());
            }

            @Override
            public void onError(String str) {
                // If the toast with the server text fails, a generic error toast is shown instead.
                try {
                    Toaster.makeCustomText(getContext(), str, 0, -1).show();
                } catch (Exception ignored) {
                    Toaster.makeCustomText(getContext(), getString(R.string.fd_error_happened), 0, -1).show();
                }
            }

            @Override
            public void onSuccess(String str) {
                // Locale.US keeps the local id formatted with ASCII digits whatever the device
                // language.
                Toaster.makeCustomText(getContext(), String.format(Locale.US, getString(R.string.order_canceled_by_id), orderLine.getLocalId()),
                        1, 1).show();
                
                // Finishes the forced delivery locally with the current date, then removes the row
                // by its stored position and reloads the list from the store.
                AppHelper.getReturnStore().finishDeliveryForce(orderLine.getLocalId(), orderLine.getOrderId(), AppHelper.imageLoader.getCurrentDate(), true, false);
                
                adapter.notifyItemRemoved(orderLine.getPosition());
                refreshList();
            }
        }).execute();
    }
}
