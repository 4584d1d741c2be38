/*
 * Stores report definitions in the SQLite table tblreportgenerator and runs them against order
 * data. getReportRows turns a DateRangeFilter into one grouped query that sums confirmed quantity
 * and total price per customer, product, brand or region inside a date range. saveReport and
 * computeChecksum write and read the same filter fields. clearTable and afterImport keep the
 * user's own reports through a full download, and write the two defaults from verifyChecksum again
 * when no built-in report remains.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import welriDex.DatePreset;


public class ReportGeneratorTable extends BaseRepository {

    /**
     * This shared tail supplies the two sums and the joins, and is appended after each grouping's
     * id and name columns. The left joins keep order lines whose customer, product or brand row is
     * missing.
     */
    String reportBaseQuery =" sum(productcountconfirmed)  as cnt  , sum (Totalprice) as price   from [tblOrdersDetails]   inner join  [tblOrders] on [tblOrdersDetails].idorder =[tblOrders].idorder  " +
            "\tleft join tblCustomers   on tblOrders.idCustomer = tblCustomers.idCustomer     left join tblProducts   on tblOrdersDetails.idproduct = tblProducts.idproduct     " +
            "left join tblBrands   on tblproducts.idbrand = tblBrands.idbrand \t  ";


    public ReportGeneratorTable(Context context) {
        super(context, "tblreportgenerator", "TimeStamp", "Id");
    }

    /**
     * The autoincrement id lets saveReport insert a new report by leaving id out; datetype
     * defaults to 0.
     */
    @Override
    public String buildRequestPayload(boolean inserting) {
        String query = "create table IF NOT EXISTS tblreportgenerator\n" +
                "(\n" +
                "  id             INTEGER\n" +
                "    primary key autoincrement\n" +
                "    unique,\n" +
                "  ReportType     nvarchar(100),\n" +
                "  SortType       nvarchar(100),\n" +
                "  ascOrdesc      int,\n" +
                "  RowCount       int,\n" +
                "  factorType     int,\n" +
                "  Cusotmerfilter int,\n" +
                "  Brandfilter    int,\n" +
                "  Tagfilter      int,\n" +
                "  productfilter  int,\n" +
                "  datefrom       nvarchar(50),\n" +
                "  dateto         nvarchar(50),\n" +
                "  Name           nvarchar(100),\n" +
                "  IsCustomReport int,\n" +
                "  datetype       int default 0\n" +
                ");";
        return query;
    }

    /**
     * Filter slots reuse generic field names: pageNumber holds a customer id, pageSize a
     * FactorType, rowCount a product id, sortOrder a brand id and filterMode a tag id. saveReport
     * stores these in Cusotmerfilter, factorType, productfilter, Brandfilter and Tagfilter. A
     * value of 0 means no filter.
     */
    public ArrayList<ProductLine> getReportRows(DateRangeFilter parameters) {
        String whereStr = " where 1=1 ";
        if(parameters.pageNumber != 0)
        {
            whereStr = " where 1=1  and tblOrders.idCustomer =" + parameters.pageNumber;
        }

        if(parameters.pageSize != 0)
        {
            whereStr += "  and  FactorType =  " + parameters.pageSize ;
        }
        if(parameters.rowCount  != 0)
            whereStr +=" and tblOrdersDetails.idproduct =" +  parameters.rowCount;
        if(parameters.sortOrder   != 0)
           whereStr += " and tblProducts.idbrand =" + parameters.sortOrder ;
        String baseQuery = reportBaseQuery;
        // The tag join goes into the base query, ahead of the where clause, and restricts order
        // lines to products carrying that tag; distinct keeps a product from being counted twice.
        if(parameters.filterMode != 0)
            baseQuery += " inner  join (select distinct idproduct  from tblProductsTags where idtag =" +parameters.filterMode + " ) tags  on tags.idproduct =tblOrdersDetails.idproduct ";
        // Both bounds are inclusive. Single quotes are doubled so the dates stay inside their
        // string literals.
        // A date-only end (a custom range from the date dialog) takes in that whole day.
        String endDate = String.valueOf(parameters.getEndDate());
        // The comparison is on text, so " 23:59:59" placed after a ten-character date covers every
        // time on that day, provided StartTime uses the same date layout.
        if (endDate.length() == 10)
            endDate += " 23:59:59";
        whereStr += " and tblOrders.StartTime >='"+String.valueOf(parameters.getStartDate()).replace("'", "''") +  "' and  tblOrders.StartTime <='"+ endDate.replace("'", "''") +"'";

         String  topStr ="";
        // productId acts as a row limit and is stored as RowCount; 0 means no limit.
        if(parameters.productId  != 0)
            topStr= "  limit "+parameters.productId  ;
        String orderBy ="";
        // searchText names the sort column, for example "price" in the default report, and
        // quoteIdentifier quotes it. orderId 1 sorts descending, and any other value sorts
        // ascending.
        if(!parameters.searchText.equals(""))
        {
            String ascDesc =" asc " ;
            if(parameters.orderId ==1)
                ascDesc =" desc " ;
            orderBy  ="  order by "+quoteIdentifier(parameters.searchText) +" " +ascDesc ;

        }
        // Without a grouping, results are grouped by customer.
        GroupBy ownerType = parameters.ownerType ;
         if (ownerType == null)
             ownerType = GroupBy.ByCustomer;
        String query="" ;
        int value =ownerType.getValue();

        // Each case selects idrefrence and name ahead of the shared sums, then groups by the same
        // pair.
        switch(value)
        {
            // When the customer row is missing, the name falls back to the customer id.
            case 1 :
                //ByCustomer
                query = " select  ifnull(tblOrders.idCustomer,0) as  idrefrence  ,ifnull(tblCustomers.CustomerName,tblOrders.idCustomer) as name    , " +baseQuery + whereStr+ "  group by tblOrders.idCustomer ,tblCustomers.CustomerName   ";
                break;

            // When the product row is missing, the name falls back to the product id.
            case 2 :
                // ByKala
                query = " select ifnull(tblOrdersDetails.idproduct,0) as  idrefrence ,ifnull(tblProducts.name,tblOrdersDetails.idproduct)  as name , "  + baseQuery + whereStr+ " group by tblOrdersDetails.idproduct ,tblProducts.name  ";
                break;
            case 3:
                //ByBrand
                query = " select ifnull(tblBrands.idbrand,0) as  idrefrence ,ifnull(BrandsName,'') as name   , " + baseQuery + whereStr+ " group by tblBrands.idbrand ,BrandsName  ";
                break;
            // Region rows carry id 0, since only the region text identifies them.
            case 4 :
                //ByRegion
                query = " select 0  as  idrefrence ,Region    as name   , " + baseQuery + whereStr + "  group by Region   ";
                break;
            default :
                break;
        }
        // Order and limit go after the group by clause, so the limit counts groups, not order
        // lines.
        query = query + orderBy + topStr;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<ProductLine> reportRows = new ArrayList<ProductLine>();
        if (cursor.moveToFirst()) {
            do {
                ProductLine reportRow = new ProductLine();

                int index;

                // Columns are found by the aliases set above, and price is parsed from text as a
                // decimal.
                index = cursor.getColumnIndex("cnt");
                reportRow.quantity = cursor.getInt(index);
                index = cursor.getColumnIndex("idrefrence");
                reportRow.id = cursor.getInt(index);

                index = cursor.getColumnIndex("name");
                reportRow.name = (cursor.getString(index));

                index = cursor.getColumnIndex("price");
                reportRow.price = AppUtils.parseDecimal(cursor.getString(index));

                reportRows.add(reportRow);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return reportRows;
    }

    /**
     * Splits on dots and wraps each part in double quotes, doubling any embedded ones. For
     * example, tblProducts.name becomes "tblProducts"."name", so the text is used only as a column
     * reference.
     */
    private static String quoteIdentifier(String column) {
        StringBuilder quoted = new StringBuilder();
        for (String part : column.trim().split("\\.")) {
            if (quoted.length() > 0)
                quoted.append('.');
            quoted.append('"').append(part.trim().replace("\"", "\"\"")).append('"');
        }
        return quoted.toString();
    }


    /**
     * A nonzero customerId is written as the explicit id, so insert or replace overwrites that
     * report. With 0, the id column is left out and a new id is assigned. Text values are quoted;
     * numbers are written as they are.
     */
    public void saveReport(DateRangeFilter parameters) {
        String idStr = "";
        String idName = "";

        if(parameters.customerId != 0)
        {
            idStr = " " +  parameters.customerId +" ,";
            idName = " id , ";
        }

        // text values are quoted, so embedded single quotes are doubled
        execute(" insert or replace into  " +
               " tblreportgenerator  ("+idName+ "ReportType " +
                ",   SortType   " +
                ", ascOrdesc " +
                ", RowCount " +
                ", factorType " +
                ", Cusotmerfilter"+
                ", Brandfilter"+
                ", Tagfilter" +
                ", productfilter" +
                "   , datefrom " +
                " , dateto " +
                ", Name" +
                ",IsCustomReport" +
                ", datetype" +
                 ")  values (  " + idStr + parameters.ownerType.getValue() +
               ",'"  + String.valueOf(parameters.searchText).replace("'", "''") +
                "',"  + parameters.orderId+
                ","  + parameters.productId+
                ","  + parameters.pageSize+
                ","  + parameters.pageNumber+
                ","  + parameters.sortOrder+
                ","  + parameters.filterMode +
                ","  + parameters.rowCount +
                ",'"  + String.valueOf(parameters.getStartDate()).replace("'", "''") +
                "','"  + String.valueOf(parameters.getEndDate()).replace("'", "''") +
                "','"  + String.valueOf(parameters.keyword).replace("'", "''") +
                "',"  + parameters.statusCode +
                ", " + parameters.dateRange.getCode() +
                ")");
    }

    /**
     * Loads every saved report back into a filter with the same field mapping saveReport writes.
     * Tagfilter is read back into filterMode.
     */
    public ArrayList<DateRangeFilter> computeChecksum() {
        String query =" select * from "  + tableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<DateRangeFilter> reports = new ArrayList<DateRangeFilter>();
        if (cursor.moveToFirst()) {
            do {
                DateRangeFilter report = new DateRangeFilter();
                int index;

                index = cursor.getColumnIndex("ascOrdesc");
                report.orderId = cursor.getInt(index);
                index = cursor.getColumnIndex("Brandfilter");
               report.sortOrder = cursor.getInt(index);
                index = cursor.getColumnIndex("Cusotmerfilter");
                report.pageNumber = (cursor.getInt(index));

                index = cursor.getColumnIndex("factorType");
                report.pageSize = (cursor.getInt(index));
                // The row id goes back into customerId, so saving this filter again replaces its
                // row instead of adding one.
                index = cursor.getColumnIndex("id");
                report.customerId = (cursor.getInt(index));
                index = cursor.getColumnIndex("IsCustomReport");
                report.statusCode = (cursor.getInt(index));
                index = cursor.getColumnIndex("productfilter");
                report.rowCount = (cursor.getInt(index));
                index = cursor.getColumnIndex("Tagfilter");
                report.filterMode = (cursor.getInt(index));
                index = cursor.getColumnIndex("RowCount");
                report.productId = (cursor.getInt(index));

                index = cursor.getColumnIndex("datetype");
                int dateType = (cursor.getInt(index));
                // Saved datefrom/dateto text is read back only for a custom-date preset; any other
                // preset takes its dates from the preset code alone.
                report.dateRange = DatePreset.fromCode(dateType);

                if (report.dateRange == DatePreset.CustomDate) {
                    index = cursor.getColumnIndex("datefrom");
                    report.setStartDate(cursor.getString(index));
                    index = cursor.getColumnIndex("dateto");
                    report.setEndDate( cursor.getString(index));
                }

                index = cursor.getColumnIndex("Name");
                report.keyword = cursor.getString(index);

                index = cursor.getColumnIndex("ReportType");
                int reportType = cursor.getInt(index);
                report.ownerType = GroupBy.fromValue(reportType);

                index = cursor.getColumnIndex("SortType");
                report.searchText = (cursor.getString(index));
                reports.add(report);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return reports;
    }

   /**
    * Writes the two built-in reports under fixed ids 1 and 2, both with statusCode 0, so running
    * it again replaces them. The first is sales between two times grouped by product for this
    * month. The second is the top 10 products for this month, sorted by price descending.
    */
   public void verifyChecksum() {

        DateRangeFilter parameters = new DateRangeFilter();
        parameters.customerId = 1;
        parameters.ownerType = GroupBy.ByKala;
        parameters.statusCode = 0;
        parameters.keyword = AppHelper.getString(R.string.report_sale_btw_two_times);
        parameters.dateRange = DatePreset.ThisMonth;
        saveReport(parameters);


       parameters = new DateRangeFilter();
        parameters.customerId = 2;
        parameters.ownerType = GroupBy.ByKala;
        parameters.statusCode = 0;
        parameters.keyword = AppHelper.getString(R.string.report_most_selling_product);
        parameters.dateRange = DatePreset.ThisMonth;
        parameters.orderId = 1;
        parameters.searchText = "price";
        parameters.productId = 10;
        saveReport(parameters);
    }

    /**
     * A full download replaces the reports that are not the user's own (IsCustomReport 0, which
     * saveReport writes for the built-in ones); the reports the user saved (statusCode 1) are kept.
     */
    @Override
    public void clearTable() {
        // Rows whose IsCustomReport is null also count as built-in and are deleted.
        execute(" delete from " + tableName + " where ifnull(IsCustomReport, 0) = 0");
    }

    /** After a download that left no built-in reports, the two default reports are written again. */
    @Override
    public boolean afterImport() {
        // The create statement runs first, so the count query works even before the table exists.
        getWritableDatabase().execSQL(buildRequestPayload(false));
        if (android.database.DatabaseUtils.longForQuery(getReadableDatabase(),
                "select count(*) from " + tableName + " where ifnull(IsCustomReport, 0) = 0", null) == 0)
            verifyChecksum();
        return true;
    }

    public void deleteReport(int id)
    {
        // Removes one report by id, whether it is built-in or the user's own.
        execute(" delete from " +tableName + "  where  id = " + id);
    }
}
