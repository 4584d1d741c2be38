/*
 * Models one stored order line (product, barcode, unit, offer, counts, price, discount and tax)
 * and builds such lines from an Android database Cursor. parseList walks every row and hands each
 * to parseRow without closing the cursor, while parseOne reads only the first row and then closes
 * it. parseRow maps each column named in the nested Columns class onto the setters, reading money
 * values as text into BigDecimal. The parsing methods never touch the receiver's own fields, so
 * any instance, such as one from the no-arg constructor, can act as the parser.
 */
package ptc.sfa.new1.Classes;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderLine2 {
    private int id;
    private int idProduct;
    private int idBarcode;
    private int idUnit;
    private int idOffer;
    private int productCount;
    private BigDecimal productPrice;
    private int countInUnit;
    private BigDecimal discount;
    /**
     * Stays null unless setTax is called or the parsed row carries a tax column.
     */
    private BigDecimal tax;
    private int freeNumber ;
    private int oldCount;
    private int isDeleted;
    private String description;
    private String barcodeName;
    private int orderType;
    private int  dueKind;
    private String idProductParent;
    private String extraField;



    /**
     * Leaves ints at 0 and price, discount, tax and strings null; parseRow starts from this and
     * fills it column by column.
     */
    public OrderLine2() {

    }


    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setProductPrice(BigDecimal unitPrice) {
        this.productPrice = unitPrice;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdBarcode(int idBarcode) {
        this.idBarcode = idBarcode;
    }

    public void setIdOffer(int idOffer) {
        this.idOffer = idOffer;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }
    public int getId() {
        return id;
    }

    public int getIdBarcode() {
        return idBarcode;
    }

    public int getIdOffer() {
        return idOffer;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getIdUnit() {
        return idUnit;
    }
    public int getIsDeleted() {
        return isDeleted;
    }

    public int getOldCount() {
        return oldCount;
    }

    public int getOrderType() {
        return orderType;
    }
    public int getProductCount() {
        return productCount;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public BigDecimal getTax() {
        return tax;
    }

    /**
     * Sets product, barcode, unit, offer, count, price and units per package only; discount, tax,
     * free number and the rest stay unset, so getDiscount reads zero and getTax null.
     */
    public OrderLine2(int idProduct, int idBarcode, int idUnit, int idOffer, int productCount, BigDecimal productPrice, int countInUnit) {
        this.idProduct = idProduct;
        this.idBarcode = idBarcode;
        this.idUnit = idUnit;
        this.idOffer = idOffer;
        this.productCount = productCount;
        this.productPrice = productPrice;
        this.countInUnit = countInUnit;
    }


    public void setCountInUnit(int factor) {
        this.countInUnit = factor;
    }

    public int getCountInUnit() {
        return countInUnit;
    }

    public void setFreeNumber(int freeNumber) {
        this.freeNumber = freeNumber;
    }

    /**
     * A null discount is reported as BigDecimal.ZERO so callers can add or multiply without a null
     * check; the field itself stays null.
     */
    public BigDecimal getDiscount() {
        return discount == null ? BigDecimal.ZERO : discount;
    }

    public int getDueKind() {
        return dueKind;
    }

    public String getExtraField() {
        return extraField;
    }

    public int getFreeNumber() {
        return freeNumber;
    }

    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }
    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setOldCount(int oldCount) {
        this.oldCount = oldCount;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getIdProductParent() {
        return idProductParent;
    }

    public String getBarcodeName() { return barcodeName; }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setIdProductParent(String idProductParent) {
        this.idProductParent = idProductParent;
    }

    public void setBarcodeName(String barcodeName) {
        this.barcodeName = barcodeName;
    }

    public void setDueKind(int dueKind) {
        this.dueKind = dueKind;
    }
    public void setExtraField(String extraField) {
        this.extraField = extraField;
    }

    // Database parsing
    public ArrayList<OrderLine2> parseList(Cursor cursor) {
        OrderLine2 provider;
        ArrayList<OrderLine2> result = null;
        // Returns null, not an empty list, when the cursor is null or has no rows; otherwise each
        // row from the first to the last is parsed with closeCursor false, and the cursor is left
        // open for the caller to close.
        if (cursor != null && cursor.moveToFirst()) {
            result = new ArrayList<OrderLine2>();
            do {
                provider = parseRow(cursor, false);
                result.add(provider);
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Reads the first row and closes the cursor afterwards whether or not a row was found; a null
     * cursor gives null.
     */
    public OrderLine2 parseOne(Cursor cursor) {
        return parseRow(cursor, true);
    }

    public OrderLine2 parseRow(Cursor cursor, boolean closeCursor) {
        OrderLine2 provider = null;
        // when reading rows of a list, stay on the current row instead of rewinding
        if (closeCursor && cursor == null)
            return null;
        // With closeCursor true the cursor is always rewound to its first row; with false it is
        // moved only while still before the first row. If moveToFirst finds no rows the result is
        // null, and the cursor is closed only in the closeCursor case.
        if ((closeCursor || cursor.isBeforeFirst()) && !cursor.moveToFirst()) {
            if (closeCursor && !cursor.isClosed())
                cursor.close();
            return null;
        }

        provider = new OrderLine2();
        provider.setId(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
        provider.setIdProduct(cursor.getInt(cursor.getColumnIndex(Columns.ID_PRODUCT)));
        provider.setIdBarcode(cursor.getInt(cursor.getColumnIndex(Columns.ID_BARCODE)));
        provider.setIdUnit(cursor.getInt(cursor.getColumnIndex(Columns.ID_UNIT)));
        provider.setIdOffer(cursor.getInt(cursor.getColumnIndex(Columns.ID_OFFER)));
        provider.setProductCount(cursor.getInt(cursor.getColumnIndex(Columns.PRODUCT_COUNT)));
        // Price and discount are read as text so BigDecimal keeps the stored decimal digits
        // exactly; new BigDecimal throws if either column is NULL or not numeric.
        provider.setProductPrice(new BigDecimal(cursor.getString(cursor.getColumnIndex(Columns.PRODUCT_PRICE))));
        provider.setDiscount(new BigDecimal(cursor.getString(cursor.getColumnIndex(Columns.DISCOUNT))));
        provider.setFreeNumber(cursor.getInt(cursor.getColumnIndex(Columns.FREE_NUMBER)));
        provider.setCountInUnit(cursor.getInt(cursor.getColumnIndex(Columns.COUNT_IN_UNIT)));

        provider.setOldCount(cursor.getInt(cursor.getColumnIndex(Columns.OLD_COUNT)));
        provider.setIsDeleted(cursor.getInt(cursor.getColumnIndex(Columns.IS_DELETED)));

        provider.setDescription(cursor.getString(cursor.getColumnIndex(Columns.DESCRIPTION)));
        provider.setBarcodeName(cursor.getString(cursor.getColumnIndex(Columns.BARCODE_NAME)));
        provider.setOrderType(cursor.getInt(cursor.getColumnIndex(Columns.ORDER_TYPE)));
        provider.setDueKind(cursor.getInt(cursor.getColumnIndex(Columns.DUE_KIND)));
        provider.setIdProductParent(cursor.getString(cursor.getColumnIndex(Columns.ID_PRODUCT_PARENT)));
        provider.setExtraField(cursor.getString(cursor.getColumnIndex(Columns.EXTRA_FIELD)));

        // tax is optional: getColumnIndex gives -1 when the query did not select it, and the field
        // then stays null.
        if (cursor.getColumnIndex("tax") != -1) {
            provider.setTax(new BigDecimal(cursor.getString(cursor.getColumnIndex("tax"))));
        }

        // Closing only in the single-row case keeps list cursors open so parseList can advance
        // them.
        if (closeCursor && !cursor.isClosed())
            cursor.close();
        return provider;
    }

    /**
     * Column names parseRow looks up; tax is not listed here and is looked up by its literal name
     * instead.
     */
    public static class Columns {
        public static final String ID = "id";
        public static final String ID_PRODUCT = "idProduct";
        public static final String ID_BARCODE = "idBarcode";
        public static final String ID_UNIT = "idUnit";
        public static final String ID_OFFER = "idOffer";
        public static final String PRODUCT_COUNT = "productCount";
        public static final String PRODUCT_PRICE = "productPrice";
        public static final String DISCOUNT = "discount";
        public static final String FREE_NUMBER = "freeNumber";
        public static final String COUNT_IN_UNIT = "countInUnit";

        public static final String OLD_COUNT = "oldCount";
        public static final String IS_DELETED = "isDeleted";

        public static final String DESCRIPTION = "description";
        public static final String BARCODE_NAME = "barcodeName";
        public static final String ORDER_TYPE = "orderType";
        public static final String DUE_KIND = "dueKind";
        public static final String ID_PRODUCT_PARENT = "idProductParent";
        public static final String EXTRA_FIELD = "extraField";
    }
}
