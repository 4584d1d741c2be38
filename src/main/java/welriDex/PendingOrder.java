/*
 * Wraps an OrderItem with a checked flag and is Serializable. The two factories pick the item from
 * an AnbarAgentDb and return null when there is nothing to wrap.
 */
package welriDex;

import java.io.Serializable;

import ptc.sfa.new1.Classes.AnbarAgentDb;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.OrderItem;
import ptc.sfa.new1.Classes.RequestType;
import ptc.sfa.new1.Classes.SalesDocument;

public class PendingOrder implements Serializable {

    private static final long serialVersionUID = -4848694603476487621L;
    public OrderItem data;
    public boolean checked;

    public static PendingOrder createFromCurrentOrder(AnbarAgentDb datasource, boolean checked) {

        // The type passed to selectAnbar depends on how many delivery-status filters exist: none
        // gives Request, one gives that type, and several give the code saved in currentordertype.
        // That code defaults to "1", and a non-numeric value parses to 0.
        datasource.typeList = datasource.getDeliveryStatusFilter();

        if (datasource.typeList.size() == 0) {
            datasource.selectAnbar(RequestType.Request);
        } else if (datasource.typeList.size() == 1) {
            datasource.selectAnbar(datasource.typeList.get(0));
        } else {
            datasource.selectAnbar(RequestType.fromCode(AppUtils.parseIntOrZero(AppHelper.getStringPref("currentordertype", "1"))));
        }


        PendingOrder item = new PendingOrder();
        item.data = datasource.computeChecksum();
        if (item.data == null)
            return null;
        item.checked = checked;

        return item;
    }

    public static PendingOrder createFromItem(AnbarAgentDb datasource, SalesDocument sd) {
        PendingOrder item = new PendingOrder();

        // Admin users skip the type check and always get the defaultForceReserve entry, unchecked.
        if (AppHelper.isAdminUser()) {
            item.data = datasource.getAnbarById(AnbarAgentDb.defaultForceReserve);
            item.checked = false;
            return item;
        }


        if (datasource.getTypeByAnbar(sd.sequence) == RequestType.none) {
            return null;
        }


        item.data = datasource.getAnbarById(sd.sequence);
        if (item.data == null)
            return null;
        // checked is true only when the document's itemCount is exactly 2.
        item.checked = sd.itemCount == 2;
        return item;
    }

    public RequestType getOrderType() {
        // Throws NullPointerException if data is null.
        return RequestType.fromCode(data.typeCode);
    }

}
