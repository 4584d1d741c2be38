/*
 * Provides a product search screen. Each change to the text field reruns a product-summary query
 * through an OrderFilter and refreshes a RecyclerView list. Picking a row returns its id and the
 * search text, and the ok button returns only the text. The delete button clears the field, or,
 * when the field is already empty, returns an empty filter. Search text passed in under
 * "filterOrders" is put in the field and searched at once.
 */
package ptc.sfa.new1;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import welriDex.Toaster;
import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.ItemRecord;
import ptc.sfa.new1.Classes.OrderFilter;

public class ProductSearch extends BaseActivity {

    RecyclerView recyclerView;

    ProductSearchRVAdapter adapter;
    /**
     * results is handed to the adapter once, then cleared and refilled in place by searchProducts
     * rather than replaced.
     */
    ArrayList<ItemRecord> results, searchResults;
    OrderFilter filter;

    ImageButton okButton, deleteButton;

    EditText searchField;

    InputMethodManager inputManager;

    OnProductSelectListener listener;

    boolean viewMode = false;

    private void bindViews() {
        okButton = (ImageButton) findViewById(R.id.btn_OK);
        deleteButton = (ImageButton) findViewById(R.id.btn_delete);
        searchField = (EditText) findViewById(R.id.et);
        recyclerView = (RecyclerView) findViewById(R.id.rView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        // Turns off item prefetch for the list.
        layoutManager.setItemPrefetchEnabled(false);

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Creates results and filter before the adapter, because the adapter is built over results. It
     * runs the initial search before the text watcher is attached, so filling the field with the
     * passed-in text does not start a second search.
     */
    private void setupListeners() {
        okButton.setVisibility(View.VISIBLE);
        results = new ArrayList<>();
        filter = new OrderFilter();

        viewMode = getIntent().getBooleanExtra("isviewmode",false);

        listener = new OnProductSelectListener() {
            @Override
            public void onProductSelected(ItemRecord record) {
                // Returns the chosen record's firstNumber as the id, together with the current
                // search text.
                Intent res = new Intent()
                        .putExtra("id", record.firstNumber)
                        .putExtra("filterOrders", filter.filterOrdersText);
                setResult(RESULT_OK, res);
                finish();
            }
        };

        adapter = new ProductSearchRVAdapter(getBaseContext(), results, listener);
        recyclerView.setAdapter(adapter);
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        filter.filterOrdersText = getIntent().getExtras().getString("filterOrders");

        // With no passed-in text the list starts empty until the user types.
        if (!TextUtils.isEmpty(filter.filterOrdersText)) {
            searchField.setText(filter.filterOrdersText);
            searchProducts(filter.filterOrdersText, true);
        }

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change reruns the query without reveal, so typing leaves the keyboard as
                // it is.
                searchProducts(s.toString(), false);
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search action acts like the ok button. Returning false leaves the
                // event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    okButton.performClick();
                }

                return false;
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With text present, delete only clears the list and the field and keeps the
                // screen open. Only a second press on an empty field returns the empty filter.
                if (!TextUtils.isEmpty(searchField.getText().toString())) {
                    searchField.setText("");
                    results.clear();
                    adapter.notifyDataSetChanged();
                    searchField.requestFocus();
                    inputManager.showSoftInput(searchField, 0);
                } else {
                    Intent res = new Intent().putExtra("filterOrders", "");
                    setResult(RESULT_OK, res);
                    finish();
                }
            }
        });

        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shows a short hint about the button.
                Toaster.makeText(getBaseContext(), getString(R.string.reset), 0, 1).show();
                return false;
            }
        });

        okButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toaster.makeText(getBaseContext(), getString(R.string.product_search_long), 0, 1).show();
                return false;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The result carries only the search text, so the caller filters by text rather
                // than by a single product.
                filter.productId = 0L;

                intent.putExtra("filterOrders", filter.filterOrdersText);
                setResult(RESULT_OK,intent);
                finish();
            }
        });



    }

    @Override
    public void onBackPressed() {
        // Back returns no data, unlike delete on an empty field, which returns an empty filter.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_search_list);
        bindViews();
        setupListeners();
    }

    // With reveal set, the keyboard is hidden when more than five results are shown
    private void searchProducts(String term, boolean reveal) {

        // The term is stored in the filter, which is the query input, so the returned text always
        // matches the last search. For example, with reveal set, 8 results hide the keyboard,
        // while 3 results keep the field focused and show the keyboard.
        filter.filterOrdersText = term;
        if (results != null && results.size() > 0) {
            results.clear();
        }
        searchResults = AppHelper.getProductTable().searchProductSummaries(filter);

        if (searchResults != null && searchResults.size() > 0) {
            results.addAll(searchResults);
        }

        adapter.notifyDataSetChanged();
        if (reveal) {
            if (results.size() > 5) {
                inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            } else {
                searchField.clearFocus();
                searchField.requestFocus();
                inputManager.showSoftInput(searchField, 0);
            }
        }


    }

    /**
     * Callback the adapter receives for a picked row. This screen's implementation ends the
     * activity with that record.
     */
    public interface OnProductSelectListener {
        void onProductSelected(ItemRecord record);
    }

}
