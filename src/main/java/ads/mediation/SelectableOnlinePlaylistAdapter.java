/*
 * Extends the playlist row adapter with single selection: tapping any row makes it the only
 * selected entry. The more button becomes a check mark that is shown only on that row. Each change
 * redraws the list and tells the SelectionListener whether anything is selected.
 */
package ads.mediation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import orion.app.R;
import orion.lib.services.playlist.model.PlaylistEntry;

public class SelectableOnlinePlaylistAdapter extends OnlinePlaylistAdapter {
    private ArrayList<PlaylistEntry> selectedItems = new ArrayList<PlaylistEntry>();

    public SelectableOnlinePlaylistAdapter(Context context) {
        super(context);
    }

    public void selectItem(PlaylistEntry entry) {
        // because only one is selected, clear then put back new item
        selectedItems.clear();
        if (!selectedItems.contains(entry)) {
                selectedItems.add(entry);
        }

        // Redrawing hides the previous row's check mark and shows the new one.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(hasSelection());
        }
    }

    public boolean hasSelection() {
        return selectedItems.size() > 0;
    }

    public ArrayList<PlaylistEntry> getSelectedItems() {
        // Returns the live list, not a copy, so callers see later changes.
        return selectedItems;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(false);
        }
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        View view = super.getDataView(position, convertView, parent);

        ViewHolder holder = (ViewHolder) view.getTag();
        final PlaylistEntry entry = getItem(position);

        if (entry != null) {
            holder.moreButton.setImageDrawable(DrawableHelper.getTintedDrawable(getContext(), R.drawable.ic_22_check));
            // The superclass's more-button action is removed, so tapping the check mark does
            // nothing of its own.
            holder.moreButton.setOnClickListener(null);

            if (selectedItems.contains(entry)) {
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the row
                // is checked.
                holder.moreButton.setVisibility(View.INVISIBLE);
            }
        }

        // The whole row selects its entry, replacing any click listener the row had from an
        // earlier bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(entry);
            }
        });

        return view;
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean hasSelection);
    }

    public SelectionListener listener;
}
