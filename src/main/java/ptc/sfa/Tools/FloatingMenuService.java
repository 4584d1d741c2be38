/*
 * Runs a background service that floats a draggable, half-transparent launcher icon over other
 * apps and uses it as a menu of maintenance and test-data actions on the app's local SQLite
 * databases. A tap opens an action list whose chosen row id is dispatched by onMenuItemSelected. A
 * long press copies three database files from a base folder over the app's own database files and
 * reloads the location and settings databases, unless the icon is being dragged. Orders pasted as
 * JSON are parsed by Gson into the inner Order and OrderDetail classes and flattened by reflection
 * into ContentValues. They are then written either to the order tables in one transaction or to
 * tblTempOrder before the basket screen opens. The isVisible flag is shared by the touch and
 * long-press listeners.
 */
package ptc.sfa.Tools;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.List;

import welriDex.DatabaseHelper;
import welriDex.PendingOrder;
import welriDex.Toaster;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.basket.NewBasket;
import ptc.sfa.new1.tasvieh.CustomerPastTesviehFragment;

/**
 * The system creates and destroys the service; onCreate attaches the icon to the window manager
 * and onDestroy detaches it, so the two fields below stay set between those calls.
 */
public class FloatingMenuService extends Service {

    /**
     * Set once in onCreate and read again by the drag handler and by onDestroy.
     */
    WindowManager windowManager;
    ImageView floatingIcon;
    /**
     * Cleared on each ACTION_MOVE and set again on ACTION_UP; the long-press handler checks it, so
     * a drag held long enough to fire a long press does not start the database copy.
     */
    boolean isVisible = true;

    /**
     * Parses one order and stages its details in tblTempOrder, then opens the basket screen; the
     * master values are built but not inserted here. No transaction wraps the inserts, and a Gson
     * syntax error is not caught here, so it propagates to the dialog's click handler. Details
     * whose discount is exactly 100 are skipped when the boolean is true; the dialog passes the
     * without-offer switch into it.
     */
    private static void importOrderJson(final Context applicationContext, boolean isDeliveryForce, final String jsonText) throws IllegalAccessException {
        if (TextUtils.isEmpty(jsonText)) {
            Toast.makeText(applicationContext, "Empty", Toast.LENGTH_SHORT).show();
            return;
        }

        Gson itemJsonMapper = new Gson();
        Order item = itemJsonMapper.fromJson(jsonText, new TypeToken<Order>() {
        }.getType());

        // Gson yields null when the text holds no value, such as the literal null.
        if (item == null) {
            Toast.makeText(applicationContext, "nashod", Toast.LENGTH_SHORT).show();
        } else {
            ContentValues cv = buildValues(item);
            SQLiteOpenHelper helper = DatabaseHelper.getOpenHelper(applicationContext);
            // buildValues always returns a new ContentValues, so this flag starts true and then
            // records whether every detail insert succeeded.
            boolean insertedMaster = cv != null;

            // Counts only the detail rows actually inserted, for the toast below; skipped and
            // failed rows are not counted.
            int shod = 0;

            if (insertedMaster) {

                // The null check in the loop condition lets an order without an Orderdetail array
                // pass with zero inserts, showing shod: 0 and still opening the basket.
                for (int i = 0; item.orderDetails != null && i < item.orderDetails.size(); i++) {
                    if (isDeliveryForce && item.orderDetails.get(i).discount != null && item.orderDetails.get(i).discount == 100) {
                        continue;
                    }

                    // A missing FactorType is treated as 0; only the value 2 makes
                    // buildOrderDetailValues pick the second order type.
                    ContentValues cv2 = buildOrderDetailValues(item.orderDetails.get(i), item.factorType == null ? 0 : item.factorType);
                    if (cv2 != null) {
                        try {
                            // A failing row is logged and marks the import failed, but the loop
                            // keeps going, so rows already inserted stay in tblTempOrder and the
                            // basket is not opened.
                            helper.getWritableDatabase().insertOrThrow("tblTempOrder", null, cv2);
                            shod++;
                        } catch (Exception e) {
                            e.printStackTrace();
                            insertedMaster = false;
                        }
                    } else {
                        insertedMaster = false;
                    }
                }

                if (insertedMaster) {
                    Toast.makeText(applicationContext, "shod: " + shod, Toast.LENGTH_SHORT).show();
                    openBasketActivity(applicationContext, item);
                }
            }
        }
    }

    /**
     * Builds a dialog with a text box for pasted JSON and three actions: Order saves into
     * tblOrders, Delivery saves into the delivery-force tables, and Basket clears the current
     * basket and stages the order in tblTempOrder. Each action first passes the text through
     * cleanJsonText.
     */
    private void showOrderDialog() {
        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.add_order_by_json_dialog, null);
        final Button btnClear = layout.findViewById(R.id.btnClear);
        final Button btnPaste = layout.findViewById(R.id.btnPaste);
        final Button btnDecode = layout.findViewById(R.id.btnDecode);
        final EditText et = layout.findViewById(R.id.et);
        final SwitchCompat withoutOfferSwitch = layout.findViewById(R.id.swWithoutOffer);

        btnClear.setOnClickListener(v -> et.setText(""));

        // A short tap chains the two other buttons, filling from the clipboard and then
        // URL-decoding; if the clipboard is empty the box keeps its old text and that text is
        // decoded instead.
        btnPaste.setOnClickListener(v -> {
            btnPaste.performLongClick();
            btnDecode.performClick();
        });
        btnPaste.setOnLongClickListener(v -> {
            String clipboardText = getClipboardText(getApplicationContext());
            if (!TextUtils.isEmpty(clipboardText)) {
                et.setText(clipboardText);
            } else {
                Toaster.makeText(getApplicationContext(), "Clipboard is Empty or not string", Toast.LENGTH_SHORT, -1).show();
            }
            return true;
        });
        // URLDecoder turns %xx escapes into characters and each plus sign into a space, so %22
        // becomes a quote.
        btnDecode.setOnClickListener(v -> {
            String s = et.getText().toString();
            if (!TextUtils.isEmpty(s)) {
                try {
                    String decoded = URLDecoder.decode(s, "UTF-8");
                    et.setText(decoded);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Toaster.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT, -1).show();
                }
            } else {
                Toaster.makeText(getApplicationContext(), "Empty", Toast.LENGTH_SHORT, -1).show();
            }
        });

        // A service has no activity window, so the dialog's window is given the same TYPE_TOAST
        // overlay type as the floating icon before show() is called.
        Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setView(layout)
                .setPositiveButton("Order", (dialogInterface, i) -> {
                    try {
                        importOrderJsonAndSave(getApplicationContext(), false, withoutOfferSwitch.isChecked(),
                                cleanJsonText(getApplicationContext(), et.getText().toString()));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Delivery", (dialogInterface, i) -> {
                    try {
                        importOrderJsonAndSave(getApplicationContext(), true, withoutOfferSwitch.isChecked(),
                                cleanJsonText(getApplicationContext(), et.getText().toString()));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNeutralButton("Basket", (dialogInterface, i) -> {
                    try {
                        // Empties the basket held by AppHelper before the order is staged and the
                        // basket screen is opened.
                        AppHelper.getBasket().clear();
                        // The without-offer switch is passed as the isDeliveryForce argument of
                        // importOrderJson, where it only decides whether full-discount details are
                        // skipped.
                        importOrderJson(getApplicationContext(), withoutOfferSwitch.isChecked(),
                                cleanJsonText(getApplicationContext(), et.getText().toString()));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .create();

        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        dialog.show();

    }

    /**
     * Binding is not offered; throw null raises a NullPointerException for any bind request.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }

    @Override
    public void onDestroy() {
        // The parent check skips removal when addView failed in onCreate, since removeView on a
        // view that is not attached to the window manager throws.
        if (windowManager != null && floatingIcon != null && floatingIcon.getParent() != null) {
            windowManager.removeView(floatingIcon);
        }
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();

        floatingIcon = new ImageView(this);
        floatingIcon.setImageResource(R.mipmap.ic_launcher);
        // Half alpha keeps the icon from fully hiding what lies beneath it.
        floatingIcon.setAlpha(0.5f);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // TYPE_TOAST makes the icon an overlay window, and FLAG_NOT_FOCUSABLE leaves key input
        // with whatever app is underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP and LEFT gravity, x and y are offsets from the top-left corner, so the icon
        // starts at the left edge 100 pixels down; the drag handler later edits these same params.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;

        // If addView throws, no listener is attached and the service keeps running without an
        // icon; the exception is only logged.
        try {
            windowManager.addView(floatingIcon, params);

            floatingIcon.setOnClickListener(v -> {

                // Each item id is a MenuItems constant; onItemClick passes the row id on to
                // onMenuItemSelected and then closes the dialog.
                ActionDialog actionDialog = new ActionDialog(getApplicationContext(), floatingIcon);
                actionDialog.addItem(MenuItems.ITEM_RESET_SETTINGS, "حذف اجبار GPS", R.drawable.ic_location_on_black_24dp);
                actionDialog.addItem(MenuItems.ITEM_OPEN_BASKET, "تسویه های گذشته مشتری", R.drawable.ic_help_24dp_w);
                actionDialog.addItem(MenuItems.ITEM_LIST_SOUND_FILES, "تعداد فایلهای صوتی", R.drawable.ic_help_24dp_w);
                actionDialog.addItem(MenuItems.ITEM_PREPARE_INVOICE, "آماده سازی تحصیلداری", R.drawable.ic_done_all_24dp);
                actionDialog.addItem(MenuItems.ITEM_PREPARE_DELIVERY, "آماده سازی توزیع", R.drawable.ic_done_all_24dp);
                actionDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onMenuItemSelected(id);
                        actionDialog.dismiss();
                    }
                });
                actionDialog.show();
            });
            // The three copies replace AndroidDB.sqlite, locationDB and gpslocation_back. The
            // location database is then reloaded and the settings database reopened, so they read
            // the new files instead of the handles opened earlier.
            floatingIcon.setOnLongClickListener(v -> {
                if (!isVisible) {
                    return true;
                }

                copyDatabase("ptcdb1.db");
                copyDatabase("gpl");
                copyDatabase("gpl_back");

                AppHelper.getLocationDatabase().reload();

                AppHelper.getSettingsDatabase().reopen();

                return true;
            });

            // On DOWN, records the window position and the raw finger position. On each MOVE, sets
            // the position to the start plus the finger's travel: starting at (0, 100) and moving
            // 30 right and 40 up gives (30, 60). Raw screen coordinates are used because the view
            // itself moves during the drag.
            floatingIcon.setOnTouchListener(new View.OnTouchListener() {
                private int initialParamX;
                private int initialParamY;
                private float touchStartX;
                private float touchStartY;
                private long touchTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchTime = System.currentTimeMillis();

                            initialParamX = params.x;
                            initialParamY = params.y;
                            touchStartX = event.getRawX();
                            touchStartY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            isVisible = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            isVisible = false;
                            params.x = initialParamX + (int) (event.getRawX() - touchStartX);
                            params.y = initialParamY + (int) (event.getRawY() - touchStartY);
                            windowManager.updateViewLayout(v, params);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own handling
                    // still fires the click and long-click listeners.
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens NewBasket for the order's customer with flags for a new, editable, non-delivery order.
     * The set extra is a PendingOrder built from the current order type manager with false as its
     * second argument; it is called only after the details are in tblTempOrder.
     */
    private static void openBasketActivity(Context context, Order order) {
        Intent i = new Intent(context, NewBasket.class);
        i.putExtra("editmode", false);
        i.putExtra("idcus", order.idCustomer);
        i.putExtra("fromshowmod", false);
        i.putExtra("isOnlineEdit", false);
        i.putExtra("isForDeliveryForce", false);
        i.putExtra("lastprice", "0");
        i.putExtra("readonly", false);
        i.putExtra("set", PendingOrder.createFromCurrentOrder(AppHelper.getOrderTypeManager(), false));
        i.putExtra("orderByByPhone", false);
        context.startActivity(i);
    }

    // Maps the order detail fields to the columns of tblTempOrder
    private static ContentValues buildOrderDetailValues(OrderDetail orderDetail, int orderType) throws IllegalAccessException {
        // The orderType column comes from a PendingOrder built for the current order type, using
        // its second kind when orderType is 2; if that call returns null, the column is left out.
        ContentValues cv = new ContentValues();
        PendingOrder pendingOrder = PendingOrder.createFromCurrentOrder(AppHelper.getOrderTypeManager(), orderType == 2);
        if (pendingOrder != null) {
            cv.put("orderType", pendingOrder.data.typeCode);
        }

        // getFields lists public fields only, so the inner class's synthetic reference to its
        // outer instance never appears. A null field fails every instanceof test below and its
        // column is omitted.
        for (Field field : orderDetail.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {

                Object value = field.get(orderDetail);

                if (value instanceof Double ||
                        value instanceof Integer ||
                        value instanceof Boolean ||
                        value instanceof Long ||
                        value instanceof Float ||
                        value instanceof Short ||
                        value instanceof String
                ) {

                    // Names are compared lowercased, so productCount matches productcount. Both
                    // idOrderDetail and localId write to id; whichever getFields lists later wins,
                    // and the JVM gives no fixed order.
                    String key = field.getName().toLowerCase();
                    switch (key) {
                        case "idproduct":
                            cv.put("PID", value.toString());
                            break;
                        case "idbarcode":
                            cv.put("Barcode", value.toString());
                            break;
                        case "productcount":
                            cv.put("PNO", value.toString());
                            break;
                        case "productdescription":
                            cv.put("Desc", value.toString());
                            break;
                        case "countinunit":
                            cv.put("CountInPackage", value.toString());
                            break;
                        case "idorderdetail":
                        case "localid":
                            cv.put("id", value.toString());
                            break;
                        // TotalPrice and VAT are dropped, so tblTempOrder gets no price totals
                        // from the JSON.
                        case "totalprice":
                        case "vat":
                            break;
                        case "extrafields":
                            cv.put("ExtraField", value.toString());
                            break;
                        // Unmatched fields keep their Java name as the column, for example
                        // discount, idUnit, productPrice and dueKind.
                        default:
                            cv.put(field.getName(), value.toString());
                    }
                }
            }
        }

        return cv;
    }

    /**
     * Trims the text and strips an optional Data= prefix and one trailing bracket, so Data=[{...}]
     * becomes {...}. For Data=[ six characters are removed, dropping the bracket; for Data={ only
     * five go, keeping the brace that opens the object. Blank input shows Empty and returns null,
     * and the import method then shows Empty again.
     */
    private static String cleanJsonText(Context context, String jsonText) {
        String str = jsonText.trim();
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
            return null;
        }

        if (str.startsWith("Data=[")) {
            str = str.substring(6, str.length());
        } else if (str.startsWith("Data={")) {
            str = str.substring(5, str.length());
        }
        if (str.endsWith("]")) {
            str = str.substring(0, str.length() - 1);
        }

        return str;
    }

    /**
     * Saves one order and its details into either the regular or the delivery-force order tables
     * inside one transaction. The transaction is committed only if the master and every detail
     * that is not skipped insert without error. A JSON syntax error is caught and reported with
     * the same toast as a null result.
     */
    private static void importOrderJsonAndSave(Context applicationContext, boolean isDeliveryForce, boolean isWithoutOffer, String jsonText) throws IllegalAccessException {
        if (TextUtils.isEmpty(jsonText)) {
            Toast.makeText(applicationContext, "Empty", Toast.LENGTH_SHORT).show();
            return;
        }

        Gson itemJsonMapper = new Gson();
        Type type = new TypeToken<Order>() {
        }.getType();
        Order item = null;
        try {
            item = itemJsonMapper.fromJson(jsonText, type);
        } catch (JsonSyntaxException v) {
            v.printStackTrace();
        }

        if (item == null) {
            Toast.makeText(applicationContext, "جیسون وارد شده خراب است یا سفارش با نسخه قدیمی زده شده!", Toast.LENGTH_SHORT).show();
        } else {
            ContentValues cv = buildValues(item);
            SQLiteOpenHelper helper = DatabaseHelper.getOpenHelper(applicationContext);
            boolean insertedMaster = cv != null;

            if (insertedMaster) {
                // SQLiteOpenHelper hands back the same open database on each getWritableDatabase
                // call, so begin, inserts and end all act on one transaction; endTransaction in
                // the finally block rolls back unless setTransactionSuccessful was reached.
                helper.getWritableDatabase().beginTransaction();
                try {
                try {
                    // insertOrThrow raises on a constraint or other SQL error, and that is what
                    // makes a failed master skip every detail.
                    helper.getWritableDatabase().insertOrThrow(isDeliveryForce ? "tblOrdersDeliveryForce" : "tblOrders", null, cv);
                } catch (Exception e) {
                    e.printStackTrace();
                    insertedMaster = false;
                }
                if (insertedMaster) {
                    for (int i = 0; item.orderDetails != null && i < item.orderDetails.size(); i++) {
                        // With the without-offer switch on, details with a discount of exactly 100
                        // are left out, while a null discount is kept; the success toast still
                        // counts every detail in the JSON.
                        if (isWithoutOffer && item.orderDetails.get(i).discount != null && item.orderDetails.get(i).discount == 100.0f) {
                            continue;
                        }
                        // Details go through the generic buildValues, not buildOrderDetailValues,
                        // so columns keep the Java field names, localid becomes idOrderDetail, and
                        // ProductCountConfirmed copies ProductCount.
                        ContentValues cv2 = buildValues(item.orderDetails.get(i));
                        if (cv2 != null) {
                            try {
                                // Links each detail to its master by idOrder, falling back to
                                // localid when the server id is null. For the master, buildValues
                                // also writes localid under idOrder, so JSON with only localid 7
                                // gives the master and every detail idOrder 7.
                                if (item.idOrder != null) {
                                    cv2.put("idOrder", item.idOrder);
                                } else {
                                    cv2.put("idOrder", item.localId);
                                }
                                cv2.put("UniqeNumber", item.uniqeNumber);
                                helper.getWritableDatabase().insertOrThrow(isDeliveryForce ? "tblOrdersDetailsDeliveryForce" : "tblOrdersDetails", null, cv2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                insertedMaster = false;
                            }
                        }
                    }
                }

                if (insertedMaster) {
                    helper.getWritableDatabase().setTransactionSuccessful();
                    Toast.makeText(applicationContext, "اضافه شد با تعداد: " +
                                    (item.orderDetails == null ? 0 : item.orderDetails.size())
                            , Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(applicationContext, "نشد!", Toast.LENGTH_SHORT).show();
                }
                } finally {
                    helper.getWritableDatabase().endTransaction();
                }
            }
        }
    }

    /**
     * Turns each public, non-static field holding a boxed primitive or a String into a column of
     * the same name, storing its value as text: Integer 12 is stored as 12 and Boolean true as
     * true. Null fields and lists are left out, which keeps nested details and payments out of the
     * master row.
     */
    private static ContentValues buildValues(Object object) throws IllegalAccessException {
        ContentValues cv = new ContentValues();

        for (Field field : object.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {

                Object value = field.get(object);

                if (value instanceof Double ||
                        value instanceof Integer ||
                        value instanceof Boolean ||
                        value instanceof Long ||
                        value instanceof Float ||
                        value instanceof Short ||
                        value instanceof String
                ) {

                    // A field named localid in any case is renamed idOrder on an Order and
                    // idOrderDetail on anything else, and it may then overwrite the value a real
                    // idOrder or idOrderDetail field put under the same key.
                    String key = field.getName().equalsIgnoreCase("localid") ? object instanceof Order ? "idOrder" : "idOrderDetail" : field.getName();
                    cv.put(key, value.toString());

                }

                // Any non-null field named ProductCount in any case also fills
                // ProductCountConfirmed with the same value.
                if(value != null && field.getName().equalsIgnoreCase("ProductCount"))
                    cv.put("ProductCountConfirmed", value.toString());
            }
        }

        return cv;
    }

    void onMenuItemSelected(long id) {
        // Switches on the row id narrowed to int; ids with no case, such as 3, do nothing.
        switch ((int) id) {
            case MenuItems.ITEM_RESET_SETTINGS:
                try {
                    // Any exception from the settings updates is caught here and shown as a
                    // failure toast instead of the success one.
                    resetSettings();
                    Toast.makeText(this, "شد!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "نشد!", Toast.LENGTH_SHORT).show();
                }
                return;
            case MenuItems.ITEM_PASTE_ORDER:
                try {
                    showOrderDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return;
            case MenuItems.ITEM_OPEN_BASKET:
                startActivity(CustomerPastTesviehFragment.createIntent(getApplicationContext(), 147));
                return;
            case MenuItems.ITEM_LIST_SOUND_FILES:
                // listFiles returns null when the path is not a readable directory, so both that
                // case and an empty folder show Empty. Each line lists the name, the size in bytes
                // and (dir) for folders, for example name (2048).
                File[] files = new File(AppUtils.getVoiceFilesPath(getApplicationContext())).listFiles();
                if (files == null || files.length == 0) {
                    Toast.makeText(getApplicationContext(), "Empty", Toast.LENGTH_SHORT).show();
                } else {
                    String res = "";
                    for (File file : files) {
                        res += file.getName() + " (" + file.length() + ") " + (file.isDirectory() ? "(dir)" : "") + "\n";
                    }
                    Toast.makeText(this, res, Toast.LENGTH_LONG).show();
                    Toast.makeText(this, res, Toast.LENGTH_LONG).show();
                }
                return;
            case MenuItems.ITEM_PREPARE_INVOICE:
                // Copies every order and detail into the invoice tables with select *, so each
                // pair of tables must have the same column count and order.
                AppHelper.getInvoiceDatabase().execute("insert into invoice select * from tblOrders;");
                AppHelper.getInvoiceDatabase().execute("insert into invoiceDetail select * from tblOrdersDetails;");
                // Sets fixed totals of 10000 on every invoice and, below, 1000 on every invoice
                // detail.
                AppHelper.getInvoiceDatabase().execute("update invoice\n" +
                        "set paidPrice = 0,OrderTotalFinalPrice = 10000 ,orderTotalPriceWithDiscount = 10000, OrderTotalPrice = 10000\n" +
                        "where 1 = 1;");
                AppHelper.getInvoiceDatabase().execute("update invoiceDetail\n" +
                        "set  TotalPrice = 1000\n" +
                        "where 1 = 1;");
                // Each of the three updates picks up to five invoices still at settlementType 0,
                // so the groups set to 1, 2 and 3 do not overlap; with twelve unsettled invoices,
                // five become 1, five become 2 and two become 3.
                AppHelper.getInvoiceDatabase().execute("update invoice\n" +
                        "set settlementType = 1\n" +
                        "where idOrder in (select idOrder from invoice where settlementType = 0 limit 5);");
                AppHelper.getInvoiceDatabase().execute("update invoice\n" +
                        "set settlementType = 2\n" +
                        "where idOrder in (select idOrder from invoice where settlementType = 0 limit 5);");
                AppHelper.getInvoiceDatabase().execute("update invoice\n" +
                        "set settlementType = 3\n" +
                        "where idOrder in (select idOrder from invoice where settlementType = 0 limit 5);");
                AppHelper.getInvoiceDatabase().execute("update invoice\n" +
                        "                set OrderID = idOrder\n" +
                        "                where 1=1;");
                return;
            case MenuItems.ITEM_PREPARE_DELIVERY:
                // Moves up to five orders and their details from the regular tables into the
                // delivery-force tables, then marks every delivery-force order unsent. The inserts
                // must run before the deletes, because the detail copy and both deletes find their
                // rows through the idOrder values now in tblOrdersDeliveryForce, including any
                // orders that were already in that table.
                AppHelper.getOrdersDatabase().execute("insert into tblOrdersDeliveryForce select * from tblOrders limit 5;");
                AppHelper.getOrdersDatabase().execute("insert into tblOrdersDetailsDeliveryForce select * from tblOrdersDetails where idOrder in (select idOrder from tblOrdersDeliveryForce)");
                AppHelper.getOrdersDatabase().execute("delete from tblOrders where idOrder in (select idOrder from tblOrdersDeliveryForce);");
                AppHelper.getOrdersDatabase().execute("delete from tblOrdersDetails where idOrder in (select idOrder from tblOrdersDeliveryForce);");
                AppHelper.getOrdersDatabase().execute("update tblOrdersDeliveryForce set IsSent = 0 where 1 = 1;");
        }
    }

    private void resetSettings() {
        // Each UPDATE fills a %d value and a %s key: value 0 and key CanMakeActivityWithoutGPS
        // give SET value = '0' where key = 'CanMakeActivityWithoutGPS'. A key missing from the
        // table simply matches no rows.
        String baseUpdateSettingDatabase = "UPDATE " + AppHelper.getSettingsDatabase().tableName + " SET value = '%d' where key = '%s'";
        AppHelper.getSettingsDatabase().execute(String.format(baseUpdateSettingDatabase, 0, "CanMakeActivityWithoutGPS"));
        AppHelper.getSettingsDatabase().execute(String.format(baseUpdateSettingDatabase, 1, "CanMakeCustomerActivityWithoutPoint"));

        AppHelper.getSettingsDatabase().execute(String.format(baseUpdateSettingDatabase, 0, "pointSubmitionAccurcay"));
        AppHelper.getSettingsDatabase().execute(String.format(baseUpdateSettingDatabase, 0, "activitySubmitRangeForCustomer"));
        AppHelper.getSettingsDatabase().execute(String.format(baseUpdateSettingDatabase, 1, "CanMakeCustomerActivityWithoutPoint"));
        // Called once, after all updates have run.
        AppHelper.getSettingsDatabase().applyChanges();
    }


    /**
     * Returns the first clip item's text only when a primary clip exists and declares text/plain;
     * otherwise it returns null, and the paste button shows a toast.
     */
    private String getClipboardText(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);


        if (clipboardManager.hasPrimaryClip()) {
            ClipDescription description = clipboardManager.getPrimaryClipDescription();
            ClipData data = clipboardManager.getPrimaryClip();
            if (data != null && description != null && description.hasMimeType(
                    ClipDescription.MIMETYPE_TEXT_PLAIN))

                return String.valueOf(data.getItemAt(0).getText());
        }

        return null;
    }

    // Custom method to copy database
    protected void copyDatabase(String dbName) {
        // Reads dbName from AppConfig's base path and writes it over a file in the app's database
        // directory: gpl becomes locationDB, gpl_back becomes gpslocation_back, and any other name
        // becomes AndroidDB.sqlite. The input opens first, so a missing source throws before the
        // target is touched and is only logged, with no toast.
        try {
            InputStream inputStream = new FileInputStream(new File(AppConfig.getBasePath() + dbName));
            String destinationDBName;
            if (dbName.equals("gpl")) {
                destinationDBName = "locationDB";
            } else if (dbName.equals("gpl_back")) {
                destinationDBName = "gpslocation_back";
            } else {
                destinationDBName = "AndroidDB.sqlite";
            }
            OutputStream outStream = new FileOutputStream(getApplicationContext()
                    .getApplicationContext().getDatabasePath(destinationDBName));
            byte[] buffer = new byte[1024];
            int length;
            // Copies through a 1 KB buffer until read reports end of file.
            while ((length = inputStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);

            }
            inputStream.close();
            outStream.close();
            Toast.makeText(getApplicationContext(), dbName + " Imported Successfully!", Toast.LENGTH_SHORT).show();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.v("TAG", "ioexeption");
            e.printStackTrace();
        }
    }


    /**
     * Ids given to ActionDialog.addItem and matched in onMenuItemSelected; they must stay
     * distinct, since the switch dispatches on them.
     */
    private class MenuItems {
        static final int ITEM_RESET_SETTINGS = 1;
        static final int ITEM_PASTE_ORDER = 2;
        static final int ITEM_UNUSED_3 = 3;
        static final int ITEM_OPEN_BASKET = 4;
        static final int ITEM_LIST_SOUND_FILES = 5;
        static final int ITEM_PREPARE_INVOICE = 6;
        static final int ITEM_PREPARE_DELIVERY = 7;
    }



    private void doNothing() {
    }

    /**
     * Gson fills one of these from each Orderdetail entry by its SerializedName keys. Every field
     * is public and boxed, so absent keys stay null and are left out by both mapping methods. Java
     * field names, not JSON keys, become the column names there.
     */
    public class OrderDetail {

        @Expose
        @SerializedName("idProduct")
        public Integer idProduct;
        @Expose
        @SerializedName("idBarcode")
        public Integer idBarcode;
        @Expose
        @SerializedName("ProductCount")
        public Integer productCount;

        /**
         * Both this field and idOrderDetail end up under the same column in each mapping.
         */
        @Expose
        @SerializedName("localid")
        public Integer localId;

        @Expose
        @SerializedName("idOrderDetail")
        public Integer idOrderDetail;

        @Expose
        @SerializedName("ProductDescription")
        public String productDescription;

        @Expose
        @SerializedName("ProductPrice")
        public String productPrice;

        @Expose
        @SerializedName("idUnit")
        public Integer idUnit;

        @Expose
        @SerializedName("CountInUnit")
        public Integer countInUnit;

        @Expose
        @SerializedName("TotalPrice")
        public String totalPrice;

        /**
         * Both import paths compare this with 100 to drop full-discount lines; a null value is
         * never dropped.
         */
        @Expose
        @SerializedName("Discount")
        public Float discount;

        @Expose
        @SerializedName("VAT")
        public Integer vat;

        @Expose
        @SerializedName("ExtraFields")
        public String extraFields;

        @Expose
        @SerializedName("idOffer")
        public Integer idOffer;

        @Expose
        @SerializedName("FreeNumber")
        public Integer freeNumber;

        @Expose
        @SerializedName("DueKind")
        public Integer dueKind;

    }

    /**
     * Master record of one pasted order; its scalar fields become the tblOrders or
     * tblOrdersDeliveryForce row, while buildValues skips its two lists.
     */
    public class Order {

        @Expose
        @SerializedName("EndTime")
        public String endTime;
        @Expose
        @SerializedName("StartTime")
        public String startTime;
        @Expose
        @SerializedName("Content")
        public String content;
        @Expose
        @SerializedName("OtherDiscount")
        public String otherDiscount;

        @Expose
        @SerializedName("Emergency")
        public Integer emergency;


        @Expose
        @SerializedName("idAnbar")
        public String idAnbar;

        /**
         * Stored as idOrder in the master row, and used as each detail's idOrder when idOrder is
         * null.
         */
        @Expose
        @SerializedName("localid")
        public Integer localId;

        @Expose
        @SerializedName("idOrder")
        public Integer idOrder;

        @Expose
        @SerializedName("idCustomer")
        public Integer idCustomer;

        @Expose
        @SerializedName("DueKind")
        public Integer dueKind;

        @Expose
        @SerializedName("LatitudePoint")
        public String latitudePoint;


        @Expose
        @SerializedName("LongitudePoint")
        public String longitudePoint;

        /**
         * Only the value 2 changes the order type chosen in buildOrderDetailValues; null counts as
         * 0.
         */
        @Expose
        @SerializedName("FactorType")
        public Integer factorType;
        @Expose
        @SerializedName("VAT")
        public String vat;


        @Expose
        @SerializedName("GeneralCode")
        public String generalCode;

        /**
         * Also copied into the UniqeNumber column of each detail saved by importOrderJsonAndSave.
         */
        @Expose
        @SerializedName("Uniqenumber")
        public String uniqeNumber;

        @Expose
        @SerializedName("orderedByPhone")
        public Integer orderedByPhone;

        @Expose
        @SerializedName("ItemCount")
        public Integer itemCount;

        @Expose
        @SerializedName("OrderTotalPrice")
        public String orderTotalPrice;

        /**
         * Stays null when the key is missing, which both import paths treat as an order with no
         * details.
         */
        @Expose
        @SerializedName("Orderdetail")
        public List<OrderDetail> orderDetails = null;

        @Expose
        @SerializedName("Orderpayment")
        public List<Object> orderPayments = null;

    }

}
