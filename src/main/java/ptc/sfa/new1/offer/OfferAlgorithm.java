package ptc.sfa.new1.offer;

/**
 * Why an offer quantity was refused: not enough stock, outside the product's minimum/maximum
 * order, or outside the offer's own quantity range.
 */
public enum OfferAlgorithm {
    stock,
    minMax,
    offerAlg
}
