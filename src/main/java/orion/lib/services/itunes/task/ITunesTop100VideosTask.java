/*
 * Downloads a top-100 RSS feed as XML for one country, from the topsongs feed path, and parses it
 * with VideoFeedHandler into MusicVideoEntry objects for a ResultCallback. doInBackground fetches
 * and parses into mResults and returns null; onPostExecute hands the task to the callback, which
 * reads getResult. Errors are only logged, and the callback then gets an empty list.
 */
package orion.lib.services.itunes.task;

import android.text.TextUtils;

import ads.mediation.AppSettings;
import ads.mediation.AsyncTaskBase;
import common.util.kit.app.work.app.tool.impl.data.core.Constants;
import common.util.kit.app.work.app.tool.impl.data.core.FeedParser;
import ads.mediation.AppLog;
import ads.mediation.ResultCallback;
import common.util.kit.app.work.app.tool.impl.data.core.VideoFeedHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import orion.lib.services.musicvideo.model.MusicVideoEntry;

public class ITunesTop100VideosTask extends AsyncTaskBase<Void, Void, List<MusicVideoEntry>, ResultCallback> {

    private String countryCode;
    private List<MusicVideoEntry> mResults;

    public ITunesTop100VideosTask(final String countryCode, final ResultCallback<ITunesTop100VideosTask> callback) {
        super(callback);
        this.countryCode = countryCode;
    }

    @Override
    protected List<MusicVideoEntry> doInBackground(Void... params) {
        String url;
        final Formatter builder = new Formatter();
        // With countryCode us, the path /us/rss/topsongs/limit=100/xml is appended to the RSS base
        // URL from AppSettings.
        url = builder.format(AppSettings.getInstance().getITunesRssUrl() + "/%s/rss/topsongs/limit=100/xml", countryCode).toString();

        try {
            final HttpClient client = new DefaultHttpClient();
            final HttpEntity entity = client.execute(new HttpGet(url)).getEntity();
            if (entity != null) {
                final String content = EntityUtils.toString(entity, "UTF-8");
                if (!TextUtils.isEmpty(content)) {
                    // &#39; is the numeric reference for an apostrophe and is turned into a
                    // literal quote before parsing.
                    String result = content.replaceAll("&#39;", "'");
                    parseResult(result);
                }
            }
        } catch (Exception ex) {
            // Only logged; because mResults is set after parsing finishes, any failure leaves it
            // null.
            AppLog.log("Parser", "Exception:" + ex);
        }

        return null;
    }

    public List<MusicVideoEntry> getResult() {
        return mResults;
    }

    @Override
    protected void onPostExecute(List<MusicVideoEntry> videoEntries) {
        if (mCallback != null) {
            // Turns a null list into an empty one so the callback can read getResult without a
            // null check.
            if (mResults == null) {
                mResults = new ArrayList<>();
            }
            mCallback.onResult(this);
        }
    }

    /**
     * Parses synchronously; mResults takes the handler's videos only after parse returns, and
     * exceptions propagate to doInBackground.
     */
    public void parseResult(String data) {
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(data.getBytes(Constants.CHARSET));
            VideoFeedHandler handler = new VideoFeedHandler();
            FeedParser parser = new FeedParser(handler);
            parser.parse(stream);
            mResults = handler.getVideos();
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                    // Nothing to do !
                }
        }
    }
}
