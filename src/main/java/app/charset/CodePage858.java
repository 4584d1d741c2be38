package app.charset;

/**
 * Printer code page 19 (Euro), encoded by the platform charset IBM00858.
 */
public class CodePage858 extends JdkCodePage {
    public CodePage858() {
        super("x-printer-CodePage858", "IBM00858", "cp858", "ibm-858");
    }
}
