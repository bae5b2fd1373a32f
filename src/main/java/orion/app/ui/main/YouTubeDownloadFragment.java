/*
 * Builds the tab pages of a main screen and the title and icon of each tab. Pages are made on
 * first request and kept by position in pages, so later calls for that position return the same
 * fragment. Pages 0 and 2 receive this fragment's own arguments, while page 1 gets a new bundle
 * with "online" set to true. Each per-position method returns null for any position other than 0,
 * 1 or 2.
 */
package orion.app.ui.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ads.mediation.ContentHostFragment;
import ads.mediation.DrawableHelper;
import ads.mediation.PageAdapter;
import ads.mediation.SearchFragment;
import ads.mediation.SongsRedirectFragment;

import orion.app.R;
import orion.lib.core.BaseFragment;

/**
 * Main screen of the YouTube downloader layout: the video chart (with its download action), the
 * online search and the downloads, as three tabs with no notification badge.
 */
public class YouTubeDownloadFragment extends MainTabFragment {

    @Override
    public PageAdapter createAdapter() {
        // The stored adapter is reused, so a second call does not replace pages that were already
        // made.
        if (tabAdapter == null)
            tabAdapter = new DownloaderTabAdapter(getChildFragmentManager());
        return tabAdapter;
    }

    public class DownloaderTabAdapter extends MainTabAdapter {

        public DownloaderTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getPage(position);
        }

        @Override
        public BaseFragment getPage(int position) {
            // A null here means this position has no page yet.
            BaseFragment fragment = pages.get(position);
            if (fragment == null) {
                if (position == 0) {
                    fragment = new ContentHostFragment();
                    fragment.setArguments(getArguments());
                } else if (position == 1) {
                    Bundle b = new Bundle();
                    b.putBoolean("online", true);
                    fragment = new SearchFragment();
                    fragment.setArguments(b);
                } else if (position == 2) {
                    fragment = new SongsRedirectFragment();
                    fragment.setArguments(getArguments());
                }
                // Only a page that was made is stored, so an unknown position returns null every
                // time and leaves pages unchanged.
                if (fragment != null) {
                    pages.put(position, fragment);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with the three positions handled by getPage, getPageTitle, getTabIcon and
            // getHighlightedTabIcon.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.MainTabFragment_Video);
            } else if (position == 1) {
                return getString(R.string.MainTabFragment_Search);
            } else if (position == 2) {
                return getString(R.string.MainTabFragment_Downloads);
            }
            return null;
        }
    }

    @Override
    public Drawable getTabIcon(int position) {
        if (position == 0) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_musicvideo);
        } else if (position == 1) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_search);
        } else if (position == 2) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_download);
        }
        return null;
    }

    @Override
    public Drawable getHighlightedTabIcon(int position) {
        // The same three drawables as getTabIcon, in the form DrawableHelper.getHighlightedIcon
        // gives.
        if (position == 0) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_musicvideo);
        } else if (position == 1) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_search);
        } else if (position == 2) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_download);
        }
        return null;
    }

    @Override
    protected int getBadgeTabIndex() {
        // -1 matches none of the positions 0 to 2, so no tab is picked for the badge.
        return -1;
    }
}
