// Stand-in for the printer SDK's connection layer (vendor jar, not on any registry): opens the
// link to the printer over Bluetooth SPP, TCP, USB or a USB-serial device file, writes bytes in
// call order on one worker thread and passes what the printer sends back to the MessageHandler.
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.printer.MessageHandler;

/** One printer link at a time. */
public class ConnectionManager {
    /** Serial Port Profile. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final MessageHandler events;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile OutputStream out;
    private volatile InputStream in;
    private volatile Closeable link;
    private volatile UsbDeviceConnection usbConnection;
    private volatile UsbEndpoint usbOut;
    private volatile UsbDevice usbDevice;
    private volatile String address;
    private Thread reader;

    public ConnectionManager(Context context, MessageHandler events) {
        this.context = context;
        this.events = events;
    }

    /** Bluetooth SPP to the device with this MAC address. */
    public void connectBluetooth(final String macAddress) {
        disconnect();
        events.setState(MessageHandler.STATE_CONNECTING);
        worker.execute(() -> {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(macAddress);
                adapter.cancelDiscovery();
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                attach(socket, socket.getInputStream(), socket.getOutputStream(), macAddress);
                events.onConnected(device.getName());
            } catch (IOException | RuntimeException e) {
                events.onConnectionFailed("Unable to connect device: " + e.getMessage());
            }
        });
    }

    /** A USB-serial device file such as /dev/ttyUSB0. */
    public void connectUsbSerial(final String path) {
        disconnect();
        events.setState(MessageHandler.STATE_CONNECTING);
        worker.execute(() -> {
            try {
                final FileOutputStream os = new FileOutputStream(path);
                FileInputStream is = null;
                try {
                    is = new FileInputStream(path);
                } catch (IOException ignored) {
                    // write-only device
                }
                attach(os, is, os, path);
                events.onConnected(path);
            } catch (IOException e) {
                events.onConnectionFailed("Unable to open " + path + ": " + e.getMessage());
            }
        });
    }

    /** TCP to ip:port, giving up after timeout milliseconds. */
    public void connectNetwork(final String ip, final int port, final int timeout) {
        disconnect();
        events.setState(MessageHandler.STATE_CONNECTING);
        worker.execute(() -> {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(ip, port), Math.max(0, timeout));
                attach(socket, socket.getInputStream(), socket.getOutputStream(), ip + ":" + port);
                events.onConnected(ip);
            } catch (IOException e) {
                events.onConnectionFailed("Unable to connect " + ip + ":" + port + ": " + e.getMessage());
            }
        });
    }

    /** The first attached USB printer. */
    public void connectUsb() {
        Set<UsbDevice> printers = usbPrinters();
        if (printers.isEmpty()) {
            events.onConnectionFailed("No USB printer");
        } else {
            connectUsbDevice(printers.iterator().next());
        }
    }

    public void connectUsbDevice(final UsbDevice device) {
        disconnect();
        events.setState(MessageHandler.STATE_CONNECTING);
        worker.execute(() -> {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            UsbDeviceConnection connection = manager == null ? null : manager.openDevice(device);
            if (connection == null) {
                events.onConnectionFailed("Unable to open USB device");
                return;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint ep = intf.getEndpoint(e);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        connection.claimInterface(intf, true);
                        usbConnection = connection;
                        usbOut = ep;
                        usbDevice = device;
                        address = device.getDeviceName();
                        events.onConnected(device.getProductName() != null ? device.getProductName() : device.getDeviceName());
                        return;
                    }
                }
            }
            connection.close();
            events.onConnectionFailed("USB device has no bulk output");
        });
    }

    /** Reports the paired Bluetooth devices (message 6). */
    public void findBluetoothDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter == null ? new HashSet<>() : adapter.getBondedDevices();
        events.onDevicesFound(6, devices);
    }

    /** Reports attached USB printers (message 7). */
    public void findUsbPrinters() {
        events.onDevicesFound(7, usbPrinters());
    }

    /** Reports attached USB devices that are not printer-class, as USB-serial candidates (message 7). */
    public void findUsbPrintersBySerial3() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Set<UsbDevice> all = new HashSet<>();
        if (manager != null) {
            all.addAll(manager.getDeviceList().values());
        }
        all.removeAll(usbPrinters());
        events.onDevicesFound(7, all);
    }

    /** Starts (listener != 0) or stops Bluetooth discovery. */
    public void startScan(int listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (listener != 0) {
            adapter.startDiscovery();
        } else {
            adapter.cancelDiscovery();
        }
    }

    /** Address of the connected printer (MAC, host:port, device path), or null. */
    public String lookupHardwareAddress() {
        return address;
    }

    /** Serial number of the connected USB printer, or null. */
    public String getUsbDeviceInfo() {
        UsbDevice d = usbDevice;
        if (d == null) {
            return null;
        }
        try {
            return d.getSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    public void disconnect() {
        final Closeable l = link;
        final UsbDeviceConnection u = usbConnection;
        link = null;
        out = null;
        in = null;
        usbConnection = null;
        usbOut = null;
        usbDevice = null;
        address = null;
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        try {
            if (l != null) {
                l.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
        if (u != null) {
            u.close();
        }
    }

    /** Queues bytes for the printer; they go out in call order after any pending connect. */
    public void write(final byte[] data) {
        if (data == null) {
            return;
        }
        final byte[] copy = Arrays.copyOf(data, data.length);
        worker.execute(() -> {
            try {
                OutputStream os = out;
                if (os != null) {
                    os.write(copy);
                    os.flush();
                } else if (usbConnection != null && usbOut != null) {
                    for (int off = 0; off < copy.length; off += 16384) {
                        int n = Math.min(16384, copy.length - off);
                        usbConnection.bulkTransfer(usbOut, Arrays.copyOfRange(copy, off, off + n), n, 5000);
                    }
                } else {
                    events.onConnectionFailed("Not connected");
                }
            } catch (IOException e) {
                events.onConnectionFailed("Write failed: " + e.getMessage());
            }
        });
    }

    private Set<UsbDevice> usbPrinters() {
        Set<UsbDevice> result = new HashSet<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return result;
        }
        for (UsbDevice d : manager.getDeviceList().values()) {
            for (int i = 0; i < d.getInterfaceCount(); i++) {
                if (d.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    result.add(d);
                }
            }
        }
        return result;
    }

    private void attach(Closeable l, InputStream is, OutputStream os, String addr) {
        link = l;
        in = is;
        out = os;
        address = addr;
        if (is != null) {
            reader = new Thread(() -> {
                byte[] buf = new byte[1024];
                try {
                    int n;
                    while (!Thread.currentThread().isInterrupted() && (n = is.read(buf)) > 0) {
                        events.onRead(Arrays.copyOf(buf, n));
                    }
                } catch (IOException ignored) {
                    // link closed
                }
            }, "printer-reader");
            reader.setDaemon(true);
            reader.start();
        }
    }
}
