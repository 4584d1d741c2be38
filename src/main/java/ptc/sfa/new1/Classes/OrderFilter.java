/*
 * Carries the product-list filter state and converts it to and from a JSON string with fixed keys.
 * fromJson reads the same key names that toJson writes, so toJson output read back by fromJson
 * restores the written fields, with a null filter text coming back empty. toString writes the same
 * keys as toJson. An optional return block is stored as a PendingOrder whose data is an OrderItem,
 * and its fields go out under the JSON's key names, not under their own field names.
 */
package ptc.sfa.new1.Classes;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import welriDex.PendingOrder;

public class OrderFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    public String filterOrdersText;

    public boolean checkCustomerOrder;

    public boolean justTopOffer;

    public boolean customerProductDiscount;

    public boolean showAllItems;

    public int brandId;

    public int tagId;

    public int catalogId;

    public int position;

    public int viewType;

    /**
     * Starts at 0; fromJson always overwrites it because idProduct is a required key.
     */
    public long productId = 0;

    /**
     * Null unless the JSON held a "ReturnMode" key; both writers skip the return keys when it is
     * null.
     */
    public PendingOrder returnInfo;

    public boolean byBrand;

    public boolean byFavourite;

    public static OrderFilter fromJson(String input) {
        // Null or empty input yields null, not a default filter.
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(input);
            OrderFilter orderFilter = new OrderFilter();
            PendingOrder pendingOrder = new PendingOrder();
            OrderItem aux = new OrderItem();
            // filterOrders, viewType and the return block are optional. Every other key is
            // required, and a missing one throws JSONException, which makes the method return
            // null.
            orderFilter.filterOrdersText = json.has("filterOrders") ? json.getString("filterOrders") : "";
            orderFilter.checkCustomerOrder = json.getBoolean("CheckCustomerOrder");
            orderFilter.justTopOffer = json.getBoolean("JustTopOffer");
            orderFilter.customerProductDiscount = json.getBoolean("customerProductDiscount");
            orderFilter.showAllItems = json.getBoolean("showallitem");
            orderFilter.brandId = json.getInt("idBrand");
            orderFilter.tagId = json.getInt("idTag");
            orderFilter.catalogId = json.getInt("idCatalog");
            orderFilter.position = json.getInt("position");
            // A missing viewType leaves the int default of 0.
            if (json.has("viewType")) {
                orderFilter.viewType = json.getInt("viewType");
            }
            orderFilter.byBrand = json.getBoolean("byBrand");
            orderFilter.byFavourite = json.getBoolean("byFavourite");
            // Once "ReturnMode" is present, the six keys below it are required as well.
            if (json.has("ReturnMode")) {
            pendingOrder.checked = json.getBoolean("ReturnMode");
            // Keys map to differently named fields: idAnbar fills quantity, idAnbarAgent fills
            // code, OrderType fills typeCode, isDeleted fills locked, isForceReserve fills
            // visible, and isOverSale fills active.
            aux.quantity = json.getInt("idAnbar");
            aux.code = json.getInt("idAnbarAgent");
            aux.typeCode = json.getInt("OrderType");
            aux.locked = json.getBoolean("isDeleted");
            aux.visible = json.getBoolean("isForceReserve");
            aux.active = json.getBoolean("isOverSale");
            pendingOrder.data = aux;
            orderFilter.returnInfo = pendingOrder;
            }
            orderFilter.productId = json.getLong("idProduct");
            return orderFilter;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // Writes the same keys as toJson, but passes filterOrdersText through as it is instead of
        // turning a null into an empty string.
        JSONObject obj = new JSONObject();
        try {
            obj.put("filterOrders", filterOrdersText);
            obj.put("CheckCustomerOrder", checkCustomerOrder);
            obj.put("JustTopOffer", justTopOffer);
            obj.put("customerProductDiscount", customerProductDiscount);
            obj.put("showallitem", showAllItems);
            obj.put("idBrand", brandId);
            obj.put("idTag", tagId);
            obj.put("idCatalog", catalogId);
            obj.put("position", position);
            obj.put("viewType", viewType);
            if (returnInfo != null) {
            obj.put("ReturnMode", returnInfo.checked);
            obj.put("idAnbar", returnInfo.data.quantity);
            obj.put("idAnbarAgent", returnInfo.data.code);
            obj.put("isDeleted", returnInfo.data.locked);
            obj.put("isForceReserve", returnInfo.data.visible);
            obj.put("isOverSale", returnInfo.data.active);
            obj.put("OrderType", returnInfo.data.typeCode);
            }
            obj.put("idProduct", productId);
            obj.put("byBrand", byBrand);
            obj.put("byFavourite", byFavourite);

        } catch (JSONException e) {
            // A failed put is only logged, and whatever was written before it is still returned.
            e.printStackTrace();
        }
        return obj.toString();
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            // A null filter text is written as "" so the key is always present.
            obj.put("filterOrders", filterOrdersText != null ? filterOrdersText : "");
            obj.put("CheckCustomerOrder", checkCustomerOrder);
            obj.put("JustTopOffer", justTopOffer);
            obj.put("customerProductDiscount", customerProductDiscount);
            obj.put("showallitem", showAllItems);
            obj.put("idBrand", brandId);
            obj.put("idTag", tagId);
            obj.put("idCatalog", catalogId);
            obj.put("position", position);
            obj.put("viewType", viewType);
            if (returnInfo != null) {
                obj.put("ReturnMode", returnInfo.checked);
                obj.put("idAnbar", returnInfo.data.quantity);
                obj.put("idAnbarAgent", returnInfo.data.code);
                obj.put("isDeleted", returnInfo.data.locked);
                obj.put("isForceReserve", returnInfo.data.visible);
                obj.put("isOverSale", returnInfo.data.active);
                obj.put("OrderType", returnInfo.data.typeCode);
            }
            obj.put("idProduct", productId);
            obj.put("byBrand", byBrand);
            obj.put("byFavourite", byFavourite);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
