package ptc.sfa.new1.Classes;

/**
 * A price list (tblPriceList) as PriceListDb lists it.
 */
public class PriceListItem {
    public int id;
    public String name;
    public boolean isDefault;
    /** True when the list holds consumer prices. */
    public boolean consumerPrice;

    @Override
    public String toString() {
        return name;
    }
}
