/*
 * Replacement for the YouTube Data API v3 and YouTube's stream lookup (setting youtubeApiUrl):
 * serves the videos and playlists of youtube.json, most viewed first. The Data API calls need a
 * key (403 without one); page tokens are offsets; "part" picks the parts of a video.
 * - GET /youtube/v3/search?q=&type=video[&maxResults=][&pageToken=]: the videos whose title and
 *   channel hold every word of q.
 * - GET /youtube/v3/videos?id=<ids> (those videos, unknown ids left out) or
 *   ?chart=mostPopular[&regionCode=][&videoCategoryId=]: the most viewed videos shown in the region.
 * - GET /youtube/v3/playlistItems?playlistId=: the playlist's videos (404 when unknown).
 * - GET /get_video_info?video_id=: {"formats": [{"itag", "url", "height", "ext", "size", "audio",
 *   "adaptive"}]} for the formats up to the video's height, or {"hlsvp": <HLS list>} for a live
 *   video (404 when unknown); their URLs give small files of that size.
 */
package orion.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serve narrows the catalog for each endpoint, then list cuts out the page and builds items in the
 * Data API's shape, while videoInfo answers the stream lookup before any key check.
 */
public class YoutubeServer extends StubServer {

    /**
     * The formats YouTube gives: itag, extension, height (0: audio only), adaptive (video only).
     */
    private static final Object[][] FORMATS = {
            {18, "mp4", 360, false}, {22, "mp4", 720, false}, {43, "webm", 360, false},
            {134, "mp4", 360, true}, {136, "mp4", 720, true}, {137, "mp4", 1080, true}, {140, "m4a", 0, false}};

    private final JsonObject catalog = loadCatalog("youtube.json");
    private final List<JsonObject> videos = objects(catalog.getAsJsonArray("videos"));

    public YoutubeServer() {
        super("youtubeApiUrl");
        mostFirst(videos, "viewCount");
    }

    @Override
    protected void serve(Call call) throws Exception {
        if (call.path.equals("/get_video_info")) {
            videoInfo(call, find(call.param("video_id")));
            return;
        }
        if (call.param("key").isEmpty()) {
            throw new Failure(403, "The request is missing a valid API key.");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (call.path.equals("/youtube/v3/search")) {
            for (JsonObject video : videos) {
                if ((call.param("type").isEmpty() || call.param("type").contains("video"))
                        && matches(text(video, "title") + " " + text(video, "channelTitle"), call.param("q"))) {
                    found.add(video);
                }
            }
        } else if (call.path.equals("/youtube/v3/videos") && !call.param("id").isEmpty()) {
            for (String id : call.param("id").split(",")) {
                JsonObject video = byKey(videos, "id", id);
                if (video != null) {
                    found.add(video);
                }
            }
        } else if (call.path.equals("/youtube/v3/videos") && call.param("chart").equals("mostPopular")) {
            for (JsonObject video : videos) {
                String category = call.param("videoCategoryId");
                if (listed(video, "regions", call.param("regionCode")) && (category.isEmpty() || text(video, "categoryId").equals(category))) {
                    found.add(video);
                }
            }
        } else if (call.path.equals("/youtube/v3/playlistItems")) {
            JsonArray playlist = catalog.getAsJsonObject("playlists").getAsJsonArray(call.param("playlistId"));
            if (playlist == null) {
                throw new Failure(404, "The playlist identified with the request's playlistId parameter cannot be found.");
            }
            for (JsonElement id : playlist) {
                found.add(find(id.getAsString()));
            }
        } else {
            throw new Failure(404, "Not found: " + call.path);
        }
        list(call, found);
    }

    private JsonObject find(String id) throws Failure {
        JsonObject video = byKey(videos, "id", id);
        if (video == null) {
            throw new Failure(404, "No video " + id);
        }
        return video;
    }

    private void list(Call call, List<JsonObject> found) throws Exception {
        boolean search = call.path.endsWith("/search");
        boolean playlist = call.path.endsWith("/playlistItems");
        int offset = call.intParam("pageToken", 0);
        int max = call.intParam("maxResults", call.param("id").isEmpty() ? 5 : 50);
        String part = call.param("part");
        JsonArray items = new JsonArray();
        for (JsonObject video : page(found, offset, max)) {
            JsonObject item = new JsonObject();
            String id = text(video, "id");
            item.addProperty("kind", search ? "youtube#searchResult" : playlist ? "youtube#playlistItem" : "youtube#video");
            JsonObject videoId = new JsonObject();
            videoId.addProperty("kind", "youtube#video");
            videoId.addProperty("videoId", id);
            if (search) {
                item.add("id", videoId);
            } else {
                item.addProperty("id", playlist ? call.param("playlistId") + "." + id : id);
            }
            if (part.contains("snippet")) {
                JsonObject snippet = new JsonObject();
                for (String key : new String[]{"publishedAt", "title", "channelTitle", "categoryId"}) {
                    snippet.add(key, video.get(key));
                }
                // The description is always the video's own title here, unlike YouTube, which
                // returns the description the uploader wrote.
                snippet.addProperty("description", text(video, "title"));
                snippet.add("thumbnails", thumbnails(id));
                snippet.addProperty("liveBroadcastContent", video.has("live") ? "live" : "none");
                if (playlist) {
                    snippet.addProperty("playlistId", call.param("playlistId"));
                    snippet.addProperty("position", offset + items.size());
                    snippet.add("resourceId", videoId);
                }
                item.add("snippet", snippet);
            }
            if (part.contains("contentDetails")) {
                JsonObject details = new JsonObject();
                details.add(playlist ? "videoId" : "duration", playlist ? videoId.get("videoId") : video.get("duration"));
                item.add("contentDetails", details);
            }
            if (part.contains("statistics") && !search && !playlist) {
                JsonObject statistics = new JsonObject();
                statistics.addProperty("viewCount", text(video, "viewCount"));
                statistics.addProperty("likeCount", text(video, "likeCount"));
                item.add("statistics", statistics);
            }
            items.add(item);
        }
        JsonObject response = new JsonObject();
        response.addProperty("kind", search ? "youtube#searchListResponse" : playlist ? "youtube#playlistItemListResponse" : "youtube#videoListResponse");
        if (offset + max < found.size()) {
            response.addProperty("nextPageToken", String.valueOf(offset + max));
        }
        if (offset > 0) {
            response.addProperty("prevPageToken", String.valueOf(Math.max(offset - max, 0)));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", found.size());
        pageInfo.addProperty("resultsPerPage", max);
        response.add("pageInfo", pageInfo);
        response.add("items", items);
        call.json(response);
    }

    private JsonObject thumbnails(String id) {
        JsonObject thumbnails = new JsonObject();
        for (Object[] size : new Object[][]{{"default", 120, 90}, {"medium", 320, 180}, {"high", 480, 360}}) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", getUrl() + "/image/" + id + "-" + size[0] + ".png");
            thumbnail.addProperty("width", (Integer) size[1]);
            thumbnail.addProperty("height", (Integer) size[2]);
            thumbnails.add((String) size[0], thumbnail);
        }
        return thumbnails;
    }

    private void videoInfo(Call call, JsonObject video) throws Exception {
        String id = text(video, "id");
        int seconds = 0;
        Matcher time = Pattern.compile("([0-9]+)([HMS])").matcher(text(video, "duration"));
        while (time.find()) {
            seconds += Integer.parseInt(time.group(1)) * (time.group(2).equals("H") ? 3600 : time.group(2).equals("M") ? 60 : 1);
        }
        JsonObject info = new JsonObject();
        JsonArray formats = new JsonArray();
        if (video.has("live")) {
            info.addProperty("hlsvp", mediaUrl(id, 2048, "live.m3u8"));
        } else {
            for (Object[] format : FORMATS) {
                int height = (Integer) format[2];
                if (height <= video.get("height").getAsInt()) {
                    // Sizes are worked out from the duration, not taken from real encodes: for
                    // PT1M30S, 90 seconds give 90*720/8 = 8100 for itag 22 and 90*16 = 1440 for
                    // the audio-only itag 140.
                    int size = height == 0 ? seconds * 16 : seconds * height / 8;
                    JsonObject item = new JsonObject();
                    item.addProperty("itag", (Integer) format[0]);
                    item.addProperty("url", mediaUrl(id, size, format[0] + "." + format[1]));
                    item.addProperty("ext", (String) format[1]);
                    item.addProperty("height", height == 0 ? -1 : height);
                    item.addProperty("size", size);
                    item.addProperty("audio", height == 0);
                    item.addProperty("adaptive", (Boolean) format[3]);
                    formats.add(item);
                }
            }
        }
        info.add("formats", formats);
        call.json(info);
    }
}
