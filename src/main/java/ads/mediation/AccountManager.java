/*
 * Signs users in and registers them through the ApiClient held in AccountConfig. One shared
 * instance is made on first use with the app's ApiClient, unless initialize installed another
 * config first. login parses the reply into a UserSummary and stores the reply's token in
 * UserSession, which the client's later requests then carry.
 */
package ads.mediation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import orion.lib.services.user.model.UserSummary;

/**
 * Login and registration of app users (POST users/login, POST users). A successful login keeps
 * the session token the server returns in UserSession.
 */
public class AccountManager {
    private static AccountManager instance;

    private final AccountConfig config;

    private AccountManager(AccountConfig config) {
        this.config = config;
    }

    /**
     * Replaces any existing instance, so a call made after getInstance swaps the config for all
     * later callers.
     */
    public static synchronized void initialize(AccountConfig config) {
        instance = new AccountManager(config);
    }

    /**
     * Synchronized with initialize, so concurrent first calls still create a single instance.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            initialize(new AccountConfig(AppComponents.getInstance().getApiClient()));
        }
        return instance;
    }

    public void login(String username, String password, final EntryCallback<UserSummary> callback) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("username", username);
        values.put("password", password);
        values.put("appId", AppSettings.getInstance().getAppId());
        config.getClient().post("users/login", values, new ApiClient.BodyCallback() {
            @Override
            public void onSuccess(String body) {
                UserSummary summary;
                try {
                    JSONObject json = new JSONObject(body);
                    // A reply that isn't a JSON object, or that toEntry cannot map, lands in the
                    // catch and reaches the caller as onError.
                    summary = ApiClient.toEntry(json, UserSummary.class);
                    // A reply without a "token" key stores null.
                    UserSession.getInstance().setUserToken(json.optString("token", null));
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's own onSuccess is
                // not also turned into onError.
                callback.onSuccess(summary);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void register(String username, String password, String email, EntryCallback<UserSummary> callback) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("username", username);
        values.put("password", password);
        values.put("email", email);
        values.put("appId", AppSettings.getInstance().getAppId());
        // No token is stored on registration; the session token comes only from login.
        config.getClient().post("users", values, ServiceQuery.entryReply(UserSummary.class, callback));
    }
}
