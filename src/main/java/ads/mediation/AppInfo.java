/*
 * Reads the running app's label, version code and version name from the PackageManager into an
 * object that the rate, share and exit dialogs use for their titles and for spotting upgrades.
 */
package ads.mediation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo {

    private int versionCode;
    private String versionName;
    private String appName;
    // Another app of the maker, as the backend's config describes it (PushActionHandler).
    public String id;
    public String storeUrl;
    public String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Private so that instances come only from loadAppInfo.
     */
    private AppInfo() {

    }

    public static AppInfo loadAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        PackageInfo pi = null;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            pi = pm.getPackageInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.debug("NameNotFoundException:" + e.getMessage());
        }
        AppInfo appInfo = null;
        // pi is non-null only when both lookups succeeded, because a failure in the first skips
        // the second; otherwise the method returns null and callers must check for it.
        if (pi != null) {
            appInfo = new AppInfo();
            appInfo.appName = pm.getApplicationLabel(ai).toString();
            appInfo.versionCode = pi.versionCode;
            appInfo.versionName = pi.versionName;
        }
        return appInfo;
    }
}
