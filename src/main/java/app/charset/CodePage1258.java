package app.charset;

/**
 * Printer code page 41 (Vietnam), encoded by the platform charset windows-1258.
 */
public class CodePage1258 extends JdkCodePage {
    public CodePage1258() {
        super("x-printer-CodePage1258", "windows-1258", "cp1258");
    }
}
