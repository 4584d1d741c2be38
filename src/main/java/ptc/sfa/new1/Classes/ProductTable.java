/*
 * Keeps the local SQLite product table for order taking. It builds SQL strings for lookups,
 * filtered and paged product lists, stock, price and discount queries, and turns rows into
 * CartItem or ItemRecord objects through ProductColumnIndex and ProductCursorMapper. After data
 * arrives, rebuildProductStats recomputes derived columns (barcode counts, default unit, pack
 * size, search keys, consumer price, tax, unit name, proof) through UPDATE and REPLACE statements
 * run in a fixed order. The public fields showUnavailable and sortColumn are state shared by the
 * listing queries, so changing them affects every later call. Integer ids are pasted into the SQL
 * text; where search text is inlined, single quotes are first doubled or removed.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONObject;

/**
 * Unqualified members used below, such as tableName, context, crcFields, getReadableDatabase and
 * executeStatement, are not declared in this class and so come from BaseRepository or its
 * supertypes.
 */
public class ProductTable extends BaseRepository {

    private static final String COL_ID_PRODUCT = "idProduct";
    private static final String COL_NAME = "Name";
    private static final String COL_AVAILABLE_NUMBER = "AvailableNumber";
    private static final String ITEM_POSITION_LABEL = "getItem(position)";
    private static final String COL_VAT = "VAT";
    private static final String COL_CAN_AMANI_SALE = "CanAmaniSale";
    private static final String COL_TIMESTAMP = "timestamp";
    /**
     * When false, queryProductPage and searchProductSummaries add "AvailableNumber > 0", which
     * hides out-of-stock products from every later listing.
     */
    public boolean showUnavailable = true;
    public int pageSize = 0;
    /**
     * Pasted unquoted into ORDER BY clauses, so it must hold a column name (or the value "Brand")
     * and never user text. Nulls sort as 'z', which puts them after most names.
     */
    public String sortColumn = COL_NAME;
    /** Session (visit) number of the order being taken; 0 until a visit starts (part C, OrdersList). */
    public int sequence;
    /** Price list of the customer whose order is being taken (set when the order screens open). */
    public int priceListId;
    JSONObject jsonData;
    String sourceText;
    /**
     * jsonData and isLoaded go back to null and false in reset().
     */
    boolean isLoaded = false;

    public ProductTable(Context context) {
        // Hands BaseRepository the table name plus the names of the timestamp column and the key
        // column.
        super(context, "tblProducts", COL_TIMESTAMP, COL_ID_PRODUCT);
    }

    /**
     * Builds one ProductColumnIndex for the whole cursor, so column positions are looked up once,
     * then maps each row with a new ProductCursorMapper. The cursor is closed here, so callers
     * must not read from it afterwards. The guarded close calls that follow in callers are then
     * no-ops. A cursor with no rows gives an empty list.
     */
    private ArrayList<CartItem> readProducts(Cursor c){
        ArrayList<CartItem> list = new ArrayList<>();
        ProductColumnIndex indexer = new ProductColumnIndex(c);
        if (c.moveToFirst()) {
            do {
                ProductCursorMapper m =  new ProductCursorMapper(c,indexer);
                list.add(m.readProduct());
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) c.close();
        return list;
    }

    /**
     * Splits on single spaces and adds one "and ... like" condition per non-empty word, so every
     * word must appear somewhere in Name, GenericCode and searchkey joined together. For example,
     * "milk  2l" splits into "milk", "" and "2l": the empty piece is skipped and two conditions
     * result. Each condition starts with "and", so the result must follow an existing WHERE
     * condition. Doubling single quotes keeps a word like "o'l" inside the SQL literal.
     */
    private String buildSearchClause(String search) {
        String  where = " ";
        String[] wheretxt = search.split(" ");
        for (int s = 0; s<wheretxt.length; s++){
            String st = wheretxt[s].trim();
            if (!TextUtils.isEmpty(st)) {
                where += " and  ( ifnull(Name,'') " +
                        "||ifnull(GenericCode,'') " +
                        "||  ifnull(searchkey,'')  " +
                        "   like  '%" + st.replace("'", "''") + "%' )";
            }
        }
        return where;
    }

    /**
     * The subquery sums currentStock across all stock rows of this product in the given store. The
     * left join together with ifnull gives 0 as BarcodeAvailableNo when the product has no stock
     * row. Deleted products give null, as do unknown ids.
     */
    public CartItem findByIdWithStock(int fProductID, int storeID) {
        String sql = "select   ifnull(mojodi.currentStock ,0) as BarcodeAvailableNo  ," +
                "    tblproducts.*  from tblproducts  left join (select  idProduct ,sum (currentStock) as currentStock from anbarmojodi  where idAnbar= "
                + storeID + "  group by idproduct )mojodi on mojodi.[idProduct] =  tblproducts  .idproduct" +
                " where tblproducts.isdeleted=0 and  tblproducts.idProduct=" + fProductID;
        ArrayList<CartItem> list = readProducts(getReadableDatabase().rawQuery(sql, null));
        if (list.size() > 0) return list.get(0); else return null;
    }

    @Override
    public boolean afterImport() {

        return super.afterImport();
    }

    /**
     * Returns 0 when the product is missing or marked deleted.
     */
    public int getMaxOrder(int idProduct) {
        String sql = "select MaxOrder from " + tableName + " where " + COL_ID_PRODUCT +
                " = " + idProduct + " AND isDeleted = 0";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        int m = 0;
        if (c != null) {
            if (c.moveToFirst())
                m = c.getInt(0);
        }
        if (c != null && !c.isClosed()) c.close();
        return m;
    }

    /**
     * Returns 0 when the product is missing or marked deleted.
     */
    public int getMinOrder(int idProduct) {
        String sql = "select MinOrder from " + tableName + " where " + COL_ID_PRODUCT +
                " = " + idProduct + " AND isDeleted = 0";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        int m = 0;
        if (c != null) {
            if (c.moveToFirst())
                m = c.getInt(0);
        }
        if (c != null && !c.isClosed()) c.close();
        return m;
    }

    /**
     * Counts every row, deleted ones included, by opening a full select and asking the cursor for
     * its row count.
     */
    @Override
    public int countRows() {
        String sql = "SELECT  * FROM " + tableName;
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        int count = c.getCount();
        if (c != null && !c.isClosed()) c.close();
        return count;
    }

    /**
     * Builds a product list that matches the conditions of one offer. Unit and tag become inner
     * joins, brand and product become WHERE conditions, and each field adds its condition only
     * when it is non-zero. An unknown sourceID gives an empty list.
     */
    public ArrayList<CartItem> searchProducts(int sourceID) {
        OfferGift offer = AppHelper.getOfferGiftTable().findById(sourceID);
        ArrayList<CartItem> data = new ArrayList<>();
        Cursor c=null;
        if (offer != null) {
            String sql = "select * from " + tableName + "  ";
            if (offer.unitId != 0) {
                sql = sql + " inner join  " +
                        "(select idproduct from unitproducts  where unitproducts.idUnit = " + offer.unitId + ")"
                        + " B on tblProducts.idProduct = B.idProduct ";
            }
            if (offer.tagId != 0) {
                sql = sql + "  inner  join " +
                        " (select * from tblproductstags where idtag  =" + offer.tagId + ")" +
                        " C on tblproducts .idproduct  = C.idproduct ";
            }
            // The barcode join is added only when the offer has no tag, so a tag takes precedence
            // over a barcode.
            if (offer.tagId == 0 && offer.barcodeId != 0) {
                sql = sql + " inner  join " +
                        " (select * from barcodes where idbarcode  = " + offer.barcodeId + ")" +
                        " D  on tblproducts.idproduct  = D.idproduct";
            }
            // "1 = 1" lets each later optional condition start with "and", whichever of them are
            // present.
            sql = sql + " where 1 = 1 ";
            if (offer.brandId != 0) {
                sql = sql + " and tblproducts.idBrand = " + offer.brandId;
            }
            if (offer.productId != 0) {
                sql = sql + " and tblproducts.idProduct = " + offer.productId;
            }
            c = getReadableDatabase().rawQuery(sql+ " order by name", null);
            if (c.moveToFirst()) {
                do {
                    data = readProducts(c);
                    if (offer.barcodeId != 0 && data != null && data.size() > 0) {
                        // When the offer names a barcode, the first product of the list gets that
                        // barcode id as its pack size.
                        data.get(0).setPackSize(offer.barcodeId);
                    }
                } while (c.moveToNext());
            }
        }
        if (c != null) c.close();
        return  data;
    }

    /**
     * Returns null when no product has this id.
     */
    public String getImageName(int productID) {
        String sql = "select imageName from " + tableName+" where idproduct = "+productID;
        Cursor c= getReadableDatabase().rawQuery(sql,null);
        String result = null;
        if (c.moveToFirst()) {result= c.getString(0);}
        c.close();
        return result;
    }

    /**
     * Unlike findByIdWithStock, this does not filter on isDeleted, so deleted products are
     * returned too. Null when the id is unknown.
     */
    public CartItem getProductById(int productID) {
        String sql = "select   * from " + tableName + " where tblproducts.idProduct=" + productID;
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        ArrayList<CartItem> list = readProducts(c);
        if (c != null && !c.isClosed()) c.close();
        if (list != null && list.size() > 0 && list.get(0)!=null)
            return list.get(0);
        else
            return null;
    }

    /**
     * True only when the product has two or more non-deleted unit rows. Zero or one unit gives
     * false.
     */
    public boolean hasMultipleUnits(int productID) {
        String sql = "select count(*) from [unitproducts] where isdeleted = 0 and idProduct =" + productID;
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        int count = 0;
        if (c != null && c.moveToFirst()) count = c.getInt(0);
        if (c != null && !c.isClosed()) c.close();
        return count > 1;
    }

    /**
     * Updates every product row. When a product has no non-deleted discount row for this customer,
     * the scalar subquery yields NULL, so both customerDiscount and Discount become NULL. Any
     * Discount value stored earlier is overwritten. Locale.US keeps %d in ASCII digits.
     */
    public void refreshCustomerDiscounts(int idCustomer) {
        String sql = String.format(Locale.US,"update tblProducts\n" +
                "set customerDiscount = (select discount\n" +
                "                                    from customerProductDiscount\n" +
                "                                    where customerProductDiscount.idCustomer = %d \n" +
                "                                      and tblProducts.idProduct = customerProductDiscount.idProduct\n" +
                "                                      and customerProductDiscount.isDeleted = 0),\n" +
                " Discount = (select discount \n" +
                "                                   from customerProductDiscount \n" +
                "                                   where customerProductDiscount.idCustomer = %d \n" +
                "                                     and tblProducts.idProduct = customerProductDiscount.idProduct \n" +
                "                                     and customerProductDiscount.isDeleted = 0);",idCustomer,idCustomer);
        executeStatement(sql);
    }

    /**
     * crcFields must be a comma-separated column list, because its split gives the number of
     * columns read per row. Each column value gets its own CRC32, and all values are added into
     * one long, so row order does not change the result. For example, two values whose CRCs are 10
     * and 20 give 30. Only non-deleted rows count. getBytes uses the platform default charset.
     */
    public long computeChecksum() {
        String[] items = crcFields.split(",");
        int cols = items.length;
        long result = 0;
        String sql = " select " + crcFields + " from tblProducts  where isdeleted=0 ";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                for (int col = 0; col < cols; col++) {
                    String content = c.getString(col);
                    byte[] bytes = content.getBytes();
                    Checksum checksum = new CRC32();
                    checksum.update(bytes, 0, bytes.length);
                    result += checksum.getValue();
                }
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Rewrites Name in every row, replacing the Arabic letter yeh with the Persian yeh, so names
     * stored in either form match the same LIKE searches.
     */
    public void verifyChecksum() {
        String sql = "UPDATE [tblProducts] SET "+ COL_NAME+
                "= replace( "+ COL_NAME+", 'ي', 'ی' )";
        executeStatement(sql);
    }

    /**
     * Returns an open cursor of non-deleted products, with idProduct aliased as _id, the column
     * name Android's CursorAdapter requires. The caller must close it. An empty search returns
     * every product, and quotes in the search are doubled before being inlined.
     */
    public Cursor getMaxVersion(String search) {
        String sql = "SELECT idproduct as _id  , Name  FROM " + tableName+
                "  where isDeleted =0  ";
        if (!search.equals("")) {
            sql = sql + "  and  Name like '%" + search.replace("'", "''") + "%'";
        }
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * Looks up a product by a scanned or typed code matching KartNo, barcodename or barcodenumber
     * in barcodes. The code is passed as bound arguments, not pasted into the SQL. "limit 1"
     * returns at most one product, the first by sortColumn. An empty filter returns the first
     * non-deleted product. The caller closes the cursor.
     */
    public Cursor buildFormEntity(String filter) {
        String where = " where tblproducts.isdeleted =0     ";
        String[] args = null;
        if (!filter.equals("")) {
            where = " where tblproducts.isdeleted =0     " +
                    "  and tblproducts.idProduct in (select idProduct from barcodes where KartNo=? " +
                    "or  barcodename=?" + " or barcodenumber=?" + "  )";
            args = new String[] { filter, filter, filter };
        }
        String sql = "select tblproducts.idProduct as _id  ," +
                "  tblproducts.*   from tblproducts " + where + " order by   ifnull(" + sortColumn + " ,'z' )   limit 1 ";
        return getReadableDatabase().rawQuery(sql, args);
    }

    /**
     * Lists every product with hasoffer above 0, deleted rows included, and puts imageName into
     * the notes of the mapped item.
     */
    public ArrayList<CartItem> getProductsWithOffer() {
        ArrayList<CartItem> list = new ArrayList<>();
        String sql = "select * from " + tableName + " where  hasoffer > 0 ";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        ProductColumnIndex indexer = new ProductColumnIndex(c);
        if (c.moveToFirst()) {
            do {
                ProductCursorMapper m =  new ProductCursorMapper(c,indexer);
                m.readProduct().setNotes(c.getString(c.getColumnIndex("imageName")));
                list.add(m.readProduct());
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * True when the table has at least one row, deleted rows included.
     */
    public boolean hasAnyProduct() {
        boolean hasProduct = false;
        String sql = "select count(*) from " + tableName;
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        int Max = 0;
        if (c.moveToFirst()) {
            Max = c.getInt(0);
        }
        c.close();
        if (Max != 0) {
            hasProduct = true;
        }
        return hasProduct;
    }

    /**
     * Recomputes derived columns in a fixed order, because later steps read what earlier ones
     * wrote. PCsPerPack and defidunit use -1 and 0 as "not yet known" markers, and several steps
     * select only rows still holding those markers.
     */
    public void rebuildProductStats() {
        try {
            String columnNames = "" ;
            String columnNames_tblproducts_joincol = "" ;
            // One row is read only to learn the column list. REPLACE INTO deletes and re-inserts
            // the row with the same unique idProduct, so every other column has to be copied from
            // the old row or it would lose its value.
            Cursor c = getReadableDatabase().rawQuery("select *  from tblproducts limit 1 ", null);
            for(int w = 0; w < c.getColumnCount(); w++) {
                columnNames += c.getColumnName(w)+",";
                columnNames_tblproducts_joincol += "tblproducts."+c.getColumnName(w)+",";
            }
            // Drops the trailing comma left by the loop.
            columnNames = columnNames.substring(0, columnNames.length() -1);
            columnNames_tblproducts_joincol = columnNames_tblproducts_joincol.substring(0, columnNames_tblproducts_joincol.length() -1);
            c.close();
            // Counts the product's barcodes that are not deleted; a null isDeleted counts as not
            // deleted.
            String sql = " update tblproducts  set BarcodeCount=(select count(*) as cnt from " +
                    "barcodes where [idProduct] =tblproducts  .idProduct and ifnull(isdeleted,0)=0 )  ";
            executeStatement(sql);
            // PBarcode gets the barcode id only when the product has exactly one non-deleted
            // barcode; otherwise the subquery returns no row and the column becomes NULL.
            sql = "update tblproducts  set PBarcode=(select cast(max(idbarcode) as varchar) from " +
                    "barcodes where [idProduct] =tblproducts  .idProduct  and isdeleted <> 1 group by " +
                    " [idProduct] having count(*) =1 )";
            executeStatement(sql);
            // KartNo takes the largest KartNo among the product's non-deleted barcodes.
            sql = " update tblproducts  set KartNo=(select max(KartNo)  from" +
                    " barcodes where [idProduct] =tblproducts  .idProduct  and isdeleted <> 1  group by " +
                    " [idProduct] )";
            executeStatement(sql);
            // Resets the markers that the following steps fill in. JustSalePackBarcodeCount is
            // reset too.
            sql = "  update  tblproducts  set  PCsPerPack = -1  ,defidunit =0 ,JustSalePackBarcodeCount =0   ";
            executeStatement(sql);
            // Each product with a non-deleted default unit takes its pack count and unit id from
            // that unit, falling back to -1 and 0. The string replaces take these two names out of
            // the copied column lists so they are not listed twice. This works only while each
            // name is followed by a comma, that is, while it is not the table's last column.
            sql = " replace into tblproducts  (PCsPerPack ,defidunit , " + columnNames.replace("PCsPerPack,", "").replace("defidunit,", "") + ")  " +
                    "select ifnull(CountInPackage,-1)," +
                    "ifnull(idunit ,0), " + columnNames_tblproducts_joincol.replace("tblproducts.PCsPerPack,", "").replace("tblproducts.defidunit,", "") +
                    " from (select * from  unitproducts where isDefault =1 and isdeleted <> 1 ) unitproducts " +
                    "   inner  join  (select * from  tblproducts where isdeleted=0 )tblproducts " +
                    "  on  tblproducts.idProduct=unitproducts.idProduct   ";
            executeStatement(sql);
            // JustSalePackBarcodeCount becomes the number of the product's non-deleted unit rows.
            // Products without units keep the 0 set above.
            sql = "  replace into tblproducts  (JustSalePackBarcodeCount,"
                    + columnNames.replace("JustSalePackBarcodeCount,", "") + ")  select unitproducts.cnt , "
                    + columnNames_tblproducts_joincol.replace("tblproducts.JustSalePackBarcodeCount,", "") + " " +
                    "from  (select count(*)  as  cnt,idProduct  from unitproducts where  isdeleted <> 1  group by  idProduct  )unitproducts " +
                    "      inner  join  (select * from  tblproducts where isdeleted=0 )tblproducts  " +
                    " on  tblproducts.idProduct=unitproducts.idProduct   ";
            executeStatement(sql);
            // Products with no unit rows get a pack size of 1.
            sql = "  update  tblproducts  set  PCsPerPack = 1 where   JustSalePackBarcodeCount=0 ";
            executeStatement(sql);
            // Products that have units but still hold the -1 marker take the smallest non-zero
            // CountInPackage among their units.
            sql = "  replace into tblproducts  (PCsPerPack," + columnNames.replace("PCsPerPack,", "") + ") " +
                    "   select unitproducts .cnt ," + columnNames_tblproducts_joincol.replace("tblproducts.PCsPerPack,", "") +
                    "   from (select min (CountInPackage ) as cnt ,idProduct  from unitproducts where isdeleted <> 1 " +
                    "  and CountInPackage <> 0 " +
                    "\t\t   group by  unitproducts.idProduct )  unitproducts   " +
                    "\tinner join (select * from tblproducts  where isdeleted <> 1 and " +
                    " JustSalePackBarcodeCount>=1  and  PCsPerPack =-1) tblproducts   " +
                    "\ton  unitproducts . idProduct    = tblproducts . idProduct      \t ";
            executeStatement(sql);
            // Products still without a default unit take a unit whose CountInPackage equals the
            // pack size chosen above.
            sql = "  replace into tblproducts  (defidunit," + columnNames.replace("defidunit,", "") + ") " +
                    "   select  idunit," + columnNames_tblproducts_joincol.replace("tblproducts.defidunit,", "") +
                    "   from (select * from unitproducts where isdeleted <> 1 " +
                    "  and CountInPackage <> 0 )unitproducts   " +
                    "\tinner join (select * from tblproducts  where isdeleted <> 1 and " +
                    " JustSalePackBarcodeCount>=1  and  defidunit=0) tblproducts   " +
                    "\ton  unitproducts . idProduct    = tblproducts . idProduct      " +
                    "\tand  tblproducts.PCsPerPack = unitproducts.CountInPackage  ";
            executeStatement(sql);
            // searchkey is replaced by the product's tag names joined with commas. Products with
            // no tags keep their existing searchkey.
            sql = "  replace into tblproducts  (searchkey," + columnNames.replace("searchkey,", "")
                    + ")  select ddd as searchkey," + columnNames_tblproducts_joincol.replace("tblproducts.searchkey,", "") +
                    "  from tblproducts  inner join    (select Group_Concat( tbltags.tagname)as ddd,idproduct" +
                    "  from  tblproductstags  inner join tbltags on tbltags .idtag =tblproductstags.idtag  group by" +
                    "      tblproductstags.idproduct) A  on [tblProducts].[idProduct] = A. idproduct ";
            executeStatement(sql);
            // Appends ",BrandName" to searchkey. The instr check skips rows that already contain
            // it, so running the rebuild again does not add it twice.
            sql = "  replace into tblproducts  (searchkey," + columnNames.replace("searchkey,", "") + ") "
                    + " select   ( ifnull(tblproducts.searchkey ,'')|| ','|| ifnull(tblbrands.BrandsName,'') ) as searchkey ,"
                    + columnNames_tblproducts_joincol.replace("tblproducts.searchkey,", "") +
                    "  from tblproducts  inner join  tblbrands   on tblproducts.idbrand =tblbrands.idbrand  "
                    + " where instr(ifnull(tblproducts.searchkey ,''), ','|| ifnull(tblbrands.BrandsName,'')) = 0 ";
            executeStatement(sql);
            // Appends the product's barcode texts (KartNo, BarcodeName and BarcodeNumber run
            // together, one entry per barcode), with the same instr guard against repeats.
            sql = "  replace into tblproducts  (searchkey," + columnNames.replace("searchkey,", "") + ") "
                    + " select ( ifnull(tblproducts.searchkey ,'')|| ','|| ddd  ) as searchkey ,"
                    + columnNames_tblproducts_joincol.replace("tblproducts.searchkey,", "") + " "
                    + "  from tblproducts  inner join  " +
                    "(select  idproduct, Group_Concat( ifnull(barcodes.[KartNo],'') || ifnull([barcodes].[BarcodeName],'')||  ifnull(barcodes.[BarcodeNumber],'') )" +
                    " as ddd,idproduct  from  barcodes  group by idproduct ) A  on  A.idproduct = tblproducts.[idProduct] " +
                    " where instr(ifnull(tblproducts.searchkey ,''), ','|| ddd) = 0 ";
            executeStatement(sql);
            // Any product still holding the -1 marker ends with a pack size of 1.
            sql = " update  tblproducts  set  PCsPerPack =1 where   PCsPerPack =-1 ";
            executeStatement(sql);
            String columnNames_ConsumerPrice = columnNames.replace("ConsumerPrice,", "");
            String columnNames_ConsumerPrice_joincol = columnNames_tblproducts_joincol.replace("tblproducts.ConsumerPrice,", "");
            int consumerPriceListIDpriceList = 0;
            // Takes the id of the first non-deleted price list flagged as the consumer price list.
            // With none, the id stays 0 and the price steps below are skipped.
            Cursor cPriceList = getReadableDatabase().rawQuery("select idPriceList from  [tblPriceList] where [isConsumerPrice] =1 and isdeleted=0 ", null);
            if (cPriceList.moveToFirst()) {
                consumerPriceListIDpriceList = cPriceList.getInt(0);
            }
            cPriceList.close();
            // Every ConsumerPrice is set to 0 first, so products that no step below prices keep 0.
            sql = " update tblProducts set ConsumerPrice  = 0 ";
            executeStatement(sql);
            if (consumerPriceListIDpriceList != 0) {
                // ConsumerPrice becomes the consumer list's price for the product's default unit.
                sql = "replace into [tblProducts] (ConsumerPrice , " + columnNames_ConsumerPrice + ") " +
                        " select  tblPriceListProducts.[PriceValue] ," + columnNames_ConsumerPrice_joincol +
                        " from (select * from [tblProducts] where isdeleted=0 )  tblProducts  inner  join (select * " +
                        "from [unitproducts] where isdeleted =0 ) unitproducts " +
                        " on  [tblProducts].idproduct= [unitproducts].[idProduct]   and [tblProducts].defidunit  = unitproducts.idunit " +
                        " inner join (select * from  tblPriceListProducts  where  isdeleted =0 " +
                        " and idpricelist=" + consumerPriceListIDpriceList + " )tblPriceListProducts on  [tblProducts].idproduct= [tblPriceListProducts]. [idProduct] " +
                        "and tblPriceListProducts .[idUnitProducts] = [unitproducts].[idUnitProduct] ";
                executeStatement(sql);
                // Products with no default unit and still no price take a price-list row for the
                // product without matching a unit.
                sql = " replace into [tblProducts] (ConsumerPrice , " + columnNames_ConsumerPrice + ") " +
                        " select  tblPriceListProducts.pricevalue , " + columnNames_ConsumerPrice_joincol +
                        "  from  (select * from [tblPriceListProducts]  where isdeleted=0 " +
                        "  and idpricelist  =" + consumerPriceListIDpriceList + ") tblPriceListProducts " +
                        " \tinner join (select * from tblproducts  where isdeleted <> 1 and  " +
                        "ifnull(ConsumerPrice,'0') ='0' and defidunit=0 ) tblproducts   " +
                        "on  tblProducts.idproduct= tblPriceListProducts. idProduct  ";
                executeStatement(sql);
            }
            // taxvalue is copied from the product's tax group, or 0 when the group is missing.
            sql = "update [tblProducts] set taxvalue = ifnull( (select TaxValue from " +
                    " taxgroups  where idtax=tblProducts.idTax ) ,0)";
            executeStatement(sql);
            // defUnitName is copied from the default unit, or an empty string when there is none.
            sql = "update [tblProducts] set defUnitName =ifnull( (select unitName from " +
                    " unit  where idUnit=ifnull(defidunit,0)),'')";
            executeStatement(sql);
            // Runs last, so the proof uses the ConsumerPrice just computed and the name rewrite
            // sees the final rows.
            updateProofs();
            verifyChecksum();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("setBarCodeCount", "");
        }
    }

    /**
     * Stores the percentage by which the consumer price exceeds the sale price. For ConsumerPrice
     * 120 and PriceValue 100: (120.0 / 100.0 - 1) * 100 = 20. Multiplying by 1.0 forces real
     * division on these text columns. Rows where either price is 0 keep their old proof.
     */
    public void updateProofs() {
        String sql = "UPDATE " + tableName + " SET proof=(( (ConsumerPrice * 1.0) / (Pricevalue * 1.0) ) -1) * 100 where ConsumerPrice <> 0 and PriceValue <> 0";
        executeStatement(sql);
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows. The cursor is left
     * open for the caller to close. PriceValue is read as text into firstText.
     */
    private ArrayList<ItemRecord> readProductSummaries(Cursor c)
    {
        ArrayList<ItemRecord> data = null;
        if (c != null && c.moveToFirst()) {
            data = new ArrayList<>();
            do {
                ItemRecord m = new ItemRecord();
                m.firstNumber = c.getInt(c.getColumnIndex("idProduct"));
                m.secondNumber = c.getInt(c.getColumnIndex("AvailableNumber"));
                m.count = c.getInt(c.getColumnIndex("BarcodeCount"));
                m.flag = c.getInt(c.getColumnIndex("hasoffer")) >= 1;
                m.secondText = c.getString(c.getColumnIndex("DefImageAddressThumb"));
                m.thirdText = c.getString(c.getColumnIndex("Name"));
                m.firstText = c.getString(c.getColumnIndex("PriceValue"));
                data.add(m);
            } while (c.moveToNext());
        }
        return data;
    }

    /**
     * Searches product names by substring and returns light CartItems that carry only id,
     * description and imageName as notes. Deleted products are included. A null argument becomes
     * the text "null" through String.valueOf.
     */
    public ArrayList<CartItem> parseSendResponse(String data) {
        ArrayList<CartItem> productsList = new ArrayList<>();
        CartItem item = null;
        String sql = "select * from " + tableName + " where " + COL_NAME + " like  '%" + String.valueOf(data).replace("'", "''") + "%'";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            do {
                item = new CartItem();
                item.id = c.getInt(c.getColumnIndex("idProduct"));
                item.description = c.getString(c.getColumnIndex("Name"));
                item.setNotes(c.getString(c.getColumnIndex("imageName")));
                productsList.add(item);
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) c.close();
        return productsList;
    }

    /**
     * Counts products that appear in no price list at all, whatever the list and whatever the
     * deleted flags.
     */
    public int countProductsWithoutPrice() {
        int count = 0;
        String sql = " SELECT COUNT(*) AS InvalidProducts FROM tblProducts " +
                " WHERE [idProduct] NOT IN " +
                " (SELECT A.[idProduct] FROM tblProducts A " +
                " INNER JOIN tblPriceListProducts B " +
                " ON A.[idProduct] = B.[idProduct]) ";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        if (c.moveToFirst()) {
            count = c.getInt(c.getColumnIndex("InvalidProducts"));
        }
        c.close();
        return count;
    }

    /**
     * Returns every product row, deleted ones included, with imageName as notes.
     */
    public ArrayList<CartItem> getDeliveryStatusFilter() {
        ArrayList<CartItem> list = new ArrayList<>();
        String sql = "select * from " + tableName + " where 1= 1";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        ProductColumnIndex indexer = new ProductColumnIndex(c);
        if (c.moveToFirst()) {
            do {
                ProductCursorMapper m =  new ProductCursorMapper(c,indexer);
                m.readProduct().setNotes(c.getString(c.getColumnIndex("imageName")));
                list.add(m.readProduct());
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Counts products that have no stock row in any store, whatever the deleted flags.
     */
    public int countProductsWithoutStock() {
        int count = 0;
        String sql = " SELECT COUNT(*) AS InvalidProducts FROM tblProducts " +
                " WHERE [idProduct] NOT IN " +
                " (SELECT A.[idProduct] FROM tblProducts A " +
                " INNER JOIN [anbarmojodi] B " +
                " ON A.[idProduct] = B.[idProduct]) ";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        if (c.moveToFirst()) {
            count = c.getInt(c.getColumnIndex("InvalidProducts"));
        }
        c.close();
        return count;
    }

    /**
     * limit is the number of rows to skip: SQLite "LIMIT a, b" skips a rows and returns b, so a
     * call with 100 returns rows 101 to 150. A product id returns that single product without
     * paging. Favourites ignore all other filters.
     */
    public ArrayList<CartItem> queryProductPage(OrderFilter filter, int limit ) {
        String sql="";
        String limitSql=" LIMIT "+limit+" , 50";
        Cursor c=null;
        // The rounded proof is exposed under the alias "prooof", and idProduct under _id.
        if (filter.productId != 0) {
            sql = "select tblproducts.idProduct as _id ,Round(proof , 2) as prooof,  tblproducts.*  from tblProducts where " +
                    " isDeleted = 0 and tblproducts.idProduct = "+filter.productId;
            c = getReadableDatabase().rawQuery(sql, null);
        } else

        if (filter.productId == 0 && filter.byFavourite){
            sql = "select tblproducts.idProduct as _id ,Round(proof , 2) as prooof ,  tblproducts.*  from tblProducts where  " +
                    "isfav = 1 and isDeleted = 0";
            c = getReadableDatabase().rawQuery(sql + limitSql, null);
        } else
        if (filter.productId == 0) {
            sql = "select tblproducts.idProduct as _id  ,Round(proof , 2) as prooof,  tblproducts.*   from tblproducts left join tblBrands on TblBrands.idBrand = tblProducts.idBrand ";
            String where = " where tblproducts.isdeleted =0     ";
            if (filter.brandId != 0) {
                where = " where tblproducts.isdeleted =0      and tblBrands.idBrand= " + filter.brandId;
            }
            // A tag filter replaces the whole select but keeps the brand join, so the brand
            // condition in the WHERE still works. The catalog join is appended after this step, so
            // this step must stay first.
            if (filter.tagId != 0) {
                sql = "select tblproducts.idProduct as _id  ,Round(proof , 2) as prooof,  tblproducts.*   from tblproducts left join tblBrands on " +
                        "TblBrands.idBrand = tblProducts.idBrand  " +
                        "inner join (select * from tblProductsTags   where idTag= "
                        + filter.tagId + " and isdeleted=0 )tags on tblproducts.idProduct=tags.idProduct  ";
            }
            if (filter.catalogId != 0) {
                sql = sql + " inner join  (select indexof , idProduct from  catalogdetail   where isdeleted =0  and  idCatalog ="
                        + filter.catalogId + " )catalogdetail  on   tblproducts.idProduct  =catalogdetail.idproduct  ";
            }
            String searchClause = "";
            if (!TextUtils.isEmpty(filter.filterOrdersText)) {
                searchClause = buildSearchClause(filter.filterOrdersText);
                where += searchClause;
            }
            where += "  and  barcodecount > 0 ";
            if (!showUnavailable) {
                where += " and  AvailableNumber > 0 ";
            }
            if (filter.checkCustomerOrder) {
                where += " and tblproducts.lastcustomerordercount > 0 ";
            }
            if (filter.justTopOffer) {
                where = where + " and hasoffer > 0 ";
            }
            if (filter.customerProductDiscount) {
                where = where + " and customerDiscount > 0";
            }
            String order = " order by   ifnull(" + sortColumn + " ,'z' )  ";
            if (sortColumn.equals("Brand") || filter.byBrand ) {
                order = " order by    ifnull(tblBrands.SortOrder,0 ) ,tblBrands.BrandsName , ifnull(" + sortColumn + " ,'z' ) ";
            }
            // With a catalog, grouping collapses repeated rows of one product, and the order
            // follows the catalog position instead of sortColumn.
            if (filter.catalogId != 0) {
                order = " group by tblproducts.idProduct order by ifnull(indexof ,0)  ";
            }
            c = getReadableDatabase().rawQuery(sql+where+order+limitSql, null);
            Log.d("tblProduct", sql + where + order + limitSql);
        }
        ArrayList<CartItem> list = readProducts(c);
        if (c != null && !c.isClosed()) c.close();
        return list;
    }

    /**
     * Returns an empty string when the id is unknown.
     */
    public String getProductName(int idProduct) {
        String result = "";
        String sql = "SELECT NAME FROM " + tableName
                + " WHERE " + COL_ID_PRODUCT + "  = " + idProduct;
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            result = c.getString(0);
        }
        if (c != null && !c.isClosed()) c.close();
        return result;
    }

    /**
     * Removes the row physically instead of setting isDeleted. The id is passed as a bound
     * argument.
     */
    public void deleteProduct(int idProduct) {
        String whereClause = COL_ID_PRODUCT + "=?";
        getWritableDatabase().delete(tableName, whereClause, new String[] {
                String.valueOf(idProduct)
        } );
    }

    /**
     * Returns the price of one piece. A PriceValue of 1200 with PCsPerPack 12 gives 100. A
     * PCsPerPack of 0 or less returns the whole PriceValue. Gives zero when the product is
     * missing.
     */
    public BigDecimal getUnitPrice(int idProduct) {
        BigDecimal UnitPrice = BigDecimal.ZERO;
        String sql = "SELECT CASE WHEN PCsPerPack > 0 THEN (PriceValue * 1.0)/PCsPerPack ELSE PriceValue END AS PriceValue "+
                " FROM tblProducts WHERE idProduct = "+idProduct;
        final Cursor c = getReadableDatabase().rawQuery(sql, null);
        if (c.moveToFirst()) {
            UnitPrice = AppUtils.parseDecimal(c.getString(c.getColumnIndex("PriceValue")));
        }
        c.close();
        return UnitPrice;
    }

    /**
     * Removes single quotes from filter.filterOrdersText in place, so the caller's filter object
     * changes, and the text must not be null. Compared with queryProductPage there is no paging,
     * no barcode count or customer discount condition, and the id and favourite branches include
     * deleted rows. The result is null when nothing matches.
     */
    public ArrayList<ItemRecord> searchProductSummaries(OrderFilter filter ) {
        String sql="";
        filter.filterOrdersText=filter.filterOrdersText.replace("'", "");
        ArrayList<ItemRecord> list = new ArrayList<>();
        Cursor c=null;
        if (filter.productId != 0) {
            sql = "select tblproducts.idProduct as _id ,Round(proof , 2) as prooof,  tblproducts.*  from " +
                    "tblProducts where  tblproducts.idProduct = "+filter.productId;
            c = getReadableDatabase().rawQuery(sql, null);
        }
        else
            if (filter.productId == 0 && filter.byFavourite){
                sql = "select tblproducts.idProduct as _id ,Round(proof , 2) as prooof ,  tblproducts.*  from tblProducts where  " +
                        "isfav = 1";
                c = getReadableDatabase().rawQuery(sql, null);
            } else
                if (filter.productId == 0) {
                    sql = "select tblproducts.idProduct as _id  ,Round(proof , 2) as prooof,  tblproducts.*   from tblproducts left join tblBrands on" +
                            " TblBrands.idBrand = tblProducts.idBrand ";
                    String where = " where tblproducts.isdeleted =0     ";
                    if (filter.brandId != 0) {
                        where = " where tblproducts.isdeleted =0      and tblBrands.idBrand= " + filter.brandId;
                    }
                    if (filter.tagId != 0) {
                        sql = "select tblproducts.idProduct as _id  ,Round(proof , 2) as prooof," +
                                "  tblproducts.*   from tblproducts left join tblBrands on " +
                                "TblBrands.idBrand = tblProducts.idBrand " +
                                " inner join (select * from tblProductsTags   where idTag= "
                                + filter.tagId + " and isdeleted=0 )tags on tblproducts.idProduct=tags.idProduct  ";
                    }
                    if (filter.catalogId != 0) {
                        sql = sql + " inner join  (select indexof , idProduct from  catalogdetail   " +
                                "where isdeleted =0  and  idCatalog ="
                                + filter.catalogId + " )catalogdetail  on   tblproducts.idProduct  =catalogdetail.idproduct  ";
                    }
                    String searchClause = "";
                    if (!TextUtils.isEmpty(filter.filterOrdersText)) {
                        searchClause = buildSearchClause(filter.filterOrdersText);
                        where += searchClause;
                    }
                    if (!showUnavailable) {
                        where += " and  AvailableNumber > 0 ";
                    }
                    if (filter.checkCustomerOrder) {
                        where += " and tblproducts.lastcustomerordercount > 0 ";
                    }
                    if (filter.justTopOffer) {
                        where = where + " and hasoffer > 0 ";
                    }
                    String order = " order by   ifnull(" + sortColumn + " ,'z' )  ";
                    if (sortColumn.equals("Brand") || filter.byBrand ) {
                        order = " order by    ifnull(tblBrands.SortOrder,0 ) ,tblBrands.BrandsName , ifnull(" + sortColumn + " ,'z' ) ";
                    }
                    if (filter.catalogId != 0) {
                        order = " group by tblproducts.idProduct order by ifnull(indexof ,0)  ";
                    }
                    c = getReadableDatabase().rawQuery(sql + where + order, null);
                }
        list = readProductSummaries(c);
        if (c != null && !c.isClosed()) c.close();
        return list;
    }

    public void setFavorite(int idProduct, boolean isFav) {
        executeStatement("update " + tableName + " set isfav = " +
                (isFav ? 1 : 0) + " where " + COL_ID_PRODUCT + " = " + idProduct);
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example when the idProduct already
     * exists, because that column is unique.
     */
    public long insertProduct(CartItem item) {
        ContentValues values = new ContentValues();
        values.put(COL_ID_PRODUCT, item.getId());
        values.put("idBrand", item.getQuantity());
        values.put("name", item.getName());
        values.put(COL_VAT, item.getPrice().toString());
        values.put("minOrder", item.getMaxQuantity());
        values.put("maxOrder", item.getStepQuantity());
        values.put("PCsPerPack", item.getUnitFactor());
        values.put("BarcodeCount", item.getItemCount());
        values.put("isDeleted", 0);
        values.put("isDefault", 1);
        values.put("PBarcode", 1);
        values.put("ConsumerPrice", item.getGrossTotal().toString());
        values.put("hasOffer", item.getFlags());
        values.put("priceValue", item.getPrice().toString());
        values.put("barcodeName", item.getName());
        values.put("discount", item.getLineTotal().toString());
        values.put("discountMax", item.getCreditLimit().toString());
        values.put("defidunit", item.getOptionIndex());
        values.put("taxValue", item.getQuantityDecimals());
        values.put("defUnitName", item.getCategoryName());
        values.put("hasBarcode", 0);
        values.put("idBarcode", item.getPackSizeValue());
        return getWritableDatabase().insert(tableName, null, values);
    }

    /**
     * Stock for one product and barcode in one store, minus the quantity already held in the
     * temporary order lines. For example, 10 in stock with 3 in the cart gives 7. The result can
     * go below 0. A missing stock row counts as 0 stock.
     */
    public int getStockCount(int Pno, int utype, int Aid ) {
        String sql = "SELECT currentstock from  anbarmojodi where idProduct = " + Pno +
                " and idBarcode =" + utype +
                " AND idAnbar = " + Aid +
                " AND isDeleted = 0";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        int result = 0;
        if (c != null && c.moveToFirst()) result = c.getInt(0);
        if (c != null && !c.isClosed()) c.close();
        TempOrderTable tempOrderItemTable = new TempOrderTable (context);
        result = result - tempOrderItemTable.sumPnoByPidBarcode(Pno, utype);
        return result;
    }

    /**
     * Stores the full path under the images folder; thumbnails go under its "thumbnail/" subfolder
     * and into a separate column.
     */
    public void setImageAddress(int productId, String imageName, boolean thumbnail) {
        String sql;
        if (thumbnail) {
            imageName = AppConfig.getImagesPath() + "thumbnail/" + imageName;
             sql = "update tblProducts set DefImageAddressThumb = '" + imageName.replace("'", "''") + "'"
                    + " where idProduct = " + productId;
        } else {
            imageName = AppConfig.getImagesPath() + imageName;
            sql = "update tblProducts set DefImageAddress = '" + imageName.replace("'", "''") + "'"
                    + " where idProduct = " + productId;
        }
        executeStatement(sql);
    }

    /**
     * Returns null for null or empty input. One SELECT per line is joined with UNION ALL, so a
     * repeated id returns its name twice, and an unknown id adds no row, which makes the list
     * shorter than the input.
     */
    public ArrayList<String> getProductNames(ArrayList<CartLineChange> mChangedLines) {
        if(mChangedLines == null || mChangedLines.size() == 0){
            return null;
        }
        StringBuilder sqlBuilder = new StringBuilder();
        for(CartLineChange line : mChangedLines){
            if(!sqlBuilder.toString().equals("")){
                sqlBuilder.append(" UNION ALL ");
            }
            sqlBuilder.append("SELECT Name FROM tblProducts where idProduct = ").append(line.getIdProduct());
        }
        if(sqlBuilder.toString().equals("")) {
            return null;
        }
        ArrayList<String> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sqlBuilder.toString(), null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                items.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return items;
    }// getProductNames

    /**
     * Returns the DDL for the product table. IF NOT EXISTS makes repeated runs harmless, and
     * forInit does not change the result. The unique idProduct is what lets the REPLACE INTO steps
     * in rebuildProductStats overwrite a product's row instead of adding a second one.
     */
    @Override
    public String buildRequestPayload(boolean forInit) {
        return "create table IF NOT EXISTS tblProducts\n" +
                "(\n" +
                "  idProduct                INT\n" +
                "    unique,\n" +
                "  idBrand                  INT,\n" +
                "  Name                     nvarchar(400),\n" +
                "  AvailableNumber          INT,\n" +
                "  VAT                      REAL,\n" +
                "  CanAmaniSale             INT,\n" +
                "  Enumeration              nvarchar(200),\n" +
                "  ItemTarget               INT,\n" +
                "  MinOrder                 INT,\n" +
                "  MaxOrder                 int,\n" +
                "  IsNew                    INT,\n" +
                "  DefaultImage             int,\n" +
                "  timestamp                TEXT,\n" +
                "  BarcodeCount             Int,\n" +
                "  GenericCode              nvarchar(100),\n" +
                "  PCsPerPack               int,\n" +
                "  JustSalePackBarcodeCount int,\n" +
                "  JustSalePack             int,\n" +
                "  ERPProductID             nvarchar(100),\n" +
                "  isDeleted                boolean,\n" +
                "  idImageGallery           int,\n" +
                "  Description              nvarchar(2000),\n" +
                "  isDefault                boolean,\n" +
                "  isKit                    boolean,\n" +
                "  idCurrency               int,\n" +
                "  PBarcode                 nvarchar(100),\n" +
                "  ConsumerPrice            nvarchar(200) default '0',\n" +
                "  lastcustomerordercount   int,\n" +
                "  hasoffer                 int           default 0,\n" +
                "  KartNo                   nvarchar(10),\n" +
                "  PriceValue               nvarchar(200) default 0 not null,\n" +
                "  DefImageAddress          nvarchar(400) default '',\n" +
                "  DefaultImageName         nvarchar(400) default '',\n" +
                "  DefImageAddressThumb     nvarchar(400) default '',\n" +
                "  imageUrl                 nvarchar(400) default '',\n" +
                "  imageUrlThumb            nvarchar(400) default '',\n" +
                "  barcodename              nvarchar(200) default '',\n" +
                "  Discount                 float         default 0,\n" +
                "  isfav                    int           default 0,\n" +
                "  DiscountMax              float         default 0,\n" +
                "  defidunit                int           default 0,\n" +
                "  idTax                    int,\n" +
                "  TaxValue                 int,\n" +
                "  defUnitName              nvarchar(200),\n" +
                "  devicedefimgid           int           default 0,\n" +
                "  hasBarcode               int,\n" +
                "  hasMultipleUnit          int,\n" +
                "  dueDate                  int,\n" +
                "  imageName                nvarchar(400),\n" +
                "  idBarcode                int,\n" +
                "  searchkey                nvarchar(4000),\n" +
                "  Proof                    text          default '0',\n" +
                "  DenyDefault              TINYINT(1)    default 0,\n" +
                "  customerDiscount         float    default 0\n" +
                ");";
    }

    /** Forgets the product data loaded for the previous customer, so the lists load again (part C). */
    public void reset() {
        // Both fields return to their starting values; sourceText keeps its value.
        isLoaded = false;
        jsonData = null;
    }
}
