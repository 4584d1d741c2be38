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
import androidx.appcompat.app.d_2;
import e.e.c.l_2;
import e.e.c.q;
import e.e.c.v;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.tasvieh.TasviehHeader2;

public class DeliveryConfirmReceiver extends BroadcastReceiver {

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
        }
        String serverDeliCompanyId = "0";
        try {
            serverDeliCompanyId = responseObject.getString("com-id");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (serverDeliCompanyId.equals(AppHelper.getSessionStore().getCompanyId())) {
            q prs = new q();
            l_2 j = prs.a(json.toString());
            l_2 responsePrs = null;
            try {
                responsePrs = prs.a(responseObject.get("items").toString());
            } catch (v e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (j.equals(responsePrs)) {// the delivered items match the expected ones
                try {
                    int userdeli = responseObject.getInt("user-delivered");
                    int index = 0;
                    for (int pos = 0; pos < checks.size(); pos++) {
                        if (checks.get(pos)) {
                            AppHelper.getTasviehReceiveStore().updateDelivery(deliveryItems.get(pos).id, true, userdeli);
                            index++;
                        }
                    }
                    d_2.a_2 ad = new d_2.a_2(context);
                    ad.a(String.format(Locale.US, context.getString(R.string.msg_delivered_successFully), index))
                            .c(R.string.btnContinue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .b(R.string.btnexit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    Toaster.showDialog(ad.a());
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
        if (intent.hasExtra("result_") && intent.hasExtra("json")) {
            deliveryItems = AppHelper.getTasviehReceiveStore().loadItems();
            confirmDelivery(context, intent.getExtras().getString("result_"), intent.getExtras().getString("json"), (ArrayList<Boolean>) intent.getExtras().getSerializable("checks"));
        }
    }
}
