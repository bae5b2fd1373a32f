/*
 * Handles back by forwarding it to the current child, if any, then deactivating this container and
 * always reporting it consumed.
 */
package orion.app.ui.common;

import orion.lib.core.BaseFragment;
import orion.lib.core.ContainerFragment;

public class BackHandlingFragment extends ContainerFragment {

    @Override
    public boolean onBackPressed() {
        BaseFragment currentFragment = getCurrentChild();
        if (currentFragment != null) {
            currentFragment.onBackPressed();
        }
        setActive(false);
        return true;
    }
}
