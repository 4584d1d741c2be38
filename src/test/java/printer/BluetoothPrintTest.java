package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

/** The Bluetooth links of the print screens, with Robolectric's Bluetooth shadows as the printer. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, sdk = 35)
public class BluetoothPrintTest {
    private static byte[] read(InputStream in, int n) throws Exception {
        byte[] got = new byte[n];
        int off = 0;
        long end = System.currentTimeMillis() + 3000;
        while (off < n && System.currentTimeMillis() < end) {
            int k = in.read(got, off, n - off);
            if (k < 0) {
                break;
            }
            off += k;
        }
        return got;
    }

    @Test
    public void woosimConnectionWritesToThePrinter() throws Exception {
        BluetoothDevice printerDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        PrinterConnection connection = new PrinterConnection(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        connection.connect(printerDevice, false);
        long end = System.currentTimeMillis() + 3000;
        while (connection.getState() != PrinterConnection.STATE_CONNECTED && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(PrinterConnection.STATE_CONNECTED, connection.getState());
        BluetoothSocket socket = connection.getSocket();
        byte[] page = device.printing.util.PrinterCommands.beginBitmapCommand();
        connection.write(page);
        assertArrayEquals(page, read(shadowOf(socket).getOutputStreamSink(), page.length));
        connection.stop();
        assertEquals(PrinterConnection.STATE_NONE, connection.getState());
    }

    @Test
    public void plainTextGoesOutOnFlush() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        app.pos.printer.connection.PrinterConnection.connect(device);
        app.pos.printer.connection.PrinterConnection text = new app.pos.printer.connection.PrinterConnection();
        text.write("Order 12\n");
        assertTrue(text.flush());
        byte[] got = read(shadowOf(app.pos.printer.connection.PrinterConnection.getSocket()).getOutputStreamSink(), 9);
        assertEquals("Order 12\n", new String(got, "UTF-8"));
        app.pos.printer.connection.PrinterConnection.close();
    }
}
