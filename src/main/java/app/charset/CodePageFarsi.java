package app.charset;

import ptc.sfa.new1.Classes.PersianShaper;

/**
 * Printer code page 27, Farsi: the Iran System layout of glyph codes. No platform charset has
 * it. Chars up to U+00FF are taken as glyph codes already (PersianShaper.reshape gives such text)
 * and go out unchanged; Persian and Arabic-Indic digits go to 0x80-0x89; a Persian letter given
 * unshaped goes out as the code PersianShaper gives it standing alone.
 */
public class CodePageFarsi extends TableCodePage {
    public CodePageFarsi() {
        super("x-printer-CodePageFarsi", latin1High());
    }

    private static char[] latin1High() {
        return run(0x80, '\u0080', 128);
    }

    @Override
    protected int toByte(char c) {
        if (c <= 0xFF) {
            return c;
        }
        if (c >= '\u06F0' && c <= '\u06F9') {
            return 0x80 + (c - '\u06F0');
        }
        if (c >= '\u0660' && c <= '\u0669') {
            return 0x80 + (c - '\u0660');
        }
        if (c >= '\u0600' && c <= '\u06FF') {
            char shaped = PersianShaper.reshape(String.valueOf(c)).charAt(0);
            if (shaped <= 0xFF && shaped != c) {
                return shaped;
            }
        }
        return -1;
    }
}
