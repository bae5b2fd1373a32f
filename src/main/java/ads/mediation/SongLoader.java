/*
 * Turns MediaStore rows into the app's entry objects. load picks a query by MediaType and id, then
 * either returns songs or folds all songs into albums or artists; loadMedia returns the device's
 * videos. Both hand a Loader to run, which executes it in an AsyncTask through AsyncRunner and
 * delivers the list, or the exception it threw, to the listener in onPostExecute. The listener's
 * item type is not checked, so it must match what the chosen branch builds. Deletes run
 * synchronously on the caller's thread through the ContentResolver.
 */
package ads.mediation;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import orion.lib.services.album.AlbumEntry;
import orion.lib.services.artist.ArtistEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.song.model.SongEntry;

/**
 * Reads the device's songs and videos from the MediaStore, off the main thread, and hands the
 * result to the listener on the main thread. Also deletes a song or a video from the MediaStore.
 */
public class SongLoader {
    /**
     * A cover URI is this base with the album id appended, e.g. "/7" added for album 7.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * querySongs reads the cursor by position, so this order fixes the meaning of indexes 0 to 7.
     */
    private static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA
    };

    /**
     * queryVideos reads these by position: id, title, duration, then data path.
     */
    private static final String[] VIDEO_COLUMNS = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATA
    };

    /**
     * Loads from the device. Song: all songs. Genre, Album, Artist with an id (the MediaStore id of
     * the genre, album or artist): the songs in it. Album, Artist with id 0: the albums or artists
     * of the device's songs (AlbumEntry or ArtistEntry items). entry is the genre, album or artist
     * itself, or 0.
     */
    public static <T> void load(final Context context, final MediaType type, final Object id, final Object entry,
                                final MediaLoadListener<T> callback) {
        run(callback, new Loader() {
            @Override
            public List<?> load() {
                // A non-numeric or null id becomes 0, which selects the listing branches below.
                long mediaId = toId(id);
                // A Genre with id 0, like any type not handled below, falls through to the
                // all-songs query at the end.
                if (type == MediaType.Genre && mediaId != 0) {
                    return querySongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", mediaId),
                            null, null);
                }
                if (type == MediaType.Album) {
                    // Example: Album with id "12" returns the SongEntry rows whose ALBUM_ID is 12,
                    // while Album with 0 returns AlbumEntry items built from every song.
                    return mediaId != 0 ? querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Audio.Media.ALBUM_ID + " = ?", String.valueOf(mediaId))
                            : toAlbums(querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null));
                }
                if (type == MediaType.Artist) {
                    return mediaId != 0 ? querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Audio.Media.ARTIST_ID + " = ?", String.valueOf(mediaId))
                            : toArtists(querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null));
                }
                return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
            }
        });
    }

    /**
     * Loads the songs of a device album or artist and opens the music player on them, from the
     * first song; sourceName names them in the player.
     */
    public static void playSongsOf(final Context context, MediaType type, String id, final String sourceName) {
        load(context, type, id, 0, new MediaLoadListener<SongEntry>() {
            @Override
            public void onSuccess(List<SongEntry> songs) {
                // Playback starts at index 0; an empty or null result opens nothing.
                if (!CollectionUtils.isEmpty(songs)) {
                    EventBus.getInstance().post(new OpenMusicPlayerEvent(context, songs, 0, false, sourceName));
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged, and the player is not opened.
                AppLog.error("Cannot load the songs: " + e.getMessage());
            }
        });
    }

    /**
     * Loads the device's videos (MusicVideo), as MusicVideoEntry items.
     */
    public static <T> void loadMedia(final Context context, MediaType type, Object id, Object entry,
                                     final MediaLoadListener<T> callback) {
        run(callback, new Loader() {
            @Override
            public List<?> load() {
                return queryVideos(context);
            }
        });
    }

    /**
     * Deletes the song from the MediaStore; returns the count of deleted rows.
     */
    public static int deleteSong(Context context, long mediaId) {
        return delete(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId));
    }

    /**
     * Deletes the video from the MediaStore; returns the count of deleted rows.
     */
    public static int deleteMedia(Context context, long mediaId) {
        return delete(context, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId));
    }

    private static int delete(Context context, Uri uri) {
        try {
            // Returns the provider's row count. Any exception is logged and reported as 0, the
            // same value as when no row matched.
            return context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            AppLog.error("Cannot delete " + uri + ": " + e.getMessage());
            return 0;
        }
    }

    private interface Loader {
        List<?> load();
    }

    private static <T> void run(final MediaLoadListener<T> callback, final Loader loader) {
        AsyncRunner.execute(new AsyncTask<Void, Void, List<?>>() {
            // Written on the worker thread and read in onPostExecute. AsyncTask runs onPostExecute
            // after doInBackground returns, so the value written there is visible.
            private Exception error;

            @Override
            protected List<?> doInBackground(Void... params) {
                try {
                    return loader.load();
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(List<?> result) {
                // With no callback the query still runs, but its result is dropped.
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onError(error);
                } else {
                    // Unchecked cast: a listener whose type does not match the branch's items
                    // fails only when it reads them.
                    callback.onSuccess((List<T>) result);
                }
            }
        });
    }

    private static long toId(Object id) {
        // Example: Long 5 or the String "5" give 5, while "abc" or null give 0.
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        try {
            return id == null ? 0 : Long.parseLong(id.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Music only (not ringtones or notifications), by title.
     */
    static List<SongEntry> querySongs(Context context, Uri uri, String selection, String arg) {
        List<SongEntry> songs = new ArrayList<SongEntry>();
        // Example: selection "album_id = ?" gives "is_music != 0 AND album_id = ?". Only one
        // placeholder can be bound, from arg.
        String where = MediaStore.Audio.Media.IS_MUSIC + " != 0" + (selection != null ? " AND " + selection : "");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, SONG_COLUMNS, where, arg != null ? new String[]{arg} : null,
                MediaStore.Audio.Media.TITLE + " ASC");
        // The provider may return null, which yields an empty list instead of an error.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                SongEntry song = new SongEntry();
                // The MediaStore id is kept both as the string id and as msSongId.
                long songId = cursor.getLong(0);
                song.id = String.valueOf(songId);
                song.msSongId = songId;
                song.title = cursor.getString(1);
                song.artist = cursor.getString(2);
                song.msArtistId = cursor.getLong(3);
                song.albumName = cursor.getString(4);
                song.msAlbumId = cursor.getLong(5);
                // The MediaStore gives milliseconds.
                song.duration = (int) (cursor.getLong(6) / 1000);
                song.filePath = cursor.getString(7);
                // The art URI is built from the album id whether or not art exists for that album.
                song.coverArtUrl = ContentUris.withAppendedId(ALBUM_ART_URI, song.msAlbumId).toString();
                songs.add(song);
            }
        } finally {
            // Closed in finally, so a failed read still releases the cursor while the exception
            // reaches run as an error.
            cursor.close();
        }
        return songs;
    }

    /**
     * One album per MediaStore album id, by album title, with its count of songs.
     */
    static List<AlbumEntry> toAlbums(List<SongEntry> songs) {
        // Keyed by album id in first-seen order. The first song of each album supplies its title,
        // artist and artwork.
        Map<Long, AlbumEntry> albums = new LinkedHashMap<Long, AlbumEntry>();
        for (SongEntry song : songs) {
            AlbumEntry album = albums.get(song.msAlbumId);
            if (album == null) {
                album = new AlbumEntry();
                album.id = String.valueOf(song.msAlbumId);
                album.title = song.albumName;
                album.artistName = song.artist;
                album.artworkUrl = song.coverArtUrl;
                albums.put(song.msAlbumId, album);
            }
            // Example: songs on albums 3, 3 and 5 give two albums, with counts 2 and 1.
            album.trackCount++;
        }
        List<AlbumEntry> result = new ArrayList<AlbumEntry>(albums.values());
        Collections.sort(result, new Comparator<AlbumEntry>() {
            @Override
            public int compare(AlbumEntry a, AlbumEntry b) {
                // String.valueOf turns a null title into "null" so the sort does not throw; the
                // comparison ignores case.
                return String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
            }
        });
        return result;
    }

    /**
     * One artist per MediaStore artist id, by name, with its counts of songs and albums.
     */
    static List<ArtistEntry> toArtists(List<SongEntry> songs) {
        Map<Long, ArtistEntry> artists = new LinkedHashMap<Long, ArtistEntry>();
        // Tracks the album ids seen for each artist, so each album counts once per artist.
        Map<Long, List<Long>> albumIds = new LinkedHashMap<Long, List<Long>>();
        for (SongEntry song : songs) {
            ArtistEntry artist = artists.get(song.msArtistId);
            if (artist == null) {
                artist = new ArtistEntry();
                artist.id = String.valueOf(song.msArtistId);
                artist.title = song.artist;
                // The first song's cover serves as the artist's picture.
                artist.imageUrl = song.coverArtUrl;
                artists.put(song.msArtistId, artist);
                albumIds.put(song.msArtistId, new ArrayList<Long>());
            }
            artist.songCount++;
            List<Long> albums = albumIds.get(song.msArtistId);
            if (!albums.contains(song.msAlbumId)) {
                albums.add(song.msAlbumId);
                // Example: an artist with songs on albums 3, 3 and 4 ends with songCount 3 and
                // albumCount 2.
                artist.albumCount++;
            }
        }
        List<ArtistEntry> result = new ArrayList<ArtistEntry>(artists.values());
        Collections.sort(result, new Comparator<ArtistEntry>() {
            @Override
            public int compare(ArtistEntry a, ArtistEntry b) {
                return String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
            }
        });
        return result;
    }

    /**
     * Lists all device videos by title, with no music filter; a null cursor gives an empty list.
     */
    static List<MusicVideoEntry> queryVideos(Context context) {
        List<MusicVideoEntry> videos = new ArrayList<MusicVideoEntry>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS,
                null, null, MediaStore.Video.Media.TITLE + " ASC");
        if (cursor == null) {
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                MusicVideoEntry video = new MusicVideoEntry();
                video.localId = cursor.getLong(0);
                video.id = String.valueOf(video.localId);
                video.title = cursor.getString(1);
                // Converts milliseconds to whole seconds, as for songs.
                video.duration = (int) (cursor.getLong(2) / 1000);
                video.localPath = cursor.getString(3);
                videos.add(video);
            }
        } finally {
            cursor.close();
        }
        return videos;
    }
}
