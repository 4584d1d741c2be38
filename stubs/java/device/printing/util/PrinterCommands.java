// Stand-in for the Woosim SDK's command helper (vendor jar, not on any registry): the page-mode
// frame around a bitmap made by BitmapConverter.toPrinterBytes.
package device.printing.util;

/** Woosim page-mode commands. */
public final class PrinterCommands {
    private PrinterCommands() {
    }

    /** ESC @ then ESC L: initialize and enter page mode. */
    public static byte[] beginBitmapCommand() {
        return new byte[]{0x1B, '@', 0x1B, 'L'};
    }

    /** FF: print the page and go back to standard mode. */
    public static byte[] endBitmapCommand() {
        return new byte[]{0x0C};
    }
}
