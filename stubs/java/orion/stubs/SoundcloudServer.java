/*
 * Replacement for the SoundCloud API, v1 (setting soundcloudApiUrl) and v2 (soundcloudApi2Url),
 * one class started once for each: serves the tracks of soundcloud.json, most played first. Every
 * call but the media needs a client_id (401 without one).
 * - GET /tracks.json?q=|genres=|tags=[&filter=downloadable][&limit=][&offset=]: the tracks whose
 *   title, artist, genre and tags hold every word of q, whose genre is one of genres, or that carry
 *   one of tags.
 * - GET /tracks/<id>[.json], GET /resolve.json?url=<soundcloud.com permalink or API track URL>:
 *   one track (404 when unknown); /tracks/<id>/stream and /tracks/<id>/download redirect to its
 *   audio file.
 * - GET /explore/categories: {"music": ["Popular+Music", the genres, URL-encoded], "audio": []};
 *   GET /explore/<category>?limit=&offset=: {"tracks": [...], "next_href"} of that genre (none
 *   for a category none of the tracks has), or all for "Popular Music".
 */
package orion.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Loads the tracks once and sorts them by playback_count, so every listing is most played first.
 * Each request passes the client_id check in serve, and every track it returns is built afresh by
 * publish.
 */
public class SoundcloudServer extends StubServer {

    private static final String POPULAR = "Popular Music";

    private final List<JsonObject> tracks = objects(loadCatalog("soundcloud.json").getAsJsonArray("tracks"));

    public SoundcloudServer(String settingKey) {
        super(settingKey);
        mostFirst(tracks, "playback_count");
    }

    @Override
    protected void serve(Call call) throws Exception {
        if (call.param("client_id").isEmpty()) {
            throw new Failure(401, "A client_id is needed");
        }
        String path = call.path.replaceAll("\\.json$", "");
        if (path.equals("/tracks")) {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject track : tracks) {
                if (wanted(track, call)) {
                    found.add(track);
                }
            }
            call.json(list(page(found, call.intParam("offset", 0), call.intParam("limit", 50))));
        } else if (path.startsWith("/tracks/")) {
            JsonObject track = find(call.segment(2));
            String action = call.segment(3);
            if (action.isEmpty()) {
                call.json(publish(track));
            } else if (action.equals("stream") || action.equals("download") && track.get("downloadable").getAsBoolean()) {
                // Unlike the public API, which streams the real recording, this redirects to
                // generated bytes, duration / 100 of them, not playable audio.
                call.redirect(mediaUrl("sc" + track.get("id"), (int) (track.get("duration").getAsLong() / 100), action + ".mp3"));
            } else {
                throw new Failure(404, "Not found: " + call.path);
            }
        } else if (path.equals("/resolve")) {
            call.json(publish(resolve(call.param("url"))));
        } else if (path.equals("/explore/categories")) {
            JsonObject categories = new JsonObject();
            JsonArray music = new JsonArray();
            for (String category : categories()) {
                music.add(new JsonPrimitive(URLEncoder.encode(category, "UTF-8")));
            }
            categories.add("music", music);
            categories.add("audio", new JsonArray());
            call.json(categories);
        } else if (path.startsWith("/explore/")) {
            explore(call, URLDecoder.decode(call.path.substring("/explore/".length()), "UTF-8"));
        } else {
            throw new Failure(404, "Not found: " + call.path);
        }
    }

    private static boolean wanted(JsonObject track, Call call) {
        if (call.param("filter").equals("downloadable") && !track.get("downloadable").getAsBoolean()) {
            return false;
        }
        String genres = call.param("genres").toLowerCase(Locale.US);
        String tags = call.param("tags").toLowerCase(Locale.US);
        boolean tagged = false;
        for (String tag : tags.split(",")) {
            tagged |= Arrays.asList(text(track, "tag_list").toLowerCase(Locale.US).split(" ")).contains(tag.trim());
        }
        return (call.param("q").isEmpty() || matches(text(track, "title") + " " + text(track, "artist") + " "
                + text(track, "genre") + " " + text(track, "tag_list"), call.param("q")))
                && (genres.isEmpty() || Arrays.asList(genres.split(",")).contains(text(track, "genre").toLowerCase(Locale.US)))
                && (tags.isEmpty() || tagged);
    }

    private JsonObject find(String id) throws Failure {
        JsonObject track = byKey(tracks, "id", id);
        if (track == null) {
            throw new Failure(404, "No track " + id);
        }
        return track;
    }

    private JsonObject resolve(String url) throws Failure {
        if (url.startsWith(getUrl() + "/tracks/")) {
            return find(url.substring(getUrl().length()).split("[/?]")[2]);
        }
        for (JsonObject track : tracks) {
            if (url.replaceFirst("^https?://", "").replaceAll("[/?#]*$", "").equals("soundcloud.com/" + text(track, "user") + "/" + slug(track))) {
                return track;
            }
        }
        throw new Failure(404, "Cannot resolve " + url);
    }

    private static String slug(JsonObject track) {
        return text(track, "title").toLowerCase(Locale.US).replaceAll("[^\\p{L}\\p{N}]+", "-").replaceAll("^-|-$", "");
    }

    private List<String> categories() {
        List<String> categories = new ArrayList<String>();
        for (JsonObject track : tracks) {
            if (!categories.contains(text(track, "genre"))) {
                categories.add(text(track, "genre"));
            }
        }
        Collections.sort(categories);
        categories.add(0, POPULAR);
        return categories;
    }

    private void explore(Call call, String category) throws Exception {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject track : tracks) {
            if (category.equals(POPULAR) || text(track, "genre").equals(category)) {
                found.add(track);
            }
        }
        int offset = call.intParam("offset", 0);
        int limit = call.intParam("limit", 10);
        JsonObject response = new JsonObject();
        response.add("tracks", list(page(found, offset, limit)));
        response.addProperty("genre", category);
        if (offset + limit < found.size()) {
            response.addProperty("next_href", getUrl() + "/explore/" + URLEncoder.encode(category, "UTF-8") + "?limit=" + limit
                    + "&offset=" + (offset + limit));
        }
        call.json(response);
    }

    private JsonArray list(List<JsonObject> found) {
        JsonArray list = new JsonArray();
        for (JsonObject track : found) {
            list.add(publish(track));
        }
        return list;
    }

    /**
     * A track as the API gives it.
     */
    private JsonObject publish(JsonObject source) {
        JsonObject track = withBase(source);
        String uri = getUrl() + "/tracks/" + track.get("id");
        track.addProperty("kind", "track");
        track.addProperty("streamable", true);
        // Real SoundCloud permalinks are chosen by the uploader; here the permalink is always made
        // from the title, and resolve matches only that form.
        track.addProperty("permalink", slug(source));
        track.addProperty("permalink_url", "https://soundcloud.com/" + track.remove("user").getAsString() + "/" + slug(source));
        JsonObject user = new JsonObject();
        user.addProperty("username", text(source, "artist"));
        user.addProperty("permalink", text(source, "user"));
        track.add("user", user);
        track.addProperty("uri", uri);
        track.addProperty("stream_url", uri + "/stream");
        if (track.get("downloadable").getAsBoolean()) {
            track.addProperty("download_url", uri + "/download");
        }
        // Unlike the real artwork URL, this names one of this server's plain one-colour squares.
        track.addProperty("artwork_url", getUrl() + "/image/sc" + track.get("id") + "-large.png");
        return track;
    }
}
