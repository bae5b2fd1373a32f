package orion.lib.core.util;

import android.app.Activity;
import android.content.Context;

import org.apache.http.client.HttpResponseException;

import java.io.IOException;

import orion.app.R;
import orion.lib.core.CoreApp;

/**
 * The texts the core screens show that only the app knows (the title of its notifications, the
 * message for an error) and the activity its notifications open.
 */
public abstract class EmptyTextSource {

    public abstract Class<? extends Activity> getActivityClass();

    public abstract String getTitle();

    /**
     * The message an empty list shows after error: no connection, a server error, or a general
     * failure; "" for no error.
     */
    public static String fromError(Throwable error) {
        if (error == null) {
            return "";
        }
        Context context = CoreApp.appContext;
        if (context == null) {
            return error.getMessage() != null ? error.getMessage() : error.toString();
        }
        if (error instanceof HttpResponseException) {
            return context.getString(R.string.Error_Server, ((HttpResponseException) error).getStatusCode());
        }
        if (error instanceof IOException) {
            return context.getString(R.string.Error_NoConnection);
        }
        return context.getString(R.string.Error_Unknown);
    }
}
