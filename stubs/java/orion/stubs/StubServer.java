/*
 * Base of the replacement servers for the catalog services (iTunes, SoundCloud, YouTube): a small
 * HTTP server on 127.0.0.1 (com.sun.net.httpserver) that serves from a catalog it ships, a JSON
 * file beside its class. URLs in the catalog and in the answers are made on the server's own base
 * URL (the text "{base}"), and every server also serves the images (/image/<name>.png, a plain
 * square of one colour) and the media files (/media/..., small files of the given size) they name.
 */
package orion.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public abstract class StubServer implements HttpHandler {

    private final String settingKey;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param settingKey the app's setting that holds this server's base URL, e.g. "itunesApiUrl"
     */
    protected StubServer(String settingKey) {
        this.settingKey = settingKey;
    }

    public String getSettingKey() {
        return settingKey;
    }

    /**
     * Starts listening on 127.0.0.1; port 0 takes a free one.
     */
    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * The base URL, without a trailing slash, e.g. "http://127.0.0.1:18101".
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Answers one request; throws Failure for an error answer.
     */
    protected abstract void serve(Call call) throws Exception;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            if (call.path.startsWith("/image/")) {
                call.send(200, "image/png", image(call.path));
            } else if (call.path.startsWith("/media/")) {
                call.send(200, mediaType(call.path), media(call.path, Integer.parseInt(call.segment(3))));
            } else {
                serve(call);
            }
        } catch (Failure e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorMessage", e.getMessage());
            call.send(e.status, "application/json", error.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            call.send(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    /**
     * The URL of a media file of the given size: /media/<name>/<size>/<file>.
     */
    protected String mediaUrl(String name, int size, String file) {
        return getUrl() + "/media/" + name + "/" + size + "/" + file;
    }

    private static String mediaType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        return ext.equals("m3u8") ? "application/vnd.apple.mpegurl" : ext.equals("mp3") ? "audio/mpeg" : ext.equals("m4a") ? "audio/mp4" : ext.equals("ts") ? "video/mp2t" : "video/" + ext;
    }

    /**
     * A media file's bytes, the same for the same name: size bytes, or an HLS list of its
     * segments for "live.m3u8".
     */
    private byte[] media(String path, int size) throws IOException {
        if (path.endsWith("/live.m3u8")) {
            String dir = path.substring(0, path.lastIndexOf('/') + 1);
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 3; i++) {
                list.append("#EXTINF:10.0,\n").append(getUrl()).append(dir).append(i).append(".ts\n");
            }
            return list.toString().getBytes("UTF-8");
        }
        byte[] bytes = new byte[size];
        int seed = path.hashCode();
        for (int i = 0; i < size; i++) {
            seed = seed * 1103515245 + 12345;
            bytes[i] = (byte) (seed >>> 16);
        }
        return bytes;
    }

    /**
     * A 64 x 64 PNG of one colour, taken from the image's name.
     */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Reads the catalog file beside the server's class.
     */
    protected JsonObject loadCatalog(String name) {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }

    /**
     * The objects of a catalog array.
     */
    protected static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement item : array) {
            list.add(item.getAsJsonObject());
        }
        return list;
    }

    /**
     * A copy of an object whose string values have "{base}" replaced by this server's URL.
     */
    protected JsonObject withBase(JsonObject source) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                copy.addProperty(entry.getKey(), value.getAsString().replace("{base}", getUrl()));
            } else {
                copy.add(entry.getKey(), value);
            }
        }
        return copy;
    }

    /**
     * A string value of an object, or "" when it is missing.
     */
    protected static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Sorts the items by the number under key, largest first.
     */
    protected static void mostFirst(List<JsonObject> items, final String key) {
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
            }
        });
    }

    /**
     * The first item whose key holds the value, or null.
     */
    protected static JsonObject byKey(List<JsonObject> items, String key, String value) {
        for (JsonObject item : items) {
            if (text(item, key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Whether the item's list under key holds the code, case aside (true for any item when the
     * code is empty, and for an item without the list).
     */
    protected static boolean listed(JsonObject item, String key, String code) {
        if (code.isEmpty() || !item.has(key)) {
            return true;
        }
        for (JsonElement listedCode : item.getAsJsonArray(key)) {
            if (listedCode.getAsString().equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether every word of the query is a word of the text (case and punctuation aside).
     */
    protected static boolean matches(String text, String query) {
        List<String> words = words(text);
        List<String> wanted = words(query);
        return !wanted.isEmpty() && words.containsAll(wanted);
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * The items from offset on, at most limit of them.
     */
    protected static <T> List<T> page(List<T> items, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), items.size());
        return items.subList(from, Math.min(items.size(), from + Math.max(limit, 0)));
    }

    /**
     * An error answer with its HTTP status.
     */
    public static class Failure extends Exception {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * One request: its path, its decoded query parameters, and the answer.
     */
    protected static class Call {
        private final HttpExchange exchange;
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    if (!params.containsKey(key)) {
                        params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        }

        /**
         * A query parameter, or "" when it is missing.
         */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) throws Failure {
            String value = param(name);
            try {
                return value.isEmpty() ? fallback : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new Failure(400, "Invalid value for " + name + ": " + value);
            }
        }

        /**
         * The index-th segment of the path (1 is the first), or "" when there are fewer.
         */
        public String segment(int index) {
            String[] segments = path.split("/");
            return index < segments.length ? segments[index] : "";
        }

        public void json(JsonElement body) throws IOException {
            send(200, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
        }

        void send(int status, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
            if (!head && body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        }

        public void redirect(String location) throws IOException {
            exchange.getResponseHeaders().set("Location", location);
            send(302, "text/plain", new byte[0]);
        }

        public void send(String type, String body) throws IOException {
            send(200, type, body.getBytes("UTF-8"));
        }
    }
}
