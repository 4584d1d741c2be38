/*
 * Shows the barcodes of one product with their stock in the order's warehouse and lets a quantity
 * be set per barcode. onCreate reads the product, pending order set and grid position from the
 * intent, sets up the list and search box, and loads every barcode; each search edit reloads.
 * Binding a row reads how much of that barcode is already in the temporary order table and wires
 * three quantity controllers. Each change sets the result to the grid position, and back does the
 * same, so the caller refreshes that card.
 */
package ptc.sfa.new1;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.BarcodeItem;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.OfferListClickListener;
import ptc.sfa.new1.Classes.RequestType;
import ptc.sfa.new1.Classes.VatDisplayController;

import welriDex.PTCAvailableNumTextView;
import welriDex.PendingOrder;

/**
 * The barcodes (sizes/colours) of one product with their stock in the order's warehouse: a
 * quantity is entered per barcode (+ / - or typed) and each barcode's offers can be opened.
 * Started by BarcodeListLauncher for request 1500; the result code is the grid position of the
 * product, so the grid refreshes that card.
 */
public class BarcodeList extends BaseActivity {

    /**
     * Comes from the "product" extra. load skips the query when it is null, so rows, which read
     * it, only exist when it is set.
     */
    private CartItem product;
    private PendingOrder orderSet;
    /**
     * Comes from the "position" extra, -1 when absent; it is returned as the result code.
     */
    private int position;
    private final ArrayList<BarcodeItem> barcodes = new ArrayList<>();
    private BarcodeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_list);
        product = (CartItem) getIntent().getSerializableExtra("product");
        orderSet = (PendingOrder) getIntent().getSerializableExtra("set");
        position = getIntent().getIntExtra("position", -1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(product != null ? product.name : "");
        }

        RecyclerView list = (RecyclerView) findViewById(R.id.rvBarcodes);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before load first runs, since load notifies it.
        adapter = new BarcodeAdapter();
        list.setAdapter(adapter);

        EditText search = (EditText) findViewById(R.id.etBarcodeSearch);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                load(s.toString());
            }
        });
        load("");
    }

    /**
     * The warehouse id for the stock query, read from orderSet.data.quantity; 0 when there is no
     * order set or data.
     */
    private int warehouseId() {
        return orderSet != null && orderSet.data != null ? orderSet.data.quantity : 0;
    }

    /**
     * Falls back to RequestType.Request when the order set or its data is missing, so basket sums
     * then use that type's code.
     */
    private RequestType orderType() {
        return orderSet != null && orderSet.data != null ? orderSet.getOrderType() : RequestType.Request;
    }

    /** Barcodes of the product whose name holds the text ("" for all). */
    private void load(String text) {
        // Cleared and refilled in place, as the adapter reads this same list.
        barcodes.clear();
        if (product != null) {
            // The query takes the product id, the trimmed search text, the sort column
            // "barcodes.BarcodeName" and the warehouse from warehouseId.
            barcodes.addAll(AppHelper.getBarcodeTable().queryBarcodes(product.id, text.trim(), false,
                    "barcodes.BarcodeName", "", warehouseId()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the position.
        setResult(position);
        super.onBackPressed();
    }

    class BarcodeHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView numberText;
        PTCAvailableNumTextView stockText;
        EditText quantityEdit;
        ImageView plusButton;
        ImageView minusButton;
        TextView offerText;
        TextView taxText;

        BarcodeHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvBarcodeName);
            numberText = (TextView) view.findViewById(R.id.tvBarcodeNumber);
            stockText = (PTCAvailableNumTextView) view.findViewById(R.id.tvBarcodeStock);
            quantityEdit = (EditText) view.findViewById(R.id.editProductNo);
            plusButton = (ImageView) view.findViewById(R.id.btn_plus);
            minusButton = (ImageView) view.findViewById(R.id.btnMinus);
            offerText = (TextView) view.findViewById(R.id.tv_offer);
            taxText = (TextView) view.findViewById(R.id.tvTaxAndPrice);
        }
    }

    class BarcodeAdapter extends RecyclerView.Adapter<BarcodeHolder> {
        @Override
        public BarcodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BarcodeHolder(LayoutInflater.from(BarcodeList.this).inflate(R.layout.barcode_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final BarcodeHolder holder, int index) {
            final BarcodeItem barcode = barcodes.get(index);
            holder.nameText.setText(barcode.barcodeName);
            holder.numberText.setText(barcode.barcodeNumber);
            holder.stockText.item = product;
            // The quantity of this barcode already in the temporary order for the current order
            // type, in base units.
            int inBasket = AppHelper.getTempOrderTable().sumPno(product.id, orderType().getCode(), barcode.idBarcode);
            boolean isReturn = orderSet != null && orderSet.checked;
            // For a return the basket quantity is added back to stock, otherwise it is subtracted:
            // stock 20 with 6 in the basket shows 26 for a return and 14 for an order.
            holder.stockText.setMyText(String.valueOf(isReturn ? barcode.availableStock + inBasket : barcode.availableStock - inBasket));
            // A unit factor of zero or less counts as 1, which keeps the divisions below from
            // failing.
            int factor = product.unitFactor > 0 ? product.unitFactor : 1;
            // The field shows packs: 12 in the basket with factor 6 shows "2", and an empty basket
            // leaves the field blank. The tag holds the same pack count.
            holder.quantityEdit.setText(inBasket == 0 ? "" : String.valueOf(inBasket / factor));
            holder.quantityEdit.setTag(inBasket / factor);

            // The result is set to the grid position as soon as a controller reports a change, not
            // only when back is pressed.
            Runnable changed = new Runnable() {
                @Override
                public void run() {
                    setResult(position);
                }
            };
            // The three controllers share the field, product, stock view and barcode, and differ
            // only in the two booleans before the barcode. false/false handles typed input on
            // focus change or editor action, true/true is the plus button, and false/true the
            // minus button.
            VatDisplayController typed = new VatDisplayController(BarcodeList.this, holder.quantityEdit, product,
                    holder.stockText, orderType(), false, isReturn, null, changed, null, false, false, barcode);
            typed.setVatInfo(holder.taxText, product.price, product.quantityDecimals);
            holder.quantityEdit.setOnFocusChangeListener(typed);
            holder.quantityEdit.setOnEditorActionListener(typed);
            VatDisplayController up = new VatDisplayController(BarcodeList.this, holder.quantityEdit, product,
                    holder.stockText, orderType(), false, isReturn, null, changed, null, true, true, barcode);
            up.setVatInfo(holder.taxText, product.price, product.quantityDecimals);
            holder.plusButton.setOnClickListener(up);
            VatDisplayController down = new VatDisplayController(BarcodeList.this, holder.quantityEdit, product,
                    holder.stockText, orderType(), false, isReturn, null, changed, null, false, true, barcode);
            down.setVatInfo(holder.taxText, product.price, product.quantityDecimals);
            holder.minusButton.setOnClickListener(down);

            // The offer link shows only for barcodes with an offer; otherwise it is hidden so a
            // recycled row does not keep an old link.
            if (barcode.hasOffer > 0) {
                holder.offerText.setVisibility(View.VISIBLE);
                holder.offerText.setOnClickListener(new OfferListClickListener(BarcodeList.this, product, barcode,
                        warehouseId(), position));
            } else {
                holder.offerText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return barcodes.size();
        }
    }
}
