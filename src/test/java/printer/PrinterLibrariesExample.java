package printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import app.pos.printer.ReceiptPrinter;
import codec.BluetoothPrinter;
import pos.printer.sdk.PosPrinter;
import printer.commands.LabelCommandBuilder;
import ptc.sfa.new1.Classes.PersianShaper;
import queue.PacketQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example (not a test) of the printer libraries that no screen calls, used as a caller would, each printing
 * what it produces. Run: mvn -q -B -o test -Dtest=PrinterLibrariesExample (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, sdk = 35, shadows = PrinterSocketRecorder.class)
public class PrinterLibrariesExample {
    @Test
    public void printEachLibrary() throws Exception {
        // PosPrinter over TCP, to a listener opened here on 127.0.0.1
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PosPrinter pos = new PosPrinter(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), null);
            pos.connect5("127.0.0.1", listener.getLocalPort(), 3000);
            try (Socket printer = listener.accept()) {
                pos.printText2("Hello\n", PosPrinter.ALIGN_CENTER, PosPrinter.TEXT_ATTRIBUTE_16, 0, false);
                pos.cutPaper2(false);
                ShadowLooper.idleMainLooper();
                printer.setSoTimeout(1000);
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                byte[] buf = new byte[256];
                InputStream in = printer.getInputStream();
                try {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        got.write(buf, 0, n);
                    }
                } catch (SocketTimeoutException endOfJob) {
                    // nothing more came
                }
                show("PosPrinter (TCP listener on 127.0.0.1:" + listener.getLocalPort() + ")", got.toByteArray());
            }
            pos.shutDown2();
        }

        // ReceiptPrinter: UnifiedPOS escapes (bold, centre) into ESC/POS, queued in PacketQueue
        new ReceiptPrinter().printText(2, "\u001b|bCTotal\u001b|N \u001b|cA3,630,770\n");
        show("ReceiptPrinter", PacketQueue.getInstance().takeAll());

        // BluetoothPrinter: a Woosim printer paired here; framed mode wraps the text in 00 C0 'D' '1' len .. XOR C1
        BluetoothDevice woosim = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
        shadowOf(woosim).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothPrinter driver = new BluetoothPrinter();
        driver.connect(woosim.getAddress(), true);
        driver.appendText("US-ASCII", "Hello\n", 0x11, true);
        driver.sendBuffer(true);
        driver.disconnect();
        show("BluetoothPrinter (framed)", PrinterSocketRecorder.received());

        // LabelCommandBuilder: a CPCL label
        LabelCommandBuilder label = new LabelCommandBuilder();
        label.writeLabelHeader(0, 200, 200, 210, 1);
        label.writeText("TEXT 4 0 30 40 Hello");
        label.print();
        System.out.println("LabelCommandBuilder (CPCL text):\n" + label.getBuffer());

        // PersianShaper: Persian letters as the printer's contextual glyph codes, sent as ISO-8859-1
        show("PersianShaper (\"سلام ab\")", PersianShaper.reshape("سلام ab").getBytes("ISO-8859-1"));
    }

    private static void show(String what, byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b));
        }
        System.out.println(what + ", " + bytes.length + " bytes:\n" + hex.toString().trim());
    }
}
