/*
 * Covers downloads asked for by posting a DownloadEvent while DownloadsFragment is open inside
 * SongsRedirectFragment. The rows come from its DownloadAdapter, the files from AppSettings'
 * download directory, and the records from LibraryDatabase. setUp starts CatalogServers and
 * empties the stored downloads. tearDown unregisters the listener, closes the screens through
 * DeviceLibraryTest.closeAll, destroys MainActivity and stops the servers. download() opens both
 * screens, posts the event, optionally picks a video quality, and waits on the main looper until
 * the first row finishes or fails. Tapping a row then posts a player event, which the listener
 * records.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import orion.app.MainActivity;
import orion.app.R;
import orion.app.entity.DownloadEntity;
import orion.app.testing.MainLooper;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.song.model.SongEntry;
import orion.stubs.CatalogServers;

/**
 * Downloads asked for with a DownloadEvent, over the catalog servers, while the drawer's
 * downloads screen is open over the main screen (which hears the event too).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {

    /**
     * Started fresh in each setUp; getUrl gives the address of a named service.
     */
    private CatalogServers servers;
    /**
     * Only set by download(); tests that never call it leave it null.
     */
    private ActivityController<MainActivity> main;
    /**
     * Refreshed by each open() call; rows() and status() read it.
     */
    private DownloadsFragment downloads;
    /**
     * Player and download count events, in arrival order.
     */
    private final List<Object> posted = new ArrayList<Object>();
    /**
     * Registered in setUp and unregistered in tearDown; it also hears DownloadCountEvent, which
     * the removal test waits on.
     */
    private final Object listener = new Object() {
        @Subscribe
        public void onMusic(OpenMusicPlayerEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void onVideo(OpenVideoPlayerEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void onCount(DownloadCountEvent event) {
            posted.add(event);
        }
    };

    @Before
    public void setUp() throws Exception {
        servers = CatalogServers.start();
        EventBus.getInstance().register(listener);
        // The database outlives each test's application (LibraryDatabase keeps the first one).
        for (DownloadEntity entity : LibraryDatabase.getAllDownloads()) {
            // Downloads are removed by song id, so each test starts with no stored rows.
            LibraryDatabase.deleteDownload(entity.getSongId());
        }
    }

    /** Opens the downloads screen as the drawer does: SongsRedirectFragment shows the list. */
    private void open() {
        // Opened through DeviceLibraryTest.open, so closeAll in tearDown destroys this screen too.
        Fragment host = DeviceLibraryTest.open(SongsRedirectFragment.class).getSupportFragmentManager().findFragmentById(R.id.container);
        downloads = (DownloadsFragment) host.getChildFragmentManager().findFragmentById(R.id.ContainerFragment_Content);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(listener);
        DeviceLibraryTest.closeAll();
        if (main != null) {
            main.pause().stop().destroy();
        }
        servers.stop();
    }

    private DownloadAdapter rows() {
        return (DownloadAdapter) downloads.dataSource;
    }

    private String status(int index) {
        ListView list = (ListView) downloads.getView().findViewById(R.id.ListViewFragment_ListView);
        // The adapter's first row is not a download, so data index 0 is list position 1; the text
        // read is Subtitle3, such as "Completed".
        View view = rows().getView(index + 1, null, list);
        return ((TextView) view.findViewById(R.id.ListItem_Subtitle3)).getText().toString();
    }

    /** Posts the event as the menus do and waits until the new row has finished or failed. */
    private DownloadEntity download(DownloadEvent event, int pick) throws Exception {
        open();
        // MainActivity is built after the downloads screen, so both are open when the event is
        // posted.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getInstance().post(event);
        if (pick >= 0) {
            // For a video the quality dialog comes after a looper pass, and the wait ends when the
            // newest dialog is a MaterialDialog.
            MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            ListView qualities = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
            // Each quality once: MP4 720p and 360p, WebM 360p.
            assertEquals(3, qualities.getCount());
            // The click passes the row's view at index pick as both position and id.
            qualities.performItemClick(qualities.getAdapter().getView(pick, null, qualities), pick, pick);
        }
        // Waits until at least one row exists and row 0 is either completed or marked as an error.
        MainLooper.idleUntil(() -> rows().getDataCount() > 0 && (rows().getItem(0).getIsCompleted() || rows().getItem(0).getIsError()));
        // One download ran: the main screen's helper left it to the open downloads screen.
        assertEquals(0, shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        // The newest row, which sits at data index 0.
        return rows().getItem(0);
    }

    /** Taps the row, as a person plays a download. */
    private Object play() {
        ((ListView) downloads.getView().findViewById(R.id.ListViewFragment_ListView)).performItemClick(null, 1, 0);
        // List position 1 is the first download, and the tap's event is the last one posted.
        return posted.get(posted.size() - 1);
    }

    @Test
    public void songFoundOnSoundcloudEndsInTheDownloadFolderAndPlays() throws Exception {
        // The song has no id; the expected file name takes the title with its space turned into an
        // underscore, plus .mp3.
        SongEntry song = new SongEntry();
        song.title = "Harbour Lights";
        song.artist = "The Paper Lanterns";
        DownloadEntity entity = download(new DownloadEvent(song), -1);

        File file = new File(entity.getFilePath());
        assertEquals(new File(AppSettings.getInstance().getDownloadDir(), "Harbour_Lights.mp3"), file);
        assertTrue(file.length() > 0);
        assertEquals("Completed", status(0));
        // The stored record agrees with the row.
        assertTrue(LibraryDatabase.findDownload(entity.getSongId()).getIsCompleted());
        assertEquals(file.getPath(), ((SongEntry) ((OpenMusicPlayerEvent) play()).songs.get(0)).filePath);
    }

    @Test
    public void songTitledWithASlashAndAnAbbreviationEndsInTheDownloadFolderAsMp3() throws Exception {
        SongEntry song = new SongEntry();
        song.id = "401004";
        song.soundCloudId = "401004";
        song.title = "Live/St. Ann";
        DownloadEntity entity = download(new DownloadEvent(song), -1);
        // "Live/St. Ann" is expected as "Live_St__Ann.mp3": the slash, the dot and the space each
        // become an underscore.
        assertEquals(new File(AppSettings.getInstance().getDownloadDir(), "Live_St__Ann.mp3"), new File(entity.getFilePath()));
        assertTrue(play() instanceof OpenMusicPlayerEvent);
    }

    @Test
    public void systemDownloadOfATitleWithSlashesStaysInTheDownloadsFolder() {
        // The helper needs an activity before it can enqueue.
        DownloadHelper.INSTANCE.setActivity(Robolectric.setupActivity(SimpleFragmentActivity.class));
        DownloadHelper.INSTANCE.enqueueSystemDownload("http://127.0.0.1/a.mp3", "../AC/DC");
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri destination = shadowOf(shadowOf(manager).getRequest(0)).getDestination();
        // "../AC/DC" is expected as ".._AC_DC" directly inside the public Downloads folder: the
        // slashes are replaced and the dots kept.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".._AC_DC"), new File(destination.getPath()));
    }

    @Test
    public void pickingAQualityAlreadyDownloadedListsNothingNew() throws Exception {
        MusicVideoEntry video = new MusicVideoEntry();
        video.youtubeId = "pLnTrnHrb01";
        video.title = "Harbour Lights";
        SongEntry saved = new SongEntry();
        // The stored id is the video id, then "720p", then ".mp4", which matches the height and
        // extension given to the format below.
        saved.id = "pLnTrnHrb01720p.mp4";
        LibraryDatabase.saveDownload(EntityConverter.toDownloadFromSong(saved));
        YoutubeStreamInfo info = new YoutubeStreamInfo();
        info.height = 720;
        info.extension = "mp4";
        DownloadEvent event = new DownloadEvent(video);
        event.format = new YoutubeFormat("http://127.0.0.1/v.mp4", info);
        open();
        // Queued directly, without the event bus or the quality dialog.
        downloads.queueVideoDownload(event);
        ShadowLooper.idleMainLooper();
        // Still one row and one stored download; the quality already downloaded adds nothing.
        assertEquals(1, rows().getDataCount());
        assertEquals(1, LibraryDatabase.getAllDownloads().size());
    }

    @Test
    public void videoInThePickedQualityEndsInTheDownloadFolderPlaysAndIsDeleted() throws Exception {
        MusicVideoEntry video = new MusicVideoEntry();
        video.youtubeId = "pLnTrnHrb01";
        video.title = "Harbour Lights (Official Video)";
        video.isYoutube = true;
        // Tallest first: 720p, no video-only stream (1080p) before it.
        DownloadEntity entity = download(new DownloadEvent(video), 0);

        File file = new File(entity.getFilePath());
        assertEquals(new File(AppSettings.getInstance().getDownloadDir(), "Harbour_Lights__Official_Video_.mp4"), file);
        // Reads the servers' format list and compares the size of the format with itag 22 with the
        // length of the saved file.
        JSONArray formats = new JSONObject(YoutubeFormatTask.readUrl(servers.getUrl("youtubeApiUrl")
                + "/get_video_info?video_id=pLnTrnHrb01")).getJSONArray("formats");
        for (int i = 0; i < formats.length(); i++) {
            if (formats.getJSONObject(i).getInt("itag") == 22) {
                assertEquals(formats.getJSONObject(i).getLong("size"), file.length());
            }
        }
        assertEquals("Completed", status(0));
        assertEquals(file.getPath(), ((OpenVideoPlayerEvent) play()).videos.get(0).localPath);

        // The row's menu (a divider row after each item): Add to playlist hands the file to the
        // local playlists' picker.
        downloads.onItemButtonClick(entity, 1);
        // With a divider after each item, position 2 is the second item, Add to playlist.
        DeviceLibraryTest.pickInSheet(2);
        Intent picker = shadowOf(downloads.getActivity()).getNextStartedActivity();
        assertEquals(AddToPlaylistFragment.class, picker.getSerializableExtra("frmtClzz"));
        // The picker gets AddToPlaylistFragment in "frmtClzz" and a SongEntry pointing at the
        // downloaded file.
        assertEquals(file.getPath(), ((SongEntry) picker.getParcelableExtra("baseEntry")).filePath);

        // The row's menu: Delete, then confirm.
        downloads.onItemButtonClick(entity, 1);
        // Delete is the first item, and the second pick confirms it.
        DeviceLibraryTest.pickInSheet(0);
        DeviceLibraryTest.pickInSheet(0);
        assertEquals(0, rows().getDataCount());
        // The record is gone under the video's id.
        assertNull(LibraryDatabase.findDownload("pLnTrnHrb01"));
    }

    @Test
    public void reopenedListShowsTheNewestDownloadFirst() throws Exception {
        for (String title : new String[] {"Older", "Newer"}) {
            SongEntry song = new SongEntry();
            song.id = title;
            song.title = title;
            LibraryDatabase.saveDownload(EntityConverter.toDownloadFromSong(song));
            // The pause keeps the two saves apart in time, which the newest-first order depends
            // on.
            Thread.sleep(5);
        }
        // The list is only opened after both records exist, so it loads them from the database.
        open();
        assertEquals("Newer", rows().getItem(0).getTitle());
        assertEquals("Older", rows().getItem(1).getTitle());
    }

    @Test
    public void removingAnUnfinishedDownloadCancelsItAndLeavesNoFile() throws Exception {
        CountDownLatch removed = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", exchange -> {
            // The headers promise 2000 bytes, but only 1000 are sent. The handler then blocks on
            // the latch for up to 60 s before sending the rest, so the download stays unfinished
            // while the test removes it.
            exchange.sendResponseHeaders(200, 2000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            try {
                // Once the client has gone, the await or the write may throw; the handler swallows
                // it and closes the exchange.
                removed.await(60, TimeUnit.SECONDS);
                out.write(new byte[1000]);
            } catch (Exception e) {
                // the download went away
            }
            exchange.close();
        });
        server.start();
        try {
            MusicVideoEntry video = new MusicVideoEntry();
            video.id = "direct";
            video.title = "Direct";
            // A video with a direct url and no youtubeId.
            video.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
            open();
            EventBus.getInstance().post(new DownloadEvent(video));
            // Waits until some progress is reported, meaning the first 1000 bytes arrived.
            MainLooper.idleUntil(() -> rows().getDataCount() > 0 && rows().getItem(0).getPercentCompleted() > 0);
            assertEquals("Downloading", status(0));

            // The row's menu offers Remove while it downloads.
            downloads.onItemButtonClick(rows().getItem(0), 1);
            // While downloading, Remove is the first item and needs no confirmation pick.
            DeviceLibraryTest.pickInSheet(0);
            // Lets the server thread finish instead of waiting out its 60 s.
            removed.countDown();
            // Waits until the last event posted is a DownloadCountEvent with a count of zero.
            MainLooper.idleUntil(() -> posted.get(posted.size() - 1) instanceof DownloadCountEvent
                    && ((DownloadCountEvent) posted.get(posted.size() - 1)).count == 0);
        } finally {
            // The server is stopped even when a wait or assertion fails.
            server.stop(0);
        }
        assertEquals(0, rows().getDataCount());
        assertNull(LibraryDatabase.findDownload("direct"));
        // No partial file is left in the download directory.
        assertEquals(0, new File(AppSettings.getInstance().getDownloadDir()).list().length);
    }

    @Test
    public void songTheServerCannotFindShowsTheError() throws Exception {
        SongEntry song = new SongEntry();
        // An id the catalog servers are expected not to find.
        song.id = "409999";
        song.soundCloudId = "409999";
        song.title = "Lost Track";
        DownloadEntity entity = download(new DownloadEvent(song), -1);
        assertTrue(entity.getIsError());
        // The status line shows the entity's own error message.
        assertEquals(entity.getErrorMsg(), status(0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Download_CouldNotFindVideoUrlToDownload),
                ShadowToast.getTextOfLatestToast());
    }
}
