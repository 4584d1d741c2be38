/*
 * Holds the logged-in session's settings and round-trips them through a compact JSON string, with
 * toString writing each field under a short key and fromJson reading them back. extraKeyOne,
 * extraKeyTwo and the static productName are not part of that JSON.
 */
package ptc.sfa.new1.Classes;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionInfo implements Serializable {

    public String installSerial;
    public String salesArea;
    public String serial;
    public String server;
    public String userId;
    public String userPassword;
    public String versionModule;
    public String versionId;
    public String versionName;
    public String companyId;
    public String companyName;
    public String isLogin;
    public String lastDate;
    public String visitId = "";
    public String userType = "";
    public static String productName="deliveryForce";

    public String extraKeyOne;
    public String extraKeyTwo;

    public static SessionInfo fromJson(String jsonString) {
        try {
            JSONObject jsonObject;

            // An empty or null string returns null rather than throwing.
            if (TextUtils.isEmpty(jsonString))
                return null;
            jsonObject = new JSONObject(jsonString);

            SessionInfo result = new SessionInfo();
            // Keys read with getString outside an inner try are required: a missing one throws
            // JSONException, and the whole result is null.
            result.companyId = jsonObject.getString("co");
            result.companyName = jsonObject.getString("cn");
            try{
                // isl is optional. toString omits it when isLogin is null, because JSONObject.put
                // removes a key given a null value, so a missing key leaves isLogin null.
                result.isLogin = jsonObject.getString("isl");
            } catch (Exception ex){


            }

            result.installSerial = jsonObject.getString("is");
            result.salesArea = jsonObject.getString("sa");
            result.serial = jsonObject.getString("ser");
            result.server = jsonObject.getString("se");
            result.userId = jsonObject.getString("ui");
            result.userPassword = jsonObject.getString("up");
            result.versionModule = jsonObject.getString("vm");
            result.versionId = jsonObject.getString("vi");
            result.versionName = jsonObject.getString("vn");
            result.lastDate = jsonObject.getString("lDate");
            try{
                // userType is tried first, then ut, which is the key toString writes; if neither
                // exists the field keeps its default empty string.
                result.userType = jsonObject.getString("userType");
            } catch (Exception ex){
                try {
                    result.userType = jsonObject.getString("ut");
                } catch (Exception ex1){

                }
            }


            try{
                // vis is optional and falls back to an empty string.
                if(jsonObject.has("vis")) {
                    result.visitId = jsonObject.getString("vis");
                } else {
                    result.visitId = "";
                }

            } catch (JSONException ex){
                ex.printStackTrace();
                return null;
            }
            return result;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {

        String result;
        // Any null field is left out of the JSON, so if a required key such as se is missing,
        // fromJson on this output returns null; a JSONException here yields an empty string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("se", server);
            jsonObject.put("vn", versionName);
            jsonObject.put("vi", versionId);
            jsonObject.put("vm", versionModule);
            jsonObject.put("co", companyId);
            jsonObject.put("cn", companyName);
            jsonObject.put("ui", userId);
            jsonObject.put("up", userPassword);
            jsonObject.put("is", installSerial);
            jsonObject.put("sa", salesArea);
            jsonObject.put("ser", serial);
            jsonObject.put("isl", isLogin);
            jsonObject.put("vis", visitId);
            jsonObject.put("lDate", lastDate);
            jsonObject.put("ut", userType);
            result = jsonObject.toString();


        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
