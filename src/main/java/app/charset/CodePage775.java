package app.charset;

/**
 * Printer code page 30 (Baltic), encoded by the platform charset IBM775.
 */
public class CodePage775 extends JdkCodePage {
    public CodePage775() {
        super("x-printer-CodePage775", "IBM775", "cp775", "ibm-775");
    }
}
