/*
 * Stores and queries the receive items of a settlement, one row of tasviehrecieveitems per
 * TasviehHeader2, using the insert, update, delete and query helpers inherited from
 * BaseRepository. Rows are read back by readItem and written from buildValues (id left out, for
 * updates by id) or buildValuesWithId (id included, for inserts and full replacement). Items
 * created on the device get negative ids from computeChecksum, and saveItem, updateItem,
 * insertCheque and both delete methods record their change through the header store's logChange. A
 * sent row edited through insertCheque gets mustUpdate set, buildUploadBody collects such rows for
 * upload, and onPageRetry clears the flag for the rows listed in dataArray. Most queries share the
 * lastSql field, and writes share whereClause and whereArgs, so each method sets them again just
 * before use.
 */
package ptc.sfa.new1.tasvieh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.BaseRepository;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.access.AccessChecker;

public class ReceiveItemTable extends BaseRepository {

    // Tasviehrecieveitems Table - column names
    String lastSql ="";
    /**
     * Static because the constructor hands it to the super constructor, where instance fields
     * cannot yet be used.
     */
    private static String tableName5 = "tasviehrecieveitems";

    /**
     * Column names used to build SQL and ContentValues; they must match the names in
     * buildRequestPayload's CREATE TABLE, and buildUploadBody reuses five of them as JSON keys.
     */
    private String columnIdItem = "idTasviehRecieveItem";
    private String columnIdHeader = "idTasviehHeader";
    private String columnIdBank = "idBank";
    private String columnDate = "TasviehrecieveitemsDate";
    private String columnPaymentType = "PaymentType";
    private String columnPrice = "Price";
    private String columnChkSerial = "ChkSerial";
    private String columnBankDepName = "BankDepName";
    private String columnBankDepCode = "BankDepCode";
    private String columnChkJari = "ChkJari";
    private String columnChkCity = "ChkCity";
    private String columnDescription = "Description";
    private String columnRasInDay = "RasInDay";
    private String columnRasDate = "RasDate";
    private String columnTimeStamp = "TimeStamp";
    private String columnCreateDate = "createDate";
    private String columnIdCompany = "idCompany";
    private String columnErpCode = "ErpCode";
    private String columnIsDeleted = "isDeleted";
    private String columnIsDelivered = "isDelivered";
    private String columnUserDelivered = "userDelivered";
    private String columnIsSent = "isSent";

    private String columnUniqueNumber = "uniqueNumber";

    private String columnChequeOwner = "chequeOwner";
    private String columnBankName = "bankName";


    private String columnIdDestinationBank = "idDestinationBank";
    private String columnSayadNumber = "sayadNumber";
    private String columnShebaNumber = "shebaNumber";
    private String columnChkName = "ChkName";
    private String columnDateOfTransferToBank = "DateOfTransferToBank";


    /**
     * Filled by validateItems, which replaces the list on each call, so a list obtained earlier
     * from getErrors keeps the old messages.
     */
    private ArrayList<String> errors = new ArrayList<String>() ;
    /**
     * Shared by saveItem, deleteItem, deleteByHeader, setDelivered and updateHeaderByUniqueNumber
     * together with the inherited whereClause, so each of them sets both before its call.
     */
    private String[] whereArgs;

    public ReceiveItemTable(Context c) {
        // Passes the table name, the TimeStamp column and the id column to BaseRepository; the two
        // literals must stay equal to columnTimeStamp and columnIdItem.
        super(c, tableName5, "TimeStamp", "idTasviehRecieveItem");
    }





    // read one row of a SELECT query
    private TasviehHeader2 readItem(Cursor cursor) {
        // isSent, isDelivered and chequeOwner are true only when the stored value is exactly 1.
        // mustUpdate is not read into the item.
        TasviehHeader2 tasvieh = new TasviehHeader2();
        // Each column is looked up by name, and getColumnIndex gives -1 for a name the cursor
        // lacks, so callers pass rows from select * queries that contain all of these columns.
        tasvieh.idTasviehRecieveItem = cursor.getInt(cursor.getColumnIndex(columnIdItem));
        tasvieh.idTasviehHeader = cursor.getInt(cursor.getColumnIndex(columnIdHeader));
        tasvieh.idBank = cursor.getInt(cursor.getColumnIndex(columnIdBank));
        tasvieh.tasviehrecieveitemsDate = cursor.getString(cursor.getColumnIndex(columnDate));
        tasvieh.paymentType = cursor.getInt(cursor.getColumnIndex(columnPaymentType));
        // Price is a text column in the schema and is parsed back into a BigDecimal here, so the
        // digits written by toString in buildValues come back unchanged.
        tasvieh.price = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex(columnPrice)));
        tasvieh.chkSerial = cursor.getString(cursor.getColumnIndex(columnChkSerial));
        tasvieh.bankDepName = cursor.getString(cursor.getColumnIndex(columnBankDepName));
        tasvieh.bankDepCode = cursor.getString(cursor.getColumnIndex(columnBankDepCode));
        tasvieh.chkJari = cursor.getString(cursor.getColumnIndex(columnChkJari));
        tasvieh.chkCity = cursor.getString(cursor.getColumnIndex(columnChkCity));
        tasvieh.description = cursor.getString(cursor.getColumnIndex(columnDescription));
        tasvieh.rasInDay = cursor.getInt(cursor.getColumnIndex(columnRasInDay));
        tasvieh.rasDate = cursor.getString(cursor.getColumnIndex(columnRasDate));
        tasvieh.timeStamp = cursor.getString(cursor.getColumnIndex(columnTimeStamp));
        tasvieh.createDate = cursor.getString(cursor.getColumnIndex(columnCreateDate));
        tasvieh.idCompany = cursor.getInt(cursor.getColumnIndex(columnIdCompany));
        tasvieh.erpCode = cursor.getString(cursor.getColumnIndex(columnErpCode));
        tasvieh.uniqueNumber = cursor.getString(cursor.getColumnIndex(columnUniqueNumber));
        tasvieh.isDeleted = cursor.getInt(cursor.getColumnIndex(columnIsDeleted));
        tasvieh.isSent = (cursor.getInt(cursor.getColumnIndex(columnIsSent)) == 1);
        tasvieh.isDelivered = (cursor.getInt(cursor.getColumnIndex(columnIsDelivered)) == 1);
        tasvieh.userDelivered = cursor.getInt(cursor.getColumnIndex(columnUserDelivered));
        tasvieh.chequeOwner = (cursor.getInt(cursor.getColumnIndex(columnChequeOwner)) == 1);
        tasvieh.bankName = cursor.getString(cursor.getColumnIndex(columnBankName));
        tasvieh.idDestinationBank = cursor.getInt(cursor.getColumnIndex(columnIdDestinationBank));
        tasvieh.sayadNumber = cursor.getString(cursor.getColumnIndex(columnSayadNumber));
        tasvieh.shebaNumber = cursor.getString(cursor.getColumnIndex(columnShebaNumber));
        tasvieh.chkName = cursor.getString(cursor.getColumnIndex(columnChkName));
        tasvieh.dateOfTransferToBank = cursor.getString(cursor.getColumnIndex(columnDateOfTransferToBank));

        return tasvieh;
    }

    // build contentValues for our db
    private ContentValues buildValues(TasviehHeader2 tasvieh) {
        // The id is left out so the values fit an update whose where clause names the row
        // (updateItem); TimeStamp, createDate, ErpCode, isDeleted, isDelivered, userDelivered and
        // mustUpdate are not written either, so such an update keeps their stored values.
        ContentValues values = new ContentValues();
        values.put(columnIdHeader, tasvieh.idTasviehHeader);
        values.put(columnIdBank, tasvieh.idBank);
        values.put(columnDate, tasvieh.tasviehrecieveitemsDate);
        values.put(columnPaymentType, tasvieh.paymentType);
        // price must not be null, since toString() on it throws NullPointerException.
        values.put(columnPrice, tasvieh.price.toString());
        values.put(columnChkSerial, tasvieh.chkSerial);
        values.put(columnBankDepName, tasvieh.bankDepName);
        values.put(columnBankDepCode, tasvieh.bankDepCode);
        values.put(columnChkJari, tasvieh.chkJari);
        values.put(columnChkCity, tasvieh.chkCity);
        values.put(columnDescription, tasvieh.description);
        values.put(columnRasInDay, tasvieh.rasInDay);
        values.put(columnRasDate, tasvieh.rasDate);
        values.put(columnUniqueNumber, tasvieh.uniqueNumber);
        values.put(columnIdCompany, tasvieh.idCompany);
        // isSent comes from the item, so an update through these values also sets the sent flag to
        // whatever the caller's object holds.
        values.put(columnIsSent, tasvieh.isSent);
        values.put(columnChequeOwner, tasvieh.chequeOwner);
        values.put(columnBankName, tasvieh.bankName);
        values.put(columnIdDestinationBank, tasvieh.idDestinationBank);
        values.put(columnSayadNumber, tasvieh.sayadNumber);
        values.put(columnShebaNumber, tasvieh.shebaNumber);
        values.put(columnChkName, tasvieh.chkName);
        values.put(columnDateOfTransferToBank, tasvieh.dateOfTransferToBank);


        return values;
    }
    /**
     * Deletes the work-order records of type ActivityType.chequePicture whose idReference is one
     * of the header's item ids.
     */
    private void deleteChequePictures(int t){
        ArrayList<TasviehHeader2> receiveItems = getItemsByHeader(t);
        // Only items getItemsByHeader returns, those not flagged deleted, are covered; with none,
        // no delete runs.
        if (receiveItems != null && receiveItems.size() > 0) {
            // Example: items 12 and -3 build " 12,-3," and dropping the last character leaves "
            // 12,-3" for the IN list; the leading space does not change the SQL.
            String ids = " ";
            for(TasviehHeader2 item:receiveItems){
                ids +=item.idTasviehRecieveItem  + ",";
            }
            ids = ids.substring(0, ids.length() - 1);
            deleteFromBothDatabases(AppHelper.getWorkOrderStore().tableName,
                    String.format(Locale.US, "idReference in (%s) and type = %d" , ids,ActivityType.chequePicture.getCode()), null);
        }
    }
    // items already sent that still have to be sent again
    private ArrayList<TasviehHeader2> getPendingUpdates() {
        ArrayList<TasviehHeader2> pendingUpdates = new ArrayList<>();
        // onPageRetry clears mustUpdate on the rows listed in dataArray, which drops them from
        // this query.
        lastSql = "select * from " + tableName5 + " where isSent = 1 and mustUpdate = 1" ;

        SQLiteDatabase db;
        db = getReadableDatabase();// Opening database for reading

        Cursor cursor = db.rawQuery(lastSql, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TasviehHeader2 tasvieh =  readItem(cursor);
                pendingUpdates.add(tasvieh);

            } while (cursor.moveToNext());

        }

        cursor.close();
        return  pendingUpdates;
    }
    /**
     * Saves the item as unsent and returns its id. A nonzero id has its row deleted and then
     * inserted again from buildValuesWithId; id 0 takes the next negative id, e.g. with local ids
     * -1 and -4 stored, computeChecksum gives -5.
     */
    public int saveItem(TasviehHeader2 item){

        // Set before the values are built so the stored row is unsent even when the caller's
        // object was marked sent.
        item.isSent= false;

        ContentValues values =  new ContentValues();

        if(item.idTasviehRecieveItem !=0){
            //if itemId exists from old item
            whereClause = columnIdItem + "=?";
            whereArgs = new String[]{"" + item.idTasviehRecieveItem};
            deleteFromBothDatabases(tableName5, whereClause, whereArgs);
        }else {
            item.idTasviehRecieveItem = computeChecksum();
        }
        values= buildValuesWithId(item);

        // Inserting Row
        insertInBothDatabases(tableName5, values);
        // Logged as an Insert under the item's header with the item serialized by Gson, for
        // re-saved existing ids as well as new ones.
        AppHelper.getTasviehHeader().logChange(item.idTasviehHeader,"Insert",new Gson().toJson(item));
        return item.idTasviehRecieveItem;
    }

    public ArrayList<TasviehHeader2> getItemsByHeader(int headerId) {
        ArrayList<TasviehHeader2> tasviehHeaders = new ArrayList<TasviehHeader2>();
        // headerId is concatenated into the SQL; ifnull makes a NULL isDeleted count as not
        // deleted, so such rows are returned.
        lastSql = "select * from " + tableName5 + " where "+columnIdHeader+" = " + headerId +
                " and ifnull("+ columnIsDeleted +" , 0) = 0" ;

        SQLiteDatabase db;
        db = getReadableDatabase();// Opening database for reading

        Cursor cursor = db.rawQuery(lastSql, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TasviehHeader2 tasvieh =  readItem(cursor);

                tasviehHeaders.add(tasvieh);
            } while (cursor.moveToNext());

        }
        cursor.close();

        return  tasviehHeaders;
    }

    public BigDecimal getTotalPrice(int headerId){


        // SQLite sums the text Price column after converting it to numbers, unlike the methods
        // below that add each price as BigDecimal in Java; with no matching rows sum() yields
        // NULL.
        lastSql = "select sum("+ columnPrice +") from " + tableName5 + " where "+columnIdHeader+" = "
                + headerId +
                " and ifnull("+ columnIsDeleted +" , 0) = 0 ";


        Cursor cursor = getReadableDatabase().rawQuery(lastSql, null);
        BigDecimal totalPrice = BigDecimal.ZERO;

        if (cursor.moveToFirst()) {


                // An aggregate query returns one row even for an empty header, so the value read
                // here, NULL included, decides the result.
                totalPrice = AppUtils.parseDecimal(cursor.getString(0));

        }

        cursor.close();
        return  totalPrice;


    }




    /**
     * Adds the prices of the header's rows with the discount payment type from the invoice store.
     * The plain isDeleted = 0 test leaves out rows whose isDeleted is NULL, unlike the ifnull
     * tests elsewhere.
     */
    public BigDecimal getPriceByPaymentType(int headerId) {

        lastSql = "select " + columnPrice + " from " + tableName5 + " where " + columnIdHeader + " = "
                + headerId + " and " + columnPaymentType + "  = " +
                AppHelper.getInvoiceStore().getDiscountPaymentType()
                + " and " + columnIsDeleted + " = 0";

        Cursor cursor = getReadableDatabase().rawQuery(lastSql, null);
        // looping through all rows and adding up the prices
        BigDecimal totalPrice = new BigDecimal(0);
        if (cursor.moveToFirst()) {
            do {
                // Each price is parsed and added as BigDecimal, so for example 0.1 and 0.2 sum to
                // exactly 0.3.
                totalPrice = totalPrice.add(AppUtils.parseDecimal(cursor.getString(0)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return totalPrice;
    }


    /**
     * Like getPriceByPaymentType but with no isDeleted condition, so deleted discount rows are
     * counted too.
     */
    public BigDecimal getSumByHeaderAndPayment(int headerId){
        lastSql = "select " + columnPrice + " from " + tableName5 + " where " +
                columnIdHeader + " = " + headerId + " and " +
                columnPaymentType + " = " + AppHelper.getInvoiceStore().getDiscountPaymentType();
        Cursor cursor = getReadableDatabase().rawQuery(lastSql, null);
        BigDecimal totalPrice = BigDecimal.ZERO;

        // looping through all rows and adding up the prices
        if (cursor != null && cursor.moveToFirst()) {
            do {
                totalPrice = totalPrice.add(AppUtils.parseDecimal(cursor.getString(0)));

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return totalPrice;

    }


    /**
     * Sums every payment type of the header, discount rows included, over rows whose isDeleted is
     * exactly 0.
     */
    public BigDecimal getTotalNotDeleted(int headerId){

        lastSql = "select "+ columnPrice +" from " + tableName5 + " where "+columnIdHeader+" = " + headerId +
                " and " + columnIsDeleted + " = 0";
        Cursor cursor = getReadableDatabase().rawQuery(lastSql, null);
        // looping through all rows and adding up the prices
        BigDecimal totalPrice = new BigDecimal(0);
        if (cursor.moveToFirst()) {
            do {
                totalPrice =totalPrice.add( AppUtils.parseDecimal(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return  totalPrice;


    }

    /**
     * True when the header has any row at all; deleted rows count because no isDeleted condition
     * is applied.
     */
    public boolean hasItemsForHeader(int headerId){
        // Only idBank is selected, since only whether a row exists matters.
        lastSql = "select "+ columnIdBank +" from " + tableName5 + " where "+columnIdHeader+" = " + headerId;
        Cursor cursor = getReadableDatabase().rawQuery(lastSql, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return  false;
    }

    /**
     * True when the header has a not-deleted row of payment type 3 or 5; getLatestPayment calls it
     * to choose its scope.
     */
    public boolean hasChequePayments(int headerId){
        lastSql = " SELECT * FROM " + tableName5 + " a " +
                "WHERE " + columnIdHeader + " = " + headerId + " AND " +
                columnPaymentType + " in (3, 5) AND " +
                "ifnull(a."+columnIsDeleted+" , 0 ) = 0 ";
        Cursor cursor = getReadableDatabase().rawQuery(lastSql,null);
        if(cursor.moveToFirst()){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
    @Override
    protected void onPageRetry() {
        // Null or empty data leaves nothing to clear.
        if(dataArray ==null || dataArray.length()==0)
            return;

        for(int i=0;i<dataArray.length();i++) {

            try {
                // One UPDATE per element clears mustUpdate on the row with that id, so it no
                // longer appears in getPendingUpdates or hasPendingUpdates.
                lastSql = "update " + tableName5 + " set mustUpdate = 0 " +
                        "where " + columnIdItem + " = " + dataArray.getJSONObject(i).getInt(columnIdItem);
                executeSql(lastSql);
            } catch (JSONException e) {
                // An element without a readable idTasviehRecieveItem is skipped and the loop goes
                // on with the next one.
                e.printStackTrace();
            }

        }
    }

    public ArrayList<TasviehHeader2> parseSendResponse(String responseText) {

        ArrayList<TasviehHeader2> objects = new ArrayList<TasviehHeader2>();

        // Matches rows whose uniqueNumber equals responseText and that are either unsent or sent
        // with isDelivered not 0; the text is bound as a parameter rather than concatenated.
        lastSql = "select * from " + tableName5 + " where uniqueNumber = ?" +
                "  and (" + columnIsSent + " = 0 or (isSent = 1 and isDelivered <> 0))";

        SQLiteDatabase db;
        db = getReadableDatabase();// Opening database for reading

        // A NULL isDelivered makes isDelivered <> 0 NULL, so a sent row holding NULL there is not
        // returned.
        Cursor cursor = db.rawQuery(lastSql, new String[]{String.valueOf(responseText)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                TasviehHeader2 tasvieh = readItem(cursor);
                objects.add(tasvieh);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return objects;
    }

    public ArrayList<TasviehHeader2> getDeliveryStatusFilter() {
        ArrayList<TasviehHeader2> deliveryStatusFilterList = new ArrayList<TasviehHeader2>();

        // Not-deleted rows of every header whose ChkSerial is longer than four characters;
        // length(NULL) is NULL, so rows with no serial are excluded.
        lastSql = "select * from " + tableName5 +
                " where  ifnull(" + columnIsDeleted + " , 0) = 0 " +
                "and length(" + columnChkSerial + ")>4" ;


        SQLiteDatabase db;
        db = getReadableDatabase();// Opening database for reading

        Cursor cursor = db.rawQuery(lastSql, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TasviehHeader2 deliveryStatus =  readItem(cursor);

                deliveryStatusFilterList.add(deliveryStatus);


            } while (cursor.moveToNext());

        }

        cursor.close();

        return  deliveryStatusFilterList;

    }

    public ArrayList<TasviehHeader2> getDeliveredOtherPayment() {
        ArrayList<TasviehHeader2> deliveredOtherPaymentList = new ArrayList<TasviehHeader2>();

        // Rows of all headers with isDelivered exactly 1 and a payment type other than the
        // discount type; deleted rows are not filtered out.
        lastSql = "select * from " + tableName5 + " where " + columnIsDelivered + " = 1 " +
                "and " + columnPaymentType + " <> " + AppHelper.getInvoiceStore().getDiscountPaymentType();

        SQLiteDatabase db;
        db = getReadableDatabase();// Opening database for reading

        Cursor cursor = db.rawQuery(lastSql, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TasviehHeader2 deliveredOtherPayment =  readItem(cursor);

                deliveredOtherPaymentList.add(deliveredOtherPayment);


            } while (cursor.moveToNext());

        }

        cursor.close();

        return  deliveredOtherPaymentList;
    }

    /**
     * Messages from the last validateItems call, one per failed check per item.
     */
    public ArrayList<String> getErrors() {
        return errors;
    }

    public ArrayList<TasviehHeader2> getUndeliveredItems() {

        ArrayList<TasviehHeader2> undeliveredItems = new ArrayList<TasviehHeader2>();

        // isDelivered = 0 leaves out rows where it is NULL; like getDeliveredOtherPayment it spans
        // all headers, keeps deleted rows and excludes discount rows.
        lastSql = "select * from " + tableName5 + " where " + columnIsDelivered + " = 0 " +
                "and " + columnPaymentType + " <> " + AppHelper.getInvoiceStore().getDiscountPaymentType();

        SQLiteDatabase db;
        db = getReadableDatabase();// Opening database for reading

        Cursor cursor = db.rawQuery(lastSql, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TasviehHeader2 undeliveredItem =  readItem(cursor);

                undeliveredItems.add(undeliveredItem);


            } while (cursor.moveToNext());

        }

        cursor.close();

        return  undeliveredItems;

    }

    public boolean hasPendingUpdates()
    {
        // Under AccessChecker.isRestricted() the answer is false without any query.
        if(AccessChecker.isRestricted()){
            return false;
        }
        lastSql = "select "+ columnIsSent +" from " + tableName5 + " where "+columnIsSent+" = 1 and " +
                "mustUpdate = 1";
        Cursor cursor = getReadableDatabase().rawQuery(lastSql, null);
        boolean hasPendingUpdate = false;
        // Any count above zero means at least one sent row is flagged for re-upload, the same rows
        // getPendingUpdates reads.
        if (cursor != null && cursor.getCount() > 0) {
            hasPendingUpdate = true;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return hasPendingUpdate;
    }

    // build contentValues for our db
    private ContentValues buildValuesWithId(TasviehHeader2 tasvieh) {
        // Same values as buildValues plus the id column, for inserts (saveItem, insertDiscount)
        // and full replacement (replaceItem) where the row's key must be written.
        ContentValues values = new ContentValues();
        values.put(columnIdItem, tasvieh.idTasviehRecieveItem);
        values.put(columnIdHeader, tasvieh.idTasviehHeader);
        values.put(columnIdBank, tasvieh.idBank);
        values.put(columnDate, tasvieh.tasviehrecieveitemsDate);
        values.put(columnPaymentType, tasvieh.paymentType);
        values.put(columnPrice, tasvieh.price.toString());
        values.put(columnChkSerial, tasvieh.chkSerial);
        values.put(columnBankDepName, tasvieh.bankDepName);
        values.put(columnBankDepCode, tasvieh.bankDepCode);
        values.put(columnChkJari, tasvieh.chkJari);
        values.put(columnChkCity, tasvieh.chkCity);
        values.put(columnDescription, tasvieh.description);
        values.put(columnRasInDay, tasvieh.rasInDay);
        values.put(columnRasDate, tasvieh.rasDate);
        values.put(columnUniqueNumber, tasvieh.uniqueNumber);

        values.put(columnIdCompany, tasvieh.idCompany);
        values.put(columnIsSent, tasvieh.isSent);

        values.put(columnChequeOwner, tasvieh.chequeOwner);
        values.put(columnBankName, tasvieh.bankName);
        values.put(columnIdDestinationBank, tasvieh.idDestinationBank);
        values.put(columnSayadNumber, tasvieh.sayadNumber);
        values.put(columnShebaNumber, tasvieh.shebaNumber);
        values.put(columnChkName, tasvieh.chkName);
        values.put(columnDateOfTransferToBank, tasvieh.dateOfTransferToBank);

        return values;
    }

    public void updateItem(TasviehHeader2 item){

        // Built without the id, so the row keeps its key while its other written fields, isSent
        // included, take the item's values.
        ContentValues values = buildValues(item);

        // The id is concatenated into the where clause; the trailing true matches replaceItem and
        // insertCheque, while setDelivered and updateByUniqueNumber pass false.
        updateInBothDatabases(tableName5,values," idTasviehRecieveItem=" + item.idTasviehRecieveItem,null,true);
        // Logged as an Edit under the item's header with the item serialized by Gson.
        AppHelper.getTasviehHeader().logChange(item.idTasviehHeader,"Edit",new Gson().toJson(item));

    }

    public boolean validateItems(int headerId){

        TasviehHeader2 doItem = new TasviehHeader2();
        // A fresh list per call, so messages from an earlier validation do not remain.
        errors = new ArrayList<String>();
        boolean isValid= true;

        // Only not-deleted rows of payment type 3 or 5 of this header are checked; a header with
        // none of them is valid.
        lastSql = " SELECT * FROM " + tableName5 + " a " +
                "WHERE " + columnIdHeader + " = " + headerId + " AND " +
                columnPaymentType + " in (3, 5) AND " +
                "ifnull(a."+columnIsDeleted+" , 0 ) = 0 ";

        SQLiteDatabase db;
        db = getReadableDatabase();// Opening database for reading

        Cursor cursor = db.rawQuery(lastSql, null);
        // looping through all rows and checking each one
        if (cursor.moveToFirst()) {
            do {
                TasviehHeader2 item= readItem(cursor);

                // The serial must split on "###Q###" into at least two parts: "123###Q###456"
                // gives two and passes, "123" gives one and fails.
                if(item.chkSerial == null || item.chkSerial.trim().length()==0 || item.chkSerial.split("###Q###").length<2){
                    errors.add("سریال و شماره چک");
                    isValid= false;
                }
                // Every failed check appends its message, so two cheques lacking the same field
                // add that message twice.
                if(item.sayadNumber == null || item.sayadNumber.trim().length()==0){
                    errors.add("شماره صیاد");
                    isValid= false;
                }
                if(item.chkName == null || item.chkName.trim().length()==0){
                    errors.add("نام دارنده چک");
                    isValid= false;
                }
                try {
                    // The first work-order record that references this item must be an ExitRecord;
                    // one whose id is Integer.MIN_VALUE counts as a missing picture.
                    ExitRecord exit = (ExitRecord) AppHelper.getWorkOrderStore().getByReferenceId(item.idTasviehRecieveItem).get(0);
                    if (exit.id == Integer.MIN_VALUE) {
                        errors.add("تصویر چک");
                        isValid = false;
                    }
                } catch (Exception e) {
                    // Any failure of the lookup, such as get(0) on an empty list or a record of
                    // another type failing the cast, is also reported as a missing picture.
                    e.printStackTrace();
                    errors.add("تصویر چک");
                    isValid = false;
                }



            } while (cursor.moveToNext());
        }
        cursor.close();
        return isValid;

    }
    public ArrayList<TasviehHeader2> verifyChecksum() {
        ArrayList<TasviehHeader2> localIds = new ArrayList<TasviehHeader2>();
        // Not-deleted items of the header whose id the header store's getDeliveryStatusFilter
        // returns; that value is concatenated into the SQL.
        lastSql = "select * from " + tableName5 + " " +
                "where " + columnIdHeader + " = " + AppHelper.getTasviehHeader().getDeliveryStatusFilter() + " " +
                "and ifnull(" + columnIsDeleted + " , 0) = 0";

        SQLiteDatabase db;
        db = getReadableDatabase();// Opening database for reading

        Cursor cursor = db.rawQuery(lastSql, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TasviehHeader2 dti = readItem(cursor);
                localIds.add(dti);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return localIds;
    }
    // next free local (negative) item id
    public int computeChecksum(){
        SQLiteDatabase db;
        db = getReadableDatabase(); // Opening database for reading
        // build query
        Cursor cursor = db.rawQuery(" select ifnull(min(idTasviehRecieveItem),0) as a " +
                "from " + tableName5 + " where idTasviehRecieveItem < 0 " , null);
        // With no negative ids, ifnull turns the NULL min into 0 and the result is -1; with -1 and
        // -4 stored it is -5, so each new local id lies below every stored one.
        cursor.moveToFirst();
        // isAfterLast covers a cursor with no row; an aggregate query normally returns one, so the
        // value read is used.
        int minId = cursor.isAfterLast() ? 0 : cursor.getInt(0);
        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        minId--;
        return minId;
    }

    /**
     * Deletes the row by id and logs a Delete under headerId as passed by the caller, which is not
     * compared with the row's own header.
     */
    public void deleteItem( int itemId, int headerId) {

        whereClause = columnIdItem + "=?";
        whereArgs = new String[]{"" + itemId};
        deleteFromBothDatabases(tableName5, whereClause, whereArgs);
        AppHelper.getTasviehHeader().logChange(headerId,"Delete"," ");
    }

    public void updateHeaderByUniqueNumber(int headerId, String uniqueNumber){



        // Moves every row with the given uniqueNumber to headerId, for example rows that
        // addPrepayment saved under header 0.
        whereClause = columnUniqueNumber + "= ?";
        whereArgs = new String[]{uniqueNumber};

        ContentValues values = new ContentValues();
        values.put(columnIdHeader, headerId);

        updateInBothDatabases(tableName5,values,whereClause,whereArgs,true);

    }


    /**
     * Inserts a discount row with a new negative id, the discount payment type, the current date
     * in both date fields and rasInDay 0; it inserts without deleting first and without logChange,
     * unlike saveItem.
     */
    public void insertDiscount(int headerId, BigDecimal discAmount, String uniqueNumber) {
        TasviehHeader2 discountRecieveItem = new TasviehHeader2();
        discountRecieveItem.idTasviehRecieveItem = computeChecksum();
        discountRecieveItem.idTasviehHeader =headerId;
        discountRecieveItem.tasviehrecieveitemsDate = AppHelper.imageLoader.getCurrentDate();

        discountRecieveItem.paymentType = AppHelper.getInvoiceStore().getDiscountPaymentType();

        discountRecieveItem.price=discAmount;
        discountRecieveItem.description ="تخفیف سیستمی";

        try {
            // A company id that is not a number is printed and skipped, leaving idCompany as the
            // new object holds it.
            discountRecieveItem.idCompany= Integer.parseInt(AppHelper.getSessionStore().getCompanyId());
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

        discountRecieveItem.uniqueNumber=uniqueNumber;

        discountRecieveItem.rasInDay= 0;
        discountRecieveItem.rasDate=AppHelper.imageLoader.getCurrentDate();
        discountRecieveItem.isSent=false;

        ContentValues values = buildValuesWithId(discountRecieveItem);

        // Inserting Row
        insertInBothDatabases(tableName5, values);

    }

    public TasviehHeader2 getItem(int itemId) {

        // Returned unchanged when the id is missing or flagged deleted; insertCheque detects that
        // case by an id of 0.
        TasviehHeader2 receiveItem = new TasviehHeader2();

        lastSql =  "select * from " + tableName5 + "  where "
                + columnIdItem + " = " + itemId +
                " and ifnull(" + columnIsDeleted + " , 0 ) = 0 ";


        Cursor cursor =  getReadableDatabase().rawQuery(
                lastSql, null);

        // The id is the primary key, so the loop reads at most one row.
        if (cursor.moveToFirst()) {
            do {
                receiveItem = readItem(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return receiveItem;
    }

    public void replaceItem(TasviehHeader2 item) {

        // Writes every field of buildValuesWithId to the row with the same id, without logging a
        // change.
        ContentValues values = buildValuesWithId(item);
        updateInBothDatabases(tableName5, values, columnIdItem + " = ?", new String[]{String.valueOf(item.idTasviehRecieveItem)}, true);
    }

    public void deleteByHeader( int headerId) {

        // Must run before the rows are deleted, because it reads the header's items to find the
        // picture records.
        deleteChequePictures(headerId);
        whereClause = " " + columnIdHeader + " = ? ";
        whereArgs = new String[]{"" + headerId};
        // Deletes all rows of the header, deleted-flagged ones included, since the where clause
        // tests only idTasviehHeader.
        deleteFromBothDatabases(tableName5, whereClause, whereArgs);
        AppHelper.getTasviehHeader().logChange(headerId,"Delete"," ");
    }

    public void addPrepayment(BigDecimal price, String uniqueNumber, int customerId) {

        TasviehHeader2 receiveItem = new TasviehHeader2();
        receiveItem.description = "اضافه پرداخت از سفارش قبل";
        // Saved under header 0 with payment type 200 and rasInDay 1; updateHeaderByUniqueNumber
        // can later move the row to a header by its uniqueNumber.
        receiveItem.idTasviehHeader = 0;
        receiveItem.paymentType = 200;

        try {
            receiveItem.idCompany= Integer.parseInt(AppHelper.getSessionStore().getCompanyId());
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

        receiveItem.price = price;
        receiveItem.uniqueNumber = uniqueNumber;
        receiveItem.rasInDay = 1;
        receiveItem.rasDate = AppHelper.imageLoader.getCurrentDate();
        receiveItem.tasviehrecieveitemsDate = AppHelper.imageLoader.getCurrentDate();


        // saveItem marks the row unsent, takes the new-id branch when the object's id is 0, and
        // logs the Insert under header 0.
        saveItem(receiveItem);

    }




    @Override
    protected String buildUploadBody() {
        // Reads the rows through the receive store's getPendingUpdates, the sent rows with
        // mustUpdate = 1, and builds one JSON object per row.
        ArrayList<TasviehHeader2> items = AppHelper.getTasviehReceiveStore().getPendingUpdates();
        JSONArray array = new JSONArray();
        for (TasviehHeader2 item : items) {
            JSONObject object = new JSONObject();
            try {
                // idBank is sent only when it is nonzero, so the key is absent for rows with no
                // bank.
                if(item.idBank != 0) {
                    object.put("idBank", item.idBank);
                }
                object.put("idCompany", item.idCompany);
                object.put("idTasviehRecieveItem", item.idTasviehRecieveItem);
                object.put("isDeleted", item.isDeleted);
                object.put("PaymentType", item.paymentType);
                object.put("RasInDay", item.rasInDay);
                object.put("BankDepCode", item.bankDepCode);
                object.put("BankDepName", item.bankDepName);
                object.put("ChkCity", item.chkCity);
                object.put("ChkJari", item.chkJari);
                object.put("ChkSerial", item.chkSerial);
                object.put("uniqueNumber", item.uniqueNumber);
                object.put("Description", item.description);
                object.put("Price", item.price);
                object.put("RasDate", item.rasDate);
                object.put("TasviehrecieveitemsDate", item.tasviehrecieveitemsDate);
                // isDelivered goes out as 1 or 0, while chequeOwner below stays a JSON boolean and
                // Price is put as the BigDecimal itself.
                object.put("isDelivered", item.isDelivered ? 1 : 0);
                object.put("userDelivered", item.userDelivered);

                object.put("chequeOwner", item.chequeOwner );
                object.put("bankName", item.bankName);
                object.put(columnIdDestinationBank, item.idDestinationBank);
                object.put(columnSayadNumber, item.sayadNumber);
                object.put(columnShebaNumber, item.shebaNumber);
                object.put(columnChkName, item.chkName);
                object.put(columnDateOfTransferToBank, item.dateOfTransferToBank);
            } catch (JSONException e) {
                // If a put throws, the object built so far is still added, so that row goes out
                // with fewer keys.
                e.printStackTrace();
            }
            array.put(object);
        }
        return array.toString();
    }

    public void setDelivered( int itemId, boolean isDelivered , int user) {
        // Writes isDelivered as 1 or 0 and the delivering user for one row; unlike insertCheque it
        // leaves mustUpdate unchanged.
        int s = (isDelivered ? 1 : 0);
        whereClause = columnIdItem + " = ?";
        whereArgs = new String[]{"" + itemId};

        ContentValues values = new ContentValues();
        values.put(columnIsDelivered, s );
        values.put(columnUserDelivered, user);

        updateInBothDatabases(tableName5, values, whereClause, whereArgs, false);
    }

    public void updateByUniqueNumber(ContentValues values, String uniqueNumber) {
        // localid is removed from the caller's own ContentValues before all rows with that
        // uniqueNumber are updated, so the caller sees the key gone afterwards.
        values.remove("localid");
        updateInBothDatabases(tableName5, values, columnUniqueNumber + "= ?", new String[]{uniqueNumber}, false);
    }

    public boolean isChequeSerialUsed(String serial, int itemId) {

        // True when another not-deleted row of type 3 or 5, in any header, has the same serial;
        // the row with itemId is excluded so an item being edited does not match its own serial.
        lastSql = " SELECT * FROM " + tableName5 + " a " +
                "WHERE " + columnIdItem + " <> " + itemId + " AND " +
                columnPaymentType + " in (3, 5) AND " + columnChkSerial + " = ? " +
                "AND " + "ifnull(" + columnIsDeleted + " , 0 ) = 0 ";
        Cursor cursor = getReadableDatabase().rawQuery(lastSql, new String[]{String.valueOf(serial)});
        if(cursor.moveToFirst()){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    @Override
    public String buildRequestPayload(boolean withPk) {
        String pk = "";
        if (withPk) {
            // With withPk the statement adds a localid column right after the primary key;
            // updateByUniqueNumber strips that key from incoming values.
            pk = "  localid                 int          default 0,\n";
        }

        // Defaults apply to columns an insert leaves out: isSent defaults to 1, isDelivered,
        // isDeleted and mustUpdate to 0; Price is text, which is why prices are written with
        // toString and read with parseDecimal.
        return "create table IF NOT EXISTS tasviehrecieveitems\n" +
                "(\n" +
                "  idTasviehRecieveItem    integer\n" +
                "    primary key\n" +
                "    unique,\n" +
                pk +
                "  idTasviehHeader         int(11)      not null,\n" +
                "  idBank                  int(11),\n" +
                "  TasviehrecieveitemsDate varchar(30)  default NULL,\n" +
                "  PaymentType             int(11)      not null,\n" +
                "  Price                   varchar(200) not null,\n" +
                "  ChkSerial               varchar(60),\n" +
                "  BankDepName             varchar(60)  default NULL,\n" +
                "  BankDepCode             varchar(60)  default NULL,\n" +
                "  ChkJari                 varchar(60)  default NULL,\n" +
                "  ChkCity                 varchar(60)  default NULL,\n" +
                "  Description             varchar(255) default NULL,\n" +
                "  RasInDay                int(11)      default 1,\n" +
                "  RasDate                 varchar(30)  default NULL,\n" +
                "  TimeStamp               varchar(30),\n" +
                "  createDate              varchar(30)  default NULL,\n" +
                "  idCompany               int(11)      default '0' not null,\n" +
                "  ErpCode                 varchar(255) default NULL,\n" +
                "  uniqueNumber            varchar(200),\n" +
                "  isSent                  tinyint(1)   default 1,\n" +
                "  isDeleted               tinyint(1)   default 0,\n" +
                "  isDelivered             tinyint(1)   default 0,\n" +
                "  userDelivered           int          default 0,\n" +
                "  mustUpdate              tinyint(1)   default '0' not null,\n" +
                "  chequeOwner             tinyint(1)   default 0,\n" +
                "  bankName                varchar(30),\n" +
                "  idDestinationBank       int(11)      default null,\n" +
                "  sayadNumber             varchar(60)  default null,\n" +
                "  shebaNumber             varchar(60)  default null,\n" +
                "  ChkName                 varchar(60)  default null,\n" +
                "  DateOfTransferToBank    varchar(30)  default null\n" +
                ");";
    }


    // latest cheque or transfer item of a customer, limited to the given header if it has such items
    public TasviehHeader2 getLatestPayment(int customerId,int headerId) {
        // Returned unchanged, as an empty object, when no row matches.
        TasviehHeader2 tasvieh = new TasviehHeader2();
        // When the header has cheque rows of its own the search is limited to it, otherwise it
        // covers all the customer's not-deleted headers. DESC order puts server ids above local
        // negative ones: with ids 15, -1 and -2 row 15 is chosen, and with only -1 and -2 it is
        // -1, the earlier local item.
        lastSql = " SELECT * FROM " + tableName5 + " a" +
                "  INNER JOIN tasviehheaders b on a.idtasviehheader = b.idtasviehheader" +

                " WHERE b.idCustomer = " + customerId + " AND " +
                "ifnull(a." + columnIsDeleted + " , 0 ) = 0 AND " +
                "ifnull(b.isDeleted , 0 ) = 0 AND " +
                columnPaymentType + " in (3, 5) "+
                (hasChequePayments(headerId)?" AND a.idtasviehheader = "+headerId:"")+
                " ORDER BY " + columnIdItem + " DESC LIMIT 1";
        Cursor cursor = getReadableDatabase().rawQuery(lastSql, null);
        if (cursor.moveToFirst()) {
            do {
                tasvieh = readItem(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tasvieh;
    }

    @Override
    public String getExtraParams() {
        // Comma-separated column list with no spaces; isSent, mustUpdate and localid are not in
        // it, and each name must match the schema exactly.
        return "uniqueNumber,idTasviehRecieveItem,idTasviehHeader,idBank,TasviehrecieveitemsDate" +
                ",PaymentType,Price,ChkSerial,BankDepName,BankDepCode,ChkJari,ChkCity" +
                ",Description,RasInDay,RasDate,isDeleted,ErpCode,idCompany,createDate,TimeStamp" +
                ",isDelivered,userDelivered,chequeOwner,idDestinationBank,bankName,sayadNumber" +
                ",shebaNumber,ChkName,DateOfTransferToBank";
    }

    /** True when some receive item of the header has not been sent yet. */
    public boolean hasUnsentItems(int headerId) {
        // ifnull counts a NULL isSent as unsent; deleted rows are included, and limit 1 stops at
        // the first match.
        Cursor cursor = getReadableDatabase().rawQuery("select 1 from " + tableName5 + " where " + columnIdHeader
                + " = ? and ifnull(" + columnIsSent + ", 0) = 0 limit 1", new String[]{String.valueOf(headerId)});
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * The cheque fields need no new check when every cheque of the header was already sent: they
     * were checked before that send.
     */
    public boolean canSkipChequeCheck(int headerId) {
        // Only not-deleted rows of type 3 or 5 are tested, so a header with no cheques at all also
        // gives true.
        Cursor cursor = getReadableDatabase().rawQuery("select 1 from " + tableName5 + " where " + columnIdHeader
                + " = ? and " + columnPaymentType + " in (3, 5) and ifnull(" + columnIsDeleted + ", 0) = 0 and ifnull("
                + columnIsSent + ", 0) = 0 limit 1", new String[]{String.valueOf(headerId)});
        boolean unsentCheque = cursor.moveToFirst();
        cursor.close();
        return !unsentCheque;
    }

    /** The allocation of a settlement may change while it has no items or has unsent ones. */
    public boolean canEdit(int headerId) {
        // Example: a header with no rows gives true from the first test, one whose rows are all
        // sent gives false; deleted rows count as rows here because hasItemsForHeader does not
        // filter them.
        return !hasItemsForHeader(headerId) || hasUnsentItems(headerId);
    }

    /**
     * Copies a receive item into a Cheque: both id and chequeId take the item id, status takes the
     * payment type and sendStatus is 1 or 0 from isSent.
     */
    private Cheque toCheque(TasviehHeader2 item) {
        Cheque cheque = new Cheque();
        cheque.id = item.idTasviehRecieveItem;
        cheque.chequeId = item.idTasviehRecieveItem;
        cheque.headerId = item.idTasviehHeader;
        cheque.description = item.description;
        cheque.userId = item.userDelivered;
        cheque.bankCode = item.bankDepCode;
        cheque.branch = item.bankDepName;
        cheque.city = item.chkCity;
        cheque.accountNumber = item.chkJari;
        cheque.isCustomerAccount = item.chequeOwner;
        cheque.bankName = item.bankName;
        cheque.serial = item.chkSerial;
        cheque.bankId = item.idBank;
        cheque.sendStatus = item.isSent ? 1 : 0;
        cheque.status = item.paymentType;
        cheque.amount = item.price;
        // A value longer than 10 characters keeps only its first 10, so a 16-character value with
        // a time part is cut to its first 10; null stays null.
        cheque.chequeDate = item.rasDate == null ? null : (item.rasDate.length() > 10 ? item.rasDate.substring(0, 10) : item.rasDate);
        cheque.dayCount = item.rasInDay;
        cheque.registerDate = item.tasviehrecieveitemsDate == null ? null
                : (item.tasviehrecieveitemsDate.length() > 10 ? item.tasviehrecieveitemsDate.substring(0, 10) : item.tasviehrecieveitemsDate);
        cheque.createDate = item.createDate;
        return cheque;
    }

    /** The cheques (types 3 and 5) not deleted and not yet handed over, newest first. */
    public ArrayList<Cheque> getAllCheques() {
        ArrayList<Cheque> cheques = new ArrayList<>();
        // ifnull makes NULL isDeleted and isDelivered count as 0; descending id order lists server
        // ids first, then local ids from -1 downward.
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + tableName5 + " where " + columnPaymentType
                + " in (3, 5) and ifnull(" + columnIsDeleted + ", 0) = 0 and ifnull(" + columnIsDelivered + ", 0) = 0"
                + " order by " + columnIdItem + " desc", null);
        if (cursor.moveToFirst()) {
            do {
                cheques.add(toCheque(readItem(cursor)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return cheques;
    }

    /**
     * Writes the reviewed fields of a cheque into its receive item (cheque.chequeId). A row that
     * was already sent is marked for a new upload (mustUpdate).
     */
    public void insertCheque(Cheque cheque) {
        TasviehHeader2 item = getItem(cheque.chequeId);
        // getItem gives an empty item for a missing or deleted id, and nothing is written then.
        if (item.idTasviehRecieveItem == 0) {
            return;
        }
        // Only the reviewed fields are written; payment type, header and the sent and delivery
        // flags stay as stored.
        ContentValues values = new ContentValues();
        values.put(columnIdBank, cheque.bankId);
        values.put(columnChkSerial, cheque.serial);
        values.put(columnBankDepName, cheque.branch);
        values.put(columnBankDepCode, cheque.bankCode);
        values.put(columnChkJari, cheque.accountNumber);
        values.put(columnChkCity, cheque.city);
        values.put(columnBankName, cheque.bankName);
        values.put(columnDescription, cheque.description);
        // cheque.amount must not be null, since toString() is called on it.
        values.put(columnPrice, cheque.amount.toString());
        values.put(columnRasDate, cheque.chequeDate);
        values.put(columnRasInDay, cheque.dayCount);
        // An unsent row needs no flag; a sent one gets mustUpdate = 1 so getPendingUpdates and
        // buildUploadBody pick it up again.
        if (item.isSent) {
            values.put("mustUpdate", 1);
        }
        updateInBothDatabases(tableName5, values, columnIdItem + " = ?", new String[]{String.valueOf(cheque.chequeId)}, true);
        // Logged as an Edit under the item's header, with the Cheque rather than the item
        // serialized.
        AppHelper.getTasviehHeader().logChange(item.idTasviehHeader, "Edit", new Gson().toJson(cheque));
    }

    /** Same as insertCheque: the cheque row always exists when it is reviewed. */
    public void updateCheque(Cheque cheque) {
        insertCheque(cheque);
    }

    /** Marks an item handed over (or not) to the manager; see setDelivered. */
    public void updateDelivery(int itemId, boolean isDelivered, int user) {
        setDelivered(itemId, isDelivered, user);
    }

    /** The items not yet handed over, as the delivery receiver loads them. */
    public ArrayList<TasviehHeader2> loadItems() {
        return getUndeliveredItems();
    }

    /** The CREATE TABLE statement (name used by the backup database). */
    public String getCreateTableQuery(boolean withPk) {
        return buildRequestPayload(withPk);
    }
}
