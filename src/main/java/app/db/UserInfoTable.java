/*
 * Keeps the user info table in step with the login. saveUserInfo empties it and inserts one row
 * built from the login JSON, the current session user and the stored server address.
 * updateSettings then writes the current send interval, decimal places and delivery-force flag
 * into that row.
 */
package app.db;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;

public class UserInfoTable extends BaseDao
{
    public UserInfoTable(Context context) {
        super(context, "tblUserInfo");
    }

    private void clearUserInfo()
    {
        execute2(String.format(Locale.US, "DELETE FROM %s WHERE 1=1;", tableName));
    }

    /**
     * Quotes a value as an SQL string literal, escaping embedded quotes.
     */
    private static String quote(Object value)
    {
        // String.valueOf turns null into the text null, and sqlEscapeString wraps the result in
        // single quotes and doubles any quote inside, so it's becomes 'it''s'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void saveUserInfo(JSONObject data) throws JSONException
    {
        // The delete runs before any key is read, so a missing VisitorID, companyId or
        // SessionString throws JSONException and leaves the table empty.
        clearUserInfo();
        String idStr;
        String userStr;
        String passStr;
        String idCompanyStr;
        String serverStr;
        String sessionStr;

        idStr = data.getString("VisitorID");

        userStr = AppHelper.getSessionStore().getCurrentUser().userId;
        passStr = AppHelper.getSessionStore().getCurrentUser().userPassword;

        idCompanyStr = data.getString("companyId");

        serverStr = AppHelper.getUserString("ServerAddress", "");


        sessionStr = data.getString("SessionString");

        // apkVersion is written as the fixed text 51907, the same figure as BackupDbHelper's
        // database version.
        String qry = "INSERT INTO " + tableName + " ( id , username , password , idCompany , server , session , apkVersion ) " +
                "VALUES " +
                "(" + quote(idStr) + " , " +
                quote(userStr) + ", " +
                quote(passStr) + " , " +
                quote(idCompanyStr) + ", " +
                quote(serverStr) + ", " +
                quote(sessionStr) +
                " ,'51907');";

        this.execute2(qry);


    }

    public boolean updateSettings()
    {
        long updateInterval = AppConfig2.senderInterval;
        int decimalPlaces = AppConfig2.decimalPlaces;
        int isDeliveryForce = AppHelper.isAdminUser() ? 1 : 0;

        // There is no WHERE clause, so every row is updated. updateInterval goes in as a quoted
        // string and the other two as integers; for example, interval 120000, 2 decimals and an
        // admin user give updateInterval = '120000', decimalPlaces = 2, isDeliveryForce = 1.
        String sql = String.format(Locale.US, "UPDATE %s SET %s = '%s' , %s = %d , %s = %d" , tableName , "updateInterval" , updateInterval+"" , "decimalPlaces" , decimalPlaces , "isDeliveryForce" , isDeliveryForce );
        lastQuery = sql;
        return execute2(sql);
    }
}
