/*
 * Builds a SongEntry from each feed entry's value map as onEntry receives it, and keeps the
 * entries in feed order. getSongs returns that same list, not a copy.
 */
package common.util.kit.app.work.app.tool.impl.data.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import orion.lib.services.song.model.SongEntry;

/**
 * Makes a SongEntry of each entry of the top songs feed.
 */
public class SongFeedHandler extends FeedHandler {

    private final List<SongEntry> songs = new ArrayList<SongEntry>();

    @Override
    protected void onEntry(Map<String, String> values) {
        // A key missing from the map leaves its field null. Nothing here checks that id or name is
        // present.
        SongEntry song = new SongEntry();
        song.id = values.get("id");
        song.title = values.get("name");
        song.artist = values.get("artist");
        song.albumName = values.get("collection");
        song.artworkUrl = values.get("image");
        song.link = values.get("link");
        songs.add(song);
    }

    public List<SongEntry> getSongs() {
        return songs;
    }
}
