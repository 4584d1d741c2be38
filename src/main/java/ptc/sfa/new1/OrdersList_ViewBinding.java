/*
 * Binds OrdersList's help panel, list, text, header and two buttons from a caller-supplied source
 * view, and clears them on unbind. Every lookup here returns null instead of throwing when the
 * layout lacks the id, so OrdersList must check these fields before use.
 */
package ptc.sfa.new1;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ptc.sfa.enterprise.R;

public class OrdersList_ViewBinding implements Unbinder {
  private OrdersList target;

  /**
   * There is no target-only constructor, so the caller must pass the view to search.
   */
  @UiThread
  public OrdersList_ViewBinding(OrdersList target, View source) {
    this.target = target;

    target.llOrderHelp = Utils.findOptionalViewAsType(source, R.id.ll_order_help, "field 'llOrderHelp'", LinearLayout.class);
    target.rView = Utils.findOptionalViewAsType(source, R.id.rView, "field 'rView'", RecyclerView.class);
    target.tvTemp0 = Utils.findOptionalViewAsType(source, R.id.tv_temp0, "field 'tvTemp0'", TextView.class);
    // llHeader is looked up with a plain findViewById on lnheader, which also yields null when the
    // id is absent.
    target.llHeader = source.findViewById(R.id.lnheader);
    target.btnReturn = Utils.findOptionalViewAsType(source, R.id.btnReturn, "field 'btnReturn'", Button.class);
    target.btnOrder = Utils.findOptionalViewAsType(source, R.id.btnOrder, "field 'btnOrder'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target before nulling the fields makes a second unbind throw IllegalStateException.
    OrdersList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llOrderHelp = null;
    target.rView = null;
    target.tvTemp0 = null;
    target.llHeader = null;
    target.btnReturn = null;
    target.btnOrder = null;
  }
}
