package app.pos.printer.raster;

/**
 * Packs a gray matrix ([x][y], as app.threshold.BitmapThreshold builds it) into 1-bit printer
 * image data: dots darker than the threshold are printed. Remembers the size of the last image
 * for the command header.
 */
public class CommandBuilder {
    private int bytesPerRow;
    private int rows;
    private int unitsWide;
    private int unitsHigh;

    /** Raster rows for GS v 0, top to bottom, most significant bit leftmost. */
    public byte[] convertRaster(int[][] pixels, int threshold) {
        int width = pixels.length;
        int height = width == 0 ? 0 : pixels[0].length;
        bytesPerRow = (width + 7) / 8;
        rows = height;
        byte[] out = new byte[bytesPerRow * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[x][y] < threshold) {
                    out[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }

    /**
     * Download bit image data for GS * x y: x and y count 8-dot units; columns left to right, each
     * column y bytes from top to bottom.
     */
    public byte[] convertBitmap(int[][] pixels, int threshold) {
        int width = pixels.length;
        int height = width == 0 ? 0 : pixels[0].length;
        unitsWide = (width + 7) / 8;
        unitsHigh = (height + 7) / 8;
        int columns = unitsWide * 8;
        byte[] out = new byte[columns * unitsHigh];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (pixels[x][y] < threshold) {
                    out[x * unitsHigh + y / 8] |= (byte) (0x80 >> (y % 8));
                }
            }
        }
        return out;
    }

    public int getWidthLow() {
        return bytesPerRow % 256;
    }

    public int getWidthHigh() {
        return bytesPerRow / 256;
    }

    public int getHeightLow() {
        return rows % 256;
    }

    public int getHeightHigh() {
        return rows / 256;
    }

    /** Width of the last download image in 8-dot units. */
    public int getWidth() {
        return unitsWide;
    }

    /** Height of the last download image in 8-dot units. */
    public int getHeight() {
        return unitsHigh;
    }
}
