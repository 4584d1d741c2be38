/*
 * Shows a single-choice list of request types taken from the session's delivery-status filter,
 * with an optional title and message. The constructor only stores its arguments, and onCreate
 * builds the list, the preselection and the click handling. A tap calls session.selectAnbar,
 * stores the type code under the user string "currentordertype", and swaps the PendingOrder's data
 * for the OrderItem the session then returns. It then runs onChanged and dismisses, in that order.
 */
package welriDex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AnbarAgentDb;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.OrderItem;
import ptc.sfa.new1.Classes.RequestType;

/**
 * Changes the order type of the basket (factor, request ...), and with it the warehouse the order
 * is taken from: lists the types that have a warehouse agent, and on a pick selects that warehouse,
 * remembers the type ("currentordertype") and updates the given PendingOrder, then runs onChanged.
 */
public class OrderSetDialog extends Dialog {

    private final Runnable onChanged;
    private final DialogInterface.OnCancelListener onCancel;
    private final String title;
    private final String message;
    private final PendingOrder orderSet;

    public OrderSetDialog(Context context, Runnable onChanged, DialogInterface.OnCancelListener onCancel,
                          String title, String message, PendingOrder orderSet) {
        super(context);
        this.onChanged = onChanged;
        this.onCancel = onCancel;
        this.title = title;
        this.message = message;
        this.orderSet = orderSet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d2_order_set_dialog);
        // A null or empty title falls back to the d2_order_type string.
        setTitle(TextUtils.isEmpty(title) ? getContext().getString(R.string.d2_order_type) : title);
        TextView messageView = findViewById(R.id.tvOrderSetMessage);
        messageView.setText(message);
        // An empty message hides the view, so no blank line is left in the dialog.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (onCancel != null) {
            setOnCancelListener(onCancel);
        }

        final AnbarAgentDb session = AppHelper.getSession();
        final ArrayList<RequestType> types = session.getDeliveryStatusFilter();
        // When the filter yields no types, Request becomes the only choice, so the list is never
        // empty.
        if (types.isEmpty()) {
            types.add(RequestType.Request);
        }
        ArrayList<String> labels = new ArrayList<>();
        // A value of -1 means nothing is checked; when several types share the order's typeCode,
        // the last match wins.
        int selected = -1;
        for (int i = 0; i < types.size(); i++) {
            labels.add(types.get(i).getLabel());
            if (orderSet != null && orderSet.data != null && orderSet.data.typeCode == types.get(i).getCode()) {
                selected = i;
            }
        }
        ListView list = findViewById(R.id.lvOrderTypes);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        if (selected >= 0) {
            list.setItemChecked(selected, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RequestType type = types.get(position);
                session.selectAnbar(type);
                // The warehouse is read from the session after selectAnbar; when it is null, or
                // orderSet is null, orderSet.data keeps its old value.
                OrderItem warehouse = session.computeChecksum();
                AppHelper.putUserString("currentordertype", String.valueOf(type.getCode()));
                if (orderSet != null && warehouse != null) {
                    orderSet.data = warehouse;
                }
                // onChanged runs only after the type and data are stored, so the caller reads the
                // new values.
                if (onChanged != null) {
                    onChanged.run();
                }
                dismiss();
            }
        });
    }
}
