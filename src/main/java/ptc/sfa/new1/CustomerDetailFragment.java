/*
 * Shows one customer's details, builds a form from the customer's custom field definitions, and
 * starts the visit that opens the customer dashboard. onCreate loads the field definitions and
 * stored values into three lists (fieldValues, requiredFlags, enabledFlags) that line up with
 * customFields by index, and every widget factory reads and writes them through that index.
 * onCreateView binds the layout and onStart refreshes the amount views. onResume calls
 * setupButtons, which rebuilds the field table and rewires the buttons each time the fragment
 * resumes. When the fragment is not opened from the dashboard, an enter press runs onEnterClicked,
 * whose checks must pass before enterShop asks for the audio permission if needed and launches the
 * dashboard.
 */
package ptc.sfa.new1;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import welriDex.Toaster;
import app.logs.AppInfo;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AddressResolver;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.ConfigItem;
import ptc.sfa.new1.Classes.CustomField;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.Classes.SalesDocument;
import ptc.sfa.new1.access.AccessChecker;
import ptc.sfa.new1.location.LocationCallback;

public class CustomerDetailFragment extends Fragment {

    /**
     * Extra key that createLaunchIntent sets to true on the intent it wraps.
     */
    public static String EXTRA_FROM_MAPS = "from-maps-with-me";

    /**
     * Request code passed to both startActivityForResult attempts in enterShop.
     */
    private static final int REQUEST_CODE_DASHBOARD = 789 ;
    /**
     * Cached customer row. Read it through getCustomer, which loads it from customerId on first
     * use.
     */
    public CustomerAddress customer;
    TableLayout customFieldsTable;
    /**
     * fieldValues, requiredFlags and enabledFlags each hold one entry per element of customFields
     * at the same index. onCreate fills all three in one loop, and each field widget keeps its
     * index to read and write its own entry.
     */
    ArrayList<CustomField> customFields;
    ArrayList<String> fieldValues;
    boolean canSave = true;
    /**
     * Copied from AppConfig2 after the settings reload in onCreate. When true, every field keeps
     * its definition's enabled flag and a save does not lock the form.
     */
    boolean allowEditAll;
    ToggleButton customFieldsToggle;
    ToggleButton detailsToggle;
    ArrayList<Boolean> enabledFlags;
    /**
     * Keeps each field's required value as loaded from its definition. onCreate later clears
     * required on definitions that already have a stored value, so the two can differ.
     */
    ArrayList<Boolean> requiredFlags;
    Animation slideInAnimation;

    View detailsTableLayout;
    AppCompatButton enterButton;
    AppCompatButton enterAndOrderButton;
    ScrollView scrollView;
    /**
     * Set to false by populateFields when a required field is blank, and by createDropdown when a
     * stored value matches no option. Set to true by a confirmed save and by a matching dropdown.
     * onEnterClicked refuses to enter while it is false.
     */
    boolean allRequiredFilled = true;
    /**
     * True only when allowEditAll is on and at least one field already had a stored value. It
     * makes save validation use requiredFlags instead of the cleared required flags.
     */
    boolean hasExtraFields = false;

    int customerId;

    /**
     * Read from the arguments with a default of true. When true, the fragment works as a detail
     * view: the entry checks in onEnterClicked are skipped and the entry buttons are hidden or
     * relabelled.
     */
    boolean openedFromDashboard;
    ImageView deleteIcon;

    Button mapButton;

    TextView accountNameView;
    View rootView;

    AppCompatButton orderByPhoneButton;
    Button addExtraPointButton;
    /**
     * Assigned only in showDetails, not in bindViews, so it stays null until the details panel has
     * been filled at least once.
     */
    TextView firstNameView;
    /**
     * Set by whichever enter button was pressed, just before onEnterClicked runs. enterShop stores
     * it under the auto-order key for this customer.
     */
    Boolean orderAfterEnter = false;

    /**
     * Uses getView(), so it works only after the view exists. disableViews turns off every leaf
     * view in the custom field table, including the save button, which is a direct child of that
     * table.
     */
    private void disableAddView() {
        View viewParent = getView().findViewById(R.id.tl_add_view);
        ViewGroup parentGroup = (ViewGroup)viewParent;
        disableViews(parentGroup);
    }

    /**
     * Gathers the last saved location, GPS settings, app info, the customer's coordinates and the
     * route cache's extra points into one message. Any exception, such as a missing saved
     * location, reaches the firstNameView click handler in setupButtons, which catches it.
     */
    private void showDebugInfo(){

        AddressResolver lastLoc = GpsLocationHelper.loadLastSavedLocation();

        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone (TimeZone.getTimeZone ("gmt"));

        String gmtTime = sdf.format (new Date(lastLoc.time.getTime()));

        String nLastLocaDebug = "Last:" + lastLoc.describe();
        nLastLocaDebug += "\nGMT: "+gmtTime;
        // This formatter has no time zone set, so it uses the device default and prints the same
        // instant as local time.
        sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        gmtTime = sdf.format (new Date(lastLoc.time.getTime()));
        nLastLocaDebug += "\nlocal: "+gmtTime;

        nLastLocaDebug += "\n" + "activitySubmitRangeForCustomer: " + AppConfig2.activitySubmitRangeForCustomer
                + "\npointSubmitionAccurcay: " + AppConfig2.pointSubmitionAccurcay
                + "\nperiodForPointBeingValid: " + AppConfig2.periodForPointBeingValid
                + "\nGPSForce: " + AppConfig2.GPSForce;
        nLastLocaDebug += "\n ANDROID_VERSION : " + AppInfo.androidVersion;
        nLastLocaDebug += "\n APP_PACKAGE : " + AppInfo.appPackage;
        nLastLocaDebug += "\n APP_VERSION : " + AppInfo.appVersion;
        nLastLocaDebug += "\n APP_VERSION : " + AppInfo.appVersionCode;
        nLastLocaDebug += "\n VisitorName : " + AppHelper.getSessionStore().getVisitorName();
        nLastLocaDebug += "\n LastMsg : " + GpsLocationHelper.lastErrorMessage;
        nLastLocaDebug += "\nCustomer Location: lat: "+ getCustomer().latitudeText+ "   lng: " + getCustomer().longitudeText;

        // Extra points are numbered from 1. With two points the message gains lines "1:" and "2:".
        // A null or empty list adds the no-extra-point line instead.
        ArrayList<Location> points =  AppHelper.getRouteCache().getExtraPoints(getCustomer().counter);
        if (points!=null && points.size() != 0){
            String extraPointsTxt = "\n\nExtra points: ";

            for (int i =0; i < points.size(); i ++){
                extraPointsTxt+= "\n      " + String.valueOf(i+1) +": lat: "+ points.get(i).getLatitude() + "   lng: " + points.get(i).getLongitude();
            }
            nLastLocaDebug += extraPointsTxt;
        }else {
            nLastLocaDebug += "\n[No Extra point!]";
        }

        Toaster.showMessage(getActivity(), nLastLocaDebug, "");

    }

    private static final int REQUEST_CODE_RECORD_AUDIO = 2030;
    /**
     * Shown when a permission request comes back denied. The action opens the system app details
     * screen for the package in the URI, where the user can grant the permission by hand.
     */
    private void showPermissionSnackbar() {
        Toaster.snackbar(detailsToggle, getString(R.string.confirm_permission_msg), -2).setAction(R.string.title_activity_settings, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:ptc.sfa.enterprise");
                intent.setData(uri);
                startActivity(intent);
            }
        }).show();
    }

    /**
     * Last step of entering a customer. It checks the audio permission, records flags in the user
     * preferences, reconciles an order being edited, and starts the dashboard activity.
     */
    private void enterShop(){


        // With audio recording on, API 23 and above need a runtime grant. Without it, the method
        // requests the grant and returns. A grant reaches onRequestPermissionsResult, which calls
        // enterShop again, and this check then passes.
        if (AppConfig2.recordAudioEnabled){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                            REQUEST_CODE_RECORD_AUDIO);
                    return;
                }
            }
        }

        AppHelper.getCrashReporter().logEvent( "EnterShop() called"
                , "CusomerDetailFragment"
                , "");

        AppHelper.putUserBoolean("openinorder", true);

        // BigDecimal.compareTo returns -1, 0 or 1, so "!= 1" means the credit limit is zero or
        // negative. A limit of 0 or -5 shows the warning; 100 does not. The warning never stops
        // the entry.
        if(getCustomer().creditLimit.compareTo(BigDecimal.ZERO) != 1 && AppConfig2.warnZeroCredit){
            Toaster.toast(getContext(),
                    getString(R.string.err_customer_credit_is_zero_get_cash),
                    0,
                    -1).show();

        }

        Intent intent = CustomerDashboardActivity.createIntent(getContext(), customerId);
        // Stores the string "true" or "false", taken from orderAfterEnter, under the auto-order
        // key for this customer. The edit check below may overwrite it.
        AppHelper.putUserString(AppConstants.autoOrderPrefix + customerId, "" + orderAfterEnter);
            // Integer.MIN_VALUE is the default for a missing id, so with no stored order id the
            // block does nothing. If the stored order is found, the auto-order flag is forced on
            // only when it belongs to this customer. If it is missing, or the lookup throws, the
            // current order and the message store are cleared.
            if (AppHelper.getUserBoolean(AppConstants.orderEditKey, false)){
                try{
                    int orderId = AppHelper.getUserInt(AppConstants.orderEditIdKey, Integer.MIN_VALUE);
                    if (orderId > Integer.MIN_VALUE){
                        SalesDocument s = AppHelper.getReturnStore().getOrderById(orderId);
                        if(s != null){
                            // An order that belongs to another customer leaves both the flag and
                            // the current order unchanged.
                            if (s.customerId == customerId){
                                AppHelper.putUserString(AppConstants.autoOrderPrefix + customerId, "true");
                            }
                        }
                        else {
                            AppHelper.clearCurrentOrder();
                            AppHelper.getMessageStore().clear();
                        }
                    }
                }catch (Exception ex){
                    AppHelper.clearCurrentOrder();
                    AppHelper.getMessageStore().clear();
                    ex.printStackTrace();
                }
            }

            // checking it's a different customer visited  from last time
            if (!AppHelper.getUserString("last_entered_cus_idcu", "0").equals(customerId + "")){

                // Only full mode discards the previous customer's messages and current order. For
                // example, with "12" saved and customerId 15 they are cleared, then "15" is saved;
                // in other modes they carry over.
                if (AccessChecker.isFullMode()){
                    AppHelper.getMessageStore().clear();
                    AppHelper.clearCurrentOrder();
                }

            }
            //saving new customerId
            AppHelper.putUserString("last_entered_cus_idcu", customerId + "");


        // Starting from the hosting activity sends the result to the activity with
        // REQUEST_CODE_DASHBOARD. If that throws, the fragment tries itself. A second failure is
        // only printed, so the press then has no visible effect.
        try {
            getActivity().startActivityForResult(intent, REQUEST_CODE_DASHBOARD);
        }
        catch (Exception ex){
            ex.printStackTrace();
            try {

                startActivityForResult(intent, REQUEST_CODE_DASHBOARD);
            }
            catch (Exception ex2){
                ex2.printStackTrace();
            }
        }

    }

    /**
     * Builds the button that populateFields adds after the last field row. It starts disabled and
     * is enabled when any field's enabled flag is set, or when allowEditAll is on.
     */
    private Button createSaveButton(){
        Button saveButton = new Button(getActivity());

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins((int)getResources().getDimension(R.dimen.m40dp),
                (int)getResources().getDimension(R.dimen.m20dp),
                (int)getResources().getDimension(R.dimen.m40dp),
                (int)getResources().getDimension(R.dimen.m5dp));

        saveButton.setLayoutParams(params);
        saveButton.setBackgroundResource(R.drawable.btn_selector);
        saveButton.setTextColor(getActivity().getResources().getColor(R.color.tcw));
        saveButton.setText(getString(R.string.btn_save_data));
        saveButton.setEnabled(false);

        for(int i=0; i < enabledFlags.size(); i++){
            if(enabledFlags.get(i)){
                saveButton.setEnabled(true);
                break;
            }
        }

        if(allowEditAll){
            saveButton.setEnabled(true);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks every field for a null or blank value. The rule used depends on the mode.
                // With hasExtraFields it uses requiredFlags, the required values before onCreate's
                // change. Otherwise it uses the definitions' required flags, which onCreate
                // cleared for fields that already had a stored value. Checking stops at the first
                // blank required field.
                boolean result = true;
                // check if fields are filled
                for(int i = 0; i < customFields.size(); i++){
                    if(hasExtraFields){
                        if(requiredFlags.get(i) && (fieldValues.get(i) == null ||
                                fieldValues.get(i).trim().length() == 0)){
                            result = false;
                            break;
                        }
                    }
                    else if(customFields.get(i).required && (fieldValues.get(i) == null ||
                            fieldValues.get(i).toString().trim().length() == 0)){
                        result = false;
                        break;
                    }
                }

                // A failed check also sets allRequiredFilled to false, so entering stays blocked
                // until a save succeeds.
                if(!result){
                    Toaster.toast(getActivity(),
                            getString(R.string.err_cfs_fill_red_ones),
                            1,
                            -1).show();
                    allRequiredFilled = false;
                }
                else{
                    // Nothing is stored until the user confirms; the negative button only closes
                    // the dialog.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(getString(R.string.msg_cfs_saving)).setNegativeButton(getString(R.string.btnno), null)
                            .setPositiveButton(getString(R.string.btnyes),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Each field's value is saved for the customer (form type 2) and
                                    // waits to be sent.
                                    for(int i = 0; i < customFields.size(); i++){
                                        AppHelper.getCustomerFieldStore().saveValue(customFields.get(i).id,
                                                customerId, 2, fieldValues.get(i), false);
                                        allRequiredFilled = true;

                                        // Without allowEditAll, a confirmed save locks the form.
                                        // Clearing each enabled flag keeps the rows disabled when
                                        // the next resume rebuilds them. disableAddView disables
                                        // the widgets on screen, and view is the save button
                                        // itself.
                                        if(!allowEditAll){
                                            enabledFlags.set(i, false);
                                            disableAddView();
                                            view.setEnabled(false);
                                        }
                                    }

                                    Toaster.toast(getActivity(),
                                            getString(R.string.stored_data),
                                            0,
                                            1).show();

                                }
                            });
                    AlertDialog alertDialog = dialog.create();
                    Toaster.show(alertDialog);
                }

            }
        });

        AppHelper.applyFont(saveButton);
        return saveButton;
    }



    /**
     * Queries the customer table only while the cache is null. Once it holds a customer, the
     * object is kept for the fragment's lifetime. This is why the delete handler can still read
     * counter after deleteCustomer has run.
     */
    private CustomerAddress getCustomer(){
        if (customer == null) {
            customer = AppHelper.getCustomerTable().getCustomer(customerId);
        }

        return customer;
    }


    /**
     * Made INVISIBLE rather than GONE, so the divider keeps its height in the table and spaces the
     * rows without drawing anything.
     */
    private View createDivider(){
        View divider = new View(getActivity());
        divider.setLayoutParams(createDividerParams());
        divider.setBackgroundColor(getResources().getColor(R.color.userpageslidebg));
        divider.setVisibility(View.INVISIBLE);
        return divider;
    }

    private TableRow.LayoutParams createDividerParams(){
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                (int)getResources().getDimension(R.dimen.image_thumbnail_spacing));

        params.setMargins((int)getResources().getDimension(R.dimen.tr_margin_t_b),
                0,
                (int)getResources().getDimension(R.dimen.tr_margin_t_b),
                0);

        return params;
    }

    /**
     * Runs on every onResume, so it needs bound views and a loaded customer. The listeners are set
     * again with setOnClickListener, which replaces the old ones, and populateFields rebuilds the
     * form from fieldValues, so text typed earlier comes back.
     */
    private void setupButtons(){
        if(!getCustomer().hasCoordinates()){
            mapButton.setVisibility(View.GONE);
        }else {
            mapButton.setVisibility(View.VISIBLE);
        }

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.showCustomerOnMap(getActivity(), getCustomer());
            }
        });

        // In the detail view the custom field toggle's container and the order buttons are hidden.
        // The enter button's container is hidden for an enabled customer when customer editing is
        // off; otherwise the button is relabelled as edit.
        if(openedFromDashboard){
            ((FrameLayout)customFieldsToggle.getParent().getParent()).setVisibility(View.GONE);
            if(getCustomer().enabledFlag && !AppConfig2.allowCustomerEdit) {
                ((RelativeLayout)enterButton.getParent().getParent()).setVisibility(View.GONE);
            }else {
                enterButton.setText(R.string.btn_edit);
            }
            enterAndOrderButton.setVisibility(View.GONE);
            orderByPhoneButton.setVisibility(View.GONE);
            showDetails();
        }

        // Shows the panel whose toggle is checked, so the same panel stays visible across resumes.
        if(customFieldsToggle.isChecked()){
            showCustomerFields();
        }else if(detailsToggle.isChecked()){
            showDetails();
        }

        customFieldsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomerFields();
            }
        });

        detailsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetails();
            }
        });

        accountNameView.setText(getCustomer().street);

        populateFields(customFieldsTable);

        // The extra point button is shown and wired only in full mode with extra points enabled;
        // otherwise it is hidden.
        if (AppConfig2.extraPointsEnabled && AccessChecker.isFullMode()) {
            addExtraPointButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.getRouteCache().addExtraPoint(getActivity(), getCustomer(),null);
                }
            });
            addExtraPointButton.setVisibility(View.VISIBLE);
        }else {
            addExtraPointButton.setVisibility(View.GONE);
        }

        // In the detail view, a customer whose enabledFlag is false is edited rather than entered.
        // The edit fragment is shown through the host activity, which must be a
        // CustomerDashboardActivity. A logging failure is caught so it cannot stop the edit.
        if(openedFromDashboard && !getCustomer().enabledFlag){
            enterButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {

                    CustomerEditFragment createCustomerFragment = CustomerEditFragment.newInstance(true, customerId);
                    ((CustomerDashboardActivity)getActivity()).showFragment(createCustomerFragment);

                    try {
                        AppHelper.getCrashReporter().logEvent( "Edit Customer"
                                , "CustomerDetailFragment"
                                , "edit: " + getCustomer().counter + "  " + getCustomer().getShortAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            enterAndOrderButton.setVisibility(View.GONE);
        }else {

            // Both entry buttons share this handler. Each outer listener sets orderAfterEnter
            // first and then calls it, so onEnterClicked can tell which button started the entry.
            final ThrottledClickListener enterClickListener = new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    onEnterClicked();

                }
            };

            enterButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {

                    AppHelper.getCrashReporter().logEvent( "btnEnterStore"
                            , "CustomerDetail"
                            , "Clicked");
                    orderAfterEnter = false;
                    enterClickListener.onThrottledClick(view);
                }
            });

            enterAndOrderButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    AppHelper.getCrashReporter().logEvent( "btnEnterStoreAndOrder"
                            , "CustomerDetail"
                            , "Clicked");
                    orderAfterEnter = true;
                    enterClickListener.onThrottledClick(view); 

                }
            });

            // Phone ordering requires a non-negative customerId and the config switch. It records
            // a visit using the location from getLocationOrPrompt and sets auto-order to "true"
            // and the phone order key to "1". It then opens the dashboard directly, without
            // onEnterClicked's checks.
            if(customerId >= 0 && AppConfig2.orderByPhoneEnabled) {
                orderByPhoneButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View view) {

                        AppHelper.getWorkOrderStore().visitChecker.registerVisit(
                                GpsLocationHelper.getLocationOrPrompt(getActivity(), false, null, customerId, false),
                                getCustomer());
                        AppHelper.putUserString(AppConstants.autoOrderPrefix + customerId, "true");

                        AppHelper.putUserString(AppConstants.phoneOrderKey, "1");
                        startActivity( new Intent(getContext(), CustomerDashboardActivity.class).putExtra("CurrentIdCustomer", customerId).putExtra("orderByByPhone", true));
                    }
                });
                noop();
            }
            else
                orderByPhoneButton.setVisibility(View.GONE);

        }
        // On the first setup this view is null unless showDetails ran earlier in this call, so the
        // debug handler is attached on a later setupButtons.
        if (firstNameView != null) {
            firstNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showDebugInfo();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        }

    }

    /**
     * Returns true only when the customer's enabledFlag is false and allowOrderForNewCustomers is
     * off. onEnterClicked treats true as the blocking case. For example, enabledFlag false with
     * the switch off gives true and entering is refused; enabledFlag true gives false.
     */
    private boolean canOrder(){
        return !(getCustomer().enabledFlag || AppConfig2.allowOrderForNewCustomers);
    }

    /**
     * Switches panels through the parents of the two tables and sets both toggles explicitly, so
     * the two act as a pair whichever one was clicked.
     */
    private void showCustomerFields(){
        ((View)customFieldsTable.getParent()).setVisibility(View.VISIBLE);
        ((View)detailsTableLayout.getParent()).setVisibility(View.GONE);
        detailsToggle.setChecked(false);
        customFieldsToggle.setChecked(true);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Fills the detail views each time they are shown, so they reflect the cached customer object.
     */
    private void showDetails(){
        if(getCustomer() != null) {
            ((View) detailsTableLayout.getParent()).setVisibility(View.VISIBLE);
            ((View) customFieldsTable.getParent()).setVisibility(View.GONE);
            customFieldsToggle.setChecked(false);
            detailsToggle.setChecked(true);
            scrollView.scrollTo(0, 0);

            TextView txtPriceKind = (TextView)detailsTableLayout.findViewById(R.id.txtpricekind);
            // The price list name is filled only in full mode; otherwise the view keeps its layout
            // text.
            if(AccessChecker.isFullMode()) {
                txtPriceKind.setText(AppHelper.getPriceListTable().getPriceListName(getCustomer().kind));
            }

            firstNameView = (TextView)detailsTableLayout.
                    findViewById(R.id.txtCusFirstName);
            firstNameView.setText(getCustomer().district);

            ((TextView)detailsTableLayout.findViewById(R.id.txtCusNewLastName)).
                    setText(getCustomer().region);
            ((TextView)detailsTableLayout.findViewById(R.id.txtCusNewPhone)).
                    setText(getCustomer().getFullAddress());
            ((TextView)detailsTableLayout.findViewById(R.id.txtCusNewAddress)).
                    setText(getCustomer().middleName);
            ((TextView)detailsTableLayout.findViewById(R.id.tvBalance)).setText(
                    AppUtils.formatDecimal(getCustomer().discount));
            ((TextView)detailsTableLayout.findViewById(R.id.tvCredit)).setText(
                    AppUtils.formatDecimal(getCustomer().balance));
            ((TextView)detailsTableLayout.findViewById(R.id.tvRemainCredit)).
                    setText(AppUtils.formatDecimal(getCustomer().creditLimit));

            TextView txtCustomerLastVisit = (TextView) detailsTableLayout.findViewById(R.id.txtCustomerLastVisit);
            String lastVisit = getCustomer().getDisplayAddress();

            // A value made only of zeros, colons, spaces and hyphens counts as empty and is not
            // shown. A value with no space is shown whole; otherwise only the text before the
            // first space is shown, so "A B" displays "A".
            if( !TextUtils.isEmpty(lastVisit)
                && !TextUtils.isEmpty(lastVisit.replace("0", "").replace(":", "").replace(" ", "").replace("-", ""))){

                if(lastVisit.split(" ").length < 2){
                    txtCustomerLastVisit.setText(lastVisit);
                }else{
                    txtCustomerLastVisit.setText(lastVisit.split(" ")[0]);
                }
            }
        }
    }

    /**
     * The phone order key gets "0" for a normal entry, while the phone order button writes "1". In
     * the detail view every check below is skipped and the button's selected state is only
     * toggled.
     */
    private void onEnterClicked(){
        AppHelper.putUserString(AppConstants.phoneOrderKey, "0");
        AppCompatButton enterTarget = enterButton;
        if(orderAfterEnter){
            enterTarget = enterAndOrderButton;
        }



        // The button stays selected while the checks run. The open-company and required-field
        // returns leave it selected until onResume clears it; the ordering-rule return clears it
        // itself.
        enterTarget.setSelected(true);
        if(!openedFromDashboard) {

            // "-1" means no company visit is open. Confirming logs an EnterCompany location
            // activity from the stored start time to now and resets the key. It then clicks the
            // same button again, so the whole flow restarts with this check passing.
            if (!AppHelper.getUserString("EnterCompany-StartTime", "-1").equals("-1")) {
                final AppCompatButton finalEnterTarget = enterTarget;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setMessage(AppHelper.getString(R.string.enterstoremsgmustexitfirm));
                alertDialog.setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AppHelper.getWorkOrderStore().addLocationActivity(0,
                                getString(R.string.entrance_company),
                                AppHelper.getUserString("EnterCompany-StartTime", "-1"),
                                AppHelper.imageLoader.getCurrentTime(), ActivityType.EnterCompany);
                        AppHelper.putUserString("EnterCompany-StartTime", "-1");
                        finalEnterTarget.callOnClick();

                    }
                });

                alertDialog.setNegativeButton(R.string.btnno, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                Toaster.show(alertDialog.create());
                return;
            }

            if(canOrder()) {
                Toaster.toast(getActivity(),
                        getString(R.string.err_unable_order_for_new_customers),
                        1,
                        -1).show();
                AppHelper.getCrashReporter().logEvent("btn vorood be forooshgah"
                        , CustomerDetailFragment.class.getSimpleName()
                        , getString(R.string.err_unable_order_for_new_customers));
                enterTarget.setSelected(false);

                return;
            }

            // OK switches to the custom fields panel if it is not already showing, so the blank
            // required fields are visible.
            if(!allRequiredFilled) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(getString(R.string.err_fill_cfs)).setPositiveButton(R.string.btnOk,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!customFieldsToggle.isChecked()) {
                                    showCustomerFields();
                                }
                            }
                        });
                AlertDialog alertDialog = alert.create();
                Toaster.show(alertDialog);
                return;
            }

            // Each callback method runs canEnter again and enters only when it passes. onStart
            // passes null, so that check cannot hand control back to this callback.
            LocationCallback locationCallback = new LocationCallback() {
                @Override
                public void onLocationFound(@NonNull Location location) {
                    boolean canEnter = AppHelper.getWorkOrderStore().visitChecker.canEnter(
                            getCustomer(),
                            getActivity(),
                            this);
                    if(canEnter) {
                        enterShop();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    boolean canEnter = AppHelper.getWorkOrderStore().visitChecker.canEnter(
                            getCustomer(),
                            getActivity(),
                            this);
                    if(canEnter) {
                        enterShop();
                    }
                }

                @Override
                public void onStart() {
                    boolean canEnter = AppHelper.getWorkOrderStore().visitChecker.canEnter(
                            getCustomer(),
                            getActivity(),
                            null);
                    if(canEnter) {
                        enterShop();
                    }
                }
            };
            // When canEnter returns false, the flow stops here. locationCallback was handed to the
            // checker, and only its methods can still call enterShop for this press.
            if(!AppHelper.getWorkOrderStore().visitChecker.canEnter(
                    getCustomer(),
                    getActivity(),
                    locationCallback)) {
                return;
            }
            enterShop();
        }

        enterTarget.setSelected(false);
    }

    /**
     * TableRow.LayoutParams is a subclass of LinearLayout.LayoutParams. Wrap content with weight 1
     * lets the input take the width the label leaves in the row.
     */
    public LinearLayout.LayoutParams createFieldParams(){

        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

        params.setMargins(0,0,0,0);
        return params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customerId = getArguments().getInt("idcus");
        openedFromDashboard = getArguments().
                getBoolean("isOpenedfromCustomerDashboard", true);

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_buttom);

        customFields = new ArrayList<>();
        customFields = AppHelper.getSmsStore().getFieldsForCustomer(customerId);
        fieldValues = new ArrayList<>();
        requiredFlags = new ArrayList<>();
        enabledFlags = new ArrayList<>();
        AppHelper.getSettingsTable().reload();
        allowEditAll = AppConfig2.allowEditAllCustomFields;

        // Example: a field with stored value "abc" and allowEditAll off gets value "abc", its
        // definition's required cleared, and an enabled flag only if it is editable. A field with
        // no stored value and default "x" gets "x" and stays required.
        for(int i = 0; i < customFields.size(); i++) {
            requiredFlags.add(customFields.get(i).required);
            fieldValues.add(AppHelper.getCustomerFieldStore().
                    getValue(customFields.get(i).id, customerId));

            // With no stored value and no default, the entry stays null, which counts as blank for
            // the required checks.
            if(fieldValues.get(i) == null){
                if(customFields.get(i).defaultValue != null) {
                    fieldValues.set(i, customFields.get(i).defaultValue);
                }
            }else{
                // This changes the shared definition object, while requiredFlags has already
                // captured the old value. With allowEditAll, hasExtraFields makes save validation
                // use those captured flags.
                customFields.get(i).required = false;
                if(!allowEditAll) {
                    canSave = false;
                }else {
                    canSave = true;
                    hasExtraFields = true;
                }
            }

            // With allowEditAll the definition's enabled flag decides. Otherwise the field must
            // also be editable, so a non-editable field is disabled even when its enabled flag is
            // set.
            if(allowEditAll){
                enabledFlags.add(customFields.get(i).enabled);
            }
            else if(customFields.get(i).editable){
                enabledFlags.add(customFields.get(i).enabled);
            }
            else{
                enabledFlags.add(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View mainView = inflater.inflate(R.layout.customer_details, container, false);

        rootView = mainView;
        bindViews(mainView);

        // Limited mode hides phone ordering and extra points; a null check guards each button.
        if(AccessChecker.isLimitedMode()){
            if(orderByPhoneButton != null){
                orderByPhoneButton.setVisibility(View.GONE);
            }
            if(addExtraPointButton != null){
                addExtraPointButton.setVisibility(View.GONE);
            }
        }

        // In limited mode, a current id below zero also hides the enter-and-order button.
        if(AppHelper.getMapStore().getCurrentId() < 0 && AccessChecker.isLimitedMode()){
            enterAndOrderButton.setVisibility(View.GONE);
        }

        // Deleting is offered only in the detail view and only for a customer whose enabledFlag is
        // false.
        if(!getCustomer().enabledFlag && openedFromDashboard){

            deleteIcon.setVisibility(View.VISIBLE);

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.msg_delete));
                    builder.setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppHelper.getCrashReporter().logEvent( "delete customer"
                                    , "CustomerActivity"
                                    , getCustomer().counter + " - " + getCustomer().street);
                            // The customer's work orders and visits are removed before the
                            // customer row; full mode also removes its orders and field values.
                            // The host activity, which must be a CustomerDashboardActivity, is
                            // then told the counter.
                            AppHelper.getWorkOrderStore().deleteByCustomer(getCustomer().counter);
                            AppHelper.getVisitTable().deleteByCustomer(getCustomer().counter);
                            if(AccessChecker.isFullMode()) {
                                AppHelper.getReturnStore().deleteCustomerOrders(getCustomer().counter);
                                AppHelper.getCustomerFieldStore().deleteByCustomer(getCustomer().counter);
                            }
                            AppHelper.getCustomerTable().deleteCustomer(getCustomer().counter);

                            ((CustomerDashboardActivity)getActivity()).onCustomerDeleted(getCustomer().counter);
                        }
                    });

                    builder.setNegativeButton(R.string.btncancel, null);

                    Toaster.show(builder.create());
                }
            });
        }

        // Only the shown flag is written here; it is set once and left true.
        if(!AppHelper.getUserBoolean("isCustomer-Auto-order-showcase-shown", false)) {
            // set is shown flag
            AppHelper.putUserBoolean("isCustomer-Auto-order-showcase-shown", true);
        }


        return mainView;
    }

    private void noop(){

    }

    /**
     * The request code is not checked, so any result whose first entry is granted calls enterShop,
     * which checks the audio permission again. An empty result array, as from a cancelled request,
     * shows the settings snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            enterShop();
        } else {
            showPermissionSnackbar();
        }
    }

    /**
     * Clears the selected state left by early returns in onEnterClicked, then rebuilds the form
     * and buttons for the cached customer.
     */
    @Override
    public void onResume() {

       if(enterButton != null) {
           enterButton.setSelected(false);
       }
        if(enterAndOrderButton != null) {
           enterAndOrderButton.setSelected(false);
        }
        if(getCustomer() != null){
            setupButtons();
        }

        super.onResume();
    }

    /**
     * Runs before onResume, using rootView from onCreateView. It sets the two amount views from
     * discount and creditLimit, the same values showDetails uses.
     */
    @Override
    public void onStart() {

        if(getCustomer() != null) {
            TextView txtBalance = (TextView) rootView.findViewById(R.id.tvBalance);
            TextView txtCredit = (TextView) rootView.findViewById(R.id.tvRemainCredit);
            txtBalance.setText(AppUtils.formatDecimal(getCustomer().discount));
            txtCredit.setText(AppUtils.formatDecimal(getCustomer().creditLimit));
        }
        super.onStart();
    }

    /**
     * The stored value goes through Html.fromHtml, so markup in it is displayed formatted, and the
     * next edit writes back the plain text. A null or empty value becomes "", so this index never
     * stays null.
     */
    private EditText createTextBox(final CustomField field, final int index){
        EditText text = new EditText(getActivity());

        LinearLayout.LayoutParams params = createFieldParams();
        text.setLayoutParams(params);

        if(!TextUtils.isEmpty(fieldValues.get(index))){
            text.setText(Html.fromHtml(fieldValues.get(index).toString()));
        }else {
            fieldValues.set(index, "");
        }

        // The starting background uses only the definition's required flag. The watcher also
        // checks requiredFlags, so a field whose required flag onCreate cleared turns red once the
        // user empties it.
        if(field.required && text.getText().toString().trim().length() == 0) {
            text.setBackgroundResource(R.drawable.back_red_light);
        }else {
            text.setBackgroundResource(R.drawable.back_gray_2dp_radius);
        }

        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextColor(getActivity().getResources().getColor(R.color.tct));
        text.setPadding(AppUtils.dpToPx(10.0f,getContext()),
                AppUtils.dpToPx(10.0f,getContext()),
                AppUtils.dpToPx(10.0f,getContext()),
                AppUtils.dpToPx(10.0f,getContext()));

        final EditText editText = text;
        // Added after setText, so the initial text is not written back through this watcher.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fieldValues.set(index, s.toString());

                if(editText.getText().toString().trim().length() == 0 &&
                        (field.required || requiredFlags.get(index))) {
                    editText.setBackgroundResource(R.drawable.back_red_light);
                    editText.setError(getString(R.string.err_cfs_required_field));
                }
                else {
                    editText.setBackgroundResource(R.drawable.back_gray_2dp_radius);
                    editText.setError(null);
                }
            }
        });

        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus){

                    if(editText.getText().toString().trim().length() == 0 && (field.required || requiredFlags.get(index))) {
                        editText.setError(getString(R.string.err_cfs_required_field));
                    }else {
                        editText.setBackgroundResource(R.drawable.back_gray_2dp_radius);
                        editText.setError(null);
                    }
                    // Losing focus copies the text into fieldValues again, keeping the entry
                    // current even without an edit event.
                    fieldValues.set(index, editText.getText().toString());

                }
            }
        });

        // A disabled box still shows its value but cannot be edited; enabledFlags decides.
        if(!enabledFlags.get(index)){
            text.setEnabled(false);
        }

        AppHelper.applyFont(text);

        return text;
    }

    /**
     * Works like createTextBox, but sets the stored value as plain text, keeps the box to one line
     * and masks input. No font is applied to it.
     */
    private EditText createPasswordBox(final CustomField field, final int index){
        EditText text = new EditText(getActivity());

        LinearLayout.LayoutParams params = createFieldParams();
        text.setLayoutParams(params);
        text.setSingleLine();
        // TYPE_TEXT_VARIATION_PASSWORD is set with the text class. The transformation method does the
        // masking.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        text.setTextColor(getActivity().getResources().getColor(R.color.tct));

        if(!TextUtils.isEmpty(fieldValues.get(index))){
            text.setText(fieldValues.get(index).toString());
        }else {
            fieldValues.set(index, "");
        }

        if(field.required && text.getText().toString().trim().length() == 0) {
            text.setBackgroundResource(R.drawable.back_red_light);
        }else {
            text.setBackgroundResource(R.drawable.back_gray_2dp_radius);
        }

        text.setGravity(Gravity.CENTER_VERTICAL);
        final EditText editText = text;
        text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fieldValues.set(index, s.toString());

                if(editText.getText().toString().trim().length() == 0 &&
                        (field.required || requiredFlags.get(index))) {
                    editText.setBackgroundResource(R.drawable.back_red_light);
                    editText.setError(getString(R.string.err_cfs_required_field));
                }
                else {
                    editText.setError(null);
                    editText.setBackgroundResource(R.drawable.back_gray_2dp_radius);
                }
            }
        });

        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus){
                    if(editText.getText().toString().trim().length() == 0
                            && (field.required || requiredFlags.get(index))) {
                        editText.setBackgroundResource(R.drawable.back_red_light);
                        editText.setError(getString(R.string.err_cfs_required_field));
                    }else {
                        editText.setError(null);
                        editText.setBackgroundResource(R.drawable.back_gray_2dp_radius);
                    }

                    fieldValues.set(index, editText.getText().toString());
                }
            }
        });

        if(!enabledFlags.get(index)){
            text.setEnabled(false);
        }

        return text;
    }

    /**
     * Checks each RadioButton whose tag equals the stored value and unchecks the rest. A null
     * value checks none, and buttons sharing a code are checked together.
     */
    private void checkSelectedRadio(RadioGroup group, int position){
        View child;

        for(int i = 0; i < group.getChildCount(); i++){
            child = group.getChildAt(i);

            if(child instanceof RadioButton){
                if(child.getTag().equals(fieldValues.get(position))){
                    ((RadioButton)child).setChecked(true);
                }
                else{
                    ((RadioButton)child).setChecked(false);
                }
            }
        }
    }

    /**
     * Options come as "code=label" pairs joined by ";". For example "1=Yes;2=No" makes two buttons
     * tagged "1" and "2". Each pair must contain "=", or reading vals[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    private RadioGroup createRadioGroup(final CustomField field, final int index){
        final RadioGroup radioGroup =  new RadioGroup(getActivity());
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        radioGroup.setGravity(Gravity.LEFT);

        LinearLayout.LayoutParams params = createFieldParams();
        radioGroup.setLayoutParams(params);

        // A required group starts red even when a value is already chosen; the first click turns
        // it gray.
        if(field.required) {
            radioGroup.setBackgroundResource(R.drawable.back_red_light);
        }else {
            radioGroup.setBackgroundResource(R.drawable.back_gray_2dp_radius);
        }

        String radioOptions[] = field.options.split(";");
        RadioButton currentOption;

        for (int j = 0; j < radioOptions.length; j++){

            String vals[] = radioOptions[j].split("=");
            currentOption = new RadioButton(getActivity());
            currentOption.setChecked(false);

            if(!enabledFlags.get(index)){
                currentOption.setEnabled(false);
            }

            currentOption.setTag(vals[0].toString());
            currentOption.setText(vals[1].toString());

            RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);

            radioParams.setMargins((int)getResources().getDimension(R.dimen.tr_margin),
                    0,(int)getResources().getDimension(R.dimen.tr_margin),0);

            currentOption.setLayoutParams(radioParams);
            currentOption.setGravity(Gravity.RIGHT);
            currentOption.setTextColor(getActivity().getResources().getColor(R.color.tct));
            // A click stores the button's code, clears the red background and re-syncs every
            // button from fieldValues through checkSelectedRadio.
            currentOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fieldValues.set(index, "" + view.getTag().toString());
                    radioGroup.setBackgroundResource(R.drawable.back_gray_2dp_radius);
                    checkSelectedRadio(radioGroup, index);
                }
            });

            AppHelper.applyFont(currentOption);

            radioGroup.addView(currentOption);
        }



        return radioGroup;
    }

    /**
     * The input widget is inserted at child index 0 and the label is appended after it. A type
     * other than the five handled gives a row with only the label.
     */
    private View createFieldRow(final CustomField field, int index){
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);

        TableRow row = new TableRow(getActivity());
        row.setLayoutParams(params);
        row.setPadding(
                (int)getResources().getDimension(R.dimen.tr_padding_hor),
                (int)getResources().getDimension(R.dimen.tr_padding_ver),
                (int)getResources().getDimension(R.dimen.tr_padding_hor),
                (int)getResources().getDimension(R.dimen.tr_padding_ver));

        row.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        final int position = index;

        if(field.type.equals("textbox")){
            row.addView(createTextBox(field, position),0);
        }
        else if(field.type.equals("password")) {
            row.addView(createPasswordBox(field, position), 0);
        }
        else if(field.type.equals("radio")){
            RadioGroup radioGroup = createRadioGroup(field, position);
            checkSelectedRadio(radioGroup, position);
            row.addView(radioGroup,0);
            checkSelectedRadio(radioGroup, position);
        }
        else if(field.type.equals("checkbox")) {
            row.addView(createCheckBoxes(field, index), 0);
        }
        else if(field.type.equals("dropdown")){
            row.addView(createDropdown(field, index),0);
        }

        TextView fieldName = new TextView(getActivity());
        fieldName.setText(field.label);

        fieldName.setLayoutParams(params);
        fieldName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        fieldName.setPadding(
                (int)getResources().getDimension(R.dimen.tr_padding_hor),
                (int)getResources().getDimension(R.dimen.tr_padding_hor),
                (int)getResources().getDimension(R.dimen.tr_padding_hor),
                (int)getResources().getDimension(R.dimen.tr_padding_hor));

        fieldName.setBackgroundResource(R.drawable.back_btn_transparent);
        fieldName.setTextColor(getActivity().getResources().getColor(R.color.tct));
        // A hint that is not blank opens in a dialog. Returning false leaves the long press
        // unconsumed.
        fieldName.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(field.hint != null && field.hint.toString().trim().length() > 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(field.hint).setPositiveButton(getString(R.string.btnOk), null);
                    AlertDialog alertDialog = alert.create();
                    Toaster.show(alertDialog);
                }
                return false;
            }
        });

        AppHelper.applyFont(fieldName);
        row.addView(fieldName);

       return row;
    }

    /**
     * Makes a new TextView for every position without reusing the view passed in. getItem returns
     * null and getItemId returns 0, so the spinner is driven by position alone. Position 0 is the
     * placeholder.
     */
    private class DropdownAdapter extends BaseAdapter{

        Context context; ArrayList<String> items; boolean enabled;

        public DropdownAdapter(Context context, ArrayList<String> items, boolean enabled) {
            this.context = context;
            this.items = items;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int)context.getResources().getDimension(R.dimen.m10dp);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(context.getResources().getColor(R.color.tct));
            textView.setText(items.get(position));
            AppHelper.applyFont(textView);
            // createDropdown passes the field's required flag as "enabled", so only a required
            // dropdown highlights its placeholder in red.
            if(enabled) {
                if (position == 0) {
                    textView.setBackgroundResource(R.drawable.back_red_light);
                } else {
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
            }else {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }

            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent)
        {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            int padding = (int)context.getResources().getDimension(R.dimen.m10dp);
            textView.setPadding(padding ,padding ,padding ,padding);
            textView.setTextColor(context.getResources().getColor(R.color.tct));
            textView.setText(items.get(position));
            AppHelper.applyFont(textView);
            if(enabled) {
                if (position == 0) {
                    textView.setBackgroundResource(R.drawable.back_red_light);
                } else {
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
            }else {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
            return textView;
        }
    }

    /**
     * values starts with the placeholder, followed by each option's label. Spinner position p
     * greater than 0 therefore maps to options[p-1], whose code is what gets stored.
     */
    private Spinner createDropdown(final CustomField field, final int index){
        final Spinner dropDown = new Spinner(getActivity());

        final String options[] = field.options.split(";");
        final ArrayList<String> values = new ArrayList<>();
        values.add(getString(R.string.please_choose));

        for(int j = 0; j < options.length; j++){
            String val[] = options[j].split("=");
            values.add(val[1].toString());
        }

        final DropdownAdapter adapter = new DropdownAdapter(getActivity(), values, requiredFlags.get(index));

        dropDown.setAdapter(adapter);
        dropDown.setLayoutParams(createFieldParams());


        // Example: options "a=Red;b=Blue" with stored "b". j=0 does not match and sets
        // allRequiredFilled false; j=1 matches, selects position 2 and sets it true. A stored
        // value that matches no option leaves the flag false, whether or not the field is
        // required.
        if (!TextUtils.isEmpty(fieldValues.get(index))) {

            for (int j = 0; j < values.size() - 1; j++) {
                String val[] = options[j].split("=");
                if (val[0].equals(fieldValues.get(index).toString())) {
                    dropDown.setSelection(j + 1);
                    allRequiredFilled = true;
                    break;
                } else if (val[0].equals("\\r\\n" + fieldValues.get(index).toString())) {
                    dropDown.setSelection(j + 1);
                    allRequiredFilled = true;
                    break;
                }else{
                    allRequiredFilled = false;
                }
            }

        }


        dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The placeholder stores null for a required field, which the save check treats as
                // blank, and "" for an optional one.
                if(requiredFlags.get(index) && i == 0){
                    fieldValues.set(index, null);
                }
                else if(i == 0){
                    fieldValues.set(index, "");
                }
                else{
                    // This stores the code of the option shown at position i.
                    fieldValues.set(index, "" + options[i - 1].split("=")[0]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, a required field at the placeholder is reset to null.
                if(requiredFlags.get(index) && dropDown.getSelectedItemPosition() == 0){
                    fieldValues.set(index, null);
                }
            }
        });

        if(!enabledFlags.get(index)){
            dropDown.setEnabled(false);
        }

        return dropDown;
    }

    /**
     * Wraps an intent for the dashboard activity with EXTRA_FROM_MAPS set to true, using request
     * code 0 and no flags.
     */
    public static PendingIntent createLaunchIntent(Context context) {
        Intent notificationIntent = new Intent(context, CustomerDashboardActivity.class);
        notificationIntent.putExtra(EXTRA_FROM_MAPS, true);
        return PendingIntent.getActivity(context, 0, notificationIntent, 0);
    }

    /**
     * The argument keys must match the ones onCreate reads.
     */
    public static CustomerDetailFragment newInstance(int customerId,
                                                     boolean openedFromDashboard){
        CustomerDetailFragment fragment = new CustomerDetailFragment();
        Bundle args = new Bundle();
        args.putInt("idcus", customerId);
        args.putBoolean("isOpenedfromCustomerDashboard", openedFromDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before setupButtons or onStart use these fields. firstNameView is not bound here;
     * showDetails assigns it.
     */
    private void bindViews(View v){
        customFieldsTable = (TableLayout)v.findViewById(R.id.tl_add_view);
        customFieldsToggle = (ToggleButton)v.findViewById(R.id.btn_customer_cf);
        detailsToggle = (ToggleButton)v.findViewById(R.id.btn_customer_details);
        detailsTableLayout = (View)v.findViewById(R.id.customer_details_table_layout);
        enterButton = (AppCompatButton)v.findViewById(R.id.btnEnter);
        enterAndOrderButton = (AppCompatButton)v.findViewById(R.id.btnEnterAndOrder);
        scrollView = (ScrollView)v.findViewById(R.id.scrollView1);
        mapButton = (Button) v.findViewById(R.id.btn_map);
        accountNameView = (TextView)v.findViewById(R.id.txtCusNewAccName);
        deleteIcon = (ImageView) v.findViewById(R.id.iv_delete);
        orderByPhoneButton = (AppCompatButton) v.findViewById(R.id.btnOrderByPhone);
        addExtraPointButton = (Button) v.findViewById(R.id.btn_add_extra_point);

    }

    /**
     * With three fields the table gets a row, a divider, a row, a divider, a row, a transparent
     * spacer and the save button: seven children. With no fields, only the toggle's container is
     * hidden and the table is left as is.
     */
    private void populateFields(TableLayout layout){
        if(customFields.size() > 0){

            layout.removeAllViews();

            for(int i = 0; i < customFields.size(); i++){
                View row = createFieldRow(customFields.get(i), i);
                layout.addView(row);

                if(i < customFields.size() - 1){
                    layout.addView(createDivider());
                }
                else{
                    TableLayout.LayoutParams spaceParams = new TableLayout.LayoutParams(
                            1,
                            TableLayout.LayoutParams.MATCH_PARENT,
                            1.0f);

                    View space = new View(getActivity().getBaseContext());
                    space.setLayoutParams(spaceParams);
                    space.setBackgroundColor(Color.TRANSPARENT);
                    layout.addView(space);
                }

                // Here the definition's required flag decides, and onCreate cleared it for fields
                // that already had a stored value. This step can only set allRequiredFilled to
                // false.
                if(customFields.get(i).required &&
                        (fieldValues.get(i) == null || fieldValues.get(i).trim().equals(""))){
                    allRequiredFilled = false;
                }
            }

            Button saveButton = createSaveButton();
            layout.addView(saveButton);
        }else{
            ((View)customFieldsToggle.getParent().getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Example: a TableRow holding a RadioGroup is walked down to the RadioButtons, which are
     * disabled, while the row and the group stay enabled.
     */
    private void disableViews(ViewGroup parentGroup){
        for(int i = 0; i < parentGroup.getChildCount(); i++){
            View currentItem = parentGroup.getChildAt(i);

            // Containers other than spinners are walked recursively and left enabled. Leaf views
            // and spinners are disabled.
            if(!(currentItem instanceof Spinner) && (currentItem instanceof ViewGroup
                    || currentItem instanceof TableRow || currentItem instanceof LinearLayout)){
                disableViews((ViewGroup)currentItem);
            }else {
                currentItem.setEnabled(false);
            }
        }
    }

    /**
     * Every box writes to the same value at this index: "1" when checked and "0" when unchecked.
     * With several options, the box toggled last decides the stored value.
     */
    private LinearLayout createCheckBoxes(final CustomField field, final int index){
        LinearLayout checkBoxLayout = new LinearLayout(getActivity());

        LinearLayout.LayoutParams params = createFieldParams();
        checkBoxLayout.setLayoutParams(params);
        checkBoxLayout.setOrientation(LinearLayout.VERTICAL);
        checkBoxLayout.setPadding((int)getResources().getDimension(R.dimen.tr_padding_hor),
                (int)getResources().getDimension(R.dimen.tr_padding_hor),
                (int)getResources().getDimension(R.dimen.tr_padding_hor),
                (int)getResources().getDimension(R.dimen.tr_padding_hor));

        String options[] = field.options.split(";");

        for(int j = 0; j < options.length; j++){
            String vals[] = options[j].split("=");

            CheckBox currentBox = new CheckBox(getActivity());

            if(!enabledFlags.get(index)){
                currentBox.setEnabled(false);
            }

            // The box id is the option's code parsed as an integer, or 0 when the code is not a
            // number.
            currentBox.setId(AppUtils.parseIntOrZero(vals[0].toString()));
            currentBox.setText(vals[1].toString());
            currentBox.setTextColor(getActivity().getResources().getColor(R.color.tct));
            currentBox.setGravity(Gravity.RIGHT);

            currentBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        fieldValues.set(index, "1");
                    }
                    else{
                        fieldValues.set(index, "0");
                    }
                }
            });

            // The listener is already attached, so checking a box here fires it. A stored "5"
            // parses as nonzero, checks the box, and is rewritten as "1". A value that is not an
            // integer shows a toast once per box.
            if(!TextUtils.isEmpty(fieldValues.get(index))) {

                if (AppUtils.isInteger(fieldValues.get(index))) {
                    if (AppUtils.parseIntOrZero(fieldValues.get(index)) == 0) {
                        currentBox.setChecked(false);
                    } else {
                        currentBox.setChecked(true);
                    }
                } else {
                    Toaster.toast(getActivity(),
                            getString(R.string.custom_field_check_box_invalid),
                            0,
                            -1).show();
                }
            }

            AppHelper.applyFont(currentBox);

            checkBoxLayout.addView(currentBox);
        }

        return checkBoxLayout;
    }

}
