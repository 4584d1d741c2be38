package app.charset;

/**
 * Printer code page 3 (Portuguese), encoded by the platform charset IBM860.
 */
public class CodePage860 extends JdkCodePage {
    public CodePage860() {
        super("x-printer-CodePage860", "IBM860", "cp860", "ibm-860");
    }
}
