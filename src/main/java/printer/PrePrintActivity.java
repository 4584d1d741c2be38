/*
 * Reads a page count from the launching intent and loads each numbered JPEG that exists in the
 * pages folder. Each page is decoded into an image view stacked in the layout's container, and a
 * label shows how many pages were found. The send button hands the collected file URIs to a
 * chooser as one multi-image share. The pages list is filled only in onCreate and read only by
 * sendPages, so a send carries exactly the pages that were shown.
 */
package printer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;

/**
 * Shows the invoice pages that PrintFactorActivity cut (FieldSales/Print Temp/Print1.jpg ..
 * Print&lt;count&gt;.jpg) and sends them on to a printing or sharing app (ACTION_SEND_MULTIPLE).
 */
public class PrePrintActivity extends BaseActivity {
    /**
     * File URIs of the page files found, in page order; passed as EXTRA_STREAM.
     */
    private final ArrayList<Uri> pages = new ArrayList<>();

    /** The folder PrintFactorActivity writes its pages into. */
    public static File getPagesDir() {
        return new File(Environment.getExternalStorageDirectory(), "FieldSales/Print Temp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_pre_print);
        // Without a "count" extra the default 0 skips the loop, so no page is shown and the label
        // reports zero.
        int count = getIntent().getIntExtra("count", 0);
        LinearLayout container = (LinearLayout) findViewById(R.id.f_pages);
        // Pages are numbered from 1, so a count of 3 checks Print1.jpg, Print2.jpg and Print3.jpg.
        for (int i = 1; i <= count; i++) {
            File page = new File(getPagesDir(), "Print" + i + ".jpg");
            // Missing files are skipped, so pages.size() can be smaller than count.
            if (!page.exists()) {
                continue;
            }
            pages.add(Uri.fromFile(page));
            ImageView view = new ImageView(this);
            // With wrap-content height, adjustViewBounds keeps each page's aspect ratio at the
            // container's full width.
            view.setAdjustViewBounds(true);
            view.setImageBitmap(BitmapFactory.decodeFile(page.getAbsolutePath()));
            container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ((TextView) findViewById(R.id.f_page_count)).setText(getString(R.string.f_pages_count, pages.size()));
        findViewById(R.id.f_btn_send).setOnClickListener(v -> sendPages());
    }

    private void sendPages() {
        // With no page found, no chooser opens.
        if (pages.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // the pages go out as file:// uris, as the other print screens hand out their images
            try {
                // The method is looked up by name; any failure, including its absence, is only
                // printed, and the send still goes ahead.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, pages);
        startActivity(Intent.createChooser(send, getString(R.string.f_send_pages)));
    }
}
