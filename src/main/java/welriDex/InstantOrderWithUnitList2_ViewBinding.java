/*
 * Binds each view of an InstantOrderWithUnitList2 screen to its matching field by resource id when
 * constructed, and sets those fields back to null on unbind, following ButterKnife's Unbinder
 * contract.
 */
package welriDex;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ptc.sfa.enterprise.R;

public class InstantOrderWithUnitList2_ViewBinding implements Unbinder {
  private InstantOrderWithUnitList2 target;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set before this runs.
   */
  @UiThread
  public InstantOrderWithUnitList2_ViewBinding(InstantOrderWithUnitList2 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InstantOrderWithUnitList2_ViewBinding(InstantOrderWithUnitList2 target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field in the third argument if the id is
    // absent from the layout or the view has a different class.
    target.txtsearch = Utils.findRequiredViewAsType(source, R.id.txtsearch, "field 'txtsearch'", TextView.class);
    target.txtname = Utils.findRequiredViewAsType(source, R.id.txtname, "field 'txtname'", TextView.class);
    // The layout must declare the view at txtmojodi as PTCAvailableNumTextView, or the typed
    // lookup fails.
    target.txtmojodi = Utils.findRequiredViewAsType(source, R.id.txtmojodi, "field 'txtmojodi'", PTCAvailableNumTextView.class);
    target.txtLastOrderCount = Utils.findRequiredViewAsType(source, R.id.tvLastOrderCount, "field 'txtLastOrderCount'", TextView.class);
    target.txtConsumerPrice = Utils.findRequiredViewAsType(source, R.id.tvConsumerPrice, "field 'txtConsumerPrice'", TextView.class);
    target.txtProf = Utils.findRequiredViewAsType(source, R.id.tvProf, "field 'txtProf'", TextView.class);
    target.ll = Utils.findRequiredViewAsType(source, R.id.ll, "field 'll'", LinearLayout.class);
    target.lnunit = Utils.findRequiredViewAsType(source, R.id.lnunit, "field 'lnunit'", CardView.class);
    target.rootLayer = Utils.findRequiredViewAsType(source, R.id.root_layer, "field 'rootLayer'", LinearLayout.class);
    target.ivAccept = Utils.findRequiredViewAsType(source, R.id.iv_accept, "field 'ivAccept'", FloatingActionButton.class);
    target.tvMaxOrder = Utils.findRequiredViewAsType(source, R.id.tvMaxOrder, "field 'tvMaxOrder'", TextView.class);
    target.tvMinOrder = Utils.findRequiredViewAsType(source, R.id.tvMinOrder, "field 'tvMinOrder'", TextView.class);
    target.trMinMan = Utils.findRequiredViewAsType(source, R.id.tr_minMan, "field 'trMinMan'", TableRow.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstantOrderWithUnitList2 target = this.target;
    // unbind may run only once; the reference is dropped first, and the views are nulled so the
    // activity no longer holds them after teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtsearch = null;
    target.txtname = null;
    target.txtmojodi = null;
    target.txtLastOrderCount = null;
    target.txtConsumerPrice = null;
    target.txtProf = null;
    target.ll = null;
    target.lnunit = null;
    target.rootLayer = null;
    target.ivAccept = null;
    target.tvMaxOrder = null;
    target.tvMinOrder = null;
    target.trMinMan = null;
  }
}
