/*
 * Keeps the logged-in visitor's session and performs the login request against the server. login
 * sends the credentials plus the device id; on a single-row answer it fills a SessionInfo, writes
 * it and several of its values to user preferences, and saves the system configuration. The
 * session sits in a static field shared by every instance: getCurrentUser loads it lazily from the
 * "userlogin" preference, and the many alias getters all read the company id, visitor id or name
 * from it. resolveMessage shapes the string login returns and substitutes a re-login message when
 * the last response code was 905.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ptc.sfa.enterprise.R;

public class VisitorLogin extends  BaseRepository{

    public VisitorLogin(Context context) {
        super(context, visitorTable, "", "");
        initialize();
    }

    private static String visitorTable = "tblVisitors";
    /**
     * Shared by all instances; null means the next getCurrentUser reloads it from preferences.
     */
    static SessionInfo session;

    public void saveUserLogin(SessionInfo session){

        // The cache is set by parsing the stored text rather than from the argument itself.
        AppHelper.putUserString("userlogin", session.toString());
        this.session=SessionInfo.fromJson(session.toString());
    }


    /**
     * Returns companyId, which login fills from the response's companyId field.
     */
    public String computeChecksum() {
        return  getCurrentUser().companyId;
    }
    /**
     * Returns versionId, which login fills from the response's VisitorID.
     */
    public String verifyChecksum() {
        return  getCurrentUser().versionId;

    }
    /**
     * Returns versionName, which login fills from the response's Name.
     */
    public String getDeliveryStatusFilter() {
        return getCurrentUser().versionName;
    }

    /**
     * Falls back to a new empty SessionInfo when nothing usable is stored, so callers never get
     * null, though its fields may be unset.
     */
    public SessionInfo getCurrentUser(){
        if(session==null)
            session=SessionInfo.fromJson(AppHelper.getStringPref("userlogin", ""));
        if(session==null)
            session=new SessionInfo();

        return session;

    }

    public boolean hasAnbarAgents(){
        // True when anbaragent holds at least one row with isDeleted = 0.
        String sql = " SELECT * FROM anbaragent WHERE  isDeleted = 0";
        Cursor record =  getReadableDatabase().rawQuery(sql,null);
        int count = record.getCount();
        record.close();


        return count >0 ;
    }

    public int getShowTakhfif(){
        // Looks up the visitor row whose id is the login's visitor id; when no row matches, the
        // result is 0.
        String sql = "SELECT ShowTakhfif FROM tblVisitors where id=" + verifyChecksum();
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        int showTakhfif = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("ShowTakhfif")) : 0;
        if(cursor != null && !cursor.isClosed())
            cursor.close();

        return showTakhfif;
    }



    public void clearPassword(){
        // There is no WHERE clause, so every visitor row's Password is emptied.
        execSql("update  "+tableName + " set Password ='' ");

    }

    public void clearSession(){
        // Drops only the cache; the "userlogin" preference is untouched, so the next
        // getCurrentUser reloads the same session.
        session=null;

    }



    // The names the callers use for the session and its values.
    public SessionInfo getUser() { return getCurrentUser(); }
    public SessionInfo getUserSession() { return getCurrentUser(); }
    public SessionInfo getCurrentSession() { return getCurrentUser(); }
    public SessionInfo getUserInfo() { return getCurrentUser(); }
    public SessionInfo getLoginInfo() { return getCurrentUser(); }
    public SessionInfo getSettings() { return getCurrentUser(); }
    public SessionInfo getSeller() { return getCurrentUser(); }

    /** The company id of the login (companyId). */
    public String getCompanyId() { return computeChecksum(); }
    public String getBranchId() { return computeChecksum(); }

    /** The visitor id of the login (VisitorID). */
    public String getAgentId() { return verifyChecksum(); }
    public String getAgentIdText() { return verifyChecksum(); }
    public String getUserId() { return verifyChecksum(); }
    public String getVisitorId() { return verifyChecksum(); }
    public String getVisitorCode() { return verifyChecksum(); }
    public String getPendingCount() { return verifyChecksum(); }
    public String m() { return verifyChecksum(); }

    /** The visitor's name (Name). */
    public String getVisitorName() { return getDeliveryStatusFilter(); }
    public String getDisplayName() { return getDeliveryStatusFilter(); }

    /** The saved password is cleared, so the next start asks for a login. */
    public void expireSession() {
        clearPassword();
    }

    public void clearUser() {
        clearSession();
    }

    /** Stock is kept per warehouse when the visitor has warehouse agents. */
    public boolean isEnabled() {
        return hasAnbarAgents();
    }

public void initialize(){
}


/**
 * Returns "1" (or the 905 re-login text) on success and an error text or "-1" otherwise; an
 * unavailable network returns "-1" at once without passing through resolveMessage.
 */
public String login(List<NameValuePair> pairs, boolean  autoLogin, boolean checkError) {
    try {

        AppConfig.lastMessage="";

        String deviceId= AppConfig.getDeviceId();

        // The device id is appended at the end of the caller's list, which changes that list, so
        // indices 0 and 1 still hold the values later stored as userId and userPassword.
        pairs.add(new BasicNameValuePair("hardwareSerial", deviceId));

        if (!new NetworkChecker2(context).isNetworkAvailable()) {
            return "-1";
        }

        JSONObject jsonParam = new JSONObject();
        // Each pair becomes a JSON property; a repeated name keeps its last value.
        for (int i = 0; i <pairs.size() ; i++) {
            String va = pairs.get(i).getValue();
            jsonParam.put(pairs.get(i).getName(),va);
        }

        responseData = sendRestRequest(jsonParam.toString(),"Login", HttpMethod.post,false);
        // An empty reply returns lastMessage when retryCount is 401 and otherwise goes through
        // resolveMessage, where a null reply also yields lastMessage.
        if(TextUtils.isEmpty(responseData)){
            if(AppConfig.retryCount==401){
                return AppConfig.lastMessage;
            }


           return resolveMessage(responseData,checkError);
        }

        // A failed server-time check ends the login with lastMessage, but an exception thrown by
        // the check is only printed and the login goes on.
        try {
            if(!AppUtils.checkServerTime (new JSONObject(responseData))){
                return AppConfig.lastMessage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        parseGetResponse("Login");
        // Success needs an OK status and exactly one row; an OK status with zero or several rows
        // falls through to the final "-1".
        if (statusOk&&dataArray!=null && dataArray.length() == 1) {
            session = new SessionInfo();
            session.server=dataArray.getJSONObject(0).getString("SessionString");
            AppHelper.putUserString("user_session",dataArray.getJSONObject(0).getString("SessionString"));
            session.versionName=   dataArray.getJSONObject(0).getString("Name");
            session.companyName=   dataArray.getJSONObject(0).getString("CompanyName");
            session.versionId= dataArray.getJSONObject(0).getString("VisitorID");
            AppHelper.putUserString("data_VisitorID",dataArray.getJSONObject(0).getString("VisitorID"));

            session.companyId=   dataArray.getJSONObject(0).getString("companyId");
            AppHelper.putUserString("data_companyId",dataArray.getJSONObject(0).getString("companyId"));

            session.serial=   dataArray.getJSONObject(0).getString("serverUrl");
            // userType is optional; a missing field leaves it unset on the new session.
            try {
                session.userType=   dataArray.getJSONObject(0).getString("userType");
            }catch (Exception ex){}
            session.lastDate=AppHelper.imageLoader.getCurrentDate();
            // A missing VisitorERP is stored as "0".
            if(!dataArray.getJSONObject(0).has("VisitorERP")) {
                session.visitId="0";

            }else{
                session.visitId= dataArray.getJSONObject(0).getString("VisitorERP");
            }
            session.userId= pairs.get(0).getValue();
            session.userPassword= pairs.get(1).getValue();
            session.installSerial=dataArray.getJSONObject(0).getString("isTest");
            session.versionModule=dataArray.getJSONObject(0).getString("ImageUrl");

            AppHelper.putUserString("VisitorID", session.versionId);
            AppHelper.putUserString("isTest", session.installSerial);

            if(dataArray.getJSONObject(0).has("apkVersion")){
                String apkVersion = dataArray.getJSONObject(0).getString("apkVersion");
                // Without a dash both keys get the whole value; with one, apkVersion takes the
                // second dash-separated part and apkName the first with "ptcsfa" removed, so
                // "ptcsfa12-5.1" gives "5.1" and "12".
                if(!apkVersion.contains("-")){
                    AppHelper.putUserString("apkVersion",apkVersion);
                    AppHelper.putUserString("apkName",apkVersion);
                }else {
                    AppHelper.putUserString("apkVersion",apkVersion.split("-")[1]);
                    AppHelper.putUserString("apkName",apkVersion.split("-")[0].replace("ptcsfa", ""));
                }
                session.extraKeyTwo = AppHelper.getStringPref("apkVersion", "");

            }
            if(dataArray.getJSONObject(0).has("apkUrl")){
                AppHelper.putUserString("apkUrl",dataArray.getJSONObject(0).getString("apkUrl"));
                session.extraKeyOne = AppHelper.getStringPref("apkUrl", "");
            }
            // salesArea records whether this was an automatic login, as "1" or "0".
            if(autoLogin)
                session.salesArea="1";
            else
                session.salesArea="0";

            // Written once every field is set, so a later getCurrentUser with an empty cache
            // reloads this session.
            AppHelper.putUserString("userlogin", session.toString());

            //save current system configuration
            AppHelper.getAddressStore().saveSystemConfig(dataArray.getJSONObject(0));

            return resolveMessage("1",checkError);
        }   else if(!statusOk){
            if(!AppConfig.lastMessage.equals(""))
                return AppConfig.lastMessage +"-"+AppConfig.retryCount;
            else
                return AppHelper.getStringResource(R.string.update_err_server_processing);
        }
    } catch (JSONException e) {
        // JSON and other errors are logged and fall through to resolveMessage("-1").
        AppHelper.getErrorLogger().logError(e, e.getStackTrace(),"Login -- ClassUser-Login -- 1    //// " , 0);
        e.printStackTrace();
    } catch (Exception e) {
        AppHelper.getErrorLogger().logError(e, e.getStackTrace(),"Login -- ClassUser-Login -- 2    //// " , 0);
        e.printStackTrace();
    }
    return resolveMessage("-1",checkError);
}

    /**
     * Returns message unchanged when checkError is false; otherwise a last response code of 905
     * replaces it with the re-login string and sets retryCount to 905, and a null message becomes
     * lastMessage.
     */
    private String resolveMessage(String message,boolean checkError){
        if(!checkError)
            return message;
        if(905==AppConfig.getLastResponseCode()){
            AppConfig.retryCount=905;
            AppConfig.lastMessage=context.getString(R.string.login_again);
            return AppConfig.lastMessage;
        }

        if(message==null){
            return AppConfig.lastMessage;
        }else
            return message;
    }
}
