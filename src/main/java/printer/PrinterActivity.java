package printer;

import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

import app.pos.printer.connection.PrinterConnection;
import app.base.BaseActivity;
import ptc.sfa.new1.IorderApplication;

public class PrinterActivity extends BaseActivity {

    private IorderApplication application;
    private String message = "";
    private PrinterConnection bc;

    public void printBuffer(final StringBuffer text) {
        new Thread(() -> {
            try {
                bc = new PrinterConnection();
                // An empty write and flush go out first, then a 1 s wait before the real text. The
                // sleep and the printer I/O run on this thread, not the screen's, and if the sleep
                // is interrupted the text is never written.
                bc.write("");
                bc.flush();
                Thread.sleep(1000);
                bc.write(text.toString());
                bc.flush();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }, "print-text").start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The message is printed whatever result the connect screen returns.
        printBuffer(new StringBuffer(message));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (IorderApplication) getApplication();
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("message"))
            message = (String) getIntent().getExtras().get("message");
        // With no adapter set yet, the connect menu opens first, and printing happens in
        // onActivityResult.
        if (application.bluetoothAdapter == null) {
            Intent serverIntent = new Intent(getBaseContext(), BluetoothConnectMenu.class);
            startActivityForResult(serverIntent, 0);
        } else {
            printBuffer(new StringBuffer(message));
            finish();
        }
    }

}
