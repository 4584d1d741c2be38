package ptc.sfa.new1.dashboard;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import core.ui.forms.FormEntry;
import core.ui.forms.FormStore;
import ptc.sfa.new1.Classes.AppHelper;

/**
 * The forms a customer visit must fill: the newest form definition of a type that the customer
 * has no (undeleted) answer for today; and the id of the order session's current customer.
 */
public class VisitFormStore {

    private final Context context;

    public VisitFormStore(Context context) {
        this.context = context;
    }

    /**
     * The newest form of the type still to be filled for the customer today; an entry with id 0
     * when every such form is filled (or there is none).
     */
    public FormEntry findLatest(int customerId, int formType) {
        ArrayList<FormEntry> forms = new FormStore(context).getForms(formType);
        Collections.sort(forms, new Comparator<FormEntry>() {
            @Override
            public int compare(FormEntry a, FormEntry b) {
                String ta = a.timestamp == null ? "" : a.timestamp;
                String tb = b.timestamp == null ? "" : b.timestamp;
                int byTime = tb.compareTo(ta);
                return byTime != 0 ? byTime : Integer.compare(b.id, a.id);
            }
        });
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (FormEntry form : forms) {
            if (form.isDeleted || form.id == 0)
                continue;
            if (!isFilled(form.id, customerId, today))
                return form;
        }
        return new FormEntry();
    }

    private boolean isFilled(int formId, int customerId, String day) {
        Cursor cursor = null;
        try {
            cursor = AppHelper.getOrderStore().getReadableDatabase().rawQuery(
                    "SELECT count(*) FROM formdata WHERE idForm = ? AND idCustomer = ? AND ifnull(isDeleted,0) = 0"
                            + " AND createDate LIKE ?",
                    new String[]{String.valueOf(formId), String.valueOf(customerId), day + "%"});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /** The customer id of the current order session (negative for a customer made on the device). */
    public int getCurrentId() {
        return AppHelper.getOrderTable().currentId;
    }
}
