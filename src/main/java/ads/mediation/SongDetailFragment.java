package ads.mediation;

import android.os.Bundle;
import android.text.TextUtils;

import orion.lib.services.song.model.SongEntry;

/**
 * A catalog song (an album track, which has no stream of its own) with the SoundCloud tracks that
 * match its title and artist; a tap plays them from the tapped one.
 */
public class SongDetailFragment extends SoundcloudFragment {

    private SongEntry song;

    public static SongDetailFragment newInstance(SongEntry song) {
        SongDetailFragment fragment = new SongDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("song", song);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null) {
            song = getArguments().getParcelable("song");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return song != null ? song.title : super.getTitle();
    }

    /**
     * The title plus the artist when present, as DownloadHelper searches a song.
     */
    @Override
    protected String getQuery() {
        if (song == null) {
            return super.getQuery();
        }
        String query = song.title;
        if (!TextUtils.isEmpty(song.artist)) {
            query = query + " " + song.artist;
        }
        return query;
    }
}
