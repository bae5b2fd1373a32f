/*
 * Checks how ContainerFragment's back handling relates to a swapped child. The test opens
 * AlbumsHostFragment, replaces its list child with a grid through removePage and showPage, then
 * opens another screen above the grid. Every step idles the main looper so that fragment
 * transactions have run before getCurrentChild is read. The first back press pops only the opened
 * screen. The second finds nothing to pop: the same grid stays and the activity finishes.
 */
package orion.lib.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.mediation.AlbumsFragment;
import ads.mediation.AlbumsHostFragment;
import ads.mediation.AlbumsListFragment;

@RunWith(RobolectricTestRunner.class)
public class ContainerFragmentTest {

    /** A tab's grid/list toggle swaps its page; back pops only the screens opened above it. */
    @Test
    public void backPopsPagesOpenedAboveButNotASwappedPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class)
                .putExtra(SimpleFragmentActivity.EXTRA_FRAGMENT_CLASS, AlbumsHostFragment.class);
        SimpleFragmentActivity activity = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
        ContainerFragment host = (ContainerFragment) activity.getCurrentFragment();
        // Lets the host commit its first child before it is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(host.getCurrentChild() instanceof AlbumsListFragment);

        // As OfflineMainFragment.toggleAlbumListMode does.
        host.removePage(host.getCurrentChild());
        host.showPage(AlbumsFragment.class);
        shadowOf(getMainLooper()).idle();
        BaseFragment grid = host.getCurrentChild();
        assertTrue(grid instanceof AlbumsFragment);

        // Null arguments; the list screen is pushed above the grid in the same host.
        grid.openFragment(AlbumsListFragment.class, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(host.getCurrentChild() instanceof AlbumsListFragment);

        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // assertSame: the grid instance itself comes back, not a rebuilt one.
        assertSame(grid, host.getCurrentChild());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertSame(grid, host.getCurrentChild());
        assertTrue(activity.isFinishing());
    }
}
