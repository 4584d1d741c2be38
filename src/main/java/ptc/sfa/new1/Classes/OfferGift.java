package ptc.sfa.new1.Classes;

import java.io.Serializable;

/**
 * A gift row of an offer (tbloffergift, read by OfferGiftTable): the gift is either a product
 * (productId, barcodeId, unitId) or any product of a tag/brand (tagId, brandId) to be picked by
 * the user; count is the number given, giftCount the number of products that may be chosen.
 */
public class OfferGift implements Serializable {
    public int id;
    public int count;
    public int barcodeId;
    public int tagId;
    public int productId;
    public int brandId;
    public int unitId;
    public int offerId;
    public boolean deleted;
    public String timeStamp;
    public int giftCount;
    public int parentId;
}
