/*
 * Shows a cancelable confirmation dialog before exiting, titled with the app's label, and reports
 * the user's choice to an optional listener.
 */
package ads.mediation;

import android.content.Context;
import android.content.DialogInterface;

import orion.app.R;

public class ExitDialogHelper {

    public static void showExitConfirm(Context context, final ExitDialogListener listener) {
        final com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(context);
        AppInfo appInfo = AppInfo.loadAppInfo(context);
        // If the app info cannot be read, no dialog appears and the listener is never called.
        if (appInfo != null) {
            builder.setTitle(String.format(context.getString(R.string.exit_app_title), appInfo.getAppName()));
            builder.setMessage(context.getString(R.string.exit_app_message));
            // Canceling the dialog instead of pressing a button runs neither handler, so the
            // listener gets no call in that case.
            builder.setCancelable(true);
            builder.setNegativeButton(context.getString(R.string.edit_mp3_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Both handlers notify the listener before dismissing, and a null listener is
                    // allowed.
                    if (listener != null) {
                        listener.onCancel();
                    }
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    public interface ExitDialogListener {

        public void onCancel();

        public void onConfirm();
    }
}
