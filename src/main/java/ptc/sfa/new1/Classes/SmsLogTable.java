/*
 * Logs orders sent by SMS in tblsmslog and updates the order tables from the server's reply.
 * markOrderSent inserts a log row with the send time, sets the order's issent to 2, and texts the
 * order's SMS text to the configured number through buildMultipartEntity. parseSendResponse later
 * applies the server reply: it stamps the log row, renumbers the order, its details and its
 * activity rows from local to server ids, and marks them sent. Times come from AppHelper's shared
 * date format applied to the current date.
 */
package ptc.sfa.new1.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.SmsManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsLogTable extends BaseRepository {


    public SmsLogTable(Context context) {
        super(context, "tblsmslog", "", "id");
    }

    public void buildMultipartEntity(String message, String mobileNumber) {
        // divideMessage splits the text into SMS-sized parts. A one-part text goes out as a plain
        // message and anything longer as a multipart message, with no sent or delivery intents
        // attached.
        SmsManager smsMan = SmsManager.getDefault();
        ArrayList<String> parts = smsMan.divideMessage(message);
        if (parts.size() == 1) {
            smsMan.sendTextMessage(mobileNumber, null, message, null, null);
        } else {
            smsMan.sendMultipartTextMessage(mobileNumber, null, parts, null, null);
        }
    }

    public void markReceiptConfirmed(int orderCode) {
        DateFormat df = AppHelper.getDateFormat();

        Date today = new Date();
        String now = df.format(today);
        // Stamps every log row whose refid equals the order code; if none match, nothing changes.
        final String sql = " update " + this.tableName + "  set RecConfirmTime ='" + now + "' " +
                "where refid = " + orderCode;
        this.executeSql(sql);
    }

    public void markOrderSent(int orderId) {
        DateFormat df = AppHelper.getDateFormat();

        Date today = new Date();
        String now = df.format(today);

        // The log row is inserted before the order is flagged and texted, so it stays even if a
        // later step throws.
        ContentValues values = new ContentValues();
        values.put("refid", orderId);
        values.put("SendTime", now);
        this.getWritableDatabase().insert(this.tableName, null, values);
        final String sql = "  update tblOrders set issent = 2  where idOrder=" + orderId;
        this.executeSql(sql);

        String message = AppHelper.getReturnStore().getOrderSms(orderId);

        buildMultipartEntity(message, AppConfig2.SMS_NUMBER);
    }

    /** Texts the order to the company's SMS number (markOrderSent under the name the basket uses). */
    public void sendOrder(int orderId) {
        markOrderSent(orderId);
    }

    public int parseSendResponse(String response) {
        int orderid;
        try {
            // Expects "i" as the server order id, "l" as the local id, and "od" as a JSON array of
            // detail objects, each with its own "i" and "l" pair.
            JSONObject jObj = new JSONObject(response);
            DateFormat df = AppHelper.getDateFormat();

            Date today = new Date();
            String now = df.format(today);
            // quotes are doubled so the stored message cannot break the statement
            final String sql = " update " + this.tableName + " set RecConfirmTime ='" + now + "',Responsemsg='" + response.replace("'", "''") + "' where refid =" + jObj.getInt("i");
            this.executeSql(sql);

            orderid = jObj.getInt("i");
            // Renumbers the order row from "l" to "i" and marks it sent. Example:
            // {"i":5012,"l":17} moves order 17 to 5012.
            final String ordersSql = "UPDATE tblOrders  SET  idOrder = " + jObj.getInt("i") + "   ," + "IsSent=1   " +
                    "WHERE idOrder = " + jObj.getInt("l");

            this.executeSql(ordersSql);
            String jorderdetails = jObj.getString("od");
            JSONArray jsorder = new JSONArray(jorderdetails);
            for (int j = 0; j < jsorder.length(); j++) {
                JSONObject jd = jsorder.getJSONObject(j);
                // Detail rows are matched by their own local detail id, so this update does not
                // rely on the order row having been renumbered first.
                final String orderDetailSql = "UPDATE tblOrdersDetails  SET  idOrder = " +
                        jObj.getInt("i") + "  ,idOrderDetail = " + jd.getLong("i") + " WHERE " +
                        "idOrderDetail  = " + jd.getLong("l");
                this.executeSql(orderDetailSql);
            }

            String activitySql = "  update tblActivity set    IsSent = 1 ,idReference = " + jObj.getInt("i") + "  where IsSent =0   and idReference= " + jObj.getInt("l");
            boolean success = this.executeSql(activitySql);
            // A failed activity update returns 0 even though the earlier updates have already run.
            // Any exception, such as a missing key, is logged and also returns 0.
            if (!success) {
                return 0;
            }
            return orderid;

        } catch (Exception e) {
            AppHelper.getErrorLogger().logError(e, e.getStackTrace(), " ProcessConfirmSms ", 1);
            e.printStackTrace();
            return orderid = 0;
        }

    }


    @Override
    public String buildRequestPayload(boolean createOrder) {

        final String sql = "create table IF NOT EXISTS tblsmslog\n" +
                "(\n" +
                "  Id             INT\n" +
                "    unique,\n" +
                "  SendTime       nvaRCHAR(50),\n" +
                "  RecConfirmTime nvaRCHAR(50),\n" +
                "  refid          INT,\n" +
                "  Responsemsg    nvaRCHAR(500),\n" +
                "  type           int default 1\n" +
                ");";
        return sql;
    }

}
