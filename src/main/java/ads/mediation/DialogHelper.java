/*
 * Builds and shows AlertDialogs for one-line text input, yes/no confirmation and plain alerts,
 * plus a short toast. Shorter overloads fill in OK and Cancel labels and delegate to the full
 * versions. In the edit dialog the DialogCallback takes part throughout: it receives the EditText
 * before the buttons are set, judges each edit through isValid and getErrorMessage, gets the
 * submitted text from OK or from the keyboard's Enter or Done, and is told once the dialog is on
 * screen. The confirm dialog only reports onConfirm or onCancel, and back presses or outside
 * touches do not close it.
 */
package ads.mediation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import orion.app.R;
import orion.lib.core.DialogCallback;
import orion.lib.core.widget.SimpleTextWatcher;

public class DialogHelper {

    public static AlertDialog showEditDialog(
            final Context context,
            final String title,
            final DialogCallback callback) {
        // Passes no default text and a hint id of -1, which the full overload treats as no hint.
        return showEditDialog(context, title, null, -1, R.string.Commons_Ok, R.string.Cancel, callback);
    }

    public static AlertDialog showEditDialog(
            final Context context,
            final int titleResId,
            final String defaultValue,
            final DialogCallback callback) {
        // The title is resolved here, so titleResId must name an existing string resource.
        return showEditDialog(context, context.getString(titleResId), defaultValue, -1, R.string.Commons_Ok, R.string.Cancel, callback);
    }

    public static AlertDialog showEditDialog(
            final Context context,
            final String title,
            final String defaultText,
            final int hintResId,
            final int okButtonResId,
            final int cancelButtonResId,
            final DialogCallback callback
    ) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setInverseBackgroundForced(true);
        dialogBuilder.setTitle(title);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must provide both the Commons_TextField input and the Commons_Message error
        // label that the code below uses.
        View contentView = inflater.inflate(R.layout.cc_one_field_editor_dialog, null);
        final EditText input = (EditText) contentView.findViewById(R.id.Commons_TextField);
        final TextView message = (TextView) contentView.findViewById(R.id.Commons_Message);
        dialogBuilder.setView(contentView);

        // Hint ids below zero, such as the -1 from the shorter overloads, leave the field without
        // a hint.
        if (hintResId >= 0) {
            input.setHint(hintResId);
        }

        // A null or empty default leaves the field blank; otherwise the cursor goes after the
        // text, so a default of "song" puts it at index 4.
        if (!TextUtils.isEmpty(defaultText)) {
            input.setText(defaultText);
            input.setSelection(defaultText.length());
        }

        // Runs before the buttons and listeners are attached, so the callback can set up the input
        // first.
        if (callback != null) {
            callback.onInputCreated(input);
        }

        // Clicking hands the current text to onTextSubmitted and then hides the soft keyboard;
        // AlertDialog closes the dialog by itself after a positive click, so no dismiss call is
        // needed here.
        if (okButtonResId > 0) {
            dialogBuilder.setPositiveButton(okButtonResId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (callback != null) {
                        callback.onTextSubmitted(dialog, input.getText().toString());
                    }
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });
        }

        // Cancel reports onCancel, hides the keyboard and then dismisses the dialog explicitly.
        if (cancelButtonResId > 0) {
            dialogBuilder.setNegativeButton(cancelButtonResId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (callback != null) {
                        callback.onCancel(dialog);
                    }
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    dialog.dismiss();
                }
            });
        }

        // The dialog is created before the watcher because the watcher needs it to reach the OK
        // button. The default text was set before the watcher is added, so it triggers no check.
        final AlertDialog dialog = dialogBuilder.create();
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit asks isValid again, passing whether the text equals the default, and
                // enables OK to match; OK's state is set only here, so it stays enabled until the
                // first edit. The error label is shown only for invalid text that differs from the
                // default and has a non-empty message, and an empty message leaves the label as it
                // was. For example, with default "a", typing "a" again makes same true, so the
                // label is hidden whatever isValid returns.
                String text = input.getText().toString();
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if(callback != null){
                    boolean same = text.equals(defaultText);
                    boolean enable = callback.isValid(text, same);
                    okButton.setEnabled(enable);
                    if(!enable && !same){
                        String errorMessage = callback.getErrorMessage(text);
                        if(!TextUtils.isEmpty(errorMessage)){
                            message.setVisibility(View.VISIBLE);
                            message.setText(errorMessage);
                        }
                    }else{
                        message.setVisibility(View.GONE);
                    }
                }
            }
        });
        input.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // Enter or IME Done submits and closes, as OK does, a text the callback
                        // calls valid. Returning false lets the editor handle the action too.
                        String text = input.getText().toString();
                        // Both the key test and the validity check must hold; with no callback,
                        // any Enter or Done submits.
                        if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                                || (actionId == EditorInfo.IME_ACTION_DONE))
                                && (callback == null || callback.isValid(text, text.equals(defaultText)))) {
                            if (callback != null) {
                                callback.onTextSubmitted(dialog, input.getText().toString());
                            }
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            dialog.dismiss();
                        }
                        return false;
                    }
                }
        );
        // Shown before onShown is called, so the callback receives a dialog that is already on
        // screen and whose buttons can be reached.
        dialog.show();

        if(callback != null){
            callback.onShown(dialog);
        }

        return dialog;
    }

    public static AlertDialog showConfirmDialog(
            final Context context,
            final int titleResId,
            final int messageResId,
            final DialogCallback callback) {
        // Both strings are always resolved here, unlike the next overload, which skips a title id
        // of 0 or less.
        return showConfirmDialog(context, context.getString(titleResId), context.getString(messageResId), R.string.Commons_Ok, R.string.Cancel, callback);
    }

    public static AlertDialog showConfirmDialog(
            final Context context,
            final int titleResId,
            final int messageResId,
            final int okButtonResId,
            final int cancelButtonResId,
            final DialogCallback callback) {
        // A titleResId of 0 or less passes a null title, which leaves the dialog without one; the
        // message id is always resolved.
        return showConfirmDialog(context, titleResId > 0 ? context.getString(titleResId) : null, context.getString(messageResId), okButtonResId, cancelButtonResId, callback);
    }

    public static AlertDialog showConfirmDialog(
            final Context context,
            final String title,
            final String message,
            final int okButtonResId,
            final int cancelButtonResId,
            final DialogCallback callback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setInverseBackgroundForced(true);

        // As in the edit dialog, an id of 0 or less omits the button.
        if (okButtonResId > 0) {
            // Only onConfirm is reported; AlertDialog closes the dialog itself after the click.
            dialogBuilder.setPositiveButton(okButtonResId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (callback != null) {
                        callback.onConfirm(dialog);
                    }
                }
            });
        }

        if (cancelButtonResId > 0) {
            dialogBuilder.setNegativeButton(cancelButtonResId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (callback != null) {
                        callback.onCancel(dialog);
                    }
                    dialog.dismiss();
                }
            });
        }

        // A null or empty title or message is simply not set, so a dialog can have neither.
        if(!TextUtils.isEmpty(title)) dialogBuilder.setTitle(title);
        if(!TextUtils.isEmpty(message)) dialogBuilder.setMessage(message);

        AlertDialog dialog = dialogBuilder.create();
        // With cancelable off, only the buttons close the dialog; if both ids are 0 or less,
        // nothing in the UI can close it.
        dialog.setCancelable(false);

        // The dialog is shown only for an Activity that is not finishing. For any other Context,
        // or for a finishing Activity, it is returned built but not shown.
        if(context != null){
            if(context instanceof Activity){
                if(!((Activity) context).isFinishing()){
                    dialog.show();
                }
            }
        }

        return dialog;
    }

    public static void showAlert(Context context, int titleId, int messageId){
        // OK has a null listener, so it only closes the alert and nothing is reported back.
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.Commons_Ok, null)
                .show(); //Show dialog
    }

    public static void showToast(Context context, int messageId){
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
