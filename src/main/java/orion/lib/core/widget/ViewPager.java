package orion.lib.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The support library's ViewPager whose swiping can be switched off; pages then change only
 * through setCurrentItem, e.g. from the tabs.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    private boolean enabledTouch = true;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledTouch(boolean enabledTouch) {
        this.enabledTouch = enabledTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabledTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabledTouch && super.onTouchEvent(ev);
    }

    /** A page change listener with empty bodies, to override only the calls needed. */
    public static class SimplePageChangeListener extends SimpleOnPageChangeListener {
    }
}
