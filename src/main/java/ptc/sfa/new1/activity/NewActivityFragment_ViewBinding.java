/*
 * Connects a NewActivityFragment to the views of an inflated layout. The constructor looks up
 * fourteen views by resource id inside the given root view and writes each one into a field of the
 * fragment. unbind later nulls those same fields in the same order. The binding keeps its fragment
 * reference until unbind, which can succeed only once.
 */
package ptc.sfa.new1.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ptc.sfa.enterprise.R;

public class NewActivityFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; once it is null the binding counts as spent.
   */
  private NewActivityFragment target;

  /**
   * source must be the root that contains every id below; findRequiredViewAsType fails with an
   * exception naming the quoted field when a view is missing or not of the requested class.
   */
  @UiThread public NewActivityFragment_ViewBinding(NewActivityFragment target, View source) {
    this.target = target;

    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customerName, "field 'tvCustomerName'", TextView.class);
    target.trCustomer = Utils.findRequiredViewAsType(source, R.id.trCustomer, "field 'trCustomer'", TableRow.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.trDesc = Utils.findRequiredViewAsType(source, R.id.tr_desc, "field 'trDesc'", TableRow.class);
    target.tvRegisteredByOthers = Utils.findRequiredViewAsType(source, R.id.tvRegisteredByOthers, "field 'tvRegisteredByOthers'", TextView.class);
    target.ivActivity = Utils.findRequiredViewAsType(source, R.id.iv_activity, "field 'ivActivity'", ImageView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_startTime, "field 'tvStartTime'", TextView.class);
    target.trStartTime = Utils.findRequiredViewAsType(source, R.id.tr_startTime, "field 'trStartTime'", TableRow.class);
    // The field name tvEndtTime and the id tv_endtTime must match the fragment and the layout
    // exactly as spelled here.
    target.tvEndtTime = Utils.findRequiredViewAsType(source, R.id.tv_endtTime, "field 'tvEndtTime'", TextView.class);
    target.trEndTime = Utils.findRequiredViewAsType(source, R.id.tr_endTime, "field 'trEndTime'", TableRow.class);
    target.tvCapturedTime = Utils.findRequiredViewAsType(source, R.id.tv_capturedTime, "field 'tvCapturedTime'", TextView.class);
    target.trCapturedPic = Utils.findRequiredViewAsType(source, R.id.tr_captured_pic, "field 'trCapturedPic'", TableRow.class);
    target.rootLayer = Utils.findRequiredViewAsType(source, R.id.root_layer, "field 'rootLayer'", LinearLayout.class);
  }

  /**
   * Clears every field the constructor set, so the fragment holds no references to these views
   * afterwards.
   */
  @Override @CallSuper public void unbind() {
    NewActivityFragment target = this.target;
    // Copying target to a local and nulling the member right after this check makes a second call
    // throw here instead of running the clears again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvType = null;
    target.tvCustomerName = null;
    target.trCustomer = null;
    target.tvDesc = null;
    target.trDesc = null;
    target.tvRegisteredByOthers = null;
    target.ivActivity = null;
    target.tvStartTime = null;
    target.trStartTime = null;
    target.tvEndtTime = null;
    target.trEndTime = null;
    target.tvCapturedTime = null;
    target.trCapturedPic = null;
    target.rootLayer = null;
  }
}
