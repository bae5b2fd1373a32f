package ads.mediation;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import orion.app.player.video.service.VideoPlaybackService;
import orion.app.ui.common.HighlightTextView;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * Keeps the video player's two lyric lines in step with the video: the first shows the line at
 * the playback position, the second the line after it. In LINE mode the highlight sweeps through
 * the first line as it is sung; in LYRIC mode the lines show without highlight.
 */
public class LyricSyncHelper {
	private static final int INTERVAL = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MusicVideoPlayerFragment fragment;
	private List<LyricFragment.Line> lines = new ArrayList<LyricFragment.Line>();
	private int shownLine = -2;

	private final Runnable syncTask = new Runnable() {
		@Override
		public void run() {
			sync();
			handler.postDelayed(this, INTERVAL);
		}
	};

	public LyricSyncHelper(MusicVideoPlayerFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Reads the lyrics of the current video and starts following it.
	 */
	public void start() {
		stop();
		MusicVideoEntry entry = VideoPlaybackService.getInstance().getCurrentEntry();
		lines = LyricFragment.parse(entry != null ? entry.lyric : null);
		shownLine = -2;
		fragment.clearLyricView();
		// Without lyrics there is nothing to follow.
		if (!lines.isEmpty()) {
			handler.post(syncTask);
		}
	}

	public void stop() {
		handler.removeCallbacks(syncTask);
	}

	public void destroy() {
		stop();
		lines = new ArrayList<LyricFragment.Line>();
	}

	private void sync() {
		HighlightTextView line1 = fragment.getLyricLine1();
		HighlightTextView line2 = fragment.getLyricLine2();
		LyricMode mode = LyricSettings.getInstance().getVideoPlayingMode();
		if (line1 == null || line2 == null || lines.isEmpty() || mode == LyricMode.OFF) {
			return;
		}
		int position = fragment.getCurrentPosition();
		int index = LyricFragment.lineAt(lines, position);
		if (index != shownLine) {
			shownLine = index;
			line1.setText(index >= 0 ? lines.get(index).text : "");
			line2.setText(index + 1 < lines.size() ? lines.get(index + 1).text : "");
			line2.setHighlightWidth(0);
		}
		if (mode == LyricMode.LYRIC || index < 0) {
			line1.setHighlightWidth(0);
			return;
		}
		int start = lines.get(index).time;
		int end = index + 1 < lines.size() ? lines.get(index + 1).time : start;
		float progress = end > start ? Math.min(1f, (position - start) / (float) (end - start)) : 1f;
		line1.setHighlightWidth((int) (line1.getWidth() * progress));
	}
}
