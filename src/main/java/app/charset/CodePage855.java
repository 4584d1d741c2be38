package app.charset;

/**
 * Printer code page 36 (Cyrillic), encoded by the platform charset IBM855.
 */
public class CodePage855 extends JdkCodePage {
    public CodePage855() {
        super("x-printer-CodePage855", "IBM855", "cp855", "ibm-855");
    }
}
