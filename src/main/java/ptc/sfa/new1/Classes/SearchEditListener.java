/*
 * Saves a cart item's numeric entry when the user finishes editing an EditText. It serves as both
 * the focus listener and the editor-action listener, and both routes call save on one
 * NumericInputSaver built from the same constructor arguments.
 */
package ptc.sfa.new1.Classes;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

public class SearchEditListener implements View.OnFocusChangeListener,
        TextView.OnEditorActionListener {
    private BigDecimal decimalValue;
    private Activity activity;
    private EditText editText;
    private CartItem item;
    private RequestType listener;
    private boolean flag;
    private OrderLine callback;
    private Runnable onDone;
    private NumericInputSaver focusHandler;

    public SearchEditListener(final Activity act, final EditText edtRef,
                              final CartItem productObj, final RequestType refreshListener,
                              final boolean updateServer, final OrderLine updateListener, final Runnable onDoneListener) {
        activity = act;
        editText = edtRef;
        item = productObj;
        listener = refreshListener;
        flag = updateServer;
        callback = updateListener;
        onDone = onDoneListener;
        focusHandler = new NumericInputSaver(act, edtRef, productObj,
                refreshListener, updateServer, updateListener, onDoneListener);
    }

    private void dispatchChange() {
        focusHandler.save();
    }

    /**
     * Saves only for actions that AppUtils.isDoneAction accepts. It returns false so the event is
     * not consumed and the default editor handling still runs.
     */
    @Override
    public boolean onEditorAction(final TextView v, final int actionId,
                                  final KeyEvent event) {
        if (AppUtils.isDoneAction(actionId, event)) {
            dispatchChange();
        }
        return false;
    }

    /**
     * Saves on every focus change, whether focus is gained or lost, because hasFocus is not
     * checked.
     */
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        dispatchChange();
    }
}
