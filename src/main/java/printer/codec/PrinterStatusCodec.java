/*
 * Converts page head and tail settings to and from ASCII '0'/'1' status bytes. When pageLength is
 * 1 and head and tail are 0 to 2, bytes 1 to 8 of a built packet form the 8-byte frame the
 * decoders read, and decoding it returns the same head and tail.
 */
package printer.codec;

/**
 * Decodes printer status frames for page head/tail state.
 */
public final class PrinterStatusCodec {

    /**
     * Decodes page-head state from the printer status frame.
     */
    public static int decodePageHead(final byte buffer[]) {
        // Reads only indices 1 and 2: "00" is 0, "01" is 1 and "10" is 2. A null input, a length
        // other than 8, or "11" returns the default 1.
        if (buffer != null && buffer.length == 8) {
            if (buffer[1] == '0' && buffer[2] == '0')
                return 0;
            else if (buffer[1] == '0' && buffer[2] == '1')
                return 1;
            else if (buffer[1] == '1' && buffer[2] == '0')
                return 2;
        }
        return 1;
    }

    /**
     * Decodes page-tail state from the printer status frame.
     */
    public static int decodePageTail(final byte buffer[]) {
        // Reads only indices 6 and 7: "00" is 2, "01" is 1 and "10" is 0. Anything else returns 2.
        if (buffer != null && buffer.length == 8) {
            if (buffer[6] == '0' && buffer[7] == '0')
                return 2;
            else if (buffer[6] == '0' && buffer[7] == '1')
                return 1;
            else if (buffer[6] == '1' && buffer[7] == '0')
                return 0;
        }
        return 2;
    }

    /**
     * Example: pageLength 1, pageHead 2 and pageTail 0 give 0x01 followed by
     * '0','1','0','0','0','0','1','0'.
     */
    public static byte[] buildStatusPacket(final int pageLength, final int pageTail, final int pageHead) {
        final byte buffer[] = new byte[9];
        buffer[1] = '0';
        buffer[2] = '0';
        buffer[3] = '0';
        buffer[4] = '0';

        buffer[5] = '0';
        buffer[6] = '0';
        buffer[7] = '0';
        buffer[8] = '0';

        // Any other pageLength leaves byte 0 at zero and every digit at '0', and head and tail are
        // ignored.
        if (pageLength == 1) {
            buffer[0] = 0x01;
            /** PAGE HEAD */
            switch (pageHead) {
                case 1:
                    buffer[3] = '1';
                    break;
                case 2:
                    buffer[2] = '1';
                    break;
            }
            /** PAGE TAIL */
            switch (pageTail) {
                case 0:
                    buffer[7] = '1';
                    break;
                case 1:
                    buffer[8] = '1';
                    break;
            }
        }
        return buffer;
    }
}
