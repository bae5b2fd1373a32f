/*
 * Container that shows BongdaMainFragment with its own arguments once its activity is created, but
 * only while it still needs a root fragment.
 */
package orion.app.ui.appbongda;

import android.os.Bundle;

import orion.app.ui.common.BackHandlingFragment;

public class BongdaHostFragment extends BackHandlingFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needsRootFragment()) {
            showFragment(BongdaMainFragment.class, getArguments(), false);
        }
    }

}
