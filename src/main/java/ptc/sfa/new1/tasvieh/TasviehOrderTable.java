package ptc.sfa.new1.tasvieh;

import android.content.Context;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;

import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.BaseRepository;

/**
 * The customer's invoices (the "invoice" table the server sends) seen from a settlement. Each row
 * becomes a TasviehSummary: id = idOrder, paidPrice = invoice total, totalPrice = amount already
 * paid (or, for the rows of one header, the amount that header allocates), balancePrice = what is
 * left, description = due date, code = invoice date, erpCode = invoice number, status = extra days.
 */
public class TasviehOrderTable extends BaseRepository {
    private static final String TABLE = "invoice";

    public TasviehOrderTable(Context context) {
        super(context, TABLE, "TimeStamp", "idOrder");
    }

    private TasviehSummary readSummary(Cursor c) {
        TasviehSummary s = new TasviehSummary();
        s.id = c.getInt(c.getColumnIndex("idOrder"));
        s.customerId = c.getInt(c.getColumnIndex("idCustomer"));
        s.code = c.getString(c.getColumnIndex("EndTime"));
        s.description = c.getString(c.getColumnIndex("duedate"));
        s.erpCode = c.getString(c.getColumnIndex("ErpCode"));
        s.name = c.getString(c.getColumnIndex("GeneralCode"));
        s.localName = s.name;
        s.uniqueNumber = c.getString(c.getColumnIndex("Uniqenumber"));
        s.itemCount = c.getInt(c.getColumnIndex("ItemCount"));
        s.status = c.getInt(c.getColumnIndex("overDuedate"));
        s.isSent = c.getInt(c.getColumnIndex("IsSent")) == 1;
        s.isDeleted = c.getInt(c.getColumnIndex("isDeleted")) == 1;
        String total = c.getString(c.getColumnIndex("OrderTotalFinalPrice"));
        if (total == null || total.trim().isEmpty()) {
            total = c.getString(c.getColumnIndex("OrderTotalPrice"));
        }
        s.paidPrice = AppUtils.parseDecimal(total);
        s.totalPrice = AppUtils.parseDecimal(c.getString(c.getColumnIndex("paidPrice")));
        return s;
    }

    /**
     * What was paid on this order outside the given header, each payment once: the server's paid
     * sum plus the allocations it has not sent back yet (unsent, or sent since the last download:
     * no TimeStamp), or all the allocations where the server does not count the sent ones yet,
     * whichever is larger.
     */
    private BigDecimal localAllocations(int orderId, int exceptHeaderId, BigDecimal serverPaid) {
        BigDecimal sum = BigDecimal.ZERO, unsent = BigDecimal.ZERO;
        Cursor c = getReadableDatabase().rawQuery("select PaidPrice, ifnull(isSent,0) = 0 or ifnull(TimeStamp,'') = '' "
                        + "from tasviehinvoicedetails where idOrder = ? "
                        + "and idTasviehHeader <> ? and ifnull(isDeleted,0) = 0",
                new String[]{String.valueOf(orderId), String.valueOf(exceptHeaderId)});
        while (c.moveToNext()) {
            sum = sum.add(AppUtils.parseDecimal(c.getString(0)));
            unsent = c.getInt(1) == 1 ? unsent.add(AppUtils.parseDecimal(c.getString(0))) : unsent;
        }
        c.close();
        return serverPaid.add(unsent).max(sum);
    }

    /** Sum of what the given header allocates to this order. */
    private BigDecimal headerAllocation(int orderId, int headerId) {
        BigDecimal sum = BigDecimal.ZERO;
        Cursor c = getReadableDatabase().rawQuery("select PaidPrice from tasviehinvoicedetails where idOrder = ? "
                        + "and idTasviehHeader = ? and ifnull(isDeleted,0) = 0",
                new String[]{String.valueOf(orderId), String.valueOf(headerId)});
        while (c.moveToNext()) {
            sum = sum.add(AppUtils.parseDecimal(c.getString(0)));
        }
        c.close();
        return sum;
    }

    /**
     * The customer's open invoices for settlement headerId: totalPrice is what was paid on each
     * (see localAllocations: the server's paid sum and the other settlements' allocations),
     * balancePrice what is still open.
     * Invoices with nothing left are left out. Ordered by due date.
     */
    public ArrayList<TasviehSummary> getSummariesForHeader(int headerId, int customerId) {
        ArrayList<TasviehSummary> result = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("select * from " + TABLE + " where idCustomer = ? "
                        + "and ifnull(isDeleted,0) = 0 and ifnull(tasviehCompleted,0) = 0 order by duedate, idOrder",
                new String[]{String.valueOf(customerId)});
        while (c.moveToNext()) {
            result.add(readSummary(c));
        }
        c.close();
        for (int i = result.size() - 1; i >= 0; i--) {
            TasviehSummary s = result.get(i);
            s.totalPrice = localAllocations(s.id, headerId, s.totalPrice);
            s.balancePrice = s.paidPrice.subtract(s.totalPrice);
            if (s.balancePrice.compareTo(BigDecimal.ZERO) <= 0) {
                result.remove(i);
            }
        }
        return result;
    }

    /**
     * The invoices that settlement headerId allocates money to: totalPrice is the amount that
     * header allocates, balancePrice what was open before it.
     */
    public ArrayList<TasviehSummary> getSummariesForCustomer(int customerId, int headerId) {
        ArrayList<TasviehSummary> result = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("select * from " + TABLE + " where idCustomer = ? and idOrder in "
                        + "(select idOrder from tasviehinvoicedetails where idTasviehHeader = ? and ifnull(isDeleted,0) = 0) "
                        + "order by duedate, idOrder",
                new String[]{String.valueOf(customerId), String.valueOf(headerId)});
        while (c.moveToNext()) {
            result.add(readSummary(c));
        }
        c.close();
        for (TasviehSummary s : result) {
            BigDecimal paidBefore = localAllocations(s.id, headerId, s.totalPrice);
            s.balancePrice = s.paidPrice.subtract(paidBefore);
            s.totalPrice = headerAllocation(s.id, headerId);
        }
        return result;
    }

    /**
     * The invoice with this id (totalPrice = paid on it, itemCount = its number of items); an
     * empty summary when there is none.
     */
    public TasviehSummary getById(int orderId) {
        Cursor c = getReadableDatabase().rawQuery("select * from " + TABLE + " where idOrder = ?",
                new String[]{String.valueOf(orderId)});
        TasviehSummary summary = new TasviehSummary();
        if (c.moveToFirst()) {
            summary = readSummary(c);
            summary.balancePrice = summary.paidPrice.subtract(summary.totalPrice);
        }
        c.close();
        return summary;
    }

    /** Open invoices of the customer for the given settlement (see getSummariesForHeader). */
    public ArrayList<TasviehSummary> getSummaries(int headerId, int customerId) {
        return getSummariesForHeader(headerId, customerId);
    }

    /** The orders the settlement screen lists (see getSummariesForHeader). */
    public ArrayList<TasviehSummary> loadOrdersForTasvieh(int headerId, int customerId) {
        return getSummariesForHeader(headerId, customerId);
    }

    /** The rows a stored settlement allocates to (see getSummariesForCustomer). */
    public ArrayList<TasviehSummary> loadSettlementRows(int customerId, int headerId) {
        return getSummariesForCustomer(customerId, headerId);
    }
}
