package ads.mediation;

import android.os.AsyncTask;

/**
 * An AsyncTask that keeps the callback it is told about when it has finished; subclasses call
 * it from onPostExecute.
 *
 * @param <C> the callback's type
 */
public abstract class AsyncTaskBase<Params, Progress, Result, C> extends AsyncTask<Params, Progress, Result> {

    protected C mCallback;

    public AsyncTaskBase() {
    }

    public AsyncTaskBase(C callback) {
        mCallback = callback;
    }
}
