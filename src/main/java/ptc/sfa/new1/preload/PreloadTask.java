package ptc.sfa.new1.preload;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.ExitRecord;

/**
 * Reads, while the visit dashboard opens, the data its first screens show, so they open from
 * warm caches: the parts named in the comma-separated config ("customer": the customer row,
 * "exit": the customer's last exit record, "routes": the visit paths). Cancelled when the
 * dashboard closes.
 */
public class PreloadTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Context> context;
    private final String config;
    private final CustomerAddress customer;
    /** The customer's last exit record, once loaded (null when none or not asked for). */
    public volatile ExitRecord lastExit;
    /** The customer as read again from the table (null when not asked for). */
    public volatile CustomerAddress freshCustomer;

    public PreloadTask(Context context, String config, CustomerAddress customer) {
        this.context = new WeakReference<>(context);
        this.config = config == null ? "" : config;
        this.customer = customer;
    }

    private boolean wants(String part) {
        for (String p : config.split(","))
            if (p.trim().equalsIgnoreCase(part))
                return true;
        return false;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (customer == null || context.get() == null)
            return null;
        try {
            if (!isCancelled() && wants("customer"))
                freshCustomer = AppHelper.getCustomerTable().getCustomer(customer.counter);
            if (!isCancelled() && wants("exit"))
                lastExit = ExitRecord.loadLastExit(customer.counter);
            if (!isCancelled() && wants("routes"))
                AppHelper.getCustomerTable().listRoutes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
