/*
 * Validates a framed byte buffer and splits its data into up to three fixed-size parts, chosen by
 * the letter after the start byte. parseFrame checks the header and terminator, allocates the
 * parts that the letter calls for and nulls the others. It fills each part with copyFrameSegment,
 * which returns the offset where the next part begins. The parts stay in instance fields, so
 * getParts reflects the most recent accepted frame. frameTypeIndex is a separate lookup from a
 * 4-byte pattern to a letter.
 */
package printer.codec;

import printer.driver.sdk.common.ByteSearch;

import java.util.Arrays;

/**
 * Parses FS-separated page frames into up to three parts.
 */
public final class PageFrameParser {
    /**
     * Four-character ASCII '0'/'1' patterns that frameTypeIndex maps to the letters 'A' to 'G'.
     */
    private static final byte[] frameTypeA = {'1', '0', '0', '0'};
    private static final byte[] frameTypeB = {'0', '1', '0', '0'};
    private static final byte[] frameTypeC = {'1', '1', '0', '0'};
    private static final byte[] frameTypeD = {'0', '0', '1', '0'};
    private static final byte[] frameTypeE = {'1', '0', '1', '0'};
    private static final byte[] frameTypeF = {'0', '1', '1', '0'};
    private static final byte[] frameTypeG = {'1', '1', '1', '0'};

    /**
     * Sizes of partA, partB and partC in that order; any data in a frame beyond a part's size is
     * not stored.
     */
    private static final int frameLength1 = 76; /** 76 bytes */
    private static final int frameLength2 = 37;
    private static final int frameLength3 = 104;

    /**
     * Returns the letter's char code, so 'A' is 65. A null input, a length other than 4, or an
     * unknown pattern gives 'H'.
     */
    public int frameTypeIndex(final byte[] data) {
        if (Arrays.equals(data, frameTypeA)) {
            return 'A';
        } else if (Arrays.equals(data, frameTypeB)) {
            return 'B';
        } else if (Arrays.equals(data, frameTypeC)) {
            return 'C';
        } else if (Arrays.equals(data, frameTypeD)) {
            return 'D';
        } else if (Arrays.equals(data, frameTypeE)) {
            return 'E';
        } else if (Arrays.equals(data, frameTypeF)) {
            return 'F';
        } else if (Arrays.equals(data, frameTypeG)) {
            return 'G';
        } else {
            return 'H';
        }
    }

    /**
     * Filled by the last accepted frame; a part that the frame's letter does not include is null.
     */
    private byte partA[];
    private byte partB[];
    private byte partC[];

    /**
     * Returns false without touching the parts when the header or terminator check fails, so
     * earlier results survive a rejected buffer.
     */
    public boolean parseFrame(final byte[] buffer) {
        final int length = buffer.length;

        // The expected frame is STX 0x02, a letter 'A' to 'F', "11", FS 0x1C and the data, ending
        // in ETX CR LF. A valid header with ETX CR LF anywhere after index 0 is also accepted.
        if (length > 8 && buffer[0] == (byte) 0x02 && buffer[1] >= (byte) 0x41 && buffer[1] <= (byte) 0x46 && buffer[2] == (byte) 0x31 && buffer[3] == (byte) 0x31
                && buffer[4] == 0x1C && ((buffer[length - 3] == 0x03 && buffer[length - 2] == 0x0D && buffer[length - 1] == 0x0A)
                || ByteSearch.indexOf(buffer, new byte[]{(byte) 0x03, (byte) 0x0D, (byte) 0x0A}) > 0)) {
            int offSet = 0;
            switch (buffer[1]) {
                case 0x41: {
                    // Single-part frames start their data at index 5, right after the FS at index
                    // 4.
                    this.partA = new byte[frameLength1];
                    this.partB = null;
                    this.partC = null;
                    offSet = 0;
                    offSet += 5;
                    this.copyFrameSegment(this.partA, buffer, offSet, false);
                    break;
                }
                case 0x42:
                    this.partA = null;
                    this.partB = new byte[frameLength2];
                    this.partC = null;
                    offSet = 0;
                    offSet += 5;
                    this.copyFrameSegment(this.partB, buffer, offSet, false);
                    break;
                case 0x44:
                    this.partA = null;
                    this.partB = null;
                    this.partC = new byte[frameLength3];
                    offSet = 0;
                    offSet += 5;
                    this.copyFrameSegment(this.partC, buffer, offSet, false);
                    break;
                case 0x43:
                    this.partA = new byte[frameLength1];
                    this.partB = new byte[frameLength2];
                    this.partC = null;
                    offSet = 0;
                    // Multi-part frames start at index 6, so byte 5 is not copied. Each part
                    // except the last ends at the next FS, and the returned offset is where the
                    // following part starts.
                    offSet += 6;
                    offSet = this.copyFrameSegment(this.partA, buffer, offSet, true);
                    this.copyFrameSegment(this.partB, buffer, offSet, false);
                    break;
                case 0x45: {
                    this.partA = null;
                    this.partB = new byte[frameLength2];
                    this.partC = new byte[frameLength3];
                    offSet = 0;
                    offSet += 6;

                    offSet = this.copyFrameSegment(this.partB, buffer, offSet, true);
                    this.copyFrameSegment(this.partC, buffer, offSet, false);
                    break;
                }
                case 0x46: {
                    this.partA = new byte[frameLength1];
                    this.partB = new byte[frameLength2];
                    this.partC = new byte[frameLength3];
                    offSet = 0;
                    offSet += 6;

                    offSet = this.copyFrameSegment(this.partA, buffer, offSet, true);
                    offSet = this.copyFrameSegment(this.partB, buffer, offSet, true);
                    this.copyFrameSegment(this.partC, buffer, offSet, false);
                    break;
                }
            }
            // Every letter from 'A' to 'F' that passes the header check has a case, so an accepted
            // frame always assigns all three fields.
            return true;
        }
        return false;
    }

    /**
     * Copies bytes from offSet into data and returns where scanning stopped. Any slots not reached
     * keep Java's default zero.
     */
    private int copyFrameSegment(final byte data[], final byte buffer[], final int offSet, boolean fsQualifier) {
        int adjustedOffset = offSet;
        // FS mode scans to the next 0x1C or to the end of the buffer, storing only the first
        // data.length bytes. Example: offset 6 with an FS at 50 fills 44 bytes of the part and
        // returns 51.
        if (fsQualifier) {
            for (int i = adjustedOffset; i < buffer.length && buffer[i] != 0x1C; i++, adjustedOffset++) {
                if (i - offSet < data.length) {
                    data[i - offSet] = buffer[i];
                }
            }
            // The returned offset points past the FS, so the next part starts on its first data
            // byte.
            adjustedOffset++; /** Exclude FS */

        } else {
            // End mode stops when data is full, at ETX CR LF, or when fewer than three bytes
            // remain, so the three-byte look-ahead never indexes past the buffer.
            for (int i = adjustedOffset; i - offSet < data.length && i + 2 < buffer.length && !(buffer[i] == 0x03 && buffer[i + 1] == 0x0D && buffer[i + 2] == 0x0A); i++, adjustedOffset++) {
                data[i - offSet] = buffer[i];
            }
        }
        // In end mode this is unused by parseFrame, since the last part needs no following offset.
        return adjustedOffset;
    }

    /**
     * The outer array is new on each call, but the part arrays are the parser's own fields, not
     * copies.
     */
    public byte[][] getParts() {
        return new byte[][]{this.partA, this.partB, this.partC};
    }

}
