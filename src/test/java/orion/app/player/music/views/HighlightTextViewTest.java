/*
 * Measures a HighlightTextView with EXACTLY specs of 300 by 40 and expects exactly those numbers
 * back, so none of the state bits, such as MEASURED_STATE_TOO_SMALL, may be set in the high bits.
 */
package orion.app.player.music.views;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighlightTextViewTest {

    @Test
    public void aFixedSizeLineMeasuresToItsSizeWithNoStateBits() {
        HighlightTextView view = new HighlightTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        view.setText("A lyric line");
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
        // A set state bit would make the value differ from a plain 300.
        assertEquals(300, view.getMeasuredWidthAndState());
        assertEquals(40, view.getMeasuredHeightAndState());
    }
}
