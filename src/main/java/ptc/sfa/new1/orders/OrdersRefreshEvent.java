package ptc.sfa.new1.orders;

/**
 * EventBus event asking an orders screen to act on an order row. Actions (OrdersList.onAction):
 * 1 open read-only, 2 info, 4 delete locally, 5 edit, 6 print, 7 payment, 8 send status,
 * 9 online edit, 10 delete through DeleteOrderTask, 11 cancel delivery. TempOrderTable posts
 * (1, null) when the offer lines for all products are removed.
 */
public class OrdersRefreshEvent {
    private final int action;
    private final OrderLine order;

    public OrdersRefreshEvent(int action, OrderLine order) {
        this.action = action;
        this.order = order;
    }

    public int getAction() {
        return action;
    }

    public OrderLine getOrder() {
        return order;
    }
}
