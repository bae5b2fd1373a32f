package orion.app.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import ads.mediation.EventBus;
import ads.mediation.NowPlayingFragment;
import ads.mediation.OpenMusicPlayerEvent;
import orion.app.MainActivity;
import orion.lib.musicplayercore.AudioPlaybackService;
import orion.lib.musicplayercore.MusicPlayer;
import orion.lib.services.song.model.SongEntry;

/**
 * The main screen with its music panel, as the music player tests start it: the song lists post an
 * OpenMusicPlayerEvent, and Android starts the service the panel asks for. The backend and
 * SoundCloud settings point at a local server that records each request.
 */
public class PlayerHarness {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final ActivityController<MainActivity> main;
    public ServiceController<DraggableAudioPlaybackService> service;
    private final HttpServer server;
    private final String url;

    public PlayerHarness(boolean trustedUser) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("orion.baseUrl", url);
        System.setProperty("orion.soundcloudApiUrl", url);
        System.setProperty("orion.trustedUser", String.valueOf(trustedUser));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * A device song (a file in the music folder) or, with streamed true, a song streamed from a
     * URL, known to the media player with the given length.
     */
    public SongEntry song(int number, boolean streamed, int durationMillis) {
        SongEntry song = new SongEntry();
        song.id = String.valueOf(number);
        song.title = "Song " + number;
        song.artist = "Artist " + number;
        if (streamed) {
            song.streamUrl = url + "/stream/" + number + ".mp3";
        } else {
            song.filePath = "/storage/emulated/0/Music/song" + number + ".mp3";
            song.coverArtUrl = "content://media/external/audio/albumart/" + number;
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamed ? song.streamUrl : song.filePath),
                new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        return song;
    }

    public List<SongEntry> threeSongs() {
        return Arrays.asList(song(1, false, 201000), song(2, false, 202000), song(3, false, 203000));
    }

    /**
     * Posts the list as the device song screens do and lets the panel open; Android then starts
     * the service the panel asked for.
     */
    public AudioPlaybackService open(List<SongEntry> songs, int startIndex) {
        EventBus.getInstance().post(new OpenMusicPlayerEvent(main.get(), songs, startIndex, false, "Songs"));
        idle();
        Intent started = shadowOf(main.get()).getNextStartedService();
        if (started != null) {
            service = Robolectric.buildService(DraggableAudioPlaybackService.class, started).create()
                    .startCommand(0, 1);
            idle();
        }
        return service.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * A view of the music panel's player screen.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) fragment(main.get().getSupportFragmentManager(), NowPlayingFragment.class).getView().findViewById(id);
    }

    public void close() {
        if (service != null) {
            service.destroy();
        }
        main.pause().stop().destroy();
        server.stop(0);
        MusicPlayer.getInstance().setShuffle(false);
        System.clearProperty("orion.baseUrl");
        System.clearProperty("orion.soundcloudApiUrl");
        System.clearProperty("orion.trustedUser");
    }
}
