/*
 * Reads barcode rows for products and resolves codes to barcodes, pairing each barcode with its
 * stock in one warehouse. The listing and lookup queries inner-join non-deleted products and
 * left-join a per-barcode sum of non-deleted anbarmojodi rows for the given warehouse. Their rows
 * are mapped to BarcodeItem by readBarcodes, which also closes the cursor. findBarcodeByCode first
 * finds an id by code, then reloads it through getBarcodeById to get the stock figure.
 * buildRequestPayload returns the CREATE TABLE statement for the table.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class BarcodeTable extends BaseRepository {

    public BarcodeTable(Context context){
        // Table name, then the timestamp and key column names, which match the schema in
        // buildRequestPayload.
        super(context,"barcodes","TimeStamp","idBarcode");
    }

    /**
     * An empty searchTerm skips text filtering, inStockOnly drops barcodes with no positive stock,
     * and an empty orderBy leaves database order; each row's availableStock comes from the
     * warehouse sum.
     */
    public ArrayList<BarcodeItem> queryBarcodes(int productId, String searchTerm, boolean inStockOnly, String searchField, String orderBy, int warehouseId) {

        // The left join keeps barcodes with no stock rows and ifnull turns their missing sum into
        // 0, while the inner join drops barcodes whose product is deleted.
        String selectClause = " select  ifnull(mojodi.currentStock,0) as BarcodeAvailableNo,barcodes.* from  "+ tableName +
                " inner join  (select * from tblproducts where tblproducts.isdeleted=0 ) P on barcodes.idproduct= P.idproduct  left join " +
                " (select  idBarcode,idProduct ,sum (currentStock) as currentStock from anbarmojodi  where idAnbar="+warehouseId+" and isDeleted=0  group by idproduct,idBarcode )mojodi on mojodi.[idProduct] =  "+
               " barcodes.idproduct and mojodi.[idBarcode]= barcodes.idBarcode  "+
                " where barcodes.isDeleted =0 and  barcodes.idProduct = "+ productId;
        String conditionSql;
        String[] selectionArgs = null;
        // searchTerm must not be null. Only the value is bound; searchField is inserted as raw
        // column text. Quotes are stripped and the term is wrapped in %, so ab'c matches any field
        // containing abc.
        if(!searchTerm.equals("")){
            conditionSql = "  and "+searchField+" like  ?  ";
            selectionArgs = new String[]{"%" + searchTerm.replace("'" , "") + "%"};
        }
        else{
            conditionSql = " ";
        }
        if(inStockOnly){
            // Uses the same ifnull, so barcodes with no stock rows count as 0 and are excluded.
            conditionSql += " and ifnull(mojodi.currentStock,0) > 0   ";
        }
        String query;
        if(orderBy.equals("")){
            query = selectClause+conditionSql;
        }else{
            // orderBy is appended verbatim, so it must be valid SQL ordering text.
            query = selectClause + conditionSql + "  order by " +orderBy;
        }
        // readBarcodes closes this cursor.
        Cursor cursor = getReadableDatabase().rawQuery(query, selectionArgs);
        ArrayList<BarcodeItem> barcodes = readBarcodes(cursor);

        return barcodes;
    }

    public ArrayList<BarcodeItem> getBarcodesByProduct(int productId ,int warehouseId) {
        // Unfiltered listing: no search term, every stock level, database order.
        return queryBarcodes(productId, "", false, "", "",warehouseId);
    }

    @Override
    public boolean afterImport(){
        return super.afterImport();
    }

    public String getBarcodeNumber(int productId) {
        String number = "";
        try {
            // No isDeleted filter, so deleted rows count toward the row total.
            String query = " select * from barcodes where idproduct = " + productId;
            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            // Gives BarcodeNumber only when the product has exactly one barcode row. With zero or
            // several rows, or any exception, the result stays "".
            if ((cursor.moveToFirst() == true) && (cursor.getCount() == 1))
                number = cursor.getString(cursor.getColumnIndex("BarcodeNumber"));
            closeCursor(cursor);
        } catch (Exception ignored){
        }
        return number;
    }

    public String parseSendResponse(String galleryId) {
        // Returns the filename of the first non-deleted image in tblImages for the gallery id, or
        // "" when there is none.
        String query = " select  filename from  tblImages  where isDeleted =0 and  idGallery= " +galleryId + " limit 1 ";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            String fileName = cursor.getString(0);
            cursor.close();
            return fileName;
        }else if (cursor != null && ! cursor.isClosed() ) {
            cursor.close();
        }
        return "";
    }

    //region Handling the Warehouse
    /*
    در مواردی که انبار مشخص نشده است
     */
    public int getTotalAvailableStock(int productId){
        // Sums the stored BarcodeAvailableStock column of the product's non-deleted barcodes, with
        // no warehouse involved. An aggregate without GROUP BY yields one row, so the 0 fallback
        // runs only if no row comes back.
        String query = " select  sum(BarcodeAvailableStock) from  " + tableName + "  where isDeleted =0  and   idProduct = " + productId;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            int total = cursor.getInt(0);
            cursor.close();
            return total;
        }else if (cursor != null && ! cursor.isClosed() ) {
            cursor.close();
        }
        return 0;
    }

    public int countBarcodes(int productId) {
        // Counts non-deleted barcode rows without the product join, so barcodes of deleted
        // products are included.
        String query = " select  count(*) from  " + tableName + "  where isDeleted =0 and  idProduct = " + productId;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }else if (cursor != null && ! cursor.isClosed() ) {
            cursor.close();
        }
        return 0;
    }

    /**
     * Expects a BarcodeAvailableNo column, so only cursors from the joined queries fit. An empty
     * cursor gives an empty list because isAfterLast is already true after moveToFirst. erpCode,
     * timeStamp and validatedImage are not read and stay null.
     */
    private ArrayList<BarcodeItem> readBarcodes(Cursor res) {

        ArrayList< BarcodeItem> list = new ArrayList<>();
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            BarcodeItem barcode = new BarcodeItem();
            barcode.availableStock =  res.getInt(res.getColumnIndex("BarcodeAvailableNo"));
            barcode.idBarcode = res.getInt(res.getColumnIndex("idBarcode"));
            barcode.idProduct = res.getInt(res.getColumnIndex("idProduct"));
            barcode.barcodeImage = res.getString(res.getColumnIndex("BarcodeImage"));
            barcode.barcodeName = res.getString(res.getColumnIndex("BarcodeName"));
            barcode.barcodeNumber = res.getString(res.getColumnIndex("BarcodeNumber"));
            barcode.kartNo = res.getString(res.getColumnIndex("KartNo"));
            barcode.hasOffer = res.getInt(res.getColumnIndex("hasoffer"));
            list.add(barcode);
            res.moveToNext();
        }
        // The cursor is closed here, so callers must not reuse it.
        res.close();
        return list;

    }

    //اين بند هميشه خروجيش يک نفرس پس به صورت بند کامل نوشته شود
    public BarcodeItem getBarcodeById(int barcodeId,  int wareId) {
        // Stock is summed for this one barcode in the warehouse, and case-when maps a missing sum
        // to 0. The result is null when the barcode is deleted, absent or belongs to a deleted
        // product.
        String selectClause = " select  case when mojodi.currentStock is null then 0 else mojodi.currentStock end " +
                "as BarcodeAvailableNo,barcodes.* from  "+ tableName +
                " inner join  (select * from tblproducts where tblproducts.isdeleted=0 ) P on barcodes.idproduct= P.idproduct  left join " +
                " (select  idBarcode,idProduct ,sum (currentStock) as currentStock from anbarmojodi  " +
                "where idAnbar="+wareId+" and isDeleted=0  and idBarcode=  "+barcodeId+" group by idBarcode   )mojodi " +
                "on mojodi.[idProduct] =  "+
                " barcodes.idproduct and mojodi.[idBarcode]= barcodes.idBarcode  "+
                " where barcodes.isDeleted =0 and  barcodes.idBarcode = "+ barcodeId + "  ";
        Cursor cursor = getReadableDatabase().rawQuery(selectClause, null);
        ArrayList<BarcodeItem>  barcodes = readBarcodes(cursor);
        if(barcodes.size() > 0) {
            return barcodes.get(0);
        } else {
            return null;
        }
    }

    public BarcodeItem findBarcodeByCode(String code,  int warehouseId) {
        // The one code is matched against KartNo, barcode name and barcode number; limit 1 keeps a
        // single hit when several rows match.
        String selectClause = " select  B.idBarcode as idBarcode  from  "+ tableName +
                " B   inner join  (select * from tblproducts where tblproducts.isdeleted=0 ) P on B.idproduct= P.idproduct " +
                "  where B.isDeleted =0 and  ( B.KartNo =?  or B.barcodename=? or  B.barcodenumber=?)  limit 1 ";
        // String.valueOf turns a null code into the text "null", so no bind argument is null.
        String codeArg = String.valueOf(code);
        Cursor cursor = getReadableDatabase().rawQuery(selectClause, new String[]{codeArg, codeArg, codeArg});
        cursor.moveToFirst();
        if (cursor.isAfterLast() == false) {
            int barcodeId = cursor.getInt(cursor.getColumnIndex("idBarcode"));
            // Closed before getBarcodeById opens its own cursor for the stock-aware reload.
            cursor.close();
            return getBarcodeById(barcodeId, warehouseId);
        }

        cursor.close();
        return null;
    }
    //endregion

    @Override
    public String buildRequestPayload(boolean isFirstSync) {
        // idBarcode is unique, and isDeleted is not null with default 0, which the queries above
        // filter on.
        return "create table IF NOT EXISTS barcodes\n" +
                "(\n" +
                "  idBarcode             INT\n" +
                "    unique,\n" +
                "  idProduct             INT,\n" +
                "  BarcodeName           VARCHAR(100),\n" +
                "  BarcodeNumber         VARCHAR(100),\n" +
                "  isDefault             boolean       default 0,\n" +
                "  ERPCode               nvarchar(200),\n" +
                "  TimeStamp             nvarchar(200),\n" +
                "  BarcodeImage          nvarchar(200),\n" +
                "  BarcodeAvailableStock INT,\n" +
                "  isDeleted             int           default 0 not null,\n" +
                "  KartNo                nvarchar(200),\n" +
                "  hasoffer              int           default 0,\n" +
                "  validatedimage        nvarchar(400) default ''\n" +
                ");";
    }
}
