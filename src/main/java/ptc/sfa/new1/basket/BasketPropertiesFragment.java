/*
 * Shows and edits the order header inside the NewBasket host. The customer, pay types, pending
 * order and unique name arrive as Serializable arguments, which onCreate unpacks. onCreateView
 * fills the views and adds listeners that write the pay type, payment index and instant flag
 * straight back into the host, so the host must be a NewBasket. The getters and setters that the
 * host calls return defaults or do nothing while the views are missing. When the basket is
 * read-only, every input is disabled.
 */
package ptc.sfa.new1.basket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.ArrayList;

import butterknife.ButterKnife;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.ListItem2;
import ptc.sfa.new1.PaymentDialog;
import welriDex.PendingOrder;

/**
 * First tab of the basket: the order's number and type, the customer (name, address, phone,
 * remaining credit, price kind), the tax, the pay type, the instant flag, the order discount within
 * its limit and the comment. The host NewBasket reads the entered values from this fragment.
 */
public class BasketPropertiesFragment extends Fragment implements Parcelable {

    TextView tvFactorId;
    TextView lblFactorId;
    TextView tvTax;
    SwitchCompat instantOrder;
    TextView lblurgent;
    Button btnPayment;
    Spinner spPayType;
    TextView lblFactorPayType;
    TextInputEditText etDiscount;
    TextInputLayout tilDiscount;
    TextView lblDiscount;
    TableRow trDiscount;
    EditText etComment;
    TextView lblFactorCommenttest;
    TextView tvFactorType;
    TextView tvDeliveryStatus;
    TextView lblftype;
    TextView tvCustomerName;
    TextView lblStroreName;
    TextView tvCusFirstName;
    TextView lblCusFirstName;
    TextView tvCusNewLastName;
    TextView lblCusNewLastName;
    TextView tvCusAddress;
    TextView lblCusNewAddress;
    TextView tvCusNewPhone;
    TextView lblCusNewPhone;
    TextView tvCusCredit;
    TextView lblCusCredit;
    TextView tvPricekind;
    TextView lblPricekind;

    private CustomerAddress customer;
    private ArrayList<ListItem2> payTypes;
    private PendingOrder orderSet;
    private String uniqueName;

    /**
     * Passing the values through arguments keeps them after the system recreates the fragment.
     */
    public static BasketPropertiesFragment newInstance(CustomerAddress customer, ArrayList<ListItem2> payTypes,
                                                       PendingOrder orderSet, String uniqueName) {
        BasketPropertiesFragment fragment = new BasketPropertiesFragment();
        Bundle args = new Bundle();
        args.putSerializable("customer", customer);
        args.putSerializable("payTypes", payTypes);
        args.putSerializable("set", orderSet);
        args.putString("uniqueName", uniqueName);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            customer = (CustomerAddress) args.getSerializable("customer");
            payTypes = (ArrayList<ListItem2>) args.getSerializable("payTypes");
            orderSet = (PendingOrder) args.getSerializable("set");
            uniqueName = args.getString("uniqueName");
        }
        // Missing pay types become an empty list, so the later size checks and lookups need no
        // null test.
        if (payTypes == null) {
            payTypes = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basket_properties, container, false);
        ButterKnife.bind(this, view);
        // The cast throws if the host activity is not a NewBasket.
        final NewBasket basket = (NewBasket) getActivity();

        tvFactorId.setText(uniqueName);
        showOrderType(orderSet);
        tvDeliveryStatus.setText(basket.isForDelivery ? getString(R.string.btn_deliver_and_exit) : "");
        if (customer != null) {
            tvCustomerName.setText(customer.street);
            tvCusFirstName.setText(customer.district);
            tvCusNewLastName.setText(customer.region);
            tvCusAddress.setText(customer.middleName);
            tvCusNewPhone.setText(customer.title);
            // A null credit limit shows an empty field.
            tvCusCredit.setText(customer.creditLimit != null ? AppUtils.formatDecimal(customer.creditLimit) : "");
            tvPricekind.setText(String.valueOf(customer.kind));
        }

        spPayType.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item,
                ListItem2.getNames(payTypes)));
        // The saved pay index is applied only when it falls within the list. The basket's payType
        // is also set here, so it is correct even before the listener runs.
        if (!payTypes.isEmpty()) {
            int index = basket.findPaymentIndex();
            if (index >= 0 && index < payTypes.size()) {
                spPayType.setSelection(index);
                basket.payType = payTypes.get(index).id;
            }
        }
        // Keeps the basket's payType and paymentIndex in step with each selection the user makes.
        spPayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                basket.payType = payTypes.get(position).id;
                basket.paymentIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The saved state is applied before the listener is attached, so restoring it does not
        // call setInstantOrder.
        instantOrder.setChecked(basket.loadInstantOrder());
        instantOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                basket.setInstantOrder(isChecked);
            }
        });

        BigDecimal discount = basket.loadDiscount();
        // Any comma the formatter adds is removed, so "1,500" becomes "1500". With no stored
        // discount the field shows "0".
        etDiscount.setText(discount != null ? AppUtils.formatDecimal(discount).replace(",", "") : "0");
        // The hint shows the maximum discount the basket allows.
        tilDiscount.setHint(basket.getMaxDiscountHint());
        etComment.setText(basket.getDescription());

        // The payment button appears only when payments are enabled in the config and the basket
        // can be edited.
        btnPayment.setVisibility(AppConfig2.paymentEnabled && !basket.isReadOnly() ? View.VISIBLE : View.GONE);
        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The basket's current final price is sent as both orderprice and lastprice.
                startActivity(new Intent(getActivity(), PaymentDialog.class)
                        .putExtra("idorder", basket.currentOrder.documentId)
                        .putExtra("unique", basket.currentOrder.getText())
                        .putExtra("editmode", true)
                        .putExtra("orderprice", basket.getFinalPrice().toString())
                        .putExtra("lastprice", basket.getFinalPrice().toString())
                        .putExtra("update", true));
            }
        });

        if (basket.isReadOnly()) {
            spPayType.setEnabled(false);
            instantOrder.setEnabled(false);
            etDiscount.setEnabled(false);
            etComment.setEnabled(false);
        }
        setTax(basket.currentTax());
        return view;
    }

    /** The order type in the header; the basket shows it again when the order-type dialog changes it. */
    void showOrderType(PendingOrder set) {
        // Skips the update when the fragment is detached, its view is missing, or there is no
        // order data.
        if (isAdded() && tvFactorType != null && set != null && set.data != null) {
            // Adds the return-order label after the type when the set is checked.
            tvFactorType.setText(set.getOrderType().getLabel()
                    + (set.checked ? " - " + getString(R.string.d2_return_order) : ""));
        }
    }

    /** The comment typed for the order. */
    public String getDescription() {
        return etComment != null && etComment.getText() != null ? etComment.getText().toString() : "";
    }

    public boolean isInstantOrder() {
        return instantOrder != null && instantOrder.isChecked();
    }

    /** Id of the chosen pay type, or 0 when there is none. */
    public int getPayType() {
        // Returns 0 when there is no view, no pay types or no selection (position -1).
        if (spPayType == null || payTypes.isEmpty() || spPayType.getSelectedItemPosition() < 0) {
            return 0;
        }
        return payTypes.get(spPayType.getSelectedItemPosition()).id;
    }

    public void resetDiscount() {
        // Does nothing before the view exists.
        if (etDiscount != null) {
            etDiscount.setText("0");
        }
    }

    /** The typed discount is above the allowed maximum. */
    public void showDiscountError() {
        if (tilDiscount != null) {
            // The error stays on the field until something else changes it.
            tilDiscount.setError(getString(R.string.d2_discount_over_max));
        }
    }

    public void setTax(BigDecimal tax) {
        // A null tax, or a call before the view exists, leaves the field as it is.
        if (tvTax != null && tax != null) {
            tvTax.setText(AppUtils.formatDecimal(tax));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written; CREATOR builds a new instance without arguments, so customer and
     * payTypes come from nowhere in that copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<BasketPropertiesFragment> CREATOR = new Creator<BasketPropertiesFragment>() {
        @Override
        public BasketPropertiesFragment createFromParcel(Parcel source) {
            return new BasketPropertiesFragment();
        }

        @Override
        public BasketPropertiesFragment[] newArray(int size) {
            return new BasketPropertiesFragment[size];
        }
    };
}
