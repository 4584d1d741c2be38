package app.charset;

/**
 * Printer code page 17 (Cyrillic #2), encoded by the platform charset IBM866.
 */
public class CodePage866 extends JdkCodePage {
    public CodePage866() {
        super("x-printer-CodePage866", "IBM866", "cp866", "ibm-866");
    }
}
