package ptc.sfa.new1.Classes;

/**
 * Names of the local tables whose id sequences AppHelper.resetIdSequences moves.
 */
public final class TableNames {
    public static final String TASVIEH_HEADER = "tasviehheaders";
    public static final String TASVIEH_RECEIVE_ITEM = "tasviehrecieveitems";
    public static final String TASVIEH_INVOICE_DETAIL = "tasviehinvoicedetails";
    public static final String CUSTOMER = "tblCustomers";
    public static final String ORDER = "tblOrders";
    public static final String ORDER_DETAIL = "tblOrdersDetails";
    public static final String CUSTOM_FIELDS_VALUE = "customfieldsvalue";
    public static final String FORM_RESULT = "formdata";
    public static final String ACTIVITY = "tblActivity";

    private TableNames() {
    }
}
