package ptc.sfa.new1.Classes;

import java.io.Serializable;

/**
 * A product brand (tblBrands) as BrandDao lists it: id, name, logo file name and the number of
 * live products of the brand.
 */
public class Brand implements Serializable {
    public int id;
    public String name;
    /** Logo file name inside the app's image folder; null or empty when the brand has none. */
    public String imageName;
    public int productCount;

    public Brand() {
    }

    /**
     * count is the product count as text (BrandDao passes "0"); text that is no number gives 0.
     */
    public Brand(int id, String name, String imageName, String count) {
        this.id = id;
        this.name = name;
        this.imageName = imageName;
        this.productCount = AppUtils.parseIntOrZero(count);
    }

    @Override
    public String toString() {
        return name;
    }
}
