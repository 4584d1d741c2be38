/*
 * Serializable record of a customer exit event, holding ids, content, location, times and send
 * state. It round-trips through JSON: toString writes the fields under fixed keys and fromJson
 * reads the same keys back. saveLastExit and loadLastExit use that text to keep one record per
 * customer in user preferences under "lastexit" plus the customer id. pendingCount, note and
 * customerCode are not written to the JSON, so they are lost on that round trip.
 */
package ptc.sfa.new1.Classes;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitRecord implements Serializable {
    /**
     * Fixed at 1; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1;

    public int id;
    public int referenceId;
    public int customerId;
    public int factorType;
    public String content;
    public String note;
    public String customerName;
    public String latitude;
    public String longitude;
    public String timestamp;
    public String startDate;
    public String endDate;
    public String customerCode;
    public int visitType = 0;
    public String pictureName;
    public int isSent;
    public int isCommentType;
    /**
     * Starts empty because toString calls replaceAll on it.
     */
    public String deviceLog = "";
    private int pendingCount;

    /**
     * Arguments land in differently named fields: formType in referenceId, documentId in
     * factorType, comment in content.
     */
    public ExitRecord(int formType, int customerId, int documentId, String comment) {
        this.referenceId = formType;
        this.customerId = customerId;
        this.factorType = documentId;
        this.content = comment;
        this.pictureName = "";
        this.isCommentType = 0;
        this.deviceLog = "";
    }



    /**
     * Unlike the four-argument constructor, this sets id, puts the time string in content and puts
     * remarks in deviceLog.
     */
    public ExitRecord(int id, int formType, int customerId, int documentId,
                      String PersianUpdatedTime, String remarks) {
        this.id = id;
        this.referenceId = formType;
        this.customerId = customerId;
        this.factorType = documentId;
        this.content = PersianUpdatedTime;
        this.deviceLog = remarks;
        this.pictureName = "";
        this.isCommentType = 0;
    }


    public ExitRecord() {

    }

    public static void saveLastExit(ExitRecord exit, int customerId) {
        String ret = "";
        // A null exit stores an empty string, which loadLastExit reads as no record.
        if (exit != null)
            ret = exit.toString();
        AppHelper.putUserString("lastexit" + customerId, ret);
    }

    public static ExitRecord loadLastExit(int customerId) {
        String ret = AppHelper.getUserString("lastexit" + customerId, "");
        if (!TextUtils.isEmpty(ret))
            return fromJson(ret);
        return null;
    }

    /**
     * Doubles as the JSON serializer used by saveLastExit, so its keys must match those fromJson
     * reads.
     */
    @Override
    public String toString() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("_Id", id);
            obj.put("_ReferenceId", referenceId);
            obj.put("idCustomer", customerId);
            obj.put("factorType", factorType);
            obj.put("_Content", content);
            // Putting a null value removes the key, so null location, time, dates or name are left
            // out; fromJson reads those keys with optString.
            obj.put("_Latitude", latitude);
            obj.put("_Longitude", longitude);
            obj.put("_Timestamp", timestamp);
            obj.put("_PictureName", pictureName);
            obj.put("_IsSent", isSent);
            obj.put("idVisitType", visitType);
            obj.put("Startdate", startDate);
            obj.put("Enddate", endDate);
            obj.put("CustomerName", customerName);
            obj.put("IsCommentType", isCommentType);
            // Single quotes become double quotes before storing, e.g. it's becomes it"s, and
            // fromJson does not reverse this.
            obj.put("deviceLog", deviceLog.replaceAll("'", "\""));

        } catch (JSONException e) {
            e.printStackTrace();

            // An empty result is saved as-is by saveLastExit and later read as no record.
            return "";
        }

        return obj.toString();
    }


    /**
     * Returns null for empty input, and for any other missing key or wrong type, since those keys
     * are read with a throwing getter. Location, timestamp, dates and name may be absent and read as null.
     */
    public static ExitRecord fromJson(String json) {
        try {

            if (TextUtils.isEmpty(json)) {
                return null;
            }

            JSONObject obj = new JSONObject(json);


            ExitRecord exitRecord = new ExitRecord();

            exitRecord.id = obj.getInt("_Id");
            exitRecord.referenceId = obj.getInt("_ReferenceId");
            exitRecord.customerId = obj.getInt("idCustomer");
            exitRecord.factorType = obj.getInt("factorType");
            exitRecord.content = obj.getString("_Content");
            exitRecord.latitude = obj.optString("_Latitude", null);
            exitRecord.longitude = obj.optString("_Longitude", null);
            exitRecord.timestamp = obj.optString("_Timestamp", null);
            exitRecord.pictureName = obj.getString("_PictureName");
            exitRecord.isSent = obj.getInt("_IsSent");
            exitRecord.visitType = obj.getInt("idVisitType");
            exitRecord.startDate = obj.optString("Startdate", null);
            exitRecord.endDate = obj.optString("Enddate", null);
            exitRecord.customerName = obj.optString("CustomerName", null);
            exitRecord.isCommentType = obj.getInt("IsCommentType");
            exitRecord.deviceLog = obj.getString("deviceLog");
            return exitRecord;

        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }

    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int remainingCount) {
        this.pendingCount = remainingCount;
    }


}
