/*
 * Keeps per-warehouse stock for each product and barcode in anbarmojodi. adjustStock adds or
 * subtracts an amount with an UPDATE. insertStock upserts a row and then deletes the same id
 * through a content provider when access checking is on. buildRequestPayload returns the CREATE
 * TABLE statement, whose unique (idAnbar, idProduct, idBarcode) rule drives the upsert.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import ptc.sfa.new1.access.AccessChecker;

public class WarehouseStockTable extends BaseRepository {
    public WarehouseStockTable(Context context){
        super(context,"anbarmojodi","TimeStamp","idAnbarMojodi");
    }

    /**
     * returnToInventory true adds the amount and false subtracts it; for example, amount 5 with
     * false gives currentStock - 5. Admin users change the matching rows in every warehouse, while
     * others change only sourceWarehouse.
     */
    public void adjustStock(int productId, int barcodeId, int transferAmount, int sourceWarehouse, boolean returnToInventory){
        //اگر مدير بود نبايد جزييات انبارش ثبت شود
        if (AppHelper.isAdminUser() == true){
            // transferAmount is concatenated first, and format then fills %s with the sign.
            executeStatement(String.format(Locale.US, " update anbarmojodi  set currentStock = currentStock %s " + transferAmount +
                    " where idProduct =" + productId +"  and idBarcode =" + barcodeId , returnToInventory ? "+":"-" ));
        } else {
            executeStatement(String.format(Locale.US, " update anbarmojodi  set currentStock = currentStock %s " + transferAmount +
                    " where idProduct =" + productId + "  and idBarcode =" + barcodeId + " and idAnbar= " + sourceWarehouse, returnToInventory ? "+" : "-"));
        }
    }

    public void insertStock(ContentValues stockItem) {
            // CONFLICT_REPLACE makes a row with the same warehouse, product and barcode triple
            // replace the existing one.
            getWritableDatabase().insertWithOnConflict(tableName, null, stockItem, SQLiteDatabase.CONFLICT_REPLACE);
            // stockItem must hold idAnbarMojodi, because getAsInteger returns null for a missing
            // key and intValue would then throw.
            deleteByItem(stockItem.getAsInteger("idAnbarMojodi").intValue());
    }

    private void deleteByItem(int stockId){
            if (AccessChecker.isEnabled()){
                // Removes the provider's copy of the same stock id, bound as a string argument,
                // only when AccessChecker is enabled.
                contentResolver.delete(ContentUris.mojodiUri, "idAnbarMojodi = ?", new String[]{"" +stockId});
            }
    }

    @Override
    public String buildRequestPayload(boolean isFirstSync) {
        return "create table IF NOT EXISTS anbarmojodi\n" +
                "(\n" +
                "  idAnbarMojodi int,\n" +
                "  idAnbar       int,\n" +
                "  idProduct     int,\n" +
                "  idBarcode     int,\n" +
                "  currentStock  int     default '0' not null,\n" +
                "  loadStock     int     default '0' not null,\n" +
                "  isDeleted     boolean default '0' not null,\n" +
                "  TimeStamp     nvarchar(200) not null,\n" +
                "  unique (idAnbar, idProduct, idBarcode)\n" +
                ");";
    }
}
