package orion.lib.core.widget;

/**
 * Told by SlidingTabLayout when the tab already selected is tapped again.
 */
public interface TapToScrollToTopListener {

    void onTapToScrollToTop();
}
