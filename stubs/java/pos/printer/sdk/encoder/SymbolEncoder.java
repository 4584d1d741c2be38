// Stand-in for the printer SDK's SymbolEncoder (vendor jar, not on any registry). 1-D barcodes
// and MaxiCode use the printer's own ESC/POS symbol commands; QR Code, PDF417 and Data Matrix
// are drawn with zxing (com.google.zxing:core) and sent as GS v 0 raster images.
package pos.printer.sdk.encoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/** Barcode and 2-D symbol data to printer bytes. */
public final class SymbolEncoder {
    private static final byte GS = 0x1D;
    /** Widest raster the stand-in draws, in dots (an 80 mm head). */
    public static final int MAX_WIDTH = 576;
    private static boolean encodeError;

    private SymbolEncoder() {
    }

    /** True when the last 2-D symbol could not be drawn as asked (too big, bad data). */
    public static boolean hasEncodeError() {
        return encodeError;
    }

    /**
     * GS w/h/f/H then GS k m n d: symbology 0x41-0x49 (UPC-A .. CODE128), module width 2-6, height
     * in dots 1-255, HRI font 0/1 and HRI position 0-3. Null when the data can't be carried.
     */
    public static byte[] encodeBarcode(byte[] data, int symbology, int width, int height, int hriFont, int hriPosition) {
        encodeError = false;
        if (data == null || data.length == 0 || data.length > 255 || symbology < 0x41 || symbology > 0x49) {
            encodeError = true;
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(GS); out.write('w'); out.write(Math.max(2, Math.min(6, width)));
        out.write(GS); out.write('h'); out.write(Math.max(1, Math.min(255, height)));
        out.write(GS); out.write('f'); out.write(hriFont == 1 ? 1 : 0);
        out.write(GS); out.write('H'); out.write(Math.max(0, Math.min(3, hriPosition)));
        out.write(GS); out.write('k'); out.write(symbology); out.write(data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /**
     * QR Code: moduleSize dots per module (1-8), level 48-51 = L/M/Q/H (also 0-3). metrics and
     * autoDetection are accepted for the SDK's signature; zxing picks the version itself.
     */
    public static byte[] encodeQrCode(byte[] data, int moduleSize, int level, int metrics, int autoDetection) {
        encodeError = false;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, qrLevel(level));
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix m = new QRCodeWriter().encode(text(data), BarcodeFormat.QR_CODE, 0, 0, hints);
            return raster(m, clampModule(moduleSize, 8), clampModule(moduleSize, 8));
        } catch (WriterException | IllegalArgumentException e) {
            encodeError = true;
            return null;
        }
    }

    /** PDF417: module width in dots (1-8), row height = width * ratio (ratio 2-8). */
    public static byte[] encodePdf417(byte[] data, int width, int ratio) {
        encodeError = false;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix m = new PDF417Writer().encode(text(data), BarcodeFormat.PDF_417, 0, 0, hints);
            int mw = clampModule(width, 8);
            return raster(m, mw, mw * Math.max(2, Math.min(8, ratio)));
        } catch (WriterException | IllegalArgumentException e) {
            encodeError = true;
            return new byte[0];
        }
    }

    /** Data Matrix (ECC 200); mode is the module size in dots (values out of 1-8 give 4). */
    public static byte[] encodeDataMatrix(byte[] data, int mode) {
        encodeError = false;
        try {
            BitMatrix m = new DataMatrixWriter().encode(text(data), BarcodeFormat.DATA_MATRIX, 0, 0);
            int size = (mode >= 1 && mode <= 8) ? mode : 4;
            return raster(m, size, size);
        } catch (IllegalArgumentException e) {
            encodeError = true;
            return new byte[0];
        }
    }

    /**
     * MaxiCode through the printer's own symbol command (zxing has no MaxiCode writer):
     * GS ( k cn=50: fn 65 mode (2-6), fn 80 store data, fn 81 print.
     */
    public static byte[] encodeMaxiCode(byte[] data, int mode) {
        encodeError = false;
        int m = (mode >= 2 && mode <= 6) ? mode : (mode >= 50 && mode <= 54 ? mode - 48 : 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = {GS, '(', 'k', 3, 0, 50, 65, (byte) (48 + m)};
        out.write(head, 0, head.length);
        int len = data.length + 3;
        byte[] store = {GS, '(', 'k', (byte) (len % 256), (byte) (len / 256), 50, 80, 48};
        out.write(store, 0, store.length);
        out.write(data, 0, data.length);
        byte[] print = {GS, '(', 'k', 3, 0, 50, 81, 48};
        out.write(print, 0, print.length);
        return out.toByteArray();
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    private static int clampModule(int v, int max) {
        return Math.max(1, Math.min(max, v));
    }

    private static ErrorCorrectionLevel qrLevel(int level) {
        switch (level >= 48 ? level - 48 : level) {
            case 1: return ErrorCorrectionLevel.M;
            case 2: return ErrorCorrectionLevel.Q;
            case 3: return ErrorCorrectionLevel.H;
            default: return ErrorCorrectionLevel.L;
        }
    }

    /** The matrix scaled by (sx, sy) as GS v 0 0 xL xH yL yH rows; shrunk to MAX_WIDTH if wider. */
    static byte[] raster(BitMatrix m, int sx, int sy) {
        while (m.getWidth() * sx > MAX_WIDTH && sx > 1) {
            sx--;
            encodeError = true;
        }
        int w = Math.min(MAX_WIDTH, m.getWidth() * sx);
        int h = m.getHeight() * sy;
        boolean[][] dots = new boolean[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dots[y][x] = m.get(x / sx, y / sy);
            }
        }
        byte[] rows = BitmapEncoder.raster(dots, w, h);
        int bpr = BitmapEncoder.getBytesPerRow(w);
        byte[] out = new byte[8 + rows.length];
        out[0] = GS; out[1] = 'v'; out[2] = '0'; out[3] = 0;
        out[4] = (byte) (bpr % 256); out[5] = (byte) (bpr / 256);
        out[6] = (byte) (h % 256); out[7] = (byte) (h / 256);
        System.arraycopy(rows, 0, out, 8, rows.length);
        return out;
    }
}
