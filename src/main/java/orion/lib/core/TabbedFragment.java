/*
 * Shows pages in a ViewPager under a tab strip, using either a SlidingTabLayout or a TabLayout,
 * depending on which one the chosen layout contains. onViewCreated finds the views, then
 * onActivityCreated takes the adapter from createAdapter and binds the pager to the strip. A
 * subclass must override createAdapter, because a null adapter throws. Back handling and the
 * current-page check delegate to the page the adapter returns for the pager's current item.
 */
package orion.lib.core;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ads.mediation.AppSettings;
import ads.mediation.PageAdapter;

import orion.app.R;
import orion.lib.core.widget.SlidingTabLayout;
import orion.lib.core.widget.ViewPager;

public class TabbedFragment extends BaseFragment {

    protected SlidingTabLayout slidingTabs;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    private PageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The settings flag picks the layout variant, and that layout decides which tab strip
        // exists.
        if (AppSettings.getInstance().isSecondLayout()) {
            return inflater.inflate(R.layout.cc_tabbed_fragment_top, container, false);
        } else {
            return inflater.inflate(R.layout.cc_tabbed_fragment, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each lookup may return null when the inflated layout lacks that id; the null checks
        // below choose the strip.
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        slidingTabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default createAdapter returns null, which reaches the IllegalArgumentException
        // below.
        adapter = createAdapter();
        if (adapter != null) {
            viewPager.setAdapter(adapter);
            // When both strips exist, the sliding tabs win and the TabLayout stays unbound.
            if (slidingTabs != null) {
                slidingTabs.setViewPager(viewPager);
                // A listener is attached only when the subclass supplies one; the defaults return
                // null.
                android.support.v4.view.ViewPager.OnPageChangeListener listener = getPageChangeListener();
                if (listener != null) {
                    slidingTabs.setOnPageChangeListener(listener);
                }

            } else if (tabLayout != null) {
                tabLayout.setupWithViewPager(viewPager);
                TabLayout.OnTabSelectedListener listener = getTabSelectedListener();
                if (listener != null) {
                    tabLayout.setOnTabSelectedListener(listener);
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    public android.support.v4.view.ViewPager.OnPageChangeListener getPageChangeListener () {
        return null;
    }

    public TabLayout.OnTabSelectedListener getTabSelectedListener () {
        return null;
    }


    public PageAdapter createAdapter () {
        return null;
    }


    public BaseFragment getCurrentFragment(){
        if (viewPager != null && adapter != null) {
            // Before onActivityCreated the adapter is null, so this yields null and back handling
            // declines.
            return adapter.getPage(viewPager.getCurrentItem());
        }
        return null;
    }

    /** Back goes back inside the current page when that page can. */
    @Override
    public boolean canHandleBack() {
        BaseFragment fragment = getCurrentFragment();
        return fragment != null && fragment.canHandleBack();
    }

    @Override
    public boolean onBackPressed() {
        BaseFragment fragment = getCurrentFragment();
        // Returns false when there is no page or the page does not handle back itself.
        return fragment != null && fragment.handleBack();
    }

    @Override
    public boolean isCurrentFragment(BaseFragment fragment) {
        // Compares references, so only the very instance the adapter returns for the current item
        // counts.
        return fragment == getCurrentFragment();
    }
}
