package orion.app.player.video.service;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ads.mediation.AppLog;
import ads.mediation.VideoPlaybackCallback;
import orion.lib.core.CoreApp;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * Plays the video queue with one MediaPlayer on the player screen's surface. The current entry
 * is resolved to a stream URL by the VideoResolver (MusicVideoPlayer) unless it is a device file,
 * and each step is reported to the registered callbacks on the main thread.
 */
public class VideoPlaybackService implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

	/**
	 * Finds the stream URL of an entry and hands it to play(url), or reports onPlaybackError.
	 */
	public interface VideoResolver {
		void resolve(MusicVideoEntry entry);
	}

	private static VideoPlaybackService instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<VideoPlaybackCallback> callbacks = new LinkedHashSet<VideoPlaybackCallback>();
	private MediaPlayer mediaPlayer;
	private SurfaceHolder display;
	private VideoResolver resolver;
	private List<MusicVideoEntry> playlist = new ArrayList<MusicVideoEntry>();
	private int currentIndex = -1;
	private int linkIndex;
	private boolean prepared;
	/**
	 * Set when pause() stops a playing video, so resume() can go on with it.
	 */
	private boolean resumeOnStart;
	private int pendingSeek = -1;

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			attachDisplay();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mediaPlayer != null) {
				mediaPlayer.setDisplay(null);
			}
		}
	};

	public static synchronized VideoPlaybackService getInstance() {
		if (instance == null) {
			instance = new VideoPlaybackService();
		}
		return instance;
	}

	private Context getContext() {
		return CoreApp.appContext;
	}

	private VideoResolver getResolver() {
		if (resolver == null) {
			resolver = new MusicVideoPlayer(getContext());
		}
		return resolver;
	}

	/**
	 * Makes entries the queue, starting at startIndex; linkIndex picks which of an entry's links
	 * plays (a negative one means the first).
	 */
	public void setPlaylist(List<MusicVideoEntry> entries, int startIndex, int linkIndex) {
		playlist = entries != null ? new ArrayList<MusicVideoEntry>(entries) : new ArrayList<MusicVideoEntry>();
		currentIndex = startIndex >= 0 && startIndex < playlist.size() ? startIndex : (playlist.isEmpty() ? -1 : 0);
		this.linkIndex = Math.max(0, linkIndex);
	}

	public List<MusicVideoEntry> getPlaylist() {
		return playlist;
	}

	public int getLinkIndex() {
		return linkIndex;
	}

	public void setCurrentIndex(int index) {
		if (index >= 0 && index < playlist.size()) {
			currentIndex = index;
		}
	}

	public MusicVideoEntry getCurrentEntry() {
		return currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
	}

	public boolean moveToNext() {
		if (currentIndex + 1 < playlist.size()) {
			currentIndex++;
			return true;
		}
		return false;
	}

	public boolean moveToPrevious() {
		if (currentIndex > 0 && currentIndex - 1 < playlist.size()) {
			currentIndex--;
			return true;
		}
		return false;
	}

	/**
	 * Makes the queue entry with this id current, or, with no such entry, queues the URL alone.
	 * Returns whether there is an entry to play.
	 */
	public boolean play(String videoId, String url) {
		int index = indexOf(videoId);
		if (index >= 0) {
			currentIndex = index;
		} else if (getCurrentEntry() == null && !TextUtils.isEmpty(url)) {
			MusicVideoEntry entry = new MusicVideoEntry();
			entry.id = videoId;
			entry.url = url;
			setPlaylist(java.util.Collections.singletonList(entry), 0, linkIndex);
		}
		return getCurrentEntry() != null;
	}

	/**
	 * Makes the device video with this id current, finding its file in the media store when the
	 * entry has no path. Returns whether the file is known.
	 */
	public boolean playLocal(String videoId) {
		int index = indexOf(videoId);
		if (index >= 0) {
			currentIndex = index;
		}
		MusicVideoEntry entry = getCurrentEntry();
		if (entry == null) {
			return false;
		}
		if (TextUtils.isEmpty(entry.localPath)) {
			entry.localPath = findLocalPath(videoId);
		}
		return !TextUtils.isEmpty(entry.localPath);
	}

	private int indexOf(String videoId) {
		if (videoId == null) {
			return -1;
		}
		for (int i = 0; i < playlist.size(); i++) {
			if (videoId.equals(playlist.get(i).id)) {
				return i;
			}
		}
		return -1;
	}

	private String findLocalPath(String videoId) {
		if (getContext() == null || TextUtils.isEmpty(videoId)) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media._ID + "=?",
					new String[]{videoId}, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			AppLog.error("Cannot find local video " + videoId + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Loads the entry: a device file plays from its path, anything else goes through the
	 * resolver. May be called from any thread.
	 */
	public void prepare(final MusicVideoEntry entry) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				resetPlayer();
				for (VideoPlaybackCallback callback : copyCallbacks()) {
					callback.onPreparing();
				}
				if (!TextUtils.isEmpty(entry.localPath)) {
					play(entry.localPath);
				} else {
					getResolver().resolve(entry);
				}
			}
		});
	}

	/**
	 * Loads and starts the stream at url on the surface. May be called from any thread.
	 */
	public void play(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					resetPlayer();
					mediaPlayer.setDataSource(url);
					attachDisplay();
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					onPlaybackError(e);
				}
			}
		});
	}

	private void resetPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
		} else {
			mediaPlayer.reset();
		}
		prepared = false;
		resumeOnStart = false;
	}

	/**
	 * Starts the loaded video.
	 */
	public void play() {
		if (prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		resumeOnStart = isPlaying();
		if (resumeOnStart) {
			mediaPlayer.pause();
		}
	}

	/**
	 * Pauses for good: a later resume() does not start it again. The video stays loaded.
	 */
	public void stop() {
		pause();
		resumeOnStart = false;
	}

	/**
	 * Goes on with a video that pause() stopped while it played.
	 */
	public void resume() {
		if (resumeOnStart && prepared) {
			mediaPlayer.start();
		}
		resumeOnStart = false;
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		resumeOnStart = false;
	}

	/**
	 * A seek asked for before the video is loaded is applied once it is.
	 */
	public void seekTo(int position) {
		if (prepared) {
			mediaPlayer.seekTo(position);
		} else {
			pendingSeek = position;
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	public void setDisplay(SurfaceHolder holder) {
		if (display != null) {
			display.removeCallback(surfaceCallback);
		}
		display = holder;
		if (holder != null) {
			holder.addCallback(surfaceCallback);
		}
		attachDisplay();
	}

	private void attachDisplay() {
		if (mediaPlayer == null || display == null) {
			return;
		}
		try {
			mediaPlayer.setDisplay(display);
		} catch (Exception e) {
			// The surface is not created yet; surfaceCreated attaches it.
			AppLog.debug("Video surface is not ready: " + e);
		}
	}

	public void addCallback(VideoPlaybackCallback callback) {
		synchronized (callbacks) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(VideoPlaybackCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	private List<VideoPlaybackCallback> copyCallbacks() {
		synchronized (callbacks) {
			return new ArrayList<VideoPlaybackCallback>(callbacks);
		}
	}

	/**
	 * Reports that the current video cannot play. May be called from any thread.
	 */
	public void onPlaybackError(final Exception e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AppLog.error("Video playback error: " + e);
				for (VideoPlaybackCallback callback : copyCallbacks()) {
					callback.onError(e);
				}
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (pendingSeek >= 0) {
			mp.seekTo(pendingSeek);
			pendingSeek = -1;
		}
		for (VideoPlaybackCallback callback : copyCallbacks()) {
			callback.onPrepared();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		for (VideoPlaybackCallback callback : copyCallbacks()) {
			callback.onCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared = false;
		onPlaybackError(new IllegalStateException("MediaPlayer error " + what + "/" + extra));
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			boolean buffering = what == MediaPlayer.MEDIA_INFO_BUFFERING_START;
			for (VideoPlaybackCallback callback : copyCallbacks()) {
				callback.onBuffering(buffering);
			}
			return true;
		}
		return false;
	}
}
