/*
 * Integer constants for the printer package; the font and line command values equal the keys that
 * ReceiptPrinter.setFontOptions switches on.
 */
package app.pos.printer;

public interface PrinterConstants {
    public final int MAX_BUFFER_SIZE = 1280;
    public final int MODE_NORMAL = (0x01);             //1
    /**
     * Derives to 2.
     */
    public final int MODE_DOUBLE = (2 * MODE_NORMAL);
    public final int MODE_OFF = 0;
    public final int MODE_ON = 1;
    public final int MODE_FLAG_THREE = 3;
    public final int CMD_SET_FONT_A = 0x0B;
    public final int CMD_SET_FONT_B = 0x0B;
    public final int CMD_SET_FONT_C = 0x0B;
    public final int CMD_SET_LINE_A = 0x1E;
    public final int CMD_SET_LINE_B = 0x1E;
}
