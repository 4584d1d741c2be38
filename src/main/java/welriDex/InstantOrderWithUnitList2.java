/*
 * Shows one product for a quick order and lets the user type a quantity for each of its units,
 * then writes those quantities into the temporary order table. The product comes from the
 * "product" or "idProduct" extra at start, or later from the search screen's result, and each time
 * showProduct rebuilds the unit rows together with the paired lists units and unitFields. accept
 * reads the fields back by the same index, skips unchanged counts, and adds or updates one line
 * per changed unit. Any error keeps the screen open with a toast; otherwise the screen returns
 * RESULT_OK.
 */
package welriDex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.ProductSearch;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.NameValuePair2;
import ptc.sfa.new1.Classes.ProductUnit;
import ptc.sfa.new1.Classes.RequestType;

/**
 * Quick order with units: one product (picked through the search text, or passed as "product"
 * / "idProduct") with its stock, last order count, consumer price, min/max order and one row per
 * unit (unit name, price, quantity in that unit). Accept stores the typed quantities as basket
 * lines of their units and closes with RESULT_OK.
 */
public class InstantOrderWithUnitList2 extends BaseActivity {

    /**
     * Request code that ties the search screen's result back to onActivityResult.
     */
    static final int REQUEST_SEARCH = 1011;

    public TextView txtsearch;
    public TextView txtname;
    public PTCAvailableNumTextView txtmojodi;
    public TextView txtLastOrderCount;
    public TextView txtConsumerPrice;
    public TextView txtProf;
    public LinearLayout ll;
    public CardView lnunit;
    public LinearLayout rootLayer;
    public FloatingActionButton ivAccept;
    public TextView tvMaxOrder;
    public TextView tvMinOrder;
    public TableRow trMinMan;

    protected CartItem product;
    /**
     * Passed in as "set"; when present it decides the order type and whether lines are stored as
     * returns.
     */
    protected PendingOrder orderSet;
    /**
     * Paired lists: unitFields.get(i) is the quantity field for units.get(i), and showProduct
     * fills both together because accept relies on that pairing.
     */
    protected final ArrayList<ProductUnit> units = new ArrayList<>();
    protected final ArrayList<EditText> unitFields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instant_order_with_unit_list);
        bindViews();

        orderSet = (PendingOrder) getIntent().getSerializableExtra("set");
        product = (CartItem) getIntent().getSerializableExtra("product");
        // idProduct is only looked up when no product object was passed.
        if (product == null && getIntent().hasExtra("idProduct")) {
            product = AppHelper.getProductTable().getProductById(getIntent().getIntExtra("idProduct", 0));
        }

        txtsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search = new Intent(InstantOrderWithUnitList2.this, ProductSearch.class);
                search.putExtra("filterOrders", "");
                startActivityForResult(search, REQUEST_SEARCH);
            }
        });
        ivAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        showProduct();
    }

    /** Binds the screen's views into the fields. */
    protected void bindViews() {
        new InstantOrderWithUnitList2_ViewBinding(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search that returns an "id" replaces the product, after which the rows
        // are rebuilt.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null && data.hasExtra("id")) {
            product = AppHelper.getProductTable().getProductById(data.getIntExtra("id", 0));
            showProduct();
        }
    }

    protected RequestType orderType() {
        // Falls back to RequestType.Request when there is no order set or it has no data.
        return orderSet != null && orderSet.data != null ? orderSet.getOrderType() : RequestType.Request;
    }

    protected void showProduct() {
        // Clears old rows and both lists first so a newly picked product never mixes with the
        // previous product's units.
        ll.removeAllViews();
        units.clear();
        unitFields.clear();
        if (product == null) {
            lnunit.setVisibility(View.GONE);
            return;
        }
        lnunit.setVisibility(View.VISIBLE);
        txtname.setText(product.name);
        txtmojodi.item = null;
        txtmojodi.showPrefix = true;
        txtmojodi.setMyText(String.valueOf(product.getPriorityValue()));
        txtLastOrderCount.setText(String.valueOf(product.lastCustomerOrderCount));
        txtConsumerPrice.setText(product.grossTotal != null ? AppUtils.formatDecimal(product.grossTotal) : "");
        txtProf.setText(product.proof != null ? product.proof : "");
        int min = AppHelper.getProductTable().getMinOrder(product.id);
        int max = AppHelper.getProductTable().getMaxOrder(product.id);
        // The min/max row shows only when at least one limit is positive.
        trMinMan.setVisibility(min > 0 || max > 0 ? View.VISIBLE : View.GONE);
        tvMinOrder.setText(String.valueOf(min));
        tvMaxOrder.setText(String.valueOf(max));

        units.addAll(AppHelper.getUnitProductDao().getUnitsForProduct(product.id, product.getPackSizeValue()));
        LayoutInflater inflater = LayoutInflater.from(this);
        for (ProductUnit unit : units) {
            View row = inflater.inflate(R.layout.unit_row, ll, false);
            ((TextView) row.findViewById(R.id.tvUnitName)).setText(unit.getDisplayName());
            ((TextView) row.findViewById(R.id.tvUnitPrice)).setText(
                    unit.getPrice() != null ? AppUtils.formatDecimal(unit.getPrice()) : "");
            EditText count = (EditText) row.findViewById(R.id.etUnitCount);
            // The unit's current quantity is prefilled (blank when zero), and accept compares
            // against it to skip units the user left alone.
            count.setText(unit.getQuantity() > 0 ? String.valueOf(unit.getQuantity()) : "");
            unitFields.add(count);
            ll.addView(row);
        }
    }

    /** Stores each unit's typed quantity (in pieces: count x units in the package). */
    protected void accept() {
        if (product == null) {
            finish();
            return;
        }
        // The order set's checked flag marks every line written in this pass as a return.
        boolean isReturn = orderSet != null && orderSet.checked;
        StringBuilder errors = new StringBuilder();
        for (int i = 0; i < units.size(); i++) {
            ProductUnit unit = units.get(i);
            String text = unitFields.get(i).getText().toString().trim();
            // Empty text is allowed; any other non-integer text adds an error and skips that unit
            // while the loop goes on.
            if (!AppUtils.isInteger(text) && !text.isEmpty()) {
                errors.append(getString(R.string.must_enter_number)).append('\n');
                continue;
            }
            int count = AppUtils.parseIntOrZero(text);
            // Units whose count equals the prefilled quantity are not written again.
            if (count == unit.getQuantity())
                continue;
            // Quantity is stored in pieces: 3 packages of a unit holding 12 gives 36, while a
            // count in package of zero or less counts as 1, so 3 stays 3.
            int perPackage = unit.getCountInPackage() > 0 ? unit.getCountInPackage() : 1;
            int result = AppHelper.getTempOrderTable().addOrUpdateLine(product, count * perPackage,
                    orderType().getCode(), false, unit.getIdUnit(), perPackage, product.getPackSizeValue(),
                    product.name, 0, 0, BigDecimal.ZERO,
                    unit.getPrice() != null ? unit.getPrice() : product.price, "", isReturn);
            // A result of -1 copies the table's entries into the error text.
            if (result == -1) {
                for (NameValuePair2 entry : AppHelper.getTempOrderTable().entries) {
                    errors.append(entry.name).append('\n');
                }
            }
        }
        // Any error keeps the screen open; lines already written for other units in this pass are
        // not rolled back here.
        if (errors.length() > 0) {
            Toast.makeText(this, errors.toString().trim(), Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
