package app.charset;

/**
 * Printer code page 39 (CodePageThai16): Thai; no platform charset has this page, so it carries its own
 * table, the TIS-620 Thai layout that the printers' Thai pages use.
 */
public class CodePageThai16 extends TableCodePage {
    public CodePageThai16() {
        super("x-printer-CodePageThai16", thaiTable());
    }
}
