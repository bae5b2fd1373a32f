/*
 * Holds the signed-in user's id and token in one shared instance and mirrors them in the
 * "user_session" preferences. The constructor reads both values back. setUser, setUserId,
 * setUserToken and logout each write both values through save, so memory and preferences agree.
 * isLoggedIn needs both values to be non-empty.
 */
package ads.mediation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import orion.lib.services.user.model.UserEntry;

/**
 * The signed-in user's id and the session token sent to the backend. Both are kept in the app's
 * preferences, so a session survives a restart until logout.
 */
public class UserSession {
    private static final String PREFS = "user_session";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_TOKEN = "token";

    private static UserSession instance;

    private String userId;
    private String userToken;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    private UserSession() {
        SharedPreferences prefs = prefs();
        // If AppSettings has no context yet, prefs() returns null. The session then starts empty,
        // and save writes nothing, so changes last only in memory.
        if (prefs != null) {
            userId = prefs.getString(KEY_USER_ID, null);
            userToken = prefs.getString(KEY_TOKEN, null);
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppSettings.getInstance().getContext();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    private void save() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes in the background, but the fields already hold the new values.
            prefs.edit()
                    .putString(KEY_USER_ID, userId)
                    .putString(KEY_TOKEN, userToken)
                    .apply();
        }
    }

    public void setUser(UserEntry user) {
        // A null user clears the id but keeps the token, which is enough to make isLoggedIn false.
        this.userId = user != null ? user.id : null;
        save();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        save();
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String token) {
        this.userToken = token;
        save();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userToken);
    }

    public void logout() {
        // Saving null values removes both keys from the preferences, so the session does not come
        // back on the next start.
        userId = null;
        userToken = null;
        save();
    }
}
