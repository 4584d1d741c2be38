package app.charset;

/**
 * Printer code page 38 (Greek; ISO 8859-7, on which ELOT 928 is based), encoded by the platform charset ISO-8859-7.
 */
public class CodePage928 extends JdkCodePage {
    public CodePage928() {
        super("x-printer-CodePage928", "ISO-8859-7", "ISO8859_7");
    }
}
