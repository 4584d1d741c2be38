/*
 * Confirms deliveries when a broadcast carries a server response and the expected item JSON.
 * onReceive reloads the stored delivery list into deliveryItems and then calls confirmDelivery.
 * confirmDelivery parses both strings and checks two things: the response's company id must match
 * the session company, and its "items" value must equal the expected JSON. Only then does it mark
 * each checked item as delivered by the responding user. The checks list is matched to
 * deliveryItems by position, so both must be in the same order, and any mismatch or parse failure
 * ends in a toast instead of a store update.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import welriDex.Toaster;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.tasvieh.TasviehHeader2;

public class DeliveryConfirmReceiver extends BroadcastReceiver {

    /**
     * Reloaded on each broadcast, before confirmDelivery reads it by index.
     */
    ArrayList<TasviehHeader2> deliveryItems;

    private void confirmDelivery(Context context, String response, String exptectedjsonResult, ArrayList<Boolean> checks) {
        JSONObject json = new JSONObject();
        JSONObject responseObject = new JSONObject();
        try {
            json = new JSONObject(exptectedjsonResult);
            responseObject = new JSONObject(response);
            Log.e("Expected:", exptectedjsonResult.toString());
            Log.e("Received:", response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Toaster.showMessage((Activity) context, context.getString(R.string.msg_delivered_successFully_error));
            return;
        }
        // Stays "0" when the response has no "com-id", and that value then has to equal the
        // session company id for processing to continue.
        String serverDeliCompanyId = "0";
        try {
            serverDeliCompanyId = responseObject.getString("com-id");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (serverDeliCompanyId.equals(AppHelper.getSessionStore().getCompanyId())) {
            JsonParser prs = new JsonParser();
            // Both sides are reparsed with Gson so the comparison is structural. If the response's
            // "items" fails to parse, responsePrs stays null and equals returns false.
            JsonElement j = prs.parse(json.toString());
            JsonElement responsePrs = null;
            try {
                responsePrs = prs.parse(responseObject.get("items").toString());
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (j.equals(responsePrs)) {// the delivered items match the expected ones
                try {
                    int userdeli = responseObject.getInt("user-delivered");
                    int index = 0;
                    // index counts only the checked positions and is the number shown in the
                    // success message. Example: checks [true,false,true] updates items 0 and 2 and
                    // reports 2.
                    for (int pos = 0; pos < checks.size(); pos++) {
                        if (checks.get(pos)) {
                            AppHelper.getTasviehReceiveStore().updateDelivery(deliveryItems.get(pos).idTasviehRecieveItem, true, userdeli);
                            index++;
                        }
                    }
                    // Both buttons have empty handlers, so pressing either one just closes the
                    // dialog.
                    AlertDialog.Builder ad = new AlertDialog.Builder(context);
                    ad.setMessage(String.format(Locale.US, context.getString(R.string.msg_delivered_successFully), index))
                            .setNeutralButton(R.string.btnContinue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setNegativeButton(R.string.btnexit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    Toaster.showDialog(ad.create());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toaster.showMessage((Activity) context, context.getString(R.string.msg_delivered_successFully_error));
                }
            } else {
                Toaster.showMessage((Activity) context, context.getString(R.string.msg_delivered_successFully_error));
            }
        } else {
            Toaster.showMessage((Activity) context, context.getString(R.string.msg_err_del_company_error));
        }


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast missing either extra is ignored and the store is left untouched.
        if (intent.hasExtra("result_") && intent.hasExtra("json")) {
            deliveryItems = AppHelper.getTasviehReceiveStore().loadItems();
            confirmDelivery(context, intent.getExtras().getString("result_"), intent.getExtras().getString("json"), (ArrayList<Boolean>) intent.getExtras().getSerializable("checks"));
        }
    }
}
