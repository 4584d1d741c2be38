/*
 * Lets a product list report an applied offer, ask for refresh and test holders.
 */
package ptc.sfa.new1.Classes;

public abstract interface ProductCallback
{
  public abstract void onOfferApplied(OrderFilter paramOrderFilter);
  
  public abstract void onRefresh();
  
  public abstract boolean accepts(Marker paramItemViewHolder);
}
