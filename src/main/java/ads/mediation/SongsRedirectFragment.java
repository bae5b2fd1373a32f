/*
 * Once the activity is created, shows DownloadsFragment with this fragment's arguments when
 * needsRootFragment reports that a root is needed.
 */
package ads.mediation;

import android.os.Bundle;
import orion.app.ui.common.BackHandlingFragment;

public class SongsRedirectFragment  extends BackHandlingFragment {
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (needsRootFragment()) {
            showFragment(DownloadsFragment.class, getArguments(), false);
        }
    }
}
