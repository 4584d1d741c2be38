/*
 * Holds one catalogdetail row's columns, filled field by field by CatalogDetailTable.
 */
package ptc.sfa.new1.Classes;

public class CatalogDetailRow {

    public String description;
    public int catalogDetailId;
    public int catalogId;
    public int productId;
    public int indexOf;
    public boolean deleted;

}
