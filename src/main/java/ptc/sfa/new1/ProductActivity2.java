/*
 * Shows a customer's product grid and lets the user narrow it through menu fragments, a brand
 * strip, a search box, a view-type dialog and a catalog pages dialog, then opens the basket. Every
 * route into the grid changes the shared OrderFilter field and then calls replaceProductFragment.
 * That method copies the search text, stored view type and brand preference into the filter. It
 * then either hands the filter to the existing ProductGridFragment2 or builds a new one when
 * filterChanged is set. onCreate loads the customer, menus, dialog and brand strip, and
 * onPostCreate posts initPanes so the container has a measured height before computeFragmentHeight
 * reads it. Results from the basket, search and item screens come back through onActivityResult,
 * which finishes the activity, rebuilds the grid or updates one item.
 */
package ptc.sfa.new1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActionCallback;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.Brand;
import ptc.sfa.new1.Classes.CatalogDetailTable;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.MenuAction;
import ptc.sfa.new1.Classes.OrderFilter;
import ptc.sfa.new1.Classes.PricedItem;
import ptc.sfa.new1.Classes.TempOrderTable;
import ptc.sfa.new1.basket.NewBasket;
import ptc.sfa.new1.orders.OrdersRefreshEvent;

/**
 * Product list screen with a drawer menu, brand strip, search and catalog pages.
 * Opens the basket for the current customer.
 */
public class ProductActivity2
        extends app.base.BaseActivity
        implements SearchView.OnCloseListener, ActionCallback {

    /**
     * Reset to zero in onDestroy; being static, it outlives each instance of the activity.
     */
    public static int openCount = 0;
    /**
     * Static, so it survives between instances. CatalogItemClickListener sets it to true, and
     * onCreateOptionsMenu reads it to show or hide the catalog pages item.
     */
    public static boolean catalogEnabled = false;

    // View mode: true = drawer (side menu), false = inside panel
    public static boolean isDrawerMode = true;

    // Fragment panel height in pixels, computed at runtime
    public static int panelHeight = 0;

    // View type labels shown in the show-type dialog
    public static ArrayList<String> viewTypeNames;

    // Adapter for the show-type radio list
    private class ViewTypeAdapter extends BaseAdapter {

        /**
         * Holds the list passed in, not a copy, so updateViewTypes builds a new adapter whenever
         * it replaces viewTypeNames.
         */
        private List<String> items;
        private Context      context;

        /**
         * Callers pass viewTypeNames and the activity as context.
         */
        ViewTypeAdapter(ArrayList<String> list, Context ctx) {
            items   = list;
            context = ctx;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        /**
         * The row position doubles as the id, since the labels have no ids of their own.
         */
        @Override
        public long getItemId(int index) {
            return (long) index;
        }

        /**
         * Each row is a CheckedTextView, so the ListView's choice mode can show which view type is
         * checked.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when the ListView has no recycled row to offer; a recycled row just
            // gets its text replaced.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.radio_button, parent, false);
            }

            if (convertView != null) {
                CheckedTextView chkTv = (CheckedTextView) convertView.findViewById(R.id.chktv1);
                chkTv.setText(items.get(position));
                chkTv.setGravity(Gravity.RIGHT);
            }

            return convertView;
        }
    }

    // Product fragment shown in the main container
    public ProductGridFragment2 productFragment;

    // Custom search dialog and its controls — reused to avoid recreation
    Dialog     searchDialog;
    /**
     * This and the other dialog controls below are assigned in getSearchDialog and filled from
     * preferences by restoreDialogValues.
     */
    RadioButton nameRadio;
    RadioButton artNoRadio;
    CheckBox   brandCheck;
    CheckBox   showAllCheck;
    ListView   viewTypeList;
    /**
     * Kept false while restoreDialogValues sets the controls in code, so the show-all and sort
     * listeners ignore those changes. It is set true once the values are in place.
     */
    boolean    dialogReady;

    // Toolbar and navigation drawer
    Toolbar      toolbar;
    /**
     * Used by replaceProductFragment to close the left drawer after a selection, and by
     * changePaneMode3 to lock or unlock it.
     */
    DrawerLayout drawerLayout;

    // Brand strip container
    LinearLayout brandLayout;

    // Bottom sheet (alternative to sticky brands)
    public  boolean bottomSheetExpanded = true;
    /**
     * Assigned only by setupBottomSheet, which runs when brands are shown outside the sticky-row
     * mode. expandBottomSheet and collapseBottomSheet wrap their calls in try blocks, so calling
     * them without a sheet only prints a stack trace.
     */
    BottomSheetBehavior bottomSheet;
    /**
     * The two arrow images share their icon and visibility; fadeArrows hides both after a short
     * delay.
     */
    ImageView arrowTop;
    ImageView arrowBottom;

    // Fills the brand strip
    BrandRowPopulator brandStrip;

    // Customer info displayed in top bar and drawer header
    TextView      customerMenuTop;
    /**
     * Loaded in onCreate from customerId. It supplies the street label, the price list kind, the
     * MSL tag id and the basket extras.
     */
    CustomerAddress currentCustomer;

    // Search state
    SearchView searchView;
    /**
     * Copied into filter.filterOrdersText on every replaceProductFragment, so it must be updated
     * before that call.
     */
    String     searchQuery;
    /**
     * Holds the text from the previous change event, so onQueryTextChange can tell typing forward
     * from deleting.
     */
    String     lastQuery = "";
    /**
     * False while the search view is open or focused. onBackPressed then closes the search before
     * anything else.
     */
    boolean    searchCollapsed = true;

    // Toolbar menu items
    MenuItem searchItem;
    /**
     * Menu items are looked up again each time onCreateOptionsMenu runs.
     */
    MenuItem basketItem;
    MenuItem viewTypeItem;

    // Status flags
    boolean editMode;
    /**
     * Passed on to the basket. Together with editMode, it makes onCreate keep a pending edit state
     * and read editOrderId.
     */
    boolean isOnlineEdit;
    /**
     * Checked by CatalogItemClickListener before it resets the filter to the current catalog; a
     * search result with request code 1011 sets it again.
     */
    boolean filterEnabled = true;
    /**
     * Read from the "fromshowmode" extra and handed to the basket as "fromshowmod".
     */
    boolean fromShowMode    = false;
    boolean replacingFragment = false;
    /**
     * False only while onAction is handling a menu click. changePaneMode3 returns early during
     * that time so a pane switch cannot interleave with it.
     */
    boolean itemClickActive   = true;

    // Fragment container IDs for drawer and inside modes
    int fragmentContainerId = R.id.fragmentcontainer;

    // Menu fragments shown in the drawer container
    androidx.fragment.app.Fragment currentFragment;
    /**
     * Kept so backTag can return to the last brand list; onAction replaces it when a tag or the
     * all-brands list is chosen.
     */
    androidx.fragment.app.Fragment brandFragment;
    /**
     * The OrderMenuFragment created in onCreate; the back-to-main action restores it.
     */
    androidx.fragment.app.Fragment firstFragment;
    androidx.fragment.app.Fragment tagFragment;
    androidx.fragment.app.Fragment catalogFragment;

    /**
     * Set from the label of the last catalog click and shown in the catalog pages dialog title.
     */
    String catalogTitle  = "";
    /**
     * Stays 0 when the intent has no "CurrentIdCustomer" extra.
     */
    int    customerId;
    /**
     * Holds the catalog id of the last catalog click. showCatalogPages loads pages for it, and
     * CatalogItemClickListener restores it into the filter.
     */
    int    categoryId;

    /**
     * Shown only by showSnackbarIfNeeded; onDeleteIsForAllOrder dismisses it.
     */
    private Snackbar     snackbar;
    /**
     * The single filter that all menu, search and result paths change before rebuilding the grid.
     * Created in onCreate, and replaced when a bookmarked filter is restored from JSON.
     */
    OrderFilter  filter;
    /**
     * Taken from the "set" extra; it becomes filter.returnInfo and is passed to the basket. Its
     * checked flag picks the stock direction when an edit is abandoned.
     */
    welriDex.PendingOrder orderSet;
    /**
     * Set from "isForDeliveryForce". It makes onCreate open the basket at once and lets
     * showSnackbarIfNeeded show its snackbar.
     */
    private boolean      deliveryForced   = false;
    private boolean      orderByPhone;
    /**
     * Integer.MIN_VALUE means no order is being edited. onCreate sets a real id only in edit or
     * online-edit mode.
     */
    private int          editOrderId      = Integer.MIN_VALUE;
    /**
     * When true, the next replaceProductFragment or reloadProductFragment builds a new fragment
     * instead of calling setFilter, then clears the flag. The dialog controls and configuration
     * changes set it.
     */
    private boolean      filterChanged    = false;
    /**
     * Set when a search has run, so closing the search view rebuilds the grid only if there is
     * something to undo.
     */
    private boolean      searchInProgress = false;

    // AsyncTask for opening new basket on a background thread
    class BasketOpenTask extends AsyncTask<Boolean, Void, Void> {

        /**
         * onPreExecute runs on the UI thread and decides basketReady before doInBackground reads
         * it. onPostExecute clears the flag and removes the wait dialog, so each task instance
         * opens the basket at most once.
         */
        ProgressDialog progressDialog;
        /**
         * True when no product fragment exists, when its isEmpty() call returns true, or when that
         * call throws.
         */
        boolean basketReady = false;

        /**
         * params[0] is the instant flag for openBasket: true from initPanes for an instant launch,
         * false from the basket menu item and forced delivery.
         */
        @Override
        protected Void doInBackground(Boolean... params) {

            AppHelper.eventLog().log("Open basket",
                    getClass().getSimpleName() + ".basketclick()",
                    " onPreExecute ok2");

            // When basketReady is false, nothing is opened and the task only shows and then
            // dismisses the wait dialog.
            if (basketReady) {
                try {
                    AppHelper.eventLog().log("Open basket",
                            getClass().getSimpleName() + ".basketclick()",
                            " onPreExecute ok3");

                    // Starts NewBasket with request code 1; its result is handled in
                    // onActivityResult.
                    openBasket(params[0]);

                    AppHelper.eventLog().log("Open basket",
                            getClass().getSimpleName() + ".basketclick()",
                            " onPreExecute ok4");
                } catch (Exception exception) {
                    // The log call is guarded separately, so a failing logger cannot replace the
                    // original exception before it is printed.
                    try {
                        AppHelper.eventLog().log("Open basket",
                                getClass().getSimpleName() + ".basketclick()",
                                " onPreExecute err4 " + exception.getMessage());
                    } catch (Exception e) {}
                    exception.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The wait dialog is created before any check, so onPostExecute always has a dialog to
            // dismiss.
            progressDialog = new ProgressDialog(ProductActivity2.this);
            progressDialog.setMessage(AppHelper.getString(R.string.wait));
            progressDialog.show();

            AppHelper.eventLog().log("Open basket",
                    BasketOpenTask.class.getSimpleName() + ".basketclick()",
                    " onPreExecute ok0");

            // With no fragment yet, as on an instant launch that skipped changePaneMode3, the
            // basket opens without any check.
            if (productFragment != null) {
                try {
                    basketReady = productFragment.isEmpty();
                    AppHelper.eventLog().log("Open basket",
                            getClass().getSimpleName() + ".basketclick()",
                            " onPreExecute ok1");
                } catch (Exception exception) {
                    AppHelper.eventLog().log("Open basket",
                            BasketOpenTask.class.getSimpleName() + ".basketclick()",
                            " onPreExecute err1");
                    // A failing isEmpty() check is treated as ready, so the basket still opens.
                    basketReady = true;
                    exception.printStackTrace();
                }
            } else {
                basketReady = true;
            }

            AppHelper.eventLog().log("Open basket",
                    BasketOpenTask.class.getSimpleName() + ".basketclick()",
                    " onPreExecute complete");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Cleared so the instance is not left marked ready after the run.
            basketReady = false;

            try {
                // Dismissing is wrapped, so a failure here is only printed and does not reach the
                // caller.
                progressDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------------
    // Bottom sheet helpers
    // ------------------------------------------------------------------

    private void expandBottomSheet() {
        // The flag is written inverted: bottomSheetExpanded becomes false once the sheet is
        // expanded and true once it is collapsed. The top arrow and onBackPressed read it that
        // way.
        try {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            arrowTop.setImageResource(R.drawable.ic_expand_more_24dp);
            arrowBottom.setImageResource(R.drawable.ic_expand_more_24dp);
            bottomSheetExpanded = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void fadeArrows() {

        // One animation object drives both arrows, so they fade together. Its end listener hides
        // both images at once.
        final Animation fadeAnim = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_out);
        fadeAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                arrowTop.setVisibility(View.GONE);
                arrowBottom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });

        // Created on the UI thread during onCreate, so the fade starts there two seconds later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                arrowTop.startAnimation(fadeAnim);
                arrowBottom.startAnimation(fadeAnim);
            }
        }, 2000L);
    }

    // ------------------------------------------------------------------
    // Initialisation helpers
    // ------------------------------------------------------------------

    private void initPanes() {

        // The container is made visible before its height is measured and before any fragment goes
        // into it.
        findViewById(R.id.my_fragmentcontainer).setVisibility(View.VISIBLE);

        try {
            // Needs the parent to be laid out, which is why onPostCreate posts initPanes instead
            // of calling it directly.
            computeFragmentHeight();

            try {
                // Open the basket right away when launched in instant mode
                if (getIntent().hasExtra("isinstant")) {
                    // An instant launch skips changePaneMode3, so no product fragment exists yet.
                    // BasketOpenTask then treats the basket as ready.
                    BasketOpenTask basketTask = new BasketOpenTask();
                    basketTask.execute(new Boolean[]{true});
                } else {
                    // Uses the isDrawerMode preference that onCreate read, which also creates the
                    // first product fragment.
                    changePaneMode3(isDrawerMode);
                }
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "error while getting ---isinstant--- from intentProductAvtivity", 0);
            }
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "error run ---my_fragmentcontainer--- setSize() and changePaneMode(IsDrawerMode);productActivity",
                    0);
        }

        // The progress bar is hidden even when both steps above fail, since their exceptions are
        // only logged.
        findViewById(R.id.pb_product).setVisibility(View.GONE);
    }

    /**
     * executePendingTransactions completes the removal at once, so changePaneMode3 can add the
     * same fragment to the other container right after. Any exception, such as a null
     * currentFragment, is dropped.
     */
    private void removeCurrentFragment() {
        try {
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(currentFragment).commit();
            fragmentManager.executePendingTransactions();
        } catch (Exception exception) {}
    }

    /**
     * Runs from onCreateOptionsMenu each time the menu is rebuilt, attaching fresh listeners to
     * the new SearchView instance.
     */
    private void setupSearchView() {

        if (searchView == null) {
            invalidateOptionsMenu();
        }

        // Closing the search resets the catalog filter and marks the view collapsed; the grid is
        // rebuilt only when a search ran since the last close.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchCollapsed = true;
                invalidateOptionsMenu();
                filter.catalogId = 0;

                if (searchInProgress) {
                    replaceProductFragment();
                    searchInProgress = false;
                }

                return false;
            }
        });

        // Any focus change, gained or lost, marks the search as open, so the next back press goes
        // to the search view first.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                searchCollapsed = false;
            }
        });

        // Reopening the search view puts the last query back into the box without submitting it.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchQuery != null && !searchQuery.equals("")) {
                    try {
                        searchView.setQuery(searchQuery, false);
                    } catch (Exception exception) {
                        AppHelper.errorLog().log(exception, exception.getStackTrace(),
                                "producterror on product search  TEXT   :   " + searchQuery, 1);
                    }

                    AppHelper.eventLog().log("Search on products",
                            getClass().getSimpleName(),
                            "searched : " + searchQuery);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Stored on every keystroke, so the next replaceProductFragment uses the current
                // text even when no search was triggered.
                searchQuery = newText;

                // A search runs when the text ends with a space and is longer than before. For
                // example, "abc" then "abc " gives lengths 3 then 4, so it searches; deleting from
                // "abc d" back to "abc " shrinks the text, so it does not.
                if (newText.length() > 1 && newText.substring(newText.length() - 1).equals(" ")) {
                    if (searchQuery.length() > lastQuery.length()) {
                        if (newText.length() > 2) {
                            if (newText.substring(newText.length() - 2).equals(" ")) {
                                return false;
                            }
                        }

                        // Space pressed — trigger search
                        searchInProgress = true;
                        try {
                            // The catalog restriction is cleared, as in the other filter resets,
                            // before the grid is rebuilt for the search text.
                            filter.catalogId = 0;
                            replaceProductFragment();
                        } catch (Exception exception) {
                            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                                    "error after search --> replacing fragmentproduct", 1);
                        }
                    }
                }

                // Updated on every change, including ones that did not search, so the length
                // comparison always uses the last event.
                lastQuery = searchQuery;
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting always searches, whatever the last character is.
                searchQuery = newText;
                try {
                    filter.catalogId = 0;
                    searchInProgress = true;
                    replaceProductFragment();
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "error after search --> replacing fragmentproduct", 1);
                }
                return false;
            }
        });
    }

    private void restoreDialogValues() {

        // A new listener replaces the old one on each restore. It does not check dialogReady, but
        // setChecked below calls it only when the stored value differs from the box's current
        // state.
        brandCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                filter.byBrand = isChecked;
                AppHelper.putUserBoolean("byBrand_filter", isChecked);
                filterChanged = true;
            }
        });

        // Switched off while the controls are filled in, so the guarded listeners do not treat
        // these changes as user input.
        dialogReady = false;
        String sortOrder = "";

        try {
            // Defaults to "Name" when nothing is stored.
            sortOrder = AppHelper.getUserString("sortorder", "Name");
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "String sortorrder = Services.getPref(\"sortorder\", \"Name\");ProductActivity.setdialogvalue()",
                    1);
        }

        // Only "Name" and "KartNo" map to a radio button; any other stored value leaves the group
        // unchanged.
        if (sortOrder.equals("Name")) {
            nameRadio.setChecked(true);
        } else if (sortOrder.equals("KartNo")) {
            artNoRadio.setChecked(true);
        }

        // The box mirrors the stored byBrand_filter value, which defaults to false.
        if (AppHelper.getUserBoolean("byBrand_filter", false)) {
            brandCheck.setChecked(true);
        } else if (!AppHelper.getUserBoolean("byBrand_filter", false)) {
            brandCheck.setChecked(false);
        }

        try {
            // The box shows the inverse of showUnavailable: stored SHowAllItem "1" makes
            // showUnavailable true, which leaves the box unchecked.
            showAllCheck.setChecked(!AppHelper.getProductTable().showUnavailable);
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "checkBoxshowitem.setChecked(!Services.GetProductService().SHowAllItem);ProductActivity.setdialogvalue()",
                    1);
        }

        try {
            // The stored ViewType is a list position written by the list's click listener.
            int viewTypeIndex = AppUtils.parseIntOrZero(AppHelper.getUserString("ViewType", "0"));
            viewTypeList.setItemChecked(viewTypeIndex, true);
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "lstShowtype.setItemChecked(UtilHelper.tryParseIntToInt(Services.getPref(\"ViewType\", \"0\")),true);ProductActivity.setdialogvalue()",
                    1);
        }

        // Set again by getSearchDialog after this returns; both leave the listeners active.
        dialogReady = true;
    }

    private void loadInitialSettings() {

        try {
            // True whenever the launching intent carries a viewmode extra, whatever its value.
            // setupPaneButtons and onCreateOptionsMenu read it later.
            AppConfig.isOnline = getIntent().hasExtra("viewmode");
            // The product table sorts by the stored column, matching the radio button restored in
            // the dialog.
            AppHelper.getProductTable().sortColumn = AppHelper.getUserString("sortorder", "Name");

            AppHelper.putUserString("StartTime", new jalali.calendar.util.DateHelper().now());

            // isDrawerMode here still holds the static value from before, because onCreate reads
            // the IsDrawerMode preference later. updateViewTypes rebuilds the list for the right
            // mode when the pane is set.
            if (isDrawerMode) {
                viewTypeNames = new ArrayList<>(Arrays.asList(
                        getResources().getStringArray(R.array.product_num_column)));
            } else {
                viewTypeNames = new ArrayList<>(Arrays.asList(
                        getResources().getStringArray(R.array.productdrawernumcolumn)));
            }

            AppHelper.eventLog().log("-------info",
                    getClass().getSimpleName() + ".setinitialproperty()",
                    "sortorder : Name, IsdrawerMode: " + isDrawerMode);
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "Error on setinitialproperty()productActivity", 1);
        }
    }

    private void computeFragmentHeight() {

        // Reads the measured parent height; before layout this is 0 and panelHeight comes out
        // negative.
        int totalHeight = findViewById(R.id.my_fragmentcontainerParent).getHeight();

        float sheetTopPadding    = AppUtils.dpToPx(50.0f, getBaseContext());
        float containerPadding   = AppUtils.dpToPx(15.0f, getBaseContext());
        // Subtracts a 50 dp sheet margin and a 15 dp container margin from the parent height.
        float totalPadding       = sheetTopPadding + containerPadding;
        boolean showBrands       = AppHelper.getDefaultBoolean("pref_brands_in_products", true);
        // True only when brands are shown and their type preference is "1", the sticky-row layout.
        boolean brandsAsRows     = showBrands
                && AppHelper.getDefaultString("pref_brands_in_products_type", "0").equals("1");

        if (showBrands && brandsAsRows) {
            // In sticky-row mode, another 105 dp is subtracted for the brand rows.
            float brandRowHeight = AppUtils.dpToPx(105.0f, getBaseContext());
            totalPadding += brandRowHeight;
        }

        // For example, if dpToPx gives 100, 30 and 210 px, a 1600 px parent yields 1600 - 340 =
        // 1260 in sticky mode and 1470 otherwise. The cast drops any fraction.
        panelHeight = totalHeight - (int) totalPadding;
    }

    private void updateViewTypes() {

        // Drawer mode and inside-panel mode load different label arrays, so a stored position can
        // mean different entries in each mode.
        if (isDrawerMode) {
            try {
                viewTypeNames = new ArrayList<>(Arrays.asList(
                        getResources().getStringArray(R.array.product_num_column)));
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "isDrawerMode --> R.array.productnumcolumnproductActivity", 1);
            }
        } else {
            try {
                viewTypeNames = new ArrayList<>(Arrays.asList(
                        getResources().getStringArray(R.array.productdrawernumcolumn)));
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "isDrawerMode --> R.array.productdrawernumcolumnproductActivity", 1);
            }
        }

        try {
            // A new adapter is needed because viewTypeNames was just replaced with a new list.
            viewTypeList.setAdapter(new ViewTypeAdapter(viewTypeNames, this));
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "lstShowtype.setAdapterproductActivity", 1);
        }

        int selectedIndex = 0;

        try {
            // Used when reading either name preference throws.
            String activeTypeName = "1-1";

            try {
                // The name of the chosen type is stored per mode, so the choice can be found again
                // by text after the arrays change.
                String drawerName  = AppHelper.getUserString("ViewTypeNameInDrawerMode", "");
                String insideName  = AppHelper.getUserString("ViewTypeNameOutDrawerMode", "");

                // Fall back to whichever is non-empty
                if (drawerName.length() == 0 && insideName.length() > 0) {
                    drawerName = insideName;
                }
                if (insideName.length() == 0 && drawerName.length() > 0) {
                    insideName = drawerName;
                }

                activeTypeName = isDrawerMode ? drawerName : insideName;
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Exact text match; if nothing matches, the index stays 0.
            for (int i = 0; i < viewTypeNames.size(); i++) {
                if (activeTypeName.equals(viewTypeNames.get(i))) {
                    selectedIndex = i;
                    break;
                }
            }
        } catch (Exception exception) {}

        AppHelper.eventLog().log("product view type",
                ProductActivity2.class.getSimpleName() + "----Services.getPref()",
                "vtype : " + selectedIndex);

        // With an empty array, size() - 1 is -1 and the default 0 passes this test, so ViewType is
        // reset to "0".
        if (selectedIndex > viewTypeNames.size() - 1) {
            try {
                AppHelper.putUserString("ViewType", "0");
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "vtype > arrShowTypeproductActivity", 1);
            }

            AppHelper.eventLog().log("product view type",
                    ProductActivity2.class.getSimpleName() + "----Services.getPref()",
                    "vtype : 0");
        }
    }

    // ------------------------------------------------------------------
    // Bottom sheet setup
    // ------------------------------------------------------------------

    private void setupBottomSheet() {

        // In this mode the brand strip lives inside the bottom sheet; setupStickyBrands uses
        // llBrandStick instead. onCreate fills whichever one brandLayout ends up pointing to.
        brandLayout    = (LinearLayout) findViewById(R.id.llBrand);
        arrowTop       = (ImageView) findViewById(R.id.ivBottomSheet);
        arrowBottom    = (ImageView) findViewById(R.id.ivBottomSheet2);

        // The arrows fade out two seconds after the sheet is set up.
        fadeArrows();

        CoordinatorLayout root = (CoordinatorLayout) findViewById(R.id.root_layer);
        View sheetView = root.findViewById(R.id.bottomSheet);
        // Only this mode makes the sheet visible; sticky mode leaves it as laid out.
        sheetView.setVisibility(View.VISIBLE);

        bottomSheet = BottomSheetBehavior.from(sheetView);
        // The 22 dp peek height keeps the edge of the sheet on screen when it is collapsed, so it
        // can be dragged or tapped open.
        bottomSheet.setPeekHeight(AppUtils.dpToPx(22.0f, this));

        // Settled states set the arrow icons and the inverted flag. While dragging, onSlide shows
        // a neutral icon and marks the sheet as not collapsed.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@androidx.annotation.NonNull View view, int newState) {
                try {
                    if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        arrowTop.setImageResource(R.drawable.ic_expand_more_24dp);
                        arrowBottom.setImageResource(R.drawable.ic_expand_more_24dp);
                        bottomSheetExpanded = false;
                    } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        arrowTop.setImageResource(R.drawable.ic_expand_less_24dp);
                        arrowBottom.setImageResource(R.drawable.ic_expand_less_24dp);
                        bottomSheetExpanded = true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onSlide(@androidx.annotation.NonNull View view, float slideOffset) {
                arrowTop.setImageResource(R.drawable.ic_remove_24dp_w);
                arrowBottom.setImageResource(R.drawable.ic_remove_24dp_w);
                bottomSheetExpanded = false;
            }
        });

        // Matches the icons and flag to the sheet's starting state before any callback has fired.
        try {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                arrowTop.setImageResource(R.drawable.ic_expand_more_24dp);
                arrowBottom.setImageResource(R.drawable.ic_expand_more_24dp);
                bottomSheetExpanded = false;
            } else {
                arrowTop.setImageResource(R.drawable.ic_expand_less_24dp);
                arrowBottom.setImageResource(R.drawable.ic_expand_less_24dp);
                bottomSheetExpanded = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        arrowTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top arrow goes by the flag, so after a drag that ended in neither state it
                // still acts on the last value.
                if (bottomSheetExpanded) {
                    expandBottomSheet();
                } else if (!bottomSheetExpanded) {
                    collapseBottomSheet();
                }
            }
        });

        arrowBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bottom arrow goes by the live state instead, so it does nothing while the
                // sheet is dragging or settling.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    expandBottomSheet();
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    collapseBottomSheet();
                }
            }
        });
    }

    private void setupStickyBrands() {
        // Brands go into the fixed row above the grid, with its shadow shown;
        // computeFragmentHeight subtracts the extra height.
        brandLayout = (LinearLayout) findViewById(R.id.llBrandStick);
        findViewById(R.id.shadow_under_brands).setVisibility(View.VISIBLE);
    }

    private void confirmExitEdit() {

        // Asks before leaving an order edit. Accepting clears the edit flag, the temporary order
        // rows and the stored edit id, then puts the stock back and closes the screen.
        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertBuilder.setMessage(getString(R.string.msg_exit_order_edit));

        alertBuilder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mark edit mode as no longer active
                AppHelper.putUserBoolean(AppConstants.orderEditKey, false);
                AppHelper.getTempOrderTable().executeStatement("delete from tblTempOrder");
                AppHelper.putUserInt(AppConstants.orderEditIdKey, Integer.MIN_VALUE);

                int orderLocation;
                try {
                    // The order's sequence is passed to the stock adjustment. If the order lookup
                    // throws, the quantity from orderSet.data is used instead.
                    orderLocation = AppHelper.getOrderTable().getOrderById(editOrderId).sequence;
                } catch (Exception exception) {
                    orderLocation = orderSet.data.quantity;
                    exception.printStackTrace();
                }

                // Every line of the edited order is returned to stock before the screen closes.
                // Each detail holds idProduct in warehouseId and idBarcode in categoryId; a return
                // order's lines leave the stock again instead.
                ArrayList<PricedItem> items = AppHelper.getOrderTable().getOrderDetailsByOrderId(editOrderId);
                for (int i = 0; i < items.size(); i++) {
                    AppHelper.getWarehouseStockTable().adjustStock(
                            items.get(i).warehouseId,
                            items.get(i).categoryId,
                            items.get(i).quantity,
                            orderLocation,
                            !orderSet.checked);
                }

                finish();
            }
        });

        // Cancel leaves the edit state and the screen untouched.
        alertBuilder.setNegativeButton(getString(R.string.btncancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        welriDex.Toaster.showDialog(alertBuilder.create());
    }

    // ------------------------------------------------------------------
    // Show-type dialog
    // ------------------------------------------------------------------

    private void showViewTypeDialog() {

        // Until the first product fragment exists, the view-type menu item does nothing.
        if (productFragment == null) {
            return;
        }

        // Rebuilds the labels for the current pane mode before the cached dialog is restored and
        // shown.
        updateViewTypes();
        Dialog dlg = getSearchDialog(this);
        dlg.show();
    }

    final void replaceProductFragment() {
        // Build (or reuse) the product fragment with the current settings,
        // then swap it in with an animation.
        Log.e("productfragment", " productfragment ");

        try {
            // The stored list position becomes the filter's view type; the grid fragment reads it
            // from the filter.
            int selectedViewType = AppUtils.parseIntOrZero(AppHelper.getUserString("ViewType", "0"));
            // Search text, view type and brand grouping are always taken fresh from fields and
            // preferences. Callers only need to set the other filter fields first.
            filter.returnInfo = orderSet;
            filter.filterOrdersText  = searchQuery;
            filter.viewType = selectedViewType;
            filter.byBrand = AppHelper.getUserBoolean("byBrand_filter", false);

            // setFilter updates the existing fragment in place. After a dialog change or
            // configuration change, filterChanged forces a new instance, and the flag is cleared.
            if (productFragment != null && !filterChanged) {
                productFragment.setFilter(filter);
            } else {
                productFragment = ProductGridFragment2.newInstance(filter);
                filterChanged   = false;
            }
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "setting productActivityproductActivity.ReplaceProductFragment(boolean Setfilter, int position)",
                    1);
        }

        // commitAllowingStateLoss lets this run from onActivityResult and from posted runnables
        // without an exception if state was already saved.
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.new_anim_in_to_right, R.anim.new_anim_out_to_bottom);

        try {
            // Always goes into my_fragmentcontainer with tag "p", in both pane modes.
            fragmentTransaction.replace(R.id.my_fragmentcontainer, productFragment, "p");
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "error while replacing fragment and ----t.commitAllowingStateLoss();productActivity.ReplaceProductFragment(boolean Setfilter, int position)",
                    1);
        }

        replacingFragment = true;

        // Closing the drawer shows the new grid after a selection was made from the drawer menu.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void reloadProductFragment() {
        // Rebuild and re-display the product fragment with the current filter.
        Log.e("productfragment", " productfragment ");

        // Unlike replaceProductFragment, it does not copy search text, view type, brand grouping
        // or return info into the filter. A filter restored from JSON keeps its own values.
        try {
            if (productFragment != null && !filterChanged) {
                productFragment.setFilter(filter);
            } else {
                productFragment = ProductGridFragment2.newInstance(filter);
                filterChanged   = false;
            }
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "setting productActivityproductActivity.ReplaceProductFragment(boolean Setfilter, int position)",
                    1);
        }

        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.new_anim_in_to_right, R.anim.new_anim_out_to_bottom);

        try {
            fragmentTransaction.replace(R.id.my_fragmentcontainer, productFragment, "p");
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "error while replacing fragment and ----t.commitAllowingStateLoss();productActivity.ReplaceProductFragment(boolean Setfilter, int position)",
                    1);
        }

        replacingFragment = true;

        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void showSnackbarIfNeeded() {

        if (!deliveryForced) {
            return;
        }

        // The snackbar appears only for forced delivery when the temporary order table already has
        // rows. onPostResume checks this on every resume.
        boolean orderPending = AppHelper.getTempOrderTable().countRows() > 0;
        if (orderPending) {
            // Anchored to the bottom sheet view; the helper may return null, in which case nothing
            // is shown.
            snackbar = welriDex.Toaster.makeSnackbar(this, findViewById(R.id.bottomSheet));
            if (snackbar != null) {
                snackbar.show();
            }
        }
    }

    private void collapseBottomSheet() {
        try {
            // Sets the inverted flag to true, which onBackPressed reads as already collapsed.
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            arrowTop.setImageResource(R.drawable.ic_expand_less_24dp);
            arrowBottom.setImageResource(R.drawable.ic_expand_less_24dp);
            bottomSheetExpanded = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // EventBus subscribers
    // ------------------------------------------------------------------

    @Subscribe
    public void changeProductByBrand(Brand brand) {
        // EventBus delivers Brand events while the activity is registered, from onStart until
        // onDestroy. Only brand grouping and brand id change; tag and catalog stay as they were.
        filter.byBrand = true;
        filter.brandId = brand.id;
        replaceProductFragment();
    }

    // ------------------------------------------------------------------
    // Activity lifecycle overrides
    // ------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 means no item position came back, so the grid is refreshed as a whole.
        int scrollPosition = -1;

        if (data != null && data.hasExtra("itemPosition")) {
            Bundle extras = data.getExtras();
            scrollPosition = extras.getInt("itemPosition");
        }

        // Request code 1 is the basket started by openBasket; result codes 1 and -1 both mean it
        // finished normally.
        if ((requestCode == 1 && resultCode == 1)
                || (requestCode == 1 && resultCode == -1)) {

            // Without data or a req_products request, the activity closes with RESULT_OK (-1) so
            // its own caller sees the order was saved.
            if (data == null || !data.getExtras().getBoolean("req_products")) {
                // Finish with an OK result
                AppHelper.eventLog().log("Returned", "ProductAvtivity.onActivityResult()",
                        "از ثبت سفارش");
                setResult(-1);
                finish();
            } else {
                // Switch to MSL product selection flow
                try {
                    // When the basket asks for products, the drawer switches to the customer's MSL
                    // tag list and the grid is filtered to that tag.
                    tagFragment = ProductMenuFragment.newInstance(getString(R.string.main_menu),
                            getString(R.string.products_msl), -1, currentCustomer.idTagsInfo, 0);
                    replaceFragment(tagFragment);
                    // The onAction call for MSLClick replaces the tag fragment once more. It also
                    // toggles itemClickActive around the work.
                    onAction(MenuAction.MSLClick.getCode(), "", getString(R.string.products_msl));
                    // The tag id is read again from the customer table for customerId, and the
                    // other selectors are cleared so only the tag applies.
                    filter.tagId = AppHelper.getCustomerTable().getCustomer(customerId).idTagsInfo;
                    filter.catalogId = 0;
                    filter.brandId = 0;
                    filter.checkCustomerOrder  = false;
                    filter.justTopOffer  = false;
                    filter.productId = 0L;
                    filter.byFavourite = false;

                    try {
                        // The brand list for that tag becomes the current drawer fragment, and the
                        // grid is rebuilt for the tag.
                        brandFragment = ProductMenuFragment.newInstance(
                                getString(R.string.main_menu),
                                getString(R.string.brands),
                                filter.tagId,
                                MenuAction.tagClick.getCode(),
                                0);
                        replaceFragment(brandFragment);
                        replaceProductFragment();
                    } catch (Exception exception) {
                        AppHelper.errorLog().log(exception, exception.getStackTrace(),
                                "else if (type.equals(\"tagclick\"))ProductActivity.OnfragmentItemClick()",
                                1);
                    }
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "else if (type.equals(\"txtmslclick\"))ProductActivity.OnfragmentItemClick()",
                            1);
                }
            }
        }

        // Result code 220 — pass it on to the caller
        if (requestCode == 1 && resultCode == 220) {
            setResult(220);
            finish();
        }

        // Also runs after finish() above for request 1, because finish only schedules the close,
        // so the grid is still refreshed or built.
        if (requestCode == 2 || requestCode == 1) {

            // No grid exists yet, as after an instant basket launch, so the height is measured and
            // the first fragment is built.
            if (productFragment == null) {
                // No product fragment yet — create it
                try {
                    computeFragmentHeight();
                    replaceProductFragment();
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "if (Productfragment == null)productActivity.ReplaceProductFragment(boolean Setfilter, int position)",
                            1);
                }
            } else if (scrollPosition > -1) {
                // Update the item at the returned position
                try {
                    // A returned item position updates just that row; any failure is ignored.
                    productFragment.updateAt(scrollPosition);
                } catch (Exception exception) {}
            } else {
                // No specific position — refresh the list
                try {
                    productFragment.reloadProducts();
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "if (Productfragment != null)productActivity.ReplaceProductFragment(boolean Setfilter, int position)",
                            1);
                }
            }
        }

        // Request 1011 is ProductSearch, started from the second search menu item with the current
        // search text.
        if (requestCode == 1011 && resultCode == -1) {
            filterEnabled = true;

            if (data.hasExtra("filterOrders")) {
                filter.returnInfo = orderSet;
                filter.productId = 0L;
                filter.catalogId = 0;
                // The query is applied through searchQuery, which replaceProductFragment copies
                // into filter.filterOrdersText.
                searchQuery = data.getExtras().getString("filterOrders");
            }

            if (data.hasExtra("id")) {
                // A returned product id narrows the grid to that product; 1 is used if the key
                // holds no int. The int is widened into the long field.
                filter.productId = data.getExtras().getInt("id", 1);
            }

            replaceProductFragment();
        } else if (requestCode == 1500) {
            // Update the returned item, or close on -1500
            if (resultCode == -1500) {
                // Result -1500 closes the screen; any other result code from this request is taken
                // as the item position to update.
                finish();
                return;
            } else {
                try {
                    // If updating that position fails, the whole list is reloaded instead.
                    productFragment.updateAt(resultCode);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    productFragment.reloadProducts();
                }
            }
        } else if (requestCode == 9898 && resultCode == 65) {
            // Update the item at the returned position, or refresh the list
            if (data != null) {
                // With data present, the "pos" extra gives the row to update; without it, the list
                // is reloaded.
                int targetPos = data.getExtras().getInt("pos");
                productFragment.updateAt(targetPos);
            } else {
                productFragment.reloadProducts();
            }
        }

        // The framework call comes last, after this screen has handled the codes it owns.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Priority 1: close the search view
        if (searchView != null && !searchCollapsed) {

            // Setting the text to "" fires onQueryTextChange, which sets searchQuery to "" before
            // the rebuild copies it. SearchView does not submit an empty query, so only the
            // rebuild below runs.
            if (searchView.getQuery() != null
                    && !TextUtils.isEmpty(searchView.getQuery())) {
                searchView.setQuery("", true);
                invalidateOptionsMenu();
                if (filter != null) {
                    filter.catalogId = 0;
                }
                replaceProductFragment();
            }

            // Runs even when the box was already empty, so the view is cleared before it
            // collapses.
            searchView.setQuery("", false);

            try {
                searchView.onActionViewCollapsed();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            searchCollapsed = true;

        } else if (!bottomSheetExpanded) {
            // Priority 2: collapse the bottom sheet
            collapseBottomSheet();
        } else if (AppHelper.getUserBoolean(AppConstants.orderEditKey, false)) {
            // Priority 3: confirm exit from edit mode
            confirmExitEdit();
        } else {
            // Priority 4: finish the activity
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            // Wrapped so a failure in the framework call is logged and the view-type refresh below
            // still runs.
            super.onConfigurationChanged(newConfig);
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "onConfigurationChanged --- super.onConfigurationChanged(newConfig);productActivity",
                    1);
        }

        try {
            updateViewTypes();
            // With the dialog already built, this only restores the control values, so an open
            // dialog reflects the current pane mode.
            getSearchDialog(this);
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "onConfigurationChanged --- setviewtype()productActivity",
                    1);
        }

        Log.e("product", "onConfigurationChanged");

        // Recompute panel height after the configuration change, with a short delay for layout pass
        findViewById(R.id.my_fragmentcontainer).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    computeFragmentHeight();
                    filterChanged = true;
                    replaceProductFragment();
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "onConfigurationChanged --- R.id.my_fragmentcontainer).postDelayed(new Runnable()productActivity",
                            1);
                }
            }
        }, 100L);
    }

    @Override
    @SuppressLint(value = "NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);

        // The root layer takes focus at start.
        findViewById(R.id.root_layer).requestFocus();
        // Created first, because the later setup steps and menu callbacks write into it.
        filter = new OrderFilter();

        // Small screens are locked to portrait; large screens may rotate, which goes through
        // onConfigurationChanged.
        if (!AppHelper.isLargeScreen(getBaseContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        toolbar      = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout1);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The toggle links the toolbar's home button with the drawer; both content
            // descriptions use the same string.
            androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    toolbar,
                    R.string.empty_open_order,
                    R.string.empty_open_order);

            drawerLayout.setDrawerListener(drawerToggle);
            drawerLayout.setFocusableInTouchMode(true);
            drawerToggle.syncState();
        }

        // RESULT_CANCELED (0) stays as the result unless a basket result later sets -1 or 220.
        setResult(0);

        if (getIntent().hasExtra("CurrentIdCustomer")) {
            customerId = getIntent().getIntExtra("CurrentIdCustomer", 0);
        }

        if (getIntent().hasExtra("fromshowmode")) {
            fromShowMode = getIntent().getBooleanExtra("fromshowmode", false);
        }

        orderByPhone = getIntent().getBooleanExtra("orderByByPhone", false);

        AppHelper.eventLog().log("Entered",
                ProductActivity2.class.getSimpleName() + ".onCreate()",
                "idCustomer : " + customerId);

        deliveryForced = getIntent().getBooleanExtra("isForDeliveryForce", false);
        editMode       = getIntent().getBooleanExtra("editmode", false);
        isOnlineEdit   = getIntent().getBooleanExtra("isOnlineEdit", false);

        // Clear a leftover edit state when not opened for editing
        if (AppHelper.getUserBoolean(AppConstants.orderEditKey, false)
                && !editMode
                && !isOnlineEdit) {
            // The temporary rows and flag left by an earlier edit are removed before a normal
            // order starts.
            AppHelper.getTempOrderTable().executeStatement("delete from tblTempOrder");
            AppHelper.putUserBoolean(AppConstants.orderEditKey, false);
        }

        if (editMode || isOnlineEdit) {
            // Without the "editmode-idorder" extra, the id stays at the Integer.MIN_VALUE
            // sentinel.
            editOrderId = getIntent().getIntExtra("editmode-idorder", Integer.MIN_VALUE);
        }

        if (getIntent().getExtras() != null) {
            // Stays null when the intent has no extras.
            orderSet = (welriDex.PendingOrder) getIntent().getExtras().get("set");
        }

        try {
            currentCustomer = AppHelper.getCustomerTable().getCustomer(customerId);
            // The customer's price kind is the price list its prices and offers come from.
            AppHelper.getProductTable().priceListId = currentCustomer.kind;
            // Defaults to "1", so unavailable products are shown until the dialog turns this off.
            AppHelper.getProductTable().showUnavailable = AppHelper.getUserString("SHowAllItem", "1").equals("1");
            // The static slot in TempOrderTable is given the current customer.
            TempOrderTable.currentOffer = currentCustomer;
            // Barcode count, single barcode, default unit and pack size of the downloaded products,
            // then the offer flags of the grid (offer button, top offers) for this price list.
            AppHelper.getProductTable().rebuildProductStats();
            AppHelper.getOfferTable().updateProductOffers(currentCustomer.kind);
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "get ---CurrentCustomer--- intent OR ShowAllItemproductActivity",
                    1);
        }

        // Must run before setupPaneButtons, which reads the AppConfig.isOnline value set here to
        // decide whether to show the customer's street.
        loadInitialSettings();
        setupPaneButtons();

        // The first menu fragment goes into the container chosen by fragmentContainerId;
        // changePaneMode3 later moves currentFragment if the mode differs.
        firstFragment   = new OrderMenuFragment();
        currentFragment = firstFragment;
        replaceFragment(currentFragment);

        AppHelper.eventLog().log("change fragment",
                ProductActivity2.class.getSimpleName(),
                "change product to ordermenuFragment");

        // Builds the dialog now, after loadInitialSettings has filled viewTypeNames for its
        // adapter.
        getSearchDialog(this);

        try {
            // The stored pane mode, "1" for drawer by default, decides the layout that initPanes
            // applies.
            isDrawerMode = AppHelper.getUserString("IsDrawerMode", "1").equals("1");
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "Error setting IsDrawerModeproductActivity", 1);
        }

        // Show brand strip if the preference is enabled
        if (AppHelper.getDefaultBoolean("pref_brands_in_products", true)) {
            // The brand strip is built from the list returned by computeChecksum; an empty or null
            // list leaves it hidden.
            ArrayList<Brand> brandList = AppHelper.getBrandDao().computeChecksum();

            if (brandList != null && brandList.size() > 0) {
                // Type "1" uses the sticky rows, and any other value uses the bottom sheet. Either
                // way, brandLayout is assigned before it is used below.
                boolean useStickyRows = AppHelper.getDefaultString("pref_brands_in_products_type", "0")
                        .equals("1");

                if (useStickyRows) {
                    setupStickyBrands();
                } else {
                    setupBottomSheet();
                }

                brandLayout.setVisibility(View.VISIBLE);
                brandStrip = new BrandRowPopulator(this, brandList, brandLayout);
                brandStrip.populate();
            }
        }

        // Open the basket immediately if delivery was forced
        if (deliveryForced) {
            // Forced delivery opens the basket right away, with the instant flag off.
            BasketOpenTask basketTask = new BasketOpenTask();
            basketTask.execute(new Boolean[]{false});
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the menu and the SearchView are rebuilt
        // from scratch each time.
        getMenuInflater().inflate(R.menu.productmenu, menu);

        // With pref_product_search off, the toolbar's search view is used and wired up here. With
        // it on, the second item opens the ProductSearch screen.
        if (!AppHelper.getDefaultBoolean("pref_product_search", false)) {
            // Search with the toolbar's search view
            menu.findItem(R.id.action_search2).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(true);
            searchItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            setupSearchView();
        } else {
            // Search in the ProductSearch screen
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_search2).setVisible(true);
        }

        basketItem   = menu.findItem(R.id.mnubasket);
        viewTypeItem = menu.findItem(R.id.mnuviewtype);

        // View-only launches hide the basket. Otherwise h_product is set once, except for instant
        // launches.
        if (AppConfig.isOnline) {
            // Hide the basket in view mode
            basketItem.setVisible(false);
        } else if (!AppHelper.getUserBoolean("h_product", false)
                && getIntent().getIntExtra("isinstant", 0) != 1) {
            AppHelper.putUserBoolean("h_product", true);
        }

        // The bookmark item is enabled, with a filled icon, only while a bookmark is recorded in
        // preferences.
        if (!AppHelper.getUserBoolean("bookmarked", false)) {
            menu.findItem(R.id.bookmark).setEnabled(false);
            menu.findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_outline_24dp_w);
        } else {
            menu.findItem(R.id.bookmark).setEnabled(true);
            menu.findItem(R.id.bookmark).setIcon(R.drawable.ic_bookmark_24dp_w);
        }

        // The catalog pages item appears only after a catalog page jump; the help item is hidden
        // in both cases.
        if (catalogEnabled) {
            menu.findItem(R.id.catalog_pages).setEnabled(true).setVisible(true);
            menu.findItem(R.id.mnuHelp).setEnabled(false).setVisible(false);
        } else {
            menu.findItem(R.id.catalog_pages).setEnabled(false).setVisible(false);
            menu.findItem(R.id.mnuHelp).setEnabled(false).setVisible(false);
        }

        return true;
    }

    @Subscribe
    public void onDeleteIsForAllOrder(OrdersRefreshEvent orderRefreshEvent) {
        // Show a brief "order removed" toast if a snackbar is showing
        if (snackbar != null && snackbar.isShown()) {
            // Shows the notice and closes the snackbar only when it is currently on screen.
            try {
                Toast.makeText(this, getString(R.string.order_is_for_all_removed), Toast.LENGTH_SHORT)
                        .show();
                snackbar.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the single registration in onStart and stops further Brand
        // and OrdersRefreshEvent deliveries.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Resets the shared counter when this screen is destroyed.
        openCount = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            case 1000:
                AppUtils.copyDatabaseIfPermitted((Activity) this, "ptcdb1.db", (Runnable) null);
                break;

            case R.id.action_search2:
                // The current filter text is passed along so ProductSearch opens with it; the
                // result returns through request 1011.
                searchCollapsed = false;
                if (AppHelper.getDefaultBoolean("pref_product_search", false)) {
                    Intent searchIntent = new Intent(this, ProductSearch.class);
                    boolean isViewMode  = getIntent().getBooleanExtra("viewmode", false);
                    searchIntent.putExtra("isviewmode", isViewMode);
                    searchIntent.putExtra("filterOrders", filter.filterOrdersText);
                    startActivityForResult(searchIntent, 1011);
                }
                invalidateOptionsMenu();
                break;

            case R.id.bookmark:
                // Restores a saved filter. If the stored JSON differs from the current filter, it
                // is parsed and the grid rebuilt; in either case restoreBookmark runs on the
                // fragment afterwards.
                if (AppHelper.getUserBoolean("bookmarked", false)) {

                    if (filter == null) {
                        welriDex.Toaster.makeToast(
                                getBaseContext(),
                                getString(R.string.t_error),
                                Toast.LENGTH_SHORT,
                                -1).show();
                        break;
                    }

                    // The filter JSON is stored under the key "fillter".
                    String savedFilterJson = AppHelper.getUserString("fillter", "");

                    if (!filter.toJson().equals(savedFilterJson)) {
                        if (savedFilterJson != null && !savedFilterJson.equals("")) {
                            filter = OrderFilter.fromJson(savedFilterJson);
                            reloadProductFragment();
                        } else {
                            welriDex.Toaster.makeToast(
                                    this,
                                    getString(R.string.t_error),
                                    Toast.LENGTH_SHORT,
                                    -1).show();
                            break;
                        }
                    }

                    // Run after a short delay to let the fragment settle
                    Handler handler = new Handler();
                    // The 600 ms delay lets a pending fragment replacement commit before
                    // restoreBookmark runs on it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            productFragment.restoreBookmark();
                        }
                    }, 600L);

                } else {
                    // With no bookmark recorded, an error toast appears and the menu is rebuilt so
                    // the item shows as disabled.
                    Toast.makeText(getBaseContext(), getString(R.string.t_error), Toast.LENGTH_SHORT)
                            .show();
                    invalidateOptionsMenu();
                }
                break;

            case R.id.catalog_pages:
                showCatalogPages();
                break;

            case R.id.mnubasket:
                AppHelper.eventLog().log("btn Clicked",
                        ProductActivity2.class.getSimpleName(),
                        "btn : " + menuItem.getTitle() + " opened basket with flase param");

                // A new task per tap opens the basket without the instant flag.
                BasketOpenTask basketTask = new BasketOpenTask();
                basketTask.execute(new Boolean[]{false});
                break;

            case R.id.mnuviewtype:
                AppHelper.eventLog().log("btn Clicked",
                        ProductActivity2.class.getSimpleName(),
                        "btn : " + menuItem.getTitle());
                showViewTypeDialog();
                break;

            case android.R.id.home:
                // Toggle the navigation drawer on hamburger / back-arrow tap
                if (isDrawerMode) {
                    if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                }
                // The cleared text reaches the filter only on the next replaceProductFragment.
                searchQuery = "";
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPostCreate(@androidx.annotation.Nullable Bundle bundle) {
        super.onPostCreate(bundle);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        // The toolbar title is set after creation, once the toolbar view exists.
        toolbarTitle.setText(R.string.update_products);

        // Delay pane initialisation to give the view tree time to stabilise
        findViewById(R.id.my_fragmentcontainerParent).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    initPanes();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    try {
                        initPanes();
                    } catch (Exception retryException) {
                        retryException.printStackTrace();
                    }
                }
            }
        }, 10L);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each resume sends the terminate broadcast with false, refreshes the grid summary and
        // checks the delivery snackbar.
        AppHelper.sendTerminateBroadcast(false);
        refresh();
        showSnackbarIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded so the extra onStart calls after each stop do not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setupPaneButtons() {

        customerMenuTop = (TextView) findViewById(R.id.lblcustomermenutop);
        TextView insideCustomerLabel = (TextView) findViewById(R.id.lblcustomermenutopinside);

        // Menu fragments start in the drawer container; changePaneMode3 switches this id.
        fragmentContainerId = R.id.fragmentcontainer;

        if (!AppConfig.isOnline) {
            // The street appears in both the top bar and the inside panel. It is skipped in view
            // mode or when the customer lookup failed.
            if (currentCustomer != null) {
                insideCustomerLabel.setText(currentCustomer.street);
                customerMenuTop.setText(currentCustomer.street);
            }
        }

        ImageView backButton   = (ImageView) findViewById(R.id.btnpaneinside);
        ImageView switchButton = (ImageView) findViewById(R.id.btnpane);

        // The inside panel's button returns to drawer mode and saves "1", which the next launch
        // reads in onCreate.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    changePaneMode3(true);
                    AppHelper.putUserString("IsDrawerMode", "1");
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "Error on pane --> isDrawerMode = 1 productActivity", 0);
                }
            }
        });

        // The other button switches to the inside panel and saves "0".
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    changePaneMode3(false);
                    AppHelper.putUserString("IsDrawerMode", "0");
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "Error on pane --> isDrawerMode = 1productActivity", 0);
                }
            }
        });
    }

    public void showCatalogPages() {
        // Show a dialog listing catalog pages for the current category.
        // Tapping a page jumps directly to it in the product grid.
        Rect displayFrame = new Rect();
        Window rootWindow = getWindow();
        View   decorView  = rootWindow.getDecorView();
        // The visible display frame sizes the dialog, so it fits the area not covered by system
        // bars.
        decorView.getWindowVisibleDisplayFrame(displayFrame);

        // Pages are loaded for categoryId, the catalog chosen last in the menu.
        ArrayList<CatalogDetailTable.CatalogItemCount> catalogPages =
                AppHelper.getCatalogDetailTable().loadCatalogItems(categoryId);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        View listView = getLayoutInflater()
                .inflate(R.layout.catalog_pages_list, null);
        alertBuilder.setView(listView);
        alertBuilder.setTitle("کاتالوگ " + catalogTitle);

        ListView pageListView =
                (ListView) listView.findViewById(R.id.list);

        // Build a simple string list for the ArrayAdapter
        ArrayList<String> pageLabels = new ArrayList<String>();
        // Labels are added in the same order as catalogPages, so a tapped position indexes the
        // same entry in the click listener.
        for (int i = 0; i < catalogPages.size(); i++) {
            pageLabels.add(catalogPages.get(i).description);
        }

        ArrayAdapter<String> pageAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                pageLabels);

        pageListView.setAdapter(pageAdapter);

        // The window size is set after show(). For a 1080 × 1920 frame this gives 972 × 960 px.
        Dialog catalogDialog = alertBuilder.show();
        catalogDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = catalogDialog.getWindow();
        dialogWindow.setLayout(
                (int) (displayFrame.width() * 0.9f),
                (int) (displayFrame.height() * 0.5f));

        // The listener gets the page list and dialog, so it can dismiss the dialog and scroll the
        // grid to that page's count minus one.
        pageListView.setOnItemClickListener(
                new CatalogItemClickListener(this, catalogPages, catalogDialog));
    }

    private void changePaneMode3(boolean useDrawerMode) {
        // Switch between drawer (side menu) and inside panel layout modes.
        AppHelper.eventLog().log("Pane Mode",
                ProductActivity2.class.getSimpleName() + ".changePaneMode()",
                "" + useDrawerMode);

        // Skipped while onAction is running, so a pane switch does not move fragments in the
        // middle of a menu action.
        if (!itemClickActive) {
            return;
        }

        try {
            if (useDrawerMode) {
                // Drawer mode unlocks the side drawer, hides the inside panel and sends menu
                // fragments to fragmentcontainer.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawerLayout.closeDrawer(Gravity.LEFT);
                findViewById(R.id.drawerinside).setVisibility(View.GONE);
                isDrawerMode = true;
                fragmentContainerId = R.id.fragmentcontainer;
            } else {
                // Inside mode locks the drawer closed, shows the inside panel and sends menu
                // fragments to fragmentcontainerinside.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerLayout.closeDrawer(Gravity.LEFT);
                findViewById(R.id.drawerinside).setVisibility(View.VISIBLE);
                isDrawerMode = false;
                fragmentContainerId = R.id.fragmentcontainerinside;
            }

            Log.e("product", "changePaneMode");

            // Order matters: labels for the new mode, then the menu fragment is removed from the
            // old container at once, added to the new one, and the grid is rebuilt.
            updateViewTypes();
            removeCurrentFragment();
            replaceFragment(currentFragment);
            replaceProductFragment();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void resetState() {
        // Restarts the connection listener and cancels the shared timer in AppConstants.
        AppHelper.initConnectionListener();
        AppConstants.timer.cancel();
    }

    private void replaceFragment(androidx.fragment.app.Fragment fragment) {
        try {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Menu fragments all share tag "t" and go into whichever container the current pane
            // mode selected.
            fragmentTransaction.replace(fragmentContainerId, fragment, "t");
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "error while replacing fragmentsProductActivity.ReplaceFragment(Fragment x)", 1);
        }
    }

    // Handles clicks coming from the drawer menu fragments
    @Override
    public void onAction(int type, String value, String label) {
        // Each branch clears the filter fields that conflict with its own choice before rebuilding
        // the grid. Branches that only open a list of brands, catalogs or tags leave the grid as
        // it is.
        AppHelper.eventLog().log("fragmentItemClick", "ProductActivity.OnfragmentItemClick()", "type : " + type);
        // Blocks pane switches while this runs; set back to true at the end.
        itemClickActive = false;

        if (type == MenuAction.favClick.getCode()) {
            // Favourites keep the current brand, tag and catalog, and only clear the
            // single-product and discount selectors.
            filter.byFavourite = true;
            filter.productId = 0L;
            filter.customerProductDiscount = false;
            replaceProductFragment();
        } else if (type == MenuAction.backToMain.getCode()) {
            try {
                replaceFragment(firstFragment);
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "if (type.equals(\"backbrand\")) --> ReplaceFragment(orderfirstfragment);ProductActivity.OnfragmentItemClick()",
                        1);
            }
        } else if (type == MenuAction.backTag.getCode()) {
            // Goes back to the last brand list if one was opened, otherwise to the main menu.
            if (brandFragment != null) {
                try {
                    replaceFragment(brandFragment);
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            " else if (type.equals(\"backtag\")) --> if (brandfragment != null)ProductActivity.OnfragmentItemClick()",
                            1);
                }
            } else {
                try {
                    replaceFragment(firstFragment);
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "else if(brandfragment == null)ProductActivity.OnfragmentItemClick()", 1);
                }
            }
        } else if (type == MenuAction.allBrandsClick.getCode()) {
            try {
                // Only the brand list opens here; brandId and tagId are left until a brand is
                // picked.
                filter.byFavourite = false;
                filter.checkCustomerOrder = false;
                filter.justTopOffer = false;
                filter.catalogId = 0;
                filter.customerProductDiscount = false;
                brandFragment = ProductMenuFragment.newInstance(getString(R.string.main_menu),
                        getString(R.string.brands), 0, MenuAction.allBrandsClick.getCode(), 0);
                replaceFragment(brandFragment);
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "if (type.equals(\"txtbrandclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.brandClick.getCode()) {
            try {
                filter.catalogId = 0;
                filter.checkCustomerOrder = false;
                filter.justTopOffer = false;
                // value carries the brand id, and label its name for the next menu's title.
                filter.brandId = AppUtils.parseIntOrZero(value);
                filter.tagId = 0;
                filter.productId = 0L;
                filter.byFavourite = false;
                filter.customerProductDiscount = false;
                // The menu then shows entries under the chosen brand, with the brand id passed as
                // its parent id.
                tagFragment = ProductMenuFragment.newInstance(getString(R.string.brands), label,
                        AppUtils.parseIntOrZero(value), MenuAction.brandClick.getCode(), 0);
                replaceFragment(tagFragment);
                replaceProductFragment();
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"brandclick\")ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.allCatalogsClick.getCode()) {
            try {
                filter.checkCustomerOrder = false;
                filter.justTopOffer = false;
                filter.brandId = 0;
                filter.tagId = 0;
                filter.customerProductDiscount = false;
                filter.byFavourite = false;
                // Only the catalog list opens; the grid changes when a catalog is picked.
                catalogFragment = ProductMenuFragment.newInstance(getString(R.string.main_menu),
                        getString(R.string.catalog), 0, MenuAction.allCatalogsClick.getCode(), 0);
                replaceFragment(catalogFragment);
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"catalogclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.catalogClick.getCode()) {
            try {
                filter.checkCustomerOrder = false;
                filter.justTopOffer = false;
                // value carries the catalog id, label its name; the pages dialog lists this catalog.
                filter.catalogId = AppUtils.parseIntOrZero(value);
                categoryId = filter.catalogId;
                catalogTitle = label;
                filter.brandId = 0;
                filter.tagId = 0;
                filter.productId = 0L;
                filter.byFavourite = false;
                filter.customerProductDiscount = false;
                replaceProductFragment();
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"catalogclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.allTagsClick.getCode()) {
            try {
                filter.checkCustomerOrder = false;
                filter.justTopOffer = false;
                filter.brandId = 0;
                filter.catalogId = 0;
                filter.byFavourite = false;
                filter.customerProductDiscount = false;
                // Only the tag list opens; the grid changes when a tag is picked.
                tagFragment = ProductMenuFragment.newInstance(getString(R.string.main_menu),
                        getString(R.string.tag), 0, MenuAction.allTagsClick.getCode(), 0);
                replaceFragment(tagFragment);
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"alltagsclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.allProducts.getCode()) {
            // value carries the tag id. The brand strip's highlight is cleared with -1, since
            // brandId is reset too.
            filter.tagId = AppUtils.parseIntOrZero(value);
            filter.catalogId = 0;
            filter.brandId = 0;
            filter.checkCustomerOrder = false;
            filter.justTopOffer = false;
            filter.productId = 0L;
            filter.byFavourite = false;
            filter.customerProductDiscount = false;
            try {
                if (brandStrip != null) {
                    brandStrip.setSelected(-1);
                }
                replaceProductFragment();
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"tagclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.tagClick.getCode()) {
            filter.tagId = AppUtils.parseIntOrZero(value);
            filter.catalogId = 0;
            filter.brandId = 0;
            filter.checkCustomerOrder = false;
            filter.justTopOffer = false;
            filter.productId = 0L;
            filter.byFavourite = false;
            filter.customerProductDiscount = false;
            try {
                // After the grid is filtered to the tag, the drawer shows the brands under it, and
                // brandFragment is kept for backTag.
                brandFragment = ProductMenuFragment.newInstance(getString(R.string.main_menu),
                        getString(R.string.brands), AppUtils.parseIntOrZero(value), MenuAction.tagClick.getCode(), 0);
                replaceFragment(brandFragment);
                replaceProductFragment();
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"tagclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.tagByBrandClick.getCode()) {
            // Narrows to a tag while keeping the current brandId, unlike tagClick.
            filter.tagId = AppUtils.parseIntOrZero(value);
            filter.catalogId = 0;
            filter.checkCustomerOrder = false;
            filter.justTopOffer = false;
            filter.productId = 0L;
            filter.byFavourite = false;
            filter.customerProductDiscount = false;
            try {
                replaceProductFragment();
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"tagclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.brandByTagClick.getCode()) {
            filter.tagId = AppUtils.parseIntOrZero(value);
            // In this action, label carries the brand id as text, not a display name.
            filter.brandId = AppUtils.parseIntOrZero(label);
            filter.catalogId = 0;
            filter.checkCustomerOrder = false;
            filter.justTopOffer = false;
            filter.productId = 0L;
            filter.byFavourite = false;
            filter.customerProductDiscount = false;
            try {
                replaceProductFragment();
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"tagclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.MSLClick.getCode()) {
            try {
                // The MSL menu gets -1 as its id and the customer's idTagsInfo where the other
                // branches pass an action code. The grid is left as it is.
                tagFragment = ProductMenuFragment.newInstance(getString(R.string.main_menu), label, -1,
                        currentCustomer.idTagsInfo, 0);
                replaceFragment(tagFragment);
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"txtmslclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.lastOrderClick.getCode()) {
            try {
                // Filters the grid by the customer's earlier order; brand, tag and catalog stay as
                // they were.
                filter.checkCustomerOrder = true;
                filter.justTopOffer = false;
                filter.productId = 0L;
                filter.byFavourite = false;
                filter.customerProductDiscount = false;
                replaceProductFragment();
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"lastorder\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.TopOfferClick.getCode()) {
            try {
                // Shows only top offers within the current brand, tag and catalog.
                filter.justTopOffer = true;
                filter.checkCustomerOrder = false;
                filter.productId = 0L;
                filter.byFavourite = false;
                filter.customerProductDiscount = false;
                replaceProductFragment();
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"topofferclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        } else if (type == MenuAction.customerProductDiscount.getCode()) {
            try {
                filter.justTopOffer = false;
                filter.checkCustomerOrder = false;
                filter.productId = 0L;
                filter.byFavourite = false;
                // Shows only products with a discount for this customer.
                filter.customerProductDiscount = true;
                replaceProductFragment();
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "else if (type.equals(\"topofferclick\"))ProductActivity.OnfragmentItemClick()", 1);
            }
        }

        itemClickActive = true;
    }

    @Override
    public void refresh() {
        // Asks the grid to redraw its summary; nothing happens before the first fragment exists.
        if (productFragment != null) {
            productFragment.refreshSummary();
        }
    }

    private void openBasket(boolean instantMode) {

        Intent basketIntent = new Intent(this, NewBasket.class);

        Bundle basketArgs = new Bundle();
        // The customer goes in as a Serializable bundle extra. The flags that follow tell the
        // basket which mode the order is in.
        basketArgs.putSerializable("CurrentCustomer", currentCustomer);
        basketIntent.putExtras(basketArgs);

        basketIntent.putExtra("editmode",      editMode);
        basketIntent.putExtra("fromshowmod",   fromShowMode);
        basketIntent.putExtra("isOnlineEdit",  isOnlineEdit);
        basketIntent.putExtra("isForDeliveryForce", deliveryForced);
        // Copies "lastprice" from the launching intent's extras; the basket is always opened
        // editable.
        basketIntent.putExtra("lastprice",
                getIntent().getExtras().getString("lastprice"))
                .putExtra("readonly", false);
        basketIntent.putExtra("set", orderSet);

        if (editMode || isOnlineEdit) {
            // Edit modes also pass the order's "uniquenum" from the launching intent.
            basketIntent.putExtra("uniquenum",
                    getIntent().getExtras().getString("uniquenum"));
        }

        if (instantMode) {
            basketIntent.putExtra("instantmode", true);
        }

        AppHelper.eventLog().log("Open basket",
                ProductActivity2.class.getSimpleName() + ".basketclick()",
                "values: currentCustomerName : " + currentCustomer.street
                        + " ,CurrentCustomerID : " + currentCustomer.counter
                        + " ,editmode : " + editMode
                        + " ,instantMode : " + instantMode);

        basketIntent.putExtra("orderByByPhone", orderByPhone);

        // Request code 1 sends the result back to onActivityResult.
        startActivityForResult(basketIntent, 1);
    }

    public Dialog getSearchDialog(Activity activity) {
        // Return the view-type dialog, creating it lazily and caching it.
        // If it already exists, just refresh its controls and return it.
        if (searchDialog != null) {
            try {
                // An existing dialog is only refreshed from preferences, so its listeners and
                // adapter are not built again.
                restoreDialogValues();
                return searchDialog;
            } catch (Exception exception) {
                AppHelper.errorLog().log(exception, exception.getStackTrace(),
                        "if (MycustomDialog != null) --> setdialogvalue(); --> return MycustomDialog;productActivity.GetCustomDialog(Activity act) ",
                        1);
            }
        }

        try {
            searchDialog = new Dialog(activity);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            WindowManager.LayoutParams windowParams = searchDialog.getWindow().getAttributes();
            // The dialog is placed at the top left, 60 px down.
            windowParams.gravity = Gravity.TOP | Gravity.LEFT;
            windowParams.x = 0;
            windowParams.y = 60;

            searchDialog.setContentView(R.layout.product_search_dialog);
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "Error while set parameters to ---MycustomDialog---  ProductAvtivity.GetCustomDialog(Activity act)",
                    1);
        }

        // "Show all items" checkbox
        showAllCheck = (CheckBox) searchDialog.findViewById(R.id.checkBoxshowitem);
        // Toggles the product table's flag instead of using isChecked and stores the result. For
        // example, showUnavailable true becomes false and "0" is saved, matching the checked box.
        showAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                if (!dialogReady) {
                    return;
                }

                try {
                    filterChanged = true;
                    boolean currentShowAll = AppHelper.getProductTable().showUnavailable;
                    AppHelper.getProductTable().showUnavailable = !currentShowAll;
                    AppHelper.putUserString("SHowAllItem", AppHelper.getProductTable().showUnavailable ? "1" : "0");
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "change viewTypeFragment ---checkBoxshowitem.setOnCheckedChangeListenerProductActivity.GetCustomDialog(Activity act)",
                            1);
                }
            }
        });

        // The dialog slides in using the dialogfromtop style.
        searchDialog.getWindow().getAttributes().windowAnimations = R.style.dialogfromtop;

        // Show-type radio list
        viewTypeList = (ListView) searchDialog.findViewById(R.id.lstShowtype);

        try {
            viewTypeList.setAdapter(new ViewTypeAdapter(viewTypeNames, this));
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "setting adapter to ---lstShowtypeProductActivity. GetCustomDialog(Activity act)",
                    1);
        }

        // A tap stores both the position and the label under the current mode's key.
        // updateViewTypes can then find the same entry after the arrays change with the pane mode.
        viewTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    filterChanged = true;
                    AppHelper.putUserString("ViewType", String.valueOf(position));

                    if (isDrawerMode) {
                        AppHelper.putUserString("ViewTypeNameInDrawerMode", viewTypeNames.get(position));
                    } else {
                        AppHelper.putUserString("ViewTypeNameOutDrawerMode", viewTypeNames.get(position));
                    }

                    AppHelper.eventLog().log(
                            "chane view type",
                            getClass().getSimpleName() + ".lstShowtype.setOnItemClickListener()",
                            "" + position);
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "ProductActivity. GetCustomDialog(Activity act).lstShowtype.setOnItemClickListener()",
                            1);
                }
            }
        });

        // Sort-order radio buttons
        nameRadio  = (RadioButton) searchDialog.findViewById(R.id.rdaName);
        artNoRadio = (RadioButton) searchDialog.findViewById(R.id.rdaArtNo);
        brandCheck = (CheckBox) searchDialog.findViewById(R.id.rdaBrand);

        RadioGroup sortTypeGroup =
                (RadioGroup) searchDialog.findViewById(R.id.MyradioGroup);
        // The checked button's tag becomes the sort column and the stored sortorder;
        // restoreDialogValues recognises the stored values "Name" and "KartNo".
        sortTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    if (dialogReady) {
                        filterChanged = true;
                        RadioButton selectedButton =
                                (RadioButton) sortTypeGroup.findViewById(checkedId);

                        // RadioGroup also reports changes during restores, so only a button that
                        // is actually checked is applied.
                        if (selectedButton.isChecked()) {
                            String sortTag = selectedButton.getTag().toString();
                            AppHelper.getProductTable().sortColumn = sortTag;
                            AppHelper.putUserString("sortorder", sortTag);

                            AppHelper.eventLog().log(
                                    "change products Sort",
                                    getClass().getSimpleName()
                                            + ".MyradioGroup.setOnCheckedChangeListener().onCheckedChanged()",
                                    "sortorder : " + sortTag);
                        }
                    }
                } catch (Exception exception) {
                    AppHelper.errorLog().log(exception, exception.getStackTrace(),
                            "error while change view type ---radioButton changes checkDialog GetCustomDialog(Activity act).MyradioGroup.setOnCheckedChangeListener",
                            1);
                }
            }
        });

        // Accept / close button
        Button acceptButton =
                (Button) searchDialog.findViewById(R.id.btn_accept);
        // Closing the dialog rebuilds the grid only if a control changed; filterChanged then
        // forces a new fragment instance.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    searchDialog.dismiss();
                    if (filterChanged) {
                        replaceProductFragment();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        searchDialog.setCancelable(true);

        try {
            // Fills the new controls from preferences while dialogReady is still off, then the
            // line below turns the listeners on.
            restoreDialogValues();
        } catch (Exception exception) {
            AppHelper.errorLog().log(exception, exception.getStackTrace(),
                    "error while ---setdialogvalue();---ProductActivity.GetCustomDialog(Activity act)",
                    1);
        }

        dialogReady = true;
        return searchDialog;
    }

    // SearchView close listener — marks the search as collapsed
    @Override
    public boolean onClose() {
        searchCollapsed = true;
        return false;
    }
}
