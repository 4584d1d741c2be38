/*
 * Reads the anbaragent table into OrderItem objects. Each row maps idAnbar to quantity,
 * idAnbarAgent to code, Type to typeCode, and isOverSale, isForceReserve and isDeleted to active,
 * visible and locked. selectAnbar finds the first non-deleted row of a RequestType and stores it
 * in the static currentAnbar, shared by every instance. It then rewrites AvailableNumber of all
 * tblproducts rows from anbarmojodi stock for that idAnbar. updateState drives this selection
 * through the session object, trying Request before Factor. The remaining methods list rows or
 * distinct types, look a row up by idAnbar, or supply the create-table statement.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class AnbarAgentDb extends BaseRepository {

    /**
     * Fill the item that getAnbarById builds for admin users: defaultType becomes its typeCode
     * (the Factor code) and defaultAgentId becomes its code.
     */
    public static int defaultType = RequestType.Factor.getCode();
    public static int defaultAgentId = 1;
    public static int defaultForceReserve = 1;
    public ArrayList<RequestType> typeList;

    public AnbarAgentDb(Context context) {
        super(context, "anbaragent", "TimeStamp", "idAnbarAgent");
    }

    /**
     * Never returns null. With no matching row, or when the query throws, the caller gets a fresh
     * OrderItem with whatever values its constructor gives. The limit 1 means the loop body runs
     * at most once.
     */
    private OrderItem loadByType(int type) {
        String q = " select * from " + tableName +
                "  where type= " + type +
                "  and isDeleted=0 limit 1   ";

        Cursor c = null;
        OrderItem item = new OrderItem();
        try {
            c = getReadableDatabase().rawQuery(q, null);
            if (c != null && c.moveToFirst())
                do {
                    item.quantity = c.getInt(c.getColumnIndex("idAnbar"));
                    item.code = c.getInt(c.getColumnIndex("idAnbarAgent"));
                    item.typeCode = c.getInt(c.getColumnIndex("Type"));
                    // Flags count as true only for the text "1". A null column makes equals throw,
                    // and the empty catch then returns the item with only the fields already
                    // filled.
                    item.active = c.getString(c.getColumnIndex("isOverSale")).equals("1");
                    item.visible = c.getString(c.getColumnIndex("isForceReserve")).equals("1");
                    item.locked = c.getString(c.getColumnIndex("isDeleted")).equals("1");
                } while (c.moveToNext());
        } catch (Exception ex) {
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }

        return item;
    }

    /** The warehouse selected for the order being taken; one for the app, whichever instance selects it. */
    private static OrderItem currentAnbar;

    public OrderItem getAnbarByType(RequestType type) {
        return loadByType(type.getCode());
    }
    /**
     * currentAnbar must be assigned before updateProductsAvailable runs, because that query reads
     * currentAnbar.quantity. Since loadByType never returns null, currentAnbar is non-null after
     * this call.
     */
    public void selectAnbar(RequestType type) {
        currentAnbar = getAnbarByType(type);
        updateProductsAvailable();
    }
    /**
     * If several rows share the idAnbar, the loop keeps the type of the last one. With no row the
     * fallback decides: idAnbar 0 gives Request, and idAnbar 5 gives none.
     */
    public RequestType getTypeByAnbar(int idAnbar) {
        RequestType result = null;
        Cursor c = null;
        String q = " select * from " + tableName +
                "  where isdeleted =0 and idanbar= " + idAnbar;

        c = getReadableDatabase().rawQuery(q, null);
        if (c != null && c.moveToFirst())
            do {
                result = RequestType.fromCode(c.getInt(c.getColumnIndex("Type")));
            } while (c.moveToNext());

        if (c != null && !c.isClosed()) c.close();

        if (result != null) return result;
        else if (idAnbar == 0) return RequestType.Request;
        else return RequestType.none;
    }

    /**
     * Returns the item chosen by the last selectAnbar call (on any instance), or null before any
     * such call.
     */
    public OrderItem computeChecksum() {
        return currentAnbar;
    }

    /**
     * Returns every non-deleted row, mapped like loadByType. If rawQuery throws, the list is never
     * created and null is returned. If a later row throws, the rows added so far are returned.
     */
    public ArrayList<OrderItem> verifyChecksum() {
        ArrayList<OrderItem> result = null;
        String q = "select * from " + tableName + " where IsDeleted=0 ";
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery(q, null);
            result = new ArrayList<>();
            if (c != null && c.moveToFirst())
                do {
                    OrderItem item = new OrderItem();
                    item.quantity = c.getInt(c.getColumnIndex("idAnbar"));
                    item.code = c.getInt(c.getColumnIndex("idAnbarAgent"));
                    item.typeCode = c.getInt(c.getColumnIndex("Type"));
                    item.active = c.getString(c.getColumnIndex("isOverSale")).equals("1");
                    item.visible = c.getString(c.getColumnIndex("isForceReserve")).equals("1");
                    item.locked = c.getString(c.getColumnIndex("isDeleted")).equals("1");
                    result.add(item);
                } while (c.moveToNext());

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }

        return result;

    }
    /**
     * Sets each product's AvailableNumber to the sum of currentStock over non-deleted anbarmojodi
     * rows for that product and the selected idAnbar. For example, stock rows of 3 and 4 give 7,
     * and a product with no rows gets 0 through ifnull. Requires currentAnbar to be set.
     */
    private void updateProductsAvailable() {
        executeStatement("update tblproducts set [AvailableNumber] = " +
                "(select  ifnull(sum (currentStock),0) from anbarmojodi  where idAnbar= " + currentAnbar.quantity +
                "  and idproduct=[tblProducts].idproduct and isDeleted = 0 ) ");
    }
    /**
     * SQL distinct removes repeated type codes before fromCode converts each one. An empty table
     * gives an empty list.
     */
    public ArrayList<RequestType> getDeliveryStatusFilter() {
        String query = "select distinct type  from " + tableName + " where  isDeleted=0 ";
        Cursor  cursor = getReadableDatabase().rawQuery(query, null);
        ArrayList<RequestType> items = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst())
            do {
                items.add(RequestType.fromCode(cursor.getInt(cursor.getColumnIndex("Type"))));
            } while (cursor.moveToNext());
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return items;
    }
    /**
     * Selects Request first. If the shared currentAnbar is then missing or has an idAnbar below 1,
     * Factor is selected instead. Any exception during that check also falls back to Factor.
     */
    public void updateState() {
        // request state have priority
        AppHelper.getSession().selectAnbar(RequestType.Request);
        try {
            if (currentAnbar == null || currentAnbar.quantity < 1)
                AppHelper.getSession().selectAnbar(RequestType.Factor);
        } catch (Exception ex) {
            AppHelper.getSession().selectAnbar(RequestType.Factor);
        }
    }
    /**
     * Admin users get an item built without touching the database. For example, idAnbar 7 gives
     * quantity 7, code 1, the Factor type code and all flags false. Otherwise the first
     * non-deleted matching row is returned, or null when none exists.
     */
    public OrderItem getAnbarById(int idAnbar) {
        if (AppHelper.isAdminUser()) {
            OrderItem item = new OrderItem();
            item.quantity = idAnbar;
            item.code = defaultAgentId;
            item.typeCode = defaultType;
            item.active = false;
            item.visible = false;
            item.locked = false;
            return item;
        }
        OrderItem item = null;
        Cursor c = null;
        String q = " select * from " + tableName +
                "  where isdeleted =0 and idanbar= " + idAnbar;

        c = getReadableDatabase().rawQuery(q, null);
        if (c != null && c.moveToFirst()) {
            item = new OrderItem();
            item.quantity = c.getInt(c.getColumnIndex("idAnbar"));
            item.code = c.getInt(c.getColumnIndex("idAnbarAgent"));
            item.typeCode = c.getInt(c.getColumnIndex("Type"));
            item.active = c.getString(c.getColumnIndex("isOverSale")).equals("1");
            item.visible = c.getString(c.getColumnIndex("isForceReserve")).equals("1");
            item.locked = c.getString(c.getColumnIndex("isDeleted")).equals("1");
        }

        if (c != null && !c.isClosed()) c.close();

        return item;

    }
    /**
     * Ignores generate and always returns the same DDL. unique (idAgent, idAnbar) allows one row
     * per agent and warehouse id pair, and Type defaults to '2'.
     */
    @Override
    public String buildRequestPayload(boolean generate){
        return "create table IF NOT EXISTS anbaragent\n" +
                "(\n" +
                "  idAnbarAgent   int           not null,\n" +
                "  idAgent        int           not null,\n" +
                "  idAnbar        int           not null,\n" +
                "  isOverSale     boolean default '0' not null,\n" +
                "  isForceReserve boolean default '0' not null,\n" +
                "  Type           int     default '2' not null,\n" +
                "  isDeleted      boolean default '0' not null,\n" +
                "  TimeStamp      nvarchar(200) not null,\n" +
                "  unique (idAgent, idAnbar)\n" +
                ");";
    }
}
