package orion.lib.core.widget;

import android.graphics.drawable.Drawable;

/**
 * Gives SlidingTabLayout the icon of each tab, plain and selected.
 */
public interface ImageDataSource {

    Drawable getTabIcon(int position);

    Drawable getHighlightedTabIcon(int position);
}
