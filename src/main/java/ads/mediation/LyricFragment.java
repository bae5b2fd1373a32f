package ads.mediation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import orion.app.R;
import orion.lib.core.BaseFragment;
import orion.lib.musicplayercore.PlayerManager;
import orion.lib.musicplayercore.Track;

/**
 * The lyric page of the music player: hidden in OFF mode, the whole text in LYRIC mode, and in
 * LINE (or KARAOKE) mode the text with the line at the playback position highlighted and scrolled
 * to. It shows the lyrics of the track that plays now; the mode is saved in LyricSettings.
 */
public class LyricFragment extends BaseFragment {
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");

	/**
	 * One lyric line and the time it starts at, in milliseconds.
	 */
	public static class Line {
		public final int time;
		public final String text;

		Line(int time, String text) {
			this.time = time;
			this.text = text;
		}
	}

	private LyricMode mode;
	private ScrollView scrollView;
	private TextView textView;
	private Track shownTrack;
	private List<Line> lines = new ArrayList<Line>();
	private String plainText;
	private int currentLine = -1;
	private boolean paused;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mp_lyric_fragment, container, false);
		scrollView = (ScrollView) view.findViewById(R.id.LyricFragment_ScrollView);
		textView = (TextView) view.findViewById(R.id.LyricFragment_Text);
		shownTrack = null;
		refreshTrack();
		render();
		return view;
	}

	public LyricMode getMode() {
		if (mode == null) {
			mode = LyricSettings.getInstance().getMusicPlayingMode();
		}
		return mode;
	}

	/**
	 * OFF, then LYRIC, then LINE, then OFF again; the new mode is saved.
	 */
	public void toggleMode() {
		LyricMode current = getMode();
		if (current == LyricMode.OFF) {
			mode = LyricMode.LYRIC;
		} else if (current == LyricMode.LYRIC) {
			mode = LyricMode.LINE;
		} else {
			mode = LyricMode.OFF;
		}
		LyricSettings.getInstance().setMusicPlayingMode(mode);
		currentLine = -1;
		render();
	}

	/**
	 * Moves the highlight to the line at the playback position, in milliseconds.
	 */
	public void updatePosition(int position) {
		boolean changed = refreshTrack();
		int line = lineAt(lines, position);
		if (changed || line != currentLine) {
			currentLine = line;
			render();
		}
	}

	/**
	 * While paused the page no longer scrolls by itself, so the text can be read freely.
	 */
	public void onPlaybackPaused() {
		paused = true;
	}

	/**
	 * The track may have changed while playback was paused.
	 */
	public void onPlaybackResumed() {
		paused = false;
		if (refreshTrack()) {
			render();
		}
	}

	/**
	 * Reads the lyrics of the current track when it is another one; returns whether it was.
	 */
	private boolean refreshTrack() {
		Track track = PlayerManager.getInstance().getCurrentTrack();
		if (track == shownTrack) {
			return false;
		}
		shownTrack = track;
		String lyric = track instanceof AudioTrack ? ((AudioTrack) track).lyric : null;
		lines = parse(lyric);
		plainText = lyric == null ? null : TIME_TAG.matcher(lyric).replaceAll("").trim();
		currentLine = -1;
		return true;
	}

	private void render() {
		if (textView == null) {
			return;
		}
		LyricMode current = getMode();
		scrollView.setVisibility(current == LyricMode.OFF ? View.GONE : View.VISIBLE);
		if (TextUtils.isEmpty(plainText)) {
			textView.setText(R.string.Lyric_NotAvailable);
			return;
		}
		if (current == LyricMode.LYRIC || lines.isEmpty()) {
			textView.setText(plainText);
			return;
		}
		SpannableStringBuilder text = new SpannableStringBuilder();
		int highlightLine = Math.max(0, currentLine);
		for (int i = 0; i < lines.size(); i++) {
			int start = text.length();
			text.append(lines.get(i).text).append('\n');
			if (i == highlightLine && currentLine >= 0) {
				text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color1)), start,
						text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(text);
		if (currentLine >= 0 && !paused && textView.getLayout() != null) {
			int y = textView.getLayout().getLineTop(Math.min(currentLine, textView.getLineCount() - 1));
			scrollView.smoothScrollTo(0, Math.max(0, y - scrollView.getHeight() / 2));
		}
	}

	/**
	 * The index of the last line that starts at or before position, or -1.
	 */
	static int lineAt(List<Line> lines, int position) {
		int found = -1;
		for (int i = 0; i < lines.size() && lines.get(i).time <= position; i++) {
			found = i;
		}
		return found;
	}

	/**
	 * The timed lines of an LRC text ("[01:02.50]words"; a line may carry several times), sorted
	 * by time. Untimed lines are left out.
	 */
	public static List<Line> parse(String lyric) {
		List<Line> result = new ArrayList<Line>();
		if (TextUtils.isEmpty(lyric)) {
			return result;
		}
		for (String row : lyric.split("\\r?\\n")) {
			Matcher matcher = TIME_TAG.matcher(row);
			String text = matcher.replaceAll("").trim();
			matcher.reset();
			while (matcher.find()) {
				int time = (int) ((Integer.parseInt(matcher.group(1)) * 60 + Double.parseDouble(matcher.group(2))) * 1000);
				result.add(new Line(time, text));
			}
		}
		Collections.sort(result, new Comparator<Line>() {
			@Override
			public int compare(Line a, Line b) {
				return a.time < b.time ? -1 : a.time > b.time ? 1 : 0;
			}
		});
		return result;
	}
}
