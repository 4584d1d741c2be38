package ptc.sfa.new1.Classes;

/**
 * A quantity of a product in one of its units, for the "other units" line of a basket row.
 */
public class UnitQuantity {
    public int idUnit;
    public String unitName;
    public int quantity;

    public UnitQuantity() {
    }

    public UnitQuantity(int idUnit, String unitName, int quantity) {
        this.idUnit = idUnit;
        this.unitName = unitName;
        this.quantity = quantity;
    }
}
