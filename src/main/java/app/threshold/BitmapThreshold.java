/*
 * Decodes an image file with BitmapFactory into a matrix of gray values indexed [x][y] and picks a
 * black/white threshold at the midpoint of the darkest and lightest value. fileToMatrix returns
 * null when decoding fails; otherwise bitmapToMatrix fills the matrix and stores the threshold
 * that getThreshold then returns. computeThreshold does the same for a matrix the caller supplies.
 */
package app.threshold;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class BitmapThreshold implements Thresholder {
    private int threshold;
    /**
     * Last bitmap decoded by loadBitmap, kept for getBitmap.
     */
    private Bitmap bitmap;

    @Override
    public int getThreshold() {
        return threshold;
    }

    public Bitmap loadBitmap(String filename) throws IOException {
        bitmap = BitmapFactory.decodeFile(filename);
        return bitmap;
    }

    @Override
    public int computeThreshold(int[][] rawPixels) {
        int x;
        int w = rawPixels.length;
        int y;
        // Assumes at least one column; an empty array throws here.
        int h = rawPixels[0].length;
        int min = Integer.MAX_VALUE;
        int max = 0;

        for (x = 0; x < w; x++) {
            for (y = 0; y < h; y++) {
                if (rawPixels[x][y] < min) {
                    min = rawPixels[x][y];
                }

                if (rawPixels[x][y] > max) {
                    max = rawPixels[x][y];
                }
            }
        }

        // Integer midpoint, e.g. min 765 and max 3570 give 2167.
        this.threshold = (min + max) / 2;
        return this.threshold;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int[][] bitmapToMatrix(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixel;
        int x;
        int y;
        int min = Integer.MAX_VALUE;
        int max = 0;
        int[][] result = new int[width][height];
        for (x = 0; x < width; x++) {
            for (y = 0; y < height; y++) {
                pixel = bitmap.getPixel(x, y);
                result[x][y] = grayValue(pixel);

                if (result[x][y] < min) {
                    min = result[x][y];
                }

                if (result[x][y] > max) {
                    max = result[x][y];
                }
            }
        }

        this.threshold = (min + max) / 2;
        return result;
    }

    private int grayValue(int rgbInt) {
        int v;
        int r = (rgbInt & 0x00FF0000) >> 16;
        int g = (rgbInt & 0x0000FF00) >> 8;
        int b = (rgbInt & 0x000000FF);
        // Weights 3:10:1 with alpha masked off, so values run 0 to 3570; pure red gives 765 and
        // white 3570.
        v = (r * 3) + (g * 10) + b;
        return (v);
    }

    @Override
    public int[][] fileToMatrix(String imageFile) throws IOException {
        Bitmap bitmap = loadBitmap(imageFile);
        int[][] result = null;

        if (bitmap != null) {
            result = bitmapToMatrix(bitmap);
        }

        return result;
    }
}
