/*
 * Reads and writes the unitproducts table, which links products to their selling units with a
 * package size and a default flag. getUnitsForProduct joins those links with unit names,
 * price-list prices and pending temp-order amounts to build ProductUnit objects; getCountInPackage
 * and hasSingleUnit answer single questions about a product's units. insertUnit stores one link,
 * and buildRequestPayload returns the table's CREATE statement. Each query closes its cursor
 * before returning.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class UnitProductDao extends BaseRepository {
    public UnitProductDao(Context context) {
        // Registers the unitproducts table with the base class along with the TimeStamp and
        // idUnitProduct column names.
        super(context, "unitproducts", "TimeStamp", "idUnitProduct");
    }

    public ArrayList<ProductUnit> getUnitsForProduct(int idProduct , int barcode) {

        String sqlWhere="";

        // Temp-order rows tied to an offer are always excluded; a nonzero barcode further limits
        // them to that barcode, while 0 accepts any barcode.
        if (barcode!=0) {
            sqlWhere=" where  ifnull(idoffer,0) =0    and  barcode =  " + barcode ;
        }
        else{
            sqlWhere=" where  ifnull(idoffer,0) =0  ";
        }

        // For each unit the price is the unit's own price-list value when it is not NULL or -1, or
        // is empty text; otherwise it is the product-wide row (idUnitProducts = 0) times
        // CountInPackage, with a missing count taken as 1. For example, a base price of 1000 and
        // CountInPackage 12 give 12000. Deleted links and price rows are skipped, and default
        // units sort first, then smaller packages.
        String sql=" select unit.*,unitproducts.idproduct,unitproducts.idunit,unitproducts.isDefault AS productUnitisDefault,unitproducts.CountInPackage as  CountInPackage"+
                " , [tblTempOrder].[discount] as discount, case when (ifnull(upl.PriceValue,-1)<>-1 or length(upl.PriceValue)=0) then ifnull(upl.PriceValue,0) " +
                " else ifnull(upl2.PriceValue,0)*ifnull(unitproducts.countinpackage,1) end as PriceValue, ifnull(tblTempOrder.PNo,0) as PNo ,ifnull(tblTempOrder.desc,'')  " +
                " as desc  from (select * from unitproducts where unitproducts.idproduct="+idProduct+" and isdeleted=0 ) unitproducts  " +
                "\tleft join  (select * from tblPriceListProducts pp  where pp.idPriceList= "+ AppHelper.getProductTable().priceListId +" and pp.isdeleted=0  " +
                " and idproduct="+idProduct+" ) upl on upl.idproduct =unitproducts.idproduct" +
                "  and upl.idunitproducts=unitproducts.idunitproduct  left join  (select * from tblPriceListProducts pp  where pp.idPriceList= "+ AppHelper.getProductTable().priceListId +" and pp.isdeleted=0 " +
                "  and idproduct="+idProduct+" and pp.[idUnitProducts]=0) upl2 on upl2.idproduct =unitproducts.idproduct" +
                "  inner join unit   on unitproducts.idUnit = unit.idUnit " +
                "  left join (select * from  tblTempOrder " + sqlWhere +") tblTempOrder on tblTempOrder.pid=unitproducts.idproduct " +
                " and unitproducts.idUnit =tblTempOrder.idunit " +
                "order  by  productUnitisDefault desc , unitproducts.CountInPackage" ;



        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        ArrayList<ProductUnit> list = new ArrayList<>();

        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {

            do {
                ProductUnit unit = new ProductUnit();
                unit.setIdUnit(cursor.getInt(cursor.getColumnIndex("idUnit")));
                unit.setUnitName(cursor.getString(cursor.getColumnIndex("unitName")));
                if(cursor.isNull(cursor.getColumnIndex("PriceValue")))
                    unit.setPrice(new BigDecimal(0));
                else
                    unit.setPrice(AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("PriceValue"))));
                unit.setCountInPackage(cursor.getInt(cursor.getColumnIndex("CountInPackage")));


                int quantity;
                int    PNo= cursor.getInt(cursor.getColumnIndex("PNo"));
                // PNo is the pending amount in base units, and integer division turns it into
                // whole packages: PNo 25 with CountInPackage 12 gives 2 and drops the remainder. A
                // package size of 0 uses PNo as is, which avoids dividing by zero.
                if (unit.getCountInPackage() == 0) {
                    quantity = (PNo );
                } else {

                    quantity = (PNo / unit.getCountInPackage());
                }
                unit.setQuantity(quantity);
                unit.setDescription(cursor.getString(cursor.getColumnIndex("desc")));

                unit.setDiscount(AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("discount"))));

                // getColumnIndexOrThrow throws IllegalArgumentException if the
                // productUnitisDefault alias ever disappears from the SELECT.
                unit.setDefault(cursor.getInt(cursor.getColumnIndexOrThrow("productUnitisDefault")) == 1);

                // Only a nonzero barcode is copied; otherwise the unit keeps 0.
                if (barcode != 0)
                    unit.barcode = barcode;

                list.add(unit);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * CountInPackage of the product's unit (units of the base unit in one of it); 1 when the
     * product has no such unit or its count is 0.
     */
    public int getCountInPackage(int idProduct, int idUnit) {
        int count = 1;
        Cursor cursor = getReadableDatabase().rawQuery(
                "select ifnull(CountInPackage, 0) from " + tableName
                        + " where idProduct = ? and idUnit = ? and isDeleted = 0 limit 1",
                new String[]{String.valueOf(idProduct), String.valueOf(idUnit)});
        if (cursor != null) {
            // ifnull turns a NULL count into 0, so NULL, zero and negative counts all keep the
            // default 1 just like a missing row; a stored 12 returns 12.
            if (cursor.moveToFirst() && cursor.getInt(0) > 0)
                count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    public boolean hasSingleUnit(int idProduct) {
        // The table name and filter are spliced after each FROM, so the third subquery reads as
        // unitproducts WHERE idProduct = N AND isDefault = 1.
        String whereClause = tableName + " WHERE idProduct = " + idProduct;

        // Yields 1 when the product has zero or one rows, or exactly one default row: three rows
        // with one default give true, three with two defaults give false. Rows count whatever
        // their isDeleted value.
        String query = String.format(Locale.US,
                "SELECT CASE WHEN (SELECT COUNT(*) FROM %s) = 0 OR (SELECT COUNT(*) FROM %s) = 1 THEN 1 \n" +
                        "WHEN (SELECT COUNT(*) FROM %s AND isDefault = 1) = 1 THEN 1\n" +
                        "ELSE 0 END", whereClause, whereClause,whereClause);

        Cursor cursor = null;

        try {
            int flag = 0;
            cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst())
                flag = cursor.getInt(0);
            return flag == 1;

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {

            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }


    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for instance a duplicate
     * idUnitProduct against its unique column. idCompany is always written as the constant shown,
     * and TimeStamp, isDeleted and ErpCode take their column defaults.
     */
    public long insertUnit(ProductUnit unit) {
        ContentValues values = new ContentValues();
        values.put("idUnitProduct", unit.getIdUnitProduct());
        values.put("idUnit", unit.getIdUnit());
        values.put("countInPackage", unit.getCountInPackage());
        values.put("idProduct", unit.getIdProduct());
        values.put("isDefault", unit.isDefault() ? 1 : 0);
        values.put("idCompany", 33);

        return getWritableDatabase().insert(tableName, null, values);
    }


    /**
     * Returns the DDL that creates unitproducts when it is absent, whatever sync is;
     * CountInPackage and isDefault default to 0 and idUnitProduct must be unique.
     */
    @Override
    public String buildRequestPayload(boolean sync) {
        String request;
        request = "create table IF NOT EXISTS unitproducts\n" +
                "(\n" +
                "  idUnitProduct  int\n" +
                "    unique,\n" +
                "  idUnit         int not null,\n" +
                "  idCompany      int default 0 not null,\n" +
                "  idProduct      int default '0',\n" +
                "  CountInPackage int default 0 not null,\n" +
                "  isDefault      bit default '0' not null,\n" +
                "  TimeStamp      nvarchar(50),\n" +
                "  isDeleted      bit default '0',\n" +
                "  ErpCode        varchar(64)\n" +
                ");";

        return request;
    }
}
