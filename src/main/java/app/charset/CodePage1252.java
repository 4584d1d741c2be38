package app.charset;

/**
 * Printer code page 16 (Latin I), encoded by the platform charset windows-1252.
 */
public class CodePage1252 extends JdkCodePage {
    public CodePage1252() {
        super("x-printer-CodePage1252", "windows-1252", "cp1252");
    }
}
