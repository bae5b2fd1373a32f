package ads.mediation;

import android.os.AsyncTask;

/**
 * Runs tasks on the shared thread pool, so that several tasks run side by side.
 */
public final class AsyncRunner {

    private AsyncRunner() {
    }

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
