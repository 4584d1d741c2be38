package printer;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth printer on the host's side: a Robolectric shadow of BluetoothSocket that records
 * every byte the app writes to a printer (instead of Robolectric's 1 KB pipe, which blocks a big
 * page until someone reads it). With the system property "printer.out" set, the bytes are also
 * appended to that file so that a person can read them. {@link #answer} is the printer sending bytes back (a card read).
 */
@Implements(BluetoothSocket.class)
public class PrinterSocketRecorder extends ShadowBluetoothSocket {
    private static final ByteArrayOutputStream RECEIVED = new ByteArrayOutputStream();
    private static final List<PrinterSocketRecorder> READ = new ArrayList<>();

    /** All bytes written to any Bluetooth socket since the last clear. */
    public static byte[] received() {
        synchronized (RECEIVED) {
            return RECEIVED.toByteArray();
        }
    }

    public static void clear() {
        synchronized (RECEIVED) {
            RECEIVED.reset();
        }
    }

    /** The printer sends the bytes to the app: each link that is open and read gets them. */
    public static void answer(byte[] data) throws IOException {
        synchronized (READ) {
            for (PrinterSocketRecorder s : READ) {
                if (s.isConnected()) {
                    s.getInputStreamFeeder().write(data);
                    s.getInputStreamFeeder().flush();
                }
            }
        }
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        synchronized (READ) {
            if (!READ.contains(this)) {
                READ.add(this);
            }
        }
        return super.getInputStream();
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (RECEIVED) {
                    RECEIVED.write(b, off, len);
                }
                String file = System.getProperty("printer.out");
                if (file != null) {
                    try (FileOutputStream out = new FileOutputStream(file, true)) {
                        out.write(b, off, len);
                    }
                }
            }
        };
    }
}
