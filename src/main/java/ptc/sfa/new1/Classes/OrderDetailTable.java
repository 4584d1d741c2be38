package ptc.sfa.new1.Classes;

import android.content.Context;

/**
 * The order lines (tblOrdersDetails). Its DDL is a template whose %s is the table name, shared by
 * tblOrdersDetails, tblOrdersDetailsDeliveryForce and invoiceDetail.
 */
public class OrderDetailTable extends BaseRepository {

    public OrderDetailTable(Context context) {
        super(context, "tblOrdersDetails", "TimeStamp", "idOrderDetail");
    }

    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS `%s` (" + (backup ? "localid int, " : "") +
                "idOrderDetail INTEGER, idOrder INT, idProduct INT, idBarcode int, " +
                "TimeStamp nvarchar(100) default '0', ProductCountConfirmed INT, ProductCount INT, " +
                "ProductDescription text, ProductPrice nvarchar(50), TotalPrice nvarchar(50), isDeleted boolean default 0, " +
                "idOffer int, Discount int, FreeNumber int, DueKind int, idUnit int, CountInUnit int, Uniqenumber nvarchar(50), " +
                "VAT nvarchar(10), ExtraFields nvarchar(4000), idProductParent text, isSent tinyint(1) default 1, " +
                "deliveryDate nvarchar(50), deliveryCount int, deliveryPrice nvarchar(50), deliveryForceReport text, " +
                "idStatusDelivery int DEFAULT 0, " +
                "unique(idOrderDetail))";
    }

    // ---- order lines for the print screens (helper F) ----
    /** The lines of a saved order (tblOrdersDetails). */
    public java.util.ArrayList<ValueItem> getByOrderId(int orderId) {
        return getOrderItems(orderId, false);
    }

    /**
     * The lines of a saved order; deliveryForce reads the delivery copy (tblOrdersDetailsDeliveryForce). The count is
     * ProductCountConfirmed, which the app's own save writes, else the server's ProductCount (as readPricedItem reads it).
     */
    public java.util.ArrayList<ValueItem> getOrderItems(int orderId, boolean deliveryForce) {
        String table = deliveryForce ? "tblOrdersDetailsDeliveryForce" : tableName;
        java.util.ArrayList<ValueItem> result = new java.util.ArrayList<>();
        android.database.Cursor c = getReadableDatabase().rawQuery(
                "select d.idProduct, ifnull(d.ProductCountConfirmed, d.ProductCount), d.ProductPrice, d.Discount, d.VAT, d.CountInUnit, d.ProductDescription, "
                        + "(select u.unitName from unit u where u.idUnit = d.idUnit) from " + table
                        + " d where d.isDeleted = 0 and d.idOrder = ? order by d.rowid", new String[]{String.valueOf(orderId)});
        try {
            while (c.moveToNext()) {
                ValueItem item = new ValueItem();
                item.sortOrder = c.getInt(0);
                item.quantity = c.getInt(1);
                item.unitPrice = AppUtils.parseDecimal(c.getString(2));
                item.discountPercent = AppUtils.parseDecimal(c.getString(3));
                item.vatPercent = AppUtils.parseDecimal(c.getString(4));
                item.countInPackage = c.isNull(5) || c.getInt(5) < 1 ? 1 : c.getInt(5);
                item.comment = c.getString(6) == null ? "" : c.getString(6);
                item.unitName = c.getString(7) == null ? "" : c.getString(7);
                result.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The lines of a saved order as OrderLine (discountRate = Discount percent, discountPercent = VAT percent). */
    public java.util.ArrayList<OrderLine> getOrderLines(int orderId) {
        java.util.ArrayList<OrderLine> result = new java.util.ArrayList<>();
        for (ValueItem item : getOrderItems(orderId, false)) {
            OrderLine line = new OrderLine();
            line.sortOrder = item.sortOrder;
            line.quantity = item.quantity / item.countInPackage;
            line.unitPrice = item.unitPrice;
            line.discountRate = item.discountPercent;
            line.discountPercent = item.vatPercent;
            line.countInPackage = item.countInPackage;
            line.comment = item.comment;
            line.unitName = item.unitName;
            result.add(line);
        }
        return result;
    }

    // ---- the lines as the order send and the order screens read them (part B) ----

    private static int intOf(android.database.Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    private static String textOf(android.database.Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    /**
     * A line as the order send reads it: categoryId idProduct, unitId idBarcode, itemId
     * idOrderDetail, quantity the count in base units, uom the description, stock idUnit,
     * packSize CountInUnit, batchId idOffer, line FreeNumber, sortOrder DueKind, discountPercent
     * Discount, taxPercent VAT, taxName ExtraFields.
     */
    private static PricedItem readPricedItem(android.database.Cursor c) {
        PricedItem item = new PricedItem();
        item.itemId = intOf(c, "idOrderDetail");
        item.productId = intOf(c, "idOrder");
        item.categoryId = intOf(c, "idProduct");
        item.unitId = intOf(c, "idBarcode");
        String confirmed = textOf(c, "ProductCountConfirmed");
        item.quantity = confirmed != null ? intOf(c, "ProductCountConfirmed") : intOf(c, "ProductCount");
        item.uom = textOf(c, "ProductDescription");
        item.description = item.uom;
        item.unitPrice = AppUtils.parseDecimal(textOf(c, "ProductPrice"));
        item.stock = intOf(c, "idUnit");
        item.packSize = intOf(c, "CountInUnit");
        item.batchId = intOf(c, "idOffer");
        item.line = intOf(c, "FreeNumber");
        item.sortOrder = intOf(c, "DueKind");
        item.discountPercent = AppUtils.parseDecimal(textOf(c, "Discount"));
        item.taxPercent = AppUtils.parseDecimal(textOf(c, "VAT"));
        item.taxName = textOf(c, "ExtraFields");
        item.status = intOf(c, "idStatusDelivery");
        return item;
    }

    private java.util.ArrayList<PricedItem> readPricedItems(String table, String where, String arg) {
        java.util.ArrayList<PricedItem> items = new java.util.ArrayList<>();
        android.database.Cursor c = getReadableDatabase().rawQuery("select * from " + table
                + " where ifnull(isDeleted,0) = 0 and " + where + " order by rowid", new String[]{arg});
        try {
            while (c.moveToNext()) {
                items.add(readPricedItem(c));
            }
        } finally {
            c.close();
        }
        return items;
    }

    public java.util.ArrayList<PricedItem> getDetailsForOrder(int orderId) {
        return getDetailsForOrder(orderId, false);
    }

    /** The lines of an order; deliveryMode reads the delivery copy. */
    public java.util.ArrayList<PricedItem> getDetailsForOrder(int orderId, boolean deliveryMode) {
        return readPricedItems(deliveryMode ? "tblOrdersDetailsDeliveryForce" : tableName, "idOrder = ?", String.valueOf(orderId));
    }

    public java.util.ArrayList<PricedItem> getItemsByOrder(int orderId) {
        return getDetailsForOrder(orderId, false);
    }

    /** The lines of the order with this unique number. */
    public java.util.ArrayList<PricedItem> getDetailsByUniqueNumber(String uniqueNumber) {
        return readPricedItems(AppHelper.isAdminUser() ? "tblOrdersDetailsDeliveryForce" : tableName,
                "Uniqenumber = ?", uniqueNumber == null ? "" : uniqueNumber);
    }

    /**
     * The lines of an order as the basket and the order list hold them, the way addOrderDetail of
     * OrderRepository writes them: sortOrder idProduct, discount idBarcode, quantity the count in
     * packs, countInPackage CountInUnit, divisible and unitCount idUnit, bonusCount idOffer,
     * freeCount FreeNumber, parentId DueKind, discountRate Discount, discountPercent VAT, note
     * ExtraFields, label idProductParent, comment the description.
     */
    public java.util.ArrayList<OrderLine> getLinesForOrder(int orderId, boolean deliveryMode) {
        java.util.ArrayList<OrderLine> lines = new java.util.ArrayList<>();
        android.database.Cursor c = getReadableDatabase().rawQuery("select * from "
                + (deliveryMode ? "tblOrdersDetailsDeliveryForce" : tableName)
                + " where ifnull(isDeleted,0) = 0 and idOrder = ? order by rowid", new String[]{String.valueOf(orderId)});
        try {
            while (c.moveToNext()) {
                OrderLine line = new OrderLine();
                int perPack = intOf(c, "CountInUnit");
                line.countInPackage = perPack < 1 ? 1 : perPack;
                String confirmed = textOf(c, "ProductCountConfirmed");
                int baseCount = confirmed != null ? intOf(c, "ProductCountConfirmed") : intOf(c, "ProductCount");
                line.quantity = baseCount / line.countInPackage;
                line.sortOrder = intOf(c, "idProduct");
                line.discount = intOf(c, "idBarcode");
                line.divisible = intOf(c, "idUnit");
                line.unitCount = line.divisible;
                line.bonusCount = intOf(c, "idOffer");
                line.freeCount = intOf(c, "FreeNumber");
                line.parentId = intOf(c, "DueKind");
                line.unitPrice = AppUtils.parseDecimal(textOf(c, "ProductPrice"));
                line.discountRate = AppUtils.parseDecimal(textOf(c, "Discount"));
                line.discountPercent = AppUtils.parseDecimal(textOf(c, "VAT"));
                line.note = textOf(c, "ExtraFields");
                line.label = textOf(c, "idProductParent");
                String comment = textOf(c, "ProductDescription");
                line.comment = comment == null ? "" : comment;
                lines.add(line);
            }
        } finally {
            c.close();
        }
        return lines;
    }

    public java.util.ArrayList<OrderLine> getLines(int orderId, boolean deliveryMode) {
        return getLinesForOrder(orderId, deliveryMode);
    }
}
