package app.charset;

/**
 * Printer code page 33 (Hebrew new code), encoded by the platform charset windows-1255.
 */
public class CodePage1255 extends JdkCodePage {
    public CodePage1255() {
        super("x-printer-CodePage1255", "windows-1255", "cp1255");
    }
}
