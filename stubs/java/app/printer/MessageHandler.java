// Stand-in for the printer SDK's event handler of app.printer.PrinterDriver (vendor jar, not on
// any registry): remembers which request is pending and passes connection events and printer
// replies on to the caller's Handler.
package app.printer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Messages to the caller's handler (obj = the driver's type, the owning PosPrinter's hashCode):
 * 1 state change (arg1: 0 none, 2 connecting, 3 connected), 2 data read (arg1: pending request,
 * bytes in the "raw" bundle entry), 3 request done (arg1: request, arg2: 0 ok / -1 failed),
 * 4 device name ("device_name"), 5 toast ("toast"), 6 Bluetooth devices found (obj: set),
 * 7 USB devices found (obj: set).
 */
public class MessageHandler extends Handler {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final PrinterDriver driver;
    private final Context context;
    private final Handler target;
    private volatile int pendingEvent = -1;
    private volatile int state = STATE_NONE;

    public MessageHandler(PrinterDriver driver, Context context, Handler target) {
        this(driver, context, target, Looper.getMainLooper());
    }

    public MessageHandler(PrinterDriver driver, Context context, Handler target, Looper looper) {
        super(looper);
        this.driver = driver;
        this.context = context;
        this.target = target;
    }

    /** Records the request whose reply is expected next and reports it as sent. */
    public void postEvent(int event) {
        pendingEvent = event;
        send(3, event, 0, null, null);
    }

    public int getPendingEvent() {
        return pendingEvent;
    }

    public int getState() {
        return state;
    }

    /** Forgets the pending request and drops queued messages. */
    public void reset() {
        pendingEvent = -1;
        removeCallbacksAndMessages(null);
        setState(STATE_NONE);
    }

    public void setState(int newState) {
        state = newState;
        send(1, newState, -1, null, null);
    }

    /** Connected to a device: the model is taken from its name. */
    public void onConnected(String deviceName) {
        if (deviceName != null) {
            driver.detectModel(deviceName);
        }
        setState(STATE_CONNECTED);
        Bundle b = new Bundle();
        b.putString("device_name", deviceName);
        send(4, 0, 0, null, b);
    }

    public void onConnectionFailed(String reason) {
        setState(STATE_NONE);
        Bundle b = new Bundle();
        b.putString("toast", reason);
        send(5, 0, 0, null, b);
    }

    /** Bytes from the printer, answered to the pending request. */
    public void onRead(byte[] data) {
        Bundle b = new Bundle();
        b.putByteArray("raw", data);
        send(2, pendingEvent, data.length, null, b);
    }

    public void onDevicesFound(int what, Object devices) {
        send(what, 0, 0, devices, null);
    }

    private void send(int what, int arg1, int arg2, Object obj, Bundle data) {
        if (target == null) {
            return;
        }
        Message m = target.obtainMessage(what, arg1, arg2, obj != null ? obj : driver.getType());
        if (data != null) {
            m.setData(data);
        }
        target.sendMessage(m);
    }
}
