/*
 * Provides a ViewPager whose swiping can be switched off. While the locked flag is set, both touch
 * hooks return false, so the pager neither intercepts nor consumes gestures and they stay with its
 * children.
 */
package ptc.sfa.Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {

    /**
     * Starts false; toggleLocked and setLocked are the only writers.
     */
    private boolean locked = false;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLocked() {
        return locked;
    }

    public void toggleLocked() {
        this.locked = !locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked) try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuit means a locked pager never passes the event to ViewPager.
        return !locked && super.onTouchEvent(event);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
