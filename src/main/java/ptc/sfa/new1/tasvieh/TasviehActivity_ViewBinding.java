/*
 * Binds TasviehActivity's order and new buttons, its five text views and its footer by resource
 * id, and routes both buttons' clicks to target.onClick. unbind clears every bound field and both
 * listeners and can run only once. The one-argument constructor searches the activity window's
 * decor view, so the activity's content must be set before binding.
 */
package ptc.sfa.new1.tasvieh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.grantland.widget.AutofitTextView;
import ptc.sfa.enterprise.R;

public class TasviehActivity_ViewBinding implements Unbinder {
  private TasviehActivity target;

  private View orderButtonView;
  private View newButtonView;

  @UiThread
  public TasviehActivity_ViewBinding(TasviehActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @CallSuper
  public void unbind() {
    TasviehActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTasviehOrder = null;
    target.btnNewTasvieh = null;
    target.tvDebug = null;
    target.tv = null;
    target.tvRas = null;
    target.tvBedehkari = null;
    target.tvRasBedehkari = null;
    target.llFooter = null;

    // Removing the listeners means the kept button views no longer reference the target.
    orderButtonView.setOnClickListener(null);
    orderButtonView = null;
    newButtonView.setOnClickListener(null);
    newButtonView = null;
  }

  @UiThread
  public TasviehActivity_ViewBinding(final TasviehActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_tasviehOrder, "field 'btnTasviehOrder' and method 'onClick'");
    target.btnTasviehOrder = Utils.castView(view, R.id.btn_tasviehOrder, "field 'btnTasviehOrder'", AutofitTextView.class);
    orderButtonView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_newTasvieh, "field 'btnNewTasvieh' and method 'onClick'");
    target.btnNewTasvieh = Utils.castView(view, R.id.btn_newTasvieh, "field 'btnNewTasvieh'", AutofitTextView.class);
    newButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvDebug = Utils.findRequiredViewAsType(source, R.id.tvDebug, "field 'tvDebug'", TextView.class);
    // The field named tv is bound to the tv_price_paid view.
    target.tv = Utils.findRequiredViewAsType(source, R.id.tv_price_paid, "field 'tv'", TextView.class);
    target.tvRas = Utils.findRequiredViewAsType(source, R.id.tv_ras_paid, "field 'tvRas'", TextView.class);
    target.tvBedehkari = Utils.findRequiredViewAsType(source, R.id.tv_price_bedehkari, "field 'tvBedehkari'", TextView.class);
    target.tvRasBedehkari = Utils.findRequiredViewAsType(source, R.id.tv_ras_bedehkari, "field 'tvRasBedehkari'", TextView.class);
    target.llFooter = Utils.findRequiredView(source, R.id.ll_footer, "field 'llFooter'");
  }
}
