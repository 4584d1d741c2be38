/*
 * Mutable holder for a lower and an upper integer bound, both -1 until set, with no check on their
 * order.
 */
package welriDex;

public class RangeBounds {
	private int lowerBound = -1;
	private int upperBound= -1;
	/**
	 * Package-private, so only code in this package can create one.
	 */
	RangeBounds(){
		
	}
	public int getUpperBound() {
		return upperBound;
	}
	public int getLowerBound() {
		return lowerBound;
	}
	public void setUpperBound(int upper) {
		this.upperBound = upper;
	}
	public void setLowerBound(int lower) {
		this.lowerBound = lower;
	}

}
