/*
 * Looks up, once per cursor, the column index of each product field by its column name, and keeps
 * the results in public int fields. Code that reads many rows can then call the cursor's typed
 * getters with these indexes instead of resolving names on every row. Each field holds the value
 * from Cursor.getColumnIndex, which is -1 when the cursor has no column by that name.
 */
package ptc.sfa.new1.Classes;

import android.database.Cursor;

public class ProductColumnIndex {

    /**
     * The cursor must already have its final column set. The indexes stay tied to that projection
     * and do not fit a cursor whose columns are in a different order.
     */
    public ProductColumnIndex(Cursor cursor) {
        // Each name has to match the query's column name exactly as spelled, including spellings
        // such as "prooof" and "lastcustomerordercount".
        productIdColumn = cursor.getColumnIndex("idProduct");

        brandIdColumn = cursor.getColumnIndex("idBrand");

        nameColumn = cursor.getColumnIndex("Name");

        availableNumberColumn = cursor.getColumnIndex("AvailableNumber");

        discountColumn = cursor.getColumnIndex("Discount");

        vatColumn = cursor.getColumnIndex("VAT");

        canAmaniSaleColumn = cursor.getColumnIndex("CanAmaniSale");

        enumerationColumn = cursor.getColumnIndex("Enumeration");

        itemTargetColumn = cursor.getColumnIndex("ItemTarget");


        maxOrderColumn = cursor.getColumnIndex("MaxOrder");

        minOrderColumn = cursor.getColumnIndex("MinOrder");

        isNewColumn = cursor.getColumnIndex("IsNew");

        defaultImageNameColumn = cursor.getColumnIndex("DefaultImageName");

        // These lookups do not depend on each other, so their order has no effect on the resulting
        // indexes.
        barcodeCountColumn = cursor.getColumnIndex("BarcodeCount");
        genericCodeColumn = cursor.getColumnIndex("GenericCode");
        pcsPerPackColumn = cursor.getColumnIndex("PCsPerPack");

        justSalePackBarcodeCountColumn = cursor.getColumnIndex("JustSalePackBarcodeCount");
        justSalePackColumn = cursor.getColumnIndex("JustSalePack");

        imageGalleryIdColumn = cursor.getColumnIndex("idImageGallery");

        descriptionColumn = cursor.getColumnIndex("Description");

        erpProductIdColumn = cursor.getColumnIndex("ERPProductID");

        currencyIdColumn = cursor.getColumnIndex("idCurrency");

        priceValueColumn = cursor.getColumnIndex("PriceValue");

        pBarcodeColumn = cursor.getColumnIndex("PBarcode");

        // A query that does not select hasoffer, isfav or a similar column leaves the matching
        // field at -1.
        hasOfferColumn = cursor.getColumnIndex("hasoffer");

        consumerPriceColumn = cursor.getColumnIndex("ConsumerPrice");

        lastCustomerOrderCountColumn = cursor.getColumnIndex("lastcustomerordercount");

        kartNoColumn = cursor.getColumnIndex("KartNo");

        barcodeNameColumn = cursor.getColumnIndex("barcodename");

        defIdUnitColumn = cursor.getColumnIndex("defidunit");

        taxValueColumn = cursor.getColumnIndex("TaxValue");

        discountMaxColumn = cursor.getColumnIndex("DiscountMax");

        defUnitNameColumn = cursor.getColumnIndex("defUnitName");

        isFavColumn = cursor.getColumnIndex("isfav");

        dueDateColumn = cursor.getColumnIndex("dueDate");

        proofColumn = cursor.getColumnIndex("prooof");

        defImageAddressColumn = cursor.getColumnIndex("DefImageAddress");

        defImageAddressThumbColumn = cursor.getColumnIndex("DefImageAddressThumb");

        imageUrlColumn = cursor.getColumnIndex("imageUrl");

        imageUrlThumbColumn = cursor.getColumnIndex("imageUrlThumb");

        // Adding a product column means adding both a field below and a lookup here.
        customerDiscountColumn = cursor.getColumnIndex("customerDiscount");
    }


    /**
     * Public, non-final fields that only the constructor sets within this class.
     */
    public int productIdColumn;
    public int brandIdColumn;
    public int nameColumn;
    public int availableNumberColumn;
    public int discountColumn;
    public int vatColumn;
    public int canAmaniSaleColumn;
    public int enumerationColumn;
    public int itemTargetColumn;
    public int maxOrderColumn;
    public int minOrderColumn;
    public int isNewColumn;
    public int defaultImageNameColumn;
    public int barcodeCountColumn;
    public int genericCodeColumn;
    public int pcsPerPackColumn;
    public int justSalePackBarcodeCountColumn;
    public int justSalePackColumn;
    public int imageGalleryIdColumn;
    public int descriptionColumn;
    public int erpProductIdColumn;
    public int currencyIdColumn;
    public int priceValueColumn;
    public int pBarcodeColumn;
    public int hasOfferColumn;
    public int consumerPriceColumn;
    public int lastCustomerOrderCountColumn;
    public int kartNoColumn;
    public int barcodeNameColumn;
    public int defIdUnitColumn;
    public int taxValueColumn;
    public int discountMaxColumn;
    public int defUnitNameColumn;
    public int isFavColumn;
    public int dueDateColumn;
    public int proofColumn;
    public int defImageAddressColumn;
    public int defImageAddressThumbColumn;
    public int imageUrlColumn;
    public int imageUrlThumbColumn;
    public int customerDiscountColumn;


}
