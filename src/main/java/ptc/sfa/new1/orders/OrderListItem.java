package ptc.sfa.new1.orders;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One entry of the orders list, built by OrderRepository.getOrderListForSource: either a day group
 * (code = the day, minCount = orders of the day, maxCount = unsent ones, amount = the day's sum,
 * children = the day's orders, active false) or one order (position = idOrder, sortOrder = unique
 * number, count = IsSent, sequence = FactorType, flagged = a return, active true).
 */
public class OrderListItem {
    private String title;
    private String code;
    private int minCount;
    private int maxCount;
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal price;
    private boolean active;
    private boolean flagged;
    private ArrayList<OrderListItem> children = new ArrayList<>();
    private int position;
    private String customerName;
    private String key;
    private String sortOrder;
    private int count;
    private int sequence;
    private String note;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public int getMinCount() { return minCount; }
    public void setMinCount(int minCount) { this.minCount = minCount; }
    public int getMaxCount() { return maxCount; }
    public void setMaxCount(int maxCount) { this.maxCount = maxCount; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    /** Delivered price of a delivery order; null when the order has none. */
    public BigDecimal getPrice() { return price; }
    public void setPrice(BigDecimal price) { this.price = price; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isFlagged() { return flagged; }
    public void setFlagged(boolean flagged) { this.flagged = flagged; }
    public ArrayList<OrderListItem> getChildren() { return children; }
    public void setChildren(ArrayList<OrderListItem> children) { this.children = children; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getSortOrder() { return sortOrder; }
    public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getSequence() { return sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
}
