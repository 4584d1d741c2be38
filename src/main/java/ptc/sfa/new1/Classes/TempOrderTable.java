/*
 * Keeps the pending order lines in the SQLite table tblTempOrder and answers sums, lookups and
 * edits over them. Callers change a line through addOrUpdateLine, addLineSimple,
 * addLineWithSpecial or tryUpdateLine. These find the existing row with findItem or
 * findActiveItem, check the change with validateLine, which collects messages in the inherited
 * entries list, and then write through upsertItem or saveItem. A free quantity is stored as a
 * second row whose ExtraField points back to the main row; deleteLine, removeByExtraField and
 * getRelatedLineIds follow that link. AppConstants.isInRegionFlag and the static currentOffer are
 * shared state: while the flag is set, several writes first clear the for-all offer lines through
 * deleteOfferLines.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.orders.OrdersRefreshEvent;

public class TempOrderTable extends BaseRepository {
    /**
     * Shared offer context read by addLineWithSpecial, tryUpdateLine and addLineWithCheck. When it
     * is non-null and its rank is above zero, a new line's price comes from the price table for
     * that rank instead of the product price.
     */
    public static CustomerAddress currentOffer = null;

    public TempOrderTable(Context context) {
        // Binds the repository to tblTempOrder; every query here builds on the inherited
        // tableName, apart from the few that name tblTempOrder directly.
        super(context, "tblTempOrder", "", "");
    }

    // Removes a line together with the lines that reference it through ExtraField.
    private void deleteLine(OrderLine line, boolean softDelete) {
        // Builds the back reference that the free row of this line carries in ExtraField. For
        // example, id 42 gives "{idRefrence:42}", the same text addOrUpdateLineForUser writes when
        // it creates the free row.
        String reference = String.format(Locale.US, "{idRefrence:%d}", line.count);
        // A hard delete removes the row unless it has an oldCount. The soft path goes through
        // deleteItem with the row's Barcode (held in discount) and idUnit (held in divisible),
        // which may only zero the row and mark it deleted.
        if (!softDelete)
            deleteItemById(line.count);
        else
            deleteItem(line.count, line.discount, line.divisible);
        // The linked free rows are cleared after the main row, using the same hard or soft mode.
        removeByExtraField(reference, softDelete);
    }

    private void setExtraFieldTag(int id) {
        // Marks the main row with "TTT" plus its own id; for example, id 42 stores 'TTT42'.
        // getRelatedLineIds parses this tag back to find the free rows that reference 42.
        executeSql("update " + tableName + " set extrafield = 'TTT" + id + "' where id = " + id);
    }

    private static String sqlString(String value) {
        // String.valueOf turns a null argument into the text "null" before quoting.
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
        // O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void updateDescription(String desc, int barcode, int itemPid, int itemUnitId, int orderType) {
        // Updates Desc on every row of this product and order type. A zero unit id or zero barcode
        // leaves that filter out, so the new text then reaches all units or all barcodes of the
        // product.
        String query = " update  " + this.tableName + " set Desc =" + sqlString(desc)
                + "   where orderType=" + orderType + " and PID= " + itemPid;
        if (itemUnitId != 0)
            query += "  and idUnit= " + itemUnitId;
        if (barcode != 0)
            query += " and Barcode=" + barcode;
        // The whole statement is written to the error log on every call.
        Log.e("UpdatetempDesc", query);
        executeSql(query);
    }

    public int sumPno(int itemPid, int orderType, int barcode) {

        // SUM is an aggregate, so the query always returns exactly one row, and moveToFirst
        // succeeds even when no line matches. A zero barcode means any barcode of the product.
        String query = "SELECT SUM(PNo ) AS sumItemNo FROM " + tableName + "  where PID =" + itemPid;
        if (barcode != 0)
            query += "  and Barcode = " + barcode;
        query += "  and orderType =" + orderType;
        Cursor c1 = this.getReadableDatabase().rawQuery(query, null);
        int returnValue = 0;
        if (c1.moveToFirst())
            returnValue = c1.getInt(0);
        c1.close();
        return returnValue;
    }

    public void deleteItem(int id, int barcode, int unitId) {

        // While the for-all offer flag is set, those offer lines are soft-deleted first.
        // deleteOfferLines also clears the flag, so the later call to deleteItemById does not
        // repeat this step.
        if (AppConstants.isInRegionFlag)
            deleteOfferLines(true);

        LinkedHashMap orderMap;
        // The saved order map decides whether the row may vanish or must stay as a zeroed record.
        // Its keys are "barcode-unit"; for example, barcode 12 and unit 3 give "12-3".
        orderMap = AppUtils.loadSavedOrderMap();

        boolean noOrderUnit = true;


        if (orderMap != null && orderMap.size() > 0) {
            for (int i = 0; i < orderMap.size(); i++) {
                if (orderMap.get(barcode + "-" + unitId) != null) {
                    noOrderUnit = false;
                    break;
                }
            }
        }

        // The key is missing, or the map is null or empty: the row is removed (only when oldCount
        // is null, inside deleteItemById), and the customer field store is told about the id.
        if (noOrderUnit) {
            deleteItemById(id);
            AppHelper.getCustomerFieldStore().updateStatus(true, id);
        } else {
            // The key is present in the saved map: the row is kept, with its counts zeroed and
            // isDeleted set, so it can still be reported. Rows that already carry an oldCount are
            // left untouched.
            String updateSql = String.format(Locale.US,
                    "UPDATE %s SET isDeleted = 1 , PNO = 0 , FreeNumber = 0  WHERE id = %d and oldCount is null",
                    tableName, id);
            executeSql(updateSql);
        }
    }

    /**
     * Totals calcLineAmount over every row of the product, across all order types and including
     * soft-deleted rows. The result is rounded to the configured decimal places and rounding mode.
     */
    public BigDecimal sumAmount(int itemPid) {
        BigDecimal returnValue = new BigDecimal(0);
        String query = "select * from " + tableName;
        query += "  where  PID =" + itemPid;
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().rawQuery(query, null);
            ArrayList<OrderLine> allItems = new ArrayList<>();
            // readItems moves to the first row again by itself. This check only avoids the call
            // when the query returned nothing.
            if (cursor.moveToFirst())
                allItems = readItems(cursor);

            for (int i = 0; i < allItems.size(); i++) {
                returnValue = returnValue.add(allItems.get(i).calcLineAmount());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnValue.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
    }

    public BigDecimal sumWeightedPrice(int orderType) {
        BigDecimal returnValue = new BigDecimal(0);
        String query = "select * from " + tableName;
        // An orderType of -1 means every order type is included.
        if (orderType != -1)
            query += "  where  orderType =" + orderType;
        Cursor cursor = null;

        try {
            cursor = this.getReadableDatabase().rawQuery(query, null);
            ArrayList<OrderLine> allItems = new ArrayList<>();
            if (cursor.moveToFirst())
                allItems = readItems(cursor);

            for (int i = 0; i < allItems.size(); i++) {
                // Each row adds unitPrice × (quantity / countInPackage) in integer arithmetic. For
                // example, quantity 25 with packs of 12 counts 2 packs. A pack count of 0 throws,
                // and the catch returns the total built so far.
                returnValue = returnValue.add(allItems.get(i).unitPrice.multiply(new BigDecimal(allItems.get(i).quantity / allItems.get(i).countInPackage)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnValue.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
    }

    public int sumPnoByOffer(int offerId) {
        // Covers every row of the offer regardless of order type or isDeleted; the column is read
        // by its alias p.
        String query = "select sum(pno) as p  from [tblTempOrder]  where idOffer = " + offerId;
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        int pno = 0;
        if (cursor.moveToFirst())
            pno = cursor.getInt(cursor.getColumnIndex("p"));
        cursor.close();
        return pno;
    }

    public OrderLine findItemById(int id) {
        // Looks up the row by primary key. The method returns the first line read, or null when
        // the id is not in the table.
        String query = "select PID,Barcode,* from " + tableName
                + "  where id=" + id;
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        ArrayList<OrderLine> lineItems = readItems(cursor);
        OrderLine returnValue = null;
        if (lineItems.size() > 0)
            returnValue = lineItems.get(0);
        cursor.close();
        return returnValue;
    }

    public ArrayList<OrderLine> getItemsByOrderType(int orderType) {
        // Passes includeZero false, so only rows with a positive PNo or an oldCount above zero are
        // returned, filtered to this order type.
        return getItemsWithUnits(orderType, false);
    }

    public void deleteByOffer(int idOffer) {
        // Removes the offer's rows outright; the for-all flag is not touched and no refresh event
        // is posted.
        executeSql("delete from " + tableName + " where idOffer = " + idOffer);
    }

    public String computeChecksum() {
        // Discount 100 is the value upsertItem stores on free offer rows, so those rows stay out
        // of the hash. Barcode is a TEXT column, and adding 0 sorts it numerically, so "9" comes
        // before "10".
        String query = "select * from " + this.tableName + " where Discount <> 100  ORDER BY Barcode + 0";
        Cursor cs = this.getReadableDatabase().rawQuery(query, null);
        StringBuilder checkSumString = new StringBuilder();
        // The hash input is, for each line, PID, Barcode, PNo, idUnit, Discount, the scaled price
        // and the scaled base amount, each followed by "#", with "@@" closing the line. For
        // example, PID 7, barcode 12, 24 pieces, unit 3 and discount 0 start with "7#12#24#3#0#".
        if (cs != null && cs.moveToFirst()) {
            ArrayList<OrderLine> lines = readItems(cs);
            AppUtils.buildOrderMap(lines);
            for (OrderLine l : lines) {
                String factorPrice = "";
                // Each field sits in its own try, so a field that throws (for example a null
                // price) is simply left out of the string while the rest of the line is still
                // hashed.
                try {
                    factorPrice += l.sortOrder
                            + "#";
                } catch (Exception ex) {
                }
                try {
                    factorPrice += l.discount
                            + "#";
                } catch (Exception ex) {
                }
                try {
                    factorPrice += l.quantity
                            + "#";
                } catch (Exception ex) {
                }
                try {
                    factorPrice += l.divisible
                            + "#";
                } catch (Exception ex) {
                }
                try {
                    factorPrice += l.discountRate
                            + "#";
                } catch (Exception ex) {
                }
                try {
                    factorPrice += l.unitPrice.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)
                            + "#";
                } catch (Exception ex) {
                }
                try {
                    // The piece count becomes a pack count before the base amount is computed; for
                    // example, 24 pieces in packs of 12 give 2. Only the in-memory copy read from
                    // the cursor is changed.
                    if (l.countInPackage > 1)
                        l.quantity /= l.countInPackage;
                    factorPrice += l.calcBaseAmount().setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode).toString() + "#";
                } catch (Exception ex) {
                }
                checkSumString.append(factorPrice);
                checkSumString.append("@@");
            }
        }
        if (cs != null && !cs.isClosed())
            cs.close();
        // The unhashed input is logged, which helps compare two devices whose hashes differ.
        Log.e("TempOrder HashCode", checkSumString.toString());
        // Returns the MD5 of the joined string. An empty basket hashes the empty string.
        return AppUtils.md5(checkSumString.toString());
    }

    public void clear() {
        executeSql("delete from " + tableName);
    }

    public void getDeliveryStatusFilter() {
        // Hard-deletes the for-all offer lines, which also clears the in-region flag and posts a
        // refresh event.
        deleteOfferLines(false);
    }

    public ArrayList<Integer> getItemIdsWithDiscount() {
        // Returns the ids of every row whose Discount is not 100, soft-deleted rows included;
        // these are the rows not stored as free offer rows.
        String query = String.format(Locale.US,
                "Select id from %s where discount <> %d", tableName, 100);
        ArrayList<Integer> discountedIds = new ArrayList<>();
        Cursor sqlCursor = getReadableDatabase().rawQuery(query, null);
        if (sqlCursor != null && sqlCursor.moveToFirst())
            do {
                discountedIds.add(sqlCursor.getInt(0));
            } while (sqlCursor.moveToNext());

        if (sqlCursor != null && !sqlCursor.isClosed()) {
            sqlCursor.close();
        }
        return discountedIds;
    }

    public boolean hasForAllOffers() {
        // Once the flag is set, the answer is true without a query, and the out-region flag is
        // raised as well. This lasts until deleteOfferLines clears the in-region flag.
        if (AppConstants.isInRegionFlag) {
            AppConstants.isOutRegionFlag = true;
            return true;
        }
        // Counts rows that are not deleted and belong to a non-deleted offer marked isForAll = 1.
        String query = "select * from tblTempOrder where idOffer in (select idOffer from tblofferinfo\n" +
                "  where isForAll = 1 and tblofferinfo.isDeleted = 0) and isDeleted = 0";
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        int numberOfOffers = 0;
        if (cursor != null) {
            numberOfOffers = cursor.getCount();
            cursor.close();
        }

        // Both shared flags follow the result, so a later write sees whether for-all offer lines
        // need clearing.
        AppConstants.isInRegionFlag = numberOfOffers > 0;
        AppConstants.isOutRegionFlag = numberOfOffers > 0;
        return numberOfOffers > 0;
    }

    public ArrayList<OrderLine> getAllItems() {
        // -100 is not greater than -100, so getItemsWithUnits adds no order-type filter;
        // zero-count rows are still left out.
        return getItemsWithUnits(-100, false);
    }

    public ArrayList<OrderLine> getAllItemsIncludingDeleted() {
        // -200 with includeZero lets rows with PNo of zero through and also drops the isDeleted
        // filter, so soft-deleted rows come back as well.
        return getItemsWithUnits(-200, true);
    }

    public String getProductPriceText(int barcodeID, int idUnit) {
        // Only a non-offer row of this barcode and unit is considered, and limit 1 takes the first
        // one.
        String query = "select productPrice from  tblTempOrder where   barcode=" + barcodeID + " and idUnit=" + idUnit + " and idOffer=0 limit 1";
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        // The text "0" is returned when no row matches.
        String itemPrice = "0";

        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() == 1) {
                itemPrice = cursor.getString(0);
            }
        }
        if (cursor != null)
            cursor.close();
        return itemPrice;
    }

    /**
     * Writes a line by insert or update and returns whatever executeSql reports. Field mapping
     * matches readItems: discount is Barcode, sortOrder is PID, bonusCount is idOffer, divisible
     * is idUnit, and parentId is DueKind.
     */
    public boolean saveItem(OrderLine item) {
        String query;

        // The null comment and barcode name become empty strings so the quoted SQL values never
        // carry the text "null".
        if (item.comment == null)
            item.comment = "";
        if (item.barcode == null)
            item.barcode = "";

        // Looks for a soft-deleted row of the same barcode, product and offer; if one exists, it
        // is revived by the update below instead of adding a second row.
        query = String.format(Locale.US, "SELECT * FROM %s WHERE isDeleted = 1 and Barcode = %d and PID = %d and idOffer = %d",
                tableName, item.discount, item.sortOrder, item.bonusCount);

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        boolean lineExists = false;
        if (cursor != null && cursor.moveToFirst())
            lineExists = true;
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        if (item.count == 0 && !lineExists) {
            // A non-empty label is written to idProductParent, which marks the row as a child
            // line; otherwise that column stays NULL.
            if (!TextUtils.isEmpty(item.label) && item.label != null) {
                query = "  insert into  "
                        + tableName
                        + " (PID,Barcode ,PNo,Desc,ProductPrice,barcodename,orderType,idUnit," +
                        Columns.columnCountInPackage + " , idOffer,Discount,FreeNumber,DueKind , idProductParent)  values ("
                        + item.sortOrder
                        + ",'"
                        + item.discount
                        + "',"
                        + item.quantity
                        + " ,"
                        + sqlString(item.comment)
                        + ",'"
                        + item.unitPrice
                        + "',"
                        + sqlString(item.barcode)
                        + ","
                        + AppHelper.getSession().computeChecksum().typeCode
                        + ","
                        + item.divisible
                        + " ,"
                        + item.countInPackage
                        + " ,"
                        + item.bonusCount
                        + " ,"
                        + ((item.discountRate != null) ? item.discountRate.toString() : "0")
                        + " , "
                        + item.freeCount + " ,"
                        + item.parentId + "," + sqlString(item.label) + " ) ";
            } else {
                query = "  insert into  "
                        + tableName
                        + " (PID,Barcode ,PNo,Desc,ProductPrice,barcodename,orderType,idUnit," +
                        Columns.columnCountInPackage + " , idOffer,Discount,FreeNumber,DueKind)  values ("
                        + item.sortOrder
                        + ",'"
                        + item.discount
                        + "',"
                        + item.quantity
                        + " ,"
                        + sqlString(item.comment)
                        + ",'"
                        + item.unitPrice
                        + "',"
                        + sqlString(item.barcode)
                        + ","
                        + AppHelper.getSession().computeChecksum().typeCode
                        + ","
                        + item.divisible
                        + " ,"
                        + item.countInPackage
                        + " ,"
                        + item.bonusCount
                        + " ,"
                        + ((item.discountRate != null) ? item.discountRate.toString() : "0")
                        + " , "
                        + item.freeCount + " ,"
                        + item.parentId + " ) ";
            }
        } else {
            // The update matches on barcode, product and offer (a NULL offer counts as 0), so it
            // changes every unit row of that barcode. It clears isDeleted, and a null discountRate
            // writes SQL NULL.
            query = " update "
                    + tableName
                    + " set PNo=" + item.quantity + ",Discount=" + item.discountRate
                    + ",freeNumber =" + item.freeCount + ", isDeleted = 0  where Barcode = "
                    + item.discount + " and PID = " + item.sortOrder + " and ifnull(idoffer, 0) = " + item.bonusCount;
        }

        return executeSql(query);
    }

    public int sumQuantityByOrderType(int orderType) {
        // A NULL FreeNumber counts as 0, so the result is paid plus free units.
        String query = "SELECT SUM(PNo + ifnull(freenumber ,0 ) ) AS sumItemNo FROM " + tableName;

        // Admin users always get the total over every order type; -1 does the same for everyone.
        if (orderType != -1 && !AppHelper.isAdminUser())
            query += "  where  orderType =" + orderType;

        Cursor c1 = this.getReadableDatabase().rawQuery(query, null);
        int returnValue = 0;
        if (c1.moveToFirst())
            returnValue = c1.getInt(0);
        c1.close();
        return returnValue;
    }

    public void deleteItemById(int id) {

        if (AppConstants.isInRegionFlag)
            deleteOfferLines(true);

        // Rows that carry an oldCount, which applyLine sets in delivery mode, are never removed
        // here.
        executeSql(" delete from " + tableName + " where id=" + id + " and oldCount is null");
    }

    public BigDecimal sumDiscountedTotal(int orderType) {
        // Each row adds unitPrice × (quantity / countInPackage) × (1 − Discount/100), with the
        // rate divided at 4 decimal places. For example, price 10, 24 pieces in packs of 12 and
        // 25% give 10 × 2 × 0.75 = 15.
        BigDecimal returnValue = new BigDecimal(0);
        String query = "select * from " + tableName;
        // Admins are totalled over every order type, as in sumQuantityByOrderType.
        if (orderType != -1 && !AppHelper.isAdminUser())
            query += "  where  orderType =" + orderType;
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().rawQuery(query, null);
            ArrayList<OrderLine> allItems = new ArrayList<>();
            if (cursor.moveToFirst())
                allItems = readItems(cursor);

            for (int i = 0; i < allItems.size(); i++) {
                returnValue = returnValue
                        .add((allItems.get(i).unitPrice.multiply(new BigDecimal(allItems.get(i).quantity / allItems.get(i).countInPackage))).multiply(new BigDecimal(1)
                                .subtract(allItems.get(i).discountRate.divide(new BigDecimal(100), 4, AppConstants.roundingMode))));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnValue.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
    }

    public int sumFreeNumber(int itemPid, int orderType, int barcode) {

        // A NULL FreeNumber counts as 0; a zero barcode means any barcode of the product.
        String query = "SELECT SUM( ifnull(FreeNumber,0)  ) AS sumItemNo FROM " + tableName + "  where PID =" + itemPid;
        if (barcode != 0)
            query += "  and Barcode = " + barcode;
        query += "  and orderType =" + orderType;

        Cursor c1 = this.getReadableDatabase().rawQuery(query, null);
        int returnValue = 0;
        if (c1.moveToFirst())
            returnValue = c1.getInt(0);
        c1.close();
        return returnValue;
    }

    void updateQuantityByBarcode(int pid, int barcode, int newQuantity, int oldQuantity,int idUnit) {
        // Barcode is compared as quoted text because the column is TEXT. An idUnit of -1 matches
        // every unit; otherwise a NULL unit is compared as 0.
        String query = String.format(Locale.US, "UPDATE " + tableName + " SET PNo =  %d , oldCount=%d " +
                " WHERE  PID = %d  and Barcode='%d' and (%d = -1  OR ifnull(idUnit, 0 ) = %d)", newQuantity, oldQuantity, pid, barcode,idUnit,idUnit);
        executeSql(query);
    }

    private int sumFreeNumberByOrderType(int orderType, int itemPid, int barcode) {
        // A zero product or zero barcode drops that filter, leaving every row of the order type.
        String query = "SELECT SUM(ifnull(freenumber ,0 ) )  AS sumItemNo FROM " + tableName;
        query += "  where  orderType =" + orderType;
        if (itemPid != 0)
            query += "  and   pid =" + itemPid;
        if (barcode != 0)
            query += "  and   barcode =" + barcode;

        Cursor c1 = this.getReadableDatabase().rawQuery(query, null);
        int returnValue = 0;
        if (c1.moveToFirst())
            returnValue = c1.getInt(0);
        c1.close();
        return returnValue;
    }

    /**
     * A zero unit or barcode matches any, and an idOffer of 0 matches only non-offer rows, with
     * NULL counted as 0. Soft-deleted rows are included.
     */
    public ArrayList<OrderLine> getItemsByPidBarcode(int itemPid, int barcode, int orderType, int idUnit, int idOffer) {

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select PID,Barcode,* from "
                + tableName
                + "  where  PID = "
                + itemPid + " ";


        if (idUnit != 0) {
            query += "  and  idunit  = " + idUnit;
        }
        if (barcode != 0) {
            query += " and Barcode = " + barcode + "  ";
        }
        if (idOffer != 0) {
            query += " and idoffer  = " + idOffer;
        } else {
            query += " and ifnull(idoffer,0)  =0  ";
        }

        Cursor cursor = db.rawQuery(query, null);
        ArrayList<OrderLine> itemList = readItems(cursor);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return itemList;
    }

    /**
     * Returns -1 for free offer rows. For paid rows it returns the id of the first row of the same
     * offer, product and unit after writing, which the caller uses to link the free row.
     */
    private int upsertItem(OrderLine newItem, boolean isOfferLine) {
        boolean lineExists = false;
        int lineId=-1;
        String queryString;

        if (newItem.comment == null)
            newItem.comment = "";
        if (newItem.barcode == null)
            newItem.barcode = "";

        // A count of 0 means the line has no row yet, so it is inserted.
        if (newItem.count == 0) {
            // The free row stores freeCount as PNo, Discount 100 and FreeNumber 0, and carries the
            // back reference from note in ExtraField. Discount 100 is what computeChecksum and
            // getItemIdsWithDiscount filter on.
            if (isOfferLine)
                queryString = "  insert into  "
                        + tableName
                        + " (PID,Barcode ,PNo,Desc,ProductPrice,barcodename,orderType,idUnit,CountInPackage" +
                        " , idProductParent,idOffer,Discount,FreeNumber,DueKind , ExtraField)  values ("
                        + newItem.sortOrder
                        + ",'"
                        + newItem.discount
                        + "',"
                        + newItem.freeCount
                        + " ,"
                        + sqlString(newItem.comment)
                        + ",'"
                        + newItem.unitPrice
                        + "',"
                        + sqlString(newItem.barcode)
                        + ","
                        + AppHelper.getSession().computeChecksum().typeCode
                        + ","
                        + newItem.divisible
                        + " ,"
                        + newItem.countInPackage
                        + " ,"
                        + sqlString(newItem.label)
                        + ","
                        + newItem.bonusCount
                        + " ," + 100 + " , " + 0 + " ,"
                        + newItem.parentId + "," + sqlString(newItem.note) + " ) ";
            else
                queryString = "  insert into  "
                        + tableName
                        + " (PID,Barcode ,PNo,Desc,ProductPrice,barcodename,orderType,idUnit," +
                        Columns.columnCountInPackage + " ,idOffer,Discount,FreeNumber,DueKind)  values ("
                        + newItem.sortOrder
                        + ",'"
                        + newItem.discount
                        + "',"
                        + newItem.quantity
                        + " ,"
                        + sqlString(newItem.comment)
                        + ",'"
                        + newItem.unitPrice
                        + "',"
                        + sqlString(newItem.barcode)
                        + ","
                        + AppHelper.getSession().computeChecksum().typeCode
                        + ","
                        + newItem.divisible
                        + " ,"
                        + newItem.countInPackage
                        + " ,"
                        + newItem.bonusCount
                        + " ,"
                        + ((newItem.discountRate != null) ? newItem.discountRate.toString() : "0")
                        + " , "
                        + 0 + " ,"
                        + newItem.parentId + " ) ";
        } else {
            if (isOfferLine) {
                // Reuses the free row of the same offer, product and unit marked with Discount
                // 100. It gets the new free count and is revived if it was soft-deleted.
                String query = "select id from " + tableName + " where idOffer=" + newItem.bonusCount + " and PID = " + newItem.sortOrder + " and idUnit = " + newItem.divisible + " and discount = 100";
                Cursor cursor = getReadableDatabase().rawQuery(query, null);
                int offerLineId = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    offerLineId = cursor.getInt(0);
                    lineExists = true;
                }
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (lineExists) {
                    queryString = " update "
                            + tableName
                            + " set PNo=" + newItem.freeCount + " , isDeleted = 0  where id =" + String.valueOf(offerLineId);
                } else {
                    queryString = "  insert into  "
                            + tableName
                            + " (PID,Barcode ,PNo,Desc,ProductPrice,barcodename,orderType,idUnit," +
                            Columns.columnCountInPackage + " , idProductParent,idOffer,Discount,FreeNumber,DueKind , ExtraField)  values ("
                            + newItem.sortOrder
                            + ",'"
                            + newItem.discount
                            + "',"
                            + newItem.freeCount
                            + " ,"
                            + sqlString(newItem.comment)
                            + ",'"
                            + newItem.unitPrice
                            + "',"
                            + sqlString(newItem.barcode)
                            + ","
                            + AppHelper.getSession().computeChecksum().typeCode
                            + ","
                            + newItem.divisible
                            + " ,"
                            + newItem.countInPackage
                            + " ,"
                            + sqlString(newItem.label)
                            + ","
                            + newItem.bonusCount
                            + " ," + 100 + " , " + 0 + " ,"
                            + newItem.parentId + ""
                    + "," + sqlString(newItem.note)
                    + " ) ";
                }
            } else {
                // A paid row is updated by its id: count, rate and price are written, and
                // isDeleted is cleared.
                queryString = " update "
                        + tableName
                        + " set PNo=" + newItem.quantity + ",Discount=" + newItem.discountRate + ", isDeleted = 0  " +
                        ",ProductPrice = " + newItem.unitPrice +
                        "  where id = " + newItem.count;
            }
        }

        executeSql(queryString);

        if(!isOfferLine){
            // After the write, the row is found again by offer, product and unit, so a freshly
            // inserted row also yields its id.
            String query = "select id from " + tableName + " where idOffer=" + newItem.bonusCount + " and PID = " + newItem.sortOrder + " and idUnit = " + newItem.divisible ;
            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                lineId = cursor.getInt(0);
            }
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        // A paid write while the flag is set soft-deletes the for-all offer lines after this row
        // is stored.
        if (!isOfferLine && AppConstants.isInRegionFlag) {
            deleteOfferLines(true);
        }

        return lineId;
    }
    /**
     * Maps a cursor to lines: Barcode→discount, PID→sortOrder, id→count, idOffer→bonusCount,
     * DueKind→parentId, orderType→packCount, oldCount→unitCount, idProductParent→label,
     * ExtraField→note, idUnit→divisible, vat→discountPercent. It starts from the first row itself
     * and closes the cursor before returning.
     */
    private ArrayList<OrderLine> readItems(Cursor cursor) {
        ArrayList<OrderLine> itemList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                OrderLine listItem = new OrderLine();

                listItem.discount = cursor.getInt(cursor.getColumnIndex("Barcode"));
                listItem.comment = cursor.getString(cursor.getColumnIndex("Desc"));
                listItem.unitPrice = AppUtils.parseDecimal(cursor.getString(cursor
                        .getColumnIndex("ProductPrice")));
                listItem.quantity = cursor.getInt(cursor.getColumnIndex("PNo"));

                listItem.sortOrder = cursor.getInt(cursor.getColumnIndex("PID"));
                listItem.count = cursor.getInt(cursor.getColumnIndex("id"));
                listItem.bonusCount = cursor.getInt(cursor.getColumnIndex("idOffer"));
                listItem.parentId = cursor.getInt(cursor
                        .getColumnIndex("DueKind"));
                listItem.discountRate = AppUtils.parseDecimal(cursor
                        .getString(cursor.getColumnIndex("Discount")));
                listItem.freeCount = cursor.getInt(cursor.getColumnIndex("FreeNumber"));
                listItem.barcode = cursor
                        .getString(cursor.getColumnIndex("barcodename"));
                listItem.packCount = cursor.getInt(cursor
                        .getColumnIndex("orderType"));
                // oldCount is read inside a try, so a read that throws only leaves unitCount at
                // its default.
                try {
                    listItem.unitCount =cursor.getInt(cursor
                            .getColumnIndex("oldCount"));
                }
                catch (Exception ex){

                }
                listItem.label = cursor.getString(cursor
                        .getColumnIndex("idProductParent"));


                if(!cursor.isNull(cursor
                        .getColumnIndex("ExtraField")))
                listItem.note
                        = cursor.getString(cursor
                        .getColumnIndex("ExtraField"));

                // The admin default of 1 remains only when the CountInPackage read below throws;
                // otherwise that column overwrites it.
                if (AppHelper.isAdminUser())
                    listItem.countInPackage = 1;

                try {
                    listItem.countInPackage = cursor.getInt(cursor
                            .getColumnIndex(Columns.columnCountInPackage));
                } catch (Exception ignored) {
                }
                // Unit data is taken only when idUnit is not NULL; unitName is present only in the
                // getItemsWithUnits projection.
                if (!cursor.isNull(cursor
                        .getColumnIndex("idUnit"))) {
                    listItem.divisible = cursor.getInt(cursor
                            .getColumnIndex("idUnit"));
                    listItem.countInPackage = cursor.getInt(cursor
                            .getColumnIndex(Columns.columnCountInPackage));
                    if (cursor.getColumnIndex("unitName") != -1) {
                        listItem.unitName = cursor.getString(cursor
                                .getColumnIndex("unitName"));
                    }
                }
                // vat comes only from getItemsWithUnits, where it is the product's tax value;
                // allocateDiscount uses it per line.
                if (cursor.getColumnIndex("vat") != -1)
                    listItem.discountPercent = AppUtils.parseDecimal(cursor
                            .getString(cursor.getColumnIndex("vat")));
                itemList.add(listItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemList;
    }

    public int addOrUpdateLine(CartItem product, int quantity, int orderType, boolean isOfferLine, int idUnit, int countInPackage, int barcode,
                               String barcodeName, int idOffer, int freeNumber, BigDecimal discountRate, BigDecimal productPrice, String desc,
                               boolean ignoreLimit) {
        // While the flag is set, the for-all offer lines are cleared first: soft for admins, hard
        // for others.
        if (AppConstants.isInRegionFlag)
            deleteOfferLines(AppHelper.isAdminUser());
        // Returns the stored quantity, 0 after a removal, or -1 when validation fails and the
        // caller should show entries.
        return addOrUpdateLineForUser(product, quantity, orderType, isOfferLine, idUnit, countInPackage, barcode, barcodeName,
                idOffer, freeNumber, discountRate, productPrice, desc, ignoreLimit, AppHelper.isAdminUser());
    }

    private int addOrUpdateLineForUser(CartItem product, int quantity, int orderType, boolean isOfferLine, int idUnit, int countInPackage, int barcode,
                                String barcodeName, int idOffer, int freeNumber, BigDecimal discountRate, BigDecimal productPrice, String desc,
                                boolean ignoreLimit, boolean isAdminUser) {
        OrderLine currentItem = null;
        // Messages are collected from this call only, so the caller reads exactly the reasons for
        // this change.
        entries.clear();
        String note;
        currentItem = findItem(product.id, barcode, orderType, idUnit, idOffer, null);
        // Same-unit total for this order type, child lines included, which is the stock base
        // validateLine compares against.
        int sumSameQuantity = sumPnoForUnit(orderType, product.id, barcode, idUnit, true);
        int currentQuantity;

        if (currentItem != null) {
            currentQuantity = currentItem.quantity;
            if (quantity == 0) {
                if (!isAdminUser) {
                    // Removing a line while other lines of the product remain (product total above
                    // this line) is validated against the minimums. For example, a total of 30
                    // with this line at 10 leaves 20 and runs the check; a total of 10 removes the
                    // product entirely, with no check.
                    if (sumPnoForUnit(-1, product.id, 0, 0, false) > currentQuantity) {
                        if (!ignoreLimit) {
                            if (validateLine(0, product, currentQuantity, sumSameQuantity, isOfferLine, product.priority, discountRate, isAdminUser)) {
                                deleteLine(currentItem, isAdminUser);
                                return 0;
                            } else
                                return -1;
                        } else {
                            deleteLine(currentItem, isAdminUser);
                            return 0;
                        }
                    } else {
                        deleteLine(currentItem, isAdminUser);
                        return 0;
                    }
                } else {
                    deleteLine(currentItem, isAdminUser);
                    return 0;
                }
            }
        } else {
            // A new line is built from the arguments; a zero barcode leaves discount at its
            // default.
            currentItem = new OrderLine();
            currentItem.sortOrder = product.id;
            if (barcode != 0)
                currentItem.discount = barcode;
            currentItem.quantity = 0;
            currentItem.packCount = orderType;
            currentItem.countInPackage = countInPackage;
            currentItem.divisible = idUnit;
            currentItem.barcode = barcodeName;
            currentItem.comment = desc;
            currentItem.freeCount = freeNumber;
            currentItem.bonusCount = idOffer;
            currentItem.discountRate = discountRate;
            currentQuantity = 0;
        }

        // These values overwrite those read from the row, so the passed price, rate and note win
        // for existing lines too.
        currentItem.quantity = quantity;
        currentItem.freeCount = freeNumber;
        currentItem.unitPrice = productPrice;
        currentItem.discountRate = discountRate;
        currentItem.comment = desc;

        if (!ignoreLimit) {
            if (!validateLine(currentItem.quantity, product, currentQuantity, sumSameQuantity, isOfferLine,
                    product.priority, discountRate, isAdminUser)) {
                return -1;
            }
        }

        int itemId = 0;
        // A positive count is always written, while a count of 0 is written only for admins;
        // otherwise itemId stays 0.
        if (currentItem.quantity > 0) {
            itemId = upsertItem(currentItem, false);
        }
        if (currentItem.quantity == 0 && isAdminUser) {
            itemId = upsertItem(currentItem, false);
        }

        // itemId 42 gives "{idRefrence:42}"; when nothing was written, the reference is
        // "{idRefrence:0}".
        note = String.format(Locale.US, "{idRefrence:%d}", itemId);

        // Free items are kept in a separate offer line that references the main line.
        if (currentItem.freeCount > 0) {
            // The main row is tagged so its free row can be found later. With count 0 (a new
            // line), upsertItem inserts a fresh free row; otherwise it reuses the offer, product
            // and unit row marked Discount 100.
            setExtraFieldTag(itemId);
            currentItem.note = note;
            upsertItem(currentItem, true);
        } else if (currentItem.freeCount == 0) {
            // A free count of 0 clears any free row still linked to this line, soft for admins. A
            // negative free count touches neither.
            removeByExtraField(note, isAdminUser);
        }

        // A negative count was never written; the caller receives 0.
        if (currentItem.quantity < 0) {
            currentItem.quantity = 0;
        }
        return currentItem.quantity;
    }

    public int sumPnoWithoutOffer(int itemPid, int orderType, int barcode, int idUnit) {
        // Only paid, non-child rows are summed. NULL offer ids count as non-offer, and the
        // orderType filter applies to non-admins only.
        String query = "SELECT SUM(PNo) AS sumItemNo FROM " + tableName + "  where ifnull(idoffer,0)=0 and  PID =" + itemPid;
        if (idUnit != 0)
            query += " and idUnit=" + idUnit;
        if (barcode != 0)
            query += "  and Barcode = " + barcode;
        if (!AppHelper.isAdminUser())
            query += "  and orderType =" + orderType;
        query += "  and ifnull(idproductparent,'') ='' ";

        Cursor c1 = this.getReadableDatabase().rawQuery(query, null);
        int returnValue = 0;
        if (c1.moveToFirst())
            returnValue = c1.getInt(0);
        c1.close();
        // The query is logged at debug level with the product id.
        Log.d("ddddd", itemPid + "--" + query);
        return returnValue;
    }

    // Removes (or soft-deletes) the lines of offers that apply to all products.
    public void deleteOfferLines(boolean softDelete) {
        // Only rows whose offer id is positive and whose offer has isForAll = 1 (NULL counted as
        // 0) are affected.
        if (!softDelete)
            executeSql("DELETE FROM tblTempOrder WHERE idOffer > 0 AND idOffer in (SELECT idOffer FROM tblOfferInfo WHERE ifnull(isForAll,0)= 1)");
        else
            executeSql("UPDATE tblTempOrder SET PNO = 0 , freeNumber = 0 , isDeleted = 1 WHERE idOffer > 0 AND idOffer in (SELECT idOffer FROM tblOfferInfo WHERE ifnull(isForAll,0)= 1)");
        // The flag is cleared and the event posted whether or not any row matched, so listeners
        // always reload after this call.
        AppConstants.isInRegionFlag = false;
        EventBus.getDefault().post(new OrdersRefreshEvent(1, null));
    }

    /**
     * Returns the ids linked to a line, trying three sources in order and stopping at the first
     * that yields rows: the TTT tag of the row, then child or sibling rows, then rows pointing
     * back at this id.
     */
    public ArrayList<Integer> getRelatedLineIds(OrderLine line) {
        ArrayList<Integer> relatedIds = new ArrayList<>();
        String query = "select extrafield from " + tableName + " where id = " + line.count;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst() && cursor.getString(0) != null && !TextUtils.isEmpty(cursor.getString(0))
                && cursor.getString(0).contains("TTT")) {
            // The text after the first "TTT" is taken up to any comma; for example, "TTT42" and
            // "TTT42,7" both give "42".
            String reference = cursor.getString(0).split("TTT")[1];
            if (reference.contains(","))
                reference = reference.split(",")[0];
            // Both the plain form {idRefrence:42} and the quoted-key form {"idRefrence":42} are
            // accepted.
            String referenceQuery = String.format(Locale.US, "SELECT id FROM %s WHERE ExtraField = '%s' OR ExtraField = '%s'", tableName,
                    "{idRefrence:" + reference + "}", "{\"idRefrence\":" + reference + "}");
            cursor.close();
            cursor = getReadableDatabase().rawQuery(referenceQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    relatedIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
                cursor.close();
                return relatedIds;
            }
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        // Child rows store "PID,Barcode" in idProductParent; for example, product 7 with barcode
        // 12 gives '7,12'. Other rows of the same product and unit match too; both must share the
        // offer.
        String childQuery = "select id  from " + tableName + " where (idProductParent = '" + line.sortOrder + "," + line.discount
                + "' OR (PID = " + line.sortOrder + " and idUnit = " + line.divisible + " and id <> " + line.count
                + ")) and idOffer =" + line.bonusCount;
        Cursor childCursor = getReadableDatabase().rawQuery(childQuery, null);
        if (childCursor != null && childCursor.moveToFirst()) {
            do {
                relatedIds.add(childCursor.getInt(0));
            } while (childCursor.moveToNext());
            childCursor.close();
            return relatedIds;
        }
        if (childCursor != null && !childCursor.isClosed())
            childCursor.close();

        // As a last step, only the first row that references this line's own id is added.
        String referenceQuery = String.format(Locale.US, "SELECT id FROM %s WHERE ExtraField = '%s' OR ExtraField = '%s'", tableName,
                "{idRefrence:" + line.count + "}", "{\"idRefrence\":" + line.count + "}");
        Cursor referenceCursor = getReadableDatabase().rawQuery(referenceQuery, null);
        if (referenceCursor != null && referenceCursor.moveToFirst())
            relatedIds.add(referenceCursor.getInt(0));
        if (referenceCursor != null && !referenceCursor.isClosed())
            referenceCursor.close();
        return relatedIds;
    }

    public void removeByExtraField(String extraField, boolean softDelete) {
        // ExtraField must equal the given text exactly. The soft path zeroes PNo and marks the row
        // deleted, but leaves FreeNumber unchanged.
        executeSql(!softDelete ? "DELETE from " + tableName + " where ExtraField = '" + extraField + "'"
                : String.format(Locale.US, "UPDATE %s SET PNO = 0 , isDeleted = 1 WHERE ExtraField = '%s'", tableName, extraField));
    }

    /**
     * Adds or updates a line, child lines included, through saveItem. It does not check the
     * for-all flag, and it always stores a free count of 0.
     */
    public int addLineWithSpecial(CartItem product, int quantity, int orderType, boolean isOfferLine, int idUnit, int countInPackage, int barcode, String barcodeName, int idOffer, int freeNumber, BigDecimal discountRate, BigDecimal productPrice, String desc, String productParent, boolean ignoreLimit) {
        OrderLine foundItem = null;
        entries.clear();

        foundItem = findItem(product.id, barcode, orderType, idUnit, idOffer, productParent);

        // A count of 0 removes the row found (if it has no oldCount) and returns before any
        // validation.
        if (quantity == 0) {
            if (foundItem != null)
                deleteItemById(foundItem.count);
            return 0;
        }

        // The same-unit total here leaves child lines out, unlike addOrUpdateLineForUser.
        int sumSameQuantity = sumPnoForUnit(orderType, product.id, barcode, idUnit, false);
        sumFreeNumberByOrderType(orderType, product.id, barcode);
        int oldNumber = 0;

        if (foundItem != null) {
            // found
            oldNumber = foundItem.quantity;
            int oldFree = foundItem.freeCount;

            if (quantity == 0) {
                deleteItemById(foundItem.count);
                return 0;
            }
        } else {
            foundItem = new OrderLine();
            foundItem.unitPrice = productPrice;
            foundItem.sortOrder = product.id;
            if (barcode != 0)
                foundItem.discount = barcode;
            foundItem.quantity = 0;
            foundItem.packCount = orderType;
            foundItem.countInPackage = countInPackage;
            foundItem.divisible = idUnit;
            foundItem.barcode = barcodeName;
            foundItem.comment = desc;
            foundItem.freeCount = freeNumber;
            foundItem.bonusCount = idOffer;
            foundItem.discountRate = discountRate;
            foundItem.label = productParent;
        }

        // The product price is the base; the offer price replaces it when currentOffer has a
        // positive rank.
        foundItem.unitPrice = product.price;

        try {
            if (TempOrderTable.currentOffer != null && TempOrderTable.currentOffer.rank > 0)
                foundItem.unitPrice = AppHelper.getPriceTable().getPriceForOffer(product.id,
                        idUnit, TempOrderTable.currentOffer.rank);
        } catch (Exception ignored) {
        }

        try {
            // A price below 1 falls back to the product price; for example, 0.5 becomes
            // product.price. A null price throws here and is left as it is.
            if (foundItem.unitPrice.compareTo(BigDecimal.ONE) == -1)
                foundItem.unitPrice = product.price;
        } catch (Exception ignored) {
        }

        // Because saveItem's update does not set ProductPrice, the price computed above only
        // reaches newly inserted rows.
        foundItem.quantity = quantity;
        foundItem.freeCount = 0;
        foundItem.discountRate = discountRate;
        foundItem.comment = desc;
        if (!ignoreLimit) {
            if (!validateLine(foundItem.quantity, product, oldNumber, sumSameQuantity, isOfferLine,
                    product.priority, discountRate, AppHelper.isAdminUser())) {
                return -1;
            }
        }
        if (foundItem.quantity > 0)
            saveItem(foundItem);

        if (foundItem.quantity < 0) {
            foundItem.quantity = 0;
        }

        return foundItem.quantity;
    }

    void updateProductPrice(int id, String price) {
        String updateSql = String.format(Locale.US,
                "UPDATE " + tableName + " SET ProductPrice = '%s' WHERE id = %d ", price, id);
        executeSql(updateSql);
    }

    /**
     * Runs the same lookup, pricing and validation as addLineWithSpecial without storing the line.
     * It returns whether the change would pass and leaves the messages in entries. A count of 0
     * still deletes the row found.
     */
    public boolean tryUpdateLine(CartItem product, int quantity, int orderType, boolean isOfferLine, int idUnit, int countInPackage, int barcode, String barcodeName, int idOffer, int freeNumber, BigDecimal discountRate, BigDecimal productPrice, String desc, String productParent) {
        OrderLine foundItem = null;
        entries.clear();

        foundItem = findItem(product.id, barcode, orderType, idUnit, idOffer, productParent);

        if (quantity == 0) {
            if (foundItem != null)
                deleteItemById(foundItem.count);
            return true;
        }

        // Child lines are left out of the same-unit total, as in addLineWithSpecial.
        int sumSameQuantity = sumPnoForUnit(orderType, product.id, barcode, idUnit, false);
        sumFreeNumberByOrderType(orderType, product.id, barcode);
        int oldNumber = 0;

        if (foundItem != null) {
            // found
            oldNumber = foundItem.quantity;
        } else {
            foundItem = new OrderLine();
            foundItem.unitPrice = productPrice;
            foundItem.sortOrder = product.id;
            if (barcode != 0)
                foundItem.discount = barcode;
            foundItem.quantity = 0;
            foundItem.packCount = orderType;
            foundItem.countInPackage = countInPackage;
            foundItem.divisible = idUnit;
            foundItem.barcode = barcodeName;
            foundItem.comment = desc;
            foundItem.freeCount = freeNumber;
            foundItem.bonusCount = idOffer;
            foundItem.discountRate = discountRate;
            foundItem.label = productParent;
        }

        foundItem.unitPrice = product.price;

        try {
            if (TempOrderTable.currentOffer != null && TempOrderTable.currentOffer.rank > 0)
                foundItem.unitPrice = AppHelper.getPriceTable().getPriceForOffer(product.id,
                        idUnit, TempOrderTable.currentOffer.rank);
        } catch (Exception ignored) {
        }

        try {
            if (foundItem.unitPrice.compareTo(BigDecimal.ONE) == -1)
                foundItem.unitPrice = product.price;
        } catch (Exception ignored) {
        }

        foundItem.quantity = quantity;
        foundItem.freeCount = 0;
        foundItem.discountRate = discountRate;
        foundItem.comment = desc;
        // Validation always runs here; there is no ignoreLimit bypass.
        if (!validateLine(foundItem.quantity, product, oldNumber, sumSameQuantity, isOfferLine,
                product.priority, discountRate, AppHelper.isAdminUser()))
            return false;

        return true;
    }

    public int addLineSimple(CartItem product, int quantity, int orderType, boolean isOfferLine,
                             int idUnit, int countInPackage, int barcode, String barcodeName, BigDecimal discountRate,
                             boolean ignoreLimit) {
        // Clears the for-all offer lines while the flag is set, then adds a non-offer line with
        // the current admin state.
        if (AppConstants.isInRegionFlag)
            deleteOfferLines(AppHelper.isAdminUser());
        return addLineWithCheck(product, quantity, orderType, isOfferLine, idUnit,
                countInPackage, barcode, barcodeName, discountRate, ignoreLimit, AppHelper.isAdminUser());
    }

    public int addLineWithCheck(CartItem product, int quantity, int orderType, boolean isOfferLine,
                                int idUnit, int countInPackage, int barcode, String barcodeName, BigDecimal discountRate,
                                boolean ignoreLimit, boolean isAdminUser) {
        OrderLine foundItem = null;
        entries.clear();

        // Only non-deleted, non-offer rows are found. The row returned carries just id, PNo,
        // FreeNumber, Discount, Barcode and PID.
        foundItem = findActiveItem(product.id, barcode, orderType, idUnit, 0);
        int existingItem = 0;
        // A unit id of 0 sums every unit of the product and barcode, child lines included.
        int sumSameQuantity = sumPnoForUnit(orderType, product.id, barcode, 0, true);
        int oldNumber = 0;

        if (foundItem != null) {
            oldNumber = foundItem.quantity;
            existingItem = 1;
            if (quantity == 0) {
                // A count of 0 hard-deletes for ordinary users, while admins go through
                // deleteItem, which may keep a zeroed row.
                if (!isAdminUser)
                    deleteItemById(foundItem.count);
                else
                    deleteItem(foundItem.count, barcode, idUnit);
                return 0;
            }
        } else {
            // A new line is priced from the product, or from the offer rank when currentOffer is
            // set, falling back to the product price below 1.
            foundItem = new OrderLine();
            foundItem.unitPrice = product.price;

            try {
                if (TempOrderTable.currentOffer != null && TempOrderTable.currentOffer.rank > 0)
                    foundItem.unitPrice = AppHelper.getPriceTable().getPriceForOffer(product.id,
                            idUnit, TempOrderTable.currentOffer.rank);
            } catch (Exception ignored) {
            }

            try {
                if (foundItem.unitPrice.compareTo(BigDecimal.ONE) == -1)
                    foundItem.unitPrice = product.price;
            } catch (Exception ignored) {
            }

            foundItem.sortOrder = product.id;
            if (barcode != 0)
                foundItem.discount = barcode;
            foundItem.quantity = 0;
            foundItem.packCount = orderType;
            foundItem.countInPackage = countInPackage;
            foundItem.divisible = idUnit;
            foundItem.barcode = barcodeName;
            foundItem.discountRate = discountRate;
        }
        // For an existing row, only the count changes; its stored Discount is kept, so the
        // discountRate passed in affects validation only.
        foundItem.quantity = quantity;

        if (!ignoreLimit) {
            if (!validateLine(foundItem.quantity, product, oldNumber, sumSameQuantity, isOfferLine,
                    product.getPriorityValue(), discountRate, isAdminUser))
                return -1;
        }

        if (foundItem.quantity > 0) {
            saveItem(foundItem);
        } else if (foundItem.quantity == 0 && isAdminUser && existingItem == 1)
            saveItem(foundItem);

        if (foundItem.quantity < 0)
            foundItem.quantity = 0;
        return foundItem.quantity;
    }

    public void updateDiscount(int id, String discount) {
        // The discount text is inserted unquoted, so it must be a numeric SQL literal.
        executeSql(" update " + tableName + " set discount =" + discount + " where id=" + id);
    }

    /**
     * Writes a line edited in the basket (count, price, comment) back to its row. In delivery mode
     * the row keeps its first count in oldCount, so the change can be reported.
     */
    public void applyLine(ptc.sfa.new1.basket.BasketLine line, boolean delivery) {
        ContentValues values = new ContentValues();
        values.put("PNo", line.getQuantity());
        // A null price leaves ProductPrice unchanged; a null note is stored as an empty string.
        if (line.getPrice() != null)
            values.put("ProductPrice", line.getPrice().toString());
        values.put("Desc", line.getNote() == null ? "" : line.getNote());
        // Runs before the update because it copies the current PNo. "oldCount is null" keeps the
        // first value across repeated edits, so the row remembers its count before any change.
        if (delivery)
            getWritableDatabase().execSQL("update " + tableName + " set oldCount = PNo where id = ? and oldCount is null",
                    new Object[]{line.getId()});
        getWritableDatabase().update(tableName, values, "id = ?", new String[]{String.valueOf(line.getId())});
    }

    /**
     * The required products (MSL) of a tag that are not in the basket: ids of the tag's products
     * with no basket line of a positive count. Unless over-sale is allowed, only products in
     * stock are required.
     */
    public ArrayList<Integer> getMissing(int tagId, boolean allowOverSale) {
        ArrayList<Integer> missing = new ArrayList<>();
        // The tag id is bound as a parameter. A fresh cursor sits before the first row, so
        // moveToNext walks every result.
        Cursor cursor = getReadableDatabase().rawQuery(missingQuery("p.idProduct", allowOverSale),
                new String[]{String.valueOf(tagId)});
        try {
            while (cursor.moveToNext())
                missing.add(cursor.getInt(0));
        } finally {
            cursor.close();
        }
        return missing;
    }

    /** Names of the products getMissing returns, one a line. */
    public String getMissingNames(int tagId, boolean allowOverSale) {
        // An empty string is returned when nothing is missing.
        StringBuilder names = new StringBuilder();
        Cursor cursor = getReadableDatabase().rawQuery(missingQuery("p.Name", allowOverSale),
                new String[]{String.valueOf(tagId)});
        try {
            while (cursor.moveToNext()) {
                if (names.length() > 0)
                    names.append("\n");
                names.append(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names.toString();
    }

    private String missingQuery(String column, boolean allowOverSale) {
        // Deleted tag links and deleted products are skipped, and so is any product with a live
        // basket row of positive PNo, whatever its order type. Without over-sale, a product needs
        // AvailableNumber above zero to count as missing.
        return "SELECT " + column + " FROM tblProductsTags pt INNER JOIN tblProducts p ON p.idProduct = pt.idProduct"
                + " WHERE pt.idTag = ? AND ifnull(pt.isDeleted, 0) = 0 AND ifnull(p.isDeleted, 0) = 0"
                + (allowOverSale ? "" : " AND ifnull(p.AvailableNumber, 0) > 0")
                + " AND p.idProduct NOT IN (SELECT PID FROM " + tableName + " WHERE ifnull(isDeleted, 0) = 0 AND PNo > 0)";
    }

    public void updateDesc(String desc, int rowId) {
        String query = " update " + tableName + " set Desc = " + sqlString(desc) + " where id = " + rowId;
        executeSql(query);
    }

    // Checks price, stock, minimum/maximum and multiple rules; collects messages in entries.
    private boolean validateLine(int quantity, CartItem product, int oldQuantity, int sumSameQuantity, boolean isOfferLine,
                                 int availableCount, BigDecimal discountRate, boolean isAdminUser) {
        boolean isValid;
        // A zero price after the product's discount is reported unless the line is fully
        // discounted (rate 100), and checking continues so the other messages are gathered too.
        if (AppConfig2.checkZeroPrice && product.applyDiscount(product.price).compareTo(BigDecimal.ZERO) == 0
                && discountRate.compareTo(new BigDecimal(100)) != 0) {
            entries.add(new NameValuePair2(AppHelper.getString(R.string.order_zero_price), "1"));
            isValid = false;
        } else {
            isValid = true;
        }
        // A unitFactor of 0 is set to 1 on the caller's product object itself; the multiples rule
        // below depends on that value.
        if (product.unitFactor == 0)
            product.unitFactor = 1;
        BigDecimal rate = discountRate == null ? BigDecimal.ZERO : discountRate;
        // Projected same-unit total: for example, a total of 30 where this line had 10 and becomes
        // 15 gives 35. An available count of 30 then fails, since 30 − 35 < 0. Offer lines skip
        // this stock check.
        int newQuantity = sumSameQuantity - oldQuantity + quantity;
        if (!isOfferLine && availableCount - newQuantity < 0) {
            entries.add(new NameValuePair2(AppHelper.getString(R.string.offer_err_count_is_more_than_available), "mojodiErr"));
            isValid = false;
        }
        // The minimum is read from maxQuantity and the maximum from maxOrder; a value of 0
        // disables that limit.
        int minCount = product.maxQuantity;
        int maxCount = product.maxOrder;
        // Product total over all order types and units, child lines excluded, with this line's new
        // count replacing its old one.
        int totalQuantity = sumPnoForUnit(-1, product.id, 0, 0, false) - oldQuantity + quantity;
        // When nothing was there and nothing is asked for, the remaining checks are skipped and
        // the call reports success.
        if (totalQuantity == 0 && oldQuantity == 0 && quantity == 0)
            return true;
        // Removing a line that leaves the product below its minimum adds the "delete others"
        // message, and the next check adds the plain minimum message too. For example, a minimum
        // of 6 and a remaining total of 4 give both.
        if (!isAdminUser && rate.compareTo(new BigDecimal("100")) != 0 && totalQuantity < minCount && minCount != 0 && quantity == 0) {
            entries.add(new NameValuePair2(String.format(Locale.US, AppHelper.getString(R.string.minimum_order_count_deleteOthers),
                    minCount), ""));
            isValid = false;
        }
        if (!isAdminUser && rate.compareTo(new BigDecimal("100")) != 0 && totalQuantity < minCount && minCount != 0) {
            entries.add(new NameValuePair2(String.format(Locale.US, AppHelper.getString(R.string.minimum_order_count), minCount), ""));
            isValid = false;
        }
        if (!isAdminUser && rate.compareTo(new BigDecimal("100")) != 0 && totalQuantity > maxCount && maxCount != 0) {
            entries.add(new NameValuePair2(String.format(Locale.US, AppHelper.getString(R.string.maximum_order_count), maxCount), ""));
            isValid = false;
        }
        // The multiple is the same maxQuantity value used as the minimum. For example, a multiple
        // of 6 with a projected 14 gives 14 % 6 = 2 and fails at once.
        if (!isAdminUser && rate.compareTo(new BigDecimal("100")) != 0 && AppConfig2.checkOrderMultiples && product.reserved == 1) {
            int multiple = product.maxQuantity;
            if (multiple > 1 && product.unitFactor == 1 && newQuantity % multiple != 0) {
                entries.add(new NameValuePair2(String.format(AppHelper.getString(R.string.multiple_product_alert), product.maxQuantity), null));
                return false;
            }
        }
        return isValid;
    }

    /**
     * Adds calcBaseAmount of the given lines without rounding; an empty list gives 0.
     */
    public BigDecimal sumLines(ArrayList<OrderLine> lines) {
        BigDecimal total = new BigDecimal(0);
        for (int i = 0; i < lines.size(); i++) {
            total = total.add(lines.get(i).calcBaseAmount());
        }
        return total;
    }

    public int sumPnoExcludingId(int itemPid, int barcode, int excludedId) {
        // 1=1 lets each optional filter start with "and". Zero arguments drop their filter, and
        // deleted and child rows are counted.
        String query = "SELECT SUM(PNo) AS sumItemNo FROM " + tableName + " where    1=1 ";
        if (itemPid != 0)
            query += "  and PID= " + itemPid;
        if (barcode != 0)
            query += "  and Barcode= " + barcode;
        if (excludedId != 0)
            query += " and id <> " + excludedId;

        Cursor c1 = this.getReadableDatabase().rawQuery(query, null);
        int returnValue = 0;
        if (c1.moveToFirst())
            returnValue = c1.getInt(0);
        c1.close();
        return returnValue;
    }

    /**
     * An orderType of -1 and zero ids mean "any". includeChildren false drops rows that have an
     * idProductParent.
     */
    public int sumPnoForUnit(int orderType, int itemPid, int barcode, int idUnit, boolean includeChildren) {
        String query = "SELECT SUM(PNo) AS sumItemNo FROM " + tableName + " where    1=1 ";
        if (orderType != -1)
            query += "  and orderType =" + orderType;
        if (itemPid != 0)
            query += "  and PID= " + itemPid;
        if (barcode != 0)
            query += "  and Barcode= " + barcode;
        if (idUnit != 0)
            query += "  and idUnit= " + idUnit;
        if (!includeChildren)
            query += " and ifnull(idProductParent,'')='' ";

        Cursor c1 = this.getReadableDatabase().rawQuery(query, null);
        int returnValue = 0;
        if (c1.moveToFirst())
            returnValue = c1.getInt(0);
        c1.close();
        return returnValue;
    }

    public ArrayList<OrderLine> getItemsWithUnits(int orderType, Boolean includeZero) {
        // PNo is returned in packs when CountInPackage is set; for example, 24 pieces in packs of
        // 12 give 2. Rows must have PNo above zero (or at least zero with includeZero), or an
        // oldCount. An orderType above -100 adds a type filter.
        String query = String.format(Locale.US,
                "SELECT\n  ifnull(unit.unitName, '') AS unitName,\n  A.PID,\n  A.id,\n  A.ExtraField,\n  A.Barcode,\n  CASE\n    WHEN ifnull(A.CountInPackage, 0) = 0 THEN A.PNo\n    ELSE A.PNo / A.CountInPackage\n  END AS PNo,\n  A.ProductPrice,\n  A.orderType,\n  A.idOffer,\n  A.Desc,\n  A.Discount,\n  A.FreeNumber,\n  A.DueKind,\n  A.idUnit,\n  A.CountInPackage,\n  A.idProductParent,\n  ifnull(barcodes.[barcodename], '') AS barcodename,\n  ifnull(p.taxvalue, 0) AS vat,\n  A.oldCount\nFROM [tblTempOrder] A\nLEFT JOIN barcodes\n  ON A.[Barcode] = barcodes.idbarcode\nLEFT JOIN tblProducts P\n  ON P.idproduct = A.pid\nLEFT JOIN unit\n  ON A.idunit = unit.idunit\nWHERE (PNo >%s 0\nOR oldCount > 0)\n %s %s \nORDER BY id",
                includeZero ? "=" : "", orderType > -100 ? " AND ordertype = " + orderType : " ",
                includeZero && orderType != -200 ? "AND A.isDeleted = 0" : "");
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        ArrayList<OrderLine> itemList = readItems(cursor);
        cursor.close();
        return itemList;
    }

    /**
     * Returns the first matching row or null. Soft-deleted rows are included; the parent filter
     * applies only when productParent is non-empty, and an idOffer of 0 means non-offer rows.
     */
    public OrderLine findItem(int itemPid, int barcode, int orderType, int idUnit, int idOffer, String productParent) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select PID,Barcode,* from " + tableName + "  where  PID = " + itemPid + " ";
        if (idUnit != 0) {
            query += "  and  idunit  = " + idUnit;
        }
        if (barcode != 0) {
            query += " and Barcode = " + barcode + "  ";
        }
        if (idOffer != 0) {
            query += " and idoffer  = " + idOffer;
        } else {
            query += " and ifnull(idoffer,0)  =0  ";
        }
        if (!TextUtils.isEmpty(productParent))
            query += "  and idProductParent = '" + productParent + "' ";

        Cursor cursor = db.rawQuery(query, null);
        ArrayList<OrderLine> itemList = readItems(cursor);
        OrderLine returnValue = null;
        if (itemList.size() > 0)
            returnValue = itemList.get(0);
        cursor.close();
        return returnValue;
    }

    public int getLineQuantity(int itemPid, int barcode, int idUnit, int idOffer, String productParent) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select Pno , CountInPackage from " + tableName + "  where  PID = " + itemPid + " ";
        if (idUnit != 0) {
            query += "  and  idunit  = " + idUnit;
        }
        if (barcode != 0) {
            query += " and Barcode = " + barcode + "  ";
        }
        if (idOffer != 0) {
            query += " and idoffer  = " + idOffer;
        } else {
            query += " and ifnull(idoffer,0)  =0  ";
        }
        if (!TextUtils.isEmpty(productParent))
            query += "  and idProductParent = '" + productParent + "' ";

        Cursor cursor = db.rawQuery(query, null);
        int qty = 0;
        if (cursor != null && cursor.moveToFirst())
            qty = cursor.getInt(1) > 0 ? cursor.getInt(0) / cursor.getInt(1) : cursor.getInt(0);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return qty;
    }

    public OrderLine findActiveItem(int itemPid, int barcode, int orderType, int idUnit, int idOffer) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Unlike findItem, soft-deleted rows are skipped, and only six fields are filled; the rest
        // keep OrderLine defaults.
        String query = "select PID,Barcode,* from " + tableName + "  where  PID = " + itemPid + " and isDeleted = 0";
        if (idUnit != 0) {
            query += "  and  idunit  = " + idUnit;
        }
        if (barcode != 0) {
            query += " and Barcode = " + barcode + "  ";
        }
        if (idOffer != 0) {
            query += " and idoffer  = " + idOffer;
        } else {
            query += " and ifnull(idoffer,0)  =0  ";
        }
        OrderLine item = null;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            item = new OrderLine();
            item.count = cursor.getInt(cursor.getColumnIndex("id"));
            item.quantity = cursor.getInt(cursor.getColumnIndex("PNo"));
            item.freeCount = cursor.getInt(cursor.getColumnIndex("FreeNumber"));
            item.discountRate = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("Discount")));
            item.discount = cursor.getInt(cursor.getColumnIndex("Barcode"));
            item.sortOrder = cursor.getInt(cursor.getColumnIndex("PID"));
        }
        cursor.close();
        return item;
    }

    public void showOtherUnits(ArrayList<UnitQuantity> units, TextView view, int currentUnitId) {
        // Runs only when the pref_unit preference is on and a view is given.
        if (AppHelper.getPrefBoolean("pref_unit", false) && view != null) {
            String text = "";
            for (int i = 0; i < units.size(); i++) {
                // Lists the other units with a non-zero quantity; for example, box 2 and carton 1
                // beside the current piece unit give "box : 2    ,  carton : 1  ".
                if (units.get(i).idUnit != currentUnitId && units.get(i).quantity != 0
                        && !TextUtils.isEmpty("" + units.get(i).quantity)) {
                    if (!TextUtils.isEmpty(text))
                        text += "  ,  ";
                    if (units.get(i).unitName != null)
                        text += units.get(i).unitName + " : ";
                    if (units.get(i).quantity != 0)
                        text += units.get(i).quantity + "  ";
                }
            }
            view.setText(text);
            // The grandparent of the view is hidden when nothing was listed and shown otherwise,
            // so the view must sit two levels deep in View containers.
            if (TextUtils.isEmpty(text) && TextUtils.isEmpty(""))
                ((View) view.getParent().getParent()).setVisibility(View.GONE);
            else
                ((View) view.getParent().getParent()).setVisibility(View.VISIBLE);
        }
    }

    public int getPackageCount(int itemPid, int idOffer, int idUnit, String productParent) {
        // The match is exact on offer, unit and parent text, with no NULL handling, so rows with a
        // NULL idProductParent never match.
        String query = "select pno , CountInPackage from " + tableName + " where PId = " + itemPid + " and idOffer = " + idOffer
                + " and idUnit = " + idUnit + " and idProductParent = '" + productParent + "'";
        Cursor cursor = null;
        int packages = 0;
        try {
            cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst())
                packages = cursor.getInt(0) / cursor.getInt(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return packages;
    }

    public void deleteChildLines(int itemPid, String productParent, int idUnit) {
        // Removes the child rows of one product, parent and unit outright.
        executeSql("delete from " + tableName + " where PID = " + itemPid + " and idProductParent = '" + productParent
                + "' and idUnit = " + idUnit);
    }

    public boolean hasChildLines(OfferItem offer) {
        // The parent key has the same "product,barcode" form that getRelatedLineIds matches; for
        // example, '7,12'.
        String query = "select count(*) from " + tableName + " where idProductParent = '" + offer.parentProductId + ","
                + offer.parentBarcode + "' and idOffer = " + offer.idOffer;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        int count = 0;
        if (cursor.moveToFirst())
            count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    public int sumOfferLinePno(int itemPid, int orderType, int barcode, int idOffer) {
        // Counts offer rows of one product and order type; a zero barcode means any barcode.
        String query = "SELECT SUM(PNo ) AS sumItemNo FROM " + tableName + "  where PID =" + itemPid;
        if (barcode != 0)
            query += "  and Barcode = " + barcode;
        query += "  and orderType =" + orderType;
        query += " and idOffer = " + idOffer;
        Cursor c1 = this.getReadableDatabase().rawQuery(query, null);
        int returnValue = 0;
        if (c1.moveToFirst())
            returnValue = c1.getInt(0);
        c1.close();
        return returnValue;
    }

    /**
     * Spreads fractionTotal over the lines in proportion to their discounted amounts and returns
     * the tax (the vat column) on what is left. For example, lines of 600 and 400 with 100 to
     * spread and 9% tax on the first give 540 × 0.09 = 48.6.
     */
    public BigDecimal allocateDiscount(BigDecimal fractionTotal, int orderType, boolean eliminateZeros) {
        BigDecimal unitDiscount = BigDecimal.ZERO;
        // eliminateZeros is passed on as includeZero. Quantities arrive already in packs, so the
        // amount is price × packs.
        ArrayList<OrderLine> items = getItemsWithUnits(orderType, eliminateZeros);
        BigDecimal totalAmount = new BigDecimal(0);
        ArrayList<BigDecimal> itemAmounts = new ArrayList<>();
        ArrayList<BigDecimal> itemPercents = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            itemAmounts.add(items.get(i).unitPrice.multiply(AppUtils.intToBigDecimal(items.get(i).quantity)));
            if (items.get(i).discountRate.compareTo(BigDecimal.ZERO) != 0) {
                itemAmounts.set(i, (itemAmounts.get(i))
                        .subtract(itemAmounts.get(i).multiply(items.get(i).discountRate.divide(new BigDecimal(100), 4, AppConstants.roundingMode))));
            }
            itemPercents.add(itemAmounts.get(i));
            totalAmount = totalAmount.add(itemAmounts.get(i));
        }

        // A zero total returns 0 before the shares are divided by it.
        if (totalAmount.compareTo(BigDecimal.ZERO) == 0)
            return BigDecimal.ZERO;

        for (int i = 0; i < itemPercents.size(); i++) {
            // Shares are rounded to 4 places, so the parts spread may not add up exactly to
            // fractionTotal.
            itemPercents.set(i, itemPercents.get(i).divide(totalAmount, 4, AppConstants.roundingMode));
            BigDecimal toSub = itemPercents.get(i).multiply(fractionTotal);
            itemAmounts.set(i, (itemAmounts.get(i)).subtract(toSub));
            if (items.get(i).discountPercent != null && items.get(i).discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal addedTax = itemAmounts.get(i).multiply(items.get(i).discountPercent.divide(new BigDecimal(100), 4, AppConstants.roundingMode));
                unitDiscount = unitDiscount.add(addedTax);
            }
        }

        return unitDiscount;
    }

    public int sumStockMinusPending(int idProduct, int idBarcode, boolean ignoreParent,
                                    int idAnbar) {

        String query;
        // Stock for the product and barcode minus the PNo summed in tblTempOrder per product,
        // barcode and order type. Each order type joins as its own row, and the loop adds them:
        // stock 50 with lines of 10 and 5 in two types gives 40 + 45 = 85.
        query = "select (A.currentstock  -  ifnull(b.pno,0)) as pn from " +
                "  anbarmojodi   A left join  (select sum(pno) as pno ,pid,barcode ,ordertype  from  " +
                "tblTempOrder   group  by  pid,barcode ,ordertype  ) B    on A.idproduct = B.pid   and " +
                "A.idbarcode  =B.barcode     where A.idproduct  = "
                + idProduct + "  and  A.idanbar =" + idAnbar + " and   A.idbarcode  =  "
                + idBarcode + "  ";

        // ignoreParent leaves child rows out of the pending sum.
        if (ignoreParent)
            query = "select (A.currentstock  -  ifnull(b.pno,0)) as pn from  " +
                    " anbarmojodi   A left join  (select sum(pno) as pno ,pid,barcode ,ordertype  from  " +
                    "tblTempOrder where ifnull(idproductparent,'') = ''    group  by  pid,barcode " +
                    ",ordertype  ) B    on A.idproduct = B.pid   and A.idbarcode  =B.barcode" +
                    "     where A.idproduct  = " + idProduct
                    + "  and  A.idanbar =" + idAnbar + " and   A.idbarcode  =  "
                    + idBarcode + "  ";

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        int qty = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                qty += cursor.getInt(cursor.getColumnIndex("pn"));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // With no row for that product, barcode and idAnbar, 0 is returned.
        return qty;
    }

    int sumPnoByPidBarcode(int pid, int barcode) {
        String query;
        // Sums the raw PNo of every row of the product and barcode, in pieces, across order types
        // and deleted rows.
        query = "SELECT Pno , CountInPackage FROM "
                + tableName
                + " WHERE PID = " + pid
                + " And Barcode =  " + barcode;

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        int qty = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                qty += cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return qty;
    }

    public void deleteByBrand(int idBrand, boolean softDelete) {
        // Matches lines through tblProducts.idBrand on the line's PID.
        String query = "delete from [tblTempOrder]  where EXISTS  (select idbrand from [tblProducts]" +
                " where [tblProducts].[idProduct] = [tblTempOrder].[PID] and [tblProducts].[idBrand] " +
                "= " + idBrand + ")  ";
        if(softDelete)
            query = "UPDATE tblTempOrder SET isDeleted = 1 , PNO = 0 , FreeNumber = 0 where exists  (select idbrand from [tblProducts]" +
                    " where [tblProducts].[idProduct] = [tblTempOrder].[PID] and [tblProducts].[idBrand] " +
                    "= " + idBrand + ")  ";
        executeSql(query);
        // The for-all offer lines follow in the same mode; this also clears the flag and posts a
        // refresh event.
        deleteOfferLines(softDelete);
    }

    public boolean removeIfBelowMinimum(CartItem product) {

        // The delete targets paid top-level rows (no parent, offer 0) of the product.
        String query = "DELETE FROM " + tableName + " WHERE PID = " + product.id + " AND ifnull(" +
                "idProductParent,'') = '' AND idOffer = 0 ";

        String deleteQuery = query;

        // Only top-level rows whose Discount is NULL or '0' count towards the check.
        query = "SELECT sum(pno) FROM " + tableName + " WHERE PID = " + product.id + " AND ifnull(" +
                "idProductParent,'') = '' AND ifnull(discount , '0') = '0' ";

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            // maxQuantity is the same minimum that validateLine enforces; below it, the product's
            // top-level rows go.
            if (cursor.getInt(0) < product.maxQuantity) {
                cursor.close();
                executeSql(deleteQuery);
                // A second delete also removes rows whose idProductParent is NULL or the literal
                // text 'null', whatever their offer.
                executeSql("DELETE FROM " + tableName + " WHERE PID = " + product.id + " AND ifnull" +
                        "(idProductParent,'null') = 'null' ");
                return true;
            }
            cursor.close();
        }
        return false;
    }

    @Override
    public String buildRequestPayload(boolean includeAll) {
        // Returns the CREATE TABLE IF NOT EXISTS statement for tblTempOrder whatever includeAll
        // is. Barcode is TEXT, which is why other queries quote it or add 0 to it, and oldCount
        // has no default, so the "oldCount is null" checks hold until applyLine or
        // updateQuantityByBarcode sets it.
        return "create table IF NOT EXISTS tblTempOrder\n" +
                "(\n" +
                "  PID             INTEGER,\n" +
                "  id              INTEGER\n" +
                "    primary key autoincrement,\n" +
                "  Barcode         TEXT,\n" +
                "  PNo             INT,\n" +
                "  Desc            TEXT,\n" +
                "  ProductPrice    float,\n" +
                "  barcodename     nvarchar(100),\n" +
                "  orderType       int,\n" +
                "  idOffer         int        default 0,\n" +
                "  Discount        int        default 0,\n" +
                "  FreeNumber      int        default 0,\n" +
                "  DueKind         int        default 0,\n" +
                "  idUnit          int,\n" +
                "  CountInPackage  int,\n" +
                "  idProductParent text,\n" +
                "  ExtraField      text,\n" +
                "  oldCount        int,\n" +
                "  isDeleted       tinyint(1) default 0\n" +
                ");";
    }

    /**
     * Holds the pack-size column name shared by the inserts and readItems; it must match the
     * schema above.
     */
    public class Columns {
        public static final String columnCountInPackage = "CountInPackage";
    }
}
