/*
 * Builds an on-screen receipt for one order from intent extras and the app's local stores, then
 * saves a picture of that receipt as a JPEG and closes. onCreate shows a loading indicator, binds
 * the views and calls loadOrderData. loadOrderData fills the header, then adds item rows with
 * addItemRows, which also adds up the totals. It then builds the parallel summary and payment
 * lists and turns them into rows. After two posted delays, shareScreenshot captures the receipt
 * layout with captureView, writes it to external storage, optionally opens it in a viewer and
 * finishes. The print menu item sends the saved image either to BitmapSaver or to
 * MobilePrinterImageActivity, depending on the "pref_printer" preference.
 */
package printer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import welriDex.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import app.base.BaseActivity;
import ptc.sfa.Tools.BitmapSaver;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.ListItem2;
import ptc.sfa.new1.Classes.Payment;
import ptc.sfa.new1.Classes.SalesDocument;
import ptc.sfa.new1.Classes.ValueItem;

public class OrderScreenShotActivity extends BaseActivity {
    /**
     * Row labels for the summary block; each label pairs by index with the amount text in
     * summaryLabels, and addSummaryRows reads both lists at the same index.
     */
    ArrayList<String> summaryLabelsList;
    ArrayList<String> summaryLabels;
    /**
     * paymentNames, paymentAmounts and paymentDescriptions are parallel lists. Each row appends
     * one entry to all three, because addPaidRows reads index i from every list.
     */
    ArrayList<String> paymentNames;
    ArrayList<String> paymentAmounts;
    ArrayList<String> paymentDescriptions;
    /**
     * Sum of quantity × countInPackage over all order items. loadOrderData resets it before
     * addItemRows, and the first summary row shows it.
     */
    int totalCount;
    /**
     * The row views among these are reassigned for every inflated row in addItemRows, so after the
     * loop they point at the last row's views.
     */
    TextView companyView, customerNameView, visitorNameView, dateView, hourView, payTypeView, idView, productNameView, countView, priceView, sumPriceView, customerErpView, factorUniqueView, descView;
    ImageView logoView, radifView, countImageView;
    LinearLayout printRowsLayout, sumRowsLayout, paidRowsLayout;
    ScrollView scrollView;
    ArrayList<ValueItem> orderItems;
    SalesDocument order;
    CustomerAddress customer;
    String uniqueName;
    int orderType;
    int storeId;
    boolean forDeliveryForce;
    int customerId;
    int orderId;
    /**
     * Running totals filled by addItemRows: itemsTotal from calcBaseAmount, extraTotal from
     * calcLineAmount, and totalValue from calcDiscountAmount. fillSummaryLists and
     * fillPaymentLists read them, so they are only meaningful after the item rows are built.
     */
    BigDecimal itemsTotal = new BigDecimal(0);
    BigDecimal extraTotal = new BigDecimal(0);
    BigDecimal totalValue = new BigDecimal(0);
    /**
     * Set from the "showpic" extra; when true, the saved JPEG is opened in an image viewer before
     * the activity finishes.
     */
    boolean showPicture = false;

    /**
     * Inflates one row per order item, numbered from 1, and adds the item's amounts to the running
     * totals. Because the totals are added here, this must run before fillSummaryLists and
     * fillPaymentLists.
     */
    private void addItemRows() {
        for (int i = 0; i < orderItems.size(); i++) {
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_mobile_printer_row, null);
            idView = (TextView) view.findViewById(R.id.tv_id);
            productNameView = (TextView) view.findViewById(R.id.tv_product_name);
            countView = (TextView) view.findViewById(R.id.tv_count);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            sumPriceView = (TextView) view.findViewById(R.id.tv_sum_price);
            countImageView = (ImageView) view.findViewById(R.id.im_count);
            radifView = (ImageView) view.findViewById(R.id.im_radif);
            // The count and row-number icons are hidden, so those columns show only text.
            countImageView.setVisibility(View.GONE);
            radifView.setVisibility(View.GONE);
            String generatedId = String.valueOf(i + 1);
            idView.setText(generatedId);
            // The product name comes from the local database lookup keyed by the item's sortOrder
            // and the current storeId; with no match the name view keeps whatever text its layout
            // gives it.
            CartItem cartItem = AppHelper.getLocalDb().findByIdWithStock(orderItems.get(i).sortOrder, storeId);
            if (cartItem != null) {
                String description = cartItem.description;
                if (description != null)
                    productNameView.setText(description);
            }
            // A non-empty unit name goes on a new line in parentheses, for example "Soap\n(box)".
            if (orderItems.get(i).unitName != null && !orderItems.get(i).unitName.equals("")) {
                String productNameViewText = productNameView.getText().toString();
                productNameView.setText(productNameViewText + "\n(" + orderItems.get(i).unitName + ")");
            }
            // Item notes are appended in square brackets only when AppConfig2.showItemNotes is on
            // and the comment is non-empty.
            if (AppConfig2.showItemNotes) {
                if (orderItems.get(i).comment != null) {
                    if (!TextUtils.isEmpty(orderItems.get(i).comment)) {
                        String productNameViewText = productNameView.getText().toString();
                        productNameView.setText(productNameViewText + "\n[" + orderItems.get(i).comment + "]");
                    }
                }
            }
            countView.setText(String.valueOf(orderItems.get(i).quantity));
            if (orderItems.get(i).unitPrice != null)
                priceView.setText(AppUtils.formatDecimal(orderItems.get(i).unitPrice));
            // The row total is set only when calcGross returns a value; otherwise the layout's own
            // text stays.
            if (orderItems.get(i).calcGross() != null) {
                sumPriceView.setText(AppUtils.formatDecimal(orderItems.get(i).calcGross()));
            }
            extraTotal = extraTotal.add(orderItems.get(i).calcLineAmount());
            // Counts single units rather than packages; for example, quantity 3 with
            // countInPackage 12 adds 36.
            totalCount += orderItems.get(i).quantity * orderItems.get(i).countInPackage;
            itemsTotal = itemsTotal.add(orderItems.get(i).calcBaseAmount());
            totalValue = totalValue.add(orderItems.get(i).calcDiscountAmount());
            // The last row hides its trailing divider; if the layout has no such view, the
            // resulting exception is caught and printed so the row is still added.
            if(i==orderItems.size()-1) {
                try {
                    View dividerx = view.findViewById(R.id.dividerx);
                    dividerx.setVisibility(View.GONE);
                }catch (Exception ex){ex.printStackTrace();}
            }
            printRowsLayout.addView(view);
        }
    }

    /**
     * Looks up the header and container views; loadOrderData writes into all of them, so this must
     * be called first.
     */
    private void bindViews() {
        companyView = (TextView) findViewById(R.id.tv_company);
        customerNameView = (TextView) findViewById(R.id.tv_cus_name);
        visitorNameView = (TextView) findViewById(R.id.tv_visitor_name);
        dateView = (TextView) findViewById(R.id.tv_date);
        hourView = (TextView) findViewById(R.id.tv_hour);
        payTypeView = (TextView) findViewById(R.id.tv_pay_type);
        logoView = (ImageView) findViewById(R.id.iv_company_logo);
        printRowsLayout = (LinearLayout) findViewById(R.id.ll_add_view_mobile_printer);
        sumRowsLayout = (LinearLayout) findViewById(R.id.ll_add_view_mobile_printer_sum);
        paidRowsLayout = (LinearLayout) findViewById(R.id.ll_add_view_mobile_printer_paid);
        scrollView = (ScrollView) findViewById(R.id.sv_mobile_printer);
        customerErpView = (TextView) findViewById(R.id.tv_cus_ERP);
        factorUniqueView = (TextView) findViewById(R.id.tv_factor_unique);
        descView = (TextView) findViewById(R.id.tv_desc);
    }

    /**
     * Turns each entry of the three payment lists into a row from the shared summary row layout,
     * with the count column and divider hidden.
     */
    private void addPaidRows() {
        for (int i = 0; i < paymentNames.size(); i++) {
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_mobile_printer_paid, null);
            TextView sum_name = (TextView) view.findViewById(R.id.tv_sum_name);
            TextView sum_count = (TextView) view.findViewById(R.id.tv_sum_count);
            TextView sum_price = (TextView) view.findViewById(R.id.tv_sum_amount);
            sum_name.setText(paymentNames.get(i));
            sum_price.setText(AppUtils.formatNumberText(paymentAmounts.get(i)));
            // Descriptions are shown only when item notes are enabled and the text is non-empty,
            // in the same bracket style as item notes.
            if (AppConfig2.showItemNotes) {
                if (!TextUtils.isEmpty(paymentDescriptions.get(i)))
                    sum_name.setText(sum_name.getText() + "\n[" + paymentDescriptions.get(i) + "]");
            }
            ((RelativeLayout) sum_count.getParent()).setVisibility(View.GONE);
            View divider = view.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);

            // A zero width with weight 56 makes LinearLayout give the name its weighted share of
            // the width that the hidden count column no longer uses.
            sum_name.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    56f
            ));
            // The final payment row hides its bottom divider, with the same caught exception as
            // the item rows.
            if(i==paymentNames.size()-1) {
                try {
                    View dividerx = view.findViewById(R.id.dividerx);
                    dividerx.setVisibility(View.GONE);
                }catch (Exception ex){ex.printStackTrace();}
            }
            paidRowsLayout.addView(view);
        }
    }

    /**
     * Renders the summary lists. Only the first row, the grand total, shows the unit count in its
     * count column; for example, a totalCount of 36 appears as "36".
     */
    private void addSummaryRows() {
        for (int i = 0; i < summaryLabelsList.size(); i++) {
            LayoutInflater li = LayoutInflater.from(getBaseContext());
            View view = li.inflate(R.layout.print_mobile_printer_paid, null);
            TextView sum_name = (TextView) view.findViewById(R.id.tv_sum_name);
            TextView sum_count = (TextView) view.findViewById(R.id.tv_sum_count);
            TextView sum_price = (TextView) view.findViewById(R.id.tv_sum_amount);
            sum_name.setText(summaryLabelsList.get(i));
            sum_price.setText(AppUtils.formatNumberText(summaryLabels.get(i)));
            // Later rows hide the count and set the divider to INVISIBLE rather than GONE, so the
            // divider still keeps its space in the layout.
            if(i==0){
                String generated = ""+totalCount;
                sum_count.setText(generated);
                ((RelativeLayout) sum_count.getParent()).setVisibility(View.VISIBLE);
            }else{
                ((RelativeLayout) sum_count.getParent()).setVisibility(View.GONE);
                View divider = view.findViewById(R.id.divider);
                divider.setVisibility(View.INVISIBLE);
                sum_name.setLayoutParams(new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        56f
                ));
            }
            if(i==summaryLabelsList.size()-1) {
                try {
                    View dividerx = view.findViewById(R.id.dividerx);
                    dividerx.setVisibility(View.GONE);
                }catch (Exception ex){ex.printStackTrace();}
            }
            sumRowsLayout.addView(view);
        }
    }

    /**
     * Reads the order parameters from the intent into a new SalesDocument and fills the whole
     * receipt. Several fields are reused: lineCount holds the pay type, subtotal holds the order
     * discount, itemCount is 2 for a return and 1 otherwise, and customerName holds the current
     * date-time string.
     */
    private void loadOrderData() {
        orderId = getIntent().getIntExtra("idorder", 0);
        showPicture = getIntent().getExtras().getBoolean("showpic", false);
        summaryLabelsList = new ArrayList<>();
        summaryLabels = new ArrayList<>();
        paymentNames = new ArrayList<>();
        paymentAmounts = new ArrayList<>();
        paymentDescriptions = new ArrayList<>();
        boolean returnMode = getIntent().getBooleanExtra("returnmode", false);
        int payType = getIntent().getIntExtra("paytype", 0);
        uniqueName = getIntent().getStringExtra("uniquename");
        String description = getIntent().getStringExtra("desc");
        BigDecimal totalDiscount = AppUtils.parseDecimal(getIntent().getStringExtra("totalDiscount"));
        orderType = getIntent().getIntExtra("ordertype", 0);
        customerId = getIntent().getIntExtra("idcus", 0);
        storeId = getIntent().getIntExtra("idanbar", 0);
        forDeliveryForce = getIntent().getBooleanExtra("isForDeliveryForce", false);
        order = new SalesDocument();
        order.customerId = customerId;
        order.lineCount = payType;
        order.subtotal = totalDiscount;
        order.itemCount = returnMode ? 2 : 1;
        order.setAlternateText(uniqueName);
        order.reference = description;
        // The date-time string is later split by position: its first 10 characters are shown as
        // the date for non-Farsi locales, and the rest, from index 10, as the hour.
        order.customerName = AppHelper.imageLoader.getDateTime();
        // A non-zero order id loads the saved order's items; zero builds the items from the lines
        // stored for the given order type.
        if (orderId != 0)
            orderItems = AppHelper.getCheckInStore().getOrderItems(orderId, forDeliveryForce);
        else {
            orderItems = ValueItem.fromLines(AppHelper.getMessageStore().getItemsByOrderType(orderType));
        }
        // itemCount 2, set from the "returnmode" extra above, shows the returned-order label.
        if (order.itemCount == 2) {
            findViewById(R.id.tv_print_returned_order).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_print_returned_order).setVisibility(View.GONE);
        }
        if (null != getSupportActionBar())
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bitmap bitmap = AppHelper.getCheckStore().getCompanyLogo();
        if (bitmap != null)
            logoView.setImageBitmap(bitmap);
        // If loading the company name fails, the error is swallowed and the view keeps its layout
        // text.
        try {
            companyView.setText(AppHelper.getSessionStore().getUserInfo().companyName);
        } catch (Exception e) {
        }
        visitorNameView.setText(AppHelper.getSessionStore().getVisitorName());
        dateView.setText(AppHelper.imageLoader.formatDate(order.customerName));
        // For non-Farsi locales the formatted date is replaced by the raw first 10 characters; a
        // string shorter than 10 characters throws here, and the formatted date is kept.
        try {
            if (!AppHelper.isFarsi())
                dateView.setText(order.customerName.substring(0, 10));
        } catch (Exception e) {
        }
        hourView.setText(order.customerName.substring(10));
        ListItem2 item2 = AppHelper.getCatalogStore().getPayType(order.lineCount);
        // Fallback pay-type text used when the catalog has no entry for the pay type.
        String payTypeText = "نا مشخض";
        if (item2 != null)
            payTypeText = item2.name;
        payTypeView.setText(payTypeText);
        factorUniqueView.setText(uniqueName);
        customer = AppHelper.getOrderFieldStore().getCustomer(order.customerId);
        if (null != customer) {
            customerNameView.setText(customer.street);
        }
        String erpCode = AppHelper.getOrderFieldStore().getErpCode(order.customerId);
        if (erpCode != null && !erpCode.equals(""))
            customerErpView.setText(erpCode);
        // Clears earlier item rows and resets itemsTotal and totalCount so that a rerun does not
        // add rows or counts twice.
        printRowsLayout.removeAllViewsInLayout();
        totalCount = 0;
        itemsTotal = new BigDecimal(0);
        // The order matters: item rows fill the totals, the two fill methods turn those totals
        // into text lists, and only then are the summary and paid rows built from the lists.
        addItemRows();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        fillSummaryLists();
        fillPaymentLists();
        BigDecimal sumPayment = new BigDecimal(0);
        ArrayList<Payment> paymentList = AppHelper.getProductStore().getPayments(orderId);
        for (int i = 0; i < paymentList.size(); i++)
            sumPayment = sumPayment.add(paymentList.get(i).amount);
        addSummaryRows();
        addPaidRows();
        if (!TextUtils.isEmpty(order.reference)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText("شرح: " + order.reference);
        }
        // On large screens the receipt width is fixed at densityDpi × 3.42 pixels, that is 3.42
        // inches; for example, densityDpi 320 gives (int) 1094.4 = 1094 px. Other screens use the
        // full parent width.
        if (AppHelper.hasLargeScreen(getBaseContext())) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) ((double) displayMetrics.densityDpi * 3.42),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(param);
        } else if (!AppHelper.hasLargeScreen(getBaseContext())) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(param);
        }
        ViewGroup vg = (ViewGroup) findViewById(R.id.ll_print_mobile);
    }

    /**
     * Adds a row for each "cash"/"csh" payment and each "pos" payment, then the balance rows.
     * Payments of any other type get no row but still count towards sumPayment.
     */
    private void fillPaymentLists() {
        BigDecimal sumPayment = new BigDecimal(0);
        ArrayList<Payment> paymentList = AppHelper.getProductStore().getPayments(orderId);
        for (int i = 0; i < paymentList.size(); i++) {
            sumPayment = sumPayment.add(paymentList.get(i).amount);
            if (paymentList.get(i).paymentType.equals("cash") || paymentList.get(i).paymentType.equals("csh")) {
                paymentNames.add("پرداخت نقدی");
                paymentAmounts.add(AppUtils.formatDecimal(paymentList.get(i).amount));
                paymentDescriptions.add(paymentList.get(i).description);
            } else {
                if (paymentList.get(i).paymentType.equals("pos")) {
                    paymentNames.add("پرداخت کارت خوان");
                    paymentAmounts.add(AppUtils.formatDecimal(paymentList.get(i).amount));
                    paymentDescriptions.add(paymentList.get(i).posDescription);
                }
            }
        }
        // Balance left on this order: item base plus line extras, minus the order discount and
        // all payments, including types that get no row above. For example, 1000 + 90 − 600 = 490.
        BigDecimal remain = itemsTotal.add(extraTotal).subtract(order.subtotal).subtract(sumPayment);
        // Both branches dereference customer.discount, so this row is added only when the
        // customer and its discount are non-null.
        if (customer != null && customer.discount != null) {
            // When the order balance is zero this row shows customer.discount as it is; otherwise
            // it shows customer.discount minus the balance. For example, 1500 − 490 = 1010.
            paymentNames.add("مانده از قبل");
            if (remain.compareTo(BigDecimal.ZERO) == 0)
                paymentAmounts.add(AppUtils.formatDecimal(customer.discount.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)));
            else
                paymentAmounts.add(AppUtils.formatDecimal(customer.discount.subtract(remain).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)));
            paymentDescriptions.add("");
        }
        // The order balance row is added for every order, rounded to AppConfig2.decimalPlaces
        // using AppConstants.roundingMode.
        paymentNames.add("مانده سفارش");
        paymentAmounts.add(AppUtils.formatDecimal(remain.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)));
        paymentDescriptions.add("");
        // The customer balance row is added only when AppConfig2.showCustomerBalance is on. Its
        // amount is appended before its name, but each of the three lists still gains exactly one
        // entry.
        if (customer != null && customer.discount != null && AppConfig2.showCustomerBalance) {
            paymentAmounts.add(AppUtils.formatDecimal(customer.discount.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)));
            paymentNames.add("مانده مشتری");
            paymentDescriptions.add("");
        }
    }

    /**
     * Builds the summary labels and amounts in display order. When discount or tax rows are shown,
     * the first total is the gross itemsTotal + totalValue; otherwise it is the net itemsTotal +
     * extraTotal − order discount.
     */
    private void fillSummaryLists() {
        // Both flags compare longValue, which drops the fraction, so an amount such as 0.5 counts
        // as no discount.
        boolean hasItemDiscount = totalValue.longValue() != 0;
        boolean hasOrderDiscount = order.subtotal.longValue() != 0;
        summaryLabelsList.add("مجموع");
        if (AppConfig2.showDiscountRows || AppConfig2.showTaxRows)
            summaryLabels.add(AppUtils.formatDecimal(itemsTotal.add(totalValue).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)));
        else
            summaryLabels.add(AppUtils.formatDecimal(itemsTotal.add(extraTotal).subtract(order.subtotal).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)));
        if (AppConfig2.showTaxRows) {
            summaryLabelsList.add("مالیات");
            // The tax amount is scaled and turned into text with toString; addSummaryRows then
            // passes it through formatNumberText like every other amount.
            summaryLabels.add(extraTotal.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode).toString());
        }
        if (AppConfig2.showDiscountRows) {
            if (hasItemDiscount) {
                summaryLabelsList.add("تخفیف کالاها");
                summaryLabels.add(AppUtils.formatDecimal(totalValue.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)));
            }
            if (hasOrderDiscount) {
                summaryLabelsList.add("تخفیف سفارش");
                summaryLabels.add(AppUtils.formatDecimal(order.subtotal.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)));
            }
            // The total discount row adds the order discount and the item discounts; for example,
            // 20 + 50 = 70.
            if (hasOrderDiscount || hasItemDiscount) {
                summaryLabelsList.add("تخفیف کل");
                summaryLabels.add(AppUtils.formatDecimal(order.subtotal.add(totalValue).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)));
            }
        }
        // The closing row repeats the net formula itemsTotal + extraTotal − order discount
        // whenever tax or discount rows broke it into parts.
        if (AppConfig2.showDiscountRows || AppConfig2.showTaxRows) {
            summaryLabelsList.add("مجموع با مالیات و تخفیف");
            summaryLabels.add(AppUtils.formatDecimal(itemsTotal.add(extraTotal).subtract(order.subtotal).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)));
        }
    }

    /**
     * Decodes the saved print image from the fixed "PTCSFA/Print Temp" path and hands it to
     * BitmapSaver under the name "mWPrint_Converted". Any exception is printed and nothing else
     * happens.
     */
    private void convertPrintImage(boolean isBluetooth) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/PTCSFA/Print Temp/mWPrint.jpg");
            BitmapSaver bitmapSaver = new BitmapSaver(this);
            bitmapSaver.convertAndSave(bitmap, "mWPrint_Converted", isBluetooth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 200 ms after being called, which itself happens 500 ms after onCreate, so the receipt
     * has been laid out and has a real size before captureView reads its width and height.
     */
    private void shareScreenshot() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppHelper.isFarsi()) {
                    // Outside Farsi locales the Arial font is applied to the whole receipt before
                    // capture, so the picture uses it.
                    ViewGroup vg = (ViewGroup) findViewById(R.id.ll_print_mobile);
                    AppHelper.applyArialToGroup(vg);
                }
                Bitmap image;
                image = captureView(findViewById(R.id.ll_print_mobile));
                String cusName = "";
                if (null != customer)
                    cusName = customer.street;
                String fileName = "";
                // The file name joins the date-time, customer street and unique name; every "/" is
                // replaced with "-" because a slash would be read as a directory separator.
                if (AppHelper.isPersianLanguage())
                    fileName = AppHelper.imageLoader.getPersianDateTime().toString().replaceAll("/", "-") + "--" + cusName + "--" + uniqueName + ".jpg";
                else
                    fileName = AppHelper.imageLoader.getDateTime().toString().replaceAll("/", "-") + "--" + cusName + "--" + uniqueName + ".jpg";
                File photo = new File(Environment.getExternalStorageDirectory() + File.separator + "iOrder Pic/", fileName);
                // mkdirs on the file path creates the "iOrder Pic" folder, along with an empty
                // directory that has the file's name. The following delete removes that directory,
                // or an older file with the same name, so the stream can create a fresh file.
                if (!photo.exists())
                    photo.mkdirs();
                if (photo.exists())
                    photo.delete();
                try {
                    FileOutputStream fos = new FileOutputStream(photo);
                    // JPEG quality 50 keeps the file small.
                    image.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.flush();
                    fos.close();
                    if (showPicture) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // allow the file:// uri below to be handed to the image viewer
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + photo.getAbsolutePath()), "image/*");
                        startActivity(intent);
                        Toaster.makeText(getBaseContext(), String.format(Locale.US,
                                getString(R.string.t_screenshot_captured), photo.getAbsolutePath()), Toast.LENGTH_SHORT, 1).show();
                    }
                    try {
                        Toaster.hideLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The activity closes once the image is saved. On failure the catch below
                    // hides the loading indicator and shows an error toast, and the activity stays
                    // open.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toaster.hideLoading();
                    Toaster.makeText(getBaseContext(), getString(R.string.t_error), Toast.LENGTH_SHORT, -1).show();
                }
            }
        }, 200);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. Bitmap.createBitmap throws
     * if the view has not been laid out and its width or height is still zero.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is painted first, or plain white when the view has none, so areas the
        // view does not draw come out white in the JPEG rather than transparent.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the result of MobilePrinterImageActivity. On RESULT_OK a toast is shown and a
        // finish is posted for 1.5 s later; the finish at the end runs straight away for any
        // result.
        if (resultCode == Activity.RESULT_OK) {
            Toaster.makeText(getBaseContext(), "ارسال به پرینتر", Toast.LENGTH_SHORT, 1).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        } else
            Toaster.makeText(getBaseContext(), "پرینت انجام نشد!", Toast.LENGTH_SHORT, -1).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_mobile_priter);
        // The loading indicator stays up until shareScreenshot, or startPrint, hides it.
        Toaster.showLoading(this, false);
        bindViews();
        loadOrderData();
        // Waits 500 ms so the inflated rows can be laid out before shareScreenshot starts its own
        // 200 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shareScreenshot();
            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the one that onOptionsItemSelected maps to printing.
        menu.add(0, 0, 0, "پرینت").setIcon(R.drawable.ic_printer_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reports true only when the package manager returns a launch intent, so an installed package
     * without a launcher activity also reports false.
     */
    protected boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packagename);
        if (intent == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // The "pref_printer" value "10" selects "mWPrint.jpg", and anything else,
                // including the default "3", selects "mPrint.jpg".
                startPrint(AppHelper.getPrefString("pref_printer", "3").equals("10") ? "mWPrint.jpg" : "mPrint.jpg", false);
                break;
            case 1:
                loadOrderData();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Hides the loading indicator, then either converts the saved image for printer type "10" or
     * opens MobilePrinterImageActivity with request code 10, whose result arrives in
     * onActivityResult.
     */
    private void startPrint(String fileName, boolean isBluetooth) {
        Toaster.hideLoading();

        if (AppHelper.getPrefString("pref_printer", "3").equals("10")) {
            convertPrintImage(isBluetooth);

        } else {
            Intent intent = new Intent(getBaseContext(), MobilePrinterImageActivity.class);
            startActivityForResult(intent, 10);
        }
    }

    public Bitmap toGrayscale(Bitmap bm) {
        // Create color map for converting a bitmap to black and white
        int h = bm.getHeight();
        Bitmap blackAndWhite = Bitmap.createBitmap(bm.getWidth(), h, Bitmap.Config.RGB_565);

        Canvas c = new Canvas(blackAndWhite);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps each pixel to a gray level of the same brightness, and the RGB_565
        // target has no alpha channel.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bm, 0, 0, paint);

        return blackAndWhite;
    }
}
