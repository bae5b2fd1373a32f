/*
 * Lets the user pick one or more playlists and add one song, passed in as the "baseEntry"
 * argument, to each of them. It reuses the playlist list from PlaylistsFragment but installs a
 * SelectablePlaylistAdapter, so tapping a playlist row toggles its selection instead of opening
 * it, while row 0 still opens the create-playlist dialog. The adapter reports selection changes
 * back through onSelectionChanged, which enables or disables the first menu item. Choosing that
 * item writes the song into every selected playlist, posts ReloadPlaylistEvent and finishes the
 * activity.
 */
package ads.mediation;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import orion.app.R;
import orion.lib.services.playlist.model.PlaylistEntry;
import orion.lib.services.song.model.SongEntry;

public class AddToPlaylistFragment extends PlaylistsFragment implements SelectablePlaylistAdapter.SelectionListener {
    private MenuItem addMenuItem;
    private SongEntry baseEntry;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no arguments baseEntry stays null, and applyListPadding then hands null to
        // addSongToPlaylist for each selected playlist.
        if (getArguments() != null) {
            baseEntry = getArguments().getParcelable("baseEntry");
        }

        // The inherited header is hidden before the parent setup runs; if it has not been created
        // yet, nothing is hidden.
        if (headerView != null) {
            // remove the header
            View separator = headerView.findViewById(R.id.separatorContainer);
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
            headerView.setVisibility(View.GONE);
        }

        super.onActivityCreated(savedInstanceState);
        // reload goes through the override below, so the list starts with no selection.
        reload();

        if (this.activity != null) {
            UiHelper.hideKeyboard(this.activity);
        }
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.PlaylistFragment_Select_Playlist);
    }

    @Override
    protected void reload() {
        // Clearing first means earlier picks never survive a refresh, and the listener is told
        // false so the Add item is disabled again.
        if (adapter != null) {
            ((SelectablePlaylistAdapter) adapter).clearSelection();
        }

        super.reload();
    }

    @Override
    protected ArrayAdapter createAdapter() {
        // Reusing the adapter keeps its selection list and listener across repeated calls.
        if (adapter != null)
            return adapter;

        this.adapter = new SelectablePlaylistAdapter(activity);
        ((SelectablePlaylistAdapter) adapter).selectionListener = this;
        return this.adapter;
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
            getActivity().getMenuInflater().inflate(R.menu.playlist_item_editing_option_menu, menu);
            // The first item of the editing menu is reused as Add; its enabled state mirrors the
            // current selection, so a menu rebuilt after picking stays correct.
            addMenuItem = menu.getItem(0);
            addMenuItem.setTitle(getResources().getString(R.string.PlaylistFragment_Add));
            if (adapter != null) {
                addMenuItem.setEnabled(((SelectablePlaylistAdapter) adapter).hasSelection());
            }

        }

        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // This id is the same item the parent uses for Edit; here it adds the song. The method
        // returns false even after handling it.
        if (item.getItemId() == R.id.PlaylistItem_Editing_menu) {
            applyListPadding();
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the create-playlist row, not a real playlist.
        if (position == 0) {
            this.showCreatePlaylistDialog();

        } else if (position > 0) {
            PlaylistEntry entry = (PlaylistEntry) getListItem(position);
            ((SelectablePlaylistAdapter) adapter).toggleSelection(entry);
        }
    }

    @Override
    public void onSelectionChanged(boolean hasSelection) {
        if (addMenuItem != null) {
            addMenuItem.setEnabled(hasSelection);
        }
    }

    /**
     * With an empty selection nothing is written, but the event is still posted and the activity
     * still finishes.
     */
    private void applyListPadding() {
        ArrayList<PlaylistEntry> selectedEntries = ((SelectablePlaylistAdapter) adapter).getSelectedEntries();
        for (PlaylistEntry selectedEntry : selectedEntries) {
            LibraryDatabase.addSongToPlaylist(selectedEntry, baseEntry);
        }

        // Subscribed PlaylistsFragment instances reload on this event, so their song counts
        // update.
        EventBus.getInstance().post(new ReloadPlaylistEvent());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
