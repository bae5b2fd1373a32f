/*
 * Downloads a country's top-100 albums RSS feed as XML in the background, parses it into
 * AlbumEntry objects, and hands the task itself to a ResultCallback. doInBackground fetches and
 * parses, storing the albums in mResults instead of returning them; onPostExecute then calls the
 * callback, which reads the list through getResult. Network and parse errors are only logged, and
 * the callback then receives an empty list.
 */
package orion.lib.services.itunes.task;

import android.text.TextUtils;

import ads.mediation.AppSettings;
import ads.mediation.AsyncTaskBase;
import common.util.kit.app.work.app.tool.impl.data.core.AlbumFeedHandler;
import common.util.kit.app.work.app.tool.impl.data.core.Constants;
import common.util.kit.app.work.app.tool.impl.data.core.FeedParser;
import ads.mediation.AppLog;
import ads.mediation.ResultCallback;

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

import orion.lib.services.album.AlbumEntry;

public class ITunesTop100AlbumsTask extends AsyncTaskBase<Void, Void, List<AlbumEntry>, ResultCallback> {

    private String countryCode;
    private List<AlbumEntry> mResults;

    public ITunesTop100AlbumsTask(final String countryCode, final ResultCallback<ITunesTop100AlbumsTask> callback) {
        super(callback);
        this.countryCode = countryCode;
    }

    @Override
    protected List<AlbumEntry> doInBackground(Void... params) {
        final Formatter builder = new Formatter();
        // With countryCode us, the URL is the RSS base followed by
        // /us/rss/topalbums/limit=100/explicit=true/xml.
        final String url = builder.format(AppSettings.getInstance().getITunesRssUrl() + "/%s/rss/topalbums/limit=100/explicit=true/xml", countryCode).toString();

        final HttpClient client = new DefaultHttpClient();
        try {
            final HttpEntity entity = client.execute(new HttpGet(url)).getEntity();
            if (entity != null) {
                final String content = EntityUtils.toString(entity, "UTF-8");
                if (!TextUtils.isEmpty(content)) {
                    // &#39; is the numeric character reference for an apostrophe; it is replaced
                    // with a literal quote before the XML is parsed.
                    String result = content.replaceAll("&#39;", "'");
                    parseResult(result);
                }
            }
        } catch (Exception ex) {
            AppLog.log("Parser", "Exception:" + ex);
        } finally {
            // Runs after success and failure alike, releasing the client's connections.
            client.getConnectionManager().shutdown();
        }

        // onPostExecute ignores its argument; the results travel through mResults.
        return null;
    }

    public List<AlbumEntry> getResult() {
        return mResults;
    }

    @Override
    protected void onPostExecute(List<AlbumEntry> albumEntries) {
        if (mCallback != null) {
            // Replaces a null list, left by a failed download or parse, with an empty one so
            // getResult is non-null inside the callback.
            if (mResults == null) {
                mResults = new ArrayList<>();
            }
            mCallback.onResult(this);
        }
    }

    /**
     * Parses synchronously into mResults; parser exceptions are not caught here and reach the
     * handler in doInBackground, leaving mResults unchanged.
     */
    public void parseResult(String data) {
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(data.getBytes(Constants.CHARSET));
            AlbumFeedHandler handler = new AlbumFeedHandler();
            FeedParser parser = new FeedParser(handler);
            parser.parse(stream);
            mResults = handler.getAlbums();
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
