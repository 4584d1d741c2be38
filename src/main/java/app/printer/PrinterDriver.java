/*
 * Drives a printer over a ConnectionManager and reports progress through a MessageHandler that
 * both share, as the constructor builds one before the other. detectModel turns a device name into
 * a numeric model code, and getBufferSize, getFontSize and parts of setParameter give different
 * results based on that code. Most actions in sendBytes, sendFrame and setParameter post an event
 * number to eventHandler and then write a fixed command array from PrinterCommands. The driver
 * also keeps codePage, density and speed between calls. After release, connection and eventHandler
 * are null, so no method that uses them may be called again.
 */
package app.printer;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.Printer;
import app.bluetooth.ConnectionManager;
import app.common.PrinterCommands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Implements an interface to control a printer including model detection, commands and connection management.
 */
public final class PrinterDriver {

    /**
     * Substrings that detectModel looks for in a device name, case-sensitively.
     */
    private static final String MODEL_NAME_SPP_R200II = "SPP-R200II";
    private static final String MODEL_NAME_SPP_R300   = "SPP-R300";
    private static final String MODEL_NAME_SPP_R400   = "SPP-R400";
    private static final String MODEL_NAME_STP_103II  = "STP-103II";

    private static final String MODEL_NAME_SRP_150     = "SRP-150";
    private static final String MODEL_NAME_SRP_F310    = "SRP-F310";
    private static final String MODEL_NAME_SRP_F312    = "SRP-F312";
    private static final String MODEL_NAME_SRP_330     = "SRP-330";
    private static final String MODEL_NAME_SRP_350II    = "SRP-350II";
    private static final String MODEL_NAME_SPP_100II = "SPP-100II";
    private static final String MODEL_NAME_SRP_350PLUSII= "SRP-350plusII";
    private static final String MODEL_NAME_SRP_352PLUSII = "SRP-352plusII";
    private static final String MODEL_NAME_SRP_275  = "SRP-275";
    private static final String MODEL_NAME_SRP_350IIOBE = "SRP-350IIOBE";
    /**
     * Asset directory names. RX_DIR must list at least one entry before setParameter action 11 is
     * allowed.
     */
    static final String RX_DIR = "rx";
    static final String NEC_DIR = "nec";
    static final String ST_DIR = "st";

    /**
     * Sizes returned by getBufferSize. BUFFER_SIZE_384 is also the fallback for unknown models.
     */
    static final int BUFFER_SIZE_384   = 384;
    static final int BUFFER_SIZE_512   = 512;
    static final int BUFFER_SIZE_576   = 576;
    static final int BUFFER_SIZE_832   = 832;
    static final int BUFFER_SIZE_400   = 400;

    public static final String TAG = "ServiceManager";

    /**
     * Codes stored in model by detectModel. The field starts at 0, which matches none of them, so
     * model-dependent code takes its default branch until a name is detected.
     */
    static final int MODEL_CODE_SPP_100II = 1002;
    static final int MODEL_CODE_SPP_R200II = 2002;
    static final int MODEL_CODE_SPP_R300  = 300;
    static final int MODEL_CODE_SPP_R400  = 400;
    static final int MODEL_CODE_STP_103II   = 1032;
    static final int MODEL_CODE_SRP_150 = 150;
    static final int MODEL_CODE_SRP_330 = 330;
    static final int MODEL_CODE_SRP_F310  = 310;
    static final int MODEL_CODE_SRP_F312   = 312;
    static final int MODEL_CODE_SRP_350II   = 350;
    static final int MODEL_CODE_SRP_350PLUSII    = 35072;
    static final int MODEL_CODE_SRP_352PLUSII = 0x89c8;
    static final int MODEL_CODE_SRP_350IIOBE = 35025;
    static final int MODEL_CODE_SRP_275 = 275;

    /**
     * Read once when the class is initialized, from Printer.debugEnabled.
     */
    public static final boolean DEBUG = Printer.debugEnabled;

    /**
     * -1 means no code page has been chosen. setCodePage and setParameter actions 10, 11 and 27
     * set it, and reset puts it back to -1.
     */
    private int          codePage = -1;

    private Context context;
    private Handler handler;
    /**
     * Sent back as the message object in the error messages this class sends to handler.
     */
    private final int type;
    private int model;
    /**
     * speed and density are changed by setSpeed and setDensity, or as a side effect of
     * setParameter actions 17 and 15.
     */
    private int speed;
    private int density;
    /**
     * Both are set to null by release.
     */
    private ConnectionManager connection;
    private MessageHandler eventHandler;

    /**
     * Class constructor specifying caller's context and main event handler.
     * @param context Application context
     * @param handler Event handler to receive callback notifications
     * @param looper The looper to be used
     */
    public PrinterDriver(int type, Context context, Handler handler, Looper looper) {
        this.context = context;
        this.handler = handler;
        this.type = type;
        // With no looper given, the MessageHandler constructor without a looper is used. Otherwise
        // the given looper is passed on.
        if (looper == null) {
            eventHandler = new MessageHandler(this, this.context, this.handler);
        } else {
            eventHandler = new MessageHandler(this, this.context, this.handler, looper);
        }
        // Must run after eventHandler is assigned, because the ConnectionManager receives that
        // same handler for its own events.
        this.connection = new ConnectionManager(this.context, this.eventHandler);
    }

    /**
     * Starts a Bluetooth connection, passing the text to connectBluetooth.
     */
    public void printText(String text) {
        connection.connectBluetooth(text);
    }

    /**
     * Starts a USB serial connection, passing the text to connectUsbSerial.
     */
    public void writeText(String text) {
        connection.connectUsbSerial(text);
    }

    /**
     * Starts a Bluetooth device search through connection.
     */
    public void open() {
        connection.findBluetoothDevices();
    }

    /**
     * Starts a USB printer search through connection.
     */
    public void close() {
        connection.findUsbPrinters();
    }

    /**
     * Starts the findUsbPrintersBySerial3 search through connection.
     */
    public void stop() {
        connection.findUsbPrintersBySerial3();
    }

    /**
     * Returns 8 only for the SRP-275 code. Every other value of model, including the undetected 0,
     * gives 24.
     */
    public int getFontSize() {
        if (model == MODEL_CODE_SRP_275) {
            return 8;
        } else {
            return 24;
        }
    }

    /**
     * Returns -1 until a code page has been set.
     */
    public int getCodePage() {
        if (DEBUG) Log.d(TAG, "getCodePage(): " + codePage);
        return codePage;
    }

    public String getDeviceInfo() {
        return connection.lookupHardwareAddress();
    }

    /**
     * Example: detectModel on "SRP-F312 #1" sets model to 312, which maps to 576. Any code not
     * listed, including 0, maps to 384.
     */
    public int getBufferSize() {
        switch (model) {
            case MODEL_CODE_SRP_F310: return BUFFER_SIZE_512;
            case MODEL_CODE_SRP_F312: return BUFFER_SIZE_576;
            case MODEL_CODE_SRP_330: return BUFFER_SIZE_512;
            case MODEL_CODE_SRP_350II: return BUFFER_SIZE_512;
            case MODEL_CODE_SPP_100II: return BUFFER_SIZE_384;
            case MODEL_CODE_STP_103II: return BUFFER_SIZE_384;
            case MODEL_CODE_SPP_R200II: return BUFFER_SIZE_384;
            case MODEL_CODE_SPP_R300: return BUFFER_SIZE_576;
            case MODEL_CODE_SPP_R400: return BUFFER_SIZE_832;
            case MODEL_CODE_SRP_150: return BUFFER_SIZE_384;
            case MODEL_CODE_SRP_275: return BUFFER_SIZE_400;
            case MODEL_CODE_SRP_350IIOBE: return BUFFER_SIZE_512;
            case MODEL_CODE_SRP_350PLUSII: return BUFFER_SIZE_512;
            case MODEL_CODE_SRP_352PLUSII: return BUFFER_SIZE_576;
            default:
                return BUFFER_SIZE_384;
        }
    }

    int getSpeed(){
        return speed;
    }

    int getDensity(){
        return density;
    }

    public int getModel() {
        return model;
    }

    int getType() {
        return type;
    }

    /**
     * Returns whatever connection reports as USB device info.
     */
    public String getSerial() {
        return connection.getUsbDeviceInfo();
    }

    /**
     * reset has to run first, because it still uses eventHandler and connection. Once both are
     * null, any later call that reaches them throws NullPointerException.
     */
    public void release() {
        reset();
        connection = null;
        eventHandler = null;
    }

    /**
     * Opens a network connection to the given host and port, with the timeout passed straight
     * through.
     */
    public void printText(String ip, int port, int timeout) {
        connection.connectNetwork(ip, port, timeout);
    }

    /**
     * Only codePage is cleared here. model, speed and density keep their values across a reset.
     */
    public void reset() {
        codePage = -1;
        eventHandler.reset();
        connection.disconnect();
    }

    /**
     * Checks substrings in a fixed order and stops at the first match. A null name throws
     * NullPointerException, and a name with no match returns false and leaves model unchanged.
     */
    boolean detectModel(String deviceName) {
        if (deviceName.indexOf(MODEL_NAME_SPP_R200II) >= 0) {
            model = MODEL_CODE_SPP_R200II;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SPP_R200II);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SPP_R300) >= 0) {
            model = MODEL_CODE_SPP_R300;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SPP_R300);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SPP_R400) >= 0) {
            model = MODEL_CODE_SPP_R400;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SPP_R400);
            return true;
        }
        // Must come before the SRP-350II check. "SRP-350IIOBE" contains "SRP-350II", so with the
        // order swapped an OBE device would be stored as model 350.
        if (deviceName.indexOf(MODEL_NAME_SRP_350IIOBE) >= 0) {
            model = MODEL_CODE_SRP_350IIOBE;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SRP_350IIOBE);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SRP_350II) >= 0) {
            model = MODEL_CODE_SRP_350II;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SRP_350II);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SRP_350PLUSII) >= 0) {
            model = MODEL_CODE_SRP_350PLUSII;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SRP_350PLUSII);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SRP_352PLUSII) >= 0) {
            model = MODEL_CODE_SRP_352PLUSII;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SRP_352PLUSII);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SRP_F310) >= 0) {
            model = MODEL_CODE_SRP_F310;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SRP_F310);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SRP_F312) >= 0) {
            model = MODEL_CODE_SRP_F312;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SRP_F312);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SRP_330) >= 0) {
            model = MODEL_CODE_SRP_330;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SRP_330);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SPP_100II) >= 0) {
            model = MODEL_CODE_SPP_100II;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SPP_100II);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SRP_275) >= 0) {
            model = MODEL_CODE_SRP_275;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SRP_275);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_SRP_150) >= 0) {
            model = MODEL_CODE_SRP_150;
            if (DEBUG) Log.d(TAG, MODEL_NAME_SRP_150);
            return true;
        }
        if (deviceName.indexOf(MODEL_NAME_STP_103II) >= 0) {
            model = MODEL_CODE_STP_103II;
            if (DEBUG) Log.d(TAG, MODEL_NAME_STP_103II);
            return true;
        }
        return false;
    }

    void setDensity(int density){
        this.density = density;
    }

    /**
     * Starts a USB connection through connection.connectUsb.
     */
    public void flush(){
        connection.connectUsb();
    }

    /**
     * Connects to one given USB device.
     */
    public void connectUsb(UsbDevice device) {
        connection.connectUsbDevice(device);
    }

    /**
     * Passes the int straight to connection.startScan.
     */
    public void setMode(int listener) {
        connection.startScan(listener);
    }

    /**
     * The debug line logs the old value, because it runs before the assignment.
     */
    public void setCodePage(int codePage) {
        if (DEBUG) Log.d(TAG,"setCodePage(" + this.codePage);
        this.codePage = codePage;
    }

    /**
     * Null input is ignored without any event. When the bytes equal MODE_0_SEQUENCE, event 0 is
     * posted before the write.
     */
    public void sendBytes(byte[] bytes, boolean isBegin) {
        if (bytes == null)
            return;

        if (Arrays.equals(bytes, PrinterCommands.MODE_0_SEQUENCE)) {
            eventHandler.postEvent(0);
        }

        connection.write(bytes);

        // With isBegin, event 1 is posted and PARAM_SET_66 is written after the caller's bytes.
        if (isBegin) {
            eventHandler.postEvent(1);
            connection.write(PrinterCommands.PARAM_SET_66);
        }
    }

    /**
     * Actions 9 and 22 post the action and write the frame. Actions 19 and 20 also write
     * PARAM_SET_66 after it. Action 21 treats the frame as a file path, and any other action does
     * nothing.
     */
    public void sendFrame(int action, byte[] frame) {
        switch (action) {
            case 9:
                eventHandler.postEvent(action);
                connection.write(frame);
                break;

            case 19:
            case 20:
                eventHandler.postEvent(action);
                connection.write(frame);
                connection.write(PrinterCommands.PARAM_SET_66);
                break;

            case 21:
                // The frame bytes are decoded with the platform default charset to get the file
                // path.
                final String filename = new String(frame);
                // check file's extension
                if (filename.endsWith("bin") || filename.endsWith("fls")) {

                    final File fw = new File(filename);
                    InputStream in;

                    try {
                        in = new FileInputStream(fw);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A missing file sends message what=13, obj=type to the caller's handler
                        // and writes nothing.
                        handler.obtainMessage(13, getType()).sendToTarget();
                        break;
                    }

                    byte[] btData;
                    try {
                        // The buffer is sized from available(), which here stands in for the file
                        // length.
                        btData = new byte[in.available()];
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            in.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        // On this I/O error the stream is closed and nothing is written or posted.
                        break;
                    }

                    try {
                        in.read(btData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The finally block still closes the stream before this break leaves the
                        // case.
                        break;
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Here the event is posted after the write, unlike the other actions, which
                    // post first.
                    connection.write(btData);
                    eventHandler.postEvent(21);
                }
                break;

            case 22:
                eventHandler.postEvent(action);
                connection.write(frame);
                break;

            default:
                break;
        }
    }

    /**
     * Dispatches on action, and value is used only by actions 5, 10, 11, 15, 17, 27 and 32.
     * Unknown actions, and model-restricted actions on other models, do nothing.
     */
    public void setParameter(int action, int value) {
        int spacing;
        switch (action) {
            case 3:
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_3);
                break;

            case 4:
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_4);
                break;

            case 5:
                // If value matches none of the cases, this zero-filled buffer of PARAM_SET_1's
                // length is what gets written. For example, value 0x42 instead wraps and writes
                // PARAM_SET_66.
                ByteBuffer b1 = ByteBuffer.allocate(PrinterCommands.PARAM_SET_1.length);
                switch (value) {
                    case 0x01:
                        // wrap makes a buffer backed by the PrinterCommands array itself, so
                        // array() below hands that same array to write.
                        b1 = ByteBuffer.wrap(PrinterCommands.PARAM_SET_1);
                        break;

                    case 0x02:
                        b1 = ByteBuffer.wrap(PrinterCommands.PARAM_SET_2);
                        break;

                    case 0x03:
                        b1 = ByteBuffer.wrap(PrinterCommands.PARAM_SET_3);
                        break;

                    case 0x41: // 'A'
                        b1 = ByteBuffer.wrap(PrinterCommands.PARAM_SET_65);
                        break;

                    case 0x42: // 'B'
                        b1 = ByteBuffer.wrap(PrinterCommands.PARAM_SET_66);
                        break;

                    case 0x43: // 'C'
                        b1 = ByteBuffer.wrap(PrinterCommands.PARAM_SET_67);
                        break;

                    case 0x44: // 'D'
                        b1 = ByteBuffer.wrap(PrinterCommands.PARAM_SET_68);
                        break;

                    case 0x45: // 'E'
                        b1 = ByteBuffer.wrap(PrinterCommands.PARAM_SET_69);
                        break;
                }
                eventHandler.postEvent(action);
                connection.write(b1.array());
                break;

            // All three actions write COMMAND_7, but each posts its own action number.
            case 7:
            case 8:
            case 25:
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_7);
                break;

            case 10:
                // No event is posted for action 10. codePage keeps the full int, while only its
                // low 8 bits are sent. For example, value 300 stores 300 and sends byte 44.
                b1 = ByteBuffer.allocate(PrinterCommands.CODE_PAGE_PREFIX.length + 1);
                b1.put(PrinterCommands.CODE_PAGE_PREFIX);

                codePage = value;
                b1.put((byte) codePage);

                connection.write(b1.array());
                break;

            case 11:
                // Allowed only for the listed models, and only if the rx asset directory lists at
                // least one entry. Otherwise handler gets what=3, arg1=11, arg2=-1, obj=type, and
                // codePage is left unchanged.
                switch (model) {
                    case MODEL_CODE_SRP_330 :
                    case MODEL_CODE_SRP_F310 :
                    case MODEL_CODE_SRP_F312 :
                    case MODEL_CODE_SRP_350II :
                    case MODEL_CODE_SPP_100II:
                    case MODEL_CODE_STP_103II:
                    case MODEL_CODE_SRP_350IIOBE :
                    case MODEL_CODE_SRP_350PLUSII:
                    case MODEL_CODE_SRP_352PLUSII:
                        // requires the bundled "rx" assets
                        AssetManager assetManager = context.getAssets();
                        boolean exists = false;
                        try {
                            // An IOException leaves exists false, which leads to the same
                            // rejection message.
                            exists = assetManager.list(RX_DIR).length > 0;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!exists) {
                            handler.obtainMessage(3, 11, -1, getType()).sendToTarget();
                            // return ends the method, which has the same effect as break because
                            // nothing follows the outer switch.
                            return;
                        }

                        codePage = value;
                        eventHandler.postEvent(action);
                        connection.write(PrinterCommands.COMMAND_11);
                        break;

                    default:
                        handler.obtainMessage(3, 11, -1, getType()).sendToTarget();
                        break;
                }
                break;

            case 13:
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.PARAM_SET_69);
                break;

            case 14:
                // Actions 14 to 17 all write COMMAND_PREFIX_14 followed by byte 1. Action 15 also
                // stores value as density, and action 17 stores it as speed.
                b1 = ByteBuffer.allocate(PrinterCommands.COMMAND_PREFIX_14.length + 1);
                b1.put(PrinterCommands.COMMAND_PREFIX_14);
                b1.put((byte) 1);
                eventHandler.postEvent(action);
                connection.write(b1.array());
                break;

            case 15:
                b1 = ByteBuffer.allocate(PrinterCommands.COMMAND_PREFIX_14.length + 1);
                b1.put(PrinterCommands.COMMAND_PREFIX_14);
                b1.put((byte) 1);
                density = value;
                eventHandler.postEvent(action);
                connection.write(b1.array());
                break;

            case 16:
                b1 = ByteBuffer.allocate(PrinterCommands.COMMAND_PREFIX_14.length + 1);
                b1.put(PrinterCommands.COMMAND_PREFIX_14);
                b1.put((byte) 1);
                eventHandler.postEvent(action);
                connection.write(b1.array());
                break;

            case 17:
                b1 = ByteBuffer.allocate(PrinterCommands.COMMAND_PREFIX_14.length + 1);
                b1.put(PrinterCommands.COMMAND_PREFIX_14);
                b1.put((byte) 0x01);
                speed = value;
                eventHandler.postEvent(action);
                connection.write(b1.array());
                break;

            case 18:
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_18);
                break;

            case 24:
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_24);
                break;

            case 26:
                // Actions 26 and 27 take effect only on the SRP-275. On any other model they
                // return quietly, with no event and no message. Action 27 also stores value as
                // codePage.
                if (model != MODEL_CODE_SRP_275) {
                    break;
                }
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_26);
                break;

            case 27:
                if (model != MODEL_CODE_SRP_275) {
                    break;
                }
                codePage = value;
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_27);
                break;

            case 28:
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_28);
                break;

            case 29:
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_29);
                break;

            case 30:
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_30);
                break;

            case 31:
                eventHandler.postEvent(action);
                connection.write(PrinterCommands.COMMAND_31);
                break;

            case 32:
                // Picks a model-specific byte. For SPP-100II, SPP-R200II, R300, R400 or an
                // undetected model, spacing stays 0 and nothing is sent.
                switch (model) {
                    case MODEL_CODE_STP_103II:
                        spacing = 0x01;
                        break;

                    case MODEL_CODE_SRP_150:
                    case MODEL_CODE_SRP_F310:
                    case MODEL_CODE_SRP_F312:
                    case MODEL_CODE_SRP_275:
                    case MODEL_CODE_SRP_350II:
                        spacing = 0x38;
                        break;

                    case MODEL_CODE_SRP_330:
                    case MODEL_CODE_SRP_350IIOBE:
                        spacing = 0x07;
                        break;

                    case MODEL_CODE_SRP_350PLUSII:
                    case MODEL_CODE_SRP_352PLUSII:
                        spacing = 0x02;
                        break;

                    default:
                        spacing = 0;
                        break;
                }

                if (spacing > 0) {
                    // The buffer is sized from SPACING_PREFIX_A, so SPACING_PREFIX_B must be no
                    // longer than it, or put overflows.
                    b1 = ByteBuffer.allocate(PrinterCommands.SPACING_PREFIX_A.length + 1);

                    // A value of 0 selects prefix A, and anything else selects B. Example: on an
                    // SRP-330 with value 0, the write is SPACING_PREFIX_A followed by 0x07. No
                    // event is posted for this action.
                    if (value == 0)
                        b1.put(PrinterCommands.SPACING_PREFIX_A);
                    else
                        b1.put(PrinterCommands.SPACING_PREFIX_B);

                    b1.put((byte) spacing);

                    connection.write(b1.array());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Stores a speed that getSpeed returns. Nothing is sent to the printer.
     */
    void setSpeed(int speed) {
        this.speed = speed;
    }
}
