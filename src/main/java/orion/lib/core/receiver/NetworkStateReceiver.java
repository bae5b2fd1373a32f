package orion.lib.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ads.mediation.NetworkMonitor;

/**
 * Tells the network state, and hands each connectivity change on to {@link NetworkMonitor}.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;

    /**
     * STATE_CONNECTED when an active network is connected, else STATE_DISCONNECTED.
     */
    public static int getState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor.init(context).refresh();
    }
}
