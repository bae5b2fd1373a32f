package orion.lib.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's pull-to-refresh container, with a switch for the pull gesture: while it is
 * disabled the content scrolls and gets touches as usual, and setRefreshing still shows the
 * spinner.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    private boolean swipeRefreshDisabled;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableSwipeRefresh(boolean disabled) {
        swipeRefreshDisabled = disabled;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        return !swipeRefreshDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(android.view.View child, android.view.View target, int nestedScrollAxes) {
        return !swipeRefreshDisabled && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }
}
