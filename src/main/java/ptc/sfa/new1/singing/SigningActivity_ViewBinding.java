/*
 * Connects SigningActivity's fabSave and toolbar fields to their views in the activity's layout.
 * unbind releases those references once and refuses a second call.
 */
package ptc.sfa.new1.singing;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ptc.sfa.enterprise.R;

public class SigningActivity_ViewBinding implements Unbinder {
  private SigningActivity target;

  @UiThread
  public SigningActivity_ViewBinding(SigningActivity target) {
    // Uses the window's decor view as the search root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SigningActivity_ViewBinding(SigningActivity target, View source) {
    this.target = target;

    target.fabSave = Utils.findRequiredViewAsType(source, R.id.fab_save, "field 'fabSave'", FloatingActionButton.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SigningActivity target = this.target;
    // Clearing target first makes any later unbind throw instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabSave = null;
    target.toolbar = null;
  }
}
