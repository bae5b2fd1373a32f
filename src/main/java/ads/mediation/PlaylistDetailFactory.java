/*
 * Turns a PlaylistEntry into a paged screen of its members. create stores the playlist id, title
 * and type as fragment arguments. The fragment pages through playlistItems rows filtered by
 * playlistId and sorted by order, then fetches the songs or music videos those rows point to in
 * one id-in query, and puts them back into playlist order. ItemAdapter shows each entry, and a row
 * tap calls the fragment's play, which posts an open-player event on the EventBus with the whole
 * loaded list and the tapped index.
 */
package ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.app.ui.common.PagedListFragment;
import orion.lib.core.BaseFragment;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.playlist.model.PlaylistEntry;
import orion.lib.services.playlist.model.PlaylistItemEntry;
import orion.lib.services.song.model.SongEntry;

/**
 * Builds the screen of one server playlist: its songs or music videos in the playlist's order. A
 * tap plays the list from that entry.
 */
public class PlaylistDetailFactory {

    public static BaseFragment create(PlaylistEntry entry) {
        Bundle args = new Bundle();
        // Only these three values reach the fragment; the type string later decides between video
        // and song, both for the object query and for the player.
        args.putString("playlistId", entry.id);
        args.putString("title", entry.title);
        args.putString("type", entry.type);
        PlaylistItemsFragment fragment = new PlaylistItemsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads a page of the playlist's items (playlistItems where playlistId, by order), then the
     * songs or music videos they name.
     */
    public static class PlaylistItemsFragment extends PagedListFragment<BaseEntry> {

        /**
         * Matches "MusicVideo" in any letter case; missing arguments or any other type, null
         * included, mean songs.
         */
        private boolean isVideo() {
            return getArguments() != null && "MusicVideo".equalsIgnoreCase(getArguments().getString("type"));
        }

        @Override
        protected ServiceQuery createDataProvider() {
            // Built once and kept in the base class field, so repeated calls share one query
            // object.
            if (dataProvider == null) {
                dataProvider = new PlaylistMemberQueryBuilder(AppComponents.getInstance().getApiClient()).build();
            }
            return dataProvider;
        }

        @Override
        protected String getDefaultTitle() {
            return getString(R.string.MainTabFragment_Playlists);
        }

        @Override
        public String getTitle() {
            String title = getArguments() != null ? getArguments().getString("title") : null;
            // An empty or missing title falls back to the generic Playlists string.
            return !TextUtils.isEmpty(title) ? title : getDefaultTitle();
        }

        @Override
        protected String getEntryType() {
            return isVideo() ? "MusicVideo" : "Song";
        }

        @Override
        protected boolean hasSearchHeader() {
            return false;
        }

        @Override
        protected ArrayAdapter createAdapter() {
            // Created once and cached, like the data provider.
            if (adapter == null) {
                adapter = new ItemAdapter(getActivity(), this);
            }
            return adapter;
        }

        /**
         * Left empty because each row sets its own click listener in ItemAdapter, and that
         * listener calls play.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        protected void loadPage(int page) {
            // A page request made while another is in flight is dropped, not queued.
            if (loading) {
                return;
            }
            loading = true;
            // Pages count from 1: page 1 skips 0, and page 3 with pageSize 20 skips 40; page 0 or
            // a negative page is clamped to the first page.
            int skip = Math.max(page - 1, 0) * pageSize;
            JSONObject where = JsonHelper.create(getArguments().getString("playlistId"), "playlistId");
            createDataProvider().load(skip, pageSize, "order ASC", where, null, new ListCallback<PlaylistItemEntry>() {
                @Override
                public void onLoaded(List<PlaylistItemEntry> items) {
                    // An empty page still reaches onItemsLoaded with an empty list, so the load
                    // completes without a second query.
                    if (CollectionUtils.isEmpty(items)) {
                        onItemsLoaded(new ArrayList<BaseEntry>());
                    } else {
                        loadObjects(items);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    onError(error);
                }
            });
        }

        private void loadObjects(final List<PlaylistItemEntry> items) {
            JSONArray ids = new JSONArray();
            for (PlaylistItemEntry item : items) {
                ids.put(item.objectId);
            }
            ServiceQuery objects = isVideo()
                    ? new ServiceQuery<MusicVideoEntry>(AppComponents.getInstance().getApiClient(), "musicVideos", MusicVideoEntry.class)
                    : new ServiceQuery<SongEntry>(AppComponents.getInstance().getApiClient(), "songs", SongEntry.class);
            // Filters on id, matching any of the collected objectIds through an "inq" list.
            JSONObject where = JsonHelper.create(JsonHelper.create(ids, "inq"), "id");
            // The limit equals the number of members on the page, and no sort is given because the
            // result is reordered below; the null is cast to select this overload of load.
            objects.load(0, items.size(), (List<String>) null, where, new ListCallback<BaseEntry>() {
                @Override
                public void onLoaded(List<BaseEntry> found) {
                    // Back into the playlist's order; items whose object is gone are left out.
                    List<BaseEntry> ordered = new ArrayList<BaseEntry>();
                    // For each member, the first found entry with the same id is taken; a repeated
                    // objectId yields that entry again, e.g. members A, B, A give A, B, A.
                    for (PlaylistItemEntry item : items) {
                        for (BaseEntry entry : found) {
                            if (entry.id != null && entry.id.equals(item.objectId)) {
                                ordered.add(entry);
                                break;
                            }
                        }
                    }
                    onItemsLoaded(ordered);
                }

                @Override
                public void onFailure(Throwable error) {
                    onError(error);
                }
            });
        }

        @SuppressWarnings("unchecked")
        void play(int index) {
            // Passes the adapter's full item list, so index is a position in the loaded entries,
            // and both players are asked to auto-play.
            List entries = ((ItemAdapter) adapter).getAllItems();
            if (isVideo()) {
                // The unchecked cast holds because isVideo also chose the musicVideos query that
                // filled the adapter.
                EventBus.getInstance().post(new OpenVideoPlayerEvent(getActivity(), (List<MusicVideoEntry>) entries, index, true));
            } else {
                // The screen title becomes the music player's source name.
                EventBus.getInstance().post(new OpenMusicPlayerEvent(getActivity(), entries, index, true, getTitle()));
            }
        }
    }

    /**
     * Row adapter for the loaded BaseEntry list, with no header row; it keeps the fragment so that
     * taps can reach play.
     */
    private static class ItemAdapter extends HeaderArrayAdapter<BaseEntry> {
        private final PlaylistItemsFragment fragment;

        ItemAdapter(Context context, PlaylistItemsFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected boolean hasHeaderRow() {
            return false;
        }

        @Override
        protected String getHeaderTitle() {
            return null;
        }

        @Override
        protected View getDataView(final int position, View convertView, ViewGroup parent) {
            // Rows use a single layout, so any recycled view is reused as it is; with no holder,
            // the views are looked up on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.artist_view_item, parent, false);
            }
            BaseEntry entry = getItem(position);
            ((TextView) convertView.findViewById(R.id.ListItem_Title)).setText(entry.getTitle());
            ((TextView) convertView.findViewById(R.id.ListItem_Subtitle)).setText(entry.getLabel());
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
            // The placeholder goes first, so a recycled row never keeps another entry's image; an
            // empty imageUrl leaves it in place.
            thumbnail.setImageResource(R.drawable.circle_default_drawable);
            if (!TextUtils.isEmpty(entry.imageUrl)) {
                ImageLoader.getInstance().loadImage(thumbnail, entry.imageUrl, R.drawable.circle_default_drawable);
            }
            // The more button is hidden because these rows have no item menu.
            convertView.findViewById(R.id.ListItem_MoreImageView).setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the data position captured at bind time, and play uses it as the
                    // start index.
                    fragment.play(position);
                }
            });
            return convertView;
        }
    }
}
