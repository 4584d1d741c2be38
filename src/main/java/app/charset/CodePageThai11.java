package app.charset;

/**
 * Printer code page 34 (CodePageThai11): Thai; no platform charset has this page, so it carries its own
 * table, the TIS-620 Thai layout that the printers' Thai pages use.
 */
public class CodePageThai11 extends TableCodePage {
    public CodePageThai11() {
        super("x-printer-CodePageThai11", thaiTable());
    }
}
