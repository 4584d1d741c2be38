/*
 * Turns each day group into one card and puts that day's orders into the card's LinearLayout as
 * plain child views, so adapter positions count days and never single orders. Each order row sends
 * its actions over the default EventBus as an OrdersRefreshEvent. The event carries an OrderLine
 * made of the order and the day card's position. Which long-press actions appear depends on the
 * order's send status, the print setting, the return flag and the delivery flag given to the
 * constructor.
 */
package ptc.sfa.new1.orders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppUtils;

/**
 * The orders list: one card per day with the day's count, unsent count and sum, and under it the
 * day's orders. Tapping an order opens it (OrdersRefreshEvent action 1); a long press offers the
 * other actions (info 2, local delete 4, edit 5, print 6, payment 7, send status 8, online edit 9,
 * delete through the server 10, cancel delivery 11). The host (OrdersList) receives the events.
 */
public class OrderRVAdapter extends RecyclerView.Adapter<OrderRVAdapter.DayHolder> {

    private final Context context;
    private final ArrayList<OrderListItem> days;
    private final RecyclerView recyclerView;
    private final boolean delivery;

    public OrderRVAdapter(Context context, ArrayList<OrderListItem> days, RecyclerView recyclerView) {
        this(context, days, recyclerView, false);
    }

    public OrderRVAdapter(Context context, ArrayList<OrderListItem> days, RecyclerView recyclerView, boolean delivery) {
        this.context = context;
        // A null list is swapped for an empty one, so getItemCount gives 0 and no card is bound.
        this.days = days != null ? days : new ArrayList<OrderListItem>();
        this.recyclerView = recyclerView;
        this.delivery = delivery;
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.d2_order_day_row, parent, false);
        return new DayHolder(view);
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        OrderListItem day = days.get(position);
        holder.date.setText(day.getCode());
        holder.summary.setText(context.getString(R.string.d2_orders_day_summary, day.getMinCount(), day.getMaxCount(),
                AppUtils.formatDecimal(day.getAmount())));
        // Cards are reused by the RecyclerView, so the rows of the day last bound here are cleared
        // before this day's orders are added.
        holder.orders.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final OrderListItem order : day.getChildren()) {
            // Each order row shows the delivered price when the order has one, and otherwise its
            // amount.
            View row = inflater.inflate(R.layout.d2_order_row, holder.orders, false);
            ((TextView) row.findViewById(R.id.tvOrderCustomer)).setText(order.getCustomerName());
            ((TextView) row.findViewById(R.id.tvOrderNumber)).setText(order.getSortOrder());
            ((TextView) row.findViewById(R.id.tvOrderAmount)).setText(AppUtils.formatDecimal(
                    order.getPrice() != null ? order.getPrice() : order.getAmount()));
            TextView status = row.findViewById(R.id.tvOrderStatus);
            status.setText(statusText(order.getCount()));
            // Only status 1 (sent) is drawn green; not sent (0), pending (2) and any other value
            // are drawn red.
            status.setTextColor(order.getCount() == 1 ? Color.rgb(56, 142, 60) : Color.rgb(211, 47, 47));
            row.findViewById(R.id.tvOrderReturn).setVisibility(order.isFlagged() ? View.VISIBLE : View.GONE);
            // The day position is read once at bind time, and the click and long-press handlers
            // below both use that value.
            final int dayPosition = holder.getAdapterPosition();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new OrdersRefreshEvent(1, new OrderLine(order, dayPosition)));
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showActions(v, new OrderLine(order, dayPosition));
                    // Returning true consumes the long press, so the plain click (open, action 1)
                    // does not also fire.
                    return true;
                }
            });
            holder.orders.addView(row);
        }
    }

    /**
     * Any status other than 1 or 2 falls through to "not sent", including 0.
     */
    private String statusText(int sendStatus) {
        if (sendStatus == 1)
            return context.getString(R.string.sent);
        if (sendStatus == 2)
            return context.getString(R.string.pending);
        return context.getString(R.string.notsent);
    }

    /** Long-press menu; item ids are the OrdersRefreshEvent action codes. */
    private void showActions(View anchor, final OrderLine row) {
        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();
        menu.add(0, 2, 0, R.string.d2_order_info);
        menu.add(0, 8, 0, R.string.d2_send_status);
        // Local edit and delete (5, 4) are offered only for unsent orders, and online edit and
        // server delete (9, 10) only for sent ones. A pending order (2) gets neither pair.
        if (row.getSendStatus() == 0) {
            menu.add(0, 5, 0, R.string.btn_edit);
            menu.add(0, 4, 0, R.string.delete);
        } else if (row.getSendStatus() == 1) {
            menu.add(0, 9, 0, R.string.d2_online_edit);
            menu.add(0, 10, 0, R.string.delete);
        }
        if (AppConfig2.printEnabled) {
            menu.add(0, 6, 0, R.string.btn_print);
        }
        // Returns never offer payment.
        if (!row.getItem().isFlagged()) {
            menu.add(0, 7, 0, R.string.btn_payment);
        }
        if (delivery) {
            menu.add(0, 11, 0, R.string.d2_cancel_delivery);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                // The chosen item's id is posted unchanged as the action code, so the ids given to
                // menu.add must match the codes OrdersList handles.
                EventBus.getDefault().post(new OrdersRefreshEvent(item.getItemId(), row));
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /** One day card. */
    static class DayHolder extends RecyclerView.ViewHolder {
        /**
         * Views of a day card, looked up once when the holder is created and reused for every day
         * bound to it.
         */
        final TextView date;
        final TextView summary;
        final LinearLayout orders;

        DayHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tvOrderDay);
            summary = itemView.findViewById(R.id.tvOrderDaySummary);
            orders = itemView.findViewById(R.id.llDayOrders);
        }
    }
}
