/*
 * Checks that TabbedFragment's page-change listener tolerates a selection while getCurrentFragment
 * returns null, using an anonymous subclass with no pager adapter. The test passes if selecting
 * page 1 and then running 1.1 seconds of main-looper time throw nothing.
 */
package orion.app.ui.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import orion.app.library.segmentcontrol.SegmentedGroup;
import orion.lib.core.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class TabbedFragmentTest {

    @Test
    public void aPageSelectedWhileNoPageIsCurrentNotifiesNothing() {
        TabbedFragment tabs = new TabbedFragment() {
            @Override
            protected FragmentPagerAdapter createPagerAdapter() {
                return null;
            }

            @Override
            protected BaseFragment getCurrentFragment() {
                return null;
            }
        };
        // Set by hand because the fragment is never attached, so no view inflation fills this
        // field before the listener uses it.
        tabs.segmentedGroup = new SegmentedGroup(RuntimeEnvironment.getApplication());
        tabs.pageChangeListener.onPageSelected(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
