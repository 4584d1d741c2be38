/*
 * Holds one package-private int and nothing else.
 */
package ptc.sfa.new1.offer;

public class OfferHolder {

    int value;
}
