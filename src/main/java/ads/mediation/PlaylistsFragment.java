/*
 * Shows all stored playlists, led by a create-playlist row, and handles creating, opening,
 * renaming and deleting them. loadPage reads the playlists from LibraryDatabase on a background
 * task, then on the UI thread inserts a blank PlaylistEntry at index 0 as the create row, hands
 * the list to the base fragment and refreshes the Edit menu. The Edit menu item toggles
 * PlaylistAdapter's editing flag, which changes what a row's trailing button does in
 * onItemMenuClick. The fragment registers with EventBus in onActivityCreated and unregisters in
 * onDestroy, so ReloadPlaylistEvent posted elsewhere triggers reload while it is alive.
 */
package ads.mediation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.app.ui.common.BaseListFragment;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.core.DialogCallback;
import orion.lib.services.playlist.model.PlaylistEntry;

public class PlaylistsFragment extends BaseListFragment implements HeaderArrayAdapter.ItemClickListener<PlaylistEntry> {
    /**
     * Protected so subclasses can reach it; AddToPlaylistFragment hides it.
     */
    protected View headerView;
    private MenuItem editMenuItem;

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected String getEmptyText() {
        return getResources().getString(R.string.empty_my_playlists);
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.MainTabFragment_Playlists);
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
            getActivity().getMenuInflater().inflate(R.menu.playlist_item_editing_option_menu, menu);
            this.editMenuItem = menu.getItem(0);
            this.editMenuItem.setTitle(getResources().getString(R.string.Edit));
        }

        return true;
    }

    public void updateEditMenu() {
        if (this.editMenuItem != null) {
            // A count of 1 or less means only the create row is present, so edit mode is forced
            // off and the Edit item is disabled.
            if (this.adapter.getCount() <= 1) {
                this.editMenuItem.setTitle(getResources().getString(R.string.Edit));
                this.editMenuItem.setEnabled(false);
                ((PlaylistAdapter) this.adapter).setEditing(false);
                this.adapter.notifyDataSetChanged();
                return;
            }

            this.editMenuItem.setEnabled(true);
            boolean editing = ((PlaylistAdapter) this.adapter).isEditing();
            // The title reflects the current mode: Done while editing, Edit otherwise.
            this.editMenuItem.setTitle(getResources().getString(editing ? R.string.Done : R.string.Edit));
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean processed = true;
        if (item.getItemId() == R.id.PlaylistItem_Editing_menu) {
            boolean editing = ((PlaylistAdapter) this.adapter).isEditing();
            ((PlaylistAdapter) this.adapter).setEditing(!editing);
            adapter.notifyDataSetChanged();
            this.updateEditMenu();

        } else {
            processed = false;
        }

        return processed;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter != null)
            return adapter;

        this.adapter = new PlaylistAdapter(activity);
        ((PlaylistAdapter) this.adapter).itemClickListener = this;
        return this.adapter;
    }

    @Override
    protected void loadPage(final int page) {
        // Returns while a load is running; the flag is cleared at the end of the UI-thread
        // runnable below.
        if (loading)
            return;

        loading = true;
        AsyncRunner.execute(new AsyncTaskBase() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadPlaylists((Void[]) params);
            }

            protected Void loadPlaylists(Void... params) {
                // This read runs off the UI thread; the list is only changed and handed to the
                // adapter inside runOnUiThread.
                final List<PlaylistEntry> playlists = LibraryDatabase.getAllPlaylists();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistEntry create = new PlaylistEntry();
                        // The blank entry at index 0 is the create row PlaylistAdapter draws
                        // specially, so real playlists occupy positions 1 and up.
                        playlists.add(0, create);
                        onItemsLoaded(playlists);

                        updateEditMenu();
                        loading = false;
                        // All playlists arrive in one page, so no further pages are requested.
                        reachedEnd = true;
                    }
                });

                return null;
            }
        }, new Void[0]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            this.showCreatePlaylistDialog();

        } else if (position > 0) {
            PlaylistEntry entry = (PlaylistEntry) getListItem(position);
            Bundle arg = new Bundle();
            arg.putParcelable("playlist", entry);
            openFragment(PlaylistDetailFragment.class, arg);
        }
    }

    protected void showCreatePlaylistDialog() {
        DialogCallback listener = new DialogCallback() {
            @Override
            public void onTextSubmitted(DialogInterface dialog, String itemName) {
                if (!TextUtils.isEmpty(itemName)) {
                    createPlaylist(itemName);
                }
            }

            @Override
            public boolean isValid(String itemName, boolean holdAll) {
                // Rejects empty names, names findPlaylist already returns, and any call with
                // holdAll set.
                return !holdAll && !TextUtils.isEmpty(itemName) && LibraryDatabase.findPlaylist(itemName) == null;
            }
        };
        DialogHelper.showEditDialog(activity, R.string.create_playlist, null,
                listener);
    }

    private void createPlaylist(String name) {
        // createPlaylist also checks the name itself, independent of the dialog callback.
        if (TextUtils.isEmpty(name)) {
            AppLog.debug("Could not create playlist with empty name");
            return;
        }

        LibraryDatabase.createPlaylist(name);
        // reload re-reads the whole list, so the new playlist appears in its stored order.
        reload();
    }

    @Override
    public void onItemMenuClick(final PlaylistEntry entry, int position) {
        // In edit mode the trailing button shows the delete icon, so it goes straight to the
        // delete confirmation.
        if (((PlaylistAdapter) this.adapter).isEditing()) {
            deletePlaylist(entry);
        } else {
            ArrayList<String> list = new ArrayList<>();
            list.add(getString(R.string.PlaylistFragment_Rename));
            list.add(getString(R.string.Delete));
            // Cancel matches neither branch below, so choosing it does nothing.
            list.add(getString(R.string.Cancel));
            DialogUtils.ItemSelectListener listener = new DialogUtils.ItemSelectListener() {
                @Override
                public void onItemSelected(String itemTitle) {
                    if (getString(R.string.Delete).equalsIgnoreCase(itemTitle)) {
                        deletePlaylist(entry);
                    } else if (getString(R.string.PlaylistFragment_Rename).equalsIgnoreCase(itemTitle)) {
                        renamePlaylist(entry);
                    }
                }
            };
            DialogUtils.showListMenuWithoutCancel(activity, list, listener);
            return;
        }
    }

    public void deletePlaylist(final PlaylistEntry entry) {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                // The entry leaves the adapter before the database, and updateEditMenu then
                // disables Edit if only the create row remains.
                adapter.remove(entry);
                LibraryDatabase.deletePlaylist(entry);
                updateEditMenu();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };

        DialogHelper.showConfirmDialog(activity,
                R.string.Delete,
                R.string.Commons_RequireConfirmDeletePlaylist,
                callback);
    }

    void renamePlaylist(final PlaylistEntry playlist) {
        DialogCallback listener = new DialogCallback() {
            @Override
            public void onTextSubmitted(DialogInterface dialog, String itemName) {
                if (!TextUtils.isEmpty(itemName)) {
                    LibraryDatabase.renamePlaylist(playlist, itemName);
                    reload();
                }
            }

            @Override
            public boolean isValid(String itemName, boolean holdAll) {
                return !holdAll && !TextUtils.isEmpty(itemName) && LibraryDatabase.findPlaylist(itemName) == null;
            }
        };
        // The dialog starts with the current title and applies the same name rules as creating.
        DialogHelper.showEditDialog(activity, R.string.PlaylistFragment_Rename, playlist.title, listener);
    }

    @Subscribe
    public void onReloadPlaylistEvent(ReloadPlaylistEvent event) {
        reload();
    }
}
