/*
 * Shows a dialog-style screen that lists the gift products of one offer, one row per product,
 * where the user enters and confirms a gift quantity for each row within an overall allowance.
 * onCreate reads the offer settings from the intent. loadGifts then fills parallel per-row lists
 * and builds each row with createRow. Confirming a row checks the entry against the allowance and
 * the stock, then updates totalAdded and the title. Editing a row reverses that and deletes the
 * row's stored child lines. The save button writes every row with a positive count through
 * saveGiftRow into the message store and returns idTag to the caller.
 */
package ptc.sfa.new1;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import welriDex.Toaster;
import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.Classes.ProductUnit;

public class ProductGiftActivity extends BaseActivity {

    /**
     * Parallel lists that share one index per row: products holds the item, counts the confirmed
     * quantity in row units, initialCounts the stock loaded at start, remainingCounts that stock
     * divided by the unit factor minus the count, and unitFactors the package size of the chosen
     * unit.
     */
    ArrayList<CartItem> products;
    ArrayList<Integer> counts;
    ArrayList<Integer> remainingCounts;
    ArrayList<Integer> initialCounts;
    ArrayList<Integer> unitFactors;

    int count;
    int unitId = 0;
    int giftId = 0;
    int offerId;
    int fromNum;
    int toNum;
    int forEachNum;
    int freeNum;
    int barcodeId;
    /**
     * Sum of counts confirmed on this screen. Confirm adds the entered value and edit subtracts it
     * again, so it stays equal to the confirmed counts added since loading.
     */
    int totalAdded;
    /**
     * Gift allowance taken from the intent. computeMaxGift lowers it by the counts already stored,
     * or replaces it with forAllGiftCount in forAll mode.
     */
    int maxGift = 0;
    /**
     * Parent key passed to the store. In forAll mode an empty value is replaced by idTag as text
     * when the first row is saved.
     */
    String parentProductId = "";
    boolean overSaleEnabled;
    boolean forAll = false;
    int forAllGiftCount = 0;
    int idTag = 0;
    /**
     * Set by saveAllGifts when any row fails. The save handler reads it right after that call.
     */
    private boolean saveFailed = false;

    CartItem currentProduct;

    LinearLayout rowContainer;

    ImageView saveButton, closeButton;
    TextView titleView;

    /**
     * Adds one gift line for the row to the message store and reports success unless the store
     * returns -1. Only line.divisible from the built OrderLine is passed on; the other values are
     * passed directly from the row.
     */
    private boolean saveGiftRow(int index) {

        CartItem product = products.get(index);

        OrderLine line = new OrderLine();
        line.discount = product.packSize;
        line.comment = "\u0627\u0634\u0627\u0646\u062a\u06cc\u0648\u0646";
        line.quantity = counts.get(index);
        line.sortOrder = product.id;
        line.unitPrice = product.price;
        line.countInPackage = unitFactors.get(index);
        line.discountRate = new BigDecimal(100);
        line.bonusCount = offerId;
        // A unitId of 0 means the intent gave no unit, so the product's own selected unit is used.
        line.divisible = unitId == 0 ? product.selectedIndex : unitId;
        line.discountPercent = new BigDecimal(0);

        // Once set here, parentProductId stays set for the rest of the rows and for later
        // deleteChildLines calls.
        if (forAll) {
            if (TextUtils.isEmpty(parentProductId)) {
                parentProductId = idTag + "";
            }
        }


        // The quantity is the count times the unit factor: 3 packs with a factor of 12 pass 36.
        // The amount is the count times the price: 3 at 1.50 gives 4.50.
        int res = AppHelper.getMessageStore().addLineWithSpecial(product,

                counts.get(index) * unitFactors.get(index),
                2,
                overSaleEnabled,
                line.divisible,
                unitFactors.get(index),
                product.packSize,
                product.name,
                offerId,
                0,
                new BigDecimal(100),
                new BigDecimal(counts.get(index)).multiply(product.price),
                "\u0627\u0634\u0627\u0646\u062a\u06cc\u0648\u0646",
                parentProductId,
                false

        );

        return res != -1;
    }

    // Moves the focus to the input of the row after the given one
    private void focusRow(int index) {
        // Callers skip this for the last row, so a child at index + 1 exists.
        focusFirstEditText((ViewGroup) rowContainer.getChildAt(index + 1));
    }

    /**
     * Inflates one row and tags its views with the row index. It works out the row's unit factor
     * and remaining stock, and wires the confirm, edit and keyboard handlers. All of these read
     * and write the per-row lists at that index.
     */
    private View createRow(final int index) {


        final View row = LayoutInflater.from(this).inflate(R.layout.product_gift_row, null);
        TextView name = (TextView) row.findViewById(R.id.tv_name);
        final EditText count = (EditText) row.findViewById(R.id.et_count);
        final ImageView confirm = (ImageView) row.findViewById(R.id.iv_save);
        final ImageView edit = (ImageView) row.findViewById(R.id.iv_edit);

        edit.setEnabled(false);
        edit.setTag(index);
        confirm.setTag(index);
        count.setTag(index);

        // A count already in the store shows the row as confirmed, with the input locked and only
        // edit enabled.
        if (counts.get(index) > 0) {
            count.setText("" + String.valueOf(counts.get(index)));
            count.setEnabled(false);
            confirm.setEnabled(false);
            edit.setEnabled(true);
            count.clearFocus();


        }

        ArrayList<ProductUnit> productUnits;
        productUnits = AppHelper.getUnitProductDao().getUnitsForProduct(products.get(index).id, products.get(index).packSize);

        String units = "";

        // Without a given unit the product's own unit is used; a factor of 0 counts as 1
        if (productUnits != null && productUnits.size() > 0) {
            for (int i = 0; i < productUnits.size(); i++) {

                if (unitId == 0) {
                    if (productUnits.get(i).idUnit == products.get(index).selectedIndex) {

                        units = " , " + getString(R.string.unit) + ": " + productUnits.get(i).unitName + "(" + productUnits.get(i).countInPackage + ")";
                        unitFactors.set(index, productUnits.get(i).countInPackage);

                        if (unitFactors.get(index) == 0) {
                            unitFactors.set(index, 1);
                        }
                        break;
                    }
                } else if (unitId != 0) {
                    if (productUnits.get(i).idUnit == unitId) {

                        units = " , " + getString(R.string.unit) + ": " + productUnits.get(i).unitName + "(" + productUnits.get(i).countInPackage + ")";
                        unitFactors.set(index, productUnits.get(i).countInPackage);

                        if (unitFactors.get(index) == 0) {
                            unitFactors.set(index, 1);
                        }
                        break;
                    }
                }
            }
        }


        // Captured as a final copy so the listeners below can reuse the same unit text.
        final String unitt = units;


        // Integer division turns stock into row units. For example, stock 50 with factor 12 gives
        // 4, and a stored count of 1 leaves 3.
        remainingCounts.set(index, (initialCounts.get(index) / unitFactors.get(index)) - counts.get(index)) ;

        setRowText(index, name, unitt);

        // The row is locked and the totals change only when both the allowance check and the stock
        // check pass.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateInput(index, count)) {
                    if (checkAvailable(index, count, unitFactors.get(index))) {

                        // The last row has no following row to focus.
                        if (index != products.size() - 1) {
                            focusRow(index);
                        }

                        confirm.setEnabled(false);
                        count.setEnabled(false);
                        edit.setEnabled(true);

                        name.setTextColor(getResources().getColor(R.color.tc));

                        counts.set(index, AppUtils.parseIntOrZero(count.getText().toString()));
                        totalAdded += AppUtils.parseIntOrZero(count.getText().toString());
                        // Recomputed from the initial stock rather than decremented, so confirming
                        // again after an edit does not subtract twice.
                        remainingCounts.set(index, (initialCounts.get(index) / unitFactors.get(index)) - AppUtils.parseIntOrZero(count.getText().toString()));
                        setRowText(index, name, unitt);

                        updateTitle();
                    }
                }
            }
        });

        // Reopens a confirmed row: it unlocks the input, selects the text and shows the keyboard.
        // The row must then be confirmed again before it counts.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirm.setEnabled(true);
                count.setEnabled(true);
                count.requestFocus();

                name.setTextColor(getResources().getColor(R.color.tct));
                count.setSelection(0, count.getText().toString().length());

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(count, 0);

                edit.setEnabled(false);

                // Runs while the field still holds the confirmed value, which keeps totalAdded in
                // step before resetRow zeroes the count.
                totalAdded -= AppUtils.parseIntOrZero(count.getText().toString());

                resetRow(index);
                setRowText(index, name, unitt);
                updateTitle();

            }
        });

        count.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // The Search or Done action, or an Enter key press, confirms the row. Returning
                // true stops further handling of the key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    confirm.performClick();
                    return true;
                }
                return false;

            }
        });

        return row;
    }

    /**
     * Clears the row's count, restores its remaining stock to the full amount in row units, and
     * deletes the stored child lines for this product, parent and unit.
     */
    private void resetRow(int index) {
        counts.set(index, 0);
        remainingCounts.set(index, (initialCounts.get(index) / unitFactors.get(index)));

        AppHelper.getMessageStore().deleteChildLines(products.get(index).id, parentProductId, unitId);
    }

    private void bindViews() {
        rowContainer = (LinearLayout) findViewById(R.id.ll);
        saveButton = (ImageView) findViewById(R.id.iv_save);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeButton = (ImageView) findViewById(R.id.iv_close);
    }

    /**
     * Fetches the products for giftId and builds one row per product. For each index the lists are
     * filled before createRow, because createRow reads them and sets the real unit factor in place
     * of the placeholder 1.
     */
    private void loadGifts() {
        products = AppHelper.getProductTable().searchProducts(giftId);

        counts = new ArrayList<>();
        remainingCounts = new ArrayList<>();
        unitFactors = new ArrayList<>();
        initialCounts = new ArrayList<>();

        if (products.size() > 0) {
            rowContainer.removeAllViews();

            for (int i = 0; i < products.size(); i++) {
                counts.add(AppHelper.getMessageStore().getPackageCount(products.get(i).id, offerId, unitId, parentProductId));
                // Remaining stock comes from the store and is copied as the initial value that
                // later remaining counts are computed from.
                remainingCounts.add(AppHelper.getMessageStore().sumStockMinusPending(products.get(i).id, products.get(i).getPackSizeValue(), true, AppHelper.getSession().computeChecksum().quantity));
                initialCounts.add(remainingCounts.get(i));
                unitFactors.add(1);

                rowContainer.addView(createRow(i));
            }
        }

        // Runs after every stored count is loaded, so the allowance accounts for all of them.
        computeMaxGift();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows with a count above zero make the save go ahead. With none, a message
                // is shown and the screen closes as cancelled.
                int total = 0;
                for (int i = 0; i < counts.size(); i++) {
                    total += counts.get(i);
                }
                if (total > 0) {
                    saveAllGifts();
                    // A failed row keeps the dialog open without a result, though rows that were
                    // saved stay in the store.
                    if (saveFailed) {
                        Toaster.makeText(getBaseContext(), getString(R.string.t_error), 0, -1).show();
                        return;
                    }

                    Intent res = new Intent();
                    // Returns the tag so the caller can match these gift lines to the parent.
                    res.putExtra("idtag", idTag);

                    setResult(RESULT_OK, res);
                    finish();
                } else {
                    Toaster.makeText(getBaseContext(), getString(R.string.t_err_no_gifts_added), 0, -1).show();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void updateTitle() {
        // Shows the allowance still free: for example, maxGift 10 with totalAdded 4 shows 6 after
        // the fixed label.
        titleView.setText("\u062d\u062f\u0627\u06a9\u062b\u0631 \u0627\u0634\u0627\u0646\u062a\u06cc\u0648\u0646: " + String.valueOf(maxGift - totalAdded));
    }

    // Counts already loaded for the rows are taken off the allowance, unless a fixed count applies to all
    private void computeMaxGift() {
        int total = 0;
        if (forAll == false) {
            for (int i = 0; i < counts.size(); i++) {
                total += counts.get(i);
            }
            // For example, an allowance of 10 with stored counts 2 and 3 leaves 5. A second call
            // would subtract again.
            maxGift -= total;
        } else {
            maxGift = forAllGiftCount;
        }

        titleView.setText("\u062d\u062f\u0627\u06a9\u062b\u0631 \u0627\u0634\u0627\u0646\u062a\u06cc\u0648\u0646: " + maxGift);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_gift_activity);

        // Widens the dialog-styled window to the full screen width.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().getAttributes().windowAnimations = R.style.dialogfrominside;
        // Touches outside the window do not close it, so leaving goes through the save or close
        // buttons.
        setFinishOnTouchOutside(false);

        bindViews();

        forAll = getIntent().getBooleanExtra("isforall", false);

        if (forAll) {
            // The gift count and tag are read only in forAll mode; otherwise both stay 0.
            forAllGiftCount = getIntent().getExtras().getInt("giftcount", 0);
            idTag = getIntent().getExtras().getInt("idtag", 0);
        }

        giftId = getIntent().getIntExtra("idgift", 0);
        count = getIntent().getExtras().getInt("count");
        fromNum = getIntent().getExtras().getInt("fromnum");
        toNum = getIntent().getExtras().getInt("tonum");
        freeNum = getIntent().getExtras().getInt("freenum");
        forEachNum = getIntent().getExtras().getInt("foreach");
        unitId = getIntent().getExtras().getInt("idUnit");
        offerId = getIntent().getIntExtra("idoffer", 0);
        barcodeId = getIntent().getIntExtra("idbarcode", 0);
        maxGift = getIntent().getIntExtra("maxgift", 0);
        parentProductId = getIntent().getStringExtra("idproductparent");
        overSaleEnabled = getIntent().getBooleanExtra("isenableoversale",false);

        // Without a gift id there is nothing to list, so the screen finishes as cancelled.
        if (giftId == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }

        loadGifts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds an always-shown action item with id 1111 and a done icon.
        menu.add(0, 1111, 10, "ok").setIcon(R.drawable.ic_done_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Saves every row with a positive count and deletes the stored lines of rows at zero. A
     * failing row sets saveFailed, but the loop still goes through all the remaining rows.
     */
    public void saveAllGifts() {

        saveFailed = false;
        for (int i = 0; i < counts.size(); i++) {
            if (counts.get(i) > 0) {
                if (!saveGiftRow(i)) {
                    saveFailed = true;
                }
            } else {
                AppHelper.getMessageStore().deleteChildLines(products.get(i).id, parentProductId, unitId);
            }
        }


    }

    /**
     * Searches depth first. Each EditText found requests focus and the keyboard in turn, so with
     * several, the last one found keeps the focus.
     */
    private void focusFirstEditText(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View innerView = vg.getChildAt(i);
            if (innerView instanceof ViewGroup) {
                focusFirstEditText((ViewGroup) innerView);
            } else if (innerView instanceof EditText) {
                EditText et = (EditText) innerView;
                et.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(et, 0);
            }
        }
    }

    private void setRowText(final int index, TextView name, String unitt) {

        // Row label: the product description, the stock label, the remaining count in row units,
        // and the unit text.
        name.setText(products.get(index).description +
                " , " + getString(R.string.mojudi) +
                ": " + String.valueOf(remainingCounts.get(index)) + unitt);
    }

    /**
     * Rejects empty and non-integer input first, so parseInt below only sees integers. It then
     * checks the allowance: totalAdded 4 plus an entry of 3 against maxGift 6 gives 7 and is
     * refused.
     */
    private boolean validateInput(int index, EditText count) {

        if (count.getText().toString().trim().length() == 0) {
            Toaster.makeText(getBaseContext(), getString(R.string.must_enter_number), 0, -1).show();
            count.requestFocus();
            return false;
        } else if (!AppUtils.isInteger(count.getText().toString())) {
            Toaster.makeText(getBaseContext(), getString(R.string.must_enter_number), 0, -1).show();
            count.requestFocus();
            return false;
        }else if (totalAdded + Integer.parseInt(count.getText().toString()) > maxGift) {
            Toaster.makeText(getBaseContext(), getString(R.string.t_err_gift_max_count), 0, -1).show();
            count.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * With over-sale enabled any count passes. Otherwise the product's priority value is divided
     * by the unit factor with integer division, so 25 with factor 12 allows 2, and an entry of 3
     * is refused.
     */
    private boolean checkAvailable(int index, EditText count, int ufact) {

        boolean res = true;

        if (overSaleEnabled) {
            return res;
        }

        int cntValue = AppUtils.parseIntOrZero(count.getText().toString());
        int maxValue = products.get(index).getPriorityValue() / ufact;

        if (cntValue > maxValue) {
            Toaster.makeText(getBaseContext(),getString(R.string.offer_err_count_is_more_than_available),0,-1).show();
            res = false;
            count.requestFocus();
        }
        return res;
    }


}
