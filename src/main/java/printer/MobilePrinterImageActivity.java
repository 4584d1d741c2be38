package printer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import app.base.BaseActivity;
import app.pos.printer.connection.PrinterConnection;
import app.pos.printer.raster.CommandBuilder;
import app.threshold.BitmapThreshold;
import printer.commands.EscPosCommands;
import ptc.sfa.Tools.BitmapSaver;
import ptc.sfa.enterprise.R;

/**
 * Prints the receipt image (Print Temp/mPrint.jpg, written by the receipt screens) on an ESC/POS
 * Bluetooth printer: shows it, and on "print" sends it as a GS v 0 raster image over the shared
 * printer link, asking for a printer first (BluetoothConnectMenu) when none is connected.
 * Returns RESULT_OK once the image went out.
 */
public class MobilePrinterImageActivity extends BaseActivity {
    private static final int REQUEST_CONNECT = 1;
    /** Widest raster sent, in dots (80 mm head). */
    private static final int MAX_WIDTH = 576;
    private Bitmap receipt;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_mobile_printer_image);
        setResult(Activity.RESULT_CANCELED);
        status = (TextView) findViewById(R.id.f_print_status);
        File file = new File(BitmapSaver.getPrintTempDir(), "mPrint.jpg");
        receipt = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (receipt == null) {
            status.setText(R.string.f_no_receipt_image);
        } else {
            ((ImageView) findViewById(R.id.f_receipt_image)).setImageBitmap(receipt);
        }
        findViewById(R.id.f_btn_print).setOnClickListener(v -> print());
    }

    private void print() {
        if (receipt == null) {
            return;
        }
        if (!PrinterConnection.isConnected()) {
            startActivityForResult(new Intent(this, BluetoothConnectMenu.class), REQUEST_CONNECT);
            return;
        }
        PrinterConnection link = new PrinterConnection();
        link.write(toEscPos(receipt));
        if (link.flush()) {
            status.setText(R.string.f_printed);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            status.setText(R.string.f_print_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONNECT && resultCode == Activity.RESULT_OK) {
            print();
        }
    }

    /** ESC @, the image as a raster bit image (threshold from its own gray range), then feed. */
    static byte[] toEscPos(Bitmap image) {
        Bitmap src = image;
        if (image.getWidth() > MAX_WIDTH) {
            int h = Math.max(1, Math.round(image.getHeight() * (float) MAX_WIDTH / image.getWidth()));
            src = Bitmap.createScaledBitmap(image, MAX_WIDTH, h, true);
        }
        BitmapThreshold threshold = new BitmapThreshold();
        int[][] gray = threshold.bitmapToMatrix(src);
        CommandBuilder builder = new CommandBuilder();
        byte[] rows = builder.convertRaster(gray, threshold.getThreshold());
        EscPosCommands esc = new EscPosCommands();
        byte[] image0 = esc.buildRasterBitmap(0, builder.getWidthLow(), builder.getWidthHigh(),
                builder.getHeightLow(), builder.getHeightHigh(), rows);
        byte[] init = esc.initializePrinter();
        byte[] feed = esc.feedLines(3);
        byte[] all = new byte[init.length + image0.length + feed.length];
        System.arraycopy(init, 0, all, 0, init.length);
        System.arraycopy(image0, 0, all, init.length, image0.length);
        System.arraycopy(feed, 0, all, init.length + image0.length, feed.length);
        return all;
    }
}
