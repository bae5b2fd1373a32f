package ads.mediation;

import android.os.Bundle;
import orion.app.ui.common.BackHandlingFragment;

public class SongsSourceRedirectFragment extends BackHandlingFragment {
    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        if (shouldRedirect())
        {
            // Restricted mode opens SoundcloudFragment instead of ArtistSelectFragment. Both
            // receive this fragment's arguments unchanged.
            if(AppSettings.getInstance().isRestrictedMode())
            {
                startFragment(SoundcloudFragment.class, getArguments(), false);
            }
            else
            {
                startFragment(ArtistSelectFragment.class, getArguments(), false);
            }
        }
    }
}
