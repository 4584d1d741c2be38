package app.charset;

/**
 * Printer code page 28 (Cyrillic), encoded by the platform charset windows-1251.
 */
public class CodePage1251 extends JdkCodePage {
    public CodePage1251() {
        super("x-printer-CodePage1251", "windows-1251", "cp1251");
    }
}
