/*
 * Lets the user pick one playlist of the same kind as an entry passed in the arguments, and adds
 * that entry to it. It reuses PlaylistFragment's paging with a selectable adapter and hidden
 * headers. filterOrder is forced from the entry's class, so only playlists of the matching type
 * are queried. The adapter reports selection changes back, which enable or disable the single menu
 * action. Choosing that action posts the new playlist item, broadcasts a PlaylistChangedEvent and
 * closes the activity.
 */
package ads.mediation;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import orion.app.R;
import orion.lib.core.ErrorHandling;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.playlist.model.PlaylistEntry;
import orion.lib.services.playlist.model.PlaylistItemEntry;

public class PlaylistInviteFragment extends PlaylistFragment implements SelectableOnlinePlaylistAdapter.SelectionListener {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // baseEntry is the item to add; without arguments it stays unset.
            baseEntry = getArguments().getParcelable("baseEntry");
        }
        headerView.setVisibility(View.GONE);

        if (headerContainer != null) {
            // hide separator
            View separatorView = headerContainer.findViewById(R.id.separatorContainer);
            if (separatorView != null) {
                separatorView.setVisibility(View.GONE);
            }
            headerContainer.setVisibility(View.GONE);
        }

        // This is set before the superclass call, so anything that call loads already uses the
        // right type: a MusicVideoEntry gives MusicVideo playlists and anything else gives Song
        // playlists.
        if (baseEntry instanceof MusicVideoEntry) {
            filterOrder = 1;
        } else {
            filterOrder = 0;
        }
        super.onActivityCreated(savedInstanceState);

        if (activity != null) {
            UiHelper.applyListStyle(activity);
        }

    }

    @Override
    protected void refresh() {
        // clear the selected item before reloading
        if (adapter != null) {
            ((SelectableOnlinePlaylistAdapter) adapter).clearSelection();
        }
        super.refresh();
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter != null) {
            return adapter;
        }

        // listener is set on every new adapter so that row selections reach onSelectionChanged.
        adapter = new SelectableOnlinePlaylistAdapter(activity);
        if (hasItemListener()) {
            ((SelectableOnlinePlaylistAdapter) adapter).itemClickListener = this;
        }
        ((SelectableOnlinePlaylistAdapter) adapter).listener = this;
        return adapter;
    }


    // MENU
    @Override
    public boolean onCreateMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
            getActivity().getMenuInflater().inflate(R.menu.group_invite_member_option_menu, menu);
            // The first menu item becomes the add-to-playlist action. Its title is replaced, and
            // it is enabled only when a playlist is already selected.
            inviteMenuItem = menu.getItem(0);

            inviteMenuItem.setTitle(getResources().getString(R.string.Commons_Update));
            if (adapter != null) {
                inviteMenuItem.setEnabled(((SelectableOnlinePlaylistAdapter) adapter).hasSelection());
            }
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.GroupMember_Invite: {
                inviteMembers();
                break;
            }
        }
        return false;
    }


    /**
     * Overridden to a no-op so that a row tap never navigates away from the picker.
     */
    @Override
    protected void openEntry(PlaylistEntry entry) {
        // do nothing
    }

    // END MENU

    // SelectionListener override
    @Override
    public void onSelectionChanged(boolean hasSelection) {
        // This relies on onCreateMenu having set inviteMenuItem already.
        inviteMenuItem.setEnabled(hasSelection);
    }


    private void inviteMembers() {
        ArrayList<PlaylistEntry> entries = ((SelectableOnlinePlaylistAdapter) adapter).getSelectedItems();
        // Only the first selected playlist is used; the adapter keeps at most one.
        if (CollectionUtils.isEmpty(entries)) {
            return;
        }
        PlaylistEntry entry = entries.get(0);

        String playListType = getItemType();
        String objectType = baseEntry.getType();
        // The playlist kind must equal the entry's type, ignoring case, so a music video cannot go
        // into a song playlist.
        if (!objectType.equalsIgnoreCase(playListType)) {
            DialogHelper.showAlert(activity,
                    R.string.error_title,
                    R.string.PlaylistFragment_Playlist_Type_Missmatch
            );
            return;
        }

        String playlistId = entry.id;
        String objectId = baseEntry.id;
        // The new item's order is the playlist's current count, placing it after the existing
        // items: a playlist with 5 items gets order 5.
        int order = entry.itemCount;

        HashMap<String, Object> params = new HashMap<>();
        ParamMapHelper.put(params, "playlistId", playlistId);
        ParamMapHelper.put(params, "objectType", objectType);
        ParamMapHelper.put(params, "objectId", JsonValueUtils.encode(objectId));
        ParamMapHelper.put(params, "order", Integer.valueOf(order));

        // Built once per fragment and kept separate from dataProvider, because it creates playlist
        // items rather than playlists.
        if (playlistService == null) {
            playlistService = new PlaylistMemberQueryBuilder(AppComponents.getInstance().getApiClient())
                    .build();
        }
        playlistService.create(params, new EntryCallback<PlaylistItemEntry>() {
            @Override
            public void onSuccess(PlaylistItemEntry entry) {
                // The event makes every registered PlaylistFragment reload; the activity is
                // finished only if the fragment is still attached.
                EventBus.getInstance().post(new PlaylistChangedEvent());
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLog.error("Cannot create playlist: " + e);
                ErrorHandling.handler.handle(e);
            }
        });
    }

    /**
     * Holds the lazily built playlist-item service, the entry being added, and the menu action
     * that onSelectionChanged toggles.
     */
    private ServiceQuery playlistService;
    private BaseEntry baseEntry;
    private MenuItem inviteMenuItem;
}
