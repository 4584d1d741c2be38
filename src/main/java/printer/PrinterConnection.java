package printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth SPP link to a Woosim printer for WoosimNewActivity (the asked-for RFCOMM kind first,
 * then the other one if that fails). States: 0 none, 1 listening
 * (ready, not connected), 2 connecting, 3 connected. Connecting runs on its own thread; once
 * connected a reader thread passes received bytes to the handler (what 2, arg1 = count, obj =
 * bytes) and state changes go to it as what 1 (arg1 = state).
 */
public class PrinterConnection {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    private static final String TAG = "PrinterConnection";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final Handler handler;
    private int state = STATE_NONE;
    private Thread connectThread;
    private Thread readThread;
    private BluetoothSocket socket;
    private OutputStream out;

    public PrinterConnection(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        if (handler != null) {
            handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
        }
    }

    /** Drops any link and waits for a connect. */
    public synchronized void start() {
        closeLink();
        setState(STATE_LISTEN);
    }

    /** Connects to the device; secure chooses an authenticated RFCOMM socket. */
    public synchronized void connect(final BluetoothDevice device, final boolean secure) {
        closeLink();
        setState(STATE_CONNECTING);
        connectThread = new Thread(() -> {
            BluetoothSocket s = null;
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }
                try {
                    s = open(device, secure);
                } catch (IOException | RuntimeException first) {
                    // some printers take only the other kind of RFCOMM link
                    s = open(device, !secure);
                }
                connected(s);
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (IOException ignored) {
                    // nothing more to do
                }
                synchronized (PrinterConnection.this) {
                    if (connectThread == Thread.currentThread()) {
                        setState(STATE_LISTEN);
                    }
                }
            }
        }, "woosim-connect");
        connectThread.start();
    }

    private static BluetoothSocket open(BluetoothDevice device, boolean secure) throws IOException {
        BluetoothSocket s = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
        try {
            s.connect();
            return s;
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
            throw e;
        }
    }

    private synchronized void connected(final BluetoothSocket s) throws IOException {
        if (connectThread != Thread.currentThread()) {
            try {
                s.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
            return;
        }
        socket = s;
        out = s.getOutputStream();
        final InputStream in = s.getInputStream();
        setState(STATE_CONNECTED);
        readThread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    byte[] copy = new byte[n];
                    System.arraycopy(buffer, 0, copy, 0, n);
                    if (handler != null) {
                        handler.obtainMessage(MESSAGE_READ, n, -1, copy).sendToTarget();
                    }
                }
            } catch (IOException e) {
                // link closed
            }
            synchronized (PrinterConnection.this) {
                if (readThread == Thread.currentThread()) {
                    closeLink();
                    setState(STATE_LISTEN);
                }
            }
        }, "woosim-read");
        readThread.setDaemon(true);
        readThread.start();
    }

    /** The connected socket, or null (lets a host stand-in read what the printer received). */
    public synchronized BluetoothSocket getSocket() {
        return socket;
    }

    /** Writes to the printer; ignored unless connected. */
    public void write(byte[] data) {
        OutputStream o;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            o = out;
        }
        try {
            o.write(data);
            o.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            stop();
        }
    }

    public synchronized void stop() {
        closeLink();
        setState(STATE_NONE);
    }

    private void closeLink() {
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        connectThread = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            socket = null;
        }
        out = null;
    }
}
