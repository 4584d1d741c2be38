/*
 * Deletes tasvieh headers and their nested invoice details and receive items from the local
 * tables, using the localid values in a JSON array of header objects. Each header object carries
 * its children as JSON text under Tasviehinvoicedetails and Tasviehrecieveitems, which is parsed
 * before the child rows are deleted.
 */
package app.db;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

public class TasviehHeaderTable extends BaseDao{

    public TasviehHeaderTable(Context context) {
        super(context, "tasviehheaders");
    }

    public void deleteSyncedRows(JSONArray tasviehheaders) {

        if(tasviehheaders.length() > 0)
        {
            for (int i = 0 ;i<tasviehheaders.length() ; i++ )
            {
                try
                {
                    // The header row is removed before its children are parsed, so a JSONException
                    // there leaves the header deleted and the remaining children in place, and the
                    // loop moves on to the next header. Example: header localid 7 without a
                    // Tasviehrecieveitems key loses its header and invoice detail rows but keeps
                    // its receive items.
                    getWritableDb().delete(tableName,"idTasviehHeader = ? ",new String[]{""+tasviehheaders.getJSONObject(i).getInt("localid")});

                    JSONArray TasviehinvoiceDetails = new JSONArray(tasviehheaders.getJSONObject(i).getString("Tasviehinvoicedetails"));

                    for (int j = 0 ; j<TasviehinvoiceDetails.length() ; j++)
                    {
                        getWritableDb().delete("tasviehinvoicedetails","idTasviehInvoiceDetail = ?", new String[] {""+TasviehinvoiceDetails.getJSONObject(j).getInt("localid")});
                    }


                    JSONArray TasviehReceiveItems = new JSONArray(tasviehheaders.getJSONObject(i).getString("Tasviehrecieveitems"));

                    for (int j = 0 ; j<TasviehReceiveItems.length() ; j++)
                    {
                        getWritableDb().delete("tasviehrecieveitems","idTasviehRecieveItem = ?", new String[] {""+TasviehReceiveItems.getJSONObject(j).getInt("localid")});
                    }

                } catch (JSONException er)
                {
                    er.printStackTrace();
                }
            }
        }
    }
}
