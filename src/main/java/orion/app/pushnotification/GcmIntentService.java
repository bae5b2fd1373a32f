/*
 * Handles incoming GCM intents by turning each data message into a GcmResponse and acting on it
 * only when its device token matches the stored one. Matching pushes with notification type "s"
 * are commands that post one AppStatusInfo on the EventBus. Any other matching push shows a system
 * notification and posts PushMessageHolder and, for some types, GcmResponseEvent. A push whose
 * token does not match is dropped, and a non-empty wrong token is posted as a PushToken. An intent
 * with extras is passed to GcmBroadcastReceiver.finishIntent after handling, while one without
 * extras returns before that call.
 */
package orion.app.pushnotification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ads.mediation.AppLog;
import ads.mediation.AppSettings;
import ads.mediation.EventBus;
import ads.mediation.NotificationIdGenerator;

import orion.app.R;
import orion.lib.core.CoreApp;

public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        // The name given to IntentService labels its worker thread.
        super(GcmIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Returning here skips finishIntent below, unlike every other path through this method.
        if (extras == null) {
            return;
        }
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Empty extras skip the switch but still reach finishIntent.
        if (!extras.isEmpty()) {
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    handleBundle(extras);
                    break;
                // Send-error and deleted messages are recognised but need no action.
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    break;
                default:
            }
        }

        GcmBroadcastReceiver.finishIntent(intent);
    }

    private void handleBundle(Bundle bundle) {
        final GcmResponse response = new GcmResponse(bundle);
        handleResponse(response);
    }

    private void handleResponse(GcmResponse response) {
        String currentToken = AppSettings.getInstance().getDeviceToken();
        String incomeToken = response.deviceToken;

        AppLog.log("+++++");
        AppLog.log("Current Device Token:" + currentToken);
        AppLog.log("Received Device Token:" + incomeToken);

        // A push is acted on only when both tokens are non-empty and equal ignoring case: stored
        // "ABC" with received "abc" passes, while an empty stored token rejects every push.
        if (TextUtils.isEmpty(incomeToken) || TextUtils.isEmpty(currentToken) || !incomeToken.equalsIgnoreCase(currentToken)) {
            AppLog.log("Received token don't matched with current Device Token. Ignored this push notification");
            // The wrong token is posted as a PushToken event, logged as the removal of an invalid
            // token.
            if (!TextUtils.isEmpty(incomeToken)) {
                AppLog.log("Remove invalid received Device Token:" + incomeToken);
                EventBus.getInstance().post(new PushToken(incomeToken));
            }

            AppLog.log("-----");
            return;
        }

        AppLog.log("-----");

        // Only notification type "s" in any case counts as a command, so a null or other value
        // falls through to a visible notification.
        if (response.notificationType != null && response.notificationType.equalsIgnoreCase("s")) {
            handleCommand(response);
        } else {
            showNotification(response);
        }
    }

    private void showNotification(GcmResponse response) {
        // This event is posted first and regardless of whether a NotificationManager is available.
        EventBus.getInstance().post(new PushMessageHolder(response));

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Creating intent receiver for notification.
            Intent notificationIntent = new Intent(this, CoreApp.emptyTextSource.getActivityClass());
            // NEW_TASK is needed to start an activity from a service context, and SINGLE_TOP with
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking another.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            Bundle bundle = new Bundle();
            // The opened activity receives this marker together with the parcelled response, which
            // is rebuilt through GcmResponse's parcel constructor.
            bundle.putBoolean("orion_push_intent", true);
            bundle.putParcelable("extras", response);
            notificationIntent.putExtras(bundle);

            // Each notification's own id is its request code, so it keeps the extras of its push.
            int id = NotificationIdGenerator.nextId();
            PendingIntent intent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            String title = CoreApp.emptyTextSource.getTitle();
            String message = response.message;

            // For "App" or "text" pushes the text comes from resources: a rate action replaces the
            // message, a share action picks share_app_yes or share_app_yes_2 by isDownloadAllowed,
            // and any other action keeps the message but replaces the title. For example, type
            // "text" with action "share" while downloads are not allowed shows share_app_yes_2.
            if ("App".equalsIgnoreCase(response.type) || "text".equalsIgnoreCase(response.type)) {
                if (CoreApp.appContext != null) {
                    try {
                        if ("Rate".equalsIgnoreCase(response.action) || "rate".equalsIgnoreCase(response.action)) {
                            message = CoreApp.appContext.getResources().getString(R.string.rate_description);
                        } else if ("Share".equalsIgnoreCase(response.action) || "share".equalsIgnoreCase(response.action)) {
                            boolean isAllowed = AppSettings.getInstance().isDownloadAllowed();
                            message = CoreApp.appContext.getResources().getString(isAllowed ? R.string.share_app_yes : R.string.share_app_yes_2);
                        } else {
                            title = CoreApp.appContext.getResources().getString(R.string.new_app_description);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            final NotificationCompat.Builder notification = new NotificationCompat.Builder(this).
                    setSmallIcon(R.mipmap.ic_launcher).
                    setContentTitle(title).
                    setContentText(message).
                    setAutoCancel(true).
                    setPriority(1).
                    setStyle(new NotificationCompat.BigTextStyle().bigText(message)).
                    setContentIntent(intent);
            // Reusing the generated id as the notification id gives each push its own entry
            // instead of replacing an earlier one.
            manager.notify(id, notification.build());
        }

        // This is posted even when no notification could be shown.
        if ("App".equalsIgnoreCase(response.type) || "text".equalsIgnoreCase(response.type)) {
            EventBus.getInstance().post(new GcmResponseEvent(response));
        }
    }

    private void handleCommand(GcmResponse response) {
        // Command pushes reuse fields: action is the command, type the category, and version the
        // payload.
        String command = response.action;
        String category = response.type;
        // Every branch except "r" clears this, so only a role update sends the version string as
        // the event's message.
        String message = response.version;

        // Status codes: 0 none, 1 update, 2 forced update, 3 forced download, 4 close forced download,
        // 5 user role, 6 queued users count, 7 beta users limit, 8 blocked, 9 joined
        int status = 0;
        int queuedUsersCount = 0;

        // Without both a command and a category nothing is posted, even for categories that never
        // read the command.
        if (command != null && category != null) {
            if (category.equalsIgnoreCase("v")) {
                if (command.equalsIgnoreCase("s")) {
                    AppLog.log("User should update app");
                    message = null;
                    try {
                        // The status is set only when the version parses to an int above 10: "11"
                        // gives ST_SHOULD_UPDATE, while "10" or "abc" leaves status 0, which is
                        // still posted.
                        if (10 < Integer.parseInt(response.version)) {
                            status = AppStatusInfo.ST_SHOULD_UPDATE;
                        }
                    } catch (NumberFormatException e) {
                        AppLog.error(e.getMessage());
                    }
                } else if (command.equalsIgnoreCase("u")) {
                    AppLog.log("User is forced update app");
                    message = null;
                    try {
                        if (10 < Integer.parseInt(response.version)) {
                            status = AppStatusInfo.ST_REQUIRED_UPDATE;
                        }
                    } catch (NumberFormatException e) {
                        AppLog.error(e.getMessage());
                    }

                } else if (command.equalsIgnoreCase("d")) {
                    AppLog.log("User is forced download app");
                    message = null;
                    status = AppStatusInfo.ST_REQUIRED_DOWNLOAD;
                } else if (command.equalsIgnoreCase("c")) {
                    AppLog.log("Close Force download box if showing");
                    message = null;
                    status = AppStatusInfo.ST_CLOSE_DOWNLOAD_REQUIRED;
                } else {
                    message = null;
                }
            } else if (category.equalsIgnoreCase("r")) {
                AppLog.log("Update new role for current user:" + response.version);
                status = AppStatusInfo.ST_USER_ROLE;
            } else if (category.equalsIgnoreCase("quc")) {
                AppLog.log("Update queued users count");
                status = AppStatusInfo.ST_QUEUE_USERS_COUNT;
                message = null;
                try {
                    // If parsing fails, the status stays set and the count stays 0.
                    queuedUsersCount = Integer.parseInt(response.version);
                } catch (NumberFormatException e) {
                    AppLog.error(e.getMessage());
                }
            } else if (category.equalsIgnoreCase("bul")) {
                AppLog.log("Update beta users limit");
                status = AppStatusInfo.ST_BETA_USERS_LIMIT;
                message = null;
                try {
                    // The beta users limit travels in the same count field.
                    queuedUsersCount = Integer.parseInt(response.version);
                } catch (NumberFormatException e) {
                    AppLog.error(e.getMessage());
                }
            } else if (category.equalsIgnoreCase("rs")) {
                if ("blocked".equalsIgnoreCase(response.version)) {
                    AppLog.log("User is blocked");
                    status = AppStatusInfo.ST_BLOCKED_USER;
                    message = null;
                } else if ("joined".equalsIgnoreCase(response.version)) {
                    AppLog.log("User is unblocked");
                    status = AppStatusInfo.ST_JOINED;
                    message = null;
                } else {
                    // "queued" and any other status need no change
                    message = null;
                }
            } else {
                message = null;
            }
            // One event is posted for each command push that has both a command and a category,
            // with status 0 when nothing was recognised.
            EventBus.getInstance().post(new AppStatusInfo(status, queuedUsersCount, message));
        }
    }
}
