/*
 * Binds UserPagenew's title text, toolbar, fragment container, navigation view and drawer, then
 * clears all five on unbind. The one-argument constructor lets the activity bind against its own
 * window.
 */
package ptc.sfa.new1;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

import ptc.sfa.enterprise.R;

public class UserPagenew_ViewBinding implements Unbinder {
  private UserPagenew target;

  @UiThread
  public UserPagenew_ViewBinding(UserPagenew target) {
    // Uses the activity window's decor view as the source, so every id is searched in the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPagenew_ViewBinding(UserPagenew target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is absent or the view
    // has another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.myFragmentcontainer = Utils.findRequiredViewAsType(source, R.id.my_fragmentcontainer, "field 'myFragmentcontainer'", LinearLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    target.dr = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'dr'", PTCDrawer.class);
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    UserPagenew target = this.target;
    // A second unbind throws here. Unlike the other bindings, target is cleared only after the
    // fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.tvTitle = null;
    target.toolbar = null;
    target.myFragmentcontainer = null;
    target.navigationView = null;
    target.dr = null;

    this.target = null;
  }
}
