package app.charset;

/**
 * Printer code page 42, Khmer (Cambodia). No platform charset has it, so it carries its own
 * table: bytes 0x80-0xFF are the Khmer block U+1780-U+17FF in order.
 */
public class CodePageKhmer extends TableCodePage {
    public CodePageKhmer() {
        super("x-printer-CodePageKhmer", run(0x80, '\u1780', 128));
    }
}
