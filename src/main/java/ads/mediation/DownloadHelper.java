/*
 * Turns download requests for songs and music videos into Android DownloadManager downloads,
 * resolving the real URL first where needed. handleDownloadRequest picks the route. Songs go
 * through SoundCloud resolution, or a SoundCloud search when no permalink is known. YouTube videos
 * go through a title search when no id is known, then a format lookup and a quality dialog. Other
 * videos with a download path are queued directly. Each route that finds a URL ends in
 * enqueueSystemDownload, which needs activity set. startDownload is a separate route through
 * DownloadController that reports progress to callback.
 */
package ads.mediation;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import orion.app.R;
import orion.app.entity.DownloadEntity;
import orion.lib.services.itunes.ITunesServiceCallback;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.soundcloud.SoundcloudService;
import orion.lib.services.youtube.ResultCallback;
import orion.lib.services.youtube.YoutubeService;

public class DownloadHelper {
    /**
     * Read from AppSettings once, when INSTANCE is built.
     */
    public String downloadDir;
    /**
     * Serves as the context for DownloadManager, the format task and the quality dialog, so it
     * must be set before any of them run; handleDownloadRequest also dismisses its dialogs when it
     * is set.
     */
    public Activity activity;
    /**
     * Receives startDownload events, and handleDownloadRequest checks it to decide which requests
     * to leave alone. Each event reads it when it fires, so clearing it during a download drops
     * the remaining events.
     */
    public DownloadCallback callback;

    private DownloadHelper() {
        downloadDir = AppSettings.getInstance().getDownloadDir();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first string of each method is the songId passed to startDownload, so one listener
     * can tell several downloads apart.
     */
    public interface DownloadCallback {
        void onProgress(String songId, int fileSize, int percent);

        void onFinished(String songId, File file);

        void onError(String songId, String message);
    }

    /**
     * The constructor is private, so every caller shares this instance's activity and callback
     * fields.
     */
    public static final DownloadHelper INSTANCE = new DownloadHelper();

    /**
     * Relays DownloadController's listener events to callback with songId added; nothing is
     * relayed while callback is null.
     */
    public void startDownload(Context context, String songId, String url, String fileName, String folder) {
        DownloadController.getInstance(context).download(url, fileName, folder, new DownloadListener() {
            @Override
            public void onProgress(int fileSize, int percent) {
                if (callback != null) {
                    callback.onProgress(songId, fileSize, percent);
                }
            }

            @Override
            public void onFinished(File file) {
                if (callback != null) {
                    callback.onFinished(songId, file);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(songId, message);
                }
            }
        });
    }

    public void cancelDownload(Context context, String url) {
        DownloadController.getInstance(context).cancel(url);
    }

    public void handleDownloadRequest(DownloadEvent downloadRequest) {
        MusicVideoEntry video = downloadRequest.video;
        // Example: with callback set, a YouTube video with an empty youtubeId fails the first test
        // and goes to downloadMusicVideo, which searches for it by title; a song in the same case
        // is left to the downloads screen.
        if (callback != null && (downloadRequest.song != null || video != null && (!video.isYoutube || !TextUtils.isEmpty(video.youtubeId)))) {
            // The open downloads screen (it set callback) downloads it into the download folder
            // and lists it; only a YouTube video still to be found by its title is left to this one.
        } else if (downloadRequest.song != null) {
            downloadSong(downloadRequest.song);
        } else if (downloadRequest.video != null) {
            downloadMusicVideo(downloadRequest);
        }
        // Open dialogs are dismissed on every request, including those left to the downloads
        // screen.
        if (activity != null) {
            UiHelper.dismissDialogs(activity);
        }
    }

    /**
     * A failed resolution does not stop the download: the task's fallbackUrl replaces streamUrl.
     * Either value is written into songEntry.downloadUrl before the entity is converted.
     */
    private void resolveAndDownload(String streamUrl, final SongEntry songEntry) {
        AsyncRunner.execute(new SoundcloudResolveTask(streamUrl, new TaskCallback<SoundcloudResolveTask>() {
            @Override
            public void onSuccess(SoundcloudResolveTask task) {
                songEntry.downloadUrl = task.streamUrl;
                downloadSongEntity(songEntry);
            }

            @Override
            public void onFailure(SoundcloudResolveTask task) {
                songEntry.downloadUrl = task.fallbackUrl;
                downloadSongEntity(songEntry);
            }
        }), new Void[0]);
    }

    /**
     * A known permalink is resolved directly; without one, the track is first looked up on
     * SoundCloud.
     */
    public void downloadSong(SongEntry songEntry) {
        String permalinkUrl = songEntry.getPermalink();
        if (permalinkUrl != null) {
            resolveAndDownload(permalinkUrl, songEntry);
        } else {
            searchAndDownloadSong(songEntry);
        }
    }

    /**
     * The search text is the title, followed by a space and the artist when an artist is present.
     */
    private void searchAndDownloadSong(final SongEntry songEntry) {
        String title = songEntry.title;
        if (!TextUtils.isEmpty(songEntry.artist)) {
            title = title + " " + songEntry.artist;
        }
        SoundcloudService.singleton.getTrackListByQuery(10, 0, "all", title, AppSettings.getInstance().getSoundCloudApiKey(), new ITunesServiceCallback<SongEntry>() {
            @Override
            public void loadedItems(List<SongEntry> list) {
                if (!CollectionUtils.isEmpty(list)) {
                    // Only the first result is used, and it replaces the requested entry, so the
                    // queued download carries the found track's data. A result without a
                    // permalink, an empty list or a failure ends the request with nothing logged.
                    SongEntry songEntry = list.get(0);
                    String permalinkUrl = songEntry.getPermalink();
                    if (permalinkUrl != null) {
                        resolveAndDownload(permalinkUrl, songEntry);
                    }
                }
            }

            @Override
            public void onFailed(Throwable th) {
            }
        });
    }

    /**
     * The converted entity's download path serves as the URL.
     */
    private void downloadSongEntity(SongEntry songEntry) {
        DownloadEntity downloadFile = EntityConverter.toDownloadFromSong(songEntry);
        queueDownload(downloadFile, downloadFile.getDownloadPath());
    }

    /**
     * There are four cases. A YouTube id with a chosen format downloads that format at once. A
     * YouTube id without a format opens the quality dialog after a format lookup. A YouTube video
     * without an id is first searched by title. Any other video is queued from its download path,
     * unless a download with its song id already exists. A non-YouTube video without a download
     * path does nothing.
     */
    public void downloadMusicVideo(DownloadEvent downloadRequest) {
        final MusicVideoEntry musicVideoEntry = downloadRequest.video;
        DownloadEntity fromVideo = EntityConverter.toDownloadFromVideo(musicVideoEntry);
        if (!TextUtils.isEmpty(fromVideo.getYoutubeId())) {
            if (downloadRequest.format != null) {
                final YoutubeFormat youtubeFormat = downloadRequest.format;
                // The format is part of the id, so each quality of a video counts as a separate
                // download: song id "abc" at 720 and mp4 gives "abc720p.mp4".
                String songId = fromVideo.getSongId() + youtubeFormat.getStreamInfo().getHeight() + "p." + youtubeFormat.getStreamInfo().getExtension();
                if (LibraryDatabase.findDownload(songId) == null) {
                    fromVideo.setSongId(songId);
                    fromVideo.setTitle(fromVideo.getTitle() + "_" + youtubeFormat.getStreamInfo().getHeight() + "p." + youtubeFormat.getStreamInfo().getExtension());
                    AppLog.log("File size: " + youtubeFormat.getStreamInfo().fileSize);
                    fromVideo.setFileSize(Long.valueOf(youtubeFormat.getStreamInfo().fileSize));
                    fromVideo.setDownloadPath(youtubeFormat.getUrl());
                    // This path calls enqueueSystemDownload directly rather than queueDownload, so
                    // no Download activity is logged here.
                    enqueueSystemDownload(youtubeFormat.getUrl(), buildFileName(youtubeFormat, musicVideoEntry.title));
                } else {
                    AppLog.log("Already exited a song in queue:[id:" + songId + "] - [title:" + musicVideoEntry.title + "]");
                }
            } else {
                fetchVideoFormats(musicVideoEntry, fromVideo);
            }
        } else if (musicVideoEntry.isYoutube) {
            resolveYoutubeLink(musicVideoEntry, fromVideo);
        } else if (!TextUtils.isEmpty(fromVideo.getDownloadPath())) {
            if (LibraryDatabase.findDownload(fromVideo.getSongId()) != null) {
                AppLog.log("Already exited a song in queue:[id:" + musicVideoEntry.id + "] - [title:" + musicVideoEntry.title + "]");
            } else if (!TextUtils.isEmpty(fromVideo.getDownloadPath())) {
                queueDownload(fromVideo, fromVideo.getDownloadPath());
            } else {
                AppLog.log("There is no url to download for video with title :" + musicVideoEntry.title);
            }
        }
    }

    private void resolveYoutubeLink(final MusicVideoEntry musicVideoEntry, final DownloadEntity downloadEntity) {
        // Takes the first search result's videoId, stores it on the entry and continues with the
        // format lookup as if the id had been known. No results, or an error, end with only a log
        // line.
        YoutubeService.INSTANCE.searchVideos(musicVideoEntry.title, null, new ResultCallback<YoutubeLinkItem>() {
            @Override
            public void onResult(List<YoutubeLinkItem> list, String str) {
                if (CollectionUtils.isEmpty(list)) {
                    AppLog.log("YouTube link: NOT FOUND");
                    return;
                }
                musicVideoEntry.youtubeId = list.get(0).videoId;
                fetchVideoFormats(musicVideoEntry, downloadEntity);
            }

            @Override
            public void onError(Throwable th) {
                AppLog.log("YouTube link: NOT FOUND");
            }
        });
    }

    /**
     * Formats load without a progress display and cannot be cancelled, the video-only ones left
     * out. Only the formats that survive the filter reach the quality dialog.
     */
    public void fetchVideoFormats(final MusicVideoEntry musicVideoEntry, final DownloadEntity downloadEntity) {
        YoutubeFormatTask youtubeFormatTask = new YoutubeFormatTask(activity) {
            @Override
            public void onFormatsLoaded(String videoId, SparseArray<YoutubeFormat> formats) {
                final ArrayList usableFormats;
                AppLog.log("YouTube link for videoId:" + videoId);
                if (formats == null || formats.size() == 0) {
                    AppLog.log("YouTube link: NOT FOUND");
                    logDownloadError(videoId, "Could not found url for video");
                    return;
                }
                // Keeps only formats with stream info, an extension and a positive height, because
                // the dialog labels and file names are built from those values.
                usableFormats = new ArrayList();
                for (int i = 0; i < formats.size(); i++) {
                    YoutubeFormat format = formats.valueAt(i);
                    if (!(format.getStreamInfo() == null || TextUtils.isEmpty(format.getStreamInfo().getExtension()) || format.getStreamInfo().getHeight() <= 0)) {
                        usableFormats.add(format);
                    }
                }
                // Highest resolution first
                Collections.sort(usableFormats, new Comparator<YoutubeFormat>() {
                    @Override
                    public int compare(YoutubeFormat youtubeFormat, YoutubeFormat youtubeFormat2) {
                        YoutubeStreamInfo streamInfo = youtubeFormat.getStreamInfo();
                        YoutubeStreamInfo streamInfo2 = youtubeFormat2.getStreamInfo();
                        // Equal heights compare as 0, and Collections.sort is stable, so formats
                        // of the same height keep their lookup order; heights 360, 1080, 720 sort
                        // to 1080, 720, 360.
                        if (streamInfo.getHeight() > streamInfo2.getHeight()) {
                            return -1;
                        }
                        return streamInfo.getHeight() < streamInfo2.getHeight() ? 1 : 0;
                    }
                });
                if (usableFormats.size() > 0) {
                    showQualityDialog(musicVideoEntry, downloadEntity, usableFormats);
                } else {
                    AppLog.log("YouTube link: NOT FOUND");
                    logDownloadError(videoId, "Could not found url for video");
                }
            }
        };
        youtubeFormatTask.setShowProgress(false);
        youtubeFormatTask.setCancelable(false);
        youtubeFormatTask.setExtraFormats(false);
        // The video id is the single argument; the task uses activity as its context.
        youtubeFormatTask.execute(new String[]{musicVideoEntry.youtubeId});
    }

    /**
     * Labels read like "MP4 - 720p" and keep list order, so a clicked index i maps to formats
     * entry i. The started event is posted when the dialog opens, before the user picks or
     * cancels.
     */
    private void showQualityDialog(MusicVideoEntry musicVideoEntry, final DownloadEntity downloadEntity, final ArrayList<YoutubeFormat> formats) {
        CharSequence[] items = new CharSequence[formats.size()];
        for (int i = 0; i < formats.size(); i += 1) {
            YoutubeFormat format = formats.get(i);
            String extension = format.getStreamInfo().getExtension();
            int height = format.getStreamInfo().getHeight();
            items[i] = extension.toUpperCase() + " - " + height + "p";
        }
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(activity);
        builder.setTitle(activity.getString(R.string.Download_SelectVideoQuality));
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Indexes outside the list are ignored. A valid pick renames the entity through
                // buildFileName and queues it with that format's URL.
                if (i >= 0 && i < formats.size()) {
                    YoutubeFormat format = formats.get(i);
                    downloadEntity.setTitle(buildFileName(format, downloadEntity.getTitle()));
                    queueDownload(downloadEntity, format.getUrl());
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        EventBus.getInstance().post(new DownloadStartedEvent());
    }

    /**
     * Appends quality and extension to the title, replaces each character other than ASCII
     * letters, digits, '.' and '-' with '_', and makes sure the name ends in .mp4. Example: "My
     * Song!", 720, webm gives "My_Song__720p.webm.mp4"; with mp4 it gives "My_Song__720p.mp4".
     */
    String buildFileName(YoutubeFormat youtubeFormat, String title) {
        String name = (title + "_" + youtubeFormat.getStreamInfo().getHeight() + "p." + youtubeFormat.getStreamInfo().getExtension()).replaceAll("[^a-zA-Z0-9.-]", "_");
        if (!name.endsWith(".mp4")) {
            return name + ".mp4";
        }
        return name;
    }

    /**
     * The title doubles as the file name. The download is logged against the SoundCloud id if
     * there is one, otherwise the YouTube id; an entity with neither is downloaded without a log
     * entry.
     */
    public void queueDownload(DownloadEntity downloadEntity, String url) {
        enqueueSystemDownload(url, downloadEntity.getTitle());
        if (!TextUtils.isEmpty(downloadEntity.getSoundCloudId())) {
            ActivityLogger.getInstance().logActivity(downloadEntity.getSoundCloudId(), "SoundCloudTrack", "Download", true);
        } else if (!TextUtils.isEmpty(downloadEntity.getYoutubeId())) {
            ActivityLogger.getInstance().logActivity(downloadEntity.getYoutubeId(), "YouTubeVideo", "Download", true);
        }
    }

    /**
     * Needs activity to be set. The file goes under the public Downloads directory with fileName as
     * its name, each '/' or '\' made '_' (and a name of dots only made "_"), so it stays in that
     * folder; fileName as given is the notification title and description.
     */
    public void enqueueSystemDownload(String url, String fileName) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName.replaceAll("[/\\\\]", "_").replaceAll("^\\.+$", "_"));
        request.setDescription(fileName);
        request.setTitle(fileName);
        // From here DownloadManager runs the transfer and its notification on its own; the
        // download id returned by enqueue is discarded.
        downloadManager.enqueue(request);
    }

    public void logDownloadError(String videoId, String message) {
    }
}
