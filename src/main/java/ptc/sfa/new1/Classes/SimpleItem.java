/*
 * Plain holder pairing a customer, a name and a quantity; the three-argument constructor leaves
 * idProduct at 0.
 */
package ptc.sfa.new1.Classes;

public class SimpleItem {
    public int idProduct;
    public int idCustomer;
    public String name;
    public int quantity;
    public SimpleItem(){}
    public SimpleItem(int idCustomer, String name, int quantity) {
        this.idCustomer = idCustomer;
        this.name = name;
        this.quantity = quantity;
    }
}
