/*
 * Fetches a GCM registration token for one sender id and reports the outcome to a TaskCallback,
 * which can read the token and any error from the task itself.
 */
package orion.app.pushnotification;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ads.mediation.AsyncTaskBase;
import ads.mediation.TaskCallback;

class TokenFetchTask extends AsyncTaskBase<Void, Void, String, TaskCallback> {
    private final GoogleCloudMessaging gcmClient;
    private final String senderId;

    private String token;
    /**
     * This is left public so the callback can inspect why onFailure was called.
     */
    public Throwable error;

    public TokenFetchTask(GoogleCloudMessaging gcm, String senderId, TaskCallback<TokenFetchTask> callback) {
        super(callback);

        this.gcmClient = gcm;
        this.senderId = senderId;
    }

    @Override protected String doInBackground(Void... params) {
        // Starting from "" means a failed registration returns an empty token, with the cause kept
        // in error.
        String registrationId = "";

        try {
            registrationId = gcmClient.register(senderId);
        } catch (Throwable t) {
            // Catching Throwable records runtime errors as well as IO failures.
            error = t;
        }

        return registrationId;
    }

    @Override protected void onPostExecute(String token) {
        onTokenFetched(token);
    }

    /**
     * A recorded error routes to onFailure even though the empty token is stored; with no callback,
     * the token is only stored.
     */
    @SuppressWarnings("unchecked") protected void onTokenFetched(String token) {
        this.token = token;
        if (mCallback != null) {
            if (error != null) {
                ((TaskCallback) mCallback).onFailure(this);
            } else {
                ((TaskCallback) mCallback).onSuccess(this);
            }
        }
    }

    /**
     * This is null until onTokenFetched has run.
     */
    public String getToken() {
        return this.token;
    }
}
