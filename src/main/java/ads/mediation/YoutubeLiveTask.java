package ads.mediation;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Finds the live stream (HLS) URL of a YouTube video: the "hlsvp" of the YouTube server's
 * get_video_info. The callback gets onSuccess with streamUrl set, or onFailure.
 */
public class YoutubeLiveTask extends AsyncTask<Void, Void, String> {
	private final String videoId;
	private final TaskCallback<YoutubeLiveTask> callback;
	public String streamUrl;

	public YoutubeLiveTask(String videoId, TaskCallback<YoutubeLiveTask> callback) {
		this.videoId = videoId;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String body = YoutubeFormatTask.readUrl(AppSettings.getInstance().getYoutubeApiUrl()
					+ "/get_video_info?video_id=" + URLEncoder.encode(videoId, "UTF-8"));
			String url = new JSONObject(body).optString("hlsvp", null);
			return TextUtils.isEmpty(url) ? null : url;
		} catch (Exception e) {
			AppLog.error("Cannot load the live stream of " + videoId + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String url) {
		streamUrl = url;
		if (callback == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			callback.onFailure(this);
		} else {
			callback.onSuccess(this);
		}
	}
}
