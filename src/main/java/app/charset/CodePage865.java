package app.charset;

/**
 * Printer code page 5 (Nordic), encoded by the platform charset IBM865.
 */
public class CodePage865 extends JdkCodePage {
    public CodePage865() {
        super("x-printer-CodePage865", "IBM865", "cp865", "ibm-865");
    }
}
