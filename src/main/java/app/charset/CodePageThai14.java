package app.charset;

/**
 * Printer code page 31 (CodePageThai14): Thai; no platform charset has this page, so it carries its own
 * table, the TIS-620 Thai layout that the printers' Thai pages use.
 */
public class CodePageThai14 extends TableCodePage {
    public CodePageThai14() {
        super("x-printer-CodePageThai14", thaiTable());
    }
}
