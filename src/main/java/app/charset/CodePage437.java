package app.charset;

/**
 * Printer code page 0 (USA, standard Europe), encoded by the platform charset IBM437.
 */
public class CodePage437 extends JdkCodePage {
    public CodePage437() {
        super("x-printer-CodePage437", "IBM437", "cp437", "ibm-437");
    }
}
