/*
 * Turns a tapped push notification into an action inside the given activity. handlePushIntent
 * reads a GcmResponse from the intent, and one second later dispatchResponse picks a branch: a
 * share or rate prompt, opening referenced content, a message popup, or a link. Most content opens
 * in a SimpleFragmentActivity given a fragment class and an id. Music videos and photos are first
 * loaded through lazily built queries. Another app is handled by fetching its config and offering
 * it in a dialog, then sending the user to the Play Store or downloading and installing its APK.
 */
package orion.app.pushnotification;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import ads.mediation.AlbumDetailFragment;
import ads.mediation.SongsFragment;
import ads.mediation.DialogHelper;
import ads.mediation.EventBus;
import ads.mediation.AppComponents;
import ads.mediation.ServiceQuery;
import ads.mediation.ListCallback;
import ads.mediation.JsonHelper;
import ads.mediation.JsonValueUtils;
import ads.mediation.CollectionUtils;
import ads.mediation.ActivityLogger;
import ads.mediation.AppSettings;
import ads.mediation.RateAppPrompt;
import ads.mediation.SharePrompt;
import ads.mediation.AppInfo;
import ads.mediation.NewsDetailFragment;
import ads.mediation.PostDetailFragment;
import ads.mediation.GroupDetailFragment;
import ads.mediation.OpenUrlEvent;
import ads.mediation.MusicVideoQueryBuilder;
import ads.mediation.PhotoQueryBuilder;
import ads.mediation.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import orion.app.R;
import orion.app.ui.photo.PhotoAlbumFragment;
import orion.app.ui.photo.PhotoAlbumViewActivity;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.album.AlbumEntry;
import orion.lib.services.photo.model.PhotoEntry;

public class PushActionHandler {
    /**
     * Package-visible so MusicVideoLoadCallback can show its menu and post player events with it.
     */
    Activity activity;

    /**
     * Built on first use and reused for later pushes handled by this instance.
     */
    private ServiceQuery musicVideoLoader;
    private ServiceQuery photoLoader;

    /**
     * The last app dialog shown, kept so that a new one can dismiss it first.
     */
    private Dialog dialog;

    public PushActionHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only a non-null intent carrying the boolean extra orion_push_intent set to true is handled.
     * Its GcmResponse is read from the parcelable extra named extras.
     */
    public void handlePushIntent(Intent intent) {

        // If push intent
        if (intent != null && intent.getBooleanExtra("orion_push_intent", false)) {

            // Read response
            final GcmResponse response = intent.getParcelableExtra("extras");

            // A response without a type is dropped here, even for share or rate actions that never
            // use the type.
            if (response != null && !TextUtils.isEmpty(response.type)) {
                // The Handler binds to the calling thread's looper and waits 1000 ms before
                // dispatching.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchResponse(response);
                    }
                }, 1000);
            }
        }
    }

    private void dispatchResponse(GcmResponse response) {
        String mes = response.message;
        String type = response.type;
        String id = response.messageId;
        String url = response.url;

        // The numeric action is computed first, but the Share and Rate checks below compare the
        // raw action string instead.
        int action = PushActionType.parseType(response.action);

        // Handle Share push
        if ("Share".equalsIgnoreCase(response.action) || "share".equalsIgnoreCase(response.action)) {
            // The match ignores case, so SHARE also qualifies. The prompt runs on the UI thread,
            // and dispatch stops after it even when activity is null.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SharePrompt.onLaunchWithoutListener(activity);
                    }
                });
            }
            return;
        }

        // Handle Rate push
        if ("Rate".equalsIgnoreCase(response.action) || "rate".equalsIgnoreCase(response.action)) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RateAppPrompt.onLaunchWithoutListener(activity);
                    }
                });
            }
            return;
        }

        // Open the referenced content
        if ((!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id) && action == PushActionType.PLAY)
                || (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id) && action == PushActionType.SHOW)) {
            // Content opens only when both type and id are non-empty and the action is PLAY or
            // SHOW. The message is passed along so an App push can show it in the install dialog.
            routeContent(type, id, action, response.message);
        } else if (action == PushActionType.POPUP) {
            // An empty popup message, like an empty link below, is skipped silently.
            if (!TextUtils.isEmpty(mes)) {
                showMessage(mes);
            }
        } else if (action == PushActionType.LINK) {
            if (!TextUtils.isEmpty(url)) {
                openLink(url);
            }
        }
    }

    private void showMessage(String mes) {
        // Shows the text with no title and a single OK button.
        DialogHelper.showConfirmDialog(activity, null, mes, -1, R.string.Commons_Ok, null);
    }

    private void openLink(String url) {
        // The url is passed as both arguments of OpenUrlEvent.
        EventBus.getInstance().post(new OpenUrlEvent(activity, url, url));
    }

    private void routeContent(String type, String id, int action, String extra) {

        if (TextUtils.isEmpty(id)) {
            return;
        }

        // Type names are matched ignoring case, and an unknown type opens nothing. Most branches
        // start SimpleFragmentActivity with the fragment class in frmtClzz and the id under a key
        // specific to the type.
        if ("Album".equalsIgnoreCase(type)) {
            Intent intent = new Intent(activity, SimpleFragmentActivity.class);
            intent.putExtra("frmtClzz", AlbumDetailFragment.class);
            // Only the id is set on this new AlbumEntry.
            AlbumEntry album = new AlbumEntry();
            album.id = id;
            intent.putExtra("mAlbum", album);
            // True only for PLAY; a SHOW push passes false.
            intent.putExtra("playAfterLoad", action == PushActionType.PLAY);
            activity.startActivity(intent);
        } else if ("MusicVideo".equalsIgnoreCase(type)) {
            // Music videos and photos are fetched first and opened from the load callback.
            loadMusicVideo(activity, id);
        } else if ("Song".equalsIgnoreCase(type)) {
            Intent intent = new Intent(activity, SimpleFragmentActivity.class);
            intent.putExtra("frmtClzz", SongsFragment.class);
            intent.putExtra("songId", id);
            activity.startActivity(intent);
        } else if ("PhotoAlbum".equalsIgnoreCase(type)) {
            Intent intent = new Intent(activity, SimpleFragmentActivity.class);
            intent.putExtra("frmtClzz", PhotoAlbumFragment.class);
            intent.putExtra("albumId", id);
            activity.startActivity(intent);
        } else if ("Photo".equalsIgnoreCase(type)) {
            loadPhoto(activity, id);
        } else if ("News".equalsIgnoreCase(type)) {
            Intent intent = new Intent(activity, SimpleFragmentActivity.class);
            intent.putExtra("frmtClzz", NewsDetailFragment.class);
            intent.putExtra("newsId", id);
            activity.startActivity(intent);
        } else if ("Post".equalsIgnoreCase(type)) {
            Intent intent = new Intent(activity, SimpleFragmentActivity.class);
            intent.putExtra("frmtClzz", PostDetailFragment.class);
            intent.putExtra("postId", id);
            activity.startActivity(intent);
        } else if ("Group".equalsIgnoreCase(type)) {
            Intent intent = new Intent(activity, SimpleFragmentActivity.class);
            intent.putExtra("frmtClzz", GroupDetailFragment.class);
            intent.putExtra("groupId", id);
            activity.startActivity(intent);
        } else if ("App".equalsIgnoreCase(type)) {
            openNewApp(id, extra);
        }
    }

    private void loadMusicVideo(final Context context, String id) {
        if (musicVideoLoader == null) {
            musicVideoLoader = new MusicVideoQueryBuilder(AppComponents.getInstance().getApiClient()).build();
        }
        // The query parameters are a JSON object built from the encoded id and the name id.
        JSONObject params = JsonHelper.create(JsonValueUtils.encode(id), "id");
        // MusicVideoLoadCallback takes over on success and opens either the player or an episode
        // menu.
        musicVideoLoader.load(0, 1, null, params, null, new MusicVideoLoadCallback(this));
    }

    private void loadPhoto(final Context context, String id) {
        if (photoLoader == null) {
            photoLoader = new PhotoQueryBuilder(AppComponents.getInstance().getApiClient()).build();
        }
        JSONObject params = JsonHelper.create(JsonValueUtils.encode(id), "id");
        photoLoader.load(0, 1, null, params, null, new ListCallback<PhotoEntry>() {
            @Override
            public void onLoaded(List<PhotoEntry> list) {
                if (!CollectionUtils.isEmpty(list)) {
                    ArrayList<PhotoEntry> photoEntries = new ArrayList<>();
                    // Only the first photo found is shown, as a one-item list opened at index 0.
                    photoEntries.add(list.get(0));
                    Intent intent = new Intent(context, PhotoAlbumViewActivity.class);

                    intent.putParcelableArrayListExtra("PhotoViewerActivity", photoEntries);
                    intent.putExtra("currentIndex", 0);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                AppLog.error("Load photo detail has error:" + e);
            }
        });
    }

    public void openInPlayStore(Context _context, String appPackageName) {
        Intent i;
        i = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="
                + appPackageName));
        boolean marketFound = false;

        // find all applications able to handle the intent
        final List<ResolveInfo> otherApps = _context.getPackageManager()
                .queryIntentActivities(i, 0);
        for (ResolveInfo otherApp : otherApps) {

            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                i.setComponent(componentName);
                // Only the first Google Play match is started, and marketFound then skips the web
                // fallback.
                _context.startActivity(i);
                marketFound = true;
                break;

            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            _context.startActivity(i);
        }
    }

    public void openNewApp(String id, String message) {
        awaitAppInfo(id, 0, message);
    }

    /**
     * Fetches the other app's config and shows the dialog only when there is no error and
     * hasUpdated is true. Otherwise it tries again after 500 ms on the main looper while retry is
     * below 5. Values 0 to 4 each schedule one more fetch, giving at most six fetches and about
     * 2.5 seconds of waiting, after which nothing is shown. An empty id stops at once.
     */
    private void awaitAppInfo(final String id, final int retry, final String message) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        AppSettings.getInstance().fetchConfigFor(id, new AppSettings.ConfigCallback() {
            @Override
            public void onConfigFetched(boolean hasUpdated, AppInfo appInfo, Throwable error) {
                if (error == null && hasUpdated) {
                    showNewAppDialog(appInfo, message);
                } else {
                    if (retry < 5) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                awaitAppInfo(id, retry + 1, message);
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    private void showNewAppDialog(final AppInfo info, String message) {
        if (activity != null) {
            // Only one app dialog stays on screen, because a previous one still showing is closed
            // first.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            String title = activity.getResources().getString(R.string.new_app_description);
            com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(activity);
            builder.setTitle(title);
            // The body is the push message text; the title is a fixed resource string.
            builder.setMessage(message);
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            builder.setPositiveButton(R.string.new_app_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The button closes the dialog before the install starts.
                    installNewApp(info);
                }
            });

            dialog = builder.create();
            dialog.show();
        }
    }

    private void installNewApp(AppInfo appInfo) {
        // Each install attempt is logged before either path is tried.
        ActivityLogger.getInstance().logActivity(appInfo.id, "App", "Try", true);
        if (!TextUtils.isEmpty(appInfo.storeUrl)) {
            // For a store URL whose query holds id=a.b, appId is a.b and the Play Store route is
            // used. The download URL is then not tried.
            String appId = Uri.parse(appInfo.storeUrl).getQueryParameter("id");
            if (!TextUtils.isEmpty(appId)) {
                openInPlayStore(activity, appId);
                return;
            }
        }

        // Reached when there is no store URL or it has no id parameter. With no download URL
        // either, nothing happens.
        if (!TextUtils.isEmpty(appInfo.downloadUrl)) {
            downloadApk(appInfo.downloadUrl);
        }
    }

    public void downloadApk(final String url) {
        // Downloads on a background thread. apkFile carries the result to onPostExecute, which
        // runs only after doInBackground returns.
        new AsyncTask<Void, Void, Void>() {
            File apkFile;

            @Override
            protected Void doInBackground(Void... params ) {
                // Toasts must be shown on the UI thread, so this worker posts them there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getResources().getString(R.string.message_loading), Toast.LENGTH_LONG).show();
                    }
                });
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod("GET");
                    // The app's own folder, where no other app can replace the file before it is
                    // installed; the file keeps the URL's last name and stays in that folder.
                    File cacheDir = activity.getCacheDir();
                    cacheDir.mkdirs();

                    String pathSegment = Uri.parse(url).getLastPathSegment();

                    // getName keeps only the final name. For a URL path ending in /files/app.apk,
                    // the file is app.apk inside the cache folder.
                    apkFile = new File(cacheDir, new File(pathSegment).getName());
                    // An old file with the same name is removed so that the copy starts fresh.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    InputStream is = c.getInputStream();
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    try {
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream. The finally block closes both streams even if a write fails.
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                        is.close();
                    }
                    // The package installer, another app, reads it from there.
                    apkFile.setReadable(true, false);
                } catch (final IOException e) {
                    // An incomplete download must not be offered for installation.
                    apkFile = null;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getResources().getString(R.string.error_title), Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // The connection is released whether the download succeeded or failed.
                    if (c != null) {
                        c.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // A null file, set when any IOException occurred, skips the install step.
                if (apkFile != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Hands the file to the package installer by its APK MIME type,
                                // with NEW_TASK set on the intent. Any failure to start it,
                                // including no app able to handle it, shows the error toast
                                // instead.
                                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (Throwable t) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.error_title), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }.execute();
    }
}
