package app.charset;

/**
 * Printer code page 4 (Canadian-French), encoded by the platform charset IBM863.
 */
public class CodePage863 extends JdkCodePage {
    public CodePage863() {
        super("x-printer-CodePage863", "IBM863", "cp863", "ibm-863");
    }
}
