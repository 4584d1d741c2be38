/*
 * Stores the lines that allocate a settlement's paid amount to individual orders. insertDetail
 * gives each new line the next free negative id and marks it unsent. It writes the line to both
 * databases through BaseRepository, then logs the change against its header via
 * AppHelper.getTasviehHeader(); deleteByHeader logs deletions the same way. Reads map rows through
 * readDetail, with PaidPrice kept as decimal text and converted by AppUtils.parseDecimal. Unsent
 * lines are found by uniqueNumber, and assignHeader later points every line sharing a uniqueNumber
 * at its header id.
 */
package ptc.sfa.new1.tasvieh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.BaseRepository;

public class TasviehInvoiceDetailTable extends BaseRepository{
    private static String tableName4 = "tasviehinvoicedetails";
    private String lastQuery;

    public TasviehInvoiceDetailTable(Context context){
        super(context, tableName4,"TimeStamp", "idTasviehInvoiceDetail");
    }

    public int insertDetail(TasviehInvoiceDetail d) {
        // computeChecksum reads the current minimum id, so the id is unique only if the previous
        // insert has already been written.
        d.id = computeChecksum();
        // The isSent column defaults to 1, so this explicit 0 is what lets parseSendResponse find
        // the line as unsent.
        d.isSent = 0;

        ContentValues values = new ContentValues();
        values = toContentValues(d);
        insertInBothDatabases(tableName4,values);

        // The whole detail is logged as JSON under its header id after both writes.
        AppHelper.getTasviehHeader().logChange(d.headerId,"Insert",new Gson().toJson(d));
        return d.id;
    }

    public TasviehInvoiceDetail readDetail(Cursor c){
        TasviehInvoiceDetail result = new TasviehInvoiceDetail();
        result.id=c.getInt(c.getColumnIndex("idTasviehInvoiceDetail"));
        result.headerId=c.getInt(c.getColumnIndex("idTasviehHeader"));
        result.orderId=c.getInt(c.getColumnIndex("idOrder"));
        // PaidPrice is read as text and parsed, matching toContentValues, which stores
        // BigDecimal.toString(), so no precision passes through a double; isSent is not read back
        // into the record.
        result.paidPrice= AppUtils.parseDecimal(c.getString(c.getColumnIndex("PaidPrice")));
        result.description=c.getString(c.getColumnIndex("Description"));
        result.timeStamp = c.getString(c.getColumnIndex("TimeStamp"));
        result.createDate=c.getString(c.getColumnIndex("createDate"));
        result.companyId=c.getInt(c.getColumnIndex("idCompany"));
        result.erpCode=c.getString(c.getColumnIndex("ErpCode"));
        result.uniqueNumber=c.getString(c.getColumnIndex("uniqueNumber"));
        result.orderUniqueNumber=c.getString(c.getColumnIndex("orderUniqueNumber"));
        result.isDeleted=c.getInt(c.getColumnIndex("isDeleted"));
        return result;
    }

    public ArrayList<TasviehInvoiceDetail> getDetailsByHeader(int invoiceId){
        ArrayList<TasviehInvoiceDetail> result = new ArrayList<>();
        lastQuery = "select * from " + tableName4 + " where idTasviehHeader = " + invoiceId;
        Cursor c = getReadableDatabase().rawQuery(lastQuery, null);
        if(c.moveToFirst()){
            do{
                TasviehInvoiceDetail d = readDetail(c);
                result.add(d);
            }while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public BigDecimal sumPaidPrice(int invoiceId){
        lastQuery = "select " + "PaidPrice" + " from " + tableName4 + " where " + "idTasviehHeader" +  " = " + invoiceId + " and " + "isDeleted" + " = 0";
        Cursor c = getReadableDatabase().rawQuery(lastQuery, null);
        // Starting at zero means a header with no live lines sums to 0, and BigDecimal addition
        // keeps exact totals, e.g. 1200.50 + 799.50 = 2000.00.
        BigDecimal sum = new BigDecimal(0);

        if(c.moveToFirst()){
            do{
                sum = sum.add(AppUtils.parseDecimal(c.getString(0)));
            }while(c.moveToNext());
        }
        c.close();
        return sum;
    }

    public boolean hasDetailsForHeader(int headerId) {
        // Any row counts, including ones with isDeleted set, whereas existsForOrder ignores
        // deleted rows.
        lastQuery = "select * from " + tableName4 + " where idTasviehHeader = " + headerId;
        Cursor c = getReadableDatabase().rawQuery(lastQuery, null);
        if(c.moveToFirst()){
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    public boolean existsForOrder(int idOrder){
        lastQuery = "select " + "idOrder" + " from " + tableName4 + " where " + "idOrder" + " = " + idOrder + " and isDeleted = 0";
        Cursor c = getReadableDatabase().rawQuery(lastQuery, null);
        if(c.moveToFirst()){
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    // next free negative local id: one below the smallest negative id in the table
    public int computeChecksum() {
        // ifnull turns an empty match into 0, so ids -3, -1 and 7 give a minimum of -3 and a
        // result of -4, while a table with no negative ids gives -1.
        String my_sql = " select ifnull(min("+"idTasviehInvoiceDetail"+"),0) as a from " + tableName4 + " where "+"idTasviehInvoiceDetail"+" < 0  ";;
        Cursor cur = getReadableDatabase().rawQuery(my_sql, null);
        cur.moveToFirst();
        int i = !cur.isAfterLast() ? cur.getInt(0) : 0;
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        int a = i - 1;
        return a;
    }

    public ArrayList<TasviehInvoiceDetail> parseSendResponse(String uniqueNumber){
        ArrayList<TasviehInvoiceDetail> result = new ArrayList<>();
        lastQuery = "select * from " + tableName4 + " where uniqueNumber= ? and isSent = 0";
        // Only lines with isSent = 0 are returned, and the unique number is passed as a bound
        // argument.
        Cursor c = getReadableDatabase().rawQuery(lastQuery, new String[]{String.valueOf(uniqueNumber)});
        if(c.moveToFirst()) {
            do {
                TasviehInvoiceDetail od = readDetail(c);
                result.add(od);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public BigDecimal getMaxVersion(String uniqueNumber){
        // Returns the PaidPrice of the first row the query yields for this orderUniqueNumber, or
        // zero when no row matches.
        lastQuery="select paidprice from " + tableName4 + " where orderUniqueNumber = ?";
        Cursor cur = getReadableDatabase().rawQuery(lastQuery, new String[]{String.valueOf(uniqueNumber)});
        BigDecimal maxPrice = BigDecimal.ZERO;
        if(cur.moveToFirst()){
            maxPrice = AppUtils.parseDecimal(cur.getString(0));
        }
        cur.close();
        return maxPrice;
    }

    public void assignHeader(int headerId, String uniqueNumber){
        ContentValues values = new ContentValues();
        values.put("idTasviehHeader",headerId);
        // whereClause and columnNames are inherited fields set here just before the shared update
        // call.
        whereClause = "uniqueNumber = ?";
        columnNames = toSelectionArgs(uniqueNumber);

        updateInBothDatabases(tableName4,values,whereClause,columnNames,true);
    }

    public void updateByUniqueNumber(ContentValues item, String uniqueNumber) {
        // Dropping the localid key keeps this update from writing localid, a column the schema
        // includes only when isBasic is true.
        item.remove("localid");
        updateInBothDatabases(tableName4, item, "uniqueNumber = ?", new String[]{uniqueNumber}, false);
    }

    @Override
    public String buildRequestPayload(boolean isBasic){
        // isBasic only decides whether the localid column is added; because isSent defaults to 1,
        // rows written without an explicit isSent count as sent.
        return "create table IF NOT EXISTS tasviehinvoicedetails\n" +
                "(\n" +
                "  idTasviehInvoiceDetail integer\n" +
                "    primary key\n" +
                "    unique,\n" +
                (isBasic ?
                "  localid                int            default 0,\n" : "") +
                "  idTasviehHeader        int(11) not null,\n" +
                "  idOrder                int(11) not null,\n" +
                "  PaidPrice              decimal(20, 4) default NULL,\n" +
                "  Description            varchar(255)   default NULL,\n" +
                "  TimeStamp              timestamp,\n" +
                "  createDate             datetime       default NULL,\n" +
                "  idCompany              int(11)        default '0',\n" +
                "  ErpCode                varchar(255)   default NULL,\n" +
                "  uniqueNumber           TEXT,\n" +
                "  orderUniqueNumber      text,\n" +
                "  isSent                 tinyint(1)     default 1,\n" +
                "  isDeleted              tinyint(1)     default '0'\n" +
                ");";
    }

    private ContentValues toContentValues(TasviehInvoiceDetail detail) {
        ContentValues values = new ContentValues();
        values.put("idTasviehInvoiceDetail", detail.id);
        values.put("idTasviehHeader", detail.headerId);
        values.put("idOrder", detail.orderId);
        // paidPrice is stored as its decimal text, so a null paidPrice fails here; TimeStamp,
        // createDate, idCompany and ErpCode are not set by this mapping.
        values.put("PaidPrice", detail.paidPrice.toString());
        values.put("Description", detail.description);
        values.put("uniqueNumber", detail.uniqueNumber);
        values.put("orderUniqueNumber", detail.orderUniqueNumber);
        values.put("isSent", detail.isSent);
        return values;
    }

    public void deleteByHeader(int headerId){
        String[] args = {headerId+""};
        // Removes every line of the header from both databases, then logs a Delete with a blank
        // payload under the header id.
        deleteFromBothDatabases(tableName4,"idTasviehHeader = ?",args);
        AppHelper.getTasviehHeader().logChange(headerId,"Delete"," ");
    }

    /** True when some settlement allocates money to this order (see existsForOrder). */
    public boolean isSettled(int idOrder) {
        return existsForOrder(idOrder);
    }

    /** The CREATE TABLE statement (name used by the backup database). */
    public String getCreateTableQuery(boolean isBasic) {
        return buildRequestPayload(isBasic);
    }
}
