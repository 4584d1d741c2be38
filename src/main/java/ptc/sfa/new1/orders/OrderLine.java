package ptc.sfa.new1.orders;

/**
 * One order row of the orders list as handed to OrdersList with an OrdersRefreshEvent: the
 * order's id and unique number, its send status and the adapter position of its day group.
 */
public class OrderLine {
    private final OrderListItem item;
    private final int position;

    public OrderLine(OrderListItem item, int position) {
        this.item = item;
        this.position = position;
    }

    /** idOrder of the order. */
    public int getOrderId() {
        return item.getPosition();
    }

    /** Unique number (Uniqenumber) of the order. */
    public String getLocalId() {
        return item.getSortOrder();
    }

    /** Adapter position of the row (the order's day group). */
    public int getPosition() {
        return position;
    }

    /** IsSent: 0 not sent, 1 sent, 2 pending. */
    public int getSendStatus() {
        return item.getCount();
    }

    public OrderListItem getItem() {
        return item;
    }
}
