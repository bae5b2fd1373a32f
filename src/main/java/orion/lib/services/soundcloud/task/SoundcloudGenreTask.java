/*
 * Loads the genre list from a bundled property-list asset on a background thread and reports it
 * through a ResultCallback. doInBackground parses the asset's top-level array of dictionaries into
 * GenreEntry objects, taking each one's Name and Id strings. onPostExecute then hands the task
 * itself to the callback, which reads the list through getResult. A read or parse error is logged
 * and keeps whatever entries were added before it.
 */
package orion.lib.services.soundcloud.task;

import android.content.Context;

import ads.mediation.AsyncTaskBase;
import ads.mediation.ResultCallback;
import ads.mediation.AppLog;
import common.util.kit.app.work.app.tool.impl.data.core.PlistArray;
import common.util.kit.app.work.app.tool.impl.data.core.PlistDict;
import common.util.kit.app.work.app.tool.impl.data.core.PlistParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import orion.lib.services.genre.GenreEntry;

public class SoundcloudGenreTask extends
		AsyncTaskBase<Void, Void, List<GenreEntry>, ResultCallback> {
	private Context mContext;
	/**
	 * Created fresh by doInBackground and read through getResult. It stays null until the task has
	 * run.
	 */
	private List<GenreEntry> mResults;

	public SoundcloudGenreTask(Context context,
			ResultCallback<SoundcloudGenreTask> callback) {
		super(callback);
		mContext = context;
	}

	@Override
	protected List<GenreEntry> doInBackground(Void... params) {

		mResults = new ArrayList<GenreEntry>();

        InputStream is = null;

        try {
            is = mContext.getResources().getAssets().open("soundclound_genre.plist");

            // The cast expects the root element to be an array. Any other root throws
            // ClassCastException, which the catch below logs, leaving the list empty.
            PlistArray array = (PlistArray) PlistParser.parse(is);
            if (null != array && array.size() > 0) {
                PlistDict dict;
                int count = array.size();
                for (int i = 0; i < count; i++) {
                    dict = array.get(i);

                    GenreEntry entry = new GenreEntry();
                    // A dictionary without these keys gives whatever getString returns for a
                    // missing key. The entry is still added.
                    entry.name = dict.getString("Name");
                    entry.id = dict.getString("Id");
                    mResults.add(entry);
                }
            }

        } catch (Exception ex) {
            AppLog.debug("Exception:" + ex.getMessage());
        } finally {
            // The stream is closed whether or not parsing failed. A close error is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    AppLog.debug("Exception:" + ex.getMessage());
                }
            }
        }
		return mResults;
	}

	public List<GenreEntry> getResult() {
		return mResults;
	}

	@Override
	protected void onPostExecute(List<GenreEntry> result) {
		if (mCallback != null) {
			if(mResults == null) {
				mResults = new ArrayList<GenreEntry>();
			}
			// The callback gets the task, not the list, so it must call getResult to read the
			// genres.
			mCallback.onResult(this);
		}
	}
}
