/*
 * Turns typed input or a one-step change into a piece count for one product, saves it to the
 * temporary order table, then redraws the quantity field and the remaining-stock label.
 * submitQuantity is the entry point. In count mode it computes a step, up when isTotalMode and
 * down otherwise; without count mode it parses the field and multiplies packs by unitFactor. If
 * the save fails, the previous text is restored and the table's error entries are shown. The field
 * displays packs while the stored quantity is in pieces, and the field's tag keeps the last
 * accepted pack count.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

import welriDex.PTCAvailableNumTextView;
import welriDex.Toaster;

import ptc.sfa.enterprise.R;

public class QuantityInputHandler {
    private Activity activity;
    private CartItem product;
    private BarcodeItem orderItem;
    private RequestType unitConverter;
    private EditText quantityField;
    private PTCAvailableNumTextView availableView;
    private OrderLine settings;

    private boolean isSale;
    private boolean isReturn;

    private Runnable onChanged;
    private Runnable onComplete;

    /**
     * True only with the constructor that receives an explicit barcode item. Saving then copies
     * that item's availableStock into the product, and the stock label uses the barcode's stock.
     */
    private boolean isNewEntry = false;

    private boolean isTotalMode;
    private boolean isCountMode;

    /**
     * Carries the raw text. submitQuantity reports this case with a fixed localized message rather
     * than getMessage.
     */
    private class NotANumberException extends Exception {
        private String value;

        public NotANumberException(String message) {
            super(message);
            value = message;
        }

        @Override
        public String getMessage() {
            return "input String \"" + value + "\" is not a number";
        }
    }

    QuantityInputHandler(Activity activity,
                         EditText tbPno, CartItem product,
                         PTCAvailableNumTextView availableView, RequestType unitConverter,
                         boolean isSale, boolean isReturn,
                         OrderLine invFacMisc,
                         Runnable qunChanged, Runnable onComplete,
                         boolean isTotalMode,
                         boolean isCountMode,
                         BarcodeItem orderItem) {
        this.activity = activity;
        this.quantityField = tbPno;
        this.product = product;
        this.availableView = availableView;
        this.unitConverter = unitConverter;
        this.isSale = isSale;
        this.isReturn = isReturn;
        this.settings = invFacMisc;
        this.onChanged = qunChanged;
        this.onComplete = onComplete;
        this.isTotalMode = isTotalMode;
        this.isCountMode = isCountMode;
        this.isNewEntry = true;
        this.orderItem = orderItem;
    }

    QuantityInputHandler(Activity activity,
                         EditText tbPno,
                         CartItem product,
                         PTCAvailableNumTextView availableView,
                         RequestType unitConverter,
                         boolean isSale,
                         boolean isReturn,
                         OrderLine invFacMisc,
                         Runnable qunChanged,
                         Runnable onComplete,
                         boolean isTotalMode,
                         boolean isCountMode) {
        this.activity = activity;
        this.quantityField = tbPno;
        this.product = product;
        this.availableView = availableView;
        this.unitConverter = unitConverter;
        this.isSale = isSale;
        this.isReturn = isReturn;
        this.settings = invFacMisc;
        this.onChanged = qunChanged;
        this.onComplete = onComplete;
        this.isTotalMode = isTotalMode;
        this.isCountMode = isCountMode;
        this.isNewEntry = false;
        // Without an explicit item, the barcode whose id equals the product's pack size value is
        // looked up. The code below allows for it being null when it picks the barcode id.
        this.orderItem = AppHelper.getBarcodeTable().getBarcodeById(product.getPackSizeValue(), 0);
    }

    /**
     * Uses the full line settings when an OrderLine was supplied; otherwise it uses the simpler
     * call with the product's own default unit, pack size, name and lineTotal. The barcode id
     * comes from orderItem when present, else from the product's pack size value. Only -1 counts
     * as failure. onComplete runs only when the result is 0 and the user is not an admin.
     */
    private boolean saveQuantity(int pno) {
        int errorno;
        // Done before the save so the product handed to the table carries the barcode's stock.
        if (isNewEntry)
            this.product.setPriorityValue(orderItem.availableStock);
        if (settings != null) {
            errorno = AppHelper.getTempOrderTable().addOrUpdateLine
                    (
                            this.product,
                            pno,
                            unitConverter.getCode(),
                            this.isSale,
                            settings.divisible,
                            settings.countInPackage,
                            orderItem != null ? orderItem.idBarcode : product.getPackSizeValue(),
                            settings.barcode,
                            settings.bonusCount,
                            settings.freeCount,
                            settings.discountRate,
                            settings.getUnitPrice(),
                            settings.comment,
                            this.isReturn
                    );
        } else {
            errorno = AppHelper.getTempOrderTable().addLineSimple
                    (
                            this.product,
                            pno,
                            unitConverter.getCode(),
                            this.isSale,
                            this.product.selectedIndex,
                            this.product.unitFactor,
                            orderItem != null ? orderItem.idBarcode : product.getPackSizeValue(),
                            this.product.name,
                            this.product.lineTotal,
                            this.isReturn
                    );
        }
        if (errorno == 0 && onComplete != null && !AppHelper.isAdminUser()) {
            onComplete.run();
        }
        return errorno != -1;
    }

    private int computeQuantity() {
        if (isTotalMode)
            return computeCountQuantity();
        return computeDeltaQuantity();
    }


    private int parseInputQuantity() throws NotANumberException {
        String inputString = quantityField.getText().toString();
        if (!isValidNumber(inputString)) {
            throw new NotANumberException(inputString);
        }
        // Blank text passes validation and becomes 0 pieces; "3" packs with unitFactor 12 gives
        // 36.
        return AppUtils.parseIntOrZero(inputString) * product.unitFactor;
    }

    /**
     * Rounds the product's max quantity up to whole packs. For example, with factor 12: max 25
     * gives (25/12+1)*12 = 36, max 24 stays 24, and max 5 becomes 12.
     */
    private int suggestRoundedQuantity() {
        int pno = product.getMaxQuantity();
        int factor = product.getUnitFactor();
        if (pno >= factor) {
            // remainder
            if (pno % factor != 0) {
                // not multiple => suggest multiple
                pno = (pno / factor + 1) * factor;
            }
        } else {
            // pno < factor => suggest factor
            pno = factor;
        }
        return pno;
    }

    /**
     * Puts back the pack count saved in the field's tag, or blank when the tag is missing or "0".
     * It then joins the names of all error entries in the temp order table into one toast, one per
     * line; nothing is shown when there are none.
     */
    private void showErrors() {
        String originalText = "";
        if (quantityField.getTag() != null)
            originalText = String.valueOf(quantityField.getTag().toString());
        if (originalText.isEmpty() || originalText.equals("0"))
            quantityField.setText("");
        else {
            quantityField.setText(originalText);
            quantityField.setSelection(quantityField.getText().length());
        }

        String msg = null;
        for (int i = 0; i < AppHelper.getTempOrderTable().entries.size(); i++) {
            NameValuePair2 myException = AppHelper.getTempOrderTable().entries.get(i);
            if (msg != null) {
                msg += "\n" + myException.name;
            } else {
                msg = myException.name;
            }
        }
        if (msg != null) {
            Toaster.makeText(activity, msg, Toast.LENGTH_SHORT, -1).show();
        }
    }

    /**
     * Shows stock minus the quantity the temp order table sums for this product and barcode, or
     * stock plus that sum for returns. For example, stock 50 with 12 already entered shows 38 on a
     * sale and 62 on a return. The barcode's own stock is used only for a new entry with a real
     * barcode.
     */
    private void refreshAvailableText() {
        if (availableView == null)
            return;
        if (orderItem != null && orderItem.idBarcode != 0 && isNewEntry) {
            if (isReturn)
                availableView.setMyText(String.valueOf(orderItem.availableStock + AppHelper.getTempOrderTable().sumPnoExcludingId(product.id, orderItem.idBarcode, 0)));
            else
                availableView.setMyText(String.valueOf(orderItem.availableStock - AppHelper.getTempOrderTable().sumPnoExcludingId(product.id, orderItem.idBarcode, 0)));
        } else {
            if (isReturn)
                availableView.setMyText(String.valueOf(product.getPriorityValue() + AppHelper.getTempOrderTable().sumPnoExcludingId(product.id, product.getPackSizeValue(), 0)));
            else
                availableView.setMyText(String.valueOf(product.getPriorityValue() - AppHelper.getTempOrderTable().sumPnoExcludingId(product.id, product.getPackSizeValue(), 0)));
        }
    }

    /**
     * Returns the saved piece count, or Integer.MIN_VALUE when parsing or saving fails. Any other
     * exception is shown as a toast with its message.
     */
    int submitQuantity() {
        try {
            int pno;
            if (this.isCountMode)
                pno = computeQuantity();
            else
                pno = parseInputQuantity();
            boolean isSuccess = saveQuantity(pno);
            if (isSuccess) {
                applyQuantity(pno);
                return pno;
            } else {
                showErrors();
            }
        } catch (NotANumberException e) {
            e.printStackTrace();
            Toaster.makeText(activity, activity.getString(R.string.must_enter_number), Toast.LENGTH_SHORT, -1).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toaster.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT, -1).show();
        }
        return Integer.MIN_VALUE;
    }

    // quantity after one step up: a pack, or the minimum order when that mode is enabled
    private int computeCountQuantity() {
        int pno;
        // A zero factor is raised to 1 on the product itself, so the products below come out in
        // pieces.
        if (product.unitFactor == 0)
            product.unitFactor = 1;
        if (!isReturn) {
            // With stepByMaxQuantity on, a product flagged reserved 1, sold by single pieces and
            // with a max above 1 steps by that max: field 6 with max 6 gives 12.
            if (AppConfig2.stepByMaxQuantity && product.reserved == 1 && product.maxQuantity > 1 && product.unitFactor == 1) {
                return AppUtils.parseIntOrZero(quantityField.getText().toString()) + product.maxQuantity;
            }
            // From blank or 0, the first step goes to the rounded max when one is set, else to one
            // pack; max 0 with factor 12 gives 12.
            if (quantityField.getText().toString().equals("") || quantityField.getText().toString().equals("0")) {
                pno = (product.maxQuantity > 0) ? suggestRoundedQuantity() : product.unitFactor;
                if (pno == 0)
                    pno = product.unitFactor;
            } else {
                // Otherwise one pack is added to the current packs: field 2 with factor 12 gives
                // 12 + 24 = 36.
                pno = product.unitFactor + (product.unitFactor * (AppUtils.parseIntOrZero(quantityField.getText().toString())));
            }
        } else {
            // Returns step by one pack, or by one piece when the factor is 1, and ignore the max:
            // field 2 gives 36 with factor 12 and 3 with factor 1.
            pno = product.unitFactor * (AppUtils.parseIntOrZero(quantityField.getText().toString()));
            if (product.unitFactor > 1) {
                pno = product.unitFactor + pno;
            } else {
                pno = 1 + pno;
            }
        }

        return pno;
    }


    private boolean isValidNumber(String pnoStr) {
        // Null, blank or AppUtils.isInteger text is accepted.
        return pnoStr == null || pnoStr.trim().equals("") || AppUtils.isInteger(pnoStr);
    }

    /**
     * True when the current pieces equal the max, or when the max is not a multiple of them and
     * one pack less would fall below the max. Example: max 10, factor 12, current 12 gives 10 % 12
     * ≠ 0 and 0 < 10, so true.
     */
    private boolean isMultipleOverflow(int newNumber) {
        return product.maxQuantity == newNumber || (product.maxQuantity % newNumber != 0 && (newNumber - product.getUnitFactor()) < product.maxQuantity);
    }

    /**
     * The field shows pieces divided by unitFactor using integer division, or blank for 0. The tag
     * stores the same pack count, which showErrors restores after a failed save.
     */
    private void applyQuantity(int pno) {
        if (pno == 0)
            quantityField.setText("");
        else {

            quantityField.setText(String.valueOf(pno / product.unitFactor));
            quantityField.setSelection(quantityField.getText().length());
        }
        refreshAvailableText();
        quantityField.setTag(pno == 0 ? 0 : pno / product.unitFactor);
        if (onChanged != null) {
            onChanged.run();
        }
    }

    // quantity after one step down; drops to zero when the minimum order would no longer be met
    private int computeDeltaQuantity() {
        // A blank or 0 field returns 0 without stepping.
        if (!quantityField.getText().toString().equals("") && !quantityField.getText().toString().equals("0")) {
            int newPcs = product.unitFactor * (AppUtils.parseIntOrZero(quantityField.getText().toString()));
            if (newPcs < 0) {
                return 0;
            }
            // The default step down is one piece. Multi-piece packs step by unitFactor, and
            // stepByMaxQuantity products step by their max.
            int delta = -1;
            if (!isReturn) {
                if (AppConfig2.stepByMaxQuantity && product.reserved == 1 && product.maxQuantity > 1 && product.unitFactor == 1) {
                    delta = (product.maxQuantity) * -1;
                } else if (product.unitFactor > 1) {
                    delta = (product.unitFactor) * -1;
                }
                // With factor 1, max 6 and current 6, the match sends the quantity to 0 instead of
                // 5.
                if (isMultipleOverflow(newPcs))
                    delta = -newPcs;
            } else if (product.unitFactor > 1) {
                delta = (product.unitFactor) * -1;
            }
            return newPcs + delta;
        }
        return 0;

    }
}
