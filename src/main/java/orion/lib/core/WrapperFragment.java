package orion.lib.core;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A screen made of a child screen it shows: menu, key, search and home events go to the current
 * child, and the hosts that page through wrappers talk to that child directly.
 */
public abstract class WrapperFragment extends BaseFragment {

    /** The child shown now, or null before the first one is added. */
    public BaseFragment getCurrentChild() {
        Fragment fragment = getChildFragmentManager().findFragmentById(getChildContainerId());
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /** Id of the view the children are put in. */
    protected abstract int getChildContainerId();

    @Override
    public String getTitle() {
        BaseFragment child = getCurrentChild();
        String title = super.getTitle();
        return (title == null && child != null) ? child.getTitle() : title;
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        BaseFragment child = getCurrentChild();
        return child != null && child.onCreateMenu(menu);
    }

    @Override
    public boolean onPrepareMenu(Menu menu) {
        BaseFragment child = getCurrentChild();
        return child != null && child.onPrepareMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        BaseFragment child = getCurrentChild();
        return child != null && child.onMenuItemSelected(item);
    }

    @Override
    public boolean onHomePressed() {
        BaseFragment child = getCurrentChild();
        return child != null && child.onHomePressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment child = getCurrentChild();
        return child != null && child.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        BaseFragment child = getCurrentChild();
        return child != null && child.onSearchRequested();
    }

    @Override
    public boolean isDefaultState() {
        BaseFragment child = getCurrentChild();
        return child == null || child.isDefaultState();
    }

    @Override
    public boolean isCurrentFragment(BaseFragment fragment) {
        return fragment == getCurrentChild();
    }
}
