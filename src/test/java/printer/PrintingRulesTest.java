/*
 * Checks the exact bytes that the print libraries produce, with each test calling one encoder
 * directly on fixed input and comparing the output bytes, lengths or header fields. The
 * PacketQueue singleton is the only shared state, and its test clears it first. The helpers b and
 * hex build expected arrays and turn output into comparable text.
 */
package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.crypto.HighModeCipher;
import app.pos.printer.raster.CommandBuilder;
import app.threshold.BitmapThreshold;
import pos.printer.sdk.encoder.SymbolEncoder;
import printer.codec.CodePageMapper;
import ptc.sfa.new1.Classes.PersianShaper;
import queue.PacketQueue;

/**
 * The byte-level rules the print jobs rest on: code pages, packets, thresholds and rasters, symbols, and the
 * high-mode cipher stand-in.
 */
public class PrintingRulesTest {
    /**
     * Casts each int to a byte, keeping its low 8 bits, so that values from 0x80 to 0xFF can be
     * written unsigned.
     */
    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = (byte) v[i];
        }
        return r;
    }

    @Test
    public void codePagesUseThePlatformTableOrTheirOwn() {
        // The second argument picks the code page, and each expected array is the encoding of that
        // string in the page named in the trailing comment.
        assertArrayEquals(b(0x82), CodePageMapper.encode("é", 0));            // CP437
        assertArrayEquals(b(0xD3, 0xE1, 0xC7, 0xE3), CodePageMapper.encode("سلام", 40)); // windows-1256
        assertArrayEquals(b(0xE8), CodePageMapper.encode("č", 47));           // windows-1250
        assertArrayEquals(b(0xA1, 0xA2), CodePageMapper.encode("กข", 23));     // Thai table
        assertArrayEquals(b(0x80, 0xFF), CodePageMapper.encode("\u1780\u17FF", 42)); // Khmer table
        // Farsi: shaped glyph codes pass through, Persian digits go to 0x80..
        String shaped = PersianShaper.reshape("سلام ab");
        // In the output the Latin "ab" comes before the shaped Persian letters, and each Persian
        // digit becomes a single byte of 0x80 or above.
        assertArrayEquals(b(0x61, 0x62, 0x20, 0xF4, 0x20, 0xF2, 0xA8, 0x20, 0x81, 0x82),
                CodePageMapper.encode(shaped + " \u06F1\u06F2", 27));
    }

    @Test
    public void packetQueueCutsLongDataIntoPackets() {
        PacketQueue q = PacketQueue.getInstance();
        // The queue is a process-wide singleton, so packets left by earlier code would change both
        // size and takeAll.
        q.clear();
        // Twice PACKET_SIZE plus one byte makes two full packets and a one-byte remainder, which
        // is three packets, and takeAll joins them back to the full length.
        q.addChunked(new byte[PacketQueue.PACKET_SIZE * 2 + 1]);
        assertEquals(3, q.size());
        assertEquals(PacketQueue.PACKET_SIZE * 2 + 1, q.takeAll().length);
    }

    @Test
    public void thresholdAndRasterRows() {
        // The array is indexed px[x][y] with 10 columns and 2 rows. Column 0 and the bottom pixel
        // of column 9 stay 0, so in the raster those pixels are the set bits, filled from the high
        // bit: row 1 gives 0x80, then 0x40 for column 9.
        int[][] px = new int[10][2];
        for (int x = 1; x < 10; x++) {
            px[x][0] = 3000;
            px[x][1] = 3000;
        }
        px[9][1] = 0;
        assertEquals(1500, new BitmapThreshold().computeThreshold(px));
        CommandBuilder cb = new CommandBuilder();
        assertArrayEquals(b(0x80, 0x00, 0x80, 0x40), cb.convertRaster(px, 1500));
        assertEquals(2, cb.getWidthLow());
        assertEquals(2, cb.getHeightLow());
    }

    @Test
    public void barcodeQrAndMaxiCodeBytes() {
        assertArrayEquals(b(0x1D, 0x77, 3, 0x1D, 0x68, 80, 0x1D, 0x66, 0, 0x1D, 0x48, 2, 0x1D, 0x6B, 0x49, 3, '1', '2', '3'),
                SymbolEncoder.encodeBarcode("123".getBytes(), 0x49, 3, 80, 0, 2));
        byte[] qr = SymbolEncoder.encodeQrCode("hello".getBytes(), 4, 49, 0, 0);
        assertNotNull(qr);
        assertFalse(SymbolEncoder.hasEncodeError());
        // Byte 4 holds the bytes per row, and bytes 6 and 7 hold the row count, low byte first.
        // The array is an 8-byte header followed by bytesPerRow times rows of image bytes.
        int bytesPerRow = qr[4] & 0xFF;
        int rows = (qr[6] & 0xFF) + 256 * (qr[7] & 0xFF);
        assertArrayEquals(b(0x1D, 0x76, 0x30, 0), java.util.Arrays.copyOf(qr, 4));
        assertEquals(8 + bytesPerRow * rows, qr.length);
        byte[] maxi = SymbolEncoder.encodeMaxiCode("AB".getBytes(), 2);
        assertEquals("1D 28 6B 03 00 32 41 32 1D 28 6B 05 00 32 50 30 41 42 1D 28 6B 03 00 32 51 30", hex(maxi));
    }

    @Test
    public void highModeStandInRoundTrips() {
        // Checks only that decrypt undoes encrypt for the same key and constructor argument, not
        // what the ciphertext looks like.
        HighModeCipher c = new HighModeCipher(6);
        byte[] key = new byte[32];
        byte[] data = "card data".getBytes();
        assertArrayEquals(data, c.decrypt(key, c.encrypt(key, data)));
    }

    /**
     * Writes two uppercase hex digits per byte, separated by spaces and trimmed at the end, so the
     * MaxiCode string can be compared exactly.
     */
    private static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte x : data) {
            s.append(String.format("%02X ", x));
        }
        return s.toString().trim();
    }
}
