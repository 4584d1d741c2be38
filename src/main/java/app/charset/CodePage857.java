package app.charset;

/**
 * Printer code page 37 (Turkish), encoded by the platform charset IBM857.
 */
public class CodePage857 extends JdkCodePage {
    public CodePage857() {
        super("x-printer-CodePage857", "IBM857", "cp857", "ibm-857");
    }
}
