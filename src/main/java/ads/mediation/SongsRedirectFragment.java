package ads.mediation;

import android.os.Bundle;
import orion.app.ui.common.BackHandlingFragment;

public class SongsRedirectFragment  extends BackHandlingFragment {
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Forwards this fragment's arguments unchanged to DownloadsFragment.
        if (shouldRedirect()) {
            startFragment(DownloadsFragment.class, getArguments(), false);
        }
    }
}
