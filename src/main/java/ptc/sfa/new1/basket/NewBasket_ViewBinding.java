/*
 * Binds NewBasket's tab strip, two total text views, an info icon and its ViewPager to views
 * looked up by id. unbind clears those five fields again and works only once.
 */
package ptc.sfa.new1.basket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import ptc.sfa.enterprise.R;

public class NewBasket_ViewBinding implements Unbinder {
  private NewBasket target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set
   * when this runs.
   */
  @UiThread public NewBasket_ViewBinding(NewBasket target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public NewBasket_ViewBinding(NewBasket target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.tvTotalCount = Utils.findRequiredViewAsType(source, R.id.tvSumNo, "field 'tvTotalCount'", TextView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tvSumPrice, "field 'tvTotalPrice'", TextView.class);
    target.ivSumPriceInfo = Utils.findRequiredViewAsType(source, R.id.ivSumPriceInfo, "field 'ivSumPriceInfo'", ImageView.class);
    // The ViewPager comes from R.id.container, not from an id named after the field.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
  }

  /**
   * A second call throws, because the first one leaves target null.
   */
  @Override @CallSuper public void unbind() {
    NewBasket target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.tvTotalCount = null;
    target.tvTotalPrice = null;
    target.ivSumPriceInfo = null;
    target.mViewPager = null;
  }
}
