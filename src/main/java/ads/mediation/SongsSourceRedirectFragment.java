/*
 * Once the activity is created and needsRootFragment reports that a root is needed, shows
 * SoundcloudFragment in restricted mode and ArtistSelectFragment otherwise, passing this
 * fragment's arguments to either one.
 */
package ads.mediation;

import android.os.Bundle;
import orion.app.ui.common.BackHandlingFragment;

public class SongsSourceRedirectFragment extends BackHandlingFragment {
    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        if (needsRootFragment())
        {
            if(AppSettings.getInstance().isRestrictedMode())
            {
                showFragment(SoundcloudFragment.class, getArguments(), false);
            }
            else
            {
                showFragment(ArtistSelectFragment.class, getArguments(), false);
            }
        }
    }
}
