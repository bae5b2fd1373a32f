package orion.lib.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listener of DialogHelper's edit and confirm dialogs. Every method has a default, so a caller
 * overrides only what it needs: text is valid unless isValid says otherwise.
 */
public abstract class DialogCallback {

    /** The edit dialog's field, before the dialog is created. */
    public void onInputCreated(EditText input) {
    }

    /** The dialog has been shown. */
    public void onShown(AlertDialog dialog) {
    }

    /** OK or the keyboard's done action in the edit dialog, with the text typed. */
    public void onTextSubmitted(DialogInterface dialog, String text) {
    }

    /** OK in the confirm dialog. */
    public void onConfirm(DialogInterface dialog) {
    }

    public void onCancel(DialogInterface dialog) {
    }

    /** Enables OK for the text; sameAsDefault tells the text equals the one the dialog opened with. */
    public boolean isValid(String text, boolean sameAsDefault) {
        return true;
    }

    /** The message shown under the field for text isValid refused; null shows none. */
    public String getErrorMessage(String text) {
        return null;
    }
}
