/*
 * Decides when to ask the user to rate the app and shows that dialog, keeping its state in the
 * "apprater" shared preferences. onLaunch records each start and shows the prompt once enough days
 * have passed since the stored first launch. "Rate" opens the store page and stops further
 * prompts, while "Later" restarts the wait using the remind threshold. Optional version tracking
 * resets the counters when the installed version changes, and all state sits in static fields
 * shared by every caller.
 */
package ads.mediation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import orion.app.R;

public class RateAppPrompt {

    private static final int DAYS_UNTIL_PROMPT = 1;
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static final String PREF_APP_VERSION_CODE = "app_version_code";
    private static final String PREF_APP_VERSION_NAME = "app_version_name";
    private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String PREF_FIRST_LAUNCHED = "date_firstlaunch";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_NAME = "apprater";
    private static final String PREF_REMIND_LATER = "remindmelater";
    /**
     * Both tracking flags are off by default, so an upgrade resets nothing unless a setter is
     * called.
     */
    private static boolean trackVersionName = false;
    private static boolean trackVersionCode = false;
    /**
     * Replaces the caller's day threshold once the user has chosen "Later".
     */
    private static int remindDays = LAUNCHES_UNTIL_PROMPT;
    private static int remindLaunches = LAUNCHES_UNTIL_PROMPT;
    /**
     * The last dialog shown, kept so that a new prompt can dismiss one still on screen.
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
            // resetCounters writes through its own editor and clears the don't-show flag, so a new
            // version name enables the prompt again; this editor then saves the new name so the
            // next launch sees no change. The "none" default makes the first tracked launch count
            // as a change.
            if (trackVersionName &&
                    !appInfo.getVersionName().equals(prefs.getString(PREF_APP_VERSION_NAME, "none"))) {
                editor.putString(PREF_APP_VERSION_NAME, appInfo.getVersionName());
                resetCounters(context);
                commitChanges(editor);
            }
            // Same check for the version code, where the -1 default makes the first tracked launch
            // count as a change.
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
                daysThreshold = remindDays;
                launchesThreshold = remindLaunches;
            }

            // Increment launch counter
            long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
            editor.putLong(PREF_LAUNCH_COUNT, launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong(PREF_FIRST_LAUNCHED, 0);
            // A stored 0 means no first launch yet, so this launch starts the waiting period.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong(PREF_FIRST_LAUNCHED, date_firstLaunch);
            }

            // Wait at least n days before opening
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (daysThreshold * 24L * 60 * 60 * 1000)) {
                // The wait is measured in milliseconds with long math, one day being 86,400,000
                // ms. With the default of 1 day, the prompt shows on any launch at least a day
                // after the first. The dialog gets this editor so its buttons write to the same
                // preferences.
                showRatePrompt(context, editor, null);
            }

            commitChanges(editor);
        }
    }

    /**
     * Both entry points pass a null editor, so button choices are not saved and later calls can
     * show the prompt again.
     */
    public static void onLaunchWithoutListener(final Context context) {
        showRatePrompt(context, null, null);
    }

    public static void onLaunchWithListener(final Context context, final RateAppListener listener) {
        showRatePrompt(context, null, listener);
    }


    /**
     * Shows the prompt right away unless the don't-show flag is set, skipping the day check.
     */
    public static void showPromptIfNeeded(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
            if (!prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
                showRatePrompt(context, prefs.edit(), null);
            }
        }
    }

    public static void openStorePage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    storeUrlProvider.getMarketUri(context)));
        } catch (ActivityNotFoundException e) {
            AppLog.debug("Market Intent not found");
        }
        // Logged whether or not a store app was found.
        ActivityLogger.getInstance().logActivity(
                "YOUR_ANALYTICS_APP_KEY", "App", "Rate", true);
    }

    @SuppressLint("NewApi")
    private static void showRatePrompt(final Context context, final SharedPreferences.Editor editor,
                                       final RateAppPrompt.RateAppListener listener) {

        // Only one prompt is on screen at a time, since any previous one is dismissed first.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        final com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(context);

        AppInfo appInfo = AppInfo.loadAppInfo(context);
        // Without app info no dialog is built, and promptDialog keeps its old value.
        if (appInfo != null) {

            String message = String.format(
                    context.getString(R.string.APPIRATER_MESSAGE_TITLE),
                    appInfo.getAppName());

            builder.setTitle(message);
            builder.setMessage(context.getString(R.string.rate_description));
            builder.setCancelable(cancelable);
            builder.setPositiveButton(context.getString(R.string.rate_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openStorePage(context);
                    if (editor != null) {
                        editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                        commitChanges(editor);
                    }
                    if (listener != null) {
                        listener.onRate();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When forceRate is set and no listener was given, "Later" behaves like
                    // "Rate"; a caller with a listener always gets the remind path.
                    if (AppSettings.getInstance().forceRate && listener == null) {
                        openStorePage(context);
                        if (editor != null) {
                            editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                            commitChanges(editor);
                        }
                    } else {
                        if (editor != null) {
                            // Restarting the first-launch time and the count makes the next prompt
                            // wait remindDays from this tap, because the remind flag switches the
                            // threshold on later launches.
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
        // apply saves asynchronously and is available from API 9 on; older versions use the
        // synchronous commit.
        if (Build.VERSION.SDK_INT > 8) {
            editor.apply();
        } else {
            editor.commit();
        }
    }


    /**
     * Clears both flags and the launch count and restarts the first-launch time at now, committed
     * through a separate editor.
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

    public interface RateAppListener {

        public void onRate();

        public void onLater();
    }
}
