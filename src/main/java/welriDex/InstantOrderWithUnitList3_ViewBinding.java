/*
 * Binds each view of an InstantOrderWithUnitList3 screen to its matching field by resource id when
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

public class InstantOrderWithUnitList3_ViewBinding implements Unbinder {
  private InstantOrderWithUnitList3 target;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set before this runs.
   */
  @UiThread
  public InstantOrderWithUnitList3_ViewBinding(InstantOrderWithUnitList3 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InstantOrderWithUnitList3_ViewBinding(InstantOrderWithUnitList3 target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field in the third argument if the id is
    // absent or the view has a different class.
    target.txtsearch = Utils.findRequiredViewAsType(source, R.id.txtsearch, "field 'txtsearch'", TextView.class);
    target.txtname = Utils.findRequiredViewAsType(source, R.id.txtname, "field 'txtname'", TextView.class);
    target.txtmojodi = Utils.findRequiredViewAsType(source, R.id.txtmojodi, "field 'txtmojodi'", PTCAvailableNumTextView.class);
    // Uses the same ids as the List2 binding, but these three fields carry tv prefixes, so the
    // names here must match InstantOrderWithUnitList3.
    target.tvLastOrderCount = Utils.findRequiredViewAsType(source, R.id.tvLastOrderCount, "field 'tvLastOrderCount'", TextView.class);
    target.tvConsumerPrice = Utils.findRequiredViewAsType(source, R.id.tvConsumerPrice, "field 'tvConsumerPrice'", TextView.class);
    target.tvProf = Utils.findRequiredViewAsType(source, R.id.tvProf, "field 'tvProf'", TextView.class);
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
    InstantOrderWithUnitList3 target = this.target;
    // unbind may run only once; the target is cleared first, and each bound field is nulled so the
    // activity does not hold the views after teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtsearch = null;
    target.txtname = null;
    target.txtmojodi = null;
    target.tvLastOrderCount = null;
    target.tvConsumerPrice = null;
    target.tvProf = null;
    target.ll = null;
    target.lnunit = null;
    target.rootLayer = null;
    target.ivAccept = null;
    target.tvMaxOrder = null;
    target.tvMinOrder = null;
    target.trMinMan = null;
  }
}
