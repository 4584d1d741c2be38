/*
 * Connects the thirteen detail fields of VisitorDashboard to views in a given source view and
 * releases them on unbind. VisitorDashboard binds against the inflated activity_details layout, so
 * that layout must contain every id looked up here. The fragment keeps no Unbinder, so unbind is
 * never reached from the code shown.
 */
package ptc.sfa.new1;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ptc.sfa.enterprise.R;

public class VisitorDashboard_ViewBinding implements Unbinder {
  private VisitorDashboard target;

  /**
   * source is whatever view was passed to ButterKnife.bind; the fragment passes the details dialog
   * layout.
   */
  @UiThread
  public VisitorDashboard_ViewBinding(VisitorDashboard target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is absent or the view
    // has another type, so a layout missing any one of these ids fails the whole bind.
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customerName, "field 'tvCustomerName'", TextView.class);
    target.trCustomer = Utils.findRequiredViewAsType(source, R.id.trCustomer, "field 'trCustomer'", TableRow.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.trDesc = Utils.findRequiredViewAsType(source, R.id.tr_desc, "field 'trDesc'", TableRow.class);
    target.ivActivity = Utils.findRequiredViewAsType(source, R.id.iv_activity, "field 'ivActivity'", ImageView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_startTime, "field 'tvStartTime'", TextView.class);
    target.trStartTime = Utils.findRequiredViewAsType(source, R.id.tr_startTime, "field 'trStartTime'", TableRow.class);
    target.tvEndtTime = Utils.findRequiredViewAsType(source, R.id.tv_endtTime, "field 'tvEndtTime'", TextView.class);
    target.trEndTime = Utils.findRequiredViewAsType(source, R.id.tr_endTime, "field 'trEndTime'", TableRow.class);
    target.tvCapturedTime = Utils.findRequiredViewAsType(source, R.id.tv_capturedTime, "field 'tvCapturedTime'", TextView.class);
    target.trCapturedPic = Utils.findRequiredViewAsType(source, R.id.tr_captured_pic, "field 'trCapturedPic'", TableRow.class);
    target.rootLayer = Utils.findRequiredViewAsType(source, R.id.root_layer, "field 'rootLayer'", LinearLayout.class);
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    VisitorDashboard target = this.target;
    // The binding is single-use: after one unbind, target is null and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a repeat call is rejected even if clearing the fields
    // were interrupted.
    this.target = null;

    target.tvType = null;
    target.tvCustomerName = null;
    target.trCustomer = null;
    target.tvDesc = null;
    target.trDesc = null;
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
