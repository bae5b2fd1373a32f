/*
 * Fetches a country's top-100 songs RSS feed as XML, optionally limited to one genre, and parses
 * it into SongEntry objects for a ResultCallback. doInBackground downloads and parses, keeping the
 * songs in mResults while returning null; onPostExecute passes the task itself to the callback,
 * which reads getResult. Failures are only logged, and the callback then sees an empty list.
 */
package orion.lib.services.itunes.task;

import android.text.TextUtils;

import ads.mediation.AppSettings;
import ads.mediation.AsyncTaskBase;
import common.util.kit.app.work.app.tool.impl.data.core.Constants;
import common.util.kit.app.work.app.tool.impl.data.core.FeedParser;
import ads.mediation.AppLog;
import ads.mediation.ResultCallback;
import common.util.kit.app.work.app.tool.impl.data.core.SongFeedHandler;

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

import orion.lib.services.song.model.SongEntry;

public class ITunesTop100SongsTask extends AsyncTaskBase<Void, Void, List<SongEntry>, ResultCallback> {

    private String countryCode, genreId;
    private List<SongEntry> mResults;

    public ITunesTop100SongsTask(final String countryCode, final String genreId, final ResultCallback<ITunesTop100SongsTask> callback) {
        super(callback);
        this.countryCode = countryCode;
        this.genreId = genreId;
    }

    @Override
    protected List<SongEntry> doInBackground(Void... params) {
        String url;
        final Formatter builder = new Formatter();
        // With countryCode us and genreId 7, the path is /us/rss/topsongs/limit=100/genre=7/xml; a
        // null or empty genreId drops the genre segment.
        if (!TextUtils.isEmpty(genreId)) {
            url = builder.format(AppSettings.getInstance().getITunesRssUrl() + "/%s/rss/topsongs/limit=%d/genre=%s/xml", countryCode, 100, genreId).toString();
        } else {
            url = builder.format(AppSettings.getInstance().getITunesRssUrl() + "/%s/rss/topsongs/limit=100/xml", countryCode).toString();
        }

        try {
            final HttpClient client = new DefaultHttpClient();
            final HttpEntity entity = client.execute(new HttpGet(url)).getEntity();
            if (entity != null) {
                final String content = EntityUtils.toString(entity, "UTF-8");
                if (!TextUtils.isEmpty(content)) {
                    // &#39; is the numeric reference for an apostrophe and is replaced with a
                    // literal quote before parsing.
                    String result = content.replaceAll("&#39;", "'");
                    parseResult(result);
                }
            }
        } catch (Exception ex) {
            // Only logged: mResults is assigned after parsing completes, so any failure leaves it
            // null.
            AppLog.log("Parser", "Exception:" + ex);
        }

        return null;
    }

    public List<SongEntry> getResult() {
        return mResults;
    }

    @Override
    protected void onPostExecute(List<SongEntry> songEntries) {
        if (mCallback != null) {
            // A null list from a failed download or parse becomes an empty one, so the callback
            // can read getResult without a null check.
            if (mResults == null) {
                mResults = new ArrayList<SongEntry>();
            }
            mCallback.onResult(this);
        }
    }

    /**
     * Encodes the text with Constants.CHARSET into a stream for FeedParser; the SongFeedHandler
     * collects the entries, and mResults is set only once parse returns.
     */
    public void parseResult(String data) {
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(data.getBytes(Constants.CHARSET));
            SongFeedHandler handler = new SongFeedHandler();
            FeedParser parser = new FeedParser(handler);
            parser.parse(stream);
            mResults = handler.getSongs();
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
