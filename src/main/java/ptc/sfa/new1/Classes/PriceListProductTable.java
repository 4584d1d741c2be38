package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;

import java.math.BigDecimal;

/**
 * Prices of products in each price list (tblPriceListProducts), joined by ProductTable and UnitProductDao.
 */
public class PriceListProductTable extends BaseRepository {

    public PriceListProductTable(Context context) {
        super(context, "tblPriceListProducts", "TimeStamp", "idPriceListProduct");
    }

    /**
     * The CREATE TABLE statement of tblPriceListProducts; with backup set, a localid column is added.
     */
    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS tblPriceListProducts (" + (backup ? "localid int, " : "") +
                "idPriceListProduct int,\n" +
                "IdPriceList int,\n" +
                "idProduct int,\n" +
                "idBarcode int,\n" +
                "idUnit int,\n" +
                "idUnitProducts int,\n" +
                "PriceValue float,\n" +
                "ConsumerPrice float,\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "unique(idPriceListProduct))";
    }

    /**
     * Price of a product's unit in a price list (an offer's price list); throws when there is none.
     */
    public BigDecimal getPriceForOffer(int productId, int unitId, int priceListId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT pp.PriceValue FROM tblPriceListProducts pp "
                        + "INNER JOIN unitproducts up ON up.idUnitProduct = pp.idUnitProducts "
                        + "WHERE pp.idProduct = ? AND up.idUnit = ? AND pp.IdPriceList = ? AND ifnull(pp.isDeleted, 0) = 0 LIMIT 1",
                new String[]{String.valueOf(productId), String.valueOf(unitId), String.valueOf(priceListId)});
        try {
            if (!cursor.moveToFirst()) {
                throw new IllegalStateException("no price for product " + productId + " in price list " + priceListId);
            }
            return AppUtils.parseDecimal(cursor.getString(0));
        } finally {
            cursor.close();
        }
    }
}
