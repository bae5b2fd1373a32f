/*
 * Starts the replacement servers of the catalog services (iTunes API and RSS, SoundCloud v1 and
 * v2, YouTube) and points the app's settings at them (the Java system properties
 * "orion.<setting>", which AppSettings reads first). Tests start them on free ports; main() starts
 * them on the ports of the URLs in src/main/res/values/settings.xml (or the settings file given as
 * the first argument) and serves until stopped.
 */
package orion.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CatalogServers {

    private final List<StubServer> servers = Arrays.<StubServer>asList(new ITunesServer("itunesApiUrl"),
            new ITunesServer("itunesRssUrl"), new SoundcloudServer("soundcloudApiUrl"),
            new SoundcloudServer("soundcloudApi2Url"), new YoutubeServer());

    private CatalogServers() {
    }

    /**
     * Starts them all on free ports.
     */
    public static CatalogServers start() throws IOException {
        return start(Collections.<String, Integer>emptyMap());
    }

    /**
     * Starts them all, each on the port given for its setting (a free one when none is given).
     */
    public static CatalogServers start(Map<String, Integer> ports) throws IOException {
        CatalogServers catalog = new CatalogServers();
        for (StubServer server : catalog.servers) {
            Integer port = ports.get(server.getSettingKey());
            server.start(port != null ? port : 0);
            System.setProperty("orion." + server.getSettingKey(), server.getUrl());
        }
        return catalog;
    }

    /**
     * The base URL of the server for a setting, e.g. "youtubeApiUrl".
     */
    public String getUrl(String settingKey) {
        for (StubServer server : servers) {
            if (server.getSettingKey().equals(settingKey)) {
                return server.getUrl();
            }
        }
        return null;
    }

    /**
     * Stops them and takes the settings back.
     */
    public void stop() {
        for (StubServer server : servers) {
            server.stop();
            System.clearProperty("orion." + server.getSettingKey());
        }
    }

    public static void main(String[] args) throws IOException {
        String settings = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "src/main/res/values/settings.xml")),
                StandardCharsets.UTF_8);
        Map<String, Integer> ports = new HashMap<String, Integer>();
        Matcher url = Pattern.compile("<string name=\"settings_(\\w+)_url\">https?://[^:<]+:([0-9]+)").matcher(settings);
        while (url.find()) {
            StringBuilder key = new StringBuilder();
            for (String word : (url.group(1) + "_url").split("_")) {
                key.append(key.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
            }
            ports.put(key.toString(), Integer.parseInt(url.group(2)));
        }
        CatalogServers catalog = start(ports);
        for (StubServer server : catalog.servers) {
            System.out.println(server.getSettingKey() + " " + server.getUrl());
        }
    }
}
