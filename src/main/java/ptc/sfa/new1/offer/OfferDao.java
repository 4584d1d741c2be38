/*
 * Reads and prepares the offers stored in tblofferinfo and does the quantity arithmetic around
 * them. The constructor makes sure the table and its four lookup indexes exist. findOffers turns
 * the applicable offers for a product into one entry per unit, and calculateFreeItems,
 * getFreeItems and buildOfferLines derive free quantities and order lines from an offer. The check
 * methods run OrderLimitValidator's stock, order-count and offer-range tests and fold the results
 * into a boolean, or into an ItemInfo carrying joined error messages.
 */
package ptc.sfa.new1.offer;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import welriDex.DatabaseHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.Callbacks;
import ptc.sfa.new1.Classes.ItemInfo;
import ptc.sfa.new1.Classes.LineItem;
import ptc.sfa.new1.Classes.OfferLineFactory;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.Classes.PricingEngine;
import ptc.sfa.new1.Classes.ProductUnit;

public class OfferDao {

    Context context;
    DatabaseHelper db;
    Callbacks.ItemLoader itemLoader;
    String tableName = "tblofferinfo";


    public OfferDao(Context context) {
        this.db = DatabaseHelper.getInstance(context);
        this.context = context;



        // Runs on every construction; "if not exists" makes repeats harmless, and unique(idOffer)
        // allows one row per offer.
        String query = "  create table  if not EXISTS  " + tableName + "(" +
                "  idOffer  int   " +
                ",FromNumber int  " +
                ",Foreach   int default 0" +
                ",ToNumber int  " +
                ",FreeNumber  int  " +
                ", SpecialPrice nvarchar(100) " +
                ",idPricelist  int  " +
                ",Discount  nvarchar(100) " +
                ",DueKind  int " +
                ",FromDate   nvarchar(100)  " +
                ",ToDate  nvarchar(100) " +
                ", Status boolean default 1  " +
                ",idBrand  int  " +
                ",idTag  int " +
                ", idProduct  int  " +
                ", idBarcode  int  " +
                ",isDeleted  int  " +
                ",TimeStamp nvarchar(100)   " +
                ",OfferName  nvarchar(200), idUnit  int   " +
                ", isForAll tinyint(1) default 0 " +
                ", unique(idOffer) ) ";

        db.executeStatement(query);

        //create index
        db.executeStatement(" CREATE INDEX if not exists tblofferinfo_idx_idBrand ON tblofferinfo(idBrand)  ");
        db.executeStatement(" CREATE INDEX if not exists tblofferinfo_idx_idTag ON tblofferinfo(idTag)  ");
        db.executeStatement(" CREATE INDEX if not exists tblofferinfo_idx_idProduct ON tblofferinfo(idProduct)  ");
        db.executeStatement(" CREATE INDEX if not exists tblofferinfo_idx_idBarcode  ON tblofferinfo(idBarcode)  ");


    }



    /**
     * Each kept offer also gets its pack size and its visible flag from isForAll. Through setExtra
     * it also gets the quantity already on the temporary order for its product, state, unit and
     * offer.
     */
    public ArrayList<LineItem> findOffers(int idPriceList, int idProduct, int quantity, int idUnit) {
        // offers with a unit are kept only if that unit is listed for the product,
        // offers without a unit are copied once per listed unit

        // As OfferTable.getApplicableOffers reads them, idUnit is the barcode (tblofferinfo.idBarcode)
        // and quantity the brand (tblofferinfo.idBrand) the offers are looked up for.
        ArrayList<ProductUnit> productUnits = AppHelper.getUnitProductDao().getUnitsForProduct(idProduct, idUnit);


        ArrayList<LineItem> offers = AppHelper.getOfferTable().getApplicableOffers(idProduct, idUnit, idPriceList, quantity);

        for (int i = 0; i < offers.size(); i++) {

            offers.get(i).setUnitsPerPack(AppHelper.getUnitProductDao().getCountInPackage(offers.get(i).minValue, offers.get(i).skipCount));
            offers.get(i).visible = AppHelper.getOfferTable().isForAll(offers.get(i).position);

            // Offers whose offset and code are both zero are dropped.
            if (offers.get(i).offset == 0 && offers.get(i).code ==0) {
                offers.remove(i);
                // Stepping i back makes the next pass look at the entry that slid into this index.
                i--;
            } else {

                //remove those not in alarm
                if (offers.get(i).skipCount != 0) {

                    // An offer tied to a unit survives only if the product lists that unit; it
                    // then takes the unit's name and pack count, with a count of 0 replaced by 1.
                    boolean shouldBeRemoved = true;
                    for (int y = 0; y < productUnits.size(); y++) {

                        if (offers.get(i).skipCount == productUnits.get(y).idUnit) {

                            shouldBeRemoved = false;
                            offers.get(i).note = productUnits.get(y).unitName;
                            offers.get(i).unitsPerPack = productUnits.get(y).countInPackage;

                            if (offers.get(i).getUnitsPerPack() == 0)
                                offers.get(i).setUnitsPerPack(1);

                            break;
                        }

                    }

                    if (shouldBeRemoved) {
                        offers.remove(i);
                        i--;
                        continue;
                    }
                }
                else {

                    // With no listed units, the unitless offer is kept as it is.
                    if (productUnits.size() > 0) {

                        //remove current
                        for (int y = 0; y < productUnits.size(); y++) {

                            LineItem offer = offers.get(i).copy();
                            offer.skipCount = productUnits.get(y).idUnit;
                            offer.note = productUnits.get(y).unitName;
                            offer.unitsPerPack = productUnits.get(y).countInPackage;
                            // Each copy goes in right after the original, so the copies end up in
                            // reverse unit order. For units A and B, the list reads copyB, copyA
                            // once the original is removed, and index i then holds copyB.
                            offers.add(i + 1, offer);
                        }

                        // Only the first copy finishes this pass; the later copies are handled on
                        // later passes through the loop.
                        offers.remove(i);

                    }
                }

                offers.get(i).setExtra(AppHelper.getTempOrderTable().getLineQuantity(offers.get(i).getMinValue(), offers.get(i).getState(), offers.get(i).getSkipCount(), offers.get(i).getPosition(), null));
                if (offers.get(i).getUnitsPerPack() == 0)
                    offers.get(i).setUnitsPerPack(1);
            }

        }



        return offers;
    }

    /**
     * Visible offers, those flagged by isForAll in findOffers, give no free items here;
     * buildOfferLines and the strategies that call calculateFreeItems directly skip this rule.
     */
    public int getFreeItems(LineItem offer, int extra) {
        int results = 0;

        if (offer.visible)
            return results;

        results = calculateFreeItems(offer, extra);

        return results;
    }

    /**
     * Checks only the sold quantity, with overselling off; canApplyOfferNext adds the free items.
     */
    public boolean canApplyOffer(LineItem offer, int extra) {

        OrderLimitValidator validator = new OrderLimitValidator(context);

        if (!validator.checkQuantity(offer.getMinValue(), offer.getState(), false, offer.getUnitsPerPack(), extra)) return false;

        if (validator.getOrderCountError(offer.minValue, false, offer.getUnitsPerPack(), extra) != null) return false;

        if (validator.getOfferRangeError(offer, extra) != null) return false;

        return true;

    }

    /**
     * On failure the counts are zeroed and the messages joined with newlines. Each later failing
     * check overwrites the error code, so offer range outranks min/max, which outranks stock. The
     * stock test uses the sold plus free quantity.
     */
    public ItemInfo checkStock(LineItem s,int extra)
    {
        OrderLimitValidator validator = new OrderLimitValidator(context);

        String orderMinMax = validator.getOrderCountError(s.getMinValue(), OrderLimitValidator.isOverSale(), s.getUnitsPerPack(), extra);
        String offer = validator.getOfferRangeError(s, extra);
        int freeItems = getFreeItems(s,extra);

        OfferAlgorithm errorCode = null;
        String message = "";

        if (!validator.checkQuantity(s.getMinValue(), (s.getState()), OrderLimitValidator.isOverSale(), s.getUnitsPerPack(), extra+freeItems))
        {
            errorCode = OfferAlgorithm.stock;
            message = context.getString(R.string.err_product_stock);
        }

        if (orderMinMax != null) {
            errorCode = OfferAlgorithm.minMax;
            if (!TextUtils.isEmpty(message))
                message += "\n";
            message += orderMinMax;
        }

        if (offer != null) {
            errorCode = OfferAlgorithm.offerAlg;

            if (!TextUtils.isEmpty(message))
                message += "\n";
            message += offer;
        }

        if (errorCode !=null){

            return new ItemInfo(0, 0, message, true);
        }

        return new ItemInfo(10, freeItems,null,false);
    }

    /**
     * Like canApplyOffer, but the stock and order-count tests get extra plus free items, while the
     * offer-range test still sees extra alone. For example, extra 10 with 2 free checks stock and
     * count for 12 and the range for 10.
     */
    public boolean canApplyOfferNext(LineItem offer, int extra) {

        OrderLimitValidator validator = new OrderLimitValidator(context);

        int freeItems = getFreeItems(offer,extra);
        int total = extra + freeItems;

        if (!validator.checkQuantity(offer.getMinValue(), offer.getState(), false, offer.getUnitsPerPack(), total))
            return false;

        if (validator.getOrderCountError(offer.minValue, false, offer.getUnitsPerPack(), total) != null)
            return false;

        if (validator.getOfferRangeError(offer, extra) != null)
            return false;

        return true;

    }

    /**
     * Delegates to PricingEngine, which is kept in itemLoader.
     */
    public ArrayList<OrderLine> getOfferItems(LineItem offer, int quantity, int idUnit) {

        itemLoader = new PricingEngine(context);
        return itemLoader.loadItems(offer,quantity,idUnit);

    }

    /**
     * Maps one tblofferinfo row onto LineItem fields; selected keeps its default when isForAll is
     * NULL.
     */
    private LineItem toLineItem(Cursor cursor) {

        LineItem offer = new LineItem();

        offer.price =  AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("Discount")));
        offer.factor = cursor.getInt(cursor.getColumnIndex("DueKind"));
        offer.multiplier = cursor.getInt(cursor.getColumnIndex("FreeNumber"));
        offer.offset = cursor.getInt(cursor.getColumnIndex("FromNumber"));
        offer.state = cursor.getInt(cursor.getColumnIndex("idBarcode"));
        offer.step = cursor.getInt(cursor.getColumnIndex("idBrand"));
        offer.position = cursor.getInt(cursor.getColumnIndex("idOffer"));
        offer.count = cursor.getInt(cursor.getColumnIndex("idPricelist"));
        offer.minValue = cursor.getInt(cursor.getColumnIndex("idProduct"));
        offer.maxValue = cursor.getInt(cursor.getColumnIndex("idTag"));
        offer.total = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("SpecialPrice")));
        offer.code = cursor.getInt(cursor.getColumnIndex("ToNumber"));
        offer.divisor = cursor.getInt(cursor.getColumnIndex("Foreach"));
        offer.skipCount = cursor.getInt(cursor.getColumnIndex("idUnit"));

        if (!cursor.isNull(cursor.getColumnIndex("isForAll")))
            offer.selected = cursor.getInt(cursor.getColumnIndex("isForAll")) == 1;

        return offer;
    }




    /**
     * Returns what executeStatement reports for the drop.
     */
    public boolean dropTable() {
        String dropQuery = "drop table if exists " + tableName;
        return db.executeStatement(dropQuery);
    }

    /**
     * Totals extra times pack size, writing 1 into any item whose pack size is 0. For example,
     * extras 3 and 2 with packs 12 and 0 give 36 + 2 = 38.
     */
    public int sumQuantities(ArrayList<LineItem> items){

        int sum = 0;

        for (int i = 0; i < items.size() ; i++) {

            LineItem item = items.get(i);

            if (item.getUnitsPerPack() ==0)
                item.setUnitsPerPack(1);

            sum += item.getExtra() * item.getUnitsPerPack() ;
        }

        return sum;
    }

    /**
     * Builds the same pair of lines as the strategies' findProducts, but both lines take
     * additionalPrice as the third argument. Free items come from calculateFreeItems, so visible
     * offers still get them.
     */
    public ArrayList<OrderLine> buildOfferLines(LineItem offer, BigDecimal additionalPrice, int saleAmount, int idTransaction){

        ArrayList<OrderLine> results = new ArrayList<>();

        int freeItems = calculateFreeItems( offer , saleAmount );

        OfferLineFactory offerFactory = new OfferLineFactory(context, DatabaseHelper.getInstance( context));

        if (saleAmount >0)
            results.add( offerFactory.create( offer.minValue, offer.state , additionalPrice ,  offer.position  , offer.skipCount , offer.getUnitsPerPack() , saleAmount , idTransaction , BigDecimal.ZERO , null, null   ) ) ;

        if (freeItems > 0)
            results.add( offerFactory.create( offer.minValue,  offer.getState() , additionalPrice,  offer.getPosition(), offer.getSkipCount(), offer.getUnitsPerPack(), freeItems, idTransaction, offer.price, null, null) );

        return results;
    }

    /**
     * The quantity must lie between offset and code and reach divisor, and offset is lowered by
     * one before the division. For example, offset 1, code 100, divisor 10, multiplier 2, pack 1
     * and extra 25 give (25-0)/10 = 2, times 1 times 2 = 4. With offset 5 it is (25-4)/10 = 2, and
     * extra 101 gives 0. Without a multiplier, the block count times the pack size is returned.
     */
    public int calculateFreeItems(LineItem offer, int extra){

        int results = 0;

        int XValue = offer.getOffset();
        int YValue = offer.getCode();
        int ZValue = offer.getDivisor();

        if (XValue <= YValue && YValue > 0 && ZValue !=0 )
            if ( ZValue <= YValue && extra >= XValue && extra >= ZValue && extra <= YValue ){

                XValue = XValue>0 ? XValue - 1 : XValue;

                if (offer.getMultiplier() > 0)
                    results = ((extra - XValue) / ZValue) * offer.getUnitsPerPack() * offer.getMultiplier()  ;
                else
                    results = ((extra - XValue ) / ZValue) * (offer.getUnitsPerPack());

            }

        return results;
    }

    /**
     * Runs the same checks as checkStock; only the failure result differs, carrying idUnit as its
     * first value.
     */
    public ItemInfo checkStockFor(LineItem s,int extra,int idUnit)
    {
        OrderLimitValidator validator = new OrderLimitValidator(context);

        String orderMinMax = validator.getOrderCountError(s.getMinValue(), OrderLimitValidator.isOverSale(), s.getUnitsPerPack(), extra);
        String offer = validator.getOfferRangeError(s, extra);
        int freeItems = getFreeItems(s,extra);

        OfferAlgorithm errorCode = null;
        String message = "";

        if (!validator.checkQuantity(s.getMinValue(), (s.getState()), OrderLimitValidator.isOverSale(), s.getUnitsPerPack(), extra+freeItems))
        {
            errorCode = OfferAlgorithm.stock;
            message = context.getString(R.string.err_product_stock);
        }

        if (orderMinMax != null) {
            errorCode = OfferAlgorithm.minMax;
            if (!TextUtils.isEmpty(message))
                message += "\n";
            message += orderMinMax;
        }

        if (offer != null) {
            errorCode = OfferAlgorithm.offerAlg;

            if (!TextUtils.isEmpty(message))
                message += "\n";
            message += offer;
        }

        if (errorCode !=null){

                return new ItemInfo(idUnit, 0, message, true);
        }

        return new ItemInfo(10, freeItems,null,false);
    }

    /**
     * The label comes from a fresh RuleChainResolver.
     */
    public String toDisplayString(LineItem offer){

        RuleChainResolver resolver = new RuleChainResolver();
        return resolver.label(offer);
    }

    /**
     * Closes the cursor on both paths and returns null when no row has this idOffer.
     */
    public LineItem findByOfferId(int idOffer) {

        String query = String.format(Locale.US, "SELECT * FROM %s WHERE idOffer = %d ", tableName, idOffer);

        Cursor cursor = db.rawQuery(query);
        if (cursor.moveToFirst()) {

            LineItem offer = toLineItem(cursor);
            if (!cursor.isClosed()) cursor.close();
            return offer;

        } else {
            if (!cursor.isClosed()) cursor.close();
            return null;
        }

    }

}
