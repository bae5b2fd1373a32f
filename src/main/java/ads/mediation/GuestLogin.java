/*
 * Logs the device in as a guest account named by its vendor id, creating that account on demand.
 * loginAsGuest tries a login first. On any failure it registers the account with a derived email,
 * then logs in once more whether registration worked or not. A successful login stores a UserEntry
 * in UserSession before the callback is told of the result.
 */
package ads.mediation;

import android.content.Context;

import orion.lib.services.user.model.UserEntry;
import orion.lib.services.user.model.UserSummary;

public class GuestLogin
{
    private static GuestLogin instance = null;

    public static GuestLogin getInstance()
    {
        if (instance == null) {
            instance = new GuestLogin();
        }
        return instance;
    }

    public void loginAsGuest(Context context, LoginCallback callback)
    {
        AppSettings settings = AppSettings.getInstance();
        String deviceId = settings.getVendorId();
        String deviceEmail = String.format("%s@loopback.device.com", deviceId);
        String password = settings.getGuestPassword();

        // AccountManager is initialized again with a fresh config on every call, so that the
        // getInstance call below uses this API client.
        AccountConfig config = new AccountConfig(AppComponents.getInstance().getApiClient(context));
        AccountManager.initialize(config);

        AccountManager.getInstance().login(deviceId, password, new EntryCallback<UserSummary>() {
            @Override
            public void onSuccess(UserSummary userSummary) {
                AppLog.info("Login as Guest success");
                UserEntry entry = new UserEntry();
                entry.fullName = deviceId;
                entry.country = "device";
                entry.alias = userSummary.name;
                entry.id = userSummary.id;
                UserSession.getInstance().setUser(entry);
                // A null argument tells the caller that login succeeded.
                callback.onFinished(null);
            }

            @Override
            public void onError(Throwable throwable) {
                AppLog.error("Login auto guest user error:" + throwable);
                // Any login error leads to registration, not only an unknown account.
                registerAutoGuest(deviceId, password, deviceEmail, callback);
            }

        });
    }

    private void registerAutoGuest(String username, String password, String email, LoginCallback callback)
    {
        AccountManager.getInstance().register(username, password, email, new EntryCallback<UserSummary>() {
            @Override
            public void onSuccess(UserSummary userSummary) {
                AppLog.info("Register as auto guest success");
                loginAutoGuest(username, password, callback);
            }

            @Override
            public void onError(Throwable throwable) {
                AppLog.error("Register new auto guest user error:" + throwable);
                // Registration failure still goes on to log in, so the second login alone decides
                // the outcome.
                loginAutoGuest(username, password, callback);
            }

        });
    }

    private void loginAutoGuest(String username, String password, final LoginCallback callback)
    {
        AccountManager.getInstance().login(username, password, new EntryCallback<UserSummary>() {
            @Override
            public void onSuccess(UserSummary userSummary) {
                AppLog.info("Login as auto guest success");
                UserEntry entry = new UserEntry();
                entry.fullName = username;
                entry.country = "device";
                entry.alias = userSummary.name;
                entry.id = userSummary.id;
                UserSession.getInstance().setUser(entry);
                callback.onFinished(null);
            }

            @Override
            public void onError(Throwable throwable) {
                AppLog.error("Login auto guest user error:" + throwable);
                // This is the only path that reports failure; the caller receives the second
                // login's error.
                callback.onFinished(throwable);
            }

        });
    }

    /**
     * onFinished receives null on success and the final login error otherwise.
     */
    public static interface LoginCallback
    {
        void onFinished(Throwable throwable);
    }
}
