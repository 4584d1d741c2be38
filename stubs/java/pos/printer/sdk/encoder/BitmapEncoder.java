// Stand-in for the printer SDK's BitmapEncoder (vendor jar, not on any registry): turns an
// Android Bitmap into 1-bit printer data, raster rows or ESC * bands.
package pos.printer.sdk.encoder;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Bitmap to monochrome printer data. */
public final class BitmapEncoder {
    private BitmapEncoder() {
    }

    /** Bytes in one raster row of the given width in dots. */
    public static int getBytesPerRow(int width) {
        return (width + 7) / 8;
    }

    /** Height in dots of the bitmap scaled to the given width, aspect kept. */
    public static int getEncodedHeight(Bitmap bitmap, int width) {
        if (bitmap.getWidth() == width) {
            return bitmap.getHeight();
        }
        return Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
    }

    /**
     * Scales the bitmap to width and marks each dot darker than threshold (0-255; values out of
     * range use 128). fontSize 0 gives raster rows (getBytesPerRow bytes each, top to bottom) for
     * GS v 0; fontSize 8 or 24 gives ESC * bands of that height, each ending in LF, for dot-matrix
     * printing.
     */
    public static byte[] encodeBitmap(Bitmap bitmap, int width, int threshold, int fontSize) {
        if (width <= 0) {
            throw new IllegalArgumentException("width " + width);
        }
        int height = getEncodedHeight(bitmap, width);
        Bitmap scaled = (bitmap.getWidth() == width && bitmap.getHeight() == height)
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int limit = (threshold > 0 && threshold < 256) ? threshold : 128;
        boolean[][] dots = new boolean[height][width];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            scaled.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int alpha = Color.alpha(c);
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                // transparent dots count as paper
                lum = (lum * alpha + 255 * (255 - alpha)) / 255;
                dots[y][x] = lum < limit;
            }
        }
        return fontSize == 8 || fontSize == 24 ? bands(dots, width, height, fontSize) : raster(dots, width, height);
    }

    /** Rows of dots as GS v 0 raster data. */
    public static byte[] raster(boolean[][] dots, int width, int height) {
        int bpr = getBytesPerRow(width);
        byte[] out = new byte[bpr * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (dots[y][x]) {
                    out[y * bpr + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }

    private static byte[] bands(boolean[][] dots, int width, int height, int band) {
        int m = band == 24 ? 33 : 0;
        int bytesPerColumn = band / 8;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(0x1B);
        out.write('3');
        out.write(band);
        for (int top = 0; top < height; top += band) {
            out.write(0x1B);
            out.write('*');
            out.write(m);
            out.write(width % 256);
            out.write(width / 256);
            for (int x = 0; x < width; x++) {
                for (int k = 0; k < bytesPerColumn; k++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + k * 8 + bit;
                        if (y < height && dots[y][x]) {
                            b |= 0x80 >> bit;
                        }
                    }
                    out.write(b);
                }
            }
            out.write(0x0A);
        }
        out.write(0x1B);
        out.write('2');
        return out.toByteArray();
    }
}
