/*
 * Tabs are built once, in setViewPager, from the adapter present at that moment, so
 * setCustomTabView has to be called before it. Page events go from the pager to
 * InternalPageListener, which moves the strip's indicator, scrolls the row and re-marks the
 * selected tab before passing the event on to the outside pageChangeListener. Tab views sit in the
 * strip in page order, so a child index in the strip is also a page position. Later adapter
 * changes are not picked up unless setViewPager is called again.
 */
package orion.lib.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs bound to a ViewPager: one tab per page with the page's title and, when an
 * ImageDataSource is set, its icon (the highlighted one on the selected tab). Tapping a tab shows
 * its page; tapping the selected tab again tells the TapToScrollToTopListener. Tabs may use a
 * custom layout whose text view gets the title.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The scroll view's single child, created in the constructor and kept for the life of the
     * view.
     */
    private final SlidingTabStrip tabStrip;

    private android.support.v4.view.ViewPager viewPager;
    private android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener;
    private ImageDataSource imageDataSource;
    private TapToScrollToTopListener tapToScrollToTopListener;
    private OnClickListener tabClickListener;

    /**
     * Zero means no custom layout, and each tab is the TextView from createDefaultTabView.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the scroll view's width, so the weighted
        // tabs share the full width when they would otherwise be narrower.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Tabs use this layout; the view with textViewId in it gets the page title. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // Only tabs built by a later setViewPager use this layout; tabs already shown keep theirs.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /** Told of the pager's page changes after the tabs have followed them. */
    public void setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setImageDataSource(ImageDataSource imageDataSource) {
        this.imageDataSource = imageDataSource;
        // Existing tabs get their icons at once; before setViewPager the strip is empty and
        // nothing changes.
        updateTabs();
    }

    public void setTapToScrollToTopListener(TapToScrollToTopListener listener) {
        tapToScrollToTopListener = listener;
    }

    /** Told of a tap on a tab that shows another page, once the pager shows it. */
    public void setOnTabClickListener(OnClickListener listener) {
        tabClickListener = listener;
    }

    /** The row that holds one view per tab. */
    public SlidingTabStrip getSlidingTabStrip() {
        return tabStrip;
    }

    /** Builds the tabs from the pager's adapter and follows its page changes. */
    public void setViewPager(android.support.v4.view.ViewPager viewPager) {
        // The old tabs are removed even when the new pager is null, which leaves an empty row.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalPageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter no tabs are made, and none appear if an adapter is set on the pager
        // later.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView titleView = null;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            // If the custom layout's text id matches no view, a layout whose root is a TextView
            // still gets the title on its root.
            if (titleView == null && tabView instanceof TextView) {
                titleView = (TextView) tabView;
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            // Zero width with weight 1 gives every tab an equal share, e.g. three tabs in a 360 px
            // strip are 120 px each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            tabView.setLayoutParams(lp);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is checked at tap time, so a tap on the tab already shown only asks
                    // for scroll-to-top and does not notify tabClickListener.
                    if (SlidingTabLayout.this.viewPager.getCurrentItem() == position) {
                        if (tapToScrollToTopListener != null) {
                            tapToScrollToTopListener.onTapToScrollToTop();
                        }
                    } else {
                        SlidingTabLayout.this.viewPager.setCurrentItem(position);
                        if (tabClickListener != null) {
                            tabClickListener.onClick(v);
                        }
                    }
                }
            });
            tabStrip.addView(tabView);
        }
        updateTabs();
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 8 dp converted to pixels: at density 2 the padding is 16 px on each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /** Marks the selected tab and gives each tab its plain or highlighted icon. */
    private void updateTabs() {
        // With no pager yet, tab 0 counts as selected.
        int selected = viewPager != null ? viewPager.getCurrentItem() : 0;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            tabView.setSelected(i == selected);
            if (imageDataSource != null) {
                Drawable icon = (i == selected) ? imageDataSource.getHighlightedTabIcon(i) : imageDataSource.getTabIcon(i);
                // The icon goes above the text; a null icon leaves whatever drawable the tab
                // already had, so the last icon stays.
                TextView titleView = (TextView) (tabViewTextViewId != 0 ? tabView.findViewById(tabViewTextViewId) : (tabView instanceof TextView ? tabView : null));
                if (titleView != null && icon != null) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                }
            }
        }
    }

    private void scrollToTab(int position, int offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // The tab's left edge plus the offset becomes the scroll position, which keeps the
            // current tab at the row's left side.
            scrollTo(tab.getLeft() + offset, 0);
        }
    }

    private class InternalPageListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Guards against a pager with more pages than tabs, since both getChildAt and the
            // strip's drawing rely on the index.
            if (position < tabStrip.getChildCount()) {
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                View tab = tabStrip.getChildAt(position);
                // Follows the swipe: a 200 px tab at offset 0.25 scrolls to its left edge plus 50
                // px.
                scrollToTab(position, tab != null ? (int) (positionOffset * tab.getWidth()) : 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection snaps the indicator to the new tab with no offset, before updateTabs moves
            // the selected state and the highlighted icon.
            tabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0);
            updateTabs();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll-state changes need no tab work and are only forwarded.
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
