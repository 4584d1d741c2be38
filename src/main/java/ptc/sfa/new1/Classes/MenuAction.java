/*
 * Enumerates menu actions, each carrying a fixed code from 0 to 18 that matches its declaration
 * position; getCodeString returns that code as decimal text.
 */
package ptc.sfa.new1.Classes;

public enum MenuAction {
    allBrandsClick(0),
    allTagsClick(1),
    allCatalogsClick(2),
    lastOrderClick(3),
    MSLClick(4),
    newProductsClick(5),
    TopOfferClick(6),
    brandClick(7),
    tagClick(8),
    catalogClick(9),
    backBrand(10),
    backTag(11),
    backCatalog(12),
    backToMain(13),
    tagByBrandClick(14),
    brandByTagClick(15),
    favClick(16),
    allProducts(17),
    customerProductDiscount(18);

    int code;

    MenuAction(int code) {
        this.code = code;
    }

    public String getCodeString() {
        return String.valueOf(code);
    }

    public int getCode() {
        return code;
    }
}
