/*
 * Builds the drawer's fixed list of sections and keeps the notifications row's badge in step with
 * UserNotificationCountEvent posts. The fragment stays registered on the EventBus from onCreate to
 * onDestroy. The last count received is kept in a field so it can be applied again whenever the
 * menu is reloaded.
 */
package ads.mediation;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;

/**
 * Drawer menu of the default layouts: the online catalog, the device library and the user's
 * notifications, whose row shows the last unread count posted on the EventBus.
 */
public class DefaultMenuFragment extends MenuFragment {

    /**
     * The last unread count received; 0 until an event arrives.
     */
    private int notificationCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus keeps no reference to the fragment
        // once it is gone.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected List<MenuListItem> createMenuItems() {
        List<MenuListItem> items = new ArrayList<MenuListItem>();
        // The first number of each item is its id. The ids used are 1 to 6 and 22, not a
        // consecutive run.
        items.add(new MenuListItem(1, getString(R.string.MainTabFragment_Songs), SongsSourceRedirectFragment.class));
        items.add(new MenuListItem(2, getString(R.string.MainTabFragment_Albums), ArtistAlbumsHostFragment.class));
        items.add(new MenuListItem(3, getString(R.string.MainTabFragment_Genres), GenresHostFragment.class));
        items.add(new MenuListItem(4, getString(R.string.MainTabFragment_Video), ContentHostFragment.class));
        items.add(new MenuListItem(5, getString(R.string.MainTabFragment_Playlists), PlaylistsFragment.class));
        items.add(new MenuListItem(6, getString(R.string.MainTabFragment_Downloads), SongsRedirectFragment.class));
        items.add(new MenuListItem(22, getString(R.string.MainTabFragment_Notifications), UserNotificationsFragment.class));
        return items;
    }

    @Override
    public void reloadMenu() {
        // The stored count is reapplied after the reload so the badge still shows it.
        super.reloadMenu();
        if (menuAdapter != null) {
            menuAdapter.updateNotificationCount(notificationCount);
        }
    }

    @Subscribe
    public void updateUserNotificationCountEvent(UserNotificationCountEvent event) {
        if (event != null) {
            // The count is stored even while menuAdapter is null, so reloadMenu can apply it
            // later.
            notificationCount = event.count;
            if (menuAdapter != null) {
                menuAdapter.updateNotificationCount(notificationCount);
            }
        }
    }
}
