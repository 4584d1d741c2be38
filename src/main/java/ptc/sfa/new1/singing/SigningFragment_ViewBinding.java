/*
 * Connects SigningFragment's detail text views, signature canvas and two layouts to views found
 * under a given root. unbind then drops those references so the fragment stops holding them.
 */
package ptc.sfa.new1.singing;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ptc.sfa.Tools.CanvasView;
import ptc.sfa.enterprise.R;

public class SigningFragment_ViewBinding implements Unbinder {
  private SigningFragment target;

  /**
   * This is the only constructor, so callers must pass the fragment's inflated view as source. A
   * lookup fails with an exception naming the field if an id is absent or the view has another
   * class.
   */
  @UiThread
  public SigningFragment_ViewBinding(SigningFragment target, View source) {
    this.target = target;

    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customerName, "field 'tvCustomerName'", TextView.class);
    target.tvTotalCount = Utils.findRequiredViewAsType(source, R.id.tv_totalCount, "field 'tvTotalCount'", TextView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_totalPrice, "field 'tvTotalPrice'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvUniqueNumber = Utils.findRequiredViewAsType(source, R.id.tv_uniqueNumber, "field 'tvUniqueNumber'", TextView.class);
    // signView must be a CanvasView in the layout, since the lookup casts it to that class.
    target.signView = Utils.findRequiredViewAsType(source, R.id.sign_view, "field 'signView'", CanvasView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layer, "field 'rootLayout'", LinearLayout.class);
    target.llDetails = Utils.findRequiredViewAsType(source, R.id.ll_details, "field 'llDetails'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SigningFragment target = this.target;
    // A second unbind throws, because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCustomerName = null;
    target.tvTotalCount = null;
    target.tvTotalPrice = null;
    target.tvDate = null;
    target.tvUniqueNumber = null;
    target.signView = null;
    target.rootLayout = null;
    target.llDetails = null;
  }
}
