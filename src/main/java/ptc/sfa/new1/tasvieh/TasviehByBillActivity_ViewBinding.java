/*
 * Links the settlement screen's twelve annotated view fields to views in its layout, and sets them
 * back to null on unbind. One constructor searches under the window's decor view, the other under
 * any given root. Both must run on the UI thread after the content view is set, or the required
 * lookups fail.
 */
package ptc.sfa.new1.tasvieh;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ptc.sfa.enterprise.R;

public class TasviehByBillActivity_ViewBinding implements Unbinder {
  private TasviehByBillActivity target;

  @UiThread
  public TasviehByBillActivity_ViewBinding(TasviehByBillActivity target) {
    // Delegates using the decor view, so the search covers the whole window, toolbar included.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TasviehByBillActivity_ViewBinding(TasviehByBillActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the quoted field, if the id is missing or the view has
    // another type. Fields assigned before a failing lookup keep their values.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottomSheet, "field 'bottomSheet'", LinearLayout.class);
    target.cordinatingLayout = Utils.findRequiredViewAsType(source, R.id.cordinatingLayout, "field 'cordinatingLayout'", CoordinatorLayout.class);
    target.btnAddPayment = Utils.findRequiredViewAsType(source, R.id.btnAddPayment, "field 'btnAddPayment'", AppCompatButton.class);
    target.llBottomSheet = Utils.findRequiredViewAsType(source, R.id.ll_bottomSheet, "field 'llBottomSheet'", LinearLayout.class);
    target.lvInvoices = Utils.findRequiredViewAsType(source, R.id.lv_tasviehItems, "field 'lvInvoices'", ListView.class);
    target.llReceivedItems = Utils.findRequiredViewAsType(source, R.id.llReceivedItems, "field 'llReceivedItems'", LinearLayout.class);
    target.tvTotalPaid = Utils.findRequiredViewAsType(source, R.id.tv_totalPaid, "field 'tvTotalPaid'", TextView.class);
    target.scReceivedItems = Utils.findRequiredViewAsType(source, R.id.sc_receivedItems, "field 'scReceivedItems'", HorizontalScrollView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TasviehByBillActivity target = this.target;
    // Guards against a repeated unbind. The stored target is cleared first, so this object no
    // longer holds the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any code that still reads these fields on the activity sees null.
    target.toolbar = null;
    target.fab = null;
    target.bottomSheet = null;
    target.cordinatingLayout = null;
    target.btnAddPayment = null;
    target.llBottomSheet = null;
    target.lvInvoices = null;
    target.llReceivedItems = null;
    target.tvTotalPaid = null;
    target.scReceivedItems = null;
    target.tvEmpty = null;
    target.tvTitle = null;
  }
}
