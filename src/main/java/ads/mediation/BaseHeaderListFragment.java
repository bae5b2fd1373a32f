package ads.mediation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import orion.app.R;
import orion.app.ui.common.BaseListFragment;
import orion.lib.services.album.AlbumEntry;

/**
 * A list loaded in one request, with an optional header row above it (a count and the play,
 * shuffle and toggle buttons, built by setupHeader). A tap on an album row comes to
 * onAlbumClicked.
 */
public abstract class BaseHeaderListFragment extends BaseListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The header needs the inflater, which the base keeps only once its view exists.
        if (hasHeaderRow()) {
            setupHeader();
        }
        return root;
    }

    /** Whether setupHeader adds a header row; on whenever hasHeader() is. */
    protected boolean hasHeaderRow() {
        return hasHeader();
    }

    protected int getHeaderLayout() {
        return R.layout.album_header_item;
    }

    /** Adds the header row to the list; called when hasHeaderRow() is true. */
    protected void setupHeader() {
    }

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = getListItem(position);
        if (item instanceof AlbumEntry) {
            onAlbumClicked((AlbumEntry) item);
        }
    }

    /** An album row was tapped. */
    protected void onAlbumClicked(AlbumEntry album) {
    }
}
