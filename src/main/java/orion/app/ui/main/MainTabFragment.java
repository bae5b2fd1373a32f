package orion.app.ui.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ads.mediation.MoreFragment;
import ads.mediation.TopVideosBaseFragment;
import ads.mediation.UserNotificationsFragment;
import ads.mediation.FeedFragment;
import ads.mediation.PageAdapter;
import ads.mediation.UserSession;
import ads.mediation.AppComponents;
import ads.mediation.UserNotificationCountEvent;
import ads.mediation.NotificationCountResult;
import ads.mediation.EntryCallback;
import ads.mediation.NotificationApi;
import ads.mediation.NotificationCenter;
import ads.mediation.DrawableHelper;
import ads.mediation.AppSettings;
import ads.mediation.TimelineAlbumsFragment;
import ads.mediation.ArtistHostFragment;
import ads.mediation.GroupsFragment;
import ads.mediation.EventBus;
import ads.mediation.Subscribe;

import orion.app.R;
import orion.app.pushnotification.PushPlaceholder;
import orion.lib.core.BaseFragment;
import orion.lib.core.TabbedFragment;
import orion.lib.core.WrapperFragment;
import orion.lib.core.widget.ImageDataSource;
import orion.lib.core.widget.TapToScrollToTopListener;
import orion.lib.core.widget.ViewPager;

/**
 * Five-tab host whose subclasses swap in their own adapter, icons and badge tab. It also serves as
 * the tab strip's icon source and its tap-to-scroll-to-top listener.
 */
public class MainTabFragment extends TabbedFragment implements ImageDataSource, TapToScrollToTopListener {

    protected MainTabAdapter tabAdapter;
    private NotificationApi notificationRequest;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each tab uses the tabbar_item layout with its title in mainTextView.
        // setNotificationBadge later looks up badgeTextView inside these same tab views.
        if (slidingTabs != null)
            slidingTabs.setCustomTabView(R.layout.tabbar_item, R.id.mainTextView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts at getOffscreenPageLimit() (1 here), so only the neighbours of the current page
        // are built at first.
        viewPager.setOffscreenPageLimit(getOffscreenPageLimit());
        viewPager.setEnabledTouch(true);
        if (slidingTabs != null) {
            slidingTabs.setImageDataSource(this);
            slidingTabs.setTapToScrollToTopListener(this);
            // A tab tap refreshes the count as the second layout's tabSelectedListener does.
            slidingTabs.setOnTabClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCurrentFragmentChanged(getCurrentFragment());
                }
            });
        }
        // After 500 ms the limit rises to 10, more than the five pages, so from then on every page
        // stays alive once it is created.
        if (viewPager != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setOffscreenPageLimit(10);
                }
            }, 500);
        }
        // The first count; later ones come with tab taps.
        loadUserNotificationCount();
    }

    protected int getOffscreenPageLimit() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onBackPressed() {
        BaseFragment fragment = getCurrentFragment();
        // With no current page the back press counts as handled (true). The other forwarding
        // methods return false in that case.
        return (fragment == null) || fragment.onBackPressed();
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        BaseFragment fragment = getCurrentFragment();
        return (fragment != null) && fragment.onCreateMenu(menu);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getCurrentFragment();
        return (fragment != null) && fragment.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        BaseFragment fragment = getCurrentFragment();
        return (fragment != null) && fragment.onMenuItemSelected(item);
    }

    @Override
    public boolean onHomePressed() {
        BaseFragment fragment = getCurrentFragment();
        return (fragment != null) && fragment.onHomePressed();
    }

    /**
     * A swipe redraws the options menu and, one second later, calls onPageShown on the shown page.
     * Unlike a tab tap, it does not refresh the notification count.
     */
    private final android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimplePageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            getActivity().supportInvalidateOptionsMenu();

            final BaseFragment fragment = getCurrentFragment();

            // A wrapper passes the call to its current child and is not notified itself. If the
            // wrapper has no child, nothing is called.
            if (fragment instanceof WrapperFragment) {
                final BaseFragment current = ((WrapperFragment) fragment).getCurrentChild();
                if (current != null)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            current.onPageShown();
                        }
                    }, 1000);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onPageShown();
                    }
                }, 1000);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public android.support.v4.view.ViewPager.OnPageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

    /**
     * A tab tap moves the pager, refreshes the menu and schedules onPageShown after one second, as
     * a swipe does. It then also runs onCurrentFragmentChanged to refresh the notification count.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (viewPager != null) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            getActivity().supportInvalidateOptionsMenu();

            final BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof WrapperFragment) {
                final BaseFragment current = ((WrapperFragment) fragment).getCurrentChild();
                if (current != null)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            current.onPageShown();
                        }
                    }, 1000);

            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onPageShown();
                    }
                }, 1000);
            }

            onCurrentFragmentChanged(fragment);

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public TabLayout.OnTabSelectedListener getTabSelectedListener() {
        return tabSelectedListener;
    }

    @Override
    public PageAdapter createAdapter() {
        // The adapter is created once and reused on later calls; subclasses override this to
        // return their own adapter in the same way.
        if (tabAdapter == null)
            tabAdapter = new MainTabAdapter(getChildFragmentManager());
        return tabAdapter;
    }

    @Override
    public void onTapToScrollToTop() {
        BaseFragment fragment = getCurrentFragment();
        // A wrapper tries to scroll itself first, and only when that returns false does its
        // visible child scroll.
        if (fragment instanceof WrapperFragment) {
            WrapperFragment fragmentWr = (WrapperFragment) fragment;
            if (!fragmentWr.scrollToTop()) {
                BaseFragment current = fragmentWr.getCurrentChild();
                if (current != null && current.isVisible()) {
                    // scrollToTop is called a second time when the first call returns false
                    if (!current.scrollToTop()) {
                        current.scrollToTop();
                    }
                }
            }
        } else if (fragment != null && fragment.isVisible()) {
            fragment.scrollToTop();
        }
    }

    /**
     * Builds each tab page lazily and caches it in pages, so each position is created at most
     * once. getCount() reports five positions (0 to 4); any other position yields null from getPage and
     * getPageTitle().
     */
    public class MainTabAdapter extends PageAdapter {

        public MainTabAdapter(FragmentManager fm) {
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
                    fragment = new FeedFragment();
                    fragment.setArguments(getArguments());
                    pages.put(position, fragment);
                }
            } else if (position == 1) {
                if (fragment == null) {
                    // Position 1 reads isTimelineEnabled() only when it is first built, so a later
                    // change to the setting does not replace the cached page. Titles and icons, by
                    // contrast, read the flag on every call.
                    Bundle bundle = getArguments();
                    if (bundle == null)
                        bundle = new Bundle();
                    if (isTimelineEnabled()) {
                        fragment = new TimelineAlbumsFragment();
                        // When getArguments() returns a bundle, the flag is written into that same
                        // object, which positions 0, 2, 3 and 4 also receive.
                        bundle.putBoolean("loadInFirst", false);
                    } else {
                        fragment = new ArtistHostFragment();
                    }
                    fragment.setArguments(bundle);
                    pages.put(position, fragment);
                }
            } else if (position == 2) {
                if (fragment == null) {
                    fragment = new UserNotificationsFragment();
                    fragment.setArguments(getArguments());
                    pages.put(position, fragment);
                }
            } else if (position == 3) {
                if (fragment == null) {
                    fragment = new GroupsFragment();
                    fragment.setArguments(getArguments());
                    pages.put(position, fragment);
                }
            }  else if (position == 4) {
                if (fragment == null) {
                    fragment = new MoreFragment();
                    fragment.setArguments(getArguments());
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
                return isTimelineEnabled() ? getString(R.string.MainTabFragment_Timelines) : getString(R.string.MainTabFragment_Feeds);
            } else if (position == 1) {
                return isTimelineEnabled() ? getString(R.string.MainTabFragment_Albums) : getString(R.string.MainTabFragment_Artists);
            } else if (position == 2) {
                return getString(R.string.MainTabFragment_Notifications);
            } else if (position == 3) {
                return getString(R.string.MainTabFragment_FC);
            } else if (position == 4) {
                return getString(R.string.MainTabFragment_More);
            }
            return null;
        }
    }

    /**
     * The Timelines and Albums tabs and the album icon are used when AppConfig reports limited
     * access.
     */
    private boolean isTimelineEnabled() {
        return AppSettings.getInstance().isLimitedAccess();
    }

    @Override
    public Drawable getTabIcon(int position) {

        if (position == 0) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_feed);
        } else if (position == 1) {
            return isTimelineEnabled() ? DrawableHelper.getIcon(activity, R.drawable.ic_25_album) : DrawableHelper.getIcon(activity, R.drawable.ic_25_artist);
        } else if (position == 2) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_user_notifications);
        } else if (position == 3) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_group);
        } else if (position == 4) {
            return DrawableHelper.getIcon(activity, R.drawable.ic_25_more_2);
        }

        return null;
    }

    @Override
    public Drawable getHighlightedTabIcon(int position) {
        if (position == 0) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_feed);
        } else if (position == 1) {
            return isTimelineEnabled() ? DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_album) : DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_artist);
        } else if (position == 2) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_user_notifications);
        } else if (position == 3) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_group);
        } else if (position == 4) {
            return DrawableHelper.getHighlightedIcon(activity, R.drawable.ic_25_more_2);
        }

        return null;
    }

    @Subscribe
    public void updateUserNotificationCountEvent(UserNotificationCountEvent event) {
        if (event != null) {
            setNotificationBadge(event.count);
        }
    }

    private void onCurrentFragmentChanged(BaseFragment newFragment) {
        if (newFragment != null) {
            // Opening a TopVideosBaseFragment or the notifications page clears the unread count
            // and hides the badge before a fresh count is requested. Any other page only
            // re-requests the count.
            if (newFragment instanceof TopVideosBaseFragment || newFragment instanceof UserNotificationsFragment) {
                clearNotificationCount();
            }

            loadUserNotificationCount();
        }

    }

    private void loadUserNotificationCount() {
        // Nothing is fetched without a user token, and TextUtils.isEmpty treats a null token as
        // empty. In that case the badge keeps its current state.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUserToken())) {
            // The API client is built once per fragment and passed to NotificationCenter.setup
            // before the first fetch goes through NotificationCenter.getInstance().
            if (notificationRequest == null) {
                notificationRequest = new NotificationApi(AppComponents.getInstance().getApiClient());
                NotificationCenter.setup(notificationRequest);
            }

            NotificationCenter.getInstance().fetchUnreadCount(AppSettings.getInstance().getAppId(), new EntryCallback<NotificationCountResult>() {
                @Override
                public void onSuccess(NotificationCountResult badgeCountResult) {
                    if (badgeCountResult != null) {
                        setNotificationBadge(badgeCountResult.count);

                        // The same count goes to EventBus.post as a UserNotificationCountEvent, and a
                        // positive count also calls sendPushRefresh.
                        EventBus.getInstance().post(new UserNotificationCountEvent(badgeCountResult.count));
                      if (badgeCountResult.count>0){
                            sendPushRefresh();
                        }
                    }
                }

                @Override
                public void onError(Throwable error) {
                                    // A failed fetch treats the count as 0, which hides the badge.
                                    setNotificationBadge(0);

                }
            });
        }
    }

    private void sendPushRefresh() {
        EventBus.getInstance().post(new PushPlaceholder());
    }

    private void clearNotificationCount() {
        NotificationCenter.getInstance().clearUnreadCount(null);
        setNotificationBadge(0);
    }

    /**
     * Only the tab at getBadgeTabIndex() can show a badge; every other badge is hidden, and tabs
     * without a badgeTextView are skipped.
     */
    protected void setNotificationBadge(int count) {
        if (slidingTabs != null) {
            final int childCount = slidingTabs.getSlidingTabStrip().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = slidingTabs.getSlidingTabStrip().getChildAt(i);
                if (v != null) {
                    TextView badgeView = (TextView) v.findViewById(R.id.badgeTextView);
                    if (badgeView != null) {
                        if (i == getBadgeTabIndex()) {
                            badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                            // Counts above 9 are capped: 3 shows "3" and 12 shows "9+". A count of
                            // 0 or less hides the badge.
                            badgeView.setText("" + ((count > 9) ? "9+" : count));
                        } else {
                            badgeView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    protected int getBadgeTabIndex() {
        // Tab 2 is the notifications page in this adapter. An index that matches no tab hides
        // every badge.
        return 2;
    }

}
