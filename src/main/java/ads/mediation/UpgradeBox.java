package ads.mediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import orion.app.R;

/**
 * Offers the Pro upgrade in a dialog at a scheduled time. The upgrade itself happens in the store's
 * page of the app: nothing here unlocks anything.
 */
public class UpgradeBox {

    private static UpgradeBox instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private Dialog dialog;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public static UpgradeBox getInstance() {
        if (instance == null) instance = new UpgradeBox();
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the box after the given number of seconds (0: now), replacing an earlier schedule; a
     * negative delay schedules nothing.
     */
    public void scheduleShowAfter(long delaySeconds) {
        handler.removeCallbacks(showRunnable);
        if (delaySeconds < 0) {
            return;
        }
        handler.postDelayed(showRunnable, delaySeconds * 1000L);
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder =
                new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(activity);
        builder.setTitle(R.string.UpgradePro);
        builder.setMessage(R.string.upgrade_pro_message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.upgrade_pro_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                UpdateDialogs.openStore(activity);
                d.dismiss();
            }
        });
        builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        dialog = builder.show();
    }

    /**
     * Closes the box and drops a pending schedule.
     */
    public void dismiss() {
        handler.removeCallbacks(showRunnable);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
