package app.charset;

/**
 * Printer code page 35 (CodePageThai18): Thai; no platform charset has this page, so it carries its own
 * table, the TIS-620 Thai layout that the printers' Thai pages use.
 */
public class CodePageThai18 extends TableCodePage {
    public CodePageThai18() {
        super("x-printer-CodePageThai18", thaiTable());
    }
}
