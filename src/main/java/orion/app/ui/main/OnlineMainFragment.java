package orion.app.ui.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ads.mediation.ArtistAlbumsHostFragment;
import ads.mediation.ArtistAlbumsTabFragment;
import ads.mediation.ArtistAlbumsListTabFragment;
import ads.mediation.GenresHostFragment;
import ads.mediation.CategorySongsFragment;
import ads.mediation.ContentHostFragment;
import ads.mediation.TopVideosFragment;
import ads.mediation.TopVideosListFragment;
import ads.mediation.SearchFragment;
import ads.mediation.PageAdapter;
import ads.mediation.UserNotificationCountEvent;
import ads.mediation.BaseEntry;
import ads.mediation.DrawableHelper;
import ads.mediation.ActivityLogger;
import ads.mediation.Subscribe;

import orion.app.R;
import orion.app.ui.common.BackHandlingFragment;
import orion.lib.core.BaseFragment;
import orion.lib.services.artist.ArtistEntry;

/**
 * Online variant with tabs for remote songs, artist albums, genres, videos and search, and no
 * notification badge.
 */
public class OnlineMainFragment extends MainTabFragment {

    private static OnlineMainFragment instance;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // instance is assigned only here, so it refers to the last fragment of this class whose
        // activity was created.
        instance = this;
        ActivityLogger.getInstance().logActivity(
                "YOUR_ANALYTICS_KEY", "App", "Online", true);
    }

    @Override
    public PageAdapter createAdapter() {
        if (tabAdapter == null)
            tabAdapter = new OnlineTabAdapter(getChildFragmentManager());
        return tabAdapter;
    }

    public class OnlineTabAdapter extends MainTabAdapter {


        public OnlineTabAdapter(FragmentManager fm) {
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
                    // The songs page gets its own arguments: c1 is the localised Songs title and
                    // g1 a fixed category name.
                    Bundle args = new Bundle();
                    args.putString("c1", getString(R.string.MainTabFragment_Songs));
                    args.putString("g1", "Popular Music");
                    fragment = new CategorySongsFragment();
                    fragment.setArguments(args);
                    pages.put(position, fragment);
                }
            } else if (position == 1) {
                if (fragment == null) {
                    fragment = new ArtistAlbumsHostFragment();
                    fragment.setArguments(getArguments());
                    pages.put(position, fragment);
                }
            } else if (position == 2) {
                if (fragment == null) {
                    // The genres page is given no arguments.
                    fragment = new GenresHostFragment();
                    pages.put(position, fragment);
                }
            } else if (position == 3) {
                if (fragment == null) {
                    fragment = new ContentHostFragment();
                    fragment.setArguments(getArguments());
                    pages.put(position, fragment);
                }
            } else if (position == 4) {
                if (fragment == null) {
                    // Search gets a fresh bundle with online=true instead of getArguments().
                    Bundle b = new Bundle();
                    b.putBoolean("online", true);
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
                return getString(R.string.MainTabFragment_Genres);
            } else if (position == 3) {
                return getString(R.string.MainTabFragment_Video);
            } else if (position == 4) {
                return getString(R.string.MainTabFragment_Search);
            }
            return null;
        }
    }

    /**
     * Both flags start true, and each selectArtist call flips only the flag for the tab it
     * targets. For example, a first call with a null entry sets albumFilterOn to false and shows
     * ArtistAlbumsTabFragment on tab 1.
     */
    private boolean albumFilterOn = true;
    private boolean artistFilterOn = true;


    public void selectArtist(ArtistEntry artistEntry) {
        if (tabAdapter != null) {
            if (artistEntry != null) {
                artistFilterOn = !artistFilterOn;
            } else {
                albumFilterOn = !albumFilterOn;
            }
            // A non-null entry targets tab 2: it replaces the host's secondary page and passes the
            // entry as "artistEntry". A null entry targets tab 1 and replaces its current page.
            int pos = artistEntry != null ? 2 : 1;
            BaseFragment fragment = tabAdapter.getPage(pos);
            if (fragment != null && fragment instanceof BackHandlingFragment) {
                BackHandlingFragment nav = (BackHandlingFragment) fragment;

                BaseFragment current = nav.getCurrentChild();
                if (artistEntry != null) {
                    current = nav.getSecondaryPage();
                }
                if (current != null) {
                    nav.removePage(current);
                }

                if (artistEntry != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("artistEntry", artistEntry);
                    nav.showPageWithArguments(artistFilterOn ? ArtistAlbumsListTabFragment.class : ArtistAlbumsTabFragment.class, bundle);
                } else {
                    nav.showPage(albumFilterOn ? ArtistAlbumsListTabFragment.class : ArtistAlbumsTabFragment.class);
                }
            }
        }
    }

    /**
     * Starts false, so the first toggleVideoFilter call shows TopVideosFragment on tab 3 and the
     * next shows TopVideosListFragment.
     */
    private boolean videoFilterOn = false;

    public void toggleVideoFilter() {
        if (tabAdapter != null) {
            videoFilterOn = !videoFilterOn;

            BaseFragment fragment = tabAdapter.getPage(3);
            if (fragment != null && fragment instanceof BackHandlingFragment) {
                BackHandlingFragment nav = (BackHandlingFragment) fragment;

                BaseFragment current = nav.getCurrentChild();
                if (current != null) {
                    nav.removePage(current);
                }

                nav.showPage(videoFilterOn ? TopVideosFragment.class : TopVideosListFragment.class);
            }
        }
    }

    public void showSearchQuery(BaseEntry entry) {
        if (tabAdapter != null) {

            // getPage(4) creates the search page if needed. The entry is handed over before the
            // pager switches to tab 4, and the switch is skipped if the page is not a
            // SearchFragment.
            BaseFragment searchFragment = tabAdapter.getPage(4);
            if (searchFragment != null && searchFragment instanceof SearchFragment) {
                ((SearchFragment) searchFragment).selectEntry(entry);

                if (viewPager != null)
                    viewPager.setCurrentItem(4);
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
            return DrawableHelper.getIcon(activity, R.drawable.ic_24_genres);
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
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_24_genres);
        } else if (position == 3) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_musicvideo);
        } else if (position == 4) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_search);
        }

        return null;
    }

    @Override
    protected int getBadgeTabIndex() {
        // -1 matches no tab index, so every badge stays hidden.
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
