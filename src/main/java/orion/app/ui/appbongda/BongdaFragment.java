/*
 * Builds this screen's two tabs. createAdapter makes one BongdaTabAdapter and reuses it. The
 * adapter creates each page the first time it is asked for and keeps it in pages by position. The
 * icon methods pick a normal or highlighted icon for those same positions. Positions 0 and 1 must
 * mean the same tab in getPage, getPageTitle and both icon methods.
 */
package orion.app.ui.appbongda;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ads.mediation.DrawableHelper;
import ads.mediation.PageAdapter;

import orion.app.R;
import orion.app.ui.main.MainTabFragment;
import orion.lib.core.BaseFragment;

/**
 * Main screen of the football layout: the categories' genres and videos (BongdaHostFragment) and
 * the live match (LiveMatchFragment), as two tabs with no notification badge.
 */
public class BongdaFragment extends MainTabFragment {

    @Override
    public PageAdapter createAdapter() {
        // The adapter is created once and reused, so later calls return the same adapter with the
        // pages it has already built.
        if (tabAdapter == null)
            tabAdapter = new BongdaTabAdapter(getChildFragmentManager());
        return tabAdapter;
    }

    public class BongdaTabAdapter extends MainTabAdapter {

        public BongdaTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getPage(position);
        }

        @Override
        public BaseFragment getPage(int position) {
            // Each page is cached by position, so its fragment is made only once per adapter. A
            // position other than 0 or 1 returns null and nothing is cached.
            BaseFragment fragment = pages.get(position);
            if (fragment == null) {
                if (position == 0) {
                    fragment = new BongdaHostFragment();
                    // The host page gets this fragment's own arguments, so whatever was passed to
                    // this screen also reaches the video page.
                    fragment.setArguments(getArguments());
                } else if (position == 1) {
                    fragment = new LiveMatchFragment();
                }
                if (fragment != null) {
                    pages.put(position, fragment);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getPage, getPageTitle and the icon methods. A
            // count above 2 without new branches there would make getPage return null for the
            // extra positions.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.MainTabFragment_Video);
            } else if (position == 1) {
                return getString(R.string.MainTabFragment_Timelines);
            }
            return null;
        }
    }

    @Override
    public Drawable getTabIcon(int position) {
        // Position 0 is the video page and 1 the live match page, as in getPage. The highlighted
        // method below uses the same two drawables.
        if (position == 0) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_musicvideo);
        } else if (position == 1) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_event);
        }
        return null;
    }

    @Override
    public Drawable getHighlightedTabIcon(int position) {
        if (position == 0) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_musicvideo);
        } else if (position == 1) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_event);
        }
        return null;
    }

    @Override
    protected int getBadgeTabIndex() {
        // -1 matches neither tab position, which run from 0 to 1.
        return -1;
    }
}
