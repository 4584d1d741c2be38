package app.charset;

/**
 * Printer code page 24 (Greek), encoded by the platform charset windows-1253.
 */
public class CodePage1253 extends JdkCodePage {
    public CodePage1253() {
        super("x-printer-CodePage1253", "windows-1253", "cp1253");
    }
}
