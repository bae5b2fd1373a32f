package ads.mediation;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import orion.lib.core.receiver.NetworkStateReceiver;

/**
 * Watches the network state for the whole app and tells its listeners when the device gets
 * connected or loses the connection.
 */
public class NetworkMonitor {

    public interface Listener {
        void onConnected();

        void onDisconnected();
    }

    private static NetworkMonitor instance;

    private final Context context;
    private final List<Listener> listeners = new ArrayList<>();
    private int state;

    private NetworkMonitor(Context context) {
        this.context = context;
        this.state = NetworkStateReceiver.getState(context);
        context.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The one monitor of the running application; the first call starts watching the
     * connectivity broadcasts.
     */
    public static synchronized NetworkMonitor init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NetworkMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Reads the state again; when it has changed, each listener hears of it.
     */
    public void refresh() {
        int newState = NetworkStateReceiver.getState(context);
        if (newState == state) {
            return;
        }
        state = newState;
        List<Listener> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners);
        }
        for (Listener listener : targets) {
            if (newState == NetworkStateReceiver.STATE_CONNECTED) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }
}
