package ads.mediation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import orion.app.R;

/**
 * Lists the stream formats of a YouTube video, keyed by itag, from the YouTube server's
 * get_video_info: {"formats": [{"itag", "url", "height", "ext", "size", "audio", "adaptive"}]}.
 * Audio-only streams are left out unless asked for, and so are the adaptive (video-only) ones
 * when extra formats are off. With the fallback on, a video whose formats are all left out gets
 * them all. execute takes a video id or a watch URL.
 */
public abstract class YoutubeFormatTask extends AsyncTask<String, Void, SparseArray<YoutubeFormat>> {
	private static final int TIMEOUT = 15000;
	private static final Map<String, SparseArray<YoutubeFormat>> cache = new HashMap<String, SparseArray<YoutubeFormat>>();

	private final Context context;
	private boolean extraFormats = true;
	private boolean fallbackEnabled;
	private boolean showProgress = true;
	private boolean cancelable = true;
	private boolean useCache = true;
	private boolean includeAudio;
	private ProgressDialog progressDialog;
	private String videoId;

	public YoutubeFormatTask(Context context) {
		this.context = context;
	}

	public abstract void onFormatsLoaded(String videoId, SparseArray<YoutubeFormat> formats);

	public void setExtraFormats(boolean extraFormats) {
		this.extraFormats = extraFormats;
	}

	public void setFallbackEnabled(boolean fallbackEnabled) {
		this.fallbackEnabled = fallbackEnabled;
	}

	/**
	 * A progress dialog shows while loading, when the task was given an activity.
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * With the cache on, a video's formats are fetched once per run of the app.
	 */
	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public void setIncludeAudio(boolean includeAudio) {
		this.includeAudio = includeAudio;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
			progressDialog = ProgressDialog.show(context, null, context.getString(R.string.message_loading),
					true, cancelable, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
		}
	}

	@Override
	protected SparseArray<YoutubeFormat> doInBackground(String... params) {
		videoId = toVideoId(params.length > 0 ? params[0] : null);
		if (TextUtils.isEmpty(videoId)) {
			return null;
		}
		try {
			// Keyed by the lookup URL: the formats' URLs belong to the server that gave them.
			String infoUrl = AppSettings.getInstance().getYoutubeApiUrl() + "/get_video_info?video_id="
					+ URLEncoder.encode(videoId, "UTF-8");
			SparseArray<YoutubeFormat> all = useCache ? getCached(infoUrl) : null;
			if (all == null) {
				all = loadFormats(infoUrl);
				synchronized (cache) {
					cache.put(infoUrl, all);
				}
			}
			SparseArray<YoutubeFormat> formats = new SparseArray<YoutubeFormat>();
			for (int i = 0; i < all.size(); i++) {
				YoutubeStreamInfo info = all.valueAt(i).getStreamInfo();
				if ((includeAudio || !info.audioOnly) && (extraFormats || !info.adaptive)) {
					formats.put(all.keyAt(i), all.valueAt(i));
				}
			}
			return formats.size() == 0 && fallbackEnabled ? all : formats;
		} catch (Exception e) {
			AppLog.error("Cannot load YouTube formats of " + videoId + ": " + e);
			return null;
		}
	}

	private static SparseArray<YoutubeFormat> getCached(String infoUrl) {
		synchronized (cache) {
			return cache.get(infoUrl);
		}
	}

	private static SparseArray<YoutubeFormat> loadFormats(String infoUrl) throws Exception {
		String body = readUrl(infoUrl);
		JSONArray items = new JSONObject(body).optJSONArray("formats");
		SparseArray<YoutubeFormat> formats = new SparseArray<YoutubeFormat>();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			YoutubeStreamInfo info = new YoutubeStreamInfo();
			info.itag = item.optInt("itag", i);
			info.extension = item.optString("ext", null);
			info.height = item.optInt("height", -1);
			info.audioOnly = item.optBoolean("audio", info.height <= 0);
			info.adaptive = item.optBoolean("adaptive", false);
			info.size = item.optLong("size", 0);
			info.fileSize = info.size;
			formats.put(info.itag, new YoutubeFormat(item.optString("url", null), info));
		}
		return formats;
	}

	@Override
	protected void onPostExecute(SparseArray<YoutubeFormat> formats) {
		dismissProgress();
		onFormatsLoaded(videoId, formats);
	}

	@Override
	protected void onCancelled() {
		dismissProgress();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * "abc", "https://www.youtube.com/watch?v=abc&t=1" and "https://youtu.be/abc" all give "abc".
	 */
	static String toVideoId(String value) {
		if (TextUtils.isEmpty(value) || !value.contains("/")) {
			return value;
		}
		Uri uri = Uri.parse(value);
		String id = uri.getQueryParameter("v");
		return !TextUtils.isEmpty(id) ? id : uri.getLastPathSegment();
	}

	/**
	 * The body of a GET, as text; a status other than 2xx throws.
	 */
	static String readUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
