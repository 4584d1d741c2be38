package ptc.sfa.new1.Classes;

/**
 * Marks a class that holds the looked-up views of one list row or card.
 */
public interface ItemHolder {
}
