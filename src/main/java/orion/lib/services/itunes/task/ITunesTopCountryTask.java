/*
 * Loads the country list from the bundled country.plist asset in the background and turns each
 * plist entry into a CountryEntry with a name, a flag image and a code. The list is built in
 * mResults, returned from doInBackground, and exposed through getResult when onPostExecute invokes
 * the callback.
 */
package orion.lib.services.itunes.task;

import android.content.Context;

import ads.mediation.AsyncTaskBase;
import common.util.kit.app.work.app.tool.impl.data.core.CountryEntry;
import common.util.kit.app.work.app.tool.impl.data.core.PlistDict;
import common.util.kit.app.work.app.tool.impl.data.core.PlistEntry;
import common.util.kit.app.work.app.tool.impl.data.core.PlistParser;
import ads.mediation.AppLog;
import ads.mediation.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ITunesTopCountryTask extends AsyncTaskBase<Void, Void, List<CountryEntry>, ResultCallback> {

    private Context mContext;
    private List<CountryEntry> mResults;

    public ITunesTopCountryTask(final Context context, final ResultCallback<ITunesTopCountryTask> callback) {
        super(callback);
        mContext = context;
    }

    @Override
    protected List<CountryEntry> doInBackground(Void... params) {
        // Created before reading, so a missing asset or a parse error still yields a list,
        // possibly partly filled, rather than null.
        mResults = new ArrayList<>();
        InputStream is = null;
        try {
            is = mContext.getResources().getAssets().open("country.plist");
            // The root must be a dictionary; any other type throws ClassCastException, which the
            // catch below logs.
            PlistDict dict = (PlistDict) PlistParser.parse(is);

            if (dict != null && dict.size() > 0) {
                for (int i = 0; i < dict.size(); i++) {
                    PlistEntry item = dict.getItem(i);
                    CountryEntry country = new CountryEntry();
                    // The keys Name, Flag and Id fill name, imageUrl and code.
                    country.name = item.getString("Name");
                    country.imageUrl = item.getString("Flag");
                    country.code = item.getString("Id");
                    mResults.add(country);
                }
            }
        } catch (Exception ex) {
            AppLog.error("Exception:" + ex.getMessage());
        } finally {
            // Closed whether or not parsing succeeded; a failure to close is logged and does not
            // affect the result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AppLog.error("Exception:" + e.getMessage());
                }
            }
        }
        return mResults;
    }

    public List<CountryEntry> getResult() {
        return mResults;
    }

    @Override
    protected void onPostExecute(List<CountryEntry> countryEntries) {
        if (mCallback != null) {
            if (mResults == null) {
                mResults = new ArrayList<>();
            }
            mCallback.onResult(this);
        }
    }
}
