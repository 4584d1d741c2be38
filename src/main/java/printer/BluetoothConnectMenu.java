/*
 * Shows the paired Bluetooth devices in a list and, when one is tapped, opens the shared printer
 * link to it on a background thread. On success the adapter is stored on the application object
 * and the screen finishes with RESULT_OK. On failure the title reports it and the list stays open
 * for another choice. Leaving any other way returns RESULT_CANCELED.
 */
package printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.pos.printer.connection.PrinterConnection;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.IorderApplication;

/**
 * Lists the paired Bluetooth devices; picking one opens the shared plain-text printer link
 * (app.pos.printer.connection.PrinterConnection), records the adapter in the application and
 * returns RESULT_OK (RESULT_CANCELED when no link could be made).
 */
public class BluetoothConnectMenu extends BaseActivity {
    /**
     * Holds the devices in the same order as the adapter's rows, so one list position indexes
     * both.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_bluetooth_connect_menu);
        // Set first so that closing the screen before a link is made reports cancellation.
        setResult(Activity.RESULT_CANCELED);
        title = (TextView) findViewById(R.id.f_connect_title);
        ListView list = (ListView) findViewById(R.id.f_device_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.woosim_device_name);
        list.setAdapter(adapter);
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Without Bluetooth hardware the message is shown and the list stays empty.
        if (bluetooth == null) {
            title.setText(R.string.f_bluetooth_unavailable);
            return;
        }
        for (BluetoothDevice d : bluetooth.getBondedDevices()) {
            devices.add(d);
            adapter.add(d.getName() + "\n" + d.getAddress());
        }
        if (devices.isEmpty()) {
            title.setText(R.string.none_paired);
        }
        list.setOnItemClickListener((parent, view, position, id) -> connect(bluetooth, devices.get(position)));
    }

    private void connect(final BluetoothAdapter bluetooth, final BluetoothDevice device) {
        title.setText(R.string.f_connecting);
        // An ongoing discovery scan slows Bluetooth connections, so it is stopped before
        // connecting.
        bluetooth.cancelDiscovery();
        final Handler main = new Handler(Looper.getMainLooper());
        // The connect call may block, so it runs off the main thread; the result is posted to the
        // main looper because views and finish must be used there.
        new Thread(() -> {
            boolean ok;
            try {
                PrinterConnection.connect(device);
                ok = true;
            } catch (IOException e) {
                ok = false;
            }
            final boolean connected = ok;
            main.post(() -> {
                if (connected) {
                    ((IorderApplication) getApplication()).bluetoothAdapter = bluetooth;
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    title.setText(R.string.f_connect_failed);
                }
            });
        }, "bt-connect").start();
    }
}
