package ptc.sfa.new1.orders;

import android.content.Context;
import android.os.AsyncTask;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ApiRequest;
import ptc.sfa.new1.OrdersList;

/**
 * Deletes an order from the orders list. An order the server already has (sent) is first deleted
 * there (DELETE api/orderinfo?idOrder=); the local copy goes only when the server agrees. An
 * unsent order is deleted locally at once. The list then drops the row and shows the outcome.
 */
public class DeleteOrderTask {

    private final Context context;
    private final OrdersList fragment;
    private final OrderLine row;

    public DeleteOrderTask(Context context, OrdersList fragment, OrderLine row) {
        this.context = context;
        this.fragment = fragment;
        this.row = row;
    }

    public void execute() {
        if (row.getSendStatus() != 1) {
            fragment.removeOrderWithMessage(context.getString(R.string.d2_order_deleted), row);
            return;
        }
        new ApiRequest(context, "api/orderinfo?idOrder=" + row.getOrderId(), null, ApiRequest.Method.DELETE, true,
                new ApiRequest.Listener() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(String message) {
                        fragment.showMessage(message, row);
                    }

                    @Override
                    public void onSuccess(String message) {
                        fragment.removeOrderWithMessage(
                                message == null || message.isEmpty() ? context.getString(R.string.d2_order_deleted) : message, row);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
