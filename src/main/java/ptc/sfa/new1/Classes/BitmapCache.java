/*
 * Keeps two LRU caches of CountingBitmapDrawable keyed by string, one for thumbnails and one for
 * full-size images, both sized in kilobytes against the heap limit. Each load method checks its
 * cache first and decodes the file only on a miss. A miss runs a bounds-only decode, then a sample
 * size, then the real decode, and the result is wrapped and cached. Leaving either cache clears
 * the drawable's displayed flag, and caching a full-size image sets it. Any failure returns null,
 * and running out of memory empties the cache involved.
 */
package ptc.sfa.new1.Classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import welriDex.CountingBitmapDrawable;

public class BitmapCache {

    private androidx.collection.LruCache<String, CountingBitmapDrawable> thumbnailCache;
    public androidx.collection.LruCache<String, CountingBitmapDrawable> fullsizeCache;

    public BitmapCache() {
        super();

        // cache sizes are counted in kilobytes
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Limits come from maxKb: a 256 MB heap gives 262144 KB, so thumbnails get 16384 KB and
        // full-size images 32768 KB. sizeOf reports entries in the same KB unit so the limits
        // compare like with like.
        thumbnailCache = new androidx.collection.LruCache<String, CountingBitmapDrawable>(maxKb / 16) {
            // LruCache calls this on eviction and on removal or replacement, and it clears the
            // displayed flag on the outgoing drawable.
            @Override
            protected void entryRemoved(boolean evicted, String key, CountingBitmapDrawable oldValue, CountingBitmapDrawable newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                oldValue.setDisplayed(false);
            }

            // Size in KB, rounded down by integer division, so a bitmap under 1 KB counts as 0.
            // Before API 12 getByteCount is unavailable and row bytes times height gives the same
            // figure; 1080 x 1920 at 4 bytes per pixel is 8294400 bytes, 8100 KB.
            @Override
            protected int sizeOf(String key, CountingBitmapDrawable value) {
                int size= 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    size=  value.getBitmap().getByteCount() / 1024;
                } else {
                    size=  value.getBitmap().getRowBytes() * value.getBitmap().getHeight() / 1024;
                }
                return size;
            }

        };

        fullsizeCache = new androidx.collection.LruCache<String, CountingBitmapDrawable>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, CountingBitmapDrawable value) {
                int size= 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    size=  value.getBitmap().getByteCount() / 1024;
                } else {
                    size=  value.getBitmap().getRowBytes() * value.getBitmap().getHeight() / 1024;
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CountingBitmapDrawable oldValue, CountingBitmapDrawable newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                oldValue.setDisplayed(false);
            }
        };

        thumbnailCache.evictAll();
        fullsizeCache.evictAll();
    }

    /**
     * Puts only when the key is absent, so this method never replaces an existing entry.
     */
    private void cacheThumbnail(String target, CountingBitmapDrawable value) {
        if (getThumbnail(target) == null) {
            thumbnailCache.put(target, value);
        }
    }

    /**
     * Marks the drawable displayed before caching; the entryRemoved hooks reset the flag when it
     * leaves the cache.
     */
    private void cacheFullsize(String target, CountingBitmapDrawable value) {
        if (getFullsize(target) == null) {
            value.setDisplayed(true);
            fullsizeCache.put(target, value);
        }
    }

    /**
     * LruCache.get also moves a hit to most recently used, so a lookup delays its eviction.
     */
    private CountingBitmapDrawable getThumbnail(String target) {
        return thumbnailCache.get(target);
    }

    private CountingBitmapDrawable getFullsize(String target) {
        return fullsizeCache.get(target);
    }


    /**
     * gets the file and returns a CountingBitmapDrawable containing the bitmap
     */
    public CountingBitmapDrawable loadFullsize(String imgPath, String key) {

        // A cache hit returns without touching the file. Null comes back when the file is missing,
        // can't be decoded, or loading throws.
        CountingBitmapDrawable value = getFullsize(key);
        if (value == null) {

            try {

                Log.d("loadBitmapFullsize", imgPath + "--" + key);

                BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                bfOptions.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
                FileInputStream boundsStream = new FileInputStream(imgPath);
                try {
                    // With inJustDecodeBounds set, the decode returns no bitmap but fills outWidth
                    // and outHeight, or leaves them at -1 when the stream can't be decoded.
                    BitmapFactory.decodeStream(boundsStream, null, bfOptions);
                } finally {
                    boundsStream.close();
                }

                // check if file exists and can be decoded
                if (bfOptions.outWidth != -1 && bfOptions.outHeight != -1) {

                    // inSampleSize is computed from the bounds and the screen size held in
                    // AppHelper; a value above 1 makes the second decode subsample, and 2 halves
                    // each dimension.
                    bfOptions.inSampleSize = AppUtils.calculateInSampleSize(bfOptions, AppHelper.screenWidth, AppHelper.screenHeight);

                    // decode file again with correct sample-size
                    bfOptions.inJustDecodeBounds = false;

                    // A fresh stream is needed because the bounds pass read and closed the first
                    // one.
                    FileInputStream bitmapStream = new FileInputStream(imgPath);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(bitmapStream, null, bfOptions);
                    } finally {
                        bitmapStream.close();
                    }

                    CountingBitmapDrawable drawable = new CountingBitmapDrawable(AppHelper.getAppContext().getResources(), bitmap);

                    cacheFullsize(key, drawable);
                    value = drawable;
                }

            } catch (FileNotFoundException fh) {
                fh.printStackTrace();

            } catch (Exception ex) {
                // An Exception whose message mentions outofmemory is handled like an
                // OutOfMemoryError: it is logged and this cache is emptied.
                if (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("outofmemory")) {
                    AppHelper.getErrorLogger().logException(ex, ex.getStackTrace(), "bitmapcash storage load bitmap fullsize ", 1);
                    fullsizeCache.evictAll();
                }
                Log.e("oadBitmapFullsize", imgPath + "--" + key);
                ex.printStackTrace();

            } catch (OutOfMemoryError oom) {
                AppHelper.getErrorLogger().logException(oom, oom.getStackTrace(), "bitmapcash storage load bitmap fullsize ", 1);
                fullsizeCache.evictAll();
            }

        }

        return value;
    }

    /**
     * gets the file and returns a CountingBitmapDrawable containing the bitmap
     */
    public CountingBitmapDrawable loadThumbnail(String filename, String imgPath, int maxWidth) {

        // Keyed by filename rather than imgPath, and maxWidth bounds both dimensions when the
        // sample size is chosen.
        CountingBitmapDrawable value = getThumbnail(filename);

        if (value == null) {

            try {

                BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                bfOptions.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
                FileInputStream boundsStream = new FileInputStream(imgPath);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, bfOptions);
                } finally {
                    boundsStream.close();
                }

                // check if file exists and can be decoded
                if (bfOptions.outWidth != -1 && bfOptions.outHeight != -1) {

                    bfOptions.inSampleSize = AppUtils.calculateInSampleSize(bfOptions, maxWidth, maxWidth);

                    // decode file again with correct sample-size
                    bfOptions.inJustDecodeBounds = false;
                    // decodeFile opens the path itself, so this second pass needs no stream of its
                    // own.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath, bfOptions);

                    CountingBitmapDrawable drawable = new CountingBitmapDrawable(AppHelper.getAppContext().getResources(), bitmap);
                    cacheThumbnail(filename, drawable);
                    value = drawable;
                }

            } catch (FileNotFoundException fh) {
                fh.printStackTrace();

            } catch (Exception ex) {
                if (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("outofmemory")) {
                    AppHelper.getErrorLogger().logException(ex, ex.getStackTrace(), "bitmapcash storage load bitmap fullsize ", 0);
                    thumbnailCache.evictAll();
                }
                ex.printStackTrace();

            } catch (OutOfMemoryError oom) {
                AppHelper.getErrorLogger().logException(oom, oom.getStackTrace(), "bitmapcash storage load bitmap fullsize ", 0);
                // Only the thumbnail cache is emptied here; full-size entries stay.
                thumbnailCache.evictAll();
            }

        }
        return value;
    }

}
