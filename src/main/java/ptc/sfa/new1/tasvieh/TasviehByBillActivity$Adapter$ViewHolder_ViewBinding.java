/*
 * Binds the six text views of one invoice-row holder to views found in an inflated row, and clears
 * them again on unbind. The constructor must run on the UI thread with the row already inflated,
 * and unbind may be called only once.
 */
package ptc.sfa.new1.tasvieh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ptc.sfa.enterprise.R;

public class TasviehByBillActivity$Adapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * This is the holder whose fields get filled. unbind sets it to null, which marks the binding as
   * released.
   */
  private TasviehByBillActivity.Adapter.ViewHolder target;

  @UiThread
  public TasviehByBillActivity$Adapter$ViewHolder_ViewBinding(
      TasviehByBillActivity.Adapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, when source lacks the id or the view found is
    // not a TextView.
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvRow = Utils.findRequiredViewAsType(source, R.id.tv_row, "field 'tvRow'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.tvDebtor = Utils.findRequiredViewAsType(source, R.id.tv_Debtor, "field 'tvDebtor'", TextView.class);
    target.tvCreditor = Utils.findRequiredViewAsType(source, R.id.tv_Creditor, "field 'tvCreditor'", TextView.class);
    target.tvExtant = Utils.findRequiredViewAsType(source, R.id.tv_Extant, "field 'tvExtant'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TasviehByBillActivity.Adapter.ViewHolder target = this.target;
    // A second unbind call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.tvRow = null;
    target.tvDesc = null;
    target.tvDebtor = null;
    target.tvCreditor = null;
    target.tvExtant = null;
  }
}
