package orion.app.library.segmentcontrol;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The segmented radio control of the list headers and tab pages (buttons button1 to button4),
 * drawn by the android-segmented library.
 */
public class SegmentedGroup extends info.hoang8f.android.segmented.SegmentedGroup {

    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
