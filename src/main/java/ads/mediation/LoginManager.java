package ads.mediation;

/**
 * Makes sure the app has a backend session and loads the user's remote settings. Without a
 * session the device's guest account is logged in (and registered first when missing).
 */
public class LoginManager {
    private static LoginManager instance;

    public interface Callback {
        void onResult(boolean isSucceeded, Throwable th);
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void init(final Callback callback) {
        if (UserSession.getInstance().isLoggedIn()) {
            onSession(callback, null);
            return;
        }
        GuestLogin.getInstance().loginAsGuest(AppSettings.getInstance().getContext(), new GuestLogin.LoginCallback() {
            @Override
            public void onFinished(Throwable throwable) {
                onSession(callback, throwable);
            }
        });
    }

    private void onSession(Callback callback, Throwable error) {
        if (error == null) {
            LyricSettings.getInstance().loadSettings();
        }
        if (callback != null) {
            callback.onResult(error == null, error);
        }
    }

    /**
     * A session token the server handed out (push status 5) replaces the current one.
     */
    public void updateSession(String session) {
        UserSession.getInstance().setUserToken(session);
    }
}
