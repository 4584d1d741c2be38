/*
 * Shows the host NewBasket's basket lines in a vertical RecyclerView through a BasketAdapter, and
 * shows a message view instead when the list cannot be built. newInstance packs a PendingOrder and
 * an edit flag into the arguments, and onCreate unpacks them and takes the host activity.
 * onCreateView builds the list, and refreshOrders rebuilds it later from the activity's current
 * lines. Row removals flow back out: the adapter's IntMapper listener forwards the value it
 * receives to NewBasket.removeLine.
 */
package ptc.sfa.new1.basket;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import welriDex.PendingOrder;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.Callbacks;
import ptc.sfa.new1.Classes.OrderLine;

public class BasketOrderListFragment extends androidx.fragment.app.Fragment implements Parcelable {
    RecyclerView recyclerView;
    TextView emptyView;
    NewBasket activity;

    public BasketAdapter adapter;
    PendingOrder basketSet;
    ArrayList<OrderLine> orders;
    LinearLayoutManager layoutManager;
    boolean editMode;

    /**
     * The PendingOrder is stored with putSerializable, so it must be Serializable; onCreate reads
     * it back with the same "set" and "editMode" keys.
     */
    public static BasketOrderListFragment newInstance(PendingOrder set, boolean editMode) {
        BasketOrderListFragment fragment = new BasketOrderListFragment();
        Bundle args = new Bundle();
        args.putSerializable("set", set);
        args.putBoolean("editMode", editMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.basketSet = (PendingOrder) getArguments().getSerializable("set");
        this.editMode = getArguments().getBoolean("editMode");
        // The cast throws ClassCastException unless a NewBasket hosts the fragment; isReadOnly and
        // removeLine are later called through this reference.
        this.activity = (NewBasket) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basket_order_list, container, false);
        // orders takes the value of the activity's basketLines field; no copy is made here.
        orders = ((NewBasket) getActivity()).basketLines;
        emptyView = view.findViewById(R.id.tvEmpty);
        recyclerView = view.findViewById(R.id.rvOrders);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        try {
            adapter = new BasketAdapter(getActivity(), orders, basketSet, activity.isReadOnly());
            // A listener is installed only when the adapter's constructor left none; the returned
            // 0 carries no meaning, and the call exists to remove the line on the activity.
            if (adapter.listener == null) {
                adapter.listener = new Callbacks.IntMapper() {
                    @Override
                    public int mapValue(int value) {
                        activity.removeLine(value);
                        return 0;
                    }
                };
            }
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
        return view;
    }

    public void refreshOrders() {
        // Captured before the adapter is replaced so the old scroll point can be restored;
        // RecyclerView reports NO_POSITION (-1) when no row is visible. layoutManager is set only
        // in onCreateView and this call sits outside the try, so refreshOrders must not run before
        // the view exists.
        int position = layoutManager.findFirstVisibleItemPosition();
        orders = ((NewBasket) getActivity()).basketLines;
        try {
            adapter = new BasketAdapter(getActivity(), orders, basketSet, activity.isReadOnly());
            recyclerView.setAdapter(adapter);
            // restore the previous position, falling back to the one before it
            try {
                recyclerView.scrollToPosition(position);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Fallback one row earlier: a saved position of 12 is retried at 11 if
                    // scrolling to 12 threw.
                    recyclerView.scrollToPosition(position - 1);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            // The fresh adapter needs its own removal listener; the earlier one belonged to the
            // discarded adapter.
            if (adapter.listener == null) {
                adapter.listener = new Callbacks.IntMapper() {
                    @Override
                    public int mapValue(int value) {
                        activity.removeLine(value);
                        return 0;
                    }
                };
            }

            // Undoes showEmptyState after a successful rebuild; only the list's visibility is
            // checked because the two views are always toggled together.
            if (recyclerView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }

    private void showEmptyState() {
        try {
            // Skips the update when the fragment is not attached to an activity; any exception
            // here is only printed.
            if (getActivity() != null && isAdded()) {
                emptyView.setText(R.string.orders_products_not_found);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so a parcel of this fragment carries none of its fields or arguments.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<BasketOrderListFragment> CREATOR = new Creator<BasketOrderListFragment>() {
        @Override
        public BasketOrderListFragment createFromParcel(Parcel source) {
            // Returns a bare fragment with no arguments for any parcel, consistent with the empty
            // writeToParcel.
            return new BasketOrderListFragment();
        }

        @Override
        public BasketOrderListFragment[] newArray(int size) {
            return new BasketOrderListFragment[size];
        }
    };
}
