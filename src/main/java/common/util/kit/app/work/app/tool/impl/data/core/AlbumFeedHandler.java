package common.util.kit.app.work.app.tool.impl.data.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import orion.lib.services.album.AlbumEntry;

/**
 * Makes an AlbumEntry of each entry of the top albums feed; its id is the album's store id, which
 * ITunesService looks the tracks up by.
 */
public class AlbumFeedHandler extends FeedHandler {

    private final List<AlbumEntry> albums = new ArrayList<AlbumEntry>();

    @Override
    protected void onEntry(Map<String, String> values) {
        AlbumEntry album = new AlbumEntry();
        album.id = values.get("id");
        album.title = values.get("name");
        album.artistName = values.get("artist");
        album.trackCount = parseInt(values.get("itemCount"));
        album.artworkUrl = values.get("image");
        album.thumbnailUrl = values.get("smallImage");
        album.link = values.get("link");
        albums.add(album);
    }

    public List<AlbumEntry> getAlbums() {
        return albums;
    }
}
