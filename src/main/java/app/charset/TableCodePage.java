package app.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * A single-byte printer code page that the platform has no charset for: bytes 0x00-0x7F are
 * ASCII and bytes 0x80-0xFF come from the page's own table ('\uFFFD' marks an unused byte).
 */
public abstract class TableCodePage extends Charset {
    private final char[] high;

    protected TableCodePage(String canonicalName, char[] high) {
        super(canonicalName, null);
        if (high.length != 128) {
            throw new IllegalArgumentException("a code page table has 128 entries");
        }
        this.high = high;
    }

    /** Byte for a char, or -1 when the page has no such char. */
    protected int toByte(char c) {
        if (c < 0x80) {
            return c;
        }
        for (int i = 0; i < 128; i++) {
            if (high[i] == c && c != '\uFFFD') {
                return 0x80 + i;
            }
        }
        return -1;
    }

    /** Char for a byte, or '\uFFFD' for an unused byte. */
    protected char toChar(int b) {
        b &= 0xFF;
        return b < 0x80 ? (char) b : high[b - 0x80];
    }

    @Override
    public boolean contains(Charset cs) {
        return cs == this || "US-ASCII".equals(cs.name());
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new CharsetDecoder(this, 1f, 1f) {
            @Override
            protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
                while (in.hasRemaining()) {
                    if (!out.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    }
                    byte b = in.get();
                    char c = toChar(b);
                    if (c == '\uFFFD') {
                        in.position(in.position() - 1);
                        return CoderResult.unmappableForLength(1);
                    }
                    out.put(c);
                }
                return CoderResult.UNDERFLOW;
            }
        };
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new CharsetEncoder(this, 1f, 1f, new byte[]{'?'}) {
            @Override
            protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
                while (in.hasRemaining()) {
                    if (!out.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    }
                    char c = in.get();
                    int b = toByte(c);
                    if (b < 0) {
                        in.position(in.position() - 1);
                        return CoderResult.unmappableForLength(1);
                    }
                    out.put((byte) b);
                }
                return CoderResult.UNDERFLOW;
            }

            @Override
            public boolean canEncode(char c) {
                return toByte(c) >= 0;
            }
        };
    }

    /** Table of a page whose 0x80-0xFF bytes are one run of a Unicode block, from first on. */
    static char[] run(int firstByte, char firstChar, int count) {
        char[] t = new char[128];
        java.util.Arrays.fill(t, '\uFFFD');
        for (int i = 0; i < count; i++) {
            t[firstByte - 0x80 + i] = (char) (firstChar + i);
        }
        return t;
    }

    /**
     * The Thai layout of TIS-620, on which the printers' Thai pages are built: 0xA1-0xDA are
     * U+0E01-U+0E3A and 0xDF-0xFB are U+0E3F-U+0E5B; 0xA0 is a no-break space.
     */
    static char[] thaiTable() {
        char[] t = run(0xA1, '\u0E01', 0xDA - 0xA1 + 1);
        for (int b = 0xDF; b <= 0xFB; b++) {
            t[b - 0x80] = (char) ('\u0E3F' + (b - 0xDF));
        }
        t[0xA0 - 0x80] = '\u00A0';
        return t;
    }
}
