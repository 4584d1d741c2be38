package ptc.sfa.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Turns a receipt image into the 1-bit BMP that the Woosim screen prints: scaled to the printer's
 * dot width (576 for the 8 cm head, 384 for the 5 cm one), cut at mid-gray, and written as
 * "Print Temp/&lt;name&gt;.bmp" under the app's PTCSFA folder on external storage. The BMP has a
 * two-colour palette (0 black, 1 white), rows bottom-up padded to four bytes, as
 * codec.BluetoothPrinter.printImage reads it.
 */
public class BitmapSaver {
    /** Dots across the 8 cm (3 inch) and 5 cm (2 inch) Woosim heads. */
    public static final int WIDTH_BIG = 576;
    public static final int WIDTH_SMALL = 384;
    /** Gray level (0-255) below which a dot prints. */
    public static final int THRESHOLD = 128;

    private final Context context;

    public BitmapSaver(Context context) {
        this.context = context;
    }

    /** The folder both receipt screens save into. */
    public static File getPrintTempDir() {
        return new File(Environment.getExternalStorageDirectory(), "PTCSFA/Print Temp");
    }

    /** Converts and saves; returns the BMP file. */
    public File saveConverted(Bitmap bitmap, String name, boolean isBig) throws IOException {
        if (bitmap == null) {
            throw new IOException("no image to convert");
        }
        int width = isBig ? WIDTH_BIG : WIDTH_SMALL;
        Bitmap scaled = bitmap;
        if (bitmap.getWidth() != width) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
            scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        File dir = getPrintTempDir();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, name + ".bmp");
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            writeMonochromeBmp(scaled, THRESHOLD, os);
        }
        return out;
    }

    /** The same job under the name the screenshot screen uses. */
    public File convertAndSave(Bitmap bitmap, String name, boolean isBig) throws IOException {
        return saveConverted(bitmap, name, isBig);
    }

    /** Writes the bitmap as a 1-bit BMP: dots darker than threshold get palette index 0 (black). */
    public static void writeMonochromeBmp(Bitmap bitmap, int threshold, OutputStream os) throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rowBytes = ((w + 31) / 32) * 4;
        int imageSize = rowBytes * h;
        int offset = 14 + 40 + 8;
        int fileSize = offset + imageSize;
        byte[] head = new byte[offset];
        head[0] = 'B';
        head[1] = 'M';
        le32(head, 2, fileSize);
        le32(head, 10, offset);
        le32(head, 14, 40);
        le32(head, 18, w);
        le32(head, 22, h);
        head[26] = 1;
        head[28] = 1;
        le32(head, 34, imageSize);
        le32(head, 38, 2835);
        le32(head, 42, 2835);
        le32(head, 46, 2);
        le32(head, 50, 2);
        // palette: index 0 black, index 1 white
        head[58] = (byte) 0xFF;
        head[59] = (byte) 0xFF;
        head[60] = (byte) 0xFF;
        os.write(head);
        int[] line = new int[w];
        byte[] row = new byte[rowBytes];
        for (int y = h - 1; y >= 0; y--) {
            bitmap.getPixels(line, 0, w, 0, y, w, 1);
            java.util.Arrays.fill(row, (byte) 0);
            for (int x = 0; x < w; x++) {
                int p = line[x];
                int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                boolean dark = Color.alpha(p) > 127 && lum < threshold;
                if (!dark) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            os.write(row);
        }
    }

    private static void le32(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
