package app.charset;

/**
 * Printer code page 2 (Multilingual), encoded by the platform charset IBM850.
 */
public class CodePage850 extends JdkCodePage {
    public CodePage850() {
        super("x-printer-CodePage850", "IBM850", "cp850", "ibm-850");
    }
}
