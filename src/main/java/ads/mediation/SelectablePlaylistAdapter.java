/*
 * Extends PlaylistAdapter with a list of selected playlists, turning each row's trailing button
 * into a check mark shown only for selected entries. toggleSelection and clearSelection change
 * that list, redraw the rows and tell selectionListener whether anything is still selected.
 */
package ads.mediation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import orion.app.R;
import orion.lib.services.playlist.model.PlaylistEntry;

public class SelectablePlaylistAdapter extends PlaylistAdapter {
    public SelectionListener selectionListener;
    /**
     * Membership uses PlaylistEntry equality through contains, and toggleSelection never adds an
     * entry twice.
     */
    private ArrayList<PlaylistEntry> selectedEntries = new ArrayList<>();

    public SelectablePlaylistAdapter(Context context) {
        super(context);
    }

    public void toggleSelection(PlaylistEntry entry) {
        if (!selectedEntries.contains(entry)) {
            selectedEntries.add(entry);

        } else {
            selectedEntries.remove(entry);
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(hasSelection());
        }
    }

    public boolean hasSelection() {
        return selectedEntries.size() > 0;
    }

    public ArrayList<PlaylistEntry> getSelectedEntries() {
        // Returns the adapter's own list, so later toggles change what the caller holds.
        return selectedEntries;
    }

    public void clearSelection() {
        selectedEntries.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(false);
        }
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getDataView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) itemView.getTag();
        PlaylistEntry entry = getItem(position);
        // The create row at position 0 carries no ViewHolder tag, so it skips this block and keeps
        // its own look.
        if (entry != null && holder != null) {
            DrawableHelper.setIcon(getContext(), holder.moreButton, R.drawable.ic_22_check);
            // Removes the listener the parent installed, so the check mark no longer opens the
            // playlist menu.
            holder.moreButton.setOnClickListener(null);
            if (selectedEntries.contains(entry)) {
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space, so titles do not shift when a row is
                // selected.
                holder.moreButton.setVisibility(View.INVISIBLE);
            }
        }

        return itemView;
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean hasSelection);
    }
}
