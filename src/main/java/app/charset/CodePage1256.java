package app.charset;

/**
 * Printer code page 40 (Arabic), encoded by the platform charset windows-1256.
 */
public class CodePage1256 extends JdkCodePage {
    public CodePage1256() {
        super("x-printer-CodePage1256", "windows-1256", "cp1256");
    }
}
