package app.pos.printer.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Plain-text output to the Bluetooth printer picked in BluetoothConnectMenu. The link is shared
 * by the whole app (one printer at a time); each PrinterConnection buffers what is written and
 * flush() sends it over the link.
 */
public class PrinterConnection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothSocket socket;
    private static OutputStream link;
    /** Text encoding for write(String). */
    private static String charsetName = "UTF-8";

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /** Opens the shared link to the device (blocking; call off the main thread). */
    public static synchronized void connect(BluetoothDevice device) throws IOException {
        close();
        BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            s.connect();
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
            throw e;
        }
        socket = s;
        link = s.getOutputStream();
    }

    /** The open link's socket, or null (lets a host stand-in read what the printer received). */
    public static synchronized BluetoothSocket getSocket() {
        return socket;
    }

    public static synchronized boolean isConnected() {
        return link != null;
    }

    public static synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        socket = null;
        link = null;
    }

    public static synchronized void setCharsetName(String name) {
        charsetName = name;
    }

    /** Queues text in the configured encoding. */
    public void write(String text) throws UnsupportedEncodingException {
        byte[] b = text.getBytes(charsetName);
        buffer.write(b, 0, b.length);
    }

    public void write(byte[] data) {
        buffer.write(data, 0, data.length);
    }

    /** Sends what was queued; returns false when no printer is connected or the write fails. */
    public boolean flush() {
        byte[] data = buffer.toByteArray();
        buffer.reset();
        synchronized (PrinterConnection.class) {
            if (link == null) {
                return false;
            }
            try {
                link.write(data);
                link.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }
    }
}
