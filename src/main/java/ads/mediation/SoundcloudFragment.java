/*
 * Shows SoundCloud tracks that match a search text in a paged list and plays them on a tap.
 * loadPage turns the page number into an offset and asks SoundcloudService for pageSize tracks
 * using getQuery's text, and tracksCallback hands the result or the failure to the base list's
 * onItemsLoaded or onError. The artist is read from the arguments in onActivityCreated, and
 * getTitle and getQuery both depend on it. onItemClick maps the tapped row to its adapter index,
 * and playSongs posts an OpenMusicPlayerEvent with every loaded track.
 */
package ads.mediation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import orion.app.R;
import orion.app.ui.common.BaseListFragment;
import orion.lib.services.artist.ArtistEntry;
import orion.lib.services.itunes.ITunesServiceCallback;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.soundcloud.SoundcloudService;

/**
 * SoundCloud tracks found for a query, a page at a time: the name of the artist given as
 * "artistEntry", or no query at all. A tap plays the loaded tracks from the tapped one.
 */
public class SoundcloudFragment extends BaseListFragment {

    protected ArtistEntry artistEntry;

    /**
     * The artist travels as a parcelable argument, so it is still there when the fragment is
     * re-created. A null artist gives a fragment with no query.
     */
    public static SoundcloudFragment newInstance(ArtistEntry artistEntry) {
        SoundcloudFragment fragment = new SoundcloudFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("artistEntry", artistEntry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // This is read before super.onActivityCreated, so anything the base does there already
            // sees the artist through getTitle or getQuery.
            artistEntry = getArguments().getParcelable("artistEntry");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return artistEntry != null ? artistEntry.title : getString(R.string.MainTabFragment_Songs);
    }

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new SongAdapter(activity);
        }
        return adapter;
    }

    /**
     * The SoundCloud search text; empty asks for any tracks.
     */
    protected String getQuery() {
        return artistEntry != null && !TextUtils.isEmpty(artistEntry.title) ? artistEntry.title : "";
    }

    @Override
    protected void loadPage(int page) {
        if (!loading) {
            // A call made while loading is true is dropped, so only one request runs at a time.
            loading = true;
            // Pages count from 1. With pageSize 20, page 1 gives offset 0 and page 3 gives 40, and
            // page 0 or below is clamped to offset 0.
            int offset = Math.max(page - 1, 0) * pageSize;
            SoundcloudService.singleton.getTrackListByQuery(pageSize, offset, "all", getQuery(),
                    AppSettings.getInstance().getSoundCloudApiKey(), tracksCallback);
        }
    }

    protected ITunesServiceCallback<SongEntry> tracksCallback = new ITunesServiceCallback<SongEntry>() {
        @Override
        public void loadedItems(List<SongEntry> items) {
            onItemsLoaded(items);
        }

        @Override
        public void onFailed(Throwable error) {
            onError(error);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position can include header rows, so the row's object is fetched through
        // listView and then looked up in the adapter. An object the adapter does not hold gives
        // -1, which playSongs ignores.
        playSongs(adapter.getPosition(listView.getItemAtPosition(position)));
    }

    /**
     * Plays every loaded song, starting at index.
     */
    protected void playSongs(int index) {
        // This rejects a missing adapter and any index outside the loaded rows, including the -1
        // from getPosition.
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        List<SongEntry> songs = ((SongAdapter) adapter).getAllItems();
        // The player gets the whole loaded list with the tapped index as its start, and the title
        // as its source name.
        EventBus.getInstance().post(new OpenMusicPlayerEvent(activity, songs, index, true, getTitle()));
    }
}
