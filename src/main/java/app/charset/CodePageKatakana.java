package app.charset;

/**
 * Printer code page 1 (Katakana): JIS X 0201 half-width katakana, the nearest platform table,
 * encoded by the platform charset JIS_X0201 (where the platform lacks it, Shift_JIS, whose
 * single-byte half is the same table).
 */
public class CodePageKatakana extends JdkCodePage {
    public CodePageKatakana() {
        super("x-printer-CodePageKatakana", "JIS_X0201", "Shift_JIS");
    }
}
