/*
 * Shows a paged list of artists, either search results for the current query or an ordered
 * listing, optionally limited to followed artists. Pages go through loadPage into loadCallback,
 * which hands results to the base class's listCallback. Taps open an artist timeline, and the row
 * button follows or unfollows. Subclasses change the behavior by overriding
 * supportsAdapterListener, isSelectMode and openArtistDetail.
 */
package ads.mediation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

import orion.app.R;
import orion.app.ui.common.PagedListFragment;
import orion.lib.services.artist.ArtistEntry;
import orion.lib.services.artist.ArtistQueryFactory;

public class ArtistListFragment extends PagedListFragment<ArtistEntry> {

    /**
     * Forwards results to listCallback and failures to onError, so the search path and the query
     * path end in the same base-class handling.
     */
    protected ListCallback loadCallback = new ListCallback<ArtistEntry>() {
        @Override
        public void onLoaded(List<ArtistEntry> result) {
            listCallback.onLoaded(result);
        }

        @Override
        public void onFailure(Throwable e) {
            onError(e);
        }
    };

    @Override
    protected ServiceQuery createDataProvider() {
        // Built once and cached in dataProvider, so later pages reuse the same query object.
        if (dataProvider == null) {
            dataProvider = new ArtistQueryFactory(AppComponents.getInstance().getApiClient()).create();
        }
        return dataProvider;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.MainTabFragment_Artists);
    }

    @Override
    protected String getEntryType() {
        return "Artist";
    }

    protected boolean isSelectMode() {
        return false;
    }

    protected boolean supportsAdapterListener() {
        return true;
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.artist_filter_list_view_header;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new ArtistListAdapter(activity);

            // Only when this returns true does the adapter get this fragment as its click
            // listener; otherwise the row button stays hidden.
            if (supportsAdapterListener()) {
                ((ArtistListAdapter) adapter).itemClickListener = this;
            }
        } else {
            return adapter;
        }

        return adapter;
    }

    @Override
    protected void loadPage(int page) {

        // Calls made while loading is set are ignored, so only one request runs at a time.
        if (!loading) {
            loading = true;

            // Pages count from 1: page 3 with pageSize 20 gives offset 40, and page 0 or 1 gives
            // 0.
            int offset = Math.max(page - 1, 0) * pageSize;

            if (!TextUtils.isEmpty(query)) {
                obtainDataSource().search(getEntryType(), query, offset, pageSize, null, loadCallback);
            } else {

                HashMap<String, Object> queryParams = null;
                // With filterOrder 1 the query adds liked=1 so only followed artists come back;
                // otherwise queryParams stays null.
                if (isLikedOnly()) {
                    queryParams = new HashMap<>();
                    ParamMapHelper.put(queryParams, "liked", "1");
                }
                createDataProvider().query(offset, pageSize, "order", null, null,
                        null, queryParams, loadCallback);
            }
        }
    }

    @Override
    protected <ArtistEntry extends BaseEntry> void onLikedLoaded(List<ArtistEntry> allEntries) {
        AppLog.log("Loaded liked list with success");
        refreshAdapter();
    }

    @Override
    protected void onLoadError(Throwable error) {
        AppLog.debug(error.getMessage());
    }


    protected boolean isLikedOnly() {
        return filterOrder == 1;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts two to map the list position to the adapter index (ad rows counted).
        ArtistEntry entry = (ArtistEntry) getItemAt(position - 2);
        if (entry != null) {
            openArtistDetail(entry);
        }
    }

    @Override
    public void onItemButtonClick(final Object item, final int position) {
        // Following happens at once, while unfollowing an artist who is already liked first asks
        // for confirmation.
        if (item instanceof ArtistEntry) {
            if (!((ArtistEntry) item).liked) {
                toggleLike((ArtistEntry) item);
            } else {
                DialogUtils.showUnfollowMenu(activity, (ArtistEntry) item, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        toggleLike((ArtistEntry) item);
                    }
                });
            }
        }
    }

    @Override
    protected void setLiked(BaseEntry entry, boolean isLiked, boolean byMySelf) {
        super.setLiked(entry, isLiked, byMySelf);
        // In the followed-only view, an artist who was just unfollowed is removed from the adapter
        // so the list keeps matching its filter.
        if (!entry.liked && isLikedOnly()) {
            adapter.remove(entry);
        }
    }


    protected void openArtistDetail(ArtistEntry entry) {
        ErrorReporter.getInstance().log(entry.id, entry.getType());
        // The timeline fragment receives the artist id, the title and the isTimelineOfArtistDetail
        // flag through these arguments.
        Bundle data = new Bundle();
        data.putString("toObjectId", entry.id);
        data.putBoolean("isTimelineOfArtistDetail", true);
        data.putString("title", entry.title);
        ArtistTimelineFragment f = new ArtistTimelineFragment();
        f.setArguments(data);
        openFragment(f);
    }
}
