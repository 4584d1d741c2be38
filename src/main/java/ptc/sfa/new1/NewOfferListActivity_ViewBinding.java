/*
 * Binds NewOfferListActivity's container, info text, toolbar and floating action button fields to
 * layout views, and releases them on unbind.
 */
package ptc.sfa.new1;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ptc.sfa.enterprise.R;

public class NewOfferListActivity_ViewBinding implements Unbinder {
  private NewOfferListActivity target;

  @UiThread
  public NewOfferListActivity_ViewBinding(NewOfferListActivity target) {
    // Uses the decor view as the search root, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewOfferListActivity_ViewBinding(NewOfferListActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong class throws at bind time
    // rather than leaving a null field.
    target.viewContainer = Utils.findRequiredViewAsType(source, R.id.ll_add_view, "field 'viewContainer'", LinearLayout.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies then clears target first, so calling unbind twice raises IllegalStateException
    // instead of nulling fields again.
    NewOfferListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewContainer = null;
    target.tvInfo = null;
    target.toolbar = null;
    target.fab = null;
  }
}
