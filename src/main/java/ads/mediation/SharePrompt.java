/*
 * Decides when to ask the user to share the app and shows that dialog. It keeps its state in the
 * "appsharer" shared preferences, using the same key names as the rate prompt but in a separate
 * preferences file. onLaunch records each start and shows the prompt once 3 days have passed since
 * the stored first launch. "Share" sends a text share and stops further prompts, while "Later"
 * restarts the wait. The dialog text depends on whether downloads are allowed, and all state sits
 * in static fields shared by every caller.
 */
package ads.mediation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import orion.app.R;

public class SharePrompt {

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final String PREF_APP_VERSION_CODE = "app_version_code";
    private static final String PREF_APP_VERSION_NAME = "app_version_name";
    private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String PREF_FIRST_LAUNCHED = "date_firstlaunch";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_NAME = "appsharer";
    private static final String PREF_REMIND_LATER = "remindmelater";
    /**
     * Both tracking flags are off by default, so an upgrade resets nothing unless a setter is
     * called.
     */
    private static boolean trackVersionName = false;
    private static boolean trackVersionCode = false;
    /**
     * Replaces the caller's day threshold once the user has chosen "Later", so with the default of
     * 3 the second wait matches the first.
     */
    private static int daysUntilPrompt = DAYS_UNTIL_PROMPT;
    private static int remindLaunches = LAUNCHES_UNTIL_PROMPT + 2;
    /**
     * The last dialog shown, so that a new prompt can close one still on screen.
     */
    private static Dialog promptDialog;
    private static boolean cancelable = true;

    private static StoreUrlProvider storeUrlProvider = new PlayStoreUrlProvider();

    public static void setTrackVersionName(boolean _trackVersionName) {
        trackVersionName = _trackVersionName;
    }

    public static void setTrackVersionCode(boolean _trackVersionCode) {
        trackVersionCode = _trackVersionCode;
    }

    public static void onLaunch(Context context) {
        onLaunchWithThresholds(context, DAYS_UNTIL_PROMPT, LAUNCHES_UNTIL_PROMPT);
    }

    public static void onLaunchWithThresholds(Context context, int daysThreshold, int launchesThreshold) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        AppInfo appInfo = AppInfo.loadAppInfo(context);

        if (appInfo != null) {
            // A changed version name resets the counters and clears the don't-show flag through
            // resetCounters' own editor, and then this editor records the new name. The "none"
            // default makes the first tracked launch count as a change.
            if (trackVersionName &&
                    !appInfo.getVersionName().equals(prefs.getString(PREF_APP_VERSION_NAME, "none"))) {
                editor.putString(PREF_APP_VERSION_NAME, appInfo.getVersionName());
                resetCounters(context);
                commitChanges(editor);
            }
            // Same check for the version code, where the -1 default forces a reset on the first
            // tracked launch.
            if (trackVersionCode &&
                    appInfo.getVersionCode() != prefs.getInt(PREF_APP_VERSION_CODE, -1)) {
                editor.putInt(PREF_APP_VERSION_CODE, appInfo.getVersionCode());
                resetCounters(context);
                commitChanges(editor);
            }

            // The flags read here already reflect any reset above, since apply and commit both
            // update the in-memory preferences before returning.
            if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
                return;
            } else if (prefs.getBoolean(PREF_REMIND_LATER, false)) {
                daysThreshold = daysUntilPrompt;
                launchesThreshold = remindLaunches;
            }

            // Increment launch counter
            long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
            editor.putLong(PREF_LAUNCH_COUNT, launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong(PREF_FIRST_LAUNCHED, 0);
            // A stored 0 means no first launch yet, so this launch starts the wait.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong(PREF_FIRST_LAUNCHED, date_firstLaunch);
            }

            // Wait at least n days before opening
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (daysThreshold * 24 * 60 * 60 * 1000)) {
                // The default 3 days is 259,200,000 ms, so the prompt shows on any launch at least
                // that long after the first. The dialog keeps this editor so its buttons write to
                // the same preferences, and the commit below saves the count and the first-launch
                // time.
                showSharePrompt(context, editor, null);
            }

            commitChanges(editor);
        }
    }

    /**
     * Both entry points pass a null editor, so the user's choice is not stored and later launches
     * may prompt again.
     */
    public static void onLaunchWithoutListener(final Context context) {
        showSharePrompt(context, null, null);
    }

    public static void onLaunchWithListener(final Context context, final ShareAppListener
            listener) {
        showSharePrompt(context, null, listener);
    }


    /**
     * Shows the prompt at once unless the don't-show flag is set, skipping the day check.
     */
    public static void showPromptIfNeeded(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
            if (!prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
                showSharePrompt(context, prefs.edit(), null);
            }
        }
    }

    public static void shareApp(Context context, String msg) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // When msg is null or empty, the web store URI is shared in its place.
            if (!TextUtils.isEmpty(msg)) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        storeUrlProvider.getWebUri(context).toString());
            }
            // The chooser lets the user pick the target app; any failure to start it is only
            // logged.
            context.startActivity(Intent.createChooser(sendIntent,
                    context.getString(R.string.share_app_yes_short)));
        } catch (Exception ex) {
            AppLog.debug("No app handle action share:" + ex);
        }
        // Logged whether or not the share started.
        ActivityLogger.getInstance().logActivity(
                "YOUR_ANALYTICS_APP_KEY", "App", "Share", true);
    }

    @SuppressLint("NewApi")
    private static void showSharePrompt(final Context context, final SharedPreferences.Editor editor,
                                        final SharePrompt.ShareAppListener listener) {

        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        final com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(context);

        AppInfo appInfo = AppInfo.loadAppInfo(context);
        if (appInfo != null) {

            // downloadAllowed picks between two pairs of title and description strings, and the
            // description is filled with the app name and the help URL.
            final boolean downloadAllowed = AppSettings.getInstance().isDownloadAllowed();

            builder.setTitle(downloadAllowed ? R.string.share_app_title : R.string.share_app_title_2);

            String appName = appInfo.getAppName();
            String homepage = AppSettings.getInstance().getHelpUrl();
            // Kept final so that both button handlers share exactly the text shown in the dialog.
            final String description = String.format(context.getString(downloadAllowed
                            ? R.string.share_app_description : R.string.share_app_description_2),
                    appName, homepage);

            builder.setMessage(description);
            builder.setCancelable(cancelable);
            builder.setPositiveButton(context.getString(R.string.share_app_yes_short), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareApp(context, description);
                    if (editor != null) {
                        editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                        commitChanges(editor);
                    }
                    if (listener != null) {
                        listener.onShare();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With forceShare set and no listener, "Later" shares just like the positive
                    // button; a caller with a listener always gets the remind path.
                    if (AppSettings.getInstance().forceShare && listener == null) {
                        shareApp(context, description);
                        if (editor != null) {
                            editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                            commitChanges(editor);
                        }
                    } else {
                        if (editor != null) {
                            // Resetting the first-launch time and the count restarts the wait from
                            // this tap, and the remind flag makes later launches use
                            // daysUntilPrompt.
                            Long date_firstLaunch = System.currentTimeMillis();
                            editor.putLong(PREF_FIRST_LAUNCHED, date_firstLaunch);
                            editor.putLong(PREF_LAUNCH_COUNT, 0);

                            editor.putBoolean(PREF_REMIND_LATER, true);
                            editor.putBoolean(PREF_DONT_SHOW_AGAIN, false);
                            commitChanges(editor);
                        }
                        if (listener != null) {
                            listener.onLater();
                        }
                    }
                    dialog.dismiss();
                }
            });

            promptDialog = builder.show();
        }
    }

    /**
     * Commit changes of data storage.
     *
     * @param editor The {@link android.content.SharedPreferences.Editor}.
     */
    @SuppressLint("NewApi")
    private static void commitChanges(SharedPreferences.Editor editor) {
        // apply saves asynchronously and is available from API 9 on; older versions fall back to
        // commit.
        if (Build.VERSION.SDK_INT > 8) {
            editor.apply();
        } else {
            editor.commit();
        }
    }


    /**
     * Clears both flags and the launch count and restarts the first-launch time at now, through
     * its own editor.
     */
    public static void resetCounters(Context context) {
        SharedPreferences.Editor editor_rater = context.getSharedPreferences(
                PREF_NAME, 0).edit();
        editor_rater.putBoolean(PREF_DONT_SHOW_AGAIN, false);
        editor_rater.putBoolean(PREF_REMIND_LATER, false);
        editor_rater.putLong(PREF_LAUNCH_COUNT, 0);
        editor_rater.putLong(PREF_FIRST_LAUNCHED, System.currentTimeMillis());
        commitChanges(editor_rater);
    }

    public interface ShareAppListener {

        public void onShare();

        public void onLater();
    }
}
