/*
 * Replacement for the iTunes Search API (settings itunesApiUrl) and the iTunes RSS feeds
 * (itunesRssUrl), one class started once for each: serves the catalog of itunes.json.
 * - GET /lookup?id=<ids>[&entity=song|album][&country=]: the items with those ids, each followed
 *   by its songs (an album's, entity=song) or albums (an artist's, entity=album); an id that is not
 *   a number answers 400.
 * - GET /search?term=&entity=musicArtist|album|song[&country=][&limit=]: the items whose names
 *   hold every word of the term.
 * - GET /<country>/rss/topalbums|topsongs/limit=<n>[/genre=<id>][/explicit=true]/xml: the Atom
 *   chart of the country's store (404 for a country without one), most popular first, explicit
 *   items only with explicit=true.
 * An item is sold in the stores its artist's "countries" lists (all when there is none); an album
 * of the catalog is joined to its artist and its songs to it (names, genre, artwork).
 */
package orion.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the catalog once in the constructor: artists, then albums that take fields from their
 * artist, then songs that take fields from their album, and last each song's trackCount, which
 * only holds once all songs are counted. The request handlers only read these lists and answer
 * with copies that have {base} filled in and the stub's own fields removed.
 */
public class ITunesServer extends StubServer {

    private final List<String> stores = new ArrayList<String>();
    private final List<JsonObject> artists = new ArrayList<JsonObject>();
    private final List<JsonObject> albums = new ArrayList<JsonObject>();
    private final List<JsonObject> songs = new ArrayList<JsonObject>();

    public ITunesServer(String settingKey) {
        super(settingKey);
        JsonObject data = loadCatalog("itunes.json");
        for (JsonElement store : data.getAsJsonArray("stores")) {
            stores.add(store.getAsString());
        }
        Map<Integer, JsonObject> artistsById = new HashMap<Integer, JsonObject>();
        for (JsonObject artist : objects(data.getAsJsonArray("artists"))) {
            artist.addProperty("wrapperType", "artist");
            artist.addProperty("artistType", "Artist");
            artist.addProperty("artistLinkUrl", "{base}/lookup?id=" + artist.get("artistId"));
            artistsById.put(artist.get("artistId").getAsInt(), artist);
            artists.add(artist);
        }
        Map<Integer, JsonObject> albumsById = new HashMap<Integer, JsonObject>();
        for (JsonObject album : objects(data.getAsJsonArray("albums"))) {
            JsonObject artist = artistsById.get(album.get("artistId").getAsInt());
            album.addProperty("wrapperType", "collection");
            copy(artist, album, "artistName", "primaryGenreName", "primaryGenreId", "countries", "artistLinkUrl");
            album.add("artistViewUrl", album.remove("artistLinkUrl"));
            album.addProperty("collectionViewUrl", "{base}/lookup?id=" + album.get("collectionId"));
            album.addProperty("collectionExplicitness", album.has("explicit") ? "explicit" : "notExplicit");
            // Unlike the public service, whose artwork URLs point to real cover art, these name
            // this server's plain one-colour squares.
            album.addProperty("artworkUrl60", "{base}/image/" + album.get("collectionId") + "-60.png");
            album.addProperty("artworkUrl100", "{base}/image/" + album.get("collectionId") + "-100.png");
            album.addProperty("trackCount", 0);
            albumsById.put(album.get("collectionId").getAsInt(), album);
            albums.add(album);
        }
        for (JsonObject song : objects(data.getAsJsonArray("songs"))) {
            JsonObject album = albumsById.get(song.get("collectionId").getAsInt());
            album.addProperty("trackCount", album.get("trackCount").getAsInt() + 1);
            song.addProperty("wrapperType", "track");
            song.addProperty("kind", "song");
            copy(album, song, "artistId", "artistName", "collectionName", "primaryGenreName", "primaryGenreId",
                    "countries", "explicit", "artistViewUrl", "collectionViewUrl", "releaseDate", "artworkUrl60", "artworkUrl100");
            song.addProperty("artworkUrl30", "{base}/image/" + song.get("collectionId") + "-30.png");
            song.addProperty("trackViewUrl", "{base}/lookup?id=" + song.get("trackId"));
            song.addProperty("trackExplicitness", song.has("explicit") ? "explicit" : "notExplicit");
            // Unlike a real preview clip, this URL gives 4096 generated bytes, not playable audio.
            song.addProperty("previewUrl", "{base}/media/" + song.get("trackId") + "/4096/preview.m4a");
            songs.add(song);
        }
        for (JsonObject song : songs) {
            song.add("trackCount", albumsById.get(song.get("collectionId").getAsInt()).get("trackCount"));
        }
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key) && !to.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    /**
     * Whether the store of the country (a code such as "us"; any store when empty) sells it.
     */
    private static boolean soldIn(JsonObject item, String country) {
        return listed(item, "countries", country);
    }

    /**
     * The items sold in the country, most popular first.
     */
    private static List<JsonObject> chart(List<JsonObject> items, String country) {
        List<JsonObject> chart = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            if (soldIn(item, country)) {
                chart.add(item);
            }
        }
        mostFirst(chart, "popularity");
        return chart;
    }

    @Override
    protected void serve(Call call) throws Exception {
        if (call.path.equals("/lookup")) {
            lookup(call);
        } else if (call.path.equals("/search")) {
            search(call);
        } else if (call.segment(2).equals("rss")) {
            feed(call);
        } else {
            throw new Failure(404, "Not found: " + call.path);
        }
    }

    private void lookup(Call call) throws Exception {
        String country = call.param("country");
        String entity = call.param("entity");
        List<JsonObject> results = new ArrayList<JsonObject>();
        for (String id : call.param("id").split(",")) {
            if (!id.matches("[0-9]+")) {
                throw new Failure(400, "Invalid value(s) for key(s): [id]");
            }
            JsonObject item = find(id);
            if (item == null || !soldIn(item, country)) {
                continue;
            }
            results.add(item);
            String wrapper = item.get("wrapperType").getAsString();
            String key = wrapper.equals("artist") ? "artistId" : wrapper.equals("collection") ? "collectionId" : null;
            List<JsonObject> children = entity.equals("song") ? songs : entity.equals("album") ? albums : null;
            for (int i = 0; key != null && children != null && i < children.size(); i++) {
                JsonObject child = children.get(i);
                if (text(child, key).equals(id) && soldIn(child, country)) {
                    results.add(child);
                }
            }
        }
        call.json(response(results));
    }

    private JsonObject find(String id) {
        JsonObject artist = byKey(artists, "artistId", id);
        JsonObject album = artist != null ? artist : byKey(albums, "collectionId", id);
        return album != null ? album : byKey(songs, "trackId", id);
    }

    private void search(Call call) throws Exception {
        String entity = call.param("entity");
        boolean artist = entity.equals("musicArtist");
        List<JsonObject> items = artist ? artists : entity.equals("album") ? albums : songs;
        List<JsonObject> results = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            String name = artist ? "" : text(item, entity.equals("album") ? "collectionName" : "trackName");
            if (soldIn(item, call.param("country")) && matches(name + " " + text(item, "artistName"), call.param("term"))) {
                results.add(item);
            }
        }
        // The public Search API caps limit at 200; this stub takes any limit, and a negative one
        // gives no results.
        call.json(response(page(results, 0, call.intParam("limit", 50))));
    }

    private JsonObject response(List<JsonObject> items) {
        JsonArray results = new JsonArray();
        for (JsonObject item : items) {
            JsonObject result = withBase(item);
            result.remove("popularity");
            result.remove("countries");
            result.remove("explicit");
            results.add(result);
        }
        JsonObject response = new JsonObject();
        response.addProperty("resultCount", results.size());
        response.add("results", results);
        return response;
    }

    private void feed(Call call) throws Exception {
        String country = call.segment(1).toLowerCase();
        boolean albumFeed = call.segment(3).equals("topalbums");
        if (!stores.contains(country) || !(albumFeed || call.segment(3).equals("topsongs"))) {
            throw new Failure(404, "No such feed: " + call.path);
        }
        Map<String, String> options = new HashMap<String, String>();
        String[] segments = call.path.split("/");
        for (int i = 4; i < segments.length; i++) {
            String[] option = segments[i].split("=", 2);
            options.put(option[0], option.length > 1 ? option[1] : "");
        }
        // The public RSS feeds also offer a json form; this stub answers 400 for anything but the
        // xml form.
        if (!options.containsKey("xml")) {
            throw new Failure(400, "Only the xml form is served");
        }
        String genre = options.get("genre");
        int limit = options.containsKey("limit") ? Integer.parseInt(options.get("limit")) : 10;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<feed xmlns:im=\"http://itunes.apple.com/rss\" xmlns=\"http://www.w3.org/2005/Atom\" xml:lang=\"en\">\n");
        xml.append("<id>").append(getUrl()).append(escape(call.path)).append("</id>\n<title>iTunes Store: Top ")
                .append(albumFeed ? "Albums" : "Songs").append("</title>\n");
        int count = 0;
        for (JsonObject item : chart(albumFeed ? albums : songs, country)) {
            if (count < limit && (genre == null || text(item, "primaryGenreId").equals(genre))
                    && (!item.has("explicit") || "true".equals(options.get("explicit")))) {
                count++;
                entry(xml, withBase(item), albumFeed);
            }
        }
        call.send("application/atom+xml; charset=utf-8", xml.append("</feed>\n").toString());
    }

    private void entry(StringBuilder xml, JsonObject item, boolean album) {
        String name = text(item, album ? "collectionName" : "trackName");
        String artwork = text(item, "artworkUrl100").replace("-100.png", "-");
        xml.append("<entry>\n<id im:id=\"").append(text(item, album ? "collectionId" : "trackId")).append("\">")
                .append(escape(text(item, album ? "collectionViewUrl" : "trackViewUrl"))).append("</id>\n")
                .append("<title>").append(escape(name + " - " + text(item, "artistName"))).append("</title>\n")
                .append("<im:name>").append(escape(name)).append("</im:name>\n")
                .append("<link rel=\"alternate\" type=\"text/html\" href=\"")
                .append(escape(text(item, album ? "collectionViewUrl" : "trackViewUrl"))).append("\"/>\n")
                .append("<category im:id=\"").append(text(item, "primaryGenreId")).append("\" term=\"")
                .append(escape(text(item, "primaryGenreName"))).append("\" label=\"")
                .append(escape(text(item, "primaryGenreName"))).append("\"/>\n")
                .append("<im:artist href=\"").append(escape(text(item, "artistViewUrl"))).append("\">")
                .append(escape(text(item, "artistName"))).append("</im:artist>\n");
        if (album) {
            xml.append("<im:itemCount>").append(text(item, "trackCount")).append("</im:itemCount>\n");
        } else {
            xml.append("<link title=\"Preview\" rel=\"enclosure\" type=\"audio/x-m4a\" href=\"")
                    .append(escape(text(item, "previewUrl"))).append("\"/>\n")
                    .append("<im:collection><im:name>").append(escape(text(item, "collectionName")))
                    .append("</im:name><link rel=\"alternate\" type=\"text/html\" href=\"")
                    .append(escape(text(item, "collectionViewUrl"))).append("\"/></im:collection>\n");
        }
        for (int height : new int[]{55, 60, 170}) {
            xml.append("<im:image height=\"").append(height).append("\">").append(escape(artwork + height + ".png"))
                    .append("</im:image>\n");
        }
        xml.append("<im:releaseDate>").append(text(item, "releaseDate")).append("</im:releaseDate>\n</entry>\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
