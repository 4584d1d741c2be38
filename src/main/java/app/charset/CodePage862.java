package app.charset;

/**
 * Printer code page 21 (Hebrew DOS code), encoded by the platform charset IBM862.
 */
public class CodePage862 extends JdkCodePage {
    public CodePage862() {
        super("x-printer-CodePage862", "IBM862", "cp862", "ibm-862");
    }
}
