/*
 * Picks the single root fragment of the main container from the layout id in the app settings,
 * compared without regard to case. The four Musy layouts go through showFragmentForMode, which
 * chooses an offline or online main fragment from network state and the trusted flag. Two other
 * ids map to their own fragments, and any other id falls back to the tabbed main fragment. Every
 * choice passes this fragment's arguments on unchanged.
 */
package orion.app.ui.main;

import android.os.Bundle;

import ads.mediation.AppLog;
import ads.mediation.AppSettings;

import orion.app.ui.appbongda.BongdaFragment;
import orion.lib.core.ContainerFragment;
import orion.lib.core.receiver.NetworkStateReceiver;

public class MainLayoutFragment extends ContainerFragment {
    public MainLayoutFragment() {
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the container reports that no root fragment is needed, nothing is replaced.
        if (!needsRootFragment()) {
            return;
        }
        // load view based on layout id
        if(AppSettings.getInstance().getLayoutId().equalsIgnoreCase("MusyAppLayout1")
        || AppSettings.getInstance().getLayoutId().equalsIgnoreCase("MusyAppLayout2")
        || AppSettings.getInstance().getLayoutId().equalsIgnoreCase("MusyAppLayout3")
        || AppSettings.getInstance().getLayoutId().equalsIgnoreCase("MusyAppLayout4")) {
            AppLog.log("build for app Musy");
            // Only STATE_CONNECTED counts as online; any other state takes the offline branch.
            final boolean isNetworkConnected = NetworkStateReceiver.getState(getActivity()) == NetworkStateReceiver.STATE_CONNECTED;
            // When connected, mode 55 is used whatever the trusted flag is. Trust only matters
            // offline, where a trusted user gets mode 56 and an untrusted one mode 55.
            if (isNetworkConnected) {
                AppLog.log("IMPORTANT: user is trusted, can use full features");
                showFragmentForMode(55);
            } else {
                if (AppSettings.getInstance().isTrustedUser()) {
                    AppLog.log("IMPORTANT: user is trusted, can use full features");
                    showFragmentForMode(56);
                } else {
                    AppLog.log("IMPORTANT: user isnot trusted, only use limited features");
                    showFragmentForMode(55);
                }
            }
        } else if(AppSettings.getInstance().getLayoutId().equalsIgnoreCase("BongDaLayout1")) {
            AppLog.log("build layout for app Bongda");
            showFragment(BongdaFragment.class, getArguments(), false);
        } else if(AppSettings.getInstance().getLayoutId().equalsIgnoreCase("YouTubeDLLayout1")) {
            AppLog.log("build layout for app YouTube downloader");
            showFragment(YouTubeDownloadFragment.class, getArguments(), false);
        } else {
            AppLog.log("build MainTabFragmentLayout0");
            showFragment(MainTabFragment.class, getArguments(), false);
        }
    }

    // mode 55: limited layout, mode 56: full layout
    public void showFragmentForMode(int mode) {
        // Any mode other than 55 or 56 does nothing, leaving the container empty and the toolbar
        // unchanged.
        if (mode == 55) {
            setToolbarShown(false);
            showFragment(OfflineMainFragment.class, getArguments(), false);
        } else if (mode == 56) {
            setToolbarShown(false);
            showFragment(OnlineMainFragment.class, getArguments(), false);
        }
    }
}
