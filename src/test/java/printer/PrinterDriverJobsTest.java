/*
 * Robolectric tests with native graphics that run each printer driver job once and compare the
 * bytes it produces with fixed expected sequences. The jobs cover a 1-bit BMP file, a page-mode
 * image, framed Bluetooth output, a card-reader frame, a TCP facade, UnifiedPOS escapes, a CPCL
 * label and Persian shaping. Bluetooth output is captured by the PrinterSocketRecorder shadow, and
 * queued output by the PacketQueue singleton. Both are static, so each test clears them before
 * running. The TCP test instead reads the real bytes from a loopback ServerSocket.
 */
package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import device.printing.util.BitmapConverter;
import pos.printer.sdk.PosPrinter;
import app.pos.printer.ReceiptPrinter;
import printer.commands.LabelCommandBuilder;
import ptc.sfa.Tools.BitmapSaver;
import ptc.sfa.new1.Classes.PersianShaper;
import queue.PacketQueue;

/**
 * The driver jobs: the Woosim 1-bit BMP, page-mode image, framing, card-read cancel (EOT) and MSR frame; the Bixolon-style facade
 * over TCP; ReceiptPrinter's UnifiedPOS escapes; a CPCL label; Persian text shaped for the printer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(manifest = Config.NONE, sdk = 35, shadows = PrinterSocketRecorder.class)
public class PrinterDriverJobsTest {
    /**
     * Paints the left w/2 columns black and the rest white; integer division leaves the middle
     * column white when w is odd. For w=16 each packed row is eight black pixels, then eight
     * white.
     */
    private static Bitmap halfBlack(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w / 2; x++) {
                bmp.setPixel(x, y, Color.BLACK);
            }
        }
        return bmp;
    }

    @Test
    public void bitmapSaverWritesOneBitBmp() throws Exception {
        // The source is 100 pixels wide, yet the header checks below expect 384, so the saved file
        // always has the printer's full row width.
        File bmp = new BitmapSaver(RuntimeEnvironment.getApplication()).saveConverted(halfBlack(100, 20), "t", false);
        byte[] data = Files.readAllBytes(bmp.toPath());
        assertEquals('B', data[0]);
        assertEquals('M', data[1]);
        assertEquals(1, data[28]);                       // bits per pixel
        // Bytes 18 and 19 are the low 16 bits of the little-endian width field in the BMP info
        // header.
        assertEquals(384, (data[18] & 0xFF) | (data[19] & 0xFF) << 8);
        // 384 dots / 8 = 48 bytes, already a multiple of 4, so no padding bytes are added.
        int rowBytes = 48;                               // 384 dots, padded to 4 bytes
        // 62 is the 14-byte file header, plus the 40-byte info header, plus a two-entry 4-byte
        // palette. The height is read from bytes 22 and 23.
        assertEquals(62 + rowBytes * ((data[22] & 0xFF) | (data[23] & 0xFF) << 8), data.length);
        // first row: left half black (bit 0), right half white (bit 1)
        assertEquals(0x00, data[62] & 0xFF);
        // & binds tighter than |, so the low nibble is forced to ones and only the last four
        // pixels of byte 47 must be white.
        assertEquals(0xFF, data[62 + 47] & 0xF0 | 0x0F);
    }

    @Test
    public void woosimPageModeImage() {
        // Each 16-pixel row packs into two bytes with a set bit for black, so every row is FF 00.
        byte[] out = BitmapConverter.toPrinterBytes(0, 0, 0, 0, halfBlack(16, 3));
        // ESC W x y dx=16 dy=3, ESC X 4 2 3, rows FF 00 x3
        assertArrayEquals(new byte[]{0x1B, 'W', 0, 0, 0, 0, 16, 0, 3, 0, 0x1B, 'X', 0x34, 2, 3,
                (byte) 0xFF, 0, (byte) 0xFF, 0, (byte) 0xFF, 0}, out);
    }

    @Test
    public void woosimDriverFramesTextAndAsksStatus() throws Exception {
        // The shadowed adapter is enabled and the address is marked bonded, so connect can open
        // the recorded socket.
        android.bluetooth.BluetoothAdapter bt = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice d = bt.getRemoteDevice("00:11:22:33:44:77");
        org.robolectric.Shadows.shadowOf(d).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        org.robolectric.Shadows.shadowOf(bt).setEnabled(true);
        // The recorder is static and shared across tests, so it is cleared to hold only this
        // test's bytes.
        PrinterSocketRecorder.clear();
        codec.BluetoothPrinter woosim = new codec.BluetoothPrinter();
        // With true, the expected output begins with the 00 C0 51 C1 frame sent on connect.
        woosim.connect("00:11:22:33:44:77", true);
        woosim.appendText("US-ASCII", "Hi", 0x11, true);
        woosim.sendBuffer(true);
        woosim.cancelMsr();
        // the framed mode's 'Q' on connect; 00 C0 'D' '1' "0008" | GS ! 11 ESC E 1 "Hi" | XOR of even and odd
        // bytes | C1; then the framed EOT (the card read's cancel)
        assertEquals("00 C0 51 C1 00 C0 44 31 30 30 30 38 1D 21 11 1B 45 01 48 69 01 52 C1 "
                + "00 C0 44 31 30 30 30 31 04 04 00 C1", hex(PrinterSocketRecorder.received()));
        woosim.disconnect();
    }

    @Test
    public void woosimDriverFramesABufferOverFourDigitsInSeveralFrames() throws Exception {
        android.bluetooth.BluetoothAdapter bt = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice d = bt.getRemoteDevice("00:11:22:33:44:78");
        org.robolectric.Shadows.shadowOf(d).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        org.robolectric.Shadows.shadowOf(bt).setEnabled(true);
        PrinterSocketRecorder.clear();
        codec.BluetoothPrinter woosim = new codec.BluetoothPrinter();
        woosim.connect("00:11:22:33:44:78", true);
        byte[] image = new byte[10001];                  // e.g. a printed image's rows
        Arrays.fill(image, (byte) 'A');
        woosim.appendBytes(image, image.length);
        woosim.sendBuffer(true);
        byte[] out = PrinterSocketRecorder.received();
        // 'Q' frame (4 bytes), then 00 C0 'D' '1' "9999" data XOR XOR C1 and 00 C0 'D' '1' "0002" 'A' 'A' XOR XOR C1
        assertEquals(4 + 8 + 9999 + 3 + 8 + 2 + 3, out.length);
        // Offset 4 skips the 'Q' frame; the nine bytes are the first frame's header plus its first
        // data byte.
        assertEquals("00 C0 44 31 39 39 39 39 41", hex(Arrays.copyOfRange(out, 4, 13)));
        // 9999 'A's hold 5000 at even and 4999 at odd indices. The XORs are therefore 00 and 41,
        // while the two-byte frame gives 41 41.
        assertEquals("41 00 41 C1 00 C0 44 31 30 30 30 32 41 41 41 41 C1",
                hex(Arrays.copyOfRange(out, 4 + 8 + 9998, out.length)));
        woosim.disconnect();
    }

    @Test
    public void woosimMsrFrameIsParsed() {
        // STX 'B' "11" FS, track 2 (37 bytes), FS, ETX CR LF
        byte[] frame = new byte[5 + 37 + 1 + 3];
        // The frame is 46 bytes: a 5-byte header ending in FS, 37 track bytes, a closing FS, then
        // ETX CR LF.
        frame[0] = 0x02;
        frame[1] = 'B';
        frame[2] = '1';
        frame[3] = '1';
        frame[4] = 0x1C;
        for (int i = 0; i < 37; i++) {
            frame[5 + i] = (byte) ('0' + i % 10);
        }
        frame[42] = 0x1C;
        frame[43] = 0x03;
        frame[44] = 0x0D;
        frame[45] = 0x0A;
        byte[] payload = new byte[300];
        // extractPayload returns only the 37 bytes between the two FS separators and copies them
        // into the oversized buffer.
        assertEquals(37, new codec.BluetoothPrinter().extractPayload(frame, payload));
        assertEquals("0123456789", new String(payload, 0, 10));
    }

    @Test
    public void posPrinterSendsEscPosOverTcp() throws Exception {
        // Port 0 takes any free loopback port. The backlog of 1 holds the driver's connection
        // until accept runs.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            PosPrinter printer = new PosPrinter(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), null);
            printer.connect5("127.0.0.1", server.getLocalPort(), 3000);
            Socket s = server.accept();
            printer.setStandardMode2();
            printer.setSingleByteFont2(17);                                  // ESC t 17: code page 866
            printer.printText2("Hi Ж", PosPrinter.ALIGN_CENTER, PosPrinter.TEXT_ATTRIBUTE_16, 0, false);
            printer.print1dBarcode2("123", PosPrinter.BARCODE_TYPE_73, 3, 80, 0, 2, false);
            printer.printQrCode2("hello", PosPrinter.ALIGN_LEFT, 4, 49, false);
            printer.printBitmap2(halfBlack(16, 2), PosPrinter.ALIGN_LEFT, PosPrinter.ORIGINAL_SIZE, 128, false);
            printer.cutPaper2(false);
            // Runs whatever the driver queued on the main looper, such as messages to the handler,
            // before the socket is read.
            ShadowLooper.idleMainLooper();
            s.setSoTimeout(3000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            // The driver keeps the socket open, so reading stops at end of stream, after 3
            // seconds, or once the cut command arrives.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                int n = in.read(buf);
                if (n <= 0) {
                    break;
                }
                got.write(buf, 0, n);
                String hex = hex(got.toByteArray());
                if (hex.endsWith("1D 56 42 00")) {
                    break;
                }
            }
            String hex = hex(got.toByteArray());
            assertTrue(hex, hex.startsWith("1B 53"));                       // ESC S
            assertTrue(hex, hex.contains("1B 61 01"));                       // centred
            assertTrue(hex, hex.contains("1B 45 01"));                       // bold
            assertTrue(hex, hex.contains("1B 74 11"));                       // ESC t 17
            assertTrue(hex, hex.contains("1D 21 00 48 69 20 86"));           // size, "Hi Ж" in CP866
            assertTrue(hex, hex.contains("1D 6B 49 03 31 32 33"));           // GS k CODE128 "123"
            assertTrue(hex, hex.contains("1B 61 00 1D 76 30 00"));           // QR as raster image
            // GS v 0 with 02 00 bytes per row and 02 00 rows, then FF 00 for each row of
            // halfBlack(16, 2).
            assertTrue(hex, hex.contains("1D 76 30 00 02 00 02 00 FF 00 FF 00")); // 16x2 image
            assertTrue(hex, hex.endsWith("1D 56 42 00"));                    // cut
            s.close();
            printer.shutDown2();
        }
    }

    @Test
    public void persianTextIsShapedForThePrinter() {
        // In the expected string the Latin word "ab" comes first, and the Persian word follows as
        // single-byte codes.
        assertEquals("ab \u00F4 \u00F2\u00A8", PersianShaper.reshape("سلام ab"));
    }

    @Test
    public void unifiedPosEscapesBecomeEscPos() throws Exception {
        // The queue is a shared singleton, and takeAll drains everything it holds, so it is
        // cleared first.
        PacketQueue.getInstance().clear();
        // ESC|bC turns bold on, ESC|N returns to normal and ESC|cA centres. Each must map to its
        // ESC E or ESC a form.
        new ReceiptPrinter().printText(2, "\u001b|bCBold\u001b|N plain \u001b|cAcenter\n");
        byte[] out = PacketQueue.getInstance().takeAll();
        String hex = hex(out);
        assertTrue(hex, hex.startsWith("1B 45 01 42 6F 6C 64"));           // ESC E 1 "Bold"
        assertTrue(hex, hex.contains("1B 61 01 63 65 6E 74 65 72"));        // ESC a 1 "center"
    }

    @Test
    public void cpclLabelHeaderAndPrint() {
        LabelCommandBuilder label = new LabelCommandBuilder();
        label.writeLabelHeader(0, 200, 200, 400, 1);
        label.print();
        String text = label.getBuffer().toString();
        // The five header arguments appear in call order after "!".
        assertTrue(text, text.startsWith("! 0 200 200 400 1"));
        assertTrue(text, text.contains("PRINT"));
    }

    /**
     * %02X on a Byte prints negative values unsigned, so (byte) 0xC0 becomes "C0". The final trim
     * drops the trailing space.
     */
    private static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte x : data) {
            s.append(String.format("%02X ", x));
        }
        return s.toString().trim();
    }
}
