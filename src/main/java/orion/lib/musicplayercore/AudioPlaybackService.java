package orion.lib.musicplayercore;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ads.mediation.AppLog;
import ads.mediation.AsyncRunner;
import ads.mediation.AudioPlaybackStopEvent;
import ads.mediation.AudioTrack;
import ads.mediation.EventBus;
import ads.mediation.SoundcloudResolveTask;
import ads.mediation.TaskCallback;
import ads.mediation.YoutubeFormat;
import ads.mediation.YoutubeFormatTask;

/**
 * Plays the audio queue with a MediaPlayer. A track plays from its local path, its stream URL,
 * its SoundCloud permalink (resolved first) or its YouTube id (a stream format is looked up
 * first). Every change is reported to the player screens through PlayerManager's update
 * broadcasts.
 */
public class AudioPlaybackService extends Service implements PlaybackController,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Told when the service is ready to play.
	 */
	public interface ServiceListener {
		void onServiceReady(AudioPlaybackService service);
	}

	public static final int REPEAT_OFF = 0;
	public static final int REPEAT_ALL = 1;
	public static final int REPEAT_ONE = 2;
	/**
	 * Within this many milliseconds of a track's start, previous goes to the track before;
	 * later it restarts the current track.
	 */
	private static final int RESTART_THRESHOLD = 3000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer mediaPlayer;
	private EqualizerController equalizer;
	private List<AudioTrack> queue = new ArrayList<AudioTrack>();
	/**
	 * Queue indexes in the order they play: the queue order, or a shuffled one.
	 */
	private List<Integer> playOrder = new ArrayList<Integer>();
	private int orderPosition = -1;
	private boolean prepared;
	private boolean shuffle;
	private int repeatMode = REPEAT_OFF;
	/**
	 * Grows with each track load, so a source that arrives for an older load is dropped.
	 */
	private int loadId;

	private final Runnable sleepTimerTask = new Runnable() {
		@Override
		public void run() {
			stopPlayback();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		shuffle = MusicPlayer.getInstance().isShuffle();
		PlayerManager.getInstance().setService(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getServiceListener().onServiceReady(this);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(sleepTimerTask);
		if (equalizer != null) {
			equalizer.release();
			equalizer = null;
		}
		mediaPlayer.release();
		if (PlayerManager.getInstance().getService() == this) {
			PlayerManager.getInstance().setService(null);
		}
		super.onDestroy();
	}

	public ServiceListener getServiceListener() {
		return PlayerManager.getInstance();
	}

	@Override
	public void play(int index, boolean newQueue) {
		if (newQueue) {
			List<AudioTrack> list = MusicPlayer.getInstance().takePlaylist();
			if (list != null) {
				queue = new ArrayList<AudioTrack>(list);
				shuffle = MusicPlayer.getInstance().isShuffle();
				buildPlayOrder(index);
				sendUpdate("InitPager", "");
			}
		}
		if (index >= 0 && index < queue.size()) {
			orderPosition = playOrder.indexOf(index);
			startTrack();
		}
	}

	public void playTrack(Track track) {
		int index = queue.indexOf(track);
		if (index >= 0) {
			orderPosition = playOrder.indexOf(index);
			startTrack();
		}
	}

	/**
	 * With shuffle on, the order is random except that the first index plays first.
	 */
	private void buildPlayOrder(int first) {
		playOrder = new ArrayList<Integer>();
		for (int i = 0; i < queue.size(); i++) {
			playOrder.add(i);
		}
		if (shuffle && !playOrder.isEmpty()) {
			Collections.shuffle(playOrder);
			if (first >= 0 && first < queue.size()) {
				playOrder.remove(Integer.valueOf(first));
				playOrder.add(0, first);
			}
		}
	}

	private int getCurrentIndex() {
		if (orderPosition >= 0 && orderPosition < playOrder.size()) {
			return playOrder.get(orderPosition);
		}
		return -1;
	}

	public List<AudioTrack> getCurrentQueue() {
		return queue;
	}

	public Track getCurrentTrack() {
		int index = getCurrentIndex();
		return index >= 0 && index < queue.size() ? queue.get(index) : null;
	}

	public boolean isShuffleEnabled() {
		return shuffle;
	}

	/**
	 * Reorders what is left to play around the current track; returns the new mode.
	 */
	public boolean toggleShuffle() {
		shuffle = !shuffle;
		MusicPlayer.getInstance().setShuffle(shuffle);
		int current = getCurrentIndex();
		buildPlayOrder(current);
		orderPosition = current >= 0 ? playOrder.indexOf(current) : -1;
		sendUpdate("NewQueueOrder", "");
		return shuffle;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	/**
	 * 0 plays the queue once, 1 repeats the queue, 2 repeats the current track.
	 */
	public void setRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public EqualizerController getEqualizer() {
		if (equalizer == null) {
			equalizer = new EqualizerController(mediaPlayer.getAudioSessionId());
		}
		return equalizer;
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Pauses or resumes; a track that is not loaded yet is loaded and played.
	 */
	public void togglePlayback() {
		if (!prepared) {
			if (getCurrentTrack() != null) {
				startTrack();
			}
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
		sendUpdate("UpdatePlabackControls", "");
	}

	public void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
			sendUpdate("UpdatePlabackControls", "");
		}
	}

	/**
	 * Returns false at the end of the queue unless the queue repeats.
	 */
	public boolean playNext() {
		int next = orderPosition + 1;
		if (next >= playOrder.size()) {
			if (repeatMode != REPEAT_ALL || playOrder.isEmpty()) {
				return false;
			}
			next = 0;
		}
		orderPosition = next;
		startTrack();
		return true;
	}

	/**
	 * Restarts a track played past its first seconds; otherwise goes to the track before.
	 */
	public boolean playPrevious() {
		if (prepared && mediaPlayer.getCurrentPosition() > RESTART_THRESHOLD) {
			mediaPlayer.seekTo(0);
			return true;
		}
		int previous = orderPosition - 1;
		if (previous < 0) {
			if (repeatMode != REPEAT_ALL || playOrder.isEmpty()) {
				return false;
			}
			previous = playOrder.size() - 1;
		}
		orderPosition = previous;
		startTrack();
		return true;
	}

	/**
	 * Stops the music, tells the screens and the app (AudioPlaybackStopEvent), and ends the
	 * service.
	 */
	public void stopPlayback() {
		cancelSleepTimer();
		loadId++;
		if (prepared) {
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		prepared = false;
		sendUpdate("ServiceStopping", "");
		EventBus.getInstance().post(new AudioPlaybackStopEvent());
		stopSelf();
	}

	/**
	 * Stops playback after the delay; a new timer replaces the running one.
	 */
	public void startSleepTimer(long delayMillis) {
		handler.removeCallbacks(sleepTimerTask);
		handler.postDelayed(sleepTimerTask, delayMillis);
	}

	public void cancelSleepTimer() {
		handler.removeCallbacks(sleepTimerTask);
	}

	/**
	 * Called when another track becomes current, before it is loaded.
	 */
	protected void onTrackChanged() {
		PlayerManager.getInstance().currentTrack = getCurrentTrack();
		PlayerManager.getInstance().notifyTrackChanged();
	}

	private void startTrack() {
		final AudioTrack track = (AudioTrack) getCurrentTrack();
		if (track == null) {
			return;
		}
		final int id = ++loadId;
		prepared = false;
		mediaPlayer.reset();
		onTrackChanged();
		if (!TextUtils.isEmpty(track.getLocalPath())) {
			playSource(id, track.getLocalPath());
			return;
		}
		sendUpdate("ShowStreamingBar", "");
		if (!TextUtils.isEmpty(track.getStreamUrl())) {
			playSource(id, track.getStreamUrl());
		} else if (!TextUtils.isEmpty(track.permalink)) {
			AsyncRunner.execute(new SoundcloudResolveTask(track.permalink, new TaskCallback<SoundcloudResolveTask>() {
				@Override
				public void onSuccess(SoundcloudResolveTask task) {
					playSource(id, task.streamUrl);
				}

				@Override
				public void onFailure(SoundcloudResolveTask task) {
					playSource(id, task.fallbackUrl);
				}
			}), new Void[0]);
		} else if (!TextUtils.isEmpty(track.youtubeVideoId)) {
			YoutubeFormatTask task = new YoutubeFormatTask(this) {
				@Override
				public void onFormatsLoaded(String videoId, SparseArray<YoutubeFormat> formats) {
					String url = null;
					for (int i = 0; formats != null && i < formats.size() && TextUtils.isEmpty(url); i++) {
						url = formats.valueAt(i).getUrl();
					}
					playSource(id, url);
				}
			};
			task.setIncludeAudio(true);
			task.execute(track.youtubeVideoId);
		} else {
			onTrackError(id, new IllegalStateException("No source for track " + track.getTitle()));
		}
	}

	private void playSource(int id, String source) {
		if (id != loadId) {
			return;
		}
		if (TextUtils.isEmpty(source)) {
			onTrackError(id, new IllegalStateException("No stream found"));
			return;
		}
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(source);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			onTrackError(id, e);
		}
	}

	/**
	 * A track that cannot play is skipped when another one follows it in the queue.
	 */
	private void onTrackError(int id, Exception e) {
		AppLog.error("Cannot play track: " + e);
		if (id != loadId) {
			return;
		}
		prepared = false;
		sendUpdate("HideStreamingBar", "");
		sendUpdate("UpdatePlabackControls", "");
		if (orderPosition + 1 < playOrder.size()) {
			playNext();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		PlayerManager.getInstance().sendUpdate(
				new String[]{"HideStreamingBar", "UpdateSeekbarDuration", "UpdatePlabackControls"},
				new String[]{"", String.valueOf(mp.getDuration() / 1000), ""});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (repeatMode == REPEAT_ONE) {
			mp.seekTo(0);
			mp.start();
			return;
		}
		if (!playNext()) {
			sendUpdate("UpdatePlabackControls", "");
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		onTrackError(loadId, new IllegalStateException("MediaPlayer error " + what + "/" + extra));
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		sendUpdate("UpdateBufferingProgress", String.valueOf(getDuration() / 1000 * percent / 100));
	}

	private void sendUpdate(String key, String value) {
		PlayerManager.getInstance().sendUpdate(new String[]{key}, new String[]{value});
	}
}
