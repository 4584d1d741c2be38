package app.charset;

/**
 * Printer code page 23 (CodePageThai42): Thai; no platform charset has this page, so it carries its own
 * table, the TIS-620 Thai layout that the printers' Thai pages use.
 */
public class CodePageThai42 extends TableCodePage {
    public CodePageThai42() {
        super("x-printer-CodePageThai42", thaiTable());
    }
}
