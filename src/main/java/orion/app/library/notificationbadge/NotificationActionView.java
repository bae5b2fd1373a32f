/*
 * A red count badge pinned to the top right of this frame, with its size converted from dp. It
 * starts hidden, and only setCount changes it.
 */
package orion.app.library.notificationbadge;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The unread count badge of a toolbar action, at the action's top right: the count, "9+" above
 * nine, hidden at zero.
 */
public class NotificationActionView extends FrameLayout {

    private final TextView badgeView;

    public NotificationActionView(Context context) {
        this(context, null);
    }

    public NotificationActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes below are in dp scaled to pixels, e.g. 16 dp at density 2.0 gives a 32 px minimum
        // width.
        float density = getResources().getDisplayMetrics().density;

        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setBackgroundColor(0xFFE53935);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMinWidth((int) (16 * density));
        badgeView.setPadding((int) (3 * density), 0, (int) (3 * density), 0);
        // Hidden until the first setCount with a positive count, so an empty badge never shows.
        badgeView.setVisibility(View.GONE);
        addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setCount(int count) {
        // Counts from 10 up show "9+". Zero and negative counts hide the badge, but the text is
        // still set, e.g. -1 writes "-1" onto the hidden view.
        badgeView.setText(count > 9 ? "9+" : String.valueOf(count));
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
