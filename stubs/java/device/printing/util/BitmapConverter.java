// Stand-in for the Woosim SDK's image encoder (vendor jar, not on any registry): turns a Bitmap
// into Woosim page-mode bit image commands, to be sent between PrinterCommands.beginBitmapCommand()
// and endBitmapCommand().
package device.printing.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/** Bitmap to Woosim page-mode image data. */
public final class BitmapConverter {
    /** Rows the printer takes in one ESC X 4 block. */
    private static final int MAX_ROWS = 255;

    private BitmapConverter() {
    }

    /**
     * The bitmap at (x, y) in the page: width 0 keeps the bitmap's width, a smaller width scales
     * it down (aspect kept); height 0 keeps its height, otherwise at most height rows are sent.
     * Dots darker than mid-gray print. Blocks of at most 255 rows, each: ESC W area, ESC X 4
     * bytes-per-row rows data; blocks are printed and cleared between (ESC FF, CAN).
     */
    public static byte[] toPrinterBytes(int x, int y, int width, int height, Bitmap bitmap) {
        Bitmap src = bitmap;
        if (width > 0 && bitmap.getWidth() > width) {
            int h = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
            src = Bitmap.createScaledBitmap(bitmap, width, h, true);
        }
        int w = src.getWidth();
        int h = height > 0 ? Math.min(height, src.getHeight()) : src.getHeight();
        int bpr = (w + 7) / 8;
        byte[] rows = new byte[bpr * h];
        int[] line = new int[w];
        for (int r = 0; r < h; r++) {
            src.getPixels(line, 0, w, 0, r, w, 1);
            for (int c = 0; c < w; c++) {
                int p = line[c];
                int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) > 127 && lum < 128) {
                    rows[r * bpr + c / 8] |= (byte) (0x80 >> (c % 8));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int top = 0; top < h; top += MAX_ROWS) {
            int n = Math.min(MAX_ROWS, h - top);
            if (top > 0) {
                out.write(0x1B);
                out.write(0x0C);
                out.write(0x18);
            }
            int dx = bpr * 8;
            byte[] area = {0x1B, 'W', (byte) (x % 256), (byte) (x / 256), (byte) (y % 256), (byte) (y / 256),
                    (byte) (dx % 256), (byte) (dx / 256), (byte) (n % 256), (byte) (n / 256)};
            out.write(area, 0, area.length);
            out.write(0x1B);
            out.write('X');
            out.write(0x34);
            out.write(bpr);
            out.write(n);
            out.write(rows, top * bpr, n * bpr);
        }
        return out.toByteArray();
    }
}
