/*
 * Opens the empty ProgressFragment subclass Frame, so its layout comes only from
 * ProgressFragment.onCreateView. It then checks that showProgressAnimated swaps the progress and
 * content containers between VISIBLE and GONE, in both directions.
 */
package orion.lib.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import orion.app.R;

@RunWith(RobolectricTestRunner.class)
public class ProgressFragmentTest {

    /** A screen on the frame that ProgressFragment.onCreateView inflates. */
    public static class Frame extends ProgressFragment {
    }

    /** The progress view takes the content's place while shown, on the frame as inflated. */
    @Test
    public void progressShowsInPlaceOfTheContentAndHidesAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class)
                .putExtra(SimpleFragmentActivity.EXTRA_FRAGMENT_CLASS, Frame.class);
        SimpleFragmentActivity activity = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ProgressFragment screen = (ProgressFragment) activity.getCurrentFragment();
        View progress = screen.getView().findViewById(R.id.BaseFragment_ProgressContainer);
        View content = screen.getView().findViewById(R.id.BaseFragment_ContentContainer);

        // The visibilities are asserted straight after each call, with no looper idling, so the
        // change must apply at once even when animated.
        screen.showProgressAnimated(true);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        screen.showProgressAnimated(false);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
