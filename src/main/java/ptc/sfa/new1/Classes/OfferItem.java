package ptc.sfa.new1.Classes;

/**
 * An offer applied to a basket line: the offer and the product and barcode of the line that earned
 * it (its free lines carry "parentProductId,parentBarcode" in idProductParent).
 */
public class OfferItem {
    public int idOffer;
    public int parentProductId;
    public int parentBarcode;

    public OfferItem() {
    }

    public OfferItem(int idOffer, int parentProductId, int parentBarcode) {
        this.idOffer = idOffer;
        this.parentProductId = parentProductId;
        this.parentBarcode = parentBarcode;
    }
}
