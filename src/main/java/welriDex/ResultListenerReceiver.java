/*
 * Adapts ResultReceiver to ResultListener. Each result sent to it goes to the listener, on the
 * given Handler's thread if one is set, and a null listener drops results.
 */
package welriDex;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ResultListenerReceiver extends ResultReceiver {
    ResultListener listener;

    public ResultListenerReceiver(Handler handler, ResultListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null)
            listener.onResult(resultCode, resultData);
    }
}
