package ptc.sfa.new1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawer layout. A touch that the drawer can't handle (a drag begun while a
 * page is changing) is dropped instead of crashing the screen.
 */
public class PTCDrawer extends DrawerLayout {
    public PTCDrawer(Context context) {
        super(context);
    }

    public PTCDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PTCDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // pointer index out of range while a drag is cancelled
            return false;
        }
    }
}
