package ads.mediation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import orion.app.R;

/**
 * The dialogs the access log and push commands ask for: an optional update, a forced update and a
 * required download. Update and download open the app's store page; only the optional one can be
 * put off.
 */
public class UpdateDialogs {
    private static UpdateDialogs instance;

    private static final StoreUrlProvider storeUrlProvider = new PlayStoreUrlProvider();
    private AlertDialog dialog;

    public static synchronized UpdateDialogs getInstance() {
        if (instance == null) {
            instance = new UpdateDialogs();
        }
        return instance;
    }

    public void showShouldUpdate(Activity activity) {
        show(activity, R.string.update_optional_message, R.string.Commons_Update, true);
    }

    public void showUpdateRequired(Activity activity) {
        show(activity, R.string.update_required_message, R.string.Commons_Update, false);
    }

    public void showDownloadRequired(Activity activity) {
        show(activity, R.string.download_required_message, R.string.download_dialog_download, false);
    }

    public void dismissAll() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void show(final Activity activity, int messageRes, int buttonRes, boolean optional) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // One update dialog at a time: a newer request replaces what is shown.
        dismissAll();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(messageRes)
                .setCancelable(optional)
                .setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore(activity);
                    }
                });
        if (optional) {
            builder.setNegativeButton(R.string.update_not_now, null);
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the app's page in the store app, else on the store's web site.
     */
    static void openStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, storeUrlProvider.getMarketUri(activity)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, storeUrlProvider.getWebUri(activity)));
        }
    }
}
