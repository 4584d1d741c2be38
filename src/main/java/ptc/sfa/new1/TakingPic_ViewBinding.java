/*
 * Connects TakingPic's image button and save button to their views in the inflated layout and
 * releases them on unbind. TakingPic keeps the returned Unbinder and calls it from onDestroyView.
 */
package ptc.sfa.new1;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ptc.sfa.enterprise.R;

public class TakingPic_ViewBinding implements Unbinder {
  private TakingPic target;

  @UiThread
  public TakingPic_ViewBinding(TakingPic target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // or the view has another type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageButton.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", Button.class);
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    TakingPic target = this.target;
    // The binding is single-use: target is nulled before the fields, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.btnSave = null;
  }
}
