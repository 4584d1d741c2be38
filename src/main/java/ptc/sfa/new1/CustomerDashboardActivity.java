/*
 * Runs one customer visit screen: it resolves the customer id from a maps response or an intent
 * extra, builds the navigation drawer and fragment container, reopens any pending form, and then
 * prepares the sales session on a background task before handing control to AccessChecker. The
 * fields customerId, orderByPhone, customer and sessionNotStarted are shared by nearly every
 * method and decide which checks run. A one-second executor shows the time elapsed since the
 * stored "Enterstore-StartTime" in a drawer menu item, and it is stopped in onStop and restarted
 * in onStart. Back presses lead to a visit summary dialog, and the exit paths pass through
 * exitGuard.checkAccess with a LocationCallback that calls the same exit method again once a
 * location is found or fails.
 */
package ptc.sfa.new1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import welriDex.PendingOrder;
import welriDex.Toaster;
import app.base.BaseActivity;
import core.ui.forms.FormEntry;
import com.mapswithme.maps.api.MWMResponse;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.Classes.MapLocation;
import ptc.sfa.new1.Classes.Refreshable;
import ptc.sfa.new1.Classes.RequestType;
import ptc.sfa.new1.Classes.SalesDocument;
import ptc.sfa.new1.Classes.AddressResolver;
import ptc.sfa.new1.access.AccessChecker;
import ptc.sfa.new1.dashboard.NavItemListener;
import ptc.sfa.new1.location.LocationCallback;
import ptc.sfa.new1.preload.PreloadTask;
import ptc.sfa.new1.activity.NewActivityFragment;

/**
 * Hosts one fragment at a time in my_fragmentcontainer, always under the tag "p", and swaps it
 * through showFragment from the drawer handler and from the methods below.
 */
public class CustomerDashboardActivity extends BaseActivity {


    NavigationView navView;
    Fragment orderFragment;
    Fragment detailFragment;
    Fragment photoFragment;
    /**
     * Taken from the code of the maps point or from the "CurrentIdCustomer" extra; both paths give
     * 0 when nothing usable is present.
     */
    public int customerId;
    /**
     * Set by restoreDrawerState from the per-customer user string and passed on to
     * AccessChecker.start.
     */
    public boolean drawerEnabled = false;
    /**
     * Read from the "orderByByPhone" extra. When true, the location checks, the exit guard,
     * pending-form reopening and the visit timer are all skipped.
     */
    public boolean orderByPhone;
    DrawerLayout drawerLayout;
    CustomerAddress customer;
    PreloadTask preloadTask;
    /**
     * True only while reopenPendingForm has launched NewFormActivity; while it is true, the drawer
     * state is not restored.
     */
    boolean formOpened = false;
    NavItemListener navListener;
    /**
     * Set in onStart when no visit start time is stored and cleared by onStartVisitTimer; while
     * true, showVisitSummary and exitShopAfterConfirm finish at once without the guard.
     */
    boolean sessionNotStarted;

    /**
     * Handed to exitGuard.checkAccess: a found location or an error both retry
     * exitShopAfterConfirm with this same callback, and onStart retries it with no callback.
     */
    LocationCallback exitShopListener = new LocationCallback() {
        @Override
        public void onLocationFound(Location location) {
            exitShopAfterConfirm(this);
        }

        @Override
        public void onError(Throwable error) {
            exitShopAfterConfirm(this);
        }

        @Override
        public void onStart() {
            exitShopAfterConfirm(null);
        }
    };

    /**
     * Same retry pattern as exitShopListener, but it re-enters exitWithSave.
     */
    LocationCallback exitListener = new LocationCallback() {
        @Override
        public void onLocationFound(Location location) {
            exitWithSave(this);
        }

        @Override
        public void onError(Throwable error) {
            exitWithSave(this);
        }

        @Override
        public void onStart() {
            exitWithSave(null);
        }
    };
    /**
     * Same retry pattern, but it re-enters exitWithoutSave; onActivityResult uses it when a forced
     * form is cancelled.
     */
    LocationCallback finishListener = new LocationCallback() {
        @Override
        public void onLocationFound(Location location) {
            exitWithoutSave(this);
        }

        @Override
        public void onError(Throwable error) {
            exitWithoutSave(this);
        }

        @Override
        public void onStart() {
            exitWithoutSave(null);
        }
    };


    /**
     * Filled by showLocationMenu, so a confirmation stores the fix taken when the menu was opened,
     * not a newer one.
     */
    Location lastLocation;

    /**
     * Reads the key autoOrderPrefix plus customerId, which defaults to "true". Any other value
     * disables the drawer flag and opens the drawer; for example, a stored "false" for customer 42
     * leaves drawerEnabled false with the drawer open.
     */
    private void restoreDrawerState() {
        String value = AppHelper.getUserString(AppConstants.autoOrderPrefix + customerId, "true");
        if (value.equals("true"))
            drawerEnabled = true;
        else
            drawerEnabled = false;

        if (!drawerEnabled)
            drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Phone orders pass without a check. Otherwise the customer's stored location is checked
     * against the requireLocation setting, a toast explains a refusal, and every caller returns
     * early on false.
     */
    private boolean ensureLocationRegistered() {
        if (orderByPhone)
            return true;
        final boolean hasLocation = customer.hasValidLocation(AppConfig2.requireLocation);
        if (!hasLocation)
            Toaster.show(CustomerDashboardActivity.this,
                    getString(R.string.err_customer_location_before_order));
        return hasLocation;
    }

    private void reopenPendingForm() {
        if (orderByPhone)
            return;
        // An entry id of 0 means there is no pending type-2 form. Otherwise the form opens with
        // "force" set under request 1200, and onActivityResult chains to the next form or exits
        // depending on the result.
        final FormEntry entry = AppHelper.getMapStore().findLatest(customerId, 2);
        if (entry.id != 0) {
            formOpened = true;
            startActivityForResult(new Intent(this, NewFormActivity.class)
                            .putExtra("id", entry.id)
                            .putExtra("idcus", customerId)
                            .putExtra("type", entry.formType)
                            .putExtra("TimeStamp", entry.timestamp)
                            .putExtra("isDeleted", entry.isDeleted)
                            .putExtra("force", true),
                    1200);
        } else {
            formOpened = false;
        }
    }

    /**
     * Any earlier executor is shut down first so that only one ticks. The first run comes after
     * one second and then one run follows every second on the executor thread.
     */
    private void startElapsedTimer() {
        if (timerService != null) timerService.shutdown();
        timerService = Executors.newSingleThreadScheduledExecutor();
        timerService.scheduleAtFixedRate(timerTask, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Any exception is swallowed; for example, a customer that was not found makes hasCoordinates
     * throw, and the drawer state is then left unchanged.
     */
    private void bindCustomerData() {
        try {
            navListener.updateLocationState(customer.hasCoordinates());
        } catch (Exception e) {
        }
    }

    /**
     * Returns a ProductActivity2 intent, to which editOrder adds every edit extra.
     */
    private Intent createProductIntent() {
        if (AppHelper.getDefaultBoolean("pref_product_view_type", true) || Build.VERSION.SDK_INT <= 16)
            return new Intent(getBaseContext(), ProductActivity2.class);
        return new Intent(getBaseContext(), ProductActivity2.class); // the only product screen in this build
    }

    /**
     * The preload task is cancelled, interrupting it if it is running, so it does not keep working
     * after the screen closes.
     */
    private void finishActivity() {
        if (preloadTask != null)
            preloadTask.cancel(true);
        finish();
    }

    /**
     * Unless the order is by phone, the exit guard must grant access; a refusal returns here and
     * the callback re-enters later. Unlike exitWithoutSave, this path also resets the basket.
     */
    private void exitWithSave(LocationCallback cb) {
        if (!orderByPhone && !AppHelper.getWorkOrderStore().exitGuard.checkAccess(false, this, customerId, cb))
            return;
        AppHelper.resetBasket();
        AppHelper.clearFormResults();
        finishActivity();
    }

    /**
     * Same guard as exitWithSave, but the basket is left as it is and only the form results are
     * cleared.
     */
    private void exitWithoutSave(LocationCallback cb) {
        if (!orderByPhone && !AppHelper.getWorkOrderStore().exitGuard.checkAccess(false, this, customerId, cb))
            return;
        AppHelper.clearFormResults();
        finishActivity();
    }

    /**
     * Shows a wait dialog, prepares the session stores off the UI thread, and then calls the
     * optional callback on the UI thread after dismissing the dialog.
     */
    private class SessionLoader extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        Refreshable callback;

        public SessionLoader(Refreshable callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // progressDialog stays null if building it failed in onPreExecute, so the dismiss
                // is guarded and the callback still runs.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null)
                callback.refresh();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(CustomerDashboardActivity.this);
                progressDialog.setMessage(getString(R.string.wait));
                // Cancelable, so the user can hide the dialog while the background work goes on.
                progressDialog.setCancelable(true);
                Toaster.show(progressDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs off the UI thread. Each step has its own try so one failing store does not skip the
         * rest. The session id is set first because setUserId and setSession below read it back
         * from getLocalDb().sequence.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Only the presence of the "viewmode" extra counts here, not its value.
            AppConfig.isOnline = getIntent().hasExtra("viewmode");
            try {
                // A non-zero rank is reused as the sequence. A rank of 0 takes the next inventory
                // sequence and stores it back; for example, rank 0 with nextSequence 17 gives
                // sequence 17, customer.rank 17 and updateRank(17).
                if (customer.rank != 0)
                    AppHelper.getLocalDb().sequence = customer.rank;
                else {
                    AppHelper.getLocalDb().sequence = AppHelper.getInventoryStore().nextSequence();
                    customer.rank = AppHelper.getLocalDb().sequence;
                    AppHelper.getCustomerTable().updateRank(AppHelper.getLocalDb().sequence);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AppHelper.getReturnStore().updateProductLastOrderCount(customer.counter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppHelper.getTaskTable().setCurrentId(AppHelper.getLocalDb().sequence);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppHelper.getCategoryTable().setCurrentId(AppHelper.getLocalDb().sequence);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AppHelper.createPendingOrder();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppHelper.getLocalDb().refreshCustomerDiscounts(customerId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppHelper.getLocalDb().sortColumn = AppHelper.getUserString("sortorder", "Name");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppHelper.getLocalDb().reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Without the extra, the Request type is selected. With it, the code is mapped
                // through fromCode and also saved as a string under "currentordertype" for later
                // reads.
                if (!getIntent().hasExtra("currentOrdertype")) {
                    AppHelper.getSession().selectAnbar(RequestType.Request);
                } else {
                    int orderType = getIntent().getExtras().getInt("currentOrdertype");
                    AppHelper.getSession().selectAnbar(RequestType.fromCode(orderType));
                    AppHelper.putUserString("currentordertype", String.valueOf(orderType));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    long sessionStart = 0;

    /**
     * A new OrdersListBasic is built on each call behind the location gate, and the drawer is
     * closed afterwards.
     */
    public void showProductList(){
        if (!ensureLocationRegistered())
            return;
        showFragment(OrdersListBasic.newInstance(customerId));
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * The photo fragment is built once and reused on later calls, which keeps its instance between
     * switches.
     */
    public void showPhotoFragment(){
        if (!ensureLocationRegistered())
            return;
        if (photoFragment == null)
            photoFragment = TakingPic.newInstance(customerId);
        showFragment(photoFragment);
    }

    /**
     * This method is not gated by location, so it stays reachable when ensureLocationRegistered
     * refuses; onCreate's callback falls back to it in that case.
     */
    public void showDetailFragment(){
        if (detailFragment == null)
            detailFragment = CustomerDetailFragment.newInstance(customerId, true);
        showFragment(detailFragment);
    }

    /**
     * A fresh OrdersList is built each time with false as its second argument, whereas
     * onBackPressed builds one with true.
     */
    public void showOrderFragment(){
        if (!ensureLocationRegistered())
            return;
        orderFragment = OrdersList.newInstance(customerId, false, orderByPhone);
        showFragment(orderFragment);
    }

    /**
     * The edit proceeds only if editing is enabled, the customer has a delivery order, that order
     * is not settled and PendingOrder accepts it. It then opens the product screen under request
     * 1099 with the edit flags stored in the user prefs.
     */
    public void editOrder() {
        if (!AppConfig2.orderEditEnabled)
            return;

        // An id of 0 means the customer has no delivery order to edit, so nothing happens.
        final int orderId = AppHelper.getCustomerTable().getDeliveryOrderId(customerId);

        if (orderId == 0)
            return;

        final SalesDocument order = AppHelper.getReturnStore().getOrderByIdAndSource(orderId, true);

        if (AppHelper.getTasviehDetailStore().isSettled(orderId)) {
            Toaster.show(CustomerDashboardActivity.this, getString(R.string.t_err_settlemented_order_cannot_edit_or_delete), 1, -1).show();
            return;
        }

        final PendingOrder options = PendingOrder.createFromItem(AppHelper.getSession(), order);

        if (options == null)
            return;

        // The order type and checked flag from the options are stored on the document before the
        // basket is emptied.
        AppHelper.getReturnStore().saveOrderWithMode(order.documentId, options.getOrderType(), options.checked, true);
        AppHelper.resetBasket();

        final Intent productIntent = createProductIntent();

        // These user prefs mark edit mode and hold the order id in addition to the intent extras.
        AppHelper.putUserBoolean(AppConstants.orderEditKey, true);
        AppHelper.putUserInt(AppConstants.orderEditIdKey, order.documentId);

        productIntent.putExtra("editmode", true);
        productIntent.putExtra("isForDeliveryForce", true);
        productIntent.putExtra("editmode-idorder", order.documentId);
        productIntent.putExtra("set", options);
        // The sum of the two amounts is passed as text; for example, a unitPrice of 1200 and a
        // grandTotal of 300 give "1500".
        productIntent.putExtra("lastprice", order.unitPrice.add(order.grandTotal).toString());
        productIntent.putExtra("CurrentIdCustomer", order.customerId);
        productIntent.putExtra("ExtraFields", order.sourceCode);
        productIntent.putExtra("uniquenum", order.getText());
        productIntent.putExtra("orderByByPhone", order.priority == 1);

        // This local variable holds the order's customer and shadows the field. Its rank seeds the
        // sequence by the same rule that SessionLoader uses.
        final CustomerAddress customer =
                AppHelper.getCustomerTable().getCustomer(order.customerId);

        if (customer.rank == 0) {
            AppHelper.getLocalDb().sequence = AppHelper.getInventoryStore().nextSequence();
            customer.rank = AppHelper.getLocalDb().sequence;
            AppHelper.getCustomerTable().updateRank(AppHelper.getLocalDb().sequence);
        } else {
            AppHelper.getLocalDb().sequence = customer.rank;
        }

        AppHelper.getReturnStore().updateProductLastOrderCount(customer.counter);
        // Sets the current ids from the order's customer and the order type chosen in the options,
        // so the product screen works under that customer.
        AppHelper.setCurrentIds(customer.counter, customer.rank, AppHelper.getLocalDb().sequence, options.getOrderType());

        // When computeChecksum returns true, the gift warning is only shown as a toast and the
        // edit still goes ahead.
        if (AppHelper.getOffers().computeChecksum()) {
            Toaster.show(CustomerDashboardActivity.this, getString(R.string.t_warn_allGiftsAreDeleted), 0, -1).show();
        }

        productIntent.putExtra("orderByByPhone", order.priority == 1);
        startActivityForResult(productIntent, 1099);
    }

    /**
     * Result 987 is shared with onCustomerDeleted: this one carries the order id under "id", while
     * the other carries the customer id under "idcus".
     */
    public void onOrderDeleted(int orderId) {

        Toaster.show(this, getString(R.string.t_deleted_successfully), 0, 1).show();

        AppHelper.clearFormResults();

        final Intent intent = new Intent();
        intent.putExtra("id", orderId);

        setResult(987, intent);
        finishActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 reloads the session with no callback.
        if (requestCode == 2)
            runSessionLoad(null);

        // After a forced form succeeds, the next pending form is opened. The drawer state is
        // restored only when none is left.
        if (requestCode == 1200 && resultCode == RESULT_OK) {
            reopenPendingForm();
            if (!formOpened)
                restoreDrawerState();
        }
        if (requestCode == 1200 && resultCode == RESULT_CANCELED) {
            // A cancelled forced form ends the visit without saving, and finishListener retries
            // once the location result arrives.
            exitWithoutSave(finishListener);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // No return follows, so the same press closes the drawer and also runs the branch below.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        // with enter-store tracking on and no report or order registered yet, show the order fragment instead of leaving
        if (AppConfig2.enterStoreTracking
                && AppHelper.getUserString("Enterstore-StartTime_ReportID", "-1").equals("-1")
                && AppHelper.getUserString("Enterstore-StartTime_OrderID", "-1").equals("-1")
                && !orderByPhone) {
            // An order list that is already shown is only refreshed; otherwise a new one is built
            // with true as its second argument and shown.
            if (orderFragment != null && orderFragment.isAdded()) {
                ((OrdersList) orderFragment).refreshList();

            } else {
                orderFragment = OrdersList.newInstance(customerId, true, false);
                showFragment(orderFragment);
            }
        } else {
            // With no pending items the summary shows at once. Otherwise a confirmation first
            // clears the basket lines and resets the basket.
            if (AccessChecker.getPendingCount() == 0) {
                // The return skips the confirmation dialog below.
                showVisitSummary();
                return;

            }
            final AlertDialog.Builder dialog =
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.ordercancelprompt))
                            .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // A failure to clear the message store is only printed, so
                                        // the basket reset and the summary still run.
                                        AppHelper.getMessageStore().clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    AppHelper.resetBasket();
                                    showVisitSummary();
                                }
                            })

                            .setNegativeButton(R.string.btnno, null);
            // Not cancelable, so the user must choose: "yes" discards and shows the summary, while
            // "no" stays on the screen.
            dialog.setCancelable(false);
            Toaster.show(dialog.create());
        }

    }
    /**
     * A single-thread executor that is replaced by startElapsedTimer and shut down in onStop and
     * in onStart when no visit is stored.
     */
    private ScheduledExecutorService timerService = null;
    /**
     * A value of 0 makes the next tick recompute the time from the stored start; after that each
     * tick adds one. It is written on the executor thread and read in the UI runnable.
     */
    long elapsedSeconds;
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // On the first tick, the stored start is used, or the current time when none is
            // stored, which gives 0. For example, a start of 10:00:00 and a now of 10:05:30 give
            // 330000 ms, which is 330 seconds.
            if (elapsedSeconds == 0) {
                Date startTm = null;
                Date endTm = null;

                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    String EnterStoreTime = AppHelper.getUserString("Enterstore-StartTime", "-1");
                    String stringDate = (EnterStoreTime.equals("-1")) ? AppHelper.imageLoader.currentDateTime() : EnterStoreTime;
                    startTm = format.parse(stringDate);
                    endTm = format.parse(AppHelper.imageLoader.currentDateTime());

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long diff = endTm.getTime() - startTm.getTime();
                elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            } else {
                // Later ticks count up by one instead of parsing the dates again.
                elapsedSeconds++;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example, 3725 seconds gives 1 hour, (3725 % 3600) / 60 = 2 minutes and
                    // 3725 % 60 = 5 seconds, shown as "01:02:05".
                    final long hours = elapsedSeconds / 3600;
                    final long minutes = (elapsedSeconds % 3600) / 60;
                    final long seconds = elapsedSeconds % 60;

                    // The menu title has to change on the main thread, which is why this runs
                    // inside runOnUiThread.
                    navView.getMenu().findItem(R.id.cus_dash_menu_timer)
                            .setTitle(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
                }
            });
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Form results are cleared before the base class sets up, so no results from an earlier
        // visit remain.
        AppHelper.clearFormResults();
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(AppConstants.mapsExtraKey, false)) {
            // The customer id is taken from the code attached to the maps point; parseIntOrZero
            // gives 0 when that code is not a number.
            customerId = AppUtils.parseIntOrZero(MapLocation.codeOf(MWMResponse.extractFromIntent(this, getIntent()).getPoint()).toString());
        } else {
            customerId = getIntent().getIntExtra("CurrentIdCustomer", 0);
        }

        // This extra, also read by editOrder's intent and createIntent's callers, decides the
        // phone-order mode for the whole visit.
        orderByPhone = getIntent().getBooleanExtra("orderByByPhone", false);


        setContentView(R.layout.customer_dashboard);
        navView = findViewById(R.id.navView);
        // The drawer handler receives the same customer id and phone flag, so its menu actions
        // match this screen's mode.
        navListener = new NavItemListener(this, navView, customerId, orderByPhone);
        navView.setNavigationItemSelectedListener(navListener);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView tvTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        tvTitle.setText(R.string.update_products);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout1);

        // Ties the drawer to the toolbar's navigation button, and syncState makes the indicator
        // match the drawer's current state.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.empty_open_order, R.string._1_in_1) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }
        };
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // Any pending form is reopened first, and the drawer state is restored only if no form was
        // launched.
        reopenPendingForm();

        if (!formOpened)
            restoreDrawerState();

        sessionStart = AppHelper.getCurrentTime();

        // On the first visit the "h_dash_menu" flag is set true after 300 ms, and later launches
        // skip this block.
        if (!AppHelper.getUserBoolean("h_dash_menu", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppHelper.putUserBoolean("h_dash_menu", true);
                }
            }, 300);
        }


        // The title shows the street, cut to 25 characters plus "..." when it is longer; for
        // example, a 30-character street shows its first 25 characters.
        if (AppHelper.getCustomerTable().getCustomer(customerId) != null) {
            String v = String.valueOf(AppHelper.getCustomerTable().getCustomer(customerId).street);
            if (v.length() > 25)
                tvTitle.setText(v.substring(0, 25) + "...");
            else
                tvTitle.setText(v);
        }


        // The customer may be null. The block below runs only when the customer was found or the
        // screen came from maps.
        customer = AppHelper.getCustomerTable().getCustomer(customerId);
        bindCustomerData();
        if (customer != null || getIntent().getExtras().getBoolean(AppConstants.mapsExtraKey, false)) {

            // Preload runs at most once per instance, on the thread pool, in parallel with the
            // session load.
            if (preloadTask == null && AppConfig2.preloadEnabled) {

                preloadTask = new PreloadTask(this, AppConfig2.preloadConfig, customer);
                preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // A launch from maps clears the form results and closes at once. Otherwise the work
            // returns to the UI thread, because an AsyncTask must be executed from the main
            // thread.
            new Thread() {
                public void run() {

                    if (getIntent().getExtras().getBoolean(AppConstants.mapsExtraKey, false)) {

                        AppHelper.clearFormResults();
                        finishActivity();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    runSessionLoad(new Refreshable() {
                                        @Override
                                        public void refresh() {
                                            // After the session is ready, a customer whose
                                            // location passes the check goes to
                                            // AccessChecker.start, and any other customer sees its
                                            // details instead.
                                            if (ensureLocationRegistered()) {
                                                try {
                                                    Toaster.hide();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                AccessChecker.start(CustomerDashboardActivity.this, customerId, drawerEnabled, orderByPhone);
                                            } else
                                                showDetailFragment();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                }
            }.start();


        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;

        final SpannableString ss1 = new SpannableString(getString(R.string.exit));
        // The entry uses group 21 and id 66 and is always shown as an icon in the toolbar.
        menuItem = menu.add(21, 66, 0, ss1);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(R.drawable.ic_input_black_24dp);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        // The item is matched by its title, so the exit entry behaves exactly like a back press.
        if (item.getTitle().toString().equals(getString(R.string.exit))) {
            onBackPressed();
        }

        // Selections are then forwarded only to a visible "p" fragment that is a
        // NewActivityFragment, and the method returns true in every case.
        final Fragment f = getSupportFragmentManager().findFragmentByTag("p");

        if (f != null && f.isVisible()) {
            if (f instanceof NewActivityFragment) {
                f.onOptionsItemSelected(item);
            }
            return true;

        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // An empty container makes findFragmentById return null, and the resulting exception
            // is caught here.
            getSupportFragmentManager().findFragmentById(R.id.my_fragmentcontainer).setRetainInstance(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            final Fragment f = getSupportFragmentManager().findFragmentById(R.id.my_fragmentcontainer);
            if (f != null)
                f.getRetainInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // With no stored start there is no visit, so the timer stops and the broadcast below is
        // skipped.
        final String entrStoreStartDate = AppHelper.getUserString("Enterstore-StartTime", "-1");
        if (entrStoreStartDate.equals("-1")) {
            sessionNotStarted = true;
            if (timerService != null)
                timerService.shutdown();
            return;
        }

        if (!orderByPhone) {
            // Resetting to 0 makes the first tick rebuild the time from the stored start, so a
            // restart after onStop shows the real elapsed time.
            elapsedSeconds = 0;
            startElapsedTimer();
        }


        try {
            // A failed broadcast is printed and also sent to the error logger with the tag "Cus
            // Dash".
            AppHelper.sendTerminateBroadcast(true);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                AppHelper.getErrorLogger().log(e, e.getStackTrace(), "Cus Dash", 1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer stops while the screen is hidden; onStart starts it again.
        if (timerService != null)
            timerService.shutdown();
    }

    public void closeDrawer(){
        drawerLayout.closeDrawer(Gravity.START);

    }

    /**
     * With no visit, the basket and form results are cleared and the screen closes without a
     * dialog. Otherwise the visit minutes are added to today's order minutes and shown, and "yes"
     * exits through exitWithSave.
     */
    public void showVisitSummary() {
        if (sessionNotStarted) {
            AppHelper.clearFormResults();
            AppHelper.resetBasket();
            finishActivity();
            return;
        }
        // Both values default to now, so a parse failure gives a visit of 0 minutes.
        Date startTm = new java.util.Date();
        Date endTm = new java.util.Date();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            final String startDate = AppHelper.getUserString("Enterstore-StartTime", "-1");
            final String stringDate = startDate.equals("-1") ? AppHelper.imageLoader.currentDateTime() : startDate;
            startTm = format.parse(stringDate);
            endTm = format.parse(AppHelper.imageLoader.currentDateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = endTm.getTime() - startTm.getTime();
        long VisitMinutesAsLong = TimeUnit.MILLISECONDS.toMinutes(diff);
        // The first 10 characters are the date part of "yyyy-MM-dd HH:mm:ss". The list returned
        // holds the seconds at index 0 and the order count at index 1.
        final ArrayList<String> orderTime = AppHelper.getReturnStore().buildFormEntity(AppHelper.imageLoader.currentDateTime().substring(0, 10));
        long EnterStoreWithOrderDuration = Long.parseLong(orderTime.get(0).toString()) / 60; // orderTimeInSeconds
        int orderCount = AppUtils.parseIntOrZero(orderTime.get(1).toString());

        String todayTotalVisit = getString(R.string.today_total_visit) + ": ";
        String todayTotalVisitMin = getString(R.string.today_total_visit_min) + ": ";
        // For example, a list of ["1800", "4"] with a 7-minute visit gives 30 + 7 = 37 total
        // minutes and 4 orders.
        EnterStoreWithOrderDuration += VisitMinutesAsLong;
        String msg;
        // A visit shorter than one minute shows the "less than 1 min" text instead of the visit
        // minutes.
        if (VisitMinutesAsLong == 0) {
            msg = getString(R.string.today_total_visit_less_than_1_min) + "\n\n"
                    + todayTotalVisit + orderCount + "\n" + todayTotalVisitMin + EnterStoreWithOrderDuration;
        } else {
            msg = getString(R.string.visit_duration) + ": " + String.valueOf(VisitMinutesAsLong) + getString(R.string.minute) + "\n\n"
                    + todayTotalVisit + orderCount + "\n" + todayTotalVisitMin + EnterStoreWithOrderDuration;
        }
        final AlertDialog.Builder alertMsg = new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exitWithSave(exitListener);
                    }
                })
                .setNegativeButton(R.string.btnno, null);
        alertMsg.setCancelable(false);
        Toaster.show(alertMsg.create());
    }

    /** Shows the customer's details and closes the drawer (after a photo is saved). */
    public void showDetailsAndCloseDrawer(){
        showDetailFragment();
        closeDrawer();
    }

    /**
     * The customer (a new, unapproved one) was deleted in its details: the visit ends without a
     * record and the caller is told with result code 987 and the customer id.
     */
    public void onCustomerDeleted(int deletedCustomerId) {
        Toaster.show(this, getString(R.string.t_deleted_successfully), 0, 1).show();
        AppHelper.clearFormResults();
        AppHelper.resetBasket();
        // Setting all five enter-store keys to "-1" marks that no visit is active, so onStart and
        // onBackPressed treat the visit as not started.
        for (String key : new String[]{"Enterstore-StartTime", "Enterstore-StartTime_Customer",
                "Enterstore-StartTime_location", "Enterstore-StartTime_ReportID", "Enterstore-StartTime_OrderID"})
            AppHelper.putUserString(key, "-1");
        setResult(987, new Intent().putExtra("idcus", deletedCustomerId));
        finishActivity();
    }

    /** Starts the visit timer once AccessChecker.start has stored the visit start. */
    public void onStartVisitTimer() {
        // Returns quietly while no start time is stored.
        if (AppHelper.getUserString("Enterstore-StartTime", "-1").equals("-1"))
            return;
        sessionNotStarted = false;
        if (!orderByPhone) {
            elapsedSeconds = 0;
            startElapsedTimer();
        }
    }

    /**
     * Builds or reuses the same cached detail fragment as showDetailFragment, then opens the
     * drawer.
     */
    public void showDetailsAndOpenDrawer(){
        if (detailFragment == null)
            detailFragment = CustomerDetailFragment.newInstance(customerId, true);
        showFragment(detailFragment);
        drawerLayout.openDrawer(Gravity.START);

    }

    public void finishWithResult(){
        // Result 220 is set before the exit. If the guard refuses, the result stays set and
        // exitListener finishes the exit later.
        setResult(220);
        exitWithSave(exitListener);
    }

    public void showNewActivity(){
        // A new fragment is built on each call.
        Fragment fragment = NewActivityFragment.newInstance(customerId);
        showFragment(fragment);
    }

    public void editOrderFromMenu() {
        editOrder();
        drawerLayout.closeDrawer(Gravity.START);
    }
    /**
     * Only the customer id is set, so the phone-order mode defaults to false.
     */
    public static Intent createIntent(Context context,  int idCustomer){
        return new Intent(context, CustomerDashboardActivity.class)
                .putExtra("CurrentIdCustomer", idCustomer);
    }
    public void showFragment(Fragment fragment){

        try {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // The tag "p" is what onOptionsItemSelected looks up. A commit that fails, for example
            // after the state has been saved, is only printed.
            transaction.replace(R.id.my_fragmentcontainer, fragment, "p");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * save exit information
     */
    public void exitShopAfterConfirm(LocationCallback cb) {

        // Form results are cleared first, even when the guard then refuses the exit.
        AppHelper.clearFormResults();

        if (sessionNotStarted) {
            finishActivity();
            return;
        }

        // A refusal returns here, and exitShopListener re-enters this method with its callback.
        if (!orderByPhone && !AppHelper.getWorkOrderStore().exitGuard.checkAccess(false, this, customerId, cb)) {
            return;
        }

        final ArrayList<String> orderTime = AppHelper.getReturnStore().buildFormEntity(AppHelper.imageLoader.currentDateTime().substring(0, 10));

        // The stored seconds are divided by 60 for the log line, which labels them with "m".
        long orderTimeInSeconds = Long.parseLong(orderTime.get(0)) / 60;
        int orderCount = AppUtils.parseIntOrZero(orderTime.get(1));

        AppHelper.getCrashReporter().logEvent("EXIT shop", "CustomerDashboardActivity.exitshopafterconfirm",
                "idCustomer :" + customerId +
                        " , orders count : " + orderCount + "-- orders time : " + orderTimeInSeconds + " m");

        // The basket is reset only after the exit is logged to the crash reporter.
        AppHelper.resetBasket();

        finishActivity();


    }


    /*
     * customer location storing
     * */
    /**
     * show customer location confirmation menu
     */
    public void showLocationMenu(LocationCallback cb) {


        AppHelper.getCrashReporter().logEvent("navLocationMenu method called ",
                CustomerDashboardActivity.class.getSimpleName() + ".navLocationMenu()", "");


        // The callback is passed along with the location request, and a null result ends the
        // method without showing a dialog.
        lastLocation = GpsLocationHelper.getLocationOrShowError(this, true, cb);

        if (lastLocation == null) {

            return;
        }

        AppHelper.getCrashReporter().logEvent("navLocationMenu ",
                CustomerDashboardActivity.class.getSimpleName() + ".navLocationMenu()", "location found");

        Toaster.show(new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_confirming_customer_location))
                .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AppHelper.getCrashReporter().logEvent("navLocationMenu ",
                                getClass().getSimpleName() + ".navLocationMenu().alert",
                                "customer location registered _ idCustomer : " + customerId);
                        // The confirmation stores an activity record holding the coordinates as
                        // text and a resolved address in deviceLog, and it then writes the same
                        // coordinates to the customer table.
                        ExitRecord record = new ExitRecord(0,
                                customer.counter,
                                3,
                                getString(R.string.locationg_customer_location) + customer.getShortAddress());

                        record.latitude = String.valueOf(lastLocation.getLatitude());
                        record.longitude = String.valueOf(lastLocation.getLongitude());

                        final String deviceLog = new AddressResolver(lastLocation).resolve();
                        record.deviceLog = deviceLog;

                        AppHelper.getWorkOrderStore().insertActivity(record);

                        AppHelper.getCustomerTable().updateLocation(record.latitude,
                                record.longitude,
                                customer.counter);
                        // The in-memory customer is updated too, so the object this screen holds
                        // matches the table without a reload.
                        customer.latitudeText = record.latitude;
                        customer.longitudeText = record.longitude;
                        Toaster.show(getApplicationContext(),
                                getString(R.string.registered_customer_location), 0, 1).show();
                    }

                }).setNegativeButton(R.string.btnno, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AppHelper.getCrashReporter().logEvent("navLocationMenu ",
                        getClass().getSimpleName() + ".navLocationMenu().alert",
                        "visitor canceled registering location");
            }
        }).create());

    }

    public void runSessionLoad(Refreshable callback) {

        // A new SessionLoader is built on each call, because an AsyncTask instance can be executed
        // only once.
        new SessionLoader(callback).execute();


    }
}
