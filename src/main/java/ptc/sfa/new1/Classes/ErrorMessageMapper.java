/*
 * Turns a server response code into the error text shown to the user. The constructor fills
 * ERROR_MAP per code from AppHelper string resources, plus one literal English entry.
 * buildErrorMessage takes the mapped text or the caller's fallback and appends the code in
 * parentheses. It then appends a suffix that getUniqueKey extracts from the RequestID field of the
 * JSON response body.
 */
package ptc.sfa.new1.Classes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ptc.sfa.enterprise.R;

public class ErrorMessageMapper {


    /**
     * Filled on each construction, so every new mapper looks all the strings up again. Several
     * codes (404, 500, 503) share one message.
     */
    Map<Integer, String> ERROR_MAP = new HashMap<Integer, String>();

    public ErrorMessageMapper() {
        ERROR_MAP.put(400, AppHelper.getStringResource(R.string.up_err_uploaded_image_invalid));
        ERROR_MAP.put(401, AppHelper.getStringResource(R.string.up_err_login_username_incorrect));
        ERROR_MAP.put(404, AppHelper.getStringResource(R.string.up_err_server_error_try_again));
        ERROR_MAP.put(406, AppHelper.getStringResource(R.string.up_err_wrong_data));
        ERROR_MAP.put(409, AppHelper.getStringResource(R.string.up_err_duplicate_entry));
        ERROR_MAP.put(410, AppHelper.getStringResource(R.string.up_err_save_image));
        ERROR_MAP.put(466, AppHelper.getStringResource(R.string.up_err_wrong_data_empty));
        ERROR_MAP.put(467, AppHelper.getStringResource(R.string.up_err_validation_failed));
        ERROR_MAP.put(468, AppHelper.getStringResource(R.string.up_err_foreign_key));
        ERROR_MAP.put(469, AppHelper.getStringResource(R.string.up_err_related_validation_failed));
        ERROR_MAP.put(470, AppHelper.getStringResource(R.string.up_err_json_decode));
        ERROR_MAP.put(471, AppHelper.getStringResource(R.string.up_err_saving_order_try_again));
        ERROR_MAP.put(475, "Stock Error");
        ERROR_MAP.put(498, AppHelper.getStringResource(R.string.up_err_create_ptclog_dir));
        ERROR_MAP.put(500, AppHelper.getStringResource(R.string.up_err_server_error_try_again));
        ERROR_MAP.put(503, AppHelper.getStringResource(R.string.up_err_server_error_try_again));
        ERROR_MAP.put(705, AppHelper.getStringResource(R.string.up_err_invalidRequest));
        ERROR_MAP.put(901, AppHelper.getStringResource(R.string.up_err_inActiveDevice));
        ERROR_MAP.put(902, AppHelper.getStringResource(R.string.up_err_licence_exp));
        ERROR_MAP.put(903, AppHelper.getStringResource(R.string.up_err_no_licence_for_expand));
        ERROR_MAP.put(904, AppHelper.getStringResource(R.string.up_err_access_denied));
        ERROR_MAP.put(905, AppHelper.getStringResource(R.string.up_err_update_iorder_for_login));
        ERROR_MAP.put(906, AppHelper.getStringResource(R.string.up_err_change_settings));
        ERROR_MAP.put(907, AppHelper.getStringResource(R.string.up_err_login_superVisor));
        ERROR_MAP.put(908, AppHelper.getStringResource(R.string.up_err_908));
        ERROR_MAP.put(912, AppHelper.getStringResource(R.string.up_err_912));
        ERROR_MAP.put(913, AppHelper.getStringResource(R.string.up_err_913));
        ERROR_MAP.put(914, AppHelper.getStringResource(R.string.up_err_914));
        ERROR_MAP.put(915, AppHelper.getStringResource(R.string.up_err_915));
        ERROR_MAP.put(916, AppHelper.getStringResource(R.string.up_err_916));
        ERROR_MAP.put(917, AppHelper.getStringResource(R.string.up_err_917));
        ERROR_MAP.put(918, AppHelper.getStringResource(R.string.up_err_918));
        ERROR_MAP.put(919, AppHelper.getStringResource(R.string.up_err_919));
        ERROR_MAP.put(920, AppHelper.getStringResource(R.string.up_err_920));
        ERROR_MAP.put(921, AppHelper.getStringResource(R.string.up_err_921));
    }

    /**
     * Builds "<message> (<code>)<suffix>", taking the message from ERROR_MAP or, for an unmapped
     * code, from englishMessage. A null englishMessage is concatenated as the text "null".
     * Example: code 409 with a RequestID of "abc_123" yields the duplicate-entry text followed by
     * " (409)-123".
     */
    public String buildErrorMessage(int responseCode, String englishMessage, boolean isFromLogin, String responseString) {
        String returnStr;
        String errorMessage = ERROR_MAP.get(responseCode);
        // Code 401 is handled apart from the others. On the login path it uses the mapped text
        // with the code, and elsewhere it uses the update_err_login resource with no code shown.
        if (responseCode == 401) {
            if (isFromLogin)
                returnStr = errorMessage + " (" + responseCode + ")" + getUniqueKey(responseString);
            else
                returnStr = AppHelper.getStringResource(R.string.update_err_login) + "" + getUniqueKey(responseString);
        } else {
            // ERROR_MAP.get returns null for a code with no entry, which selects the caller's
            // English fallback.
            if (errorMessage != null)
                returnStr = errorMessage + " (" + responseCode + ")" + getUniqueKey(responseString);
            else
                returnStr = englishMessage + " (" + responseCode + ")" + getUniqueKey(responseString);
        }
        return returnStr;
    }

    /**
     * Returns the part of RequestID after the first underscore. A non-JSON response or a missing
     * key yields an empty key. A RequestID with nothing after an underscore also yields an empty
     * key.
     */
    private String getUniqueKey(String responseString) {
        String uKey = "";
        try {
            // A non-JSON body makes the constructor throw, and a missing RequestID makes getString
            // throw. Both land in the catch with the key still empty.
            JSONObject jsonData = new JSONObject(responseString);
            uKey = jsonData.getString("RequestID");
            String[] keyParts = uKey.split("_");
            // Keeps only the segment between the first and second underscore, so "A_B_C" yields
            // "B" and a RequestID without an underscore yields "".
            uKey = keyParts.length > 1 ? keyParts[1] : "";
        } catch (JSONException e) {
            // response carries no request id
        }
        // A non-empty key gets a leading hyphen so it reads as a suffix after the code, so "123"
        // becomes "-123".
        if (uKey.equals("")) {
            return "";
        } else {
            return "-" + uKey;
        }
    }
}
