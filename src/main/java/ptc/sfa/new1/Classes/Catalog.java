package ptc.sfa.new1.Classes;

import java.io.Serializable;

/**
 * A product catalog (table catalog) with the number of its live products, as CatalogTable reads it.
 */
public class Catalog implements Serializable {
    public int id;
    public String name;
    public String description;
    public int type;
    public String erpCode;
    public String timeStamp;
    public boolean isDeleted;
    public int productCount;

    @Override
    public String toString() {
        return name;
    }
}
