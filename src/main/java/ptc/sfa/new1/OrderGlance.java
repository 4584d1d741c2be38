/*
 * Shows the lines of one stored invoice in a list, or an empty-state message when there are none.
 * createIntent puts the invoice id in the idOrder extra, and onCreate reads it back, finishing
 * with a toast when it is absent. Lines come from an OrderDetailTable pointed at invoiceDetail. A
 * PendingOrder, whose OrderItem carries the invoice's idAnbar as its quantity, is passed to
 * BasketAdapter with them.
 */
package ptc.sfa.new1;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import welriDex.PendingOrder;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.OrderItem;
import ptc.sfa.new1.Classes.OrderDetailTable;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.basket.BasketAdapter;

public class OrderGlance extends AppCompatActivity {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    public BasketAdapter adapter;

    ArrayList<OrderLine> orders;
    TextView emptyView;

    public static Intent createIntent(Context context, int id) {
        Intent intent = new Intent(context, OrderGlance.class);
        intent.putExtra("idOrder", id);
        return intent;
    }
    /**
     * Returns early when at least one line is loaded. Otherwise, including when orders is null, it
     * hides the list and shows the not-found text. The catch performs the same switch.
     */
    private void showEmptyState() {
        try {
            if (orders != null && orders.size() >= 1) return;

            emptyView.setText(R.string.orders_products_not_found);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            emptyView.setText(R.string.orders_products_not_found);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glance_order_view);
        // Stretches the window to full width and height regardless of the size the theme gives it.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Integer.MIN_VALUE stands for a missing extra, so an invoice with that id cannot be
        // opened.
        int idOrder = getIntent().getIntExtra("idOrder", Integer.MIN_VALUE);
        if (idOrder == Integer.MIN_VALUE) {
            Toast.makeText(this, "Error Loading Order", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The invoice's lines are kept in invoiceDetail, laid out like tblOrdersDetails.
        OrderDetailTable invoiceLines = new OrderDetailTable(this);
        invoiceLines.tableName = "invoiceDetail";
        orders = invoiceLines.getLinesForOrder(idOrder, false);
        emptyView = findViewById(R.id.tvEmpty);
        recyclerView = findViewById(R.id.rvOrders);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        PendingOrder pend=new PendingOrder();

        OrderItem ordreItem = new OrderItem();

        // The warehouse (quantity holds idAnbar) is the invoice's own.
        Cursor invoice = invoiceLines.getReadableDatabase().rawQuery("SELECT idAnbar FROM invoice WHERE idOrder = ?",
                new String[]{String.valueOf(idOrder)});
        // When no invoice row matches, quantity keeps the value OrderItem starts with.
        if (invoice.moveToFirst())
            ordreItem.quantity = invoice.getInt(0);
        invoice.close();
        pend.data = ordreItem;

        // showEmptyState is reached when there are no lines or when building or attaching the adapter throws.
        try {
            adapter = new BasketAdapter(this, orders,pend,true);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            // Runs after the adapter is attached, so a list with no lines still switches to the
            // message.
            showEmptyState();
        } catch (Exception ignored) {
            ignored.printStackTrace();
            showEmptyState();
        }

    }
}
