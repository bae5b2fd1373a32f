package ads.mediation;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import orion.lib.services.album.AlbumEntry;
import orion.lib.services.artist.ArtistEntry;
import orion.lib.services.event.model.EventEntry;
import orion.lib.services.group.model.GroupEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.news.NewsEntry;
import orion.lib.services.photo.model.PhotoEntry;
import orion.lib.services.playlist.model.PlaylistEntry;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.timeline.model.PostEntry;
import orion.lib.services.user.model.UserEntry;

/**
 * Text search over one type of the backend's entries: GET search?type=..&q=..&skip=..&limit=..
 * plus the subclass' own scope parameter. Rows come back as the entry class of the type.
 */
public abstract class DataSource {
    private static final Map<String, Class<? extends BaseEntry>> TYPES = new HashMap<String, Class<? extends BaseEntry>>();

    static {
        TYPES.put("artist", ArtistEntry.class);
        TYPES.put("playlist", PlaylistEntry.class);
        TYPES.put("event", EventEntry.class);
        TYPES.put("artistevent", EventEntry.class);
        TYPES.put("musicvideo", MusicVideoEntry.class);
        TYPES.put("song", SongEntry.class);
        TYPES.put("album", AlbumEntry.class);
        TYPES.put("photo", PhotoEntry.class);
        TYPES.put("post", PostEntry.class);
        TYPES.put("news", NewsEntry.class);
        TYPES.put("group", GroupEntry.class);
        TYPES.put("user", UserEntry.class);
    }

    protected final ApiClient client;

    public DataSource(ApiClient client) {
        this.client = client;
    }

    /**
     * The entry class of a type name such as "Artist"; unknown names read as plain BaseEntry rows.
     */
    public static Class<? extends BaseEntry> entryClassOf(String type) {
        Class<? extends BaseEntry> cls = type != null ? TYPES.get(type.toLowerCase()) : null;
        return cls != null ? cls : BaseEntry.class;
    }

    /**
     * scope is the id the subclass sends beside the text; it may be null or empty.
     */
    public void search(String type, String query, int offset, int limit, String scope, ListCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("q", query);
        params.put("skip", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        if (!TextUtils.isEmpty(scope)) {
            params.put(getScopeParameter(), scope);
        }
        client.get("search", params, ServiceQuery.listReply(entryClassOf(type), callback));
    }

    protected abstract String getScopeParameter();
}
