/*
 * Loads a customer row by the id in the fragment's arguments and fills five text inputs from it.
 * On save it writes the inputs back into the same CustomerAddress object, then either updates the
 * row or adds it as a new row with a local counter and the last known GPS position. onCreate must
 * run before onCreateView, because the view reads the editMode and customer values that onCreate
 * fixes, and save relies on the inputs bound in onCreateView. After saving it shows the customer's
 * details in the dashboard, or goes back in any other host.
 */
package ptc.sfa.new1;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import welriDex.Toaster;

/**
 * Edits a customer that the server has not approved yet (edit mode), or creates a new local
 * customer (negative id, sent to the server with the next sync). Name, first and last name, phone
 * and address are entered; the name is required.
 */
public class CustomerEditFragment extends Fragment {

    private boolean editMode;
    private int customerId;
    private CustomerAddress customer;
    private EditText nameInput, firstNameInput, lastNameInput, phoneInput, addressInput;

    /**
     * Arguments travel in the fragment's Bundle so they survive the system recreating the
     * fragment; onCreate reads them back under the same keys.
     */
    public static CustomerEditFragment newInstance(boolean editMode, int customerId) {
        CustomerEditFragment fragment = new CustomerEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("editMode", editMode);
        args.putInt("idcus", customerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to create mode with customer id 0.
        editMode = getArguments() != null && getArguments().getBoolean("editMode", false);
        customerId = getArguments() == null ? 0 : getArguments().getInt("idcus", 0);
        if (editMode)
            customer = AppHelper.getCustomerTable().getCustomer(customerId);
        // A lookup that finds no row leaves customer null, so edit mode is dropped and save adds a
        // new row instead of updating a missing one.
        if (customer == null) {
            editMode = false;
            customer = new CustomerAddress();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.customer_edit, container, false);
        nameInput = root.findViewById(R.id.et_ce_name);
        firstNameInput = root.findViewById(R.id.et_ce_first_name);
        lastNameInput = root.findViewById(R.id.et_ce_last_name);
        phoneInput = root.findViewById(R.id.et_ce_phone);
        addressInput = root.findViewById(R.id.et_ce_address);
        // Inputs are prefilled only in edit mode, and each maps to a differently named field: name
        // to street, first name to district, last name to region, phone to title, address to
        // middleName; save writes them back through the same mapping.
        if (editMode) {
            nameInput.setText(customer.street);
            firstNameInput.setText(customer.district);
            lastNameInput.setText(customer.region);
            phoneInput.setText(customer.title);
            addressInput.setText(customer.middleName);
        }
        root.findViewById(R.id.btn_ce_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return root;
    }

    void save() {
        String name = nameInput.getText().toString().trim();
        // Only the name is checked; a name of spaces alone trims to empty and is rejected with an
        // error on the input before any field of customer is changed.
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.err_cfs_required_field));
            return;
        }
        customer.street = name;
        customer.district = firstNameInput.getText().toString().trim();
        customer.region = lastNameInput.getText().toString().trim();
        customer.title = phoneInput.getText().toString().trim();
        customer.middleName = addressInput.getText().toString().trim();
        if (editMode) {
            AppHelper.getCustomerTable().updateCustomer(customer);
        } else {
            // A new customer takes the next local id before being added; latitude and longitude
            // texts are set only when a last fix is known.
            customer.counter = AppHelper.getCustomerTable().getNextLocalId();
            android.location.Location location = GpsLocationHelper.getLastLocation();
            if (location != null) {
                customer.latitudeText = String.valueOf(location.getLatitude());
                customer.longitudeText = String.valueOf(location.getLongitude());
            }
            // The table's result replaces the counter unless it is 0 or -2147483647, so the
            // details screen opens on the id that addCustomer returned.
            int existing = AppHelper.getCustomerTable().addCustomer(customer);
            if (existing != 0 && existing != -2147483647)
                customer.counter = existing;
        }
        Toaster.makeText(getActivity(), getString(R.string.ce_saved), Toast.LENGTH_SHORT, 1).show();
        FragmentActivity activity = getActivity();
        // Inside the dashboard the saved customer's details replace this screen; any other host
        // just pops the back stack.
        if (activity instanceof CustomerDashboardActivity) {
            ((CustomerDashboardActivity) activity).showFragment(CustomerDetailFragment.newInstance(customer.counter, true));
        } else if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
