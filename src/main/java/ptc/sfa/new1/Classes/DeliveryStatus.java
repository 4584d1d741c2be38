package ptc.sfa.new1.Classes;

/**
 * Delivery status codes of tblOrders.idStatusDelivery: the same values as OrderRepository's
 * STATUS_* constants.
 */
public class DeliveryStatus {
    public static final int STATUS_DELIVERED = OrderRepository.STATUS_DELIVERED;
    public static final int STATUS_DELIVERING = OrderRepository.STATUS_DELIVERING;
    public static final int STATUS_PARTIAL = OrderRepository.STATUS_PARTIAL;
    public static final int STATUS_CANCELLED = OrderRepository.STATUS_CANCELLED;

    private DeliveryStatus() {
    }
}
