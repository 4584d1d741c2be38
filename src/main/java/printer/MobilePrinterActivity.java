/*
 * Renders a sales order as a receipt layout, captures that layout as a grayscale JPEG and hands it
 * to a printer screen. onCreate picks a layout and size flags from the "pref_printer" preference,
 * bindViews finds the views, and loadOrder reads the order, fills item rows while adding up
 * totals, then builds parallel label/amount lists for the sum and payment blocks and inflates rows
 * from them. After 2500 ms plus a further 200 ms, saveReceiptImage captures the laid-out view,
 * scales it by a width percentage and writes it to external storage. sendToPrinter then takes the
 * Woosim conversion path for the 5 cm and 8 cm layouts or opens MobilePrinterImageActivity
 * otherwise.
 */
package printer;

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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import welriDex.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import ptc.sfa.Tools.BitmapSaver;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.ListItem2;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.Classes.Payment;
import ptc.sfa.new1.Classes.SalesDocument;
import app.base.BaseActivity;

/**
 * Holds the order, its lines and the running totals in fields that the row and sum builders read
 * and update in turn, so the call order inside loadOrder matters.
 */
public class MobilePrinterActivity extends BaseActivity {
    TextView visitorNameView;
    TextView payTypeView;
    TextView companyPhoneView;
    TextView companyAddressView;
    TextView hourView;
    TextView customerNameView;
    TextView dateView;
    TextView rowIdView;
    TextView rowProductView;
    TextView rowCountView;
    TextView rowPriceView;
    TextView rowSumPriceView;
    TextView factorUniqueView;
    TextView descriptionView;
    TextView companyNameView;
    TextView customerErpView;
    ImageView logoView;
    ImageView radifImage;
    LinearLayout orderRows;
    LinearLayout sumRows;
    LinearLayout paidRows;
    ImageView countImage;
    /**
     * Lines of the current order, filled in loadOrder before addOrderRows walks them.
     */
    ArrayList<OrderLine> orderLines;
    SalesDocument order;
    CustomerAddress customer;
    /**
     * Resolved in loadOrder from the "uniq" extra when present, else from the "idorder" extra with
     * 0 as default.
     */
    int orderId;
    String uniqueId;
    /**
     * sumLabels and sumAmounts are parallel lists: entry i of each forms one row in addSumRows, so
     * each add to one must be matched by an add to the other.
     */
    ArrayList<String> sumLabels;
    ArrayList<String> sumAmounts;
    /**
     * paidLabels, paidAmounts and paidNotes are parallel in the same way; addPaidRows reads all
     * three at the same index, and each branch of buildPaidLines adds to all three.
     */
    ArrayList<String> paidLabels;
    ArrayList<String> paidAmounts;
    ArrayList<String> paidNotes;
    ScrollView scrollView;
    /**
     * discountTotal, totalQuantity, baseTotal and taxTotal are accumulated line by line in
     * addOrderRows and read afterwards by buildSumLines, addSumRows and buildPaidLines.
     */
    BigDecimal discountTotal = new BigDecimal(0);
    int totalQuantity = 0;
    BigDecimal baseTotal = new BigDecimal(0);
    BigDecimal taxTotal = new BigDecimal(0);

    /**
     * Set once in onCreate from the printer preference and used to pick row layouts, file names
     * and the send path. Preference "12" sets both isMobile8 and hasCompanyContact; a value
     * outside 7, 8, 9, 10 and 12 leaves all of them false.
     */
    boolean is5cm = false, is8cm = false, isMobile7 = false, isMobile8 = false, hasCompanyContact = false;

    /**
     * Inflates one row per order line into orderRows and, in the same pass, adds each line's tax,
     * net, discount and unit count to the shared totals. With preference "12", isMobile8 is true
     * but so is hasCompanyContact, so the first test fails and the 8 cm row is used.
     */
    private void addOrderRows() {
        for (int i = 0; i < orderLines.size(); i++) {
            View addView = null;
            if ((isMobile7 || isMobile8) && !hasCompanyContact)
                addView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_mobile_printer_row, null);
            else if (is8cm || hasCompanyContact)
                addView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_woosim_row_8cm, null);
            else if (is5cm)
                addView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_woosim_row_5cm, null);

            // The row views are looked up in each freshly inflated row; the fields end up holding
            // the last row's references.
            rowIdView = (TextView) addView.findViewById(R.id.tv_id);
            rowProductView = (TextView) addView.findViewById(R.id.tv_product_name);
            rowCountView = (TextView) addView.findViewById(R.id.tv_count);
            rowPriceView = (TextView) addView.findViewById(R.id.tv_price);
            rowSumPriceView = (TextView) addView.findViewById(R.id.tv_sum_price);
            countImage = (ImageView) addView.findViewById(R.id.im_count);
            radifImage = (ImageView) addView.findViewById(R.id.im_radif);
            // Count and row-number icons are hidden in each row so only the text columns print.
            countImage.setVisibility(View.GONE);
            radifImage.setVisibility(View.GONE);
            // Row numbers are 1-based: the third line prints 3.
            rowIdView.setText(String.valueOf(i + 1));
            // The product text is built up in steps: the name, then "\n(unit)" if a unit name is
            // set, then "\n[comment]" when descriptions are on and the comment is not empty.
            rowProductView.setText(AppHelper.getLocalDb().getProductName(orderLines.get(i).sortOrder));
            if (orderLines.get(i).unitName != null && !orderLines.get(i).unitName.equals("")) {
                rowProductView.setText(rowProductView.getText().toString() + "\n(" + orderLines.get(i).unitName.toString() + ")");
            }
            if (AppConfig2.showDescriptions)
                if (!TextUtils.isEmpty(orderLines.get(i).comment))
                    rowProductView.setText(rowProductView.getText().toString() + "\n[" + orderLines.get(i).comment + "]");
            rowCountView.setText(String.valueOf(orderLines.get(i).quantity));
            rowPriceView.setText(AppUtils.formatDecimal(orderLines.get(i).unitPrice));
            rowSumPriceView.setText(AppUtils.formatDecimal(orderLines.get(i).getSumPrice()));

            taxTotal = taxTotal.add(orderLines.get(i).getTaxAmount());
            // Quantity is counted in base units: 3 packages of 12 add 36 to totalQuantity.
            totalQuantity += orderLines.get(i).quantity * orderLines.get(i).countInPackage;
            baseTotal = baseTotal.add(orderLines.get(i).getNetAmount());
            discountTotal = discountTotal.add(orderLines.get(i).getDiscountAmount());

            // The last row hides its bottom divider; if that row's layout has no dividerx view the
            // call throws and the exception is only logged.
            if (i == orderLines.size() - 1)
                try {
                    addView.findViewById(R.id.dividerx).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            orderRows.addView(addView);
        }
    }

    /**
     * Builds the sum block as label/amount pairs from the totals left by addOrderRows, so it must
     * run after that method. With both showDiscount and showTax off only the first row is produced
     * and it is already final; with either on, a gross first row is followed by optional tax and
     * discount rows and a closing total row.
     */
    private void buildSumLines() {
        sumLabels.add("مجموع");
        if (AppConfig2.showDiscount || AppConfig2.showTax) {
            // When discount or tax lines follow, the first amount is the gross before item
            // discounts. Example: net 900 + discount 100 = 1000. Otherwise it is already the final
            // amount, base + tax − order.taxAmount.
            sumAmounts.add(AppUtils.formatDecimal(baseTotal.add(discountTotal).setScale(AppConfig2.decimalScale, AppConstants.roundingMode)));
        } else
            sumAmounts.add(AppUtils.formatDecimal(baseTotal.add(taxTotal).subtract(order.taxAmount).setScale(AppConfig2.decimalScale, AppConstants.roundingMode)));

        // Unlike the other amounts, the tax amount is not passed through formatDecimal.
        if (AppConfig2.showTax) {
            sumLabels.add("مالیات");
            sumAmounts.add(taxTotal.setScale(AppConfig2.decimalScale, AppConstants.roundingMode).toString());
        }
        if (AppConfig2.showDiscount) {
            // The item discount row appears only when the total is strictly positive; a zero or
            // negative total adds nothing.
            if (discountTotal.compareTo(BigDecimal.ZERO) == 1) {
                sumLabels.add("تخفیف کالاها");
                sumAmounts.add(AppUtils.formatDecimal(discountTotal.setScale(AppConfig2.decimalScale, AppConstants.roundingMode)));
            }
            // order.taxAmount holds the order-level discount (otherDiscount, as OrderRepository
            // reads it). It is shown here and subtracted from the final total. compareTo(...) == 1
            // means the value is strictly positive.
            if (order.taxAmount.compareTo(BigDecimal.ZERO) == 1) {
                sumLabels.add("تخفیف سفارش");
                sumAmounts.add(AppUtils.formatDecimal(order.taxAmount.setScale(AppConfig2.decimalScale, AppConstants.roundingMode)));
            }
            // The combined row appears when either the item discounts or order.taxAmount is
            // strictly positive.
            if (discountTotal.compareTo(BigDecimal.ZERO) == 1 || order.taxAmount.compareTo(BigDecimal.ZERO) == 1) {
                sumLabels.add("تخفیف کل");
                // Example: item discounts of 100 and an order.taxAmount of 50 give 150.
                sumAmounts.add(AppUtils.formatDecimal(order.taxAmount.add(discountTotal).setScale(AppConfig2.decimalScale, AppConstants.roundingMode)));
            }
        }
        if (AppConfig2.showDiscount || AppConfig2.showTax) {
            sumLabels.add("مجموع با مالیات و تخفیف");
            // Example: 900 + 90 tax − 50 order.taxAmount = 940.
            sumAmounts.add(AppUtils.formatDecimal(baseTotal.add(taxTotal).subtract(order.taxAmount).setScale(AppConfig2.decimalScale, AppConstants.roundingMode)));
        }
    }

    /**
     * Reads back the Woosim image, has BitmapSaver write a converted copy named mWPrint_Converted,
     * then opens WoosimNewActivity. isBig is passed straight to saveConverted: true from the
     * automatic run, false from the menu's Print item.
     */
    private void convertAndOpenWoosim(boolean isBig) {
        try {
            // This path must point at the same file that saveReceiptImage writes under external
            // storage as mWPrint.jpg. If decoding or converting throws, an error message is shown
            // and the Woosim screen is not opened.
            Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/PTCSFA/Print Temp/mWPrint.jpg");
            new BitmapSaver(this).saveConverted(bitmap, "mWPrint_Converted", isBig);
            // WoosimNewActivity is started without a result callback, so this screen stays open
            // behind it.
            startActivity(new Intent(this, WoosimNewActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.makeText(this, getString(R.string.fd_error_happened), 0, -1).show();
        }
    }

    /**
     * Runs 200 ms after being called: applies Arial to the receipt when the UI is not Farsi,
     * captures ll_print_mobile, turns it grayscale and writes it as mWPrint.jpg for the 5 cm and 8
     * cm layouts or mPrint.jpg otherwise, then calls sendToPrinter with isAuto true.
     */
    private void saveReceiptImage() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!AppHelper.isFarsi())
                    AppHelper.applyArialToGroup((ViewGroup) findViewById(R.id.ll_print_mobile));

                // captureView sizes its bitmap from the view's current width and height, so the
                // view must already be laid out; the delays before this point give layout time to
                // finish.
                Bitmap bitmap = captureView((View) findViewById(R.id.ll_print_mobile));
                Bitmap bwBitmap = toGrayscale(bitmap, Bitmap.Config.RGB_565);
                String name = "mPrint.jpg";
                if (is5cm || is8cm)
                    name = "mWPrint.jpg";
                File imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + "PTCSFA/Print Temp", name);
                // mkdirs on the full path also creates any missing parent folders; the delete that
                // follows removes the leaf itself, whether an old image or the folder just made,
                // so the stream below creates a new file.
                if (!imagePath.exists())
                    imagePath.mkdirs();
                if (imagePath.exists())
                    imagePath.delete();

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imagePath);
                    // scale factor from the width percentage preference
                    double scale = 1.0;
                    // The preference holds a whole-number percentage: "80" gives 0.8, turning a
                    // 600×1000 capture into 480×800. A value that does not parse leaves the scale
                    // at 1.0.
                    try {
                        scale = ((double) Integer.parseInt(AppHelper.getPrefString("pref_printer_scale_width", "100"))) / 100D;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Bitmap scaledBit = Bitmap.createScaledBitmap(bwBitmap, (int) (((double) bwBitmap.getWidth()) * scale), (int)
                                (((double) bwBitmap.getHeight()) * scale), true);
                        scaledBit.compress(Bitmap.CompressFormat.JPEG, 0, fos);
                        fos.flush();
                        fos.close();
                        // The stream is flushed and closed before sendToPrinter so the next screen
                        // reads a complete file.
                        sendToPrinter(name, true);
                    } catch (Exception e) {
                        // On a failure while scaling, writing or sending, the stream is closed,
                        // the progress dialog opened in onCreate is dismissed and an error toast
                        // is shown.
                        e.printStackTrace();
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                        Toaster.dismissProgress();
                        Toaster.makeText(MobilePrinterActivity.this, getString(R.string.fd_error_happened), 0, -1).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Looks up the views of whichever layout onCreate set, so it must run after setContentView and
     * before loadOrder. The company phone and address views are bound only when hasCompanyContact
     * is set, matching the check loadOrder makes before using them.
     */
    private void bindViews() {
        companyNameView = (TextView) findViewById(R.id.tv_company);
        customerNameView = (TextView) findViewById(R.id.tv_cus_name);
        visitorNameView = (TextView) findViewById(R.id.tv_visitor_name);
        dateView = (TextView) findViewById(R.id.tv_date);
        hourView = (TextView) findViewById(R.id.tv_hour);
        payTypeView = (TextView) findViewById(R.id.tv_pay_type);
        logoView = (ImageView) findViewById(R.id.iv_company_logo);
        orderRows = (LinearLayout) findViewById(R.id.ll_add_view_mobile_printer);
        sumRows = (LinearLayout) findViewById(R.id.ll_add_view_mobile_printer_sum);
        paidRows = (LinearLayout) findViewById(R.id.ll_add_view_mobile_printer_paid);
        scrollView = (ScrollView) findViewById(R.id.sv_mobile_printer);
        customerErpView = (TextView) findViewById(R.id.tv_cus_ERP);
        factorUniqueView = (TextView) findViewById(R.id.tv_factor_unique);
        descriptionView = (TextView) findViewById(R.id.tv_desc);
        if (hasCompanyContact) {
            companyPhoneView = (TextView) findViewById(R.id.company_phone);
            companyAddressView = (TextView) findViewById(R.id.company_address);
        }
    }

    /**
     * Inflates one row per entry of the payment lists. The layout is chosen from the printer
     * preference itself rather than the size flags: "10" gives the 8 cm row and "9" the 5 cm row,
     * which matches is8cm and is5cm as onCreate sets them.
     */
    private void addPaidRows() {
        for (int i = 0; i < paidLabels.size(); i++) {
            View addView = null;
            if ((isMobile7 || isMobile8) && !hasCompanyContact)
                addView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_mobile_printer_paid, null);
            else if (hasCompanyContact || AppHelper.getPrefString("pref_printer", "3").equals("10"))
                addView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_woosim_paid_8cm, null);
            else if (AppHelper.getPrefString("pref_printer", "3").equals("9"))
                addView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_woosim_paid_5cm, null);

            TextView textView = (TextView) addView.findViewById(R.id.tv_sum_name);
            TextView textView2 = (TextView) addView.findViewById(R.id.tv_sum_count);
            TextView textView3 = (TextView) addView.findViewById(R.id.tv_sum_amount);
            // A non-empty note is appended as "\n[note]" when descriptions are shown; the
            // remaining-amount and balance rows carry empty notes and stay single-line.
            textView.setText(paidLabels.get(i));
            textView3.setText(AppUtils.formatNumberText(paidAmounts.get(i)));
            if (AppConfig2.showDescriptions)
                if (!TextUtils.isEmpty(paidNotes.get(i)))
                    textView.setText(textView.getText() + "\n[" + paidNotes.get(i) + "]");

            ((RelativeLayout) textView2.getParent()).setVisibility(View.GONE);
            // Payment rows have no count column: its container and the inner divider are hidden,
            // and the name gets zero width with a layout weight of 56 so it takes that share of
            // the row.
            addView.findViewById(R.id.divider).setVisibility(View.GONE);
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 56));

            if (i == paidLabels.size() - 1)
                try {
                    addView.findViewById(R.id.dividerx).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            paidRows.addView(addView);
        }
    }

    /**
     * Inflates the sum rows from sumLabels and sumAmounts with the same layout rule as
     * addOrderRows. Only the first row, the subtotal, shows totalQuantity in the count column;
     * later rows hide that column, make the inner divider invisible and widen the name with weight
     * 56.
     */
    private void addSumRows() {
        for (int i = 0; i < sumLabels.size(); i++) {
            View addView = null;
            if ((isMobile7 || isMobile8) && !hasCompanyContact)
                addView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_mobile_printer_paid, null);
            else if (is8cm || hasCompanyContact)
                addView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_woosim_paid_8cm, null);
            else if (is5cm)
                addView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_woosim_paid_5cm, null);

            TextView textView = (TextView) addView.findViewById(R.id.tv_sum_name);
            TextView textView2 = (TextView) addView.findViewById(R.id.tv_sum_count);
            TextView textView3 = (TextView) addView.findViewById(R.id.tv_sum_amount);
            textView.setText(sumLabels.get(i));
            textView3.setText(AppUtils.formatNumberText(sumAmounts.get(i)));
            if (i == 0) {
                textView2.setText(totalQuantity + "");
                ((RelativeLayout) textView2.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((RelativeLayout) textView2.getParent()).setVisibility(View.GONE);
                // INVISIBLE here, unlike GONE in addPaidRows, keeps the divider's space in the
                // row.
                addView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 56));
            }
            if (i == sumLabels.size() - 1)
                try {
                    addView.findViewById(R.id.dividerx).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            sumRows.addView(addView);
        }
    }

    /**
     * Resolves the order id, loads the order and fills the receipt. It returns false and finishes
     * the screen when no order is found, which stops onCreate from scheduling the capture.
     * addOrderRows must run before buildSumLines and buildPaidLines because it fills the totals
     * they read, and customer must be loaded before buildPaidLines reads customer.discount.
     */
    private boolean loadOrder() {
        uniqueId = getIntent().getExtras().getString("uniq", null);
        if (uniqueId == null)
            orderId = getIntent().getIntExtra("idorder", 0);
        else
            orderId = AppHelper.getReturnStore().getOrderIdByUniqueNumber(uniqueId);
        // The label and amount lists are recreated on each call, so each load starts them empty.
        sumLabels = new ArrayList<>();
        sumAmounts = new ArrayList<>();
        paidLabels = new ArrayList<>();
        paidAmounts = new ArrayList<>();
        paidNotes = new ArrayList<>();
        orderLines = AppHelper.getCheckInStore().getOrderLines(orderId);
        order = AppHelper.getReturnStore().getOrder(orderId);
        if (order == null) {
            Toaster.makeText(this, getString(R.string.fd_error_happened), 0, -1).show();
            finish();
            return false;
        }
        // An itemCount of 2 shows the returned-order caption; any other value hides it.
        if (order.itemCount == 2) {
            findViewById(R.id.tv_print_returned_order).setVisibility(View.VISIBLE);
        } else findViewById(R.id.tv_print_returned_order).setVisibility(View.GONE);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
//        logo
        Bitmap boomBit = AppHelper.getCheckStore().getCompanyLogo();
        // With no stored logo the layout's own image stays in place.
        if (boomBit != null) {
            logoView.setImageBitmap(boomBit);
        }
        if (hasCompanyContact) {
            companyAddressView.setText(AppConfig2.companyAddress);
            companyPhoneView.setText(AppConfig2.companyPhone);
        }
//        company name
        companyNameView.setText(AppHelper.getSessionStore().getUserInfo().companyName);
//        visitor
        visitorNameView.setText(AppHelper.getSessionStore().getVisitorName());
        //        date
        dateView.setText(AppHelper.imageLoader.formatDate(order.customerName));
        // order.customerName is read as a date-time string: formatDate receives the whole value,
        // and outside Farsi the first 10 characters are shown as they are instead; a shorter value
        // throws and keeps the formatted date.
        try {
            if (!AppHelper.isFarsi())
                dateView.setText(order.customerName.substring(0, 10));
        } catch (Exception ignored) {

        }
        // Everything from the eleventh character on is shown as the hour.
        hourView.setText(order.customerName.substring(10));
//        payment type
        String pay_type = getString(R.string.printer_pay_type_unknow);
        // The pay type is looked up by order.lineCount; with no match the unknown-pay-type string
        // is kept.
        ListItem2 item2 = AppHelper.getCatalogStore().getPayType(order.lineCount);
        if (item2 != null)
            pay_type = item2.name;
        payTypeView.setText(pay_type);

        factorUniqueView.setText(order.getDisplayText());
//        customer
        customer = AppHelper.getCustomerStore().getCustomer(order.customerId);
        // The customer's street field is what is printed as the customer name.
        if (customer != null)
            customerNameView.setText(customer.street);
//        customer erp
        String erp_customer = AppHelper.getCustomerStore().getErpCode(order.customerId);
        if (erp_customer != null && !erp_customer.equals(""))
            customerErpView.setText(erp_customer);
//        orders
        orderRows.removeAllViewsInLayout();
        // totalQuantity and baseTotal are reset here so the sums built by addOrderRows start from
        // zero.
        totalQuantity = 0;
        baseTotal = new BigDecimal(0);

        addOrderRows();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        buildSumLines();
        /*============*/
        /*=paid lines=*/
        /*============*/
        buildPaidLines();
        ArrayList<Payment> payments = AppHelper.getProductStore().getPayments(orderId);
        BigDecimal sumPayments = new BigDecimal(0);
        sumPayments = new BigDecimal(0);
        for (int i = 0; i < payments.size(); i++) {
            sumPayments = sumPayments.add(payments.get(i).amount);
        }
        BigDecimal remainPrice = baseTotal.subtract(sumPayments);

        /*===============*/
        /*=add sum lines=*/
        /*===============*/
        addSumRows();

        addPaidRows();
        // The order's reference is printed as the description only when descriptions are enabled
        // and it is not empty; otherwise the view keeps the layout's visibility.
        if (AppConfig2.showDescriptions)
            if (!TextUtils.isEmpty(order.reference)) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(getString(R.string.printer_description) + " : " + order.reference);
            }
        // On large screens the preview is narrowed to a fixed physical width: 3.12 × densityDpi
        // pixels for 8 cm, so 998 px at 320 dpi, and 2.6 × densityDpi for 5 cm, so 832 px at 320
        // dpi. Other cases fill the parent width.
        if (AppHelper.hasLargeScreen(getBaseContext()) && is8cm) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (3.12 * (double) dm.densityDpi), LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(params);
        } else if (AppHelper.hasLargeScreen(getBaseContext()) && is5cm) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (2.6 * (double) dm.densityDpi), LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(params);
        }
        ViewGroup mPrint = (ViewGroup) findViewById(R.id.ll_print_mobile);

        return true;
    }

    /**
     * Builds the payment block: one row per cash or POS payment, then the remaining amount, then
     * two balance rows when the customer has a discount value and showBalance is on. Payment types
     * other than "cash", "csh" and "pos" still count toward the paid sum but get no row of their
     * own.
     */
    private void buildPaidLines() {
        String pay_type_cash = getString(R.string.printer_pay_in_cash);
        String pay_type_pos = getString(R.string.printer_pay_in_pos);
        String order_remain_price = getString(R.string.printer_order_remain_price);
        String last_balance = getString(R.string.printer_last_balance);
        String final_balance = getString(R.string.printer_final_balance);
        ArrayList<Payment> payments = AppHelper.getProductStore().getPayments(orderId);
        BigDecimal sumPayments = new BigDecimal(0);
        for (int i = 0; i < payments.size(); i++) {
            sumPayments = sumPayments.add(payments.get(i).amount);
            // Cash may arrive as "cash" or "csh"; both print under the cash label with the cash
            // note.
            if (payments.get(i).type.equals("cash") || payments.get(i).type.equals("csh")) {
                paidLabels.add(pay_type_cash);
                paidAmounts.add(AppUtils.formatDecimal(payments.get(i).amount));
                paidNotes.add(payments.get(i).cashNote);
            } else if (payments.get(i).type.equals("pos")) {
                paidLabels.add(pay_type_pos);
                paidAmounts.add(AppUtils.formatDecimal(payments.get(i).amount));
                paidNotes.add(payments.get(i).posNote);
            }
        }
        // Example: 900 + 90 − 50 order.taxAmount − 500 paid = 440. The order discount
        // (order.taxAmount) is subtracted here, as in the printed final total.
        BigDecimal remainPrice = baseTotal.add(taxTotal).subtract(order.taxAmount).subtract(sumPayments);
        paidLabels.add(order_remain_price);
        paidAmounts.add(AppUtils.formatDecimal(remainPrice.setScale(AppConfig2.decimalScale, AppConstants.roundingMode)));
        paidNotes.add("");
        // The last-balance row is customer.discount minus the remaining amount, both at the
        // configured scale: 1000 − 440 gives 560. It comes before the final-balance row, which
        // shows customer.discount itself.
        if (customer != null && customer.discount != null && AppConfig2.showBalance) {

            paidAmounts.add(AppUtils.formatDecimal(customer.discount.setScale(AppConfig2.decimalScale, AppConstants.roundingMode).subtract(
                    remainPrice.setScale(AppConfig2.decimalScale, AppConstants.roundingMode)
            )));
            paidLabels.add(last_balance);
            paidNotes.add("");
        }

        // Same condition as above, so the two balance rows appear together or not at all.
        if (customer != null && customer.discount != null && AppConfig2.showBalance) {
            paidAmounts.add(AppUtils.formatDecimal(customer.discount.setScale(AppConfig2.decimalScale, AppConstants.roundingMode)));
            paidLabels.add(final_balance);
            paidNotes.add("");
        }
    }

    /**
     * Any result from the image print screen, started with request code 10, ends this screen. On
     * RESULT_OK (-1) a toast is shown first and a further finish is posted for 500 ms later.
     */
    protected void onActivityResult(int i, int i2, Intent intent) {
        if (i2 == -1) {
            Toaster.makeText(getBaseContext(), "Seding to printer...", 0, 1).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 500);
        }
        finish();
    }

    /**
     * Chooses the layout and flags from the "pref_printer" preference, default "3", then shows the
     * progress dialog, binds the views and loads the order. Only when loading succeeds is the
     * capture scheduled 2500 ms later, and saveReceiptImage adds its own 200 ms.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppHelper.getPrefString("pref_printer", "3").equals("8")) {
            isMobile8 = true;
            setContentView(R.layout.print_mobile_priter);
        } else if (AppHelper.getPrefString("pref_printer", "3").equals("7")) {
            isMobile7 = true;
            setContentView(R.layout.print_mobile_priter);
        } else if (AppHelper.getPrefString("pref_printer", "3").equals("10")) {
            setContentView(R.layout.print_woosim_8cm);
            is8cm = true;
        } else if (AppHelper.getPrefString("pref_printer", "3").equals("9")) {
            setContentView(R.layout.print_woosim_5cm);
            is5cm = true;
        } else if (AppHelper.getPrefString("pref_printer", "3").equals("12")) {
            isMobile8 = true;
            hasCompanyContact = true;
            setContentView(R.layout.print_woosim_8cm);
        }


        // This progress dialog is dismissed in sendToPrinter or in the error path of
        // saveReceiptImage.
        Toaster.showProgress(this, false);
        bindViews();
        if (loadOrder())
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    saveReceiptImage();
                }
            }, 2500);
    }

    /**
     * Adds one always-visible Print item with id 0, handled by onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, "Print")
                .setIcon(R.drawable.ic_printer_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home button finishes the screen. Item 0 sends the image already written by
     * saveReceiptImage again, with isAuto false. Item id 1 steps orderId through 685, 612 and 688
     * in a cycle and reloads; any other starting id jumps to 685.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 1:
                if (orderId == 685)
                    orderId = 612;
                else if (orderId == 612)
                    orderId = 688;
                else
                    orderId = 685;
                loadOrder();
                break;
            case 0:
                sendToPrinter(is5cm || is8cm ? "mWPrint.jpg" : "mPrint.jpg", false);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Draw the view into a bitmap.
     */
    public static Bitmap captureView(View view) {
        // The bitmap matches the view's current size; a view that has not been laid out has zero
        // width or height, which createBitmap rejects.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);

        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background draw it to the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background draw white background
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Dismisses the progress dialog and picks the route by size flag: the 5 cm and 8 cm layouts go
     * through convertAndOpenWoosim, the rest start MobilePrinterImageActivity with request code
     * 10, whose result onActivityResult handles.
     */
    private void sendToPrinter(String name, boolean isAuto) {
        Toaster.dismissProgress();
        if (is5cm || is8cm)
            convertAndOpenWoosim(isAuto);
        else
            startActivityForResult(new Intent(this, MobilePrinterImageActivity.class), 10);
    }

    /**
     * Draws the source through a color matrix with saturation 0, which maps each pixel to its gray
     * value; with RGB_565, as saveReceiptImage passes, the copy has no alpha channel.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal, Bitmap.Config config) { // returns a grayscale copy of the bitmap
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, config);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Returns true when the package manager has a launch intent for the package, so a package with
     * no launchable activity counts as not installed.
     */
    protected boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage(packagename);

        if (null != appStartIntent) {
            return true;
        }
        return false;
    }

    /**
     * The longer side becomes maxDimension and the other keeps the aspect ratio: 1000×500 with 800
     * gives ratio 2 and 800×400, while 500×1000 gives 400×800. A square image takes the portrait
     * branch, so both sides become maxDimension.
     */
    public Bitmap scaleBitmap(Bitmap src, int maxDimension) { // scales the longer side to maxDimension
        // ratio of width to height
        float ratio = (float) src.getWidth() / (float) src.getHeight();

        int h, w;
        if (ratio > 1) { // landscape
            w = maxDimension;
            h = (int) (w / ratio);
        } else { // portrait
            h = maxDimension;
            w = (int) (h * ratio);
        }

        // scale the whole image instead of cropping it
        return Bitmap.createScaledBitmap(src, w, h, true);
    }
}
