/*
 * Once the activity is created, shows LocalSongsFragment with this fragment's arguments when
 * needsRootFragment reports that a root is needed.
 */
package ads.mediation;

import android.os.Bundle;
import orion.app.ui.common.BackHandlingFragment;

public   class FolderSongsRedirectFragment extends BackHandlingFragment
{
    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        if (needsRootFragment())
        {
            showFragment(LocalSongsFragment.class, getArguments(), false);
        }
    }

}
