package app.charset;

/**
 * Printer code page 29 (Greek), encoded by the platform charset x-IBM737.
 */
public class CodePage737 extends JdkCodePage {
    public CodePage737() {
        super("x-printer-CodePage737", "x-IBM737", "cp737", "ibm-737");
    }
}
