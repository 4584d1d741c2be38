package app.charset;

/**
 * Printer code page 26 (Baltic), encoded by the platform charset windows-1257.
 */
public class CodePage1257 extends JdkCodePage {
    public CodePage1257() {
        super("x-printer-CodePage1257", "windows-1257", "cp1257");
    }
}
