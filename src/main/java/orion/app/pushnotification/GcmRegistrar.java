/*
 * Obtains a Google Cloud Messaging token for the device and registers it, with the signed-in
 * user's id, as an installation record on the backend. init must run first: it stores the context
 * and sender id, sets up InstallationService, checks Google Play services and then starts an
 * asynchronous token fetch. A fetched token is stored and sent by registerInstallation. A failed
 * update is tried again 20 seconds later, and a successful one writes the returned user id into
 * UserSession.
 */
package orion.app.pushnotification;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import ads.mediation.TaskCallback;
import ads.mediation.AsyncRunner;
import ads.mediation.UserSession;
import ads.mediation.AppComponents;
import ads.mediation.EntryCallback;
import ads.mediation.InstallationServiceImpl;
import ads.mediation.InstallationService;
import ads.mediation.AppLog;
import ads.mediation.AppSettings;

import java.util.HashMap;
import java.util.Map;

import orion.lib.services.installation.model.InstallationInfo;

public class GcmRegistrar {
    public static final String DEVICE_TYPE_ANDROID = "android";

    private Context context;
    private Handler handler;
    private GoogleCloudMessaging gcm;

    private String token;
    private String senderId;

    private static GcmRegistrar instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * token and handler state persist across callers.
     */
    public static GcmRegistrar getInstance() {
        if (instance == null) {
            instance = new GcmRegistrar();
        }
        return instance;
    }

    public void init(Context c, String senderId) {
        this.context = c;
        this.senderId = senderId;

        // Set up before the token fetch because registerInstallation and updateDeviceToken both go
        // through InstallationService.getInstance().
        InstallationService.init(new InstallationServiceImpl(AppComponents.getInstance().getApiClient()));
        AppLog.info("GCM sender ID:" + senderId);

        if (checkPlayServices()) {
            // Google Play services is available. Creates an instance of
            // GoogleCloudMessaging class, which provide access to the Google Cloud Messaging service.
            gcm = GoogleCloudMessaging.getInstance(c);
            // Runs in the background, so init returns before any token is known.
            requestToken();
        } else {
            logFailure(new Throwable("Google Service is not available"));
        }
    }

    private boolean checkPlayServices() {
        boolean result = false;

        // Check if Google Play Services is not available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            AppLog.error("Google Play Services is unavailable on this device.");
        } else {
            result = true;
        }

        return result;
    }

    private void registerInstallation() {
        final String userId = UserSession.getInstance().getUserId();

        // Both the token and a user id are required. If either is empty, nothing is sent and the
        // failure is only logged, with no retry.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            AppLog.info("Will update installation with device token:" + token);

            // Remember the device token.
            AppSettings.getInstance().setDeviceToken(token);

            // Create installation record and invoke service method
            Map<String, Object> ins = new HashMap<>();
            ins.put("appId", AppSettings.getInstance().getAppId());
            ins.put("deviceToken", token);
            ins.put("userId", userId);
            ins.put("deviceType", DEVICE_TYPE_ANDROID);

            // The shared installationCallback decides what follows: success updates the user id,
            // and failure schedules a retry.
            InstallationService.getInstance().updateInstallation(ins, installationCallback);
        } else {
            logFailure(new Throwable("Cannot continue use this app without GCM key"));
        }
    }

    /**
     * Sends only the new token, without app id or user id, and ignores the result. The parameter
     * shadows the token field, which stays unchanged.
     */
    public void updateDeviceToken(String token) {
        final String userId = UserSession.getInstance().getUserId();

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            Map<String, Object> ins = new HashMap<>();
            ins.put("deviceToken", token);
            InstallationService.getInstance().updateDeviceToken(ins, null);
        }
    }

    /**
     * Each failed update calls this again, so attempts repeat every 20000 ms until one succeeds or
     * registerInstallation finds the token or user id empty. The Handler is created once, bound to
     * the looper of the thread that first calls this.
     */
    private void scheduleRetry() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerInstallation();
            }
        }, 20000);
    }

    private EntryCallback<InstallationInfo> installationCallback = new EntryCallback<InstallationInfo>() {
        @Override
        public void onSuccess(InstallationInfo result) {
            AppLog.info("Installation updated success");
            if (result != null) {
                // The backend's user id replaces the session value, so later registrations send
                // whatever it returned.
                UserSession.getInstance().setUserId(result.userId);
            }
        }

        @Override
        public void onError(Throwable error) {
            AppLog.error("Update Installation is failed" + error);
            scheduleRetry();
        }
    };

    private void requestToken() {
        // The task receives gcm and senderId, which init set before calling this. The empty Void
        // array fills the varargs parameter of execute.
        AsyncRunner.execute(new TokenFetchTask(gcm, senderId, new TaskCallback<TokenFetchTask>() {
            @Override
            public void onSuccess(TokenFetchTask result) {
                token = result.getToken();
                registerInstallation();
            }

            @Override
            public void onFailure(TokenFetchTask task) {
                AppLog.error("Cannot get GCM token Id:" + task.error);
                reportError(task.error);
            }
        }), new Void[0]);
    }

    private void reportError(Throwable error) {
        logFailure(error);
    }

    /**
     * Logs the cause and then a fixed message; the app keeps running without a token.
     */
    private void logFailure(Throwable cause) {
        AppLog.error("Cannot continue use this app without GCM key:" + cause);
        AppLog.error("Cannot continue use this app without GCM key");
    }
}
