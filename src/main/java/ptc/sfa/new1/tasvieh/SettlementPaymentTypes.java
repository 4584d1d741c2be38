package ptc.sfa.new1.tasvieh;

import android.text.TextUtils;

import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;

/**
 * The kinds of payment a settlement receives (PaymentType of tasviehrecieveitems) and the keys of
 * the kinds the company allows (AppConfig2.settlementPaymentTypes, e.g. "csh,chk,pos,rmt,dsc").
 * Cheque rows are types 3 (customer's own cheque) and 5 (another person's cheque), as the
 * receive-item queries expect; 200 marks an overpayment carried over from an earlier settlement.
 */
public class SettlementPaymentTypes {
    public static final int CASH = 1;
    public static final int POS = 2;
    public static final int CUSTOMER_CHEQUE = 3;
    public static final int REMITTANCE = 4;
    public static final int NON_CUSTOMER_CHEQUE = 5;
    public static final int DISCOUNT = 6;
    public static final int MORE_PAID = 200;
    /** Status of a cheque taken in and not yet handed over or cashed. */
    public static final int STATUS_RECEIVED = 1;

    public static final String DEFAULT_KEYS = "csh,chk,pos,rmt,dsc";

    public int getCashTypeId() {
        return CASH;
    }

    public int getPosTypeId() {
        return POS;
    }

    public int getChequeTypeId() {
        return CUSTOMER_CHEQUE;
    }

    public int getCustomerChequeTypeId() {
        return CUSTOMER_CHEQUE;
    }

    public int getNonCustomerChequeTypeId() {
        return NON_CUSTOMER_CHEQUE;
    }

    public int getRemittanceTypeId() {
        return REMITTANCE;
    }

    public int getDiscountTypeId() {
        return DISCOUNT;
    }

    public int getDiscountPaymentType() {
        return DISCOUNT;
    }

    public int getPosType() {
        return POS;
    }

    public int getCashType() {
        return CASH;
    }

    public int getChequeType() {
        return CUSTOMER_CHEQUE;
    }

    public int getDiscountType() {
        return DISCOUNT;
    }

    public int getRemittanceType() {
        return REMITTANCE;
    }

    /** Status given to a newly reviewed cheque. */
    public int currentStatus() {
        return STATUS_RECEIVED;
    }

    /** A fresh, modifiable list of the allowed payment kind keys, in the configured order. */
    public ArrayList<String> getPaymentTypes() {
        String keys = TextUtils.isEmpty(AppConfig2.settlementPaymentTypes) ? DEFAULT_KEYS : AppConfig2.settlementPaymentTypes;
        ArrayList<String> result = new ArrayList<>();
        for (String key : keys.split(",")) {
            if (!key.trim().isEmpty()) {
                result.add(key.trim());
            }
        }
        return result;
    }

    public ArrayList<String> getPaymentTypeKeys() {
        return getPaymentTypes();
    }

    /** The display name of a payment type id; "" for an unknown id. */
    public String getTypeTitle(int typeId) {
        switch (typeId) {
            case CASH:
                return AppHelper.getString(R.string.cash);
            case POS:
                return AppHelper.getString(R.string.pos);
            case CUSTOMER_CHEQUE:
                return AppHelper.getString(R.string.customer_cheque);
            case NON_CUSTOMER_CHEQUE:
                return AppHelper.getString(R.string.non_customer_cheque);
            case REMITTANCE:
                return AppHelper.getString(R.string.pay_rmt);
            case DISCOUNT:
                return AppHelper.getString(R.string.discount);
            case MORE_PAID:
                return AppHelper.getString(R.string.more_paid);
            default:
                return "";
        }
    }

    public String getTitle(int typeId) {
        return getTypeTitle(typeId);
    }
}
