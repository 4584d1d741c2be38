package app.charset;

/**
 * Printer code page 25 (Turkish), encoded by the platform charset windows-1254.
 */
public class CodePage1254 extends JdkCodePage {
    public CodePage1254() {
        super("x-printer-CodePage1254", "windows-1254", "cp1254");
    }
}
