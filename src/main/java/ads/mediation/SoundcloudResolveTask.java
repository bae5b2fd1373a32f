package ads.mediation;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Turns a URL into the URL of the audio or video stream it stands for. A SoundCloud track (an API
 * URL such as {api}/tracks/123, or a soundcloud.com permalink, looked up through the API's
 * resolve) gives its stream_url with the client id; any other URL is followed through its
 * redirects to where it ends. fallbackUrl is the URL as given, for callers that try it when
 * resolving fails.
 */
public class SoundcloudResolveTask extends AsyncTask<Void, Void, Boolean> {
	private static final int TIMEOUT = 15000;
	private static final int MAX_REDIRECTS = 5;

	private final String url;
	private final TaskCallback<SoundcloudResolveTask> callback;
	public String streamUrl;
	public String fallbackUrl;

	public SoundcloudResolveTask(String url, TaskCallback<SoundcloudResolveTask> callback) {
		this.url = url;
		this.fallbackUrl = url;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			boolean api = url.startsWith(AppSettings.getInstance().getSoundCloudApiUrl());
			streamUrl = api || url.contains("soundcloud.com/") ? resolveTrack(api) : followRedirects(url);
		} catch (Exception e) {
			AppLog.error("Cannot resolve " + url + ": " + e);
			streamUrl = null;
		}
		return !TextUtils.isEmpty(streamUrl);
	}

	private String resolveTrack(boolean api) throws Exception {
		AppSettings settings = AppSettings.getInstance();
		String clientId = settings.getSoundCloudApiKey();
		String body = YoutubeFormatTask.readUrl(api
				? url + (url.contains("?") ? "&" : "?") + "client_id=" + URLEncoder.encode(clientId, "UTF-8")
				: settings.getSoundCloudApiUrl() + "/resolve.json?url=" + URLEncoder.encode(url, "UTF-8")
						+ "&client_id=" + URLEncoder.encode(clientId, "UTF-8"));
		String stream = new JSONObject(body).optString("stream_url", null);
		if (TextUtils.isEmpty(stream)) {
			return null;
		}
		return stream + (stream.contains("?") ? "&" : "?") + "client_id=" + URLEncoder.encode(clientId, "UTF-8");
	}

	private static String followRedirects(String location) throws IOException {
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try {
				int status = connection.getResponseCode();
				if (status >= 300 && status < 400 && connection.getHeaderField("Location") != null) {
					location = new URL(new URL(location), connection.getHeaderField("Location")).toString();
				} else {
					return status >= 200 && status < 300 ? location : null;
				}
			} finally {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Boolean resolved) {
		if (callback == null) {
			return;
		}
		if (resolved) {
			callback.onSuccess(this);
		} else {
			callback.onFailure(this);
		}
	}
}
