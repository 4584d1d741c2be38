/*
 * Lists the downloaded form definitions of one type and opens a chosen form in NewFormActivity for
 * the customer passed in. The customer id and form type travel in the fragment arguments. Each
 * onResume reloads the list from FormStore and swaps in a new adapter, and a tap reads the tapped
 * entry from that same list.
 */
package core.ui.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.NewFormActivity;

/**
 * The list of forms (from the forms database); a tap opens the form to fill for the customer the
 * fragment was made for (0: a general form).
 */
public class FormFragment extends Fragment {
    /**
     * The argument key is also the intent extra name used in openForm.
     */
    private static final String ARG_CUSTOMER = "idcus";
    private static final String ARG_MODE = "mode";

    private ListView listView;
    private TextView emptyView;
    private ArrayList<FormEntry> forms = new ArrayList<>();

    /** A form list for the customer; mode is the form type to list (FormSubmission.DEFAULT: all). */
    public static FormFragment newInstance(int customerId, int mode) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CUSTOMER, customerId);
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    private int customerId() {
        // Without arguments the customer id is 0.
        return getArguments() == null ? 0 : getArguments().getInt(ARG_CUSTOMER, 0);
    }

    private int mode() {
        // Without arguments mode is 0, which is passed as the form type to FormStore.getForms.
        return getArguments() == null ? 0 : getArguments().getInt(ARG_MODE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        emptyView = new TextView(inflater.getContext());
        emptyView.setText(R.string.forms_empty_e);
        // 16 dp of padding: at density 2.0 that is 32 pixels on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        emptyView.setPadding(pad, pad, pad, pad);
        listView = new ListView(inflater.getContext());
        listView.setId(R.id.lv_forms_e);
        // The empty message sits above the list; load only toggles its visibility.
        root.addView(emptyView);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Positions index the forms field, which load replaces together with the adapter, so a tap
        // maps to the entry shown.
        listView.setOnItemClickListener((parent, view, position, id) -> openForm(forms.get(position)));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so forms that arrived while the screen was away appear on
        // return.
        load();
    }

    private void load() {
        forms = new FormStore(requireContext()).getForms(mode());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, forms));
        // The message is shown only when the list is empty, and hidden without taking space
        // otherwise.
        emptyView.setVisibility(forms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openForm(FormEntry entry) {
        // Passes the form id, customer id and form type to the form screen.
        startActivity(new Intent(requireContext(), NewFormActivity.class)
                .putExtra("id", entry.id)
                .putExtra("idcus", customerId())
                .putExtra("type", entry.formType));
    }
}
