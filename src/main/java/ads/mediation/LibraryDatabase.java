/*
 * Static data access over one SquiDB DatabaseDao for three local stores: downloaded songs, user
 * playlists with their items, and recent search keywords. initialize must run before any other
 * call. List reads run a SelectQuery, copy each cursor row column by column into a model object,
 * and close the cursor in a finally block. Writes persist entities. The playlist methods keep the
 * playlist row's item count and cover images in step with item inserts and deletes, and deleting a
 * playlist also deletes its items.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import orion.app.entity.DownloadEntity;
import orion.app.entity.EntityCopier;
import orion.app.entity.KeywordHistoryEntity;
import orion.app.entity.PlaylistEntity;
import orion.app.entity.PlaylistItemEntity;
import orion.lib.services.playlist.model.PlaylistEntry;
import orion.lib.services.song.model.SongEntry;

/**
 * All members are static, and the database handle is the only state.
 */
public class LibraryDatabase
{
    /**
     * Shared by every accessor below. Created once by initialize and reused for the life of the
     * process.
     */
    private static com.yahoo.squidb.data.DatabaseDao database = null;

    /**
     * Only the first call creates the DAO. Later calls are ignored, even when they pass a
     * different Context.
     */
    public static void initialize(Context context)
    {
        if (database == null) {
            database = new com.yahoo.squidb.data.DatabaseDao(new AppDatabase(context));
        }
    }

    /**
     * Every read and write goes through here, so any call made before initialize throws rather
     * than running against a missing database.
     */
    private static com.yahoo.squidb.data.DatabaseDao getDatabase()
    {
        if (database == null) {
            throw new NullPointerException("initialize() must be called in the Application class");
        }
        return database;
    }

    /**
     * Upsert keyed by song id. When no row matches, a new entity is filled instead, so persist
     * inserts rather than updates. Returns the result of persist.
     */
    public static boolean saveDownload(DownloadEntity entry)
    {
        // Merge into the stored row for this song, if any
        DownloadEntity temp = findDownload(entry.getSongId());
        if (temp == null) {
            temp = new DownloadEntity();
        }
        EntityCopier.copy(temp, entry);
        return getDatabase().persist(temp);
    }

    /**
     * Returns the single row fetched for this song id, or null when none matches.
     */
    public static DownloadEntity findDownload(String songId)
    {
        SelectQuery query = SelectQuery.select();
        query = query.where(DownloadEntity.songIdProperty.eq(songId));
        return getDatabase().fetchByQuery(DownloadEntity.class, query);
    }

    /**
     * Returns the number of rows removed, which is 0 when no download has this song id.
     */
    public static int deleteDownload(String songId)
    {
        return getDatabase().deleteWhere(DownloadEntity.class, DownloadEntity.songIdProperty.eq(songId));
    }

    /**
     * Returns every download, newest first. Each column is copied by hand, so a column added to
     * DownloadEntity needs a matching read here or it comes back unset.
     */
    public static ArrayList<DownloadEntity> getAllDownloads()
    {
        ArrayList<DownloadEntity> downloads = new ArrayList<DownloadEntity>();
        SelectQuery query = SelectQuery.select();
        // Orders by the column named "createdAt", given as a string rather than as a property.
        query.orderBy(new OrderClause[] {OrderClause.desc("createdAt")});
        com.yahoo.squidb.data.SquidCursor cursor = getDatabase().query(DownloadEntity.class, query);
        // The finally block closes the cursor even when a cast below throws.
        try
        {
            while (cursor.moveToNext()) {
                DownloadEntity entry = new DownloadEntity();

                Object value = cursor.get(DownloadEntity.songIdProperty);
                entry.setSongId((String)value);
                value = cursor.get(DownloadEntity.titleProperty);
                entry.setTitle((String)value);
                value = cursor.get(DownloadEntity.thumbnailProperty);
                entry.setThumbnail((String)value);
                value = cursor.get(DownloadEntity.rootObjectIdProperty);
                entry.setRootObjectId((String)value);
                value = cursor.get(DownloadEntity.rootObjectTypeProperty);
                entry.setRootObjectType((String)value);
                value = cursor.get(DownloadEntity.userIdProperty);
                entry.setUserId((String)value);
                value = cursor.get(DownloadEntity.groupIdProperty);
                entry.setGroupId((String)value);
                value = cursor.get(DownloadEntity.albumIdProperty);
                entry.setAlbumId((String)value);
                value = cursor.get(DownloadEntity.albumTitleProperty);
                entry.setAlbumTitle((String)value);
                value = cursor.get(DownloadEntity.orderIndexProperty);
                // Each cast must match the stored column type. orderIndex, fileSize and the
                // timestamps are read as Long, and durations and counts as Integer. A mismatched
                // cast throws ClassCastException.
                entry.setOrderIndex((Long)value);
                value = cursor.get(DownloadEntity.durationProperty);
                entry.setDuration((Integer)value);
                value = cursor.get(DownloadEntity.lyricProperty);
                entry.setLyric((String)value);
                value = cursor.get(DownloadEntity.gotLyricProperty);
                entry.setGotLyric((Boolean)value);
                value = cursor.get(DownloadEntity.beatUrlProperty);
                entry.setBeatUrl((String)value);
                value = cursor.get(DownloadEntity.gotBeatProperty);
                entry.setGotBeat((Boolean) value);

                value = cursor.get(DownloadEntity.enabledYoutubeProperty);
                entry.setEnabledYoutube((Boolean)value);
                value = cursor.get(DownloadEntity.youtubeIdProperty);
                entry.setYoutubeId((String) value);
                value = cursor.get(DownloadEntity.enabledSoundCloudProperty);
                entry.setEnabledSoundCloud((Boolean)value);
                value = cursor.get(DownloadEntity.soundCloudIdProperty);
                entry.setSoundCloudId((String)value);

                value = cursor.get(DownloadEntity.streamUrlProperty);
                entry.setStreamUrl((String) value);
                value = cursor.get(DownloadEntity.music128UrlProperty);
                entry.setMusic128Url((String) value);
                value = cursor.get(DownloadEntity.music320UrlProperty);
                entry.setMusic320Url((String) value);
                value = cursor.get(DownloadEntity.musicLosslessUrlProperty);
                entry.setMusicLosslessUrl((String) value);

                value = cursor.get(DownloadEntity.downloadPathProperty);
                entry.setDownloadPath((String) value);
                value = cursor.get(DownloadEntity.filePathProperty);
                entry.setFilePath((String) value);
                value = cursor.get(DownloadEntity.artistNameProperty);
                entry.setArtistName((String) value);
                value = cursor.get(DownloadEntity.updatedDateStringProperty);
                entry.setUpdatedDateString((String) value);

                value = cursor.get(DownloadEntity.likeCountProperty);
                entry.setLikeCount((Integer) value);
                value = cursor.get(DownloadEntity.commentCountProperty);
                entry.setCommentCount((Integer) value);
                value = cursor.get(DownloadEntity.viewsCountProperty);
                entry.setViewsCount((Integer) value);
                value = cursor.get(DownloadEntity.isLikedProperty);
                entry.setIsLiked((Boolean) value);
                value = cursor.get(DownloadEntity.ogImageUrlProperty);
                entry.setOgImageUrl((String) value);
                value = cursor.get(DownloadEntity.externalLinkEnabledProperty);
                entry.setExternalLinkEnabled((Boolean) value);
                value = cursor.get(DownloadEntity.externalLinkProperty);
                entry.setExternalLink((String) value);

                value = cursor.get(DownloadEntity.percentCompletedProperty);
                entry.setPercentCompleted((Integer) value);
                value = cursor.get(DownloadEntity.isCompletedProperty);
                entry.setIsCompleted((Boolean) value);
                value = cursor.get(DownloadEntity.isErrorProperty);
                entry.setIsError((Boolean) value);
                value = cursor.get(DownloadEntity.errorMsgProperty);
                entry.setErrorMsg((String) value);
                value = cursor.get(DownloadEntity.fileSizeProperty);
                entry.setFileSize((Long) value);

                value = cursor.get(DownloadEntity.createdAtProperty);
                entry.setCreatedAt((Long) value);
                value = cursor.get(DownloadEntity.updatedAtProperty);
                entry.setUpdatedAt((Long) value);

                downloads.add(entry);
            }
        } finally {
            cursor.close();
        }
        return downloads;
    }

    /**
     * Returns every playlist sorted by title, A to Z, as PlaylistEntry models rather than
     * entities. localId comes from the row id.
     */
    public static List<PlaylistEntry> getAllPlaylists()
    {
        List<PlaylistEntry> playlists = new ArrayList<PlaylistEntry>();

        SelectQuery query = SelectQuery.select();
        query.orderBy(new OrderClause[] {OrderClause.asc(PlaylistEntity.titleProperty)});
        com.yahoo.squidb.data.SquidCursor cursor = getDatabase().query(PlaylistEntity.class, query);
        try
        {
            while (cursor.moveToNext()) {
                PlaylistEntry entry = new PlaylistEntry();

                Object value = cursor.get(PlaylistEntity.idProperty);
                entry.localId = ((Long) value).longValue();
                value = cursor.get(PlaylistEntity.titleProperty);
                entry.title = ((String) value);
                value = cursor.get(PlaylistEntity.thumbnailPathProperty);
                entry.thumbnailPath = ((String) value);
                value = cursor.get(PlaylistEntity.thumbnailUrlProperty);
                entry.thumbnailUrl = ((String) value);
                value = cursor.get(PlaylistEntity.numberOfItemsProperty);
                entry.numberOfItems = ((Integer) value);

                value = cursor.get(DownloadEntity.createdAtProperty);
                // The stored value is epoch milliseconds, as written by createPlaylist through
                // Date.getTime. Unboxing it into a primitive long throws NullPointerException if
                // the column is null.
                long temp = (Long) value;
                entry.createdAt = new Date(temp);
                value = cursor.get(DownloadEntity.updatedAtProperty);
                temp = (Long) value;
                entry.updatedAt = new Date(temp);

                playlists.add(entry);
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /**
     * Creates an empty playlist with zero items, empty thumbnail fields, and both timestamps set
     * to now. Titles are not checked for duplicates, so several rows can share one title. Returns
     * the result of persist.
     */
    public static boolean createPlaylist(String title)
    {
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setTitle(title);
        playlist.setNumberOfItems(Integer.valueOf(0));
        playlist.setThumbnailPath("");
        playlist.setThumbnailUrl("");
        playlist.setCreatedAt(Long.valueOf(new Date().getTime()));
        playlist.setUpdatedAt(Long.valueOf(new Date().getTime()));
        return getDatabase().persist(playlist);
    }

    /**
     * A null playlist returns 0. Items are deleted only when the playlist row itself was deleted,
     * so an unknown id leaves all items alone. The return value counts playlist rows, not items.
     */
    public static int deletePlaylist(PlaylistEntry playlist)
    {
        int result = 0;
        if (playlist == null) {
            return result;
        }
        long playlistId = playlist.localId;
        result = getDatabase().deleteWhere(PlaylistEntity.class, PlaylistEntity.idProperty.eq(Long.valueOf(playlist.localId)));
        if (result > 0) {
            getDatabase().deleteWhere(PlaylistItemEntity.class, PlaylistItemEntity.playlistIdProperty.eq(Long.valueOf(playlistId)));
        }
        return result;
    }

    /**
     * Looks the row up by localId and changes only its title; updatedAt is left as it was. Returns
     * false when no row matches, otherwise the result of persist.
     */
    public static boolean renamePlaylist(PlaylistEntry playlist, String newName)
    {
        SelectQuery query = SelectQuery.select();
        query = query.where(PlaylistEntity.idProperty.eq(Long.valueOf(playlist.localId)));
        PlaylistEntity entity = getDatabase().fetchByQuery(PlaylistEntity.class, query);
        if (entity != null) {
            entity.setTitle(newName);
            return getDatabase().persist(entity);
        }
        return false;
    }

    /**
     * Exact title match. When several playlists share the title, the newest by createdAt is
     * returned. Returns null when none match.
     */
    public static PlaylistEntry findPlaylist(String title)
    {
        PlaylistEntry playlist = null;

        SelectQuery query = SelectQuery.select();
        query = query.where(PlaylistEntity.titleProperty.eq((Object) title));
        query.orderBy(new OrderClause[] { OrderClause.desc("createdAt") });
        com.yahoo.squidb.data.SquidCursor cursor = getDatabase().query(PlaylistEntity.class, query);
        try
        {
            // The if reads only the first row, which is the newest because of the ordering above.
            if (cursor.moveToNext()) {
                playlist = new PlaylistEntry();

                Object value = cursor.get(PlaylistEntity.idProperty);
                playlist.localId = ((Long) value).longValue();
                value = cursor.get(PlaylistEntity.titleProperty);
                playlist.title = ((String) value);
                value = cursor.get(PlaylistEntity.thumbnailPathProperty);
                playlist.thumbnailPath = ((String) value);
                value = cursor.get(PlaylistEntity.thumbnailUrlProperty);
                playlist.thumbnailUrl = ((String) value);
                value = cursor.get(PlaylistEntity.numberOfItemsProperty);
                playlist.numberOfItems = ((Integer) value);

                value = cursor.get(DownloadEntity.createdAtProperty);
                long temp = (Long) value;
                playlist.createdAt = new Date(temp);
                value = cursor.get(DownloadEntity.updatedAtProperty);
                temp = (Long) value;
                playlist.updatedAt = new Date(temp);
            }
        } finally {
            cursor.close();
        }
        return playlist;
    }

    /**
     * Returns one playlist's items in descending orderIndex. addSongToPlaylist sets orderIndex to
     * the insertion time in milliseconds, so an item added at 2000 is listed before one added at
     * 1000, and the latest additions come first.
     */
    public static List<SongEntry> getPlaylistSongs(PlaylistEntry entry)
    {
        List<SongEntry> songs = new ArrayList<SongEntry>();

        SelectQuery query = SelectQuery.select();
        query = query.where(PlaylistItemEntity.playlistIdProperty.eq(Long.valueOf(entry.localId)));
        query.orderBy(new OrderClause[] { OrderClause.desc(PlaylistItemEntity.orderIndexProperty) });
        com.yahoo.squidb.data.SquidCursor cursor = getDatabase().query(PlaylistItemEntity.class, query);
        try
        {
            while (cursor.moveToNext()) {
                SongEntry song = new SongEntry();

                Object value = cursor.get(PlaylistItemEntity.idProperty);
                // localId is the item row's own id. removeSongFromPlaylist deletes by this value.
                song.localId = ((Long) value);
                value = cursor.get(PlaylistItemEntity.orderIndexProperty);
                song.orderIndex = ((Long) value);
                value = cursor.get(PlaylistItemEntity.titleProperty);
                song.title = ((String)value);
                value = cursor.get(PlaylistItemEntity.durationProperty);
                song.duration = ((Integer) value);
                value = cursor.get(PlaylistItemEntity.streamUrlProperty);
                song.streamUrl = ((String)value);
                value = cursor.get(PlaylistItemEntity.filePathProperty);
                song.filePath = ((String)value);
                value = cursor.get(PlaylistItemEntity.thumbnailProperty);
                song.thumbnail = ((String)value);
                value = cursor.get(PlaylistItemEntity.thumbnailOgUrlProperty);
                song.thumbnailOgUrl = ((String)value);
                value = cursor.get(PlaylistItemEntity.artistNameProperty);
                song.artist = ((String)value);
                value = cursor.get(PlaylistItemEntity.youtubeIdProperty);
                song.youtubeId = ((String)value);
                value = cursor.get(PlaylistItemEntity.soundCloudIdProperty);
                song.soundCloudId = ((String)value);
                value = cursor.get(PlaylistItemEntity.playlistIdProperty);
                song.playlistId = ((Long)value);
                value = cursor.get(PlaylistItemEntity.msAlbumIdProperty);
                song.msAlbumId = ((Long)value);
                value = cursor.get(PlaylistItemEntity.msArtistIdProperty);
                song.msArtistId = ((Long)value);
                value = cursor.get(PlaylistItemEntity.msSongIdProperty);
                song.msSongId = ((Long)value);

                value = cursor.get(PlaylistItemEntity.createdAtProperty);
                long temp = (Long) value;
                song.createdAt = new Date(temp);
                value = cursor.get(PlaylistItemEntity.updatedAtProperty);
                temp = (Long) value;
                song.updatedAt = new Date(temp);

                songs.add(song);
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /**
     * Returns false when the playlist row is missing or when no item row has song.localId. The
     * delete matches on the item id alone, not on the playlist id. The playlist's cover images are
     * not changed.
     */
    public static boolean removeSongFromPlaylist(PlaylistEntry entry, SongEntry song)
    {
        SelectQuery query = SelectQuery.select();
        query = query.where(PlaylistEntity.idProperty.eq(Long.valueOf(entry.localId)));
        PlaylistEntity playlist = getDatabase().fetchByQuery(PlaylistEntity.class, query);
        if (playlist == null) {
            return false;
        }
        int temp = getDatabase().deleteWhere(PlaylistItemEntity.class, PlaylistItemEntity.idProperty.eq(Long.valueOf(song.localId)));
        if (temp > 0)
        {
            int numberOfItems = playlist.getNumberOfItems();
            // The count is decremented only while it is above zero, so it never goes negative: 3
            // becomes 2, and 0 stays 0.
            if (numberOfItems > 0) {
                playlist.setNumberOfItems(Integer.valueOf(numberOfItems - 1));
            }
            // The result of this persist is ignored; once an item was deleted, the method returns
            // true.
            getDatabase().persist(playlist);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Copies the song's fields into a new item linked to the playlist by playlistId. Only after a
     * successful insert is the playlist row updated. The return value reflects the item insert,
     * not that update.
     */
    public static boolean addSongToPlaylist(PlaylistEntry entry, SongEntry song)
    {
        PlaylistItemEntity item = new PlaylistItemEntity();
        // The current time becomes the sort key, so later additions sort first in
        // getPlaylistSongs.
        item.setOrderIndex(Long.valueOf(new Date().getTime()));
        item.setTitle(song.title);
        item.setDuration(Integer.valueOf(song.duration));
        item.setStreamUrl(song.streamUrl);
        item.setFilePath(song.filePath);
        item.setThumbnail(song.thumbnail);
        item.setThumbnailOgUrl(song.thumbnailOgUrl);
        item.setArtistName(song.artist);
        item.setYoutubeId(song.youtubeId);
        item.setSoundCloudId(song.soundCloudId);
        item.setMsAlbumId(song.msAlbumId);
        item.setMsArtistId(song.msArtistId);
        item.setMsSongId(song.msSongId);
        item.setPlaylistId(Long.valueOf(entry.localId));
        item.setCreatedAt(Long.valueOf(new Date().getTime()));
        item.setUpdatedAt(Long.valueOf(new Date().getTime()));
        boolean result = getDatabase().persist(item);
        if (result)
        {
            // The new song's images become the playlist cover and the item count grows by one
            SelectQuery query = SelectQuery.select();
            query = query.where(PlaylistEntity.idProperty.eq(Long.valueOf(entry.localId)));
            PlaylistEntity playlist = getDatabase().fetchByQuery(PlaylistEntity.class, query);

            // Each added song replaces the playlist's cover, so the cover always shows the most
            // recently added song.
            playlist.setThumbnailUrl(song.thumbnailOgUrl);
            playlist.setThumbnailPath(song.thumbnail);
            // The count grows by one, for example from 4 to 5.
            playlist.setNumberOfItems(Integer.valueOf(playlist.getNumberOfItems().intValue() + 1));
            getDatabase().persist(playlist);
        }
        return result;
    }

    /**
     * Returns at most 10 keywords, newest first. Only the title and createdAt are filled in.
     */
    public static List<KeywordHistoryEntity> getSearchHistory()
    {
        List<KeywordHistoryEntity> results = new ArrayList<KeywordHistoryEntity>();

        SelectQuery query = SelectQuery.select();
        query.orderBy(new OrderClause[] { OrderClause.desc(KeywordHistoryEntity.createdAtProperty) });
        query.limit(10);
        com.yahoo.squidb.data.SquidCursor cursor = getDatabase().query(KeywordHistoryEntity.class, query);
        try
        {
            while (cursor.moveToNext()) {
                KeywordHistoryEntity entry = new KeywordHistoryEntity();
                Object value = cursor.get(KeywordHistoryEntity.titleProperty);
                entry.setTitle((String)value);
                entry.setCreatedAt((Long)cursor.get(DownloadEntity.createdAtProperty));
                results.add(entry);
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    /**
     * A null or empty keyword is rejected with false. Any existing rows with the same title are
     * deleted first, so a keyword is stored once and moves to the top with the new time. Saving
     * "rock" twice leaves one row holding the later timestamp.
     */
    public static boolean saveSearchKeyword(String keyword)
    {
        if (!TextUtils.isEmpty(keyword)) {
            deleteSearchKeyword(keyword);
            KeywordHistoryEntity entry = new KeywordHistoryEntity();
            entry.setTitle(keyword);
            entry.setCreatedAt(Long.valueOf(new Date().getTime()));
            return getDatabase().persist(entry);
        }
        return false;
    }

    /**
     * Deletes every keyword row. It returns true whether or not the delete succeeded; a failure
     * shows only in the log.
     */
    public static boolean clearSearchHistory()
    {
        try {
            DeleteQuery query = DeleteQuery.from(KeywordHistoryEntity.table);
            getDatabase().delete(query);
        } catch (Exception e) {
            AppLog.error("Cannot clear search history:" + e.getMessage());
        }
        return true;
    }


    /**
     * Removes every row whose title exactly equals the keyword. Like clearSearchHistory, it
     * returns true in every case and only logs errors.
     */
    public static boolean deleteSearchKeyword(String keword)
    {
        try {
            QueryCondition criterion = KeywordHistoryEntity.titleProperty.eq((Object) keword);
            getDatabase().deleteWhere(KeywordHistoryEntity.class, criterion);
        } catch (Exception e) {
            AppLog.error("Cannot clear search history:" + e.getMessage());
        }
        return true;
    }
}
