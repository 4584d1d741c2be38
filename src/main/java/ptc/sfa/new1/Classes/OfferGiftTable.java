/*
 * Reads offer gift rows from the local SQLite database and tidies the temporary order table that
 * offers work on. Each lookup builds SQL text, runs it through getReadableDatabase().rawQuery,
 * turns every cursor row into an OfferGift with readOfferGift and closes the cursor before
 * returning. findApplicableGifts joins the temporary order with product tags, offer info and gifts
 * to work out how many of each gift the current quantities earn.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class OfferGiftTable
        extends BaseRepository
{
    /**
     * Holds the SQL of the latest lookup by findByOffer, existsForOffer, findAllActive or
     * findById; findApplicableGifts keeps its query local.
     */
    String lastQuery = "";

    public OfferGiftTable(Context ctx)
    {
        super(ctx, "offergift", "TimeStamp", "IdOffergift");
    }

    private OfferGift readOfferGift(Cursor cursor)
    {
        OfferGift row = new OfferGift();
        row.count = cursor.getInt(cursor.getColumnIndex("offergiftCount"));
        row.id = cursor.getInt(cursor.getColumnIndex("IdOffergift"));
        row.barcodeId = cursor.getInt(cursor.getColumnIndex("idBarcode"));
        row.tagId = cursor.getInt(cursor.getColumnIndex("idTag"));
        row.productId = cursor.getInt(cursor.getColumnIndex("idProduct"));
        row.brandId = cursor.getInt(cursor.getColumnIndex("idBrand"));
        row.unitId = cursor.getInt(cursor.getColumnIndex("idUnit"));
        row.offerId = cursor.getInt(cursor.getColumnIndex("idOffer"));
        row.deleted = (cursor.getInt(cursor.getColumnIndex("isDeleted")) == 1);
        row.timeStamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
        // giftCount and idParent exist only in the findApplicableGifts result; getColumnIndex
        // gives -1 for an absent column, so plain select * rows skip these and the two fields keep
        // their defaults.
        if (cursor.getColumnIndex("giftCount") >= 0 && !cursor.isNull(cursor.getColumnIndex("giftCount"))) {
            row.giftCount = cursor.getInt(cursor.getColumnIndex("giftCount"));
        }
        if (cursor.getColumnIndex("idParent") >= 0 && !cursor.isNull(cursor.getColumnIndex("idParent"))) {
            row.parentId = cursor.getInt(cursor.getColumnIndex("idParent"));
        }
        return row;
    }

    // Gifts of offers valid for all products, computed from the quantities in the temporary order
    public ArrayList<OfferGift> findApplicableGifts(int unusedId, int dueKind, int priceListId, boolean ignored)
    {
        // The query keeps only offers for all products, temporary order rows with idOffer empty or
        // 0, undeleted offers and gifts, a matching or empty due kind and price list, and a date
        // window covering today. The distinct subquery counts each order line once per tag even if
        // a tag link is stored twice. HAVING drops groups whose Q is below Foreach or FromNumber
        // or above ToNumber; a Q equal to ToNumber passes HAVING but gets giftCount 0.
        ArrayList<OfferGift> gifts = new ArrayList();
        // Only the first ten characters are compared with FromDate and ToDate, as strings.
        String today = AppHelper.imageLoader.getDateTimeText();
        String todayDate = today.substring(0, 10);
        // Q is SUM(PNO / countInPackage), taking countInPackage from unitproducts only when the
        // offer names a unit above zero and the product has a package count above zero, else 1.
        // With FromNumber <= Q < ToNumber, type 0 or null gives (Q - FromNumber + 1) / Foreach *
        // FreeNumber * offergiftCount and type 1 gives Q / Foreach * FreeNumber * offergiftCount.
        // Example: Q 12, FromNumber 4, Foreach 3, FreeNumber 1, offergiftCount 2 yields 6 for type
        // 0 and 8 for type 1.
        String sql = "SELECT SUM ([PNO]), \n       CASE WHEN [tblofferinfo].[idProduct] > 0 THEN [tblofferinfo].[idProduct] ELSE [tblofferinfo].[idTag] END AS [idParent], \n       [tblofferinfo].[idoffer], \n       [tblofferinfo].[Foreach], \n       CASE WHEN SUM ([PNO] / ifnull(unitproducts.countInPackage, 1)) >= [tblofferinfo].[FromNumber]\n       AND SUM ([PNO] / ifnull(unitproducts.countInPackage, 1)) < [tblofferinfo].[ToNumber]\n       AND ([tblofferinfo].[giftCalculationType] = 0 OR [tblofferinfo].[giftCalculationType] IS NULL )THEN (SUM ([PNO] / ifnull(unitproducts.countInPackage, 1)) - [tblofferinfo].[FromNumber] + 1)       / [tblofferinfo].[Foreach] * ([tblofferinfo].[FreeNumber] * [offergift].[offergiftCount]) WHEN SUM ([PNO]        / ifnull(unitproducts.countInPackage, 1)) >= [tblofferinfo].[FromNumber]\n       AND SUM ([PNO] / ifnull(unitproducts.countInPackage, 1)) < [tblofferinfo].[ToNumber]\n       AND [tblofferinfo].[giftCalculationType] = 1 THEN (SUM ([PNO] / ifnull(unitproducts.countInPackage, 1))) / [tblofferinfo].[Foreach] * \n       ([tblofferinfo].[FreeNumber] * [offergift].[offergiftCount]) ELSE 0 END AS [giftCount], \n       [offergift].*\n       FROM   [tbltemporder]\n       INNER JOIN (select distinct t.idproduct,t.idtag\n                   from tblTempOrder\n                          inner join tblProductsTags t\n                                     on t.idProduct = PID\n                   where t.isDeleted = 0) [tblProductsTags] ON [tbltemporder].[PID] = [tblProductsTags].[idProduct]\n       INNER JOIN [tblofferinfo] ON [tblProductsTags].[idTag] = [tblofferinfo].[idTag]\n       INNER JOIN [offergift] ON [tblofferinfo].[idoffer] = [offergift].[idOffer]\n       LEFT JOIN unitproducts ON unitproducts.idProduct = tblTempOrder.PID and unitproducts.idUnit = tblofferinfo.idUnit and ifnull(tblofferinfo.idUnit, 0) > 0 and ifnull(unitproducts.CountInPackage, 0) > 0\n       WHERE  [tblofferinfo].[isForAll] = 1\n       AND [tblofferinfo].[idtag] IS NOT NULL\n       AND IFNULL ([tbltemporder].[idOffer], 0) = 0\n       AND [tblofferinfo].[isDeleted] = 0\n       AND [offergift].[isDeleted] = 0\n       AND ([tblofferinfo].[duekind] IS NULL\n       OR  [tblofferinfo].[duekind] = " + dueKind + ")\n       AND ([tblofferinfo].[idPricelist] IS NULL\n       OR  [tblofferinfo].[idPricelist] = " + priceListId + ")\n       AND ([FromDate] IS NULL\n       OR  [FromDate] <= '" + todayDate + "')\n       AND ([ToDate] IS NULL\n       OR  [ToDate] >= '" + todayDate + "')\n       GROUP  BY [tblofferinfo].[idtag], \n          [tblofferinfo].[idoffer], \n          [tblofferinfo].[Foreach], \n          [offergift].[IdOffergift]\n       HAVING SUM ([PNO] / ifnull(unitproducts.countInPackage, 1)) >= [tblofferinfo].[Foreach]\n       AND SUM ([PNO] / ifnull(unitproducts.countInPackage, 1)) >= [tblofferinfo].[FromNumber]\n       AND SUM ([PNO] / ifnull(unitproducts.countInPackage, 1)) <= [tblofferinfo].[ToNumber];";

        Cursor cs = null;
        try
        {
            cs = getReadableDatabase().rawQuery(sql, null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (cs.moveToFirst()) {
            do
            {
                OfferGift row = readOfferGift(cs);
                gifts.add(row);
            } while (cs.moveToNext());
        }
        cs.close();
        return gifts;
    }

    public ArrayList<OfferGift> findByOffer(int offerId)
    {
        ArrayList<OfferGift> gifts = new ArrayList();
        // Deleted gifts are left out; an offer with no live gifts yields an empty list, not null.
        this.lastQuery = ("select * from " + this.tableName + " where  idOffer = " + offerId + " and isDeleted = 0");
        Cursor cs = getReadableDatabase().rawQuery(this.lastQuery, null);
        if (cs.moveToFirst()) {
            do
            {
                OfferGift row = readOfferGift(cs);
                gifts.add(row);
            } while (cs.moveToNext());
        }
        cs.close();
        return gifts;
    }

    public boolean existsForOffer(int offerId)
    {
        // Unlike findByOffer this does not filter isDeleted, so an offer whose gifts are all
        // deleted still reports true.
        this.lastQuery = ("select idOffer from " + this.tableName + " where idOffer = " + offerId);
        Cursor cs = getReadableDatabase().rawQuery(this.lastQuery, null);
        boolean exists = false;
        if (cs.moveToFirst()) {
            exists = true;
        }
        cs.close();
        return exists;
    }

    // True when the temporary order holds rows linked to a parent product
    public boolean computeChecksum()
    {
        // ifnull maps a NULL idProductParent to the text 'null', so only rows with a set parent
        // count; a stored text 'null' counts as unset too.
        Cursor cs = getReadableDatabase().rawQuery("SELECT count(*) from tblTempOrder where ifnull(idProductParent, 'null' ) <> 'null'", null);
        boolean hasRows = false;
        if ((cs != null) && (cs.moveToFirst()) && (cs.getInt(0) > 0)) {
            hasRows = true;
        }
        closeCursor(cs);
        return hasRows;
    }

    public void verifyChecksum()
    {
        // The subquery yields the row's idOffer when it belongs to an offer with isForAll = 1, and
        // SQLite deletes the row when that value is true, so an idOffer of 0 stays.
        executeStatement("delete from tblTempOrder where (select idOffer from tblOfferInfo where tblOfferInfo.idOffer = tblTempOrder.idOffer and tblofferinfo.isForAll = 1)");
    }

    public void getDeliveryStatusFilter()
    {
        // Removes the rows computeChecksum counts, those with a set idProductParent.
        executeStatement("delete from tblTempOrder where ifnull(idProductParent, 'null' ) <> 'null'");
    }

    public ArrayList<OfferGift> findAllActive()
    {
        ArrayList<OfferGift> gifts = new ArrayList();
        this.lastQuery = ("select * from " + this.tableName + " where isdeleted = 0 ");
        Cursor cs = getReadableDatabase().rawQuery(this.lastQuery, null);
        if (cs.moveToFirst()) {
            do
            {
                OfferGift row = readOfferGift(cs);
                gifts.add(row);
            } while (cs.moveToNext());
        }
        cs.close();
        return gifts;
    }

    public OfferGift findById(int id)
    {
        OfferGift empty = new OfferGift();
        // With no live match the fresh OfferGift made above is returned, not null.
        this.lastQuery = ("select * from " + this.tableName + " where  IdOffergift = " + id + " and isDeleted = 0");
        Cursor cs = getReadableDatabase().rawQuery(this.lastQuery, null);
        OfferGift row = empty;
        if (cs.moveToFirst()) {
            row = readOfferGift(cs);
        }
        cs.close();
        return row;
    }

    @Override
    public String buildRequestPayload(boolean isGZIP)
    {
        // Returns a CREATE TABLE IF NOT EXISTS statement for offergift; isGZIP does not change it.
        return "create table IF NOT EXISTS offergift\n(\n  IdOffergift    int(11) not null\n    unique,\n  idBrand        int(11),\n  idTag          int(11),\n  idProduct      int(11),\n  idBarcode      int(11),\n  idUnit         int(11),\n  idOffer        int(11),\n  offergiftCount int(11),\n  isDeleted      tinyint(1),\n  TimeStamp      text,\n  createDate     text\n);";
    }

    @Override
    public String getExtraParams()
    {
        // Names every column of the CREATE statement above, in the same order.
        return "IdOffergift,idBrand,idTag,idProduct,idBarcode,idUnit,idOffer,offergiftCount,isDeleted,TimeStamp,createDate";
    }
}
