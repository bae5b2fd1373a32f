package orion.app.ui.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ads.mediation.GenreSongsFragment;
import ads.mediation.SearchFragment;
import ads.mediation.PageAdapter;
import ads.mediation.MediaChangedEvent;
import ads.mediation.UserNotificationCountEvent;
import ads.mediation.DrawableHelper;
import ads.mediation.ActivityLogger;
import ads.mediation.AlbumsListFragment;
import ads.mediation.AlbumsHostFragment;
import ads.mediation.AlbumsFragment;
import ads.mediation.LocalArtistsFragment;
import ads.mediation.LocalVideosHostFragment;
import ads.mediation.MusicVideoFragment;
import ads.mediation.MusicVideoListFragment;
import ads.mediation.Subscribe;

import orion.app.R;
import orion.lib.core.BaseFragment;
import orion.lib.core.WrapperFragment;

/**
 * Offline variant with five local tabs (songs, albums, artists, video, search) and no notification
 * badge.
 */
public class OfflineMainFragment extends MainTabFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActivityLogger.getInstance().logActivity(
                "YOUR_ANALYTICS_KEY", "App", "Offline", true);
    }

    @Override
    public PageAdapter createAdapter() {
        if (tabAdapter == null)
            tabAdapter = new OfflineTabAdapter(getChildFragmentManager());
        return tabAdapter;
    }

    @Override
    protected int getOffscreenPageLimit() {
        // This is the same starting limit as the base class, which still raises it to 10 after 500
        // ms.
        return 1;
    }

    /**
     * Unlike the base adapter, positions 0 and 4 do not receive getArguments(). The songs page
     * gets no arguments, and search gets a fresh bundle with online=false.
     */
    public class OfflineTabAdapter extends MainTabAdapter {


        public OfflineTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getPage(position);
        }

        @Override
        public BaseFragment getPage(int position) {
            BaseFragment fragment = pages.get(position);
            if (position == 0) {
                if (fragment == null) {
                    fragment = new GenreSongsFragment();
                    pages.put(position, fragment);
                }
            } else if (position == 1) {
                if (fragment == null) {
                    fragment = new AlbumsHostFragment();
                    fragment.setArguments(getArguments());
                    pages.put(position, fragment);
                }
            } else if (position == 2) {
                if (fragment == null) {
                    fragment = new LocalArtistsFragment();
                    fragment.setArguments(getArguments());
                    pages.put(position, fragment);
                }
            } else if (position == 3) {
                if (fragment == null) {
                    fragment = new LocalVideosHostFragment();
                    fragment.setArguments(getArguments());
                    pages.put(position, fragment);
                }
            } else if (position == 4) {
                if (fragment == null) {
                    Bundle b = new Bundle();
                    b.putBoolean("online", false);
                    fragment = new SearchFragment();
                    fragment.setArguments(b);
                    pages.put(position, fragment);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.MainTabFragment_Songs);
            } else if (position == 1) {
                return getString(R.string.MainTabFragment_Albums);
            } else if (position == 2) {
                return getString(R.string.MainTabFragment_Artists);
            } else if (position == 3) {
                return getString(R.string.MainTabFragment_Video);
            } else if (position == 4) {
                return getString(R.string.MainTabFragment_Search);
            }
            return null;
        }
    }

    /**
     * albumListMode starts true, so the first toggleAlbumListMode call shows AlbumsFragment and
     * the next one shows AlbumsListFragment again.
     */
    private boolean albumListMode = true;

    public void toggleAlbumListMode() {
        // The flag flips whenever an adapter exists, and getPage(1) builds the albums page if it
        // has not been created yet.
        if (tabAdapter != null) {
            albumListMode = !albumListMode;

            BaseFragment fragment = tabAdapter.getPage(1);
            if (fragment != null && fragment instanceof AlbumsHostFragment) {
                AlbumsHostFragment nav = (AlbumsHostFragment) fragment;

                // The current page is removed before the page for the other mode is shown.
                BaseFragment current = nav.getCurrentChild();
                if (current != null) {
                    nav.removePage(current);
                }

                nav.showPage(albumListMode ? AlbumsListFragment.class : AlbumsFragment.class);
            }
        }
    }

    /**
     * videoGridMode drives the video tab (page 3). It starts false, so the first
     * toggleVideoListMode call shows MusicVideoFragment and the next shows MusicVideoListFragment.
     */
    private boolean videoGridMode = false;

    public void toggleVideoListMode() {
        if (tabAdapter != null) {
            videoGridMode = !videoGridMode;

            BaseFragment fragment = tabAdapter.getPage(3);
            if (fragment != null && fragment instanceof LocalVideosHostFragment) {
                LocalVideosHostFragment nav = (LocalVideosHostFragment) fragment;

                BaseFragment current = nav.getCurrentChild();
                if (current != null) {
                    nav.removePage(current);
                }

                nav.showPage(videoGridMode ? MusicVideoFragment.class : MusicVideoListFragment.class);
            }
        }
    }

    @Subscribe
    public void changedMediaStoreActionEvent(MediaChangedEvent event) {
        // Reloads each page found under keys 0 to pages.size() - 1, each after a one-second delay.
        // For wrappers it reloads the current child instead, and wrappers without a child are
        // skipped.
        if (tabAdapter != null) {
            for (int i = 0; i < tabAdapter.pages.size(); ++i) {
                final BaseFragment fragment = tabAdapter.pages.get(i);
                if (fragment != null) {
                    if (fragment instanceof WrapperFragment) {
                        BaseFragment current = ((WrapperFragment) fragment).getCurrentChild();
                        if (current != null) {
                            final BaseFragment child = current;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    child.reloadData();
                                }
                            }, 1000);

                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragment.reloadData();
                            }
                        }, 1000);
                    }
                }
            }

        }
    }

    @Override
    public Drawable getTabIcon(int position) {

        if (position == 0) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_song);
        } else if (position == 1) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_album);
        } else if (position == 2) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_artist);
        } else if (position == 3) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_musicvideo);
        } else if (position == 4) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_search);
        }

        return null;
    }

    @Override
    public Drawable getHighlightedTabIcon(int position) {
        if (position == 0) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_song);
        } else if (position == 1) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_album);
        } else if (position == 2) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_artist);
        } else if (position == 3) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_musicvideo);
        } else if (position == 4) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_search);
        }


        return null;
    }

    @Override
    protected int getBadgeTabIndex() {
        // -1 matches no tab index, so setNotificationBadge hides every badge in this variant.
        return -1;
    }

    @Override
    @Subscribe
    public void updateUserNotificationCountEvent(UserNotificationCountEvent event) {
        if (event != null) {
            setNotificationBadge(event.count);
        }
    }
}
