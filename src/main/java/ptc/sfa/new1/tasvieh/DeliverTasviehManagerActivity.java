/*
 * Builds a form with one table row per payment type. Each row has a label, a count field and a
 * price field. On accept, the entries are packed into JSON together with the session's company and
 * user ids and handed to the launcher activity of the "ptc.barcode" package. Payment codes come
 * from the invoice store. buildPaymentLabels keeps only the codes it can label, which holds
 * paymentTypes, paymentLabels, labelViews, countFields and priceFields at the same index per row.
 * onCreate must set up the toolbar, then the table, then the fields. The menu also offers a
 * confirmed reset of the fields and the QR image, a switch to DeliverTasviehClientActivity, and
 * help.
 */
package ptc.sfa.new1.tasvieh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import welriDex.Toaster;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AmountFormatWatcher;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;

public class DeliverTasviehManagerActivity extends BaseActivity {

    TextView toolbarTitle;
    /**
     * One display label per kept payment code, at the same index as paymentTypes.
     */
    ArrayList<String> paymentLabels;
    TableLayout itemsTable;
    /**
     * labelViews, countFields and priceFields are filled together by addItemRows, so index i in
     * each list belongs to row i.
     */
    ArrayList<TextView> labelViews;
    ArrayList<EditText> countFields;
    ArrayList<EditText> priceFields;
    /**
     * Holds the raw payment codes, later narrowed by buildPaymentLabels. Each code becomes a JSON
     * key prefix on accept.
     */
    ArrayList<String> paymentTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deliver_tasvieh_manager_activity);
        initToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // initTable must come first because addItemRows, called from initFields, clears and fills
        // itemsTable.
        initTable();
        initFields();
    }

    /**
     * Styles the three views already stored at position, sets their ids and focus chain, and wraps
     * them in one TableRow.
     */
    private View createItemRow(int position) {

        TableRow row = new TableRow(getBaseContext());

        TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

        row.setLayoutParams(rowLayoutParams);
        row.setPadding(0, (int) getResources().getDimension(R.dimen.m2p5dp), 0, (int) getResources().getDimension(R.dimen.m2p5dp));
        row.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        // Count fields get ids 100 plus position and price fields get 200 plus position. The focus
        // chain below depends on these ids.
        countFields.get(position).setId(position + 100);
        priceFields.get(position).setId(position + 200);

        countFields.get(position).setBackgroundResource(R.drawable.gradient_box);
        priceFields.get(position).setBackgroundResource(R.drawable.gradient_box);

        countFields.get(position).setTextColor(getResources().getColor(R.color.tct));
        priceFields.get(position).setTextColor(getResources().getColor(R.color.tct));
        labelViews.get(position).setTextColor(getResources().getColor(R.color.tct));

        countFields.get(position).setHintTextColor(Color.parseColor("#55000000"));
        priceFields.get(position).setHintTextColor(Color.parseColor("#55000000"));

        countFields.get(position).setHint(R.string.count);
        priceFields.get(position).setHint(R.string.price);

        // set the cursor drawable through the private TextView field
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(countFields.get(position), R.drawable.text_cursor_drawable);
            f.set(priceFields.get(position), R.drawable.text_cursor_drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The phone input class brings up a numeric keypad for both fields.
        countFields.get(position).setInputType(InputType.TYPE_CLASS_PHONE);
        priceFields.get(position).setInputType(InputType.TYPE_CLASS_PHONE);

        countFields.get(position).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        priceFields.get(position).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // The zero width with weight 2 here and weight 1 for the count gives the price field two
        // thirds of the space left after the wrap-content label.
        TableRow.LayoutParams priceLP = new TableRow.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 2);
        int paddingHor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int paddingVer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        priceFields.get(position).setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        labelViews.get(position).setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        countFields.get(position).setPadding(paddingHor, paddingVer, paddingHor, paddingVer);


        priceFields.get(position).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        countFields.get(position).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        labelViews.get(position).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        priceFields.get(position).setSingleLine(true);
        countFields.get(position).setSingleLine(true);

        // Only the count field is limited to 5 characters. The price field has no length limit.
        InputFilter[] filters = {new InputFilter.LengthFilter(5)};
        countFields.get(position).setFilters(filters);


        priceFields.get(position).setLayoutParams(priceLP);

        TableRow.LayoutParams countLP = new TableRow.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1);
        countLP.setMargins((int) getResources().getDimension(R.dimen.tr_padding_hor), 0, (int) getResources().getDimension(R.dimen.tr_padding_hor), 0);

        countFields.get(position).setLayoutParams(countLP);

        TableRow.LayoutParams labelLP = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);

        labelViews.get(position).setLayoutParams(labelLP);
        labelViews.get(position).setText(paymentLabels.get(position));


        // The accept path strips "," from the price text before sending it.
        priceFields.get(position).addTextChangedListener(new AmountFormatWatcher());

        // Both branches build the same focus order: count, then the price in the same row, then
        // the next row's count (count id + 1). The last price wraps back to id 100, the first
        // count. With 3 rows the order is 100→200→101→201→102→202→100. Only the order in which
        // views are added differs: in right-to-left languages the label is added last.
        if (AppHelper.isRtlLanguage()) {
            countFields.get(position).setNextFocusDownId((int) priceFields.get(position).getId());
            if (position < paymentLabels.size() - 1)
                priceFields.get(position).setNextFocusDownId((int) countFields.get(position).getId() + 1);
            else
                priceFields.get(position).setNextFocusDownId(100);

            row.addView(countFields.get(position));
            row.addView(priceFields.get(position));
            row.addView(labelViews.get(position));
        } else {
            countFields.get(position).setNextFocusDownId((int) priceFields.get(position).getId());
            if (position < paymentLabels.size() - 1)
                priceFields.get(position).setNextFocusDownId((int) countFields.get(position).getId() + 1);
            else
                priceFields.get(position).setNextFocusDownId(100);

            row.addView(labelViews.get(position));
            row.addView(countFields.get(position));
            row.addView(priceFields.get(position));
        }

        return row;
    }

    private void initTable() {
        itemsTable = findViewById(R.id.tl_items);
    }

    /**
     * For each code, at most one branch matches, because the codes differ. A matched code makes
     * labels longer than types, so the code is kept. Unknown codes are dropped from both lists.
     * For example, ["csh","xyz","chk"] gives labels [cash, cheque] and narrows paymentTypes to
     * ["csh","chk"]. The field is replaced as a side effect, so this must run after paymentTypes
     * is loaded.
     */
    private ArrayList<String> buildPaymentLabels() {

        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();

        // map short and long payment type codes to their display labels
        for (int i = 0; i < paymentTypes.size(); i++) {
            if (paymentTypes.get(i).equals("chk") || paymentTypes.get(i).equals("cheque"))
                labels.add(getString(R.string.cheque));
            if (paymentTypes.get(i).equals("csh") || paymentTypes.get(i).equals("cash"))
                labels.add(getString(R.string.cash));
            if (paymentTypes.get(i).equals("rmt") || paymentTypes.get(i).equals("remittance"))
                labels.add(getString(R.string.pay_rmt));
            if (paymentTypes.get(i).equals("pos"))
                labels.add(getString(R.string.pos));
            if (paymentTypes.get(i).equals("dsc") || paymentTypes.get(i).equals("discount"))
                labels.add(getString(R.string.discount));
            if (labels.size() > types.size())
                types.add(paymentTypes.get(i));
        }
        paymentTypes = types;
        return labels;
    }

    private void initFields() {

        paymentTypes = AppHelper.getInvoiceStore().getPaymentTypes();
        paymentLabels = buildPaymentLabels();

        // buildPaymentLabels never returns null and is empty when no code is recognised. In that
        // case the finish is delayed by 300 ms, and the rest of initFields still runs and builds
        // zero rows.
        if (paymentLabels == null || paymentLabels.size() == 0) {
            Toaster.makeText(getBaseContext(), getString(R.string.t_err_empty_payment_types), 0, -1).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
        }

        // New lists are created here because addItemRows appends to them and createItemRow indexes
        // them by row number.
        labelViews = new ArrayList<>();
        countFields = new ArrayList<>();
        priceFields = new ArrayList<>();

        addItemRows();

        // Fonts are applied after the rows are added so that the new views are included.
        AppHelper.applyFontToGroup((ViewGroup) findViewById(R.id.root_layer));
    }

    /**
     * Creates the three views for row i before createItemRow(i) reads them by that index.
     */
    private void addItemRows() {
        itemsTable.removeAllViews();

        for (int i = 0; i < paymentLabels.size(); i++) {
            labelViews.add(new TextView(getBaseContext()));
            priceFields.add(new EditText(getBaseContext()));
            countFields.add(new EditText(getBaseContext()));
            itemsTable.addView(createItemRow(i));
        }
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbarTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarTitle.setText(R.string.title_delivery_get);

        AppHelper.applyFontToView(toolbarTitle);

        setSupportActionBar(toolbar);
    }

    /**
     * Only rows with a non-blank count are checked, and their price must pass AppUtils.isDecimal.
     * The first failure shows a toast and returns false. Rows with an empty count pass whatever
     * their price is.
     */
    private boolean validatePrices() {
        for (int i = 0; i < paymentLabels.size(); i++) {
            if (!TextUtils.isEmpty(countFields.get(i).getText().toString().trim()))
                if (!AppUtils.isDecimal(priceFields.get(i).getText().toString())) {
                    Toaster.makeText(getBaseContext(), getString(R.string.t_tas_price_correct), 0, -1).show();
                    return false;
                }
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids: 1111 accept, 0 switch screen, 1110 reset, 1119 help. The order values 0, 30, 40 and
        // 10000 place help, reset, switch and accept in that order.
        menu.add(Menu.NONE, 1111, 10000, R.string.accept).setIcon(R.drawable.ic_done_24dp_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, 0, 40, getString(R.string.title_delivery_give)).setIcon(R.drawable.ic_autorenew_24dp_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, 1110, 30, getString(R.string.menu_reset)).setIcon(R.drawable.ic_refresh_24dp_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, 1119, 0, getString(R.string.Help)).setIcon(R.drawable.ic_help_24dp_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Opens the client screen and closes this one.
            case 0:
                startActivity(new Intent(this, DeliverTasviehClientActivity.class));
                this.finish();
                break;

            case 1111:
                if (validatePrices()) {
                    // Hides the keyboard before the JSON is built and handed to the other app.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    JSONObject jsonDeliveryOrder = new JSONObject();

                    String price;
                    try {
                        for (int i = 0; i < paymentLabels.size(); i++) {
                            // a discount is no money handed over: the salesman's summary leaves it out too
                            if (paymentTypes.get(i).equals("dsc") || paymentTypes.get(i).equals("discount"))
                                continue;
                            // The count is stored as an int under "<code>-amount". The price is
                            // stored as a string under "<code>-price", with commas removed, or "0"
                            // when empty. For example, code "csh" with count "3" and price "1,500"
                            // gives "csh-amount": 3 and "csh-price": "1500".
                            jsonDeliveryOrder.put(paymentTypes.get(i) + "-amount", AppUtils.parseIntOrZero(countFields.get(i).getText().toString()));

                            if (!TextUtils.isEmpty(priceFields.get(i).getText().toString()))
                                price = priceFields.get(i).getText().toString().replaceAll(",", "");
                            else
                                price = "0";

                            jsonDeliveryOrder.put(paymentTypes.get(i) + "-price", price);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    submitDelivery(jsonDeliveryOrder);
                }
                break;

            case 1110:
                // There is data to clear if any count or price field is non-blank or the QR
                // ImageView holds a bitmap.
                boolean dataExist = false;

                for (int i = 0; i < countFields.size(); i++) {
                    if (!TextUtils.isEmpty(countFields.get(i).getText().toString().trim()) ||
                            !TextUtils.isEmpty(priceFields.get(i).getText().toString().trim()))
                        dataExist = true;
                }

                if (!dataExist) {
                    // A missing drawable or one that is not a BitmapDrawable throws here. The
                    // catch leaves dataExist false in that case.
                    try {
                        Drawable selectedDrawable = ((ImageView) findViewById(R.id.img_result_qr)).getDrawable();
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) selectedDrawable;
                        Bitmap selectedBitmap = bitmapDrawable.getBitmap();
                        if (selectedBitmap != null)
                            dataExist = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // No dialog appears when there is nothing to clear.
                if (dataExist)
                    Toaster.showDialog(new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.msg_reset_fields))
                            .setNegativeButton(R.string.btnno, null)
                            .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // On yes, every field and the QR image are cleared and focus
                                    // returns to the first count field.
                                    for (int i = 0; i < countFields.size(); i++) {
                                        countFields.get(i).setText("");
                                        priceFields.get(i).setText("");
                                    }

                                    ImageView resultImage = findViewById(R.id.img_result_qr);
                                    resultImage.setImageBitmap(null);
                                    countFields.get(0).requestFocus();
                                }
                            }).create());
                break;

            case android.R.id.home:
                finish();
                break;

            case 1119:
                // Type 1 is this screen's help. The past-tasvieh list passes type 0.
                startActivity(new Intent(this, TasviehHelpActivity.class).putExtra("type", 1));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false and shows a toast when the package has no launch intent. Otherwise it sends
     * the JSON as a string under "json", with "type" 1, and returns true.
     */
    public static boolean launchPackageWithJson(Context context, String packageName, JSONObject jsonObject) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (i == null) {
            // the target app is not installed
            Toaster.makeText(context, context.getString(R.string.t_err_qr_generator_not_installed), 0, -1).show();
            return false;
        }
        i.putExtra("json", jsonObject.toString());
        i.putExtra("type", 1);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from the base context that submitDelivery
        // passes, which is not an activity.
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
        return true;
    }

    /**
     * The font is reapplied after the text changes.
     */
    @Override
    public void setTitle(@StringRes int titleId) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(titleId);
            AppHelper.applyFontToView(toolbarTitle);
        }
    }

    void setToolbarTitle(String title) {
        if (toolbarTitle != null) toolbarTitle.setText(title);
    }

    /**
     * Wraps the items under "items" next to "com-id" and "user-delivered" (the user id run through
     * AppUtils.parseIntOrZero). The launch result is ignored, and this screen stays open.
     */
    private void submitDelivery(JSONObject jsonDeliveryOrder) {
        JSONObject jsonResult = new JSONObject();

        try {
            jsonResult.put("com-id", AppHelper.getSessionStore().getCompanyId());
            jsonResult.put("user-delivered", AppUtils.parseIntOrZero(AppHelper.getSessionStore().getUserId()));
            jsonResult.put("items", jsonDeliveryOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        launchPackageWithJson(getBaseContext(), "ptc.barcode", jsonResult);
    }
}
