/*
 * Counts how many views display this drawable and how many caches hold it, and recycles the
 * wrapped bitmap once both counts are zero or below. Every count change triggers that check.
 * Recycling also needs at least one earlier setCached(true), so a bitmap that was only ever
 * displayed is never recycled here.
 */
package welriDex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

public class CountingBitmapDrawable extends BitmapDrawable {
	
	static final String TAG = "CountingBitmapDrawable";
	
	private int displayCount = 0;
	private int cacheCount = 0;
	private boolean everCached;
	
	public CountingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
	
	public void setDisplayed(boolean displayed) {
		synchronized (this) {
			if(displayed) displayCount++; else displayCount--;
		}
		recycleIfUnused();
	}
	
	public void setCached(boolean cached) {
		synchronized (this) {
			if(cached) {
				cacheCount++;
				everCached = true;
			} else {
				cacheCount--;
			}
		}
		
		recycleIfUnused();
	}
	
	public synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
	
	private synchronized void recycleIfUnused() {
		if(displayCount <= 0 && cacheCount <= 0 
				&& everCached
				&& hasValidBitmap()) {
			Log.d(TAG, "No longer being used or cached so recycling. " + toString());
			// After this, hasValidBitmap returns false, so later count changes cannot recycle the
			// same bitmap twice.
			getBitmap().recycle();
		}
	}
	
}
