/*
 * Checks that the edit dialog from DialogHelper.showEditDialog asks its DialogCallback about each
 * text as it is typed. While the text is refused, the dialog disables the positive button, shows
 * the callback's error message, and ignores the keyboard's Done action. Once the text is accepted,
 * the message hides and Done passes the text to onTextSubmitted and closes the dialog.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import orion.app.R;
import orion.lib.core.DialogCallback;
import orion.lib.core.SimpleFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void editDialogRefusesANameTheListenerCallsInvalid() {
        SimpleFragmentActivity activity = Robolectric.setupActivity(SimpleFragmentActivity.class);
        final List<String> submitted = new ArrayList<>();
        // The dialog starts with no default text (null).
        AlertDialog dialog = DialogHelper.showEditDialog(activity, R.string.create_playlist, null, new DialogCallback() {
            @Override
            public void onTextSubmitted(DialogInterface dialog, String text) {
                submitted.add(text);
            }

            @Override
            public boolean isValid(String text, boolean sameAsDefault) {
                // Refuses text equal to the default, empty text, and the name "Taken".
                return !sameAsDefault && !text.isEmpty() && !text.equals("Taken");
            }

            @Override
            public String getErrorMessage(String text) {
                return "Already there";
            }
        });
        EditText input = (EditText) dialog.findViewById(R.id.Commons_TextField);
        TextView message = (TextView) dialog.findViewById(R.id.Commons_Message);

        // No looper idle follows setText, so validation happens at once as the text changes.
        input.setText("Taken");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Already there", message.getText().toString());
        // Done on refused text reaches no callback and leaves the dialog open.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(submitted.isEmpty());
        assertTrue(dialog.isShowing());

        input.setText("Fresh");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(View.GONE, message.getVisibility());
        // Done on accepted text submits it exactly once and dismisses the dialog.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("[Fresh]", submitted.toString());
        assertFalse(dialog.isShowing());
    }
}
