/*
 * Holds fixed content URIs, one per data set, all under the same content authority, so callers can
 * refer to a table path through a shared constant instead of building the string again. Each URI
 * is parsed once, when the class loads.
 */
package ptc.sfa.new1.Classes;

import android.net.Uri;

public class ContentUris {
    public static final Uri activityUri = Uri.parse("content://this.is.ptc.content/Activity");
    public static final Uri locationUri = Uri.parse("content://this.is.ptc.content/Location");
    public static final Uri customerUri = Uri.parse("content://this.is.ptc.content/Customer");
    public static final Uri orderUri = Uri.parse("content://this.is.ptc.content/Order");
    public static final Uri orderDetailUri = Uri.parse("content://this.is.ptc.content/OrderDetail");
    public static final Uri paymentUri = Uri.parse("content://this.is.ptc.content/Payment");

    /**
     * These three paths belong together; the last two add a suffix to the first path name.
     */
    public static final Uri tasviehUri = Uri.parse("content://this.is.ptc.content/Tasvieh");
    public static final Uri tasviehInvoiceUri = Uri.parse("content://this.is.ptc.content/TasviehINVOICE");
    public static final Uri tasviehItemsUri = Uri.parse("content://this.is.ptc.content/TasviehRITEMS");

    public static final Uri formUri = Uri.parse("content://this.is.ptc.content/Form");
    public static final Uri cfvUri = Uri.parse("content://this.is.ptc.content/CFV");
    public static final Uri mojodiUri = Uri.parse("content://this.is.ptc.content/Mojodi");

}
