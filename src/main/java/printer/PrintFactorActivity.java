/*
 * Builds a printable invoice for one stored order in an A4 or A5 layout picked from the
 * pref_printer preference, then turns the laid-out screen into page images. onCreate fills the
 * views in a fixed order. Later steps are chained by Handler delays rather than layout callbacks:
 * fillTotals about 300 ms on, adjustFooterHeight 520 ms after that, and saveFullImage about 4
 * seconds after creation. createRow and addRowToPage update the shared running totals, pageCount
 * and remainingHeight, which fillTotals and PrintPagesTask read. The full capture is saved as
 * JPEG, cut into pageCount strips of pageHeight pixels, page-numbered and saved, and the page
 * count is passed on to PrePrintActivity.
 */
package printer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import welriDex.NumberWords;
import welriDex.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.ListItem2;
import ptc.sfa.new1.Classes.Payment;
import ptc.sfa.new1.Classes.SalesDocument;
import ptc.sfa.new1.Classes.ValueItem;

public class PrintFactorActivity extends BaseActivity {

    /**
     * Set in onCreate from the uniq or idorder extra and stays 0 when neither is present. Every
     * store lookup in loadData uses it.
     */
    int orderId;

    ScrollView printScrollView;
    ArrayList<ValueItem> orderItems;
    ArrayList<View> rowViews;
    LinearLayout rowsContainer;
    ImageView companyLogo;
    SalesDocument order;

    CustomerAddress customer;

    TextView customerAddress, sellerAddress, customerCity, sellerCity, discountLast, customerEconomicCode,
            sellerEconomicCode, taxLast, customerNationalCode, sellerNationalCode, customerName, sellerName, date,
            number, customerProvince, sellerProvince, customerPostalCode, sellerPostalCode, customerPhone, sellerPhone,
            customerFax, totalPriceLast, totalWithDiscountLast, grandTotalLast, sellerRegistrationCode,
            customerCounty, sellerCounty, paidText, payType, totalCount, paidCash, paidPos, posLabel, cashLabel, remindedText, balance, description;
    /**
     * Filled by loadData from the order's payments. Each holds the amount of the last payment of
     * its kind in the list, and both stay zero when none match. fillTotals subtracts their sum
     * from the grand total.
     */
    BigDecimal posPaid = new BigDecimal(0), cashPaid = new BigDecimal(0);
    BigDecimal remaining = new BigDecimal(0);
    ProgressDialog progressDialog;

    /**
     * True for printer preference values 3, 1 or 5. It selects the A4 or A5 layouts, the page
     * height and the row width everywhere below.
     */
    boolean isA4 = false;

    /**
     * The A4 and A5 constants are millimetres (200 mm and 140 mm row widths, 290 mm and 200 mm
     * page heights), while pageHeight and remainingHeight are pixels. pageCount starts at 1 and
     * grows by one each time addRowToPage opens a new page. remainingHeight is the pixel space
     * left for rows on the current page. totalCountSum adds up the item quantities.
     */
    int totalCountSum = 0, pageCount = 1, headerHeight = 0, columnHeight = 0, rowHeight = 0, rowWidthA4 = 200, pageHeight = 0, pageHeightA4 = 290, rowWidthA5 = 140, pageHeightA5 = 200, extraHeight = 0, remainingHeight = 0, fixedHeight = 0;

    /**
     * Running sums that createRow writes one row at a time and fillTotals reads after all rows are
     * added. They start at zero and nothing here resets them, so each item must pass through
     * createRow exactly once.
     */
    BigDecimal rowTotal = new BigDecimal(0),
            totalPrice = new BigDecimal(0),
            rowDiscount = new BigDecimal(0),
            totalDiscount = new BigDecimal(0),
            rowTaxable = new BigDecimal(0),
            totalTaxable = new BigDecimal(0),
            rowTax = new BigDecimal(0),
            rowFinal = new BigDecimal(0),
            totalFinal = new BigDecimal(0);
    ArrayList<Payment> payments;

    /**
     * Scrolls the preview back to its top after 100 ms, then writes the date and the document
     * number into the header.
     */
    private void fillHeader() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollView s = printScrollView;
                s.scrollTo(0, s.getTop());
            }
        }, 100);

        // order.customerName is converted with convertDate and cut to its first 10 characters; a
        // shorter result is shown whole.
        String datetime = AppHelper.imageLoader.convertDate(order.customerName);

        if (datetime.length() >= 10) {
            datetime = datetime.substring(0, 10);
        }
        date.setText(datetime);

        // Outside Farsi, the raw first 10 characters replace the converted date. If the raw value
        // is shorter than 10 characters, substring throws and the converted date stays.
        try {
            if (!AppHelper.isFarsi()) {
                date.setText(order.customerName.substring(0, 10));
            }
        } catch (Exception ex) {
            // keep the converted date
        }

        number.setText(String.valueOf(order.getDisplayText()));
    }

    /**
     * Copies the company fields from AppConfig2 and the seller's company name into the seller
     * block. Calling toString on a null field throws, which onCreate's handler catches, and the
     * steps after this one are then skipped.
     */
    private void fillSellerInfo() {
        sellerAddress.setText(AppConfig2.companyAddress.toString());
        sellerName.setText(AppHelper.getSessionStore().getSeller().companyName);
        sellerCity.setText(AppConfig2.companyCity.toString());
        sellerCounty.setText(AppConfig2.companyCounty.toString());
        sellerProvince.setText(AppConfig2.companyProvince.toString());
        sellerEconomicCode.setText(AppConfig2.companyEconomicCode.toString());
        sellerPostalCode.setText(AppConfig2.companyPostalCode.toString());
        sellerNationalCode.setText(AppConfig2.companyNationalId.toString());
        sellerPhone.setText(AppConfig2.companyPhone.toString());
        sellerRegistrationCode.setText(AppConfig2.companyRegistrationNo.toString());

        // When the store has no logo bitmap, the logo view keeps whatever its layout sets.
        Bitmap companyLogoBitmap = AppHelper.getImageStore().getCompanyLogo();

        if (companyLogoBitmap != null) {
            companyLogo.setImageBitmap(companyLogoBitmap);
        }
    }

    /**
     * Binds every view field from whichever layout onCreate set, so it must run after
     * setContentView and before any fill method. An id missing from the chosen layout leaves its
     * field null, and the first setText on it throws.
     */
    private void findViews() {
        customerAddress = (TextView) findViewById(R.id.tv_address_cus);
        sellerAddress = (TextView) findViewById(R.id.tv_address_sel);
        customerCity = (TextView) findViewById(R.id.tv_city_cus);
        sellerCity = (TextView) findViewById(R.id.tv_city_sel);
        discountLast = (TextView) findViewById(R.id.tv_discount_last);
        customerEconomicCode = (TextView) findViewById(R.id.tv_code_economic_cus);
        sellerEconomicCode = (TextView) findViewById(R.id.tv_code_economic_sel);
        taxLast = (TextView) findViewById(R.id.tv_tax_last);
        customerNationalCode = (TextView) findViewById(R.id.tv_code_meli_cus);
        sellerNationalCode = (TextView) findViewById(R.id.tv_code_meli_sel);
        customerName = (TextView) findViewById(R.id.tv_name_cus);
        sellerName = (TextView) findViewById(R.id.tv_name_sel);
        date = (TextView) findViewById(R.id.tv_date);
        number = (TextView) findViewById(R.id.tv_no);
        customerProvince = (TextView) findViewById(R.id.tv_ostan_cus);
        sellerProvince = (TextView) findViewById(R.id.tv_ostan_sel);
        customerPostalCode = (TextView) findViewById(R.id.tv_postal_cus);
        sellerPostalCode = (TextView) findViewById(R.id.tv_postal_sel);
        sellerRegistrationCode = (TextView) findViewById(R.id.tv_code_sabt_sel);
        customerCounty = (TextView) findViewById(R.id.tv_shahrestan_cus);
        sellerCounty = (TextView) findViewById(R.id.tv_shahrestan_sel);
        grandTotalLast = (TextView) findViewById(R.id.tv_total_price_with_discount_and_tax_last);
        totalPriceLast = (TextView) findViewById(R.id.tv_total_price_last);
        customerPhone = (TextView) findViewById(R.id.tv_phone_cus);
        sellerPhone = (TextView) findViewById(R.id.tv_phone_sel);
        customerFax = (TextView) findViewById(R.id.tv_fax_cus);
        paidText = (TextView) findViewById(R.id.tv_paid);
        payType = (TextView) findViewById(R.id.tv_pay_type);
        totalWithDiscountLast = (TextView) findViewById(R.id.tv_total_with_discount_last);
        printScrollView = (ScrollView) findViewById(R.id.sv_print);
        rowsContainer = (LinearLayout) findViewById(R.id.ll_add_view);
        totalCount = (TextView) findViewById(R.id.tv_total_Count);
        companyLogo = (ImageView) findViewById(R.id.iv_company_logo);
        paidCash = (TextView) findViewById(R.id.tv_paid_cash);
        paidPos = (TextView) findViewById(R.id.tv_paid_pos);
        cashLabel = (TextView) findViewById(R.id.lbl_paid_cash);
        posLabel = (TextView) findViewById(R.id.lbl_paid_pos);
        remindedText = (TextView) findViewById(R.id.tv_reminded);
        balance = (TextView) findViewById(R.id.tv_balance);
        description = (TextView) findViewById(R.id.tv_desc);
    }

    /**
     * Converts the page height to pixels and loads the payments, order, items and customer for
     * orderId. It also sets the payment, returned-order, pay type and description texts. It must
     * run before the fill methods, which read order, customer and orderItems.
     */
    private void loadData() {

        if (isA4) {
            // COMPLEX_UNIT_MM scales by the display's xdpi over 25.4. With xdpi 320, the A4 height
            // of 290 mm becomes 290 × 320 / 25.4 ≈ 3653 px.
            pageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, pageHeightA4, getResources().getDisplayMetrics());
            rowHeight = toPx(rowWidthA4);
        }
        else {
            pageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, pageHeightA5, getResources().getDisplayMetrics());
            rowHeight = toPx(rowWidthA5);
        }


        payments = AppHelper.getProductStore().getPaymentsByOrder(orderId);

        // With no payments, the whole payment block inside the footer is hidden. Otherwise codes
        // cash or csh fill the cash line and pos fills the POS line, each labelled with its title
        // from the invoice store; other codes are ignored.
        if (payments.size() == 0) {
            findViewById(R.id.footer).findViewById(R.id.ll_payment).setVisibility(View.GONE);
        }
        else {
            for (int i = 0 ; i < payments.size(); i++) {
                String txt = AppHelper.getInvoiceStore().getTitle(payments.get(i).typeId);

                if (payments.get(i).typeCode.equals("cash")  || payments.get(i).typeCode.equals("csh")) {
                    cashPaid = payments.get(i).amount;
                    paidCash.setText(AppUtils.formatDecimal(payments.get(i).amount));
                    cashLabel.setText(txt + ": ");
                }
                else if (payments.get(i).typeCode.equals("pos")) {
                    posPaid = payments.get(i).amount;
                    paidPos.setText(AppUtils.formatDecimal(payments.get(i).amount));
                    posLabel.setText(txt + ": ");
                }
            }
        }

        order = AppHelper.getReturnStore().getOrderById(orderId);
        orderItems = AppHelper.getCheckInStore().getByOrderId(orderId);

        // onCreate checks for a null customer before calling fillCustomerInfo.
        customer = AppHelper.getOrderFieldStore().getCustomer(order.customerId);
        rowViews = new ArrayList<View>();

        // An order whose itemCount is 2 shows the returned-order banner; any other value hides it.
        if (order.itemCount == 2) {
            findViewById(R.id.tv_print_returned_order).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.tv_print_returned_order).setVisibility(View.GONE);
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //home button

        // The pay type lookup is keyed by order.lineCount. A null result leaves the fixed fallback
        // label in place.
        ListItem2 lst = AppHelper.getCatalogStore().getPayType(order.lineCount);
        String payTypeText = "نا مشخض";

        if (lst != null) {
            payTypeText = lst.name;
        }


        payType.setText(payTypeText);

        // The description line is written only when the config flag is on; otherwise the layout's
        // own text stays.
        if (AppConfig2.showOrderDescription) {
            description.setText("شرح: " + order.reference);
        }

        // Both branches apply the same font to the whole root layout.
        if (isA4) {
            AppHelper.applyFontToGroup((ViewGroup) findViewById(R.id.root_layer));
        }

        else {
            AppHelper.applyFontToGroup((ViewGroup) findViewById(R.id.root_layer));
        }
    }

    /**
     * Writes the customer block. City, county, province, economic, postal and national code are
     * always cleared to empty strings.
     */
    private void fillCustomerInfo() {
        customerAddress.setText(customer.middleName);
        customerName.setText(customer.getShortAddress());


        customerCity.setText("");
        customerCounty.setText("");
        customerProvince.setText("");
        customerEconomicCode.setText("");
        customerPostalCode.setText("");
        customerNationalCode.setText("");
        customerPhone.setText(customer.title);
        customerFax.setText(customer.lastName);

        // The balance line appears only when the customer has a discount value and the config flag
        // allows it; otherwise it keeps its layout visibility.
        if (customer.discount != null && AppConfig2.showCustomerBalance) {
            balance.setVisibility(View.VISIBLE);
            balance.setText("مانده حساب در تاریخ چاپ: " + AppUtils.formatDecimal(customer.discount));
        }
    }

    /**
     * Chooses the layout, resolves orderId, fills all the blocks and schedules the capture. Any
     * exception in these steps is logged, reported with a toast and ends the loading indicator.
     * Because postDelayed is the last step of the try, no capture is then scheduled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

            // The default value 3 makes A4 the choice when the preference is unset; a value of 2,
            // for example, gives A5.
            isA4 = AppHelper.getPrefString("pref_printer", "3")
                    .equals("3") || AppHelper.getPrefString("pref_printer", "3")
                    .equals("1") || AppHelper.getPrefString("pref_printer", "3").equals("5");

            if (isA4) {
                setContentView(R.layout.print_a4);
            }
            else {
                setContentView(R.layout.print_a5);
            }

            Toaster.showLoading(PrintFactorActivity.this, false);

            // If getExtras returns null this throws and lands in the catch. A uniq extra takes
            // priority over idorder and is resolved through the return store.
            String uniq = getIntent().getExtras().getString("uniq", null);
            //use uniq
            if (uniq == null) {
                if (getIntent().hasExtra("idorder")) {
                    orderId = getIntent().getExtras().getInt("idorder");
                }
            }
            else {
                orderId = AppHelper.getReturnStore().getOrderIdByUniqueNumber(uniq);
            }

            findViews();
            loadData();
            fillSellerInfo();

            // Without a customer, its block keeps the layout's texts and a short toast is shown
            // instead.
            if (customer != null) {
                fillCustomerInfo();
            }
            else {
                Toast.makeText(getBaseContext(), "مشتری نامعلوم", Toast.LENGTH_SHORT).show();
            }

            fillHeader();
            fillTotals();

            // 3800 ms leaves time for fillTotals (300 ms) and adjustFooterHeight (a further 520
            // ms) to finish, and for the views to be laid out, before the capture.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveFullImage();
                }
            }, 3800);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getBaseContext(), "مشکل در ایجاد صفحات پرینت", Toast.LENGTH_SHORT).show();
            AppHelper.getErrorLogger().log(ex, ex.getStackTrace(), "PrintFactorActivity.onCreate()", 1);
            Toaster.hideLoading();
        }

        // Runs even when the try failed, hiding the tax column header and the tax total when tax
        // display is off.
        if (!AppConfig2.showTax) {
            ((TextView) findViewById(R.id.tv_tax)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_tax_last)).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the spinner dialog for id 1 and shows it straight away; other ids get no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("درحال ساخت صفحات پرینت");
                progressDialog.setIndeterminate(true);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;

            default:
                return null;
        }
    }

    /**
     * Inflates one item row, fills its texts from orderItems at pos and, as a side effect, adds
     * its amounts to the running totals. Go by the code, not the field names: the discount column
     * shows calcDiscountAmount, the with-discount column shows rowTotal minus that, and the tax
     * column shows calcLineAmount.
     */
    private View createRow(int pos) {
        View rowView;
        if (isA4)
            rowView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_a4_row, null);
        else
            rowView = LayoutInflater.from(getBaseContext()).inflate(R.layout.print_a5_row, null);

        TextView row_order = (TextView) rowView.findViewById(R.id.tv_no);
        TextView row_code = (TextView) rowView.findViewById(R.id.tv_product_code);
        TextView row_name = (TextView) rowView.findViewById(R.id.tv_description);
        TextView row_count = (TextView) rowView.findViewById(R.id.tv_count);
        TextView row_total = (TextView) rowView.findViewById(R.id.tv_total_price);
        TextView row_discount = (TextView) rowView.findViewById(R.id.tv_discount);
        TextView row_total_per_count = (TextView) rowView.findViewById(R.id.tv_unit_price);
        TextView row_total_with_discount = (TextView) rowView.findViewById(R.id.tv_total_price_with_discount);
        TextView row_tax = (TextView) rowView.findViewById(R.id.tv_tax);
        TextView row_total_with_discount_and_tax = (TextView) rowView.findViewById(R.id.tv_total_price_with_discount_and_tax);

        // The row number is one-based. The code column shows sortOrder, which also keys the
        // product name lookup.
        row_order.setText(String.valueOf(pos + 1));
        row_code.setText(String.valueOf(orderItems.get(pos).sortOrder));

        // Pack sizes above 1 add the count to the name in parentheses.
        if (orderItems.get(pos).getCountInPackage() > 1) {
            row_name.setText(AppHelper.getLocalDb().getProductName(orderItems.get(pos).sortOrder) + " (" + orderItems.get(pos).getCountInPackage() + " تایی" + ")");
        }
        else
            row_name.setText(AppHelper.getLocalDb().getProductName(orderItems.get(pos).sortOrder));

        row_count.setText(orderItems.get(pos).quantity + "");
        row_total_per_count.setText(AppUtils.formatDecimal(orderItems.get(pos).unitPrice));
        row_total.setText(AppUtils.formatDecimal(rowTotal));

        // Row amounts and running totals
        rowTotal = orderItems.get(pos).calcQuantityPrice(); //total with count and price
        totalPrice = totalPrice.add(rowTotal);

        // Worked through one row: calcQuantityPrice 1000, calcDiscountAmount 100 and
        // calcLineAmount 90 give rowTax 1000 − 100 = 900 and rowFinal 1000 + 90 − 100 = 990.
        // totalPrice then grows by 1000, totalTaxable by 100, totalDiscount by 900 and totalFinal
        // by 990.
        rowDiscount = orderItems.get(pos).calcLineAmount();

        rowTaxable = orderItems.get(pos).calcDiscountAmount();
        totalTaxable = totalTaxable.add(rowTaxable);

        rowTax = rowTotal.subtract(rowTaxable);
        totalDiscount = totalDiscount.add(rowTax);

        rowFinal = rowTotal.add(rowDiscount).subtract(rowTaxable);
        totalFinal = totalFinal.add(rowFinal);

        totalCountSum += orderItems.get(pos).quantity; //total of All Count

        row_total.setText(AppUtils.formatNumberText(rowTotal.toString()));
        row_discount.setText(AppUtils.formatNumberText(rowTaxable.toString()));
        row_total_with_discount.setText(AppUtils.formatNumberText(rowTax.toString()));
        row_tax.setText(AppUtils.formatNumberText(rowDiscount.toString()));


        // With tax hidden, only this row's tax cell goes here; onCreate and fillTotals hide the
        // matching header and total.
        if (!AppConfig2.showTax) {
            row_tax.setVisibility(View.GONE);
        }

        row_total_with_discount_and_tax.setText(AppUtils.formatNumberText(rowFinal.toString()));
        return rowView;
    }

    /**
     * Passes the display's raw pixel size straight in as measure specs. Such plain values carry no
     * mode bits, so View.MeasureSpec reads them as UNSPECIFIED and the result is the view's
     * unconstrained height. Each call measures again, so repeated calls on the same view redo the
     * work.
     */
    private int measureHeight (View view) {
        Display display = getWindowManager().getDefaultDisplay();
        int deviceWidth = display.getWidth();
        int deviceHeight = display.getHeight();

        view.measure(deviceWidth, deviceHeight);
        return view.getMeasuredHeight();
    }

    /**
     * Places row i on the current page or opens a new page for it, keeping remainingHeight and
     * pageCount in step. fillTotals places rows in index order, so the decision for a row depends
     * on all the rows before it.
     */
    private void addRowToPage (int i) {
        View rowView = createRow(i);
        View lineView;

        // Repeated column headers keep the iv_row image, so it is hidden on data rows.
        rowView.findViewById(R.id.iv_row).setVisibility(View.GONE);

        // First case: the row fits with room left for the footer as well.
        if ((remainingHeight - measureHeight(rowView)) > 0 && i != orderItems.size() && ((remainingHeight - measureHeight(rowView)) - (measureHeight(findViewById(R.id.footer)))) >= 0) {
            remainingHeight -= measureHeight(rowView);
            rowsContainer.addView(rowView);
        }
        else {
            // Second case: a row with at least three more rows after it may use the footer's
            // space. With 10 items, rows 0 to 6 qualify, while rows 7, 8 and 9 need footer room or
            // start a new page.
            if (i <= orderItems.size() - 4 && (remainingHeight - measureHeight(rowView)) >= 0) {
                remainingHeight -= measureHeight(rowView);
                rowsContainer.addView(rowView);
            }
            else {
                // New page: a thick rule pushed down by its margin, a copy of the column header
                // with iv_row shown, the row itself and a 1 px rule under it.
                pageCount++;

                // Row does not fit: start a new page with its own column header
                View nextHeader = LayoutInflater.from(getBaseContext()).inflate(isA4 ? R.layout.print_a4_row : R.layout.print_a5_row, null);
                nextHeader.findViewById(R.id.iv_row).setVisibility(View.VISIBLE);

                lineView = new View(getBaseContext());
                LinearLayout.LayoutParams headerViewParam = new LinearLayout.LayoutParams(toPx(isA4 ? rowWidthA4 : rowWidthA5), 4); //200mm
                // The top margin covers the space left unused on the current page, plus the space
                // reserved for the footer, plus 15 mm. This pushes the new column header down past
                // the page boundary.
                headerViewParam.setMargins(0, remainingHeight + measureHeight(findViewById(R.id.footer)) + toPx(15), 0, 0);
                lineView.setLayoutParams(headerViewParam);
                lineView.setBackgroundColor(Color.BLACK);

                View bottomLine = new View(getBaseContext());
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(toPx(isA4 ? rowWidthA4 : rowWidthA5), 1); //200mm
                bottomLine.setLayoutParams(p);
                bottomLine.setBackgroundColor(Color.BLACK);

                rowsContainer.addView(lineView);
                rowsContainer.addView(nextHeader);
                rowsContainer.addView(rowView);
                rowsContainer.addView(bottomLine);

                // The new page's budget is a full pageHeight less the rule, the row, the 15 mm
                // gap, the header copy and the footer.
                remainingHeight = pageHeight;
                remainingHeight -= (measureHeight(lineView) + measureHeight(rowView) + toPx(15) + measureHeight(nextHeader) + measureHeight(findViewById(R.id.footer)));
            }
        }
    }

    /**
     * Runs 300 ms later on the main thread. It measures the page header, column header and footer,
     * lays out all rows page by page, then writes the totals from the sums createRow built.
     */
    private void fillTotals() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                headerHeight = measureHeight(findViewById(R.id.print_header));
                columnHeight = measureHeight(findViewById(R.id.column));

                // Example: a 3653 px page with a 900 px header, a 120 px column header and a 600
                // px footer leaves remainingHeight 2033 px for first-page rows.
                fixedHeight = headerHeight + columnHeight + measureHeight(findViewById(R.id.footer));
                remainingHeight = pageHeight - fixedHeight;

                for (int i = 0; i < orderItems.size() ; i++) {
                    addRowToPage(i);
                }

                totalPriceLast.setText(AppUtils.formatDecimal(totalPrice));

                discountLast.setText(AppUtils.formatDecimal(totalTaxable));

                totalWithDiscountLast.setText(AppUtils.formatDecimal(totalDiscount));

                // ValueItem.sumTax sums the tax total separately, not from the row loop.
                taxLast.setText(AppUtils.formatDecimal((ValueItem.sumTax(orderItems))).toString());

                if (!AppConfig2.showTax) {
                    taxLast.setVisibility(View.GONE);
                }

                grandTotalLast.setText(AppUtils.formatDecimal(totalFinal));
                // The amount in words uses longValue, so any fraction is dropped; 990.75 reads as
                // 990.
                paidText.setText(NumberWords.toWords(totalFinal.longValue()));
                totalCount.setText(totalCountSum + "");

                // Example: a grand total of 990 with 500 cash and 200 POS leaves 290. With no
                // payments, the full total remains.
                remaining = totalFinal.subtract(posPaid.add(cashPaid));

                remindedText.setText(AppUtils.formatDecimal(remaining));

                // Called last, once remainingHeight holds the last page's leftover space.
                adjustFooterHeight();
            }
        }, 300);
    }

    /**
     * applyDimension gives mm × xdpi / 25.4 and the cast drops the fraction; with xdpi 320, 15 mm
     * is 188.97 and this returns 188.
     */
    private int toPx(int mm) { // millimetres to pixels
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, getResources().getDisplayMetrics());
    }

    /**
     * After a further 520 ms, replaces the footer's layout params with full width and a height of
     * the last page's leftover space plus 1500 px. This makes the root taller before it is
     * captured, and any margins or weight in the footer's own params are dropped.
     */
    private void adjustFooterHeight() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (remainingHeight + 1500));
                findViewById(R.id.footer).setLayoutParams(p);
            }
        }, 520);
    }

    /**
     * After 200 ms, captures the root layout, writes it as Print-Full.jpg in the FieldSales/Print
     * Temp folder under external storage, and starts PrintPagesTask with the same bitmap. On any
     * failure it closes the stream, ends the loading indicator and shows a toast, and no pages are
     * made.
     */
    private void saveFullImage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Outside Farsi, Arial is applied right before capture so the image uses it.
                if (!AppHelper.isFarsi()) {
                    AppHelper.applyArialToGroup((ViewGroup) findViewById(R.id.root_layer));
                }

                View rootView = findViewById(R.id.root_layer);
                Bitmap imageBitmap = captureView(rootView);

                File folder = new File(Environment.getExternalStorageDirectory() + "/FieldSales/Print Temp");

                // mkdir makes only the last folder level; the mkdirs below also creates any
                // missing parents.
                if (!folder.exists()) {
                    folder.mkdir();
                }

                String fileName = "Print-Full.jpg";
                File mypath = new File(Environment.getExternalStorageDirectory() + File.separator + "FieldSales/Print Temp", fileName);

                // When nothing is at the path, mkdirs creates it as a directory, and the delete
                // below then removes that empty directory. Either way the path is free before the
                // stream opens.
                if (!mypath.exists())
                    mypath.mkdirs();

                if (mypath.exists()) {
                    mypath.delete();
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(mypath);
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();

                    startPrintTask(fileName, imageBitmap);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if (fos != null) {
                        try { fos.close(); } catch (Exception ignored) { }
                    }
                    Toaster.hideLoading();
                    Toast.makeText(getBaseContext(), "مشکل در ایجاد صفحات پرینت", Toast.LENGTH_SHORT).show();
                }
            }
        }, 200);
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB bitmap. A view with zero width
     * or height makes createBitmap throw, so the view must be laid out first.
     */
    public static Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        Drawable bgDrawable = v.getBackground();

        // Without a background, the canvas is filled white first so undrawn areas come out white
        // in the JPEG.
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        }
        else {
            c.drawColor(Color.WHITE);
        }

        v.draw(c);

        return b;
    }

    /**
     * Cuts the full capture into page images off the main thread and opens PrePrintActivity when
     * done. It reads pageCount, pageHeight and isA4 from the activity's fields.
     */
    class PrintPagesTask extends AsyncTask<Bitmap, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // Page i starts at y = pageHeight × i. With a 5000 px capture, pageHeight 3000 and
            // pageCount 2, page 1 takes rows 0 to 2999. Page 2 would need 6000 px, so createBitmap
            // throws and the fallback below takes the remaining 2000 px.
            for (int i = 0; i < pageCount ; i++) {
                Bitmap pageBitmap = null;

                try {
                    pageBitmap = Bitmap.createBitmap(
                            params[0],
                            0,
                            pageHeight * i,
                            params[0].getWidth() ,
                            pageHeight);
                }
                catch (Exception ex) {
                    ex.printStackTrace();

                    // The slice ran past the capture's bottom: take what is left of it.
                    try {
                        pageBitmap = Bitmap.createBitmap(
                                params[0],
                                0,
                                (pageHeight * i),
                                params[0].getWidth() ,
                                params[0].getHeight() - (pageHeight * i));
                    }
                    catch (Exception ex1) {
                        // If nothing remains below the start, the fallback throws too and
                        // pageBitmap stays null. drawPageNumber then throws, the catch below
                        // handles it, and no file is written for that page.
                        ex1.printStackTrace();
                    }
                }

                // Files are named Print1.jpg, Print2.jpg and so on, next to Print-Full.jpg; the
                // mkdirs and delete pair clears the path as in saveFullImage.
                String fileName = "Print" + String.valueOf(i + 1) + ".jpg";
                File mypath = new File(Environment.getExternalStorageDirectory() + File.separator + "FieldSales/Print Temp", fileName);

                if (!mypath.exists())
                    mypath.mkdirs();

                if (mypath.exists()) {
                    mypath.delete();
                }

                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(mypath);

                    // The stamp reads like 2/3, and drawPageNumber returns a new mutable copy.
                    pageBitmap = drawPageNumber(getBaseContext(), pageBitmap, (String.valueOf(i + 1) + "/" + pageCount));

                    // Sets the bitmap's density value to 100 without changing its pixels.
                    pageBitmap.setDensity(100);
                    if (isA4) {
                        pageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    else {
                        // A5 pages are stretched to 140 × 200 mm in pixels, while A4 pages keep
                        // the captured size.
                        pageBitmap = Bitmap.createScaledBitmap(pageBitmap, toPx(rowWidthA5), toPx(pageHeightA5), true);
                        pageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }

                    fos.flush();
                    fos.close();
                }
                catch (Exception e21) {
                    e21.printStackTrace();
                    if (fos != null) {
                        try { fos.close(); } catch (Exception ignored) { }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setProgress(AppUtils.parseIntOrZero(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // Ends the loading indicator, opens PrePrintActivity with CLEAR_TOP and the page count
            // under count, then closes this screen.
            Toaster.hideLoading();

            Intent intent = new Intent(getBaseContext(), PrePrintActivity.class)
                    .putExtra("count", pageCount)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    }

    /**
     * AsyncTask.execute must be called on the main thread; the only caller here is saveFullImage's
     * Handler runnable.
     */
    private void startPrintTask(String fileName, Bitmap imageBitmap) {
        new PrintPagesTask().execute(imageBitmap);
    }

    /**
     * Copies the bitmap into a mutable one, because a Canvas needs a mutable bitmap and a cropped
     * one may not be. It then draws the page text in black with a white shadow near the top right.
     * Text size is 21 × density, so 63 px at density 3. x is three quarters of the width, for
     * example 1500 on a 2000 px page, and the baseline sits 20 px below the text height.
     */
    public Bitmap drawPageNumber(Context gContext, Bitmap gBitmap, String gText) {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap.Config bitmapConfig = gBitmap.getConfig();

        // getConfig can return null for some bitmap formats, and ARGB_8888 is then used for the
        // copy.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        gBitmap = gBitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(gBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize((int) (21 * scale));
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // text bounds
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);

        int x = gBitmap.getWidth() - (gBitmap.getWidth() / 4);
        int y = bounds.height() + 20;

        canvas.drawText(gText, x, y, paint);

        return gBitmap;
    }

    /**
     * True only when the package has a launch intent, so an installed package without a launchable
     * activity also reports false.
     */
    protected boolean isAppInstalled(String packageName) {
        Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);

        if (mIntent != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one print action with item id 0, shown in the bar when room allows.
        menu.add(0, 0, 0, "پرینت").setIcon(R.drawable.ic_printer_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Prints again from the current screen after 200 ms plus saveFullImage's own 200 ms,
            // reusing the totals and pageCount as they stand.
            case 0:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveFullImage();
                    }
                }, 200);
                break;

            // The up button enabled in loadData closes the screen.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
