/*
 * Hosts child fragments in a ViewPager tied to a four-button segmented control, and forwards menu,
 * key, search and back events to whichever child getCurrentFragment reports. Swiping checks the
 * matching radio button, and checking a button moves the pager. onCheckedChanged skips the move
 * when the pager is already on that page, which keeps the two listeners from looping. Subclasses
 * supply the pager adapter and the current fragment. The views are found in onCreateView and wired
 * up in onActivityCreated, which relies on them.
 */
package orion.app.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import orion.app.R;
import orion.app.library.segmentcontrol.SegmentedGroup;
import orion.lib.core.BaseFragment;
import orion.lib.core.ContainerFragment;

public abstract class TabbedFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    protected ViewPager viewPager;
    protected FragmentPagerAdapter pagerAdapter;
    protected SegmentedGroup segmentedGroup;

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // keep the segment control in step with the swiped page
            RadioButton button;
            // Positions 0 to 2 map to buttons 1 to 3, and any higher position maps to button 4.
            if (position == 0) {
                button = (RadioButton) segmentedGroup.findViewById(R.id.button1);
            } else if (position == 1) {
                button = (RadioButton) segmentedGroup.findViewById(R.id.button2);
            } else if (position == 2) {
                button = (RadioButton) segmentedGroup.findViewById(R.id.button3);
            } else {
                button = (RadioButton) segmentedGroup.findViewById(R.id.button4);
            }
            // The button may be missing from a layout with fewer segments.
            if (button != null) {
                button.setChecked(true);
            }
            // notify the newly shown page after a short delay
            final BaseFragment currentFragment = getCurrentFragment();
            // For a container, the notice goes to its current child instead of to the container
            // itself.
            if (currentFragment instanceof ContainerFragment) {
                final BaseFragment child = ((ContainerFragment) currentFragment).getCurrentChild();
                if (child != null) {
                    // The Handler posts to the looper of the thread running this callback. The
                    // child is captured now, so a later change of child is not seen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            child.onPageShown();
                        }
                    }, 1000);
                }
            } else if (currentFragment != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentFragment.onPageShown();
                    }
                }, 1000);
            }
            if (getActivity() != null) {
                // The options menu is rebuilt so it matches the new page.
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmentControl);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is kept when the view is recreated. It is reattached if the new pager has
        // none, or refreshed if it already has one.
        if (pagerAdapter == null) {
            pagerAdapter = createPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        } else {
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
        }

        segmentedGroup.setOnCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public boolean isDefaultState() {
        BaseFragment fragment = getCurrentFragment();
        // With no current fragment, the tab counts as being in its default state.
        return fragment == null || fragment.isDefaultState();
    }

    @Override
    public boolean onPrepareMenu(Menu menu) {
        BaseFragment fragment = getCurrentFragment();
        // This method and the delegating ones below return false when there is no current
        // fragment.
        return fragment != null && fragment.onPrepareMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getCurrentFragment();
        return fragment != null && fragment.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        BaseFragment fragment = getCurrentFragment();
        return fragment != null && fragment.onMenuItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        BaseFragment fragment = getCurrentFragment();
        return fragment != null && fragment.onSearchRequested();
    }

    @Override
    public boolean canHandleBack() {
        BaseFragment fragment = getCurrentFragment();
        return fragment != null && fragment.canHandleBack();
    }

    @Override
    public boolean isCurrentFragment(BaseFragment fragment) {
        return fragment == getCurrentFragment();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index;
        // Any id other than buttons 1 to 3 selects index 3, the fourth page.
        if (checkedId == R.id.button1) {
            index = 0;
        } else if (checkedId == R.id.button2) {
            index = 1;
        } else if (checkedId == R.id.button3) {
            index = 2;
        } else {
            index = 3;
        }
        // Skipping an unchanged index stops a loop with onPageSelected, which checks the matching
        // button.
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public boolean onBackPressed() {
        BaseFragment fragment = getCurrentFragment();
        // A container gets the event first. Only if it returns false does the event pass to its
        // current child, and then only if that child is visible.
        if (fragment instanceof ContainerFragment) {
            ContainerFragment baseFragment = (ContainerFragment) fragment;
            if (!baseFragment.onBackPressed()) {
                BaseFragment f = baseFragment.getCurrentChild();
                if (f != null && f.isVisible()) {
                    f.onBackPressed();
                }
            }
        } else if (fragment != null && fragment.isVisible()) {
            fragment.onBackPressed();
        }
        // The event is always reported as handled, even when no fragment took it.
        return true;
    }

    /**
     * A subclass may return another layout, but it must still contain the viewPager and
     * segmentControl ids.
     */
    protected int getLayoutId() {
        return R.layout.tab_layout_my_music;
    }

    protected abstract FragmentPagerAdapter createPagerAdapter();

    protected abstract BaseFragment getCurrentFragment();
}
