package app.charset;

/**
 * Printer code page 22 (Arabic), encoded by the platform charset IBM864.
 */
public class CodePage864 extends JdkCodePage {
    public CodePage864() {
        super("x-printer-CodePage864", "IBM864", "cp864", "ibm-864");
    }
}
