/*
 * Turns text with embedded ESC| formatting codes (ESC being 0x1B), barcodes and images into
 * encoder command bytes and appends them to a PacketQueue with addChunked. Text flows from
 * writeText to parseEscape, which tries the 3-, 4-, 5- and 6-character code tables in turn and
 * then queues any text after the matched code. Barcode data of one type is first split at "{C"
 * markers by encodeSegments and encodeText, which pass the inSegment flag from piece to piece.
 * Images become a gray matrix and threshold in BitmapThreshold, are rasterised by CommandBuilder
 * and are wrapped by the encoder. Setting methods clamp or map their arguments before queuing the
 * matching command.
 */
package app.pos.printer;

import printer.commands.EscPosCommands;
import queue.PacketQueue;
import app.pos.printer.raster.CommandBuilder;
import app.threshold.BitmapThreshold;
import g.b_2;

import java.io.IOException;

public class ReceiptPrinter {
    /**
     * Carries state from one encodeText call to the next within encodeSegments: it is false only
     * right after a piece ending in '{', which makes the following "{C" piece go out unpacked.
     */
    private boolean inSegment;
    private int fontWidth;
    private int fontSize;
    /**
     * Set by setFontOptions only for keys 0x0B and 0x1E; otherwise it keeps its previous value,
     * initially 0.
     */
    private int lineSpacing;
    private EscPosCommands encoder;
    private final char escapeChar = (char) 0x1B;
    private PacketQueue output;
    private CommandBuilder commandBuilder;
    private BitmapThreshold converter;
    public final String fontNames = "font A,font B";

    public ReceiptPrinter() {
        encoder = new EscPosCommands();
        // Every command in this class is appended to this queue with addChunked; nothing here
        // writes to a device directly.
        output = PacketQueue.getInstance();
        commandBuilder = new CommandBuilder();
        converter = new BitmapThreshold();
    }

    // Handles one escape sequence (ESC | ...) and the text that follows it
    private void parseEscape(String data) throws b_2 {
        int length = data.length();
        String str;
        int chunkIndex = -1;

        // Shorter than the 3-character reset code, so nothing can match and the piece goes out as
        // raw bytes, ESC included.
        if (length < 3) {
            output.addChunked(data.getBytes());
        } else {
            // Tables are tried shortest first, each returning the count of characters it consumed
            // or -1, and a longer table runs only if the shorter ones missed; for "ESC|12lF" the
            // 3-, 4- and 5-character checks miss and parseEscape6 returns 6.
            if ((chunkIndex = parseResetCommand(data)) < 0) {
                if (length >= 4) {
                    chunkIndex = parseEscape4(data);
                }
            }

            if (chunkIndex < 0) {
                if (length >= 5) {
                    chunkIndex = parseEscape5(data);
                }
            }

            if (chunkIndex < 0) {
                if (length >= 6) {
                    chunkIndex = parseEscape6(data);
                }
            }

            // No table matched, so the whole piece, ESC and '|' included, is queued as text.
            if (chunkIndex < 0) {
                output.addChunked(data.getBytes());
            } else {
                // Text after the code is queued, then print mode and reverse are reset to 0; a
                // code with nothing after it leaves both as they were.
                if (length > chunkIndex) {
                    str = data.substring(chunkIndex, length);
                    output.addChunked(str.getBytes());
                    output.addChunked(encoder.setPrintMode(0));
                    output.addChunked(encoder.setReverse(0));
                }
            }
        }
    }

    /**
     * Matches 5-character codes, queues the command and returns 5, or returns -1 having queued
     * nothing. For the hC, vC, fT, lF and uF forms the character at index 2 must be a digit, or
     * Integer.parseInt throws NumberFormatException.
     */
    private int parseEscape5(String data) {
        int result = -1;
        String code = data.substring(0, 5);

        if (code.equals("\u001B|!bC")) {
            output.addChunked(encoder.setBold(0));
        } else if (code.equals("\u001B|1uC")) {
            output.addChunked(encoder.setUnderline(1));
        } else if (code.equals("\u001B|2uC")) {
            output.addChunked(encoder.setUnderline(2));
        } else if (code.equals("\u001B|!uC") || code.equals("\u001B|0uC")) {
            output.addChunked(encoder.setUnderline(0));
        } else if (code.charAt(4) == 'B') {
            output.addChunked(encoder.printBitmapMode(0));
        } else if (code.equals("\u001B|rvC")) {
            output.addChunked(encoder.setReverse(1));
        } else if (code.substring(3, 5).equals("hC")) {
            // An 'h' digit d from 2 to 8 becomes (d - 1) * 16, so "ESC|3hC" sends setCharSize(32);
            // 0, 1 and 9 send 0.
            result = Integer.parseInt(code.substring(2, 3));

            switch (result) {
                case 2:
                    result = 16;
                    break;
                case 3:
                    result = 32;
                    break;
                case 4:
                    result = 48;
                    break;
                case 5:
                    result = 64;
                    break;
                case 6:
                    result = 80;
                    break;
                case 7:
                    result = 96;
                    break;
                case 8:
                    result = 112;
                    break;
                default:
                    result = 0;
                    break;
            }

            output.addChunked(encoder.setCharSize(result));
        } else if (code.substring(3, 5).equals("vC")) {
            result = Integer.parseInt(code.substring(2, 3));

            // A 'v' digit d from 1 to 8 becomes d - 1, so "ESC|3vC" sends setCharSize(2); 0 and 9
            // send 0.
            if (result >= 1 && result <= 8) {
                result -= 1;
            } else {
                result = 0;
            }

            output.addChunked(encoder.setCharSize(result));
        } else if (code.substring(3, 5).equals("fT")) {
            // Only digit 2 selects font 1; "ESC|3fT" gives 3 - 1 = 2, which is not 1, so font 0 is
            // sent.
            result = Integer.parseInt(code.substring(2, 3)) - 1;
            result = result == 1 ? result : 0;
            output.addChunked(encoder.setFont(result));
        } else if (code.substring(3, 5).equals("fP")) {
            // The digit is ignored here and one line is fed.
            output.addChunked(encoder.feedLines(1));
        } else if (code.substring(3, 5).equals("lF")) {
            // Single-digit counts 0 to 9 only; two-digit counts such as "ESC|12lF" reach
            // parseEscape6.
            result = Integer.parseInt(code.substring(2, 3));
            output.addChunked(encoder.feedLines(result));
        } else if (code.substring(3, 5).equals("uF")) {
            result = Integer.parseInt(code.substring(2, 3));
            output.addChunked(encoder.feedDots(result));
        } else {
            return result;
        }

        return 5;
    }

    /**
     * Matches 4-character codes: 1C to 4C map to setCharSize 0, 16, 1 and 17, lA, cA and rA to
     * justification 0, 1 and 2, plus underline, bold and any code ending in 'B'; returns 4 on a
     * match, -1 otherwise.
     */
    private int parseEscape4(String _data) {
        String code = _data.substring(0, 4);

        if (code.equals("\u001B|1C")) {
            output.addChunked(encoder.setCharSize(0));
        } else if (code.equals("\u001B|2C")) {
            output.addChunked(encoder.setCharSize(16));
        } else if (code.equals("\u001B|3C")) {
            output.addChunked(encoder.setCharSize(1));
        } else if (code.equals("\u001B|4C")) {
            output.addChunked(encoder.setCharSize(17));
        } else if (code.equals("\u001B|rA")) {
            output.addChunked(encoder.setJustification(2));
        } else if (code.equals("\u001B|cA")) {
            output.addChunked(encoder.setJustification(1));
        } else if (code.equals("\u001B|lA")) {
            output.addChunked(encoder.setJustification(0));
        } else if (code.equals("\u001B|uC")) {
            output.addChunked(encoder.setUnderline(1));
        } else if (code.equals("\u001B|bC")) {
            output.addChunked(encoder.setBold(1));
        } else if (code.charAt(3) == 'B') {
            output.addChunked(encoder.printBitmapMode(0));
        } else {
            return -1;
        }
        return 4;
    }

    /**
     * Matches 6-character codes ending in fP, lF or uF with a two-character count at indexes 2 and
     * 3, e.g. "ESC|12uF" feeds 12 dots, plus the reverse-off code; returns 6 or -1, and the count
     * must parse as an int.
     */
    private int parseEscape6(String _data) {
        int value;
        String code = _data.substring(0, 6);

        if (code.substring(4, 6).equals("fP")) {
            output.addChunked(encoder.feedLines(1));
        } else if (code.substring(4, 6).equals("lF")) {
            value = Integer.parseInt(code.substring(2, 4));
            output.addChunked(encoder.feedLines(value));
        } else if (code.substring(4, 6).equals("uF")) {
            value = Integer.parseInt(code.substring(2, 4));
            output.addChunked(encoder.feedDots(value));
        } else if (code.equals("\u001B|!rvC")) {
            output.addChunked(encoder.setReverse(0));
        } else {
            return -1;
        }
        return 6;
    }

    /**
     * Expects at least 3 characters; "ESC|N" resets print mode, reverse, justification and font to
     * 0 and returns 3, anything else returns -1 and queues nothing.
     */
    private int parseResetCommand(String _data) {
        int result = -1;
        String code = _data.substring(0, 3);

        if (code.equals("\u001B|N")) {
            output.addChunked(encoder.setPrintMode(0));
            output.addChunked(encoder.setReverse(0));
            output.addChunked(encoder.setJustification(0));
            output.addChunked(encoder.setFont(0));
            result = 3;
        }
        return result;
    }
    /**
     * Splits the text before each "{C" found after its first character, encodes each piece with
     * encodeText and joins the bytes, so "ab{C12" becomes "ab" followed by '{','C',12. The search
     * starts one past the current start so the "{C" opening a piece is not found again, and
     * inSegment is set true first so state from an earlier call is not reused.
     */
    private byte[] encodeSegments(String innerText) {
        // Sized at the character count: a packed piece of "{C" plus n digits yields 2 + ceil(n /
        // 2) bytes, never more than its own length.
        byte[] buffer = new byte[innerText.length()];
        int offset = 0;
        int textLen = innerText.length();
        inSegment = true;
        int nextSegmentIdx = 0;
        int currentIdx = 0;
        byte[] encoded = null;

        //encode everything separately then recombine
        do {
            currentIdx = nextSegmentIdx;
            nextSegmentIdx = innerText.indexOf("{C", nextSegmentIdx + 1);

            if (nextSegmentIdx < 0) {
                encoded = encodeText(innerText.substring(currentIdx, textLen));
                System.arraycopy(encoded, 0, buffer, offset, encoded.length);
                break;
            }

            if (nextSegmentIdx > 0) {
                encoded = encodeText(innerText.substring(currentIdx, nextSegmentIdx));
                System.arraycopy(encoded, 0, buffer, offset, encoded.length);
                offset += encoded.length;

            }
        } while (true);

        // The last piece is copied at offset without advancing it, so the used length is offset
        // plus that piece's length.
        byte[] result = new byte[offset + encoded.length];
        System.arraycopy(buffer, 0, result, 0, result.length);
        return result;
    }

    /**
     * Queues any text before the first ESC| unchanged, then passes parseEscape each span running
     * from one ESC| to the next or to the end, so "hi" ESC|bC "bold" ESC|N queues "hi", then
     * "ESC|bCbold", then "ESC|N".
     */
    private void writeText(String data) throws b_2 {
        int startIdx = 0;
        int nextIdx = -1;
        int position = 0;
        String result = null;
        int totalLen = data.length();

        position = data.indexOf("\u001B|", startIdx);

        if (position >= 0) {
            if (position > 0) {
                output.addChunked(data.substring(0, position).getBytes());
            }
            while (true) {
                startIdx = position;
                // Searching from one past the current ESC keeps a span from ending at its own
                // start.
                nextIdx = data.indexOf("\u001B|", startIdx + 1);

                if (nextIdx < 0) {
                    result = data.substring(startIdx, totalLen);
                    parseEscape(result);
                    break;
                } else {
                    result = data.substring(startIdx, nextIdx);
                    parseEscape(result);
                }

                position = nextIdx;
            }
        } else {
            output.addChunked(data.getBytes());
        }
    }

    /**
     * Queues text with embedded ESC| codes through writeText.
     */
    public void printText(int printer, String data) throws b_2 {
        writeText(data);
    }

    public int getFontWidth() {
        return this.fontWidth;
    }

    /**
     * Keeps the leading "{C" and packs the rest two characters per byte with Byte.parseByte, which
     * reads decimal, so "{C0102" becomes '{','C',1,2 and the odd-length "{C123" becomes
     * '{','C',12,3; a pair that is not a decimal number from -128 to 127 throws
     * NumberFormatException.
     */
    private byte[] hexToBytes(String s) {
        int remainder = s.length() % 2 > 0 ? 1 : 0;
        // Two plus the rounded-up half of the characters after "{C": length 5 gives 1 + 1 + 2 = 4.
        int len = (s.length() - 2) / 2 + (s.length() - 2) % 2 + 2;
        byte[] result = new byte[len];
        len = result.length;
        result[0] = (byte) '{';
        result[1] = (byte) 'C';

        for (int i = 2, strIdx = 2; i < len; i++, strIdx += 2) {
            if (i == len - 1 && remainder != 0) {
                result[i] = Byte.parseByte(s.substring(strIdx, strIdx + 1));
            } else {
                result[i] = Byte.parseByte(s.substring(strIdx, strIdx + 2));
            }
        }

        return result;
    }

    /**
     * Barcode settings are queued ahead of the barcode command: height from darkness (1 to 255),
     * width from fontWidth (2 to 6), justification from printMode and HRI position from charset.
     */
    public void printBarcode(int printer, String data, int encoding, int darkness, int fontWidth, int printMode, int charset) throws b_2 {
        byte mode = mapCharCode(encoding);
        byte[] bytes = null;

        // Type code 0x49, from encoding 110, is the only one whose data is split and packed at
        // "{C" markers; the length passed on is the packed byte count, not the character count.
        if (mode == 0x49) {
            bytes = encodeSegments(data);
        } else {
            bytes = data.getBytes();
        }

        int length = bytes.length;
        setDarkness(darkness);
        setCharWidth(fontWidth, length);
        setPrintMode(printMode);
        setCharset(charset);

        byte[] toSend = encoder.buildBarcodeCommand(mode, length, bytes);
        output.addChunked(toSend);
    }

    /**
     * Queues a paper status request with argument 7; no reply is read here.
     */
    public void sendCommand7() {
        output.addChunked(encoder.requestPaperStatus(7));
    }

    /**
     * Returns 0 after queuing a raster image, or -1 when the file does not decode. The threshold
     * is read after fileToMatrix because that call stores it in converter, and the size getters
     * are read after convertRaster.
     */
    public int printImageFile(int printer, String filenameOrURI, int mode, int justification) throws b_2, IOException {
        int result = -1;

        int[][] pixels = converter.fileToMatrix(filenameOrURI);
        byte[] bytes;
        if (pixels != null) {
            int threshold = converter.getThreshold();
            bytes = commandBuilder.convertRaster(pixels, threshold);
            int widthLow = commandBuilder.getWidthLow();
            int widthHigh = commandBuilder.getWidthHigh();
            int heightLow = commandBuilder.getHeightLow();
            int heightHigh = commandBuilder.getHeightHigh();

            // Justification is queued before the image command.
            setPrintMode(justification);
            byte[] toSend = encoder.buildRasterBitmap(0, widthLow, widthHigh, heightLow, heightHigh, bytes);
            output.addChunked(toSend);
            result = 0;
        }

        return result;
    }

    /**
     * Always sets width 1 and size 2; key 0x0B gives line spacing 0x20 and 0x1E gives 0x30, while
     * any other key leaves lineSpacing unchanged.
     */
    public void setFontOptions(int key) {
        fontWidth = 1;
        fontSize = 2;
        switch (key) {
            case 0x0B:
                lineSpacing = 0x20;
                break;
            case 0x1E:
                lineSpacing = 0x30;
                break;
            default:
        }
    }

    /**
     * Clamps level to 1..255, e.g. 300 becomes 255 and 0 becomes 1, queues it as the barcode
     * height and returns the clamped value.
     */
    public int setDarkness(int level) throws b_2 {
        int result = level;
        if (result > 0xFF) {
            result = 0xFF;
        } else if (result < 0x01) {
            result = 0x01;
        }
        output.addChunked(encoder.setBarcodeHeight(result));

        return result;
    }

    /**
     * Queues a paper status request with argument 5; no reply is read here.
     */
    public void sendCommand5() {
        output.addChunked(encoder.requestPaperStatus(5));
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    /**
     * Maps type ids 101 to 110 onto code bytes 0x41 to 0x49, not in order (103 gives 0x44, 104
     * gives 0x43, 108 gives 0x45); id 105 and any unknown id give 0.
     */
    public byte mapCharCode(int id) {
        int result = 0;
        switch (id) {
            case 101:
                result = 0x41;
                break;
            case 102:
                result = 0x42;
                break;
            case 103:
                result = 0x44;
                break;
            case 104:
                result = 0x43;
                break;
            case 106:
                result = 0x46;
                break;
            case 107:
                result = 0x47;
                break;
            case 108:
                result = 0x45;
                break;
            case 109:
                result = 0x48;
                break;
            case 110:
                result = 0x49;
                break;
            default:
                ;
        }
        return (byte) result;
    }

    /**
     * Like printImageFile but for a caller-supplied gray matrix indexed [x][y], whose threshold is
     * computed here as the midpoint of its lowest and highest value; returns -1 only for a null
     * matrix.
     */
    public int printImageMatrix(int printer, int[][] imageArray, int fullBleed, int justification) throws b_2, IOException {
        byte[] bytes;
        int result = -1;
        if (imageArray != null) {
            int threshold = converter.computeThreshold(imageArray);
            bytes = commandBuilder.convertRaster(imageArray, threshold);
            int widthLow = commandBuilder.getWidthLow();
            int widthHigh = commandBuilder.getWidthHigh();
            int heightLow = commandBuilder.getHeightLow();
            int heightHigh = commandBuilder.getHeightHigh();

            setPrintMode(justification);
            byte[] toSend = encoder.buildRasterBitmap(0, widthLow, widthHigh, heightLow, heightHigh, bytes);
            output.addChunked(toSend);
            result = 0;
        }

        return result;
    }

    /**
     * Reports ready without querying the device.
     */
    public boolean isReady() {
        return true;
    }

    /**
     * Maps -11, -12 and -13 to HRI position 0, 1 and 2; any other value queues 0. Returns the
     * value sent.
     */
    public int setCharset(int charset) {
        int result = 0;
        switch (charset) {
            case -11:
                result = 0;
                break;
            case -12:
                result = 0x01;
                break;
            case -13:
                result = 0x02;
                break;
            default:
        }

        output.addChunked(encoder.setHriPosition(result));

        return result;
    }


    /**
     * Queues the bytes returned by encoder.getHeaderBytes().
     */
    public void printLineFeed() {
        output.addChunked(encoder.getHeaderBytes());
    }

    /**
     * Unlike the raster methods, uses convertBitmap and the download-bitmap command and queues no
     * justification; returns 0, or -1 if the file does not decode.
     */
    public int printBitmapFile(int printer, int bitmapId, String filenameOrURI, int alignment, int x) throws IOException {
        int status = -1;
        int[][] pixels = converter.fileToMatrix(filenameOrURI);
        byte[] imageBytes;
        if (pixels != null) {
            int threshold = converter.getThreshold();
            imageBytes = commandBuilder.convertBitmap(pixels, threshold);
            int widthLow = commandBuilder.getWidth();
            int heightLow = commandBuilder.getHeight();

            byte[] toSend = encoder.buildDownloadBitmap(widthLow, heightLow, imageBytes);
            output.addChunked(toSend);
            status = 0;
        }

        return status;
    }

    /**
     * Clamps size to 2..6, e.g. 9 becomes 6, queues it as the barcode width and returns 0.
     */
    public int setCharWidth(int size, int mode) {
        int result = size;

        if (result < 0x02) {
            result = 0x02;
        } else if (result > 0x06) {
            result = 0x06;
        }

        output.addChunked(encoder.setBarcodeWidth(result));

        return 0;
    }

    /**
     * Values -2 and -3 become justification 1 and 2, the same values "ESC|cA" and "ESC|rA" send;
     * anything else becomes 0, as for "ESC|lA". Returns the value sent.
     */
    public int setPrintMode(int alignment) throws b_2 {
        int buffer = 0;
        switch (alignment) {
            case -2:
                buffer = 1;
                break;
            case -3:
                buffer = 2;
                break;
            default:
        }
        output.addChunked(encoder.setJustification(buffer));

        return buffer;
    }

    // Segments starting with "{C" are packed into bytes while inside a segment
    private byte[] encodeText(String text) {
        byte[] result;
        // Text needs at least 2 characters or substring throws; pieces not starting with "{C" go
        // out as plain bytes.
        if (!text.substring(0, 2).equals("{C")) {
            result = text.getBytes();
        } else {
            // While packing, only the part before the next '{' is packed and from that brace on
            // the text is copied raw, so "{C12{x" gives '{','C',12 then "{x".
            int idx = text.indexOf("{", 2);
            if (inSegment) {
                if (idx > 0) {
                    byte[] literal = hexToBytes(text.substring(0, idx));

                    byte[] raw = text.substring(idx, text.length()).getBytes();
                    result = new byte[literal.length + raw.length];

                    System.arraycopy(literal, 0, result, 0, literal.length);
                    System.arraycopy(raw, 0, result, literal.length, raw.length);
                } else {
                    result = hexToBytes(text);
                }
            } else {
                result = text.getBytes();
            }
        }
        // A piece ending in '{' turns packing off for the next piece only, so in "ab{{C12" the
        // "{C12" piece is sent as its characters.
        char lastChar = text.charAt(text.length() - 1);
        if (lastChar == '{') {
            inSegment = false;
        } else {
            inSegment = true;
        }

        return result;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    /**
     * Queues encoder.selectKanjiFont(size); the ESC| underline codes in parseEscape4 and
     * parseEscape5 go through encoder.setUnderline instead.
     */
    public void setUnderline(int size) {
        output.addChunked(encoder.selectKanjiFont(size));
    }
}
