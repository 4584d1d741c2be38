package app.charset;

/**
 * Printer code page 18 (Latin 2), encoded by the platform charset IBM852.
 */
public class CodePage852 extends JdkCodePage {
    public CodePage852() {
        super("x-printer-CodePage852", "IBM852", "cp852", "ibm-852");
    }
}
