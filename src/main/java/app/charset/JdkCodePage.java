package app.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * A printer code page that the platform already has as a charset: it takes the name of the
 * printer page and hands encoding and decoding to the platform charset of the same table.
 */
public abstract class JdkCodePage extends Charset {
    private final Charset base;

    /**
     * platformNames are tried in order (the JDK's name first, then names Android's ICU knows the
     * table by); UnsupportedCharsetException when the platform has none of them.
     */
    protected JdkCodePage(String canonicalName, String... platformNames) {
        super(canonicalName, null);
        Charset found = null;
        for (String name : platformNames) {
            try {
                if (Charset.isSupported(name)) {
                    found = Charset.forName(name);
                    break;
                }
            } catch (IllegalArgumentException e) {
                // not a name this platform accepts; try the next
            }
        }
        if (found == null) {
            throw new java.nio.charset.UnsupportedCharsetException(platformNames[0]);
        }
        this.base = found;
    }

    /** The platform charset that does the work. */
    public Charset getBase() {
        return base;
    }

    @Override
    public boolean contains(Charset cs) {
        return cs == this || base.contains(cs);
    }

    @Override
    public CharsetDecoder newDecoder() {
        return base.newDecoder();
    }

    @Override
    public CharsetEncoder newEncoder() {
        return base.newEncoder();
    }
}
