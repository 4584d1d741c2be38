/*
 * Queries the local tblofferinfo table for offers that apply to a product, and maintains hasoffer
 * flags on products and barcodes. queryOffers filters active, undeleted, in-date offers that match
 * a product, barcode, tag or brand; readOffers turns the rows into LineItem objects;
 * getApplicableOffers then ties each offer to the product's units. updateProductOffers resets and
 * recomputes the product flags and finishes by calling updateBarcodeOffers. Offers marked isForAll
 * are left out of all these paths, while isForAll and isBonusLocked look offers up by id.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import jalali.calendar.util.DateHelper;

public class OfferTable extends BaseRepository {

	public OfferTable(Context context) {
		super(context, "tblofferinfo", "TimeStamp", "idOffer");
	}

	/**
	 * Returns the product's offers adjusted to its units. readOffers puts FromNumber in offset,
	 * ToNumber in code and idUnit in skipCount, and these fields drive the filtering below.
	 */
	public ArrayList<LineItem> getApplicableOffers(int productId, int unitId, int priceListId, int barcodeId) {

		ArrayList<ProductUnit> applicableUnits = AppHelper.getUnitProductDao().getUnitsForProduct(productId, unitId);
		ArrayList<LineItem> offerList = queryOffers(productId, barcodeId, priceListId, unitId);

		for (int i = 0; i < offerList.size(); i++) {
			// An offer with both FromNumber and ToNumber zero is dropped; the i-- makes the next
			// pass look at the element that shifted into index i.
			if (offerList.get(i).offset == 0 && offerList.get(i).code == 0) {
				offerList.remove(i);
				i--;
				continue;
			}
			// An offer tied to a unit survives only if the product has that unit, and it takes
			// over that unit's name (note) and package count (unitsPerPack).
			if (offerList.get(i).skipCount != 0) {
				boolean seen = false;
				for (int j = 0; j < applicableUnits.size(); j++) {
					if (offerList.get(i).skipCount == applicableUnits.get(j).idUnit) {
						offerList.get(i).note = applicableUnits.get(j).unitName;
						offerList.get(i).unitsPerPack = applicableUnits.get(j).countInPackage;
						seen = true;
						break;
					}
				}
				if (!seen) {
					offerList.remove(i);
					i--;
				}


			} else {
				// an offer without a unit is expanded into one entry per available unit
				if (applicableUnits.size() > 0) {
					for (int j = 0; j < applicableUnits.size(); j++) {
						LineItem newItem = offerList.get(i).copy();
						newItem.skipCount = applicableUnits.get(j).idUnit;
						newItem.note = applicableUnits.get(j).unitName;
						newItem.unitsPerPack = applicableUnits.get(j).countInPackage;
						// Each copy is inserted right after the original, pushing earlier copies
						// back, so for units A then B the list reads original, B, A before the
						// original is removed. The next increment then skips B, and A, when its
						// unit id is nonzero, passes through the unit-matching branch again and
						// finds its own unit.
						offerList.add(i + 1, newItem);
					}
					offerList.remove(i);
				}
			}
		}
		return offerList;
	}

	public ArrayList<LineItem> queryOffers(int productId, int unitId, int priceListId, int barcodeId) {

		String currentDateString = new DateHelper().getCurrentDateTime();

		// The left join keeps only the tags of productId, so ptag.idtag is non-null only when the
		// offer's tag belongs to the product; distinct removes any repeats the join produces.
		// FromDate is compared as text with the full current date-time string, and ToDate only
		// with its first ten characters. An offer qualifies if its barcode, product, tag or brand
		// matches, and order-wide offers (isForAll = 1) are excluded.
		String sql = " select distinct  tblofferinfo.* from tblofferinfo " +
				"  left join " +
				"  (select * from  [tblProductsTags]   " +
				"   where idproduct = " + productId + " )  ptag  " +
				"  on ptag.idtag =tblofferinfo.idTag " +
				"  where   (idPricelist is null or idPricelist =" + priceListId + " )" +
				"   and tblofferinfo.status = 1 and tblofferinfo.isdeleted=0 and   (FromDate is null or FromDate <= '" + currentDateString + "'" +
				"    ) and (ToDate is null   or ToDate >='" + currentDateString.substring(0, 10) + "'" +
				"  ) " +
				" " +
				" and   ( " +
				"  (tblofferinfo.idBarcode is not null  and tblofferinfo.idBarcode=" + barcodeId + " ) " +
				" or     tblofferinfo.idProduct =" + productId + "   or " +
				" ( ptag.idtag is not null  and  ptag.idtag= tblofferinfo.idtag )  or " +
				"  (tblofferinfo.idbrand  is not null and  tblofferinfo.idbrand  =" + unitId + ")" +
				") and tblofferinfo.isForAll = 0 ";

		Cursor dataCursor = getReadableDatabase().rawQuery(sql, null);
		// readOffers consumes and closes the cursor.
		return readOffers(dataCursor);
	}

	public void updateBarcodeOffers(int priceListId) {
		String sql =
				"  update barcodes set hasoffer = 0";

		// Every barcode is cleared first, so barcodes that no longer match any offer end at 0.
		executeStatement(sql);

		String todyDateStr = new DateHelper().getCurrentDateTime();

		// For each barcode, hasoffer is set to the idOffer of one matching offer (limit 1) rather
		// than to 1, or to 0 when nothing matches. A match is the same barcode, the same product
		// for an offer with no barcode, a product tag, or the product's brand. Here both FromDate
		// and ToDate are compared with the first ten characters of the current date-time string.
		sql =


				"update  [barcodes] " +
						" " +
						" set    hasoffer = ifnull ( " +
						"(select  ifnull(tblofferinfo.[idOffer],0)  as t  from tblofferinfo " +
						" left join  " +
						" (select * from  [tblProductsTags]   " +
						"   where idproduct = [barcodes] .idProduct  )  ptag   " +
						" on ptag.idtag =tblofferinfo.idTag   " +
						"  inner join  tblProducts on barcodes.idproduct  = tblProducts.idproduct   " +
						"   where  (idPricelist is null or idPricelist =" + priceListId + " )" +
						"  and  tblofferinfo.status = 1 and tblofferinfo.isdeleted=0  and tblofferinfo.isForAll = 0" +
						"   and (FromDate is null or FromDate <= '" + todyDateStr.substring(0, 10) + "' ) and ( ToDate is null or  ToDate >='" + todyDateStr.substring(0, 10) + "')" +
						"   and   ( " +
						" (ifnull(tblofferinfo.idbarcode,0) =0" +
						" and   tblofferinfo.idProduct =  [tblProducts] .idProduct ) " +
						"  or  tblofferinfo.idbarcode =  [barcodes] .idbarcode   " +
						" or  ( ptag.idtag is not null  and  ptag.idtag=tblofferinfo.idtag ) or   tblofferinfo.idbrand  =[tblProducts] .idBrand)  " +
						" limit 1 ) ,0) ";
		executeStatement(sql);
	}

	public void updateProductOffers(int priceListId) {
		// All flags are cleared first, and the three updates below only set flags to 1, so a
		// product ends up flagged if any of them matches it.
		executeStatement(" update tblProducts set hasoffer = 0");
		String currentDateString = new DateHelper().getCurrentDateTime();

		// This first pass covers offers that name the product directly. Each pass requires
		// ToNumber above 0, and an offer with a unit counts only when unitproducts lists that unit
		// for the product.
		String sql = "update [tblProducts] set hasoffer = 1 where [idProduct] in ( " +
				"select tblofferinfo.idProduct from tblofferinfo " +
				"inner join [tblProducts] on tblofferinfo.idProduct = tblProducts.[idProduct] " +
				"left join [unitproducts] on tblofferinfo.idunit= unitproducts.idunit and tblofferinfo.[idProduct]=unitproducts.[idProduct] " +
				"where ifnull(tblofferinfo.idProduct,0) <> 0 and " +
				"(idPricelist is null or idPricelist = " + priceListId + " ) and tblofferinfo.status = 1 and tblofferinfo.isdeleted=0 and " +
				"(tblofferinfo.isForAll = 0) and ( ifnull(tblofferinfo.tonumber,0) >0 ) and (FromDate is null or FromDate <= '" + currentDateString + "' ) " +
				"and ( ToDate is null or ToDate >='" + currentDateString.substring(0, 10) + "') and (tblofferinfo.idunit is null or unitproducts.[idUnit] is not null ))";
		executeStatement(sql);

		// This second pass covers offers on a tag the product carries in tblProductsTags.
		sql = "update [tblProducts] set hasoffer = 1 where [idProduct] in" +
				"(select tblProductsTags.idProduct from tblofferinfo " +
				"inner join [tblProductsTags] on tblofferinfo.idtag = tblProductsTags.[idTag] " +
				"left join [unitproducts] on tblofferinfo.idunit= unitproducts.idunit and unitproducts.[idProduct]=tblProductsTags.[idProduct] " +
				"where ifnull(tblofferinfo.[idTag],0) <> 0  and tblProductsTags .idtag = tblofferinfo.[idTag] and " +
				"(idPricelist is null or idPricelist = " + priceListId + " ) and tblofferinfo.status = 1 and tblofferinfo.isdeleted=0 and " +
				"(tblofferinfo.isForAll = 0) and ( ifnull(tblofferinfo.tonumber,0) >0 ) and (FromDate is null or FromDate <= '" + currentDateString + "' ) " +
				"and ( ToDate is null or ToDate >='" + currentDateString.substring(0, 10) + "')  and (tblofferinfo.idunit is null or unitproducts.[idUnit] is not null))";
		executeStatement(sql);


		// This third pass covers offers on the product's brand.
		sql = "update [tblProducts] set hasoffer = 1 where [idProduct] in" +
				"(select tblProducts.idProduct from tblofferinfo " +
				"inner join [tblProducts] on tblofferinfo.idbrand = tblProducts.[idBrand] " +
				"left join [unitproducts] on tblofferinfo.idunit= unitproducts.idunit and tblProducts.[idProduct]=unitproducts.[idProduct] " +
				"where ifnull(tblofferinfo.[idBrand],0) <> 0  and tblProducts.[idBrand]=tblofferinfo.[idBrand] and " +
				"(idPricelist is null or idPricelist = " + priceListId + " ) and tblofferinfo.status = 1  and tblofferinfo.isdeleted=0 and " +
				"(tblofferinfo.isForAll = 0) and ( ifnull(tblofferinfo.tonumber,0) >0 ) and (FromDate is null or FromDate <= '" + currentDateString + "' ) " +
				"and ( ToDate is null or ToDate >='" + currentDateString.substring(0, 10) + "') and (tblofferinfo.idunit is null or unitproducts.[idUnit] is not null ))";
		executeStatement(sql);
		// Barcode flags are recomputed with the same price list as part of this refresh.
		updateBarcodeOffers(priceListId);

	}

	/**
	 * Copies each row into a LineItem under unrelated field names, for example Discount into
	 * price, FromNumber into offset, idOffer into position, ToNumber into code and idUnit into
	 * skipCount; the cursor is closed once every row has been read.
	 */
	private ArrayList<LineItem> readOffers(Cursor cursor) {
		ArrayList<LineItem> offerList = new ArrayList<LineItem>();
		LineItem newItem;
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
		// runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			newItem = new LineItem();
			newItem.price = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("Discount")));
			newItem.factor = cursor.getInt(cursor.getColumnIndex("DueKind"));
			newItem.multiplier = cursor.getInt(cursor.getColumnIndex("FreeNumber"));
			newItem.offset = cursor.getInt(cursor.getColumnIndex("FromNumber"));
			newItem.state = cursor.getInt(cursor.getColumnIndex("idBarcode"));
			newItem.step = cursor.getInt(cursor.getColumnIndex("idBrand"));
			newItem.position = cursor.getInt(cursor.getColumnIndex("idOffer"));
			newItem.count = cursor.getInt(cursor.getColumnIndex("idPricelist"));
			newItem.minValue = cursor.getInt(cursor.getColumnIndex("idProduct"));
			newItem.maxValue = cursor.getInt(cursor.getColumnIndex("idTag"));
			newItem.total = AppUtils.parseDecimal(cursor.getString(cursor.getColumnIndex("SpecialPrice")));
			newItem.code = cursor.getInt(cursor.getColumnIndex("ToNumber"));
			newItem.divisor = cursor.getInt(cursor.getColumnIndex("Foreach"));
			newItem.skipCount = cursor.getInt(cursor.getColumnIndex("idUnit"));

			// isForAll and giftCalculationType are read only when they are not null, so a null
			// leaves LineItem's own defaults for selected and type.
			if (!cursor.isNull(cursor.getColumnIndex("isForAll"))) {
				newItem.selected = cursor.getInt(cursor.getColumnIndex("isForAll")) == 1;
			}

			if (!cursor.isNull(cursor.getColumnIndex("giftCalculationType"))) {
				newItem.type = cursor.getInt(cursor.getColumnIndexOrThrow("giftCalculationType"));
			}

			offerList.add(newItem);

			cursor.moveToNext();
		}
		cursor.close();
		return offerList;
	}

	public boolean isForAll(int offerId) {
		String sql = "select isForAll from " + this.tableName + " where idOffer = " + offerId;
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		boolean result = false;
		// Returns false when no row has this idOffer; deleted offers are not filtered out here.
		if (cursor.moveToFirst()) {
			result = cursor.getInt(cursor.getColumnIndex("isForAll")) == 1;
		}
		cursor.close();
		return result;
	}

	@Override
	protected String getExtraParams() {
		// Lists the same columns, in the same order, as the CREATE statement in
		// buildRequestPayload.
		return "idOffer,FromNumber,Foreach,ToNumber,FreeNumber," +
				"SpecialPrice,idPricelist,Discount,DueKind," +
				"FromDate,ToDate,Status,idBrand,idTag,idProduct," +
				"idBarcode,isDeleted,TimeStamp,OfferName,idUnit,isForAll,giftCalculationType";
	}

	@Override
	public String buildRequestPayload(boolean isNormal) {
		// isNormal is not read; IF NOT EXISTS leaves an existing table untouched.
		String sql =

				"create table IF NOT EXISTS tblofferinfo\n" +
						"(\n" +
						"  idOffer             int\n" +
						"    unique,\n" +
						"  FromNumber          int,\n" +
						"  Foreach             int        default 0,\n" +
						"  ToNumber            int,\n" +
						"  FreeNumber          int,\n" +
						"  SpecialPrice        nvarchar(100),\n" +
						"  idPricelist         int,\n" +
						"  Discount            nvarchar(100),\n" +
						"  DueKind             int,\n" +
						"  FromDate            nvarchar(100),\n" +
						"  ToDate              nvarchar(100),\n" +
						"  Status              boolean    default 1,\n" +
						"  idBrand             int,\n" +
						"  idTag               int,\n" +
						"  idProduct           int,\n" +
						"  idBarcode           int,\n" +
						"  isDeleted           int,\n" +
						"  TimeStamp           nvarchar(100),\n" +
						"  OfferName           nvarchar(200),\n" +
						"  idUnit              int,\n" +
						"  isForAll            tinyint(1) default 0,\n" +
						"  giftCalculationType INTEGER    default 0\n" +
						");";
		return sql;
	}

	/**
	 * True when a basket line of this offer may not be edited or deleted by hand: the offer is one
	 * given for the whole order (isForAll). Lines without an offer (0) are never locked.
	 */
	public boolean isBonusLocked(int idOffer) {
		if (idOffer <= 0)
			return false;
		// Binds the id as a parameter, treats a null isForAll or isDeleted as 0 and ignores
		// deleted offers; any single matching row is enough.
		android.database.Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT 1 FROM tblofferinfo WHERE idOffer = ? AND ifnull(isForAll, 0) = 1 AND ifnull(isDeleted, 0) = 0 LIMIT 1",
				new String[]{String.valueOf(idOffer)});
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
