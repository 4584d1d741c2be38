/*
 * Lists the offers found for one product and books the quantity entered for each offer into the
 * temporary order table. onCreate reads the product, barcode, grid position, price list and stock
 * from the intent. It loads the offers through OfferDao, and showOffers builds one row per offer.
 * The row's quantity field goes into quantityFields at the same index as the offer in offers, and
 * applyOffers depends on that pairing. For each offer whose quantity changed, it checks stock,
 * deletes the offer's earlier lines, saves the new paid and free lines, and records the booked
 * quantity in the offer's extra value.
 */
package ptc.sfa.new1;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.BarcodeItem;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.ItemInfo;
import ptc.sfa.new1.Classes.LineItem;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.offer.OfferDao;

/**
 * The offers of one product (or one of its barcodes) for the customer's price list, one row per
 * offer and unit: what the offer gives, its quantity range and the quantity taken under it. The
 * accept button checks each entered quantity (stock, min/max order, offer range) and puts the
 * paid and free lines of the offer into the basket. Opened by OfferListClickListener (request 2);
 * answers RESULT_OK with the grid position ("itemPosition") of the product.
 */
public class NewOfferListActivity extends BaseActivity {

    /**
     * These views are filled by the view binding created in onCreate, so nothing may use them
     * before that call.
     */
    public LinearLayout viewContainer;
    public TextView tvInfo;
    public Toolbar toolbar;
    public FloatingActionButton fab;

    /**
     * When product is null no offers are loaded, so applyOffers loops over nothing and never reads
     * product.id.
     */
    private CartItem product;
    private BarcodeItem barcode;
    /**
     * Comes back to the caller as "itemPosition"; it is -1 when the intent lacks the extra.
     */
    private int position;
    private OfferDao offerDao;
    /**
     * Index i of offers and index i of quantityFields always describe the same row; showOffers
     * rebuilds both together.
     */
    private final ArrayList<LineItem> offers = new ArrayList<>();
    private final ArrayList<EditText> quantityFields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_offer_list);
        // Must run before setSupportActionBar(toolbar) and the uses of tvInfo and fab below, or
        // those fields are still null.
        new NewOfferListActivity_ViewBinding(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.offer);
        }

        product = (CartItem) getIntent().getSerializableExtra("product");
        barcode = (BarcodeItem) getIntent().getSerializableExtra("objBarcode");
        position = getIntent().getIntExtra("position", -1);
        int priceListId = getIntent().getIntExtra("idpricelist", 0);
        int stock = getIntent().getIntExtra("mojodi", 0);

        offerDao = new OfferDao(this);
        if (product != null) {
            // Without a barcode the product's pack size value is used as the barcode id for the
            // offer lookup.
            int barcodeId = barcode != null ? barcode.idBarcode : product.getPackSizeValue();
            offers.addAll(offerDao.findOffers(priceListId, product.id, product.brandId, barcodeId));
            tvInfo.setText(product.name + "\n" + getString(R.string.mojudi) + ": " + stock);
        }
        showOffers();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyOffers();
            }
        });
    }

    private void showOffers() {
        // Both containers are cleared together so that a rebuild keeps the offer/field index
        // pairing.
        viewContainer.removeAllViews();
        quantityFields.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < offers.size(); i++) {
            LineItem offer = offers.get(i);
            View row = inflater.inflate(R.layout.offer_row, viewContainer, false);
            TextView title = (TextView) row.findViewById(R.id.tvOfferTitle);
            TextView detail = (TextView) row.findViewById(R.id.tvOfferDetail);
            EditText quantity = (EditText) row.findViewById(R.id.etOfferCount);
            title.setText(describe(offer));
            detail.setText(getString(R.string.offer_range, offer.getOffset(), offer.getCode())
                    + (TextUtils.isEmpty(offer.getNote()) ? "" : " (" + offer.getNote() + ")"));
            // Prefills the quantity already booked under this offer; 0 or less leaves the field
            // empty.
            quantity.setText(offer.getExtra() > 0 ? String.valueOf(offer.getExtra()) : "");
            quantityFields.add(quantity);
            viewContainer.addView(row);
        }
        // The placeholder text is not added to quantityFields, which stays as empty as offers.
        if (offers.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.offer_none);
            viewContainer.addView(empty);
        }
    }

    /** What the offer gives, e.g. "2 free for each 5". */
    private String describe(LineItem offer) {
        // The kind string picks the text template; a kind not matched below falls back to the
        // plain offer title.
        String kind = offerDao.toDisplayString(offer);
        if ("freeNumber".equals(kind))
            return getString(R.string.offer_free_items, offer.getMultiplier(), offer.getDivisor());
        if ("discount".equals(kind))
            return getString(R.string.offer_discount, AppUtils.formatDecimal(offer.getPrice()));
        if ("specialPrice".equals(kind))
            return getString(R.string.offer_special_price, AppUtils.formatDecimal(offer.getTotal()));
        return getString(R.string.offer);
    }

    /** Checks every entered quantity and stores the lines of the offers that pass. */
    private void applyOffers() {
        StringBuilder errors = new StringBuilder();
        int applied = 0;
        for (int i = 0; i < offers.size(); i++) {
            LineItem offer = offers.get(i);
            int quantity = AppUtils.parseIntOrZero(quantityFields.get(i).getText().toString().trim());
            // An unchanged quantity is skipped, with no stock check and no rewrite: booked 3 and
            // field still 3 leaves the offer's lines untouched.
            if (quantity == offer.getExtra())
                continue;
            // A quantity of 0 skips the stock check but still reaches the deletion below, and the
            // offer's extra becomes 0.
            if (quantity > 0) {
                ItemInfo check = offerDao.checkStockFor(offer, quantity, offer.getSkipCount());
                // A selected check result means the quantity failed; its label is collected, and
                // the offer keeps its earlier lines and booked quantity.
                if (check.isSelected()) {
                    errors.append(check.getLabel()).append('\n');
                    continue;
                }
            }
            // The offer's earlier lines of this unit give way to the new ones.
            for (OrderLine old : AppHelper.getTempOrderTable().getItemsByPidBarcode(product.id,
                    offer.getState(), 0, offer.getSkipCount(), offer.getPosition())) {
                // The line's count field is what identifies the row to delete.
                AppHelper.getTempOrderTable().deleteItemById(old.count);
            }
            offer.setBaseAmount(product.price);
            // Paid line first (quantity in the offer's unit), then the free line (already in
            // pieces); the strategy of the offer's kind prices them.
            ArrayList<OrderLine> lines = offerDao.getOfferItems(offer, quantity, offer.getFactor());
            // A null result stops here after the old lines are already deleted; the extra is not
            // updated and the offer is not counted as applied.
            if (lines == null)
                continue;
            for (int j = 0; j < lines.size(); j++) {
                OrderLine line = lines.get(j);
                // Only the paid line of a positive quantity is turned into pieces: 2 packs with
                // countInPackage 12 become 24.
                if (j == 0 && quantity > 0)
                    line.quantity = line.quantity * line.countInPackage;
                AppHelper.getTempOrderTable().saveItem(line);
            }
            offer.setExtra(quantity);
            applied++;
        }
        // With errors the screen stays open for correction; RESULT_OK is set only if some offer
        // was applied, so the caller can still refresh the product's card.
        if (errors.length() > 0) {
            if (applied > 0)
                setResult(RESULT_OK, new Intent().putExtra("itemPosition", position).putExtra("applied", applied));
            Toast.makeText(this, errors.toString().trim(), Toast.LENGTH_LONG).show();
            return;
        }
        // Without errors the answer is RESULT_OK even when applied is 0 because every field was
        // unchanged.
        setResult(RESULT_OK, new Intent().putExtra("itemPosition", position).putExtra("applied", applied));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back and leaves without a result unless a partial apply above
        // already set one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
