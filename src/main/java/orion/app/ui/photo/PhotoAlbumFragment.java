/*
 * Loads photos one page at a time from a query service, filtered to one album when the "albumId"
 * argument is not empty, and lists each with its title and its link as the image. The data
 * provider and the adapter are each made on first request and reused after that. A tap passes
 * every loaded photo and the tapped photo's index to PhotoAlbumViewActivity.
 */
package orion.app.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import ads.mediation.AppComponents;
import ads.mediation.EntryListAdapter;
import ads.mediation.JsonHelper;
import ads.mediation.PhotoQueryBuilder;
import ads.mediation.ServiceQuery;

import org.json.JSONObject;

import orion.app.R;
import orion.app.ui.common.PagedListFragment;
import orion.lib.services.photo.model.PhotoEntry;

/**
 * The photos of the album given as "albumId" (every photo without one). A tap opens the loaded
 * photos in PhotoAlbumViewActivity at the tapped one.
 */
public class PhotoAlbumFragment extends PagedListFragment<PhotoEntry> {

    private String albumId;

    @Override
    protected ServiceQuery createDataProvider() {
        if (dataProvider == null) {
            dataProvider = new PhotoQueryBuilder(AppComponents.getInstance().getApiClient()).build();
        }
        return dataProvider;
    }

    @Override
    protected boolean hasSearchHeader() {
        return false;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.Photos);
    }

    @Override
    protected String getEntryType() {
        return "Photo";
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new PhotoListAdapter(activity);
        }
        return adapter;
    }

    @Override
    protected void loadPage(int page) {
        // While loading is set, another request does nothing, so the same page cannot be fetched
        // twice at once.
        if (!loading) {
            loading = true;
            // Read again on each load; with no arguments the field keeps its last value, which
            // starts as null.
            if (getArguments() != null) {
                albumId = getArguments().getString("albumId");
            }
            // Pages count from 1. With pageSize 20, page 1 gives skip 0 and page 3 gives skip 40;
            // page 0 or a negative page is clamped to skip 0.
            int skip = Math.max(page - 1, 0) * pageSize;
            // An empty or missing albumId gives no filter, so every photo is loaded.
            JSONObject where = TextUtils.isEmpty(albumId) ? null : JsonHelper.create(albumId, "albumId");
            createDataProvider().load(skip, pageSize, null, where, null, listCallback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views first. With one header, a tap at position 1 gives
        // index 0; a tap on the header gives -1 and is ignored by the check below.
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0 && index < adapter.getCount()) {
            Intent intent = new Intent(getActivity(), PhotoAlbumViewActivity.class);
            // This extra key must match the one PhotoAlbumViewActivity reads.
            intent.putParcelableArrayListExtra("PhotoViewerActivity", ((PhotoListAdapter) adapter).getDataItems());
            intent.putExtra("currentIndex", index);
            startActivity(intent);
        }
    }

    static class PhotoListAdapter extends EntryListAdapter<PhotoEntry> {

        PhotoListAdapter(Context context) {
            super(context);
        }

        @Override
        protected String getTitle(PhotoEntry item) {
            return item.title;
        }

        @Override
        protected String getSubtitle(PhotoEntry item) {
            return null;
        }

        @Override
        protected String getImageUrl(PhotoEntry item) {
            // The same link the viewer loads as the full image.
            return item.link;
        }
    }
}
