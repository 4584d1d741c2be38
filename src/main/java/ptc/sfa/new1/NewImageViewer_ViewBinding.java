/*
 * Binds NewImageViewer's view pager, progress bar, toolbar and title fields to views in its
 * layout, and clears them again through the Unbinder contract.
 */
package ptc.sfa.new1;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ptc.sfa.Tools.HackyViewPager;
import ptc.sfa.enterprise.R;

public class NewImageViewer_ViewBinding implements Unbinder {
  private NewImageViewer target;

  @UiThread
  public NewImageViewer_ViewBinding(NewImageViewer target) {
    // Searches the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewImageViewer_ViewBinding(NewImageViewer target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or its view has another type, so all
    // four ids must exist in the layout.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mViewPager'", HackyViewPager.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_Title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The fields are nulled so the activity no longer holds its views; a second call throws
    // because target is already null.
    NewImageViewer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.pb = null;
    target.toolbar = null;
    target.tvTitle = null;
  }
}
