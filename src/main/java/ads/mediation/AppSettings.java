/*
 * Serves every setting from one process-wide instance, and init must run before any getter because
 * lookups use its context and shared preferences. Getters go through getRaw and then convert the
 * value with getString, getBool or getInt, falling back to the build resource when no override is
 * found. fetchConfig pulls the backend config, and applyConfig writes only allowed keys into the
 * same preferences, so later getter calls see them at once. forceRate and forceShare are cached
 * copies that readFlags refreshes on init and after each applied config. The same preferences also
 * hold the generated vendor id, the guest password and the device token.
 */
package ads.mediation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import orion.app.R;
import orion.lib.services.installation.model.AccessLogEntry;
import orion.lib.services.user.model.UserEntry;

/**
 * The app's settings. Each value is looked up, in this order, in the Java system property
 * "orion.&lt;key&gt;", in what the backend's config has set (kept in shared preferences), and in
 * the values the app is built with (res/values/settings.xml).
 */
public class AppSettings {

    /**
     * Told when a config request has finished: fetchConfig calls onResult, fetchConfigFor calls
     * onConfigFetched.
     */
    public static abstract class ConfigCallback {
        /**
         * Both methods are empty by default, so a subclass overrides only the one that matches the
         * fetch it started.
         */
        public void onResult(boolean isSucceeded, UserEntry user, Throwable th) {
        }

        public void onConfigFetched(boolean hasUpdated, AppInfo appInfo, Throwable error) {
        }
    }

    /**
     * data is null when the access log could not be sent.
     */
    public interface AccessLogCallback {
        /**
         * Called once per sendAccessLog call: on success th is null, and when the answer cannot be
         * parsed data is null and th holds the JSONException.
         */
        void onResult(AccessLogEntry data, Throwable th);
    }

    private static final String PREFS_NAME = "app_settings";
    /**
     * These keys share the preferences file with config values, but none of them is in
     * SERVER_KEYS, so applyConfig never overwrites or removes them.
     */
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_VENDOR_ID = "vendorId";
    private static final String KEY_GUEST_PASSWORD = "guestPassword";

    /**
     * The keys the backend's config may set; the app id, the layout and the servers are fixed
     * at build time.
     */
    private static final Set<String> SERVER_KEYS = new HashSet<>(Arrays.asList(
            "trustedUser", "downloadAllowed", "restrictedMode", "limitedAccess", "likeSupportDisabled",
            "forceRate", "forceShare", "advertiser", "nativeAdvertiser", "bannerEnabled",
            "interstitialEnabled", "nativeAdEnabled", "firstBannerTime", "nextInterstitialTime",
            "firstProUpgradeTime", "admobBannerId", "admobInterstitialId", "mopubBannerAdUnitId",
            "mopubInterstitialAdUnitId", "airpushAppId", "airpushApiKey", "avocarrotApiKey",
            "avocarrotListPlacementKey", "gaId", "helpUrl", "maxLimit", "countryCode"));

    /**
     * Created eagerly with context and prefs still null; they stay null until init runs.
     */
    private static final AppSettings INSTANCE = new AppSettings();

    /**
     * These are snapshots taken by readFlags, not live lookups, so a system property set later is
     * not seen until init or applyConfig runs again.
     */
    public boolean forceRate;
    public boolean forceShare;

    private Context context;
    private SharedPreferences prefs;

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private AppSettings() {
    }

    /**
     * The text shown by an empty list.
     */
    public static int getEmptyMessageResource() {
        return R.string.settings_empty_message;
    }

    public void init(Context context) {
        // Keeping the application context means this process-long singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reading the flags here picks up any values that an earlier run's config left in
        // preferences.
        readFlags();
    }

    public Context getContext() {
        return context;
    }

    // ///////////////////////////////////////
    // Build values

    public String getAppId() {
        // appId is not in SERVER_KEYS, so only a system property can override the built value;
        // this also holds for every URL and key getter in this group except helpUrl.
        return getString("appId", R.string.settings_app_id);
    }

    public String getLayoutId() {
        return getString("layoutId", R.string.settings_layout_id);
    }

    public String getBaseUrl() {
        return getString("baseUrl", R.string.settings_base_url);
    }

    public String getITunesApiUrl() {
        return getString("itunesApiUrl", R.string.settings_itunes_api_url);
    }

    public String getITunesRssUrl() {
        return getString("itunesRssUrl", R.string.settings_itunes_rss_url);
    }

    public String getSoundCloudApiUrl() {
        return getString("soundcloudApiUrl", R.string.settings_soundcloud_api_url);
    }

    public String getSoundCloudApi2Url() {
        return getString("soundcloudApi2Url", R.string.settings_soundcloud_api2_url);
    }

    public String getYoutubeApiUrl() {
        return getString("youtubeApiUrl", R.string.settings_youtube_api_url);
    }

    public String getSoundCloudApiKey() {
        return getString("soundcloudApiKey", R.string.settings_soundcloud_api_key);
    }

    public String getHelpUrl() {
        return getString("helpUrl", R.string.settings_help_url);
    }

    /**
     * The configured country, else the device's, in lower case as the charts take it.
     */
    public String getCountryCode() {
        String code = getString("countryCode", R.string.settings_country_code);
        // An empty configured value counts as unset; for example, "" with a device locale of en_US
        // gives "US".
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the lowercasing independent of the device language, so "US" always
        // becomes "us"; a locale without a country gives "".
        return code != null ? code.toLowerCase(Locale.US) : "";
    }

    /**
     * The absolute path of the download folder on the external storage.
     */
    public String getDownloadDir() {
        String folder = getString("downloadFolder", R.string.settings_download_folder);
        // The folder setting is relative to the external storage root, so a value of "Music"
        // resolves to the Music directory directly under that root.
        return new File(Environment.getExternalStorageDirectory(), folder).getAbsolutePath();
    }

    public int getMaxLimit() {
        // A config value such as 50 is stored as the string "50" and parsed back by getInt.
        return getInt("maxLimit", R.integer.settings_max_limit);
    }

    /**
     * An id of this installation, the same on every start: the device's Android id, else one
     * made on first use.
     */
    public String getVendorId() {
        String id = getRaw(KEY_VENDOR_ID);
        // An empty stored value counts as missing, so the id is created again rather than returned
        // as "".
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID can be null or empty, and in that case a random UUID is used instead.
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            // apply updates the in-memory preferences at once, so a second call in the same
            // process returns this same id without asking Settings again.
            prefs.edit().putString(KEY_VENDOR_ID, id).apply();
        }
        return id;
    }

    /**
     * The password of this installation's guest account, made at random on first use and kept.
     * Its user name, the vendor id, is no secret.
     */
    public String getGuestPassword() {
        String password = getRaw(KEY_GUEST_PASSWORD);
        if (TextUtils.isEmpty(password)) {
            password = UUID.randomUUID().toString();
            // Stored right away so every later call returns the same password; a system property
            // named orion.guestPassword would take precedence over it.
            prefs.edit().putString(KEY_GUEST_PASSWORD, password).apply();
        }
        return password;
    }

    public String getDeviceToken() {
        // Reads preferences directly, so no system property applies; the result is null until
        // setDeviceToken has stored a value.
        return prefs.getString(KEY_DEVICE_TOKEN, null);
    }

    public void setDeviceToken(String token) {
        // Passing null removes the stored token, as SharedPreferences treats a null string this
        // way.
        prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    // ///////////////////////////////////////
    // Layouts

    public boolean isMusyLayout() {
        return isLayoutIn(R.array.settings_musy_layouts);
    }

    public boolean isFootballLayout() {
        return isLayoutIn(R.array.settings_football_layouts);
    }

    public boolean isYouTubeDLLayout() {
        return isLayoutIn(R.array.settings_youtube_dl_layouts);
    }

    public boolean isSecondLayout() {
        return isLayoutIn(R.array.settings_second_layouts);
    }

    public boolean isAlternateLayout() {
        return isLayoutIn(R.array.settings_alternate_layouts);
    }

    public boolean isMinimalLayout() {
        return isLayoutIn(R.array.settings_minimal_layouts);
    }

    public boolean isExtendedLayout() {
        return isLayoutIn(R.array.settings_extended_layouts);
    }

    private boolean isLayoutIn(int arrayRes) {
        String layoutId = getLayoutId();
        // Matching ignores case, so a layout id of "ABC" matches an entry "abc" in the array.
        for (String id : context.getResources().getStringArray(arrayRes)) {
            if (id.equalsIgnoreCase(layoutId)) {
                return true;
            }
        }
        return false;
    }

    // ///////////////////////////////////////
    // Access and features

    public boolean isTrustedUser() {
        return getBool("trustedUser", R.bool.settings_trusted_user);
    }

    public boolean isDownloadAllowed() {
        return getBool("downloadAllowed", R.bool.settings_download_allowed);
    }

    public boolean isRestrictedMode() {
        return getBool("restrictedMode", R.bool.settings_restricted_mode);
    }

    public boolean isLimitedAccess() {
        return getBool("limitedAccess", R.bool.settings_limited_access);
    }

    public boolean isLikeSupportDisabled() {
        return getBool("likeSupportDisabled", R.bool.settings_like_support_disabled);
    }

    /**
     * Whether the user has bought the Pro version: only the shipped value counts, which says
     * not bought; no config or property changes it.
     */
    public boolean hasProVersion() {
        return context.getResources().getBoolean(R.bool.settings_has_pro_version);
    }

    // ///////////////////////////////////////
    // Ads and analytics

    public int getAdvertiser() {
        return getInt("advertiser", R.integer.settings_advertiser);
    }

    public int getNativeAdvertiser() {
        return getInt("nativeAdvertiser", R.integer.settings_native_advertiser);
    }

    public boolean isBannerEnabled() {
        return getBool("bannerEnabled", R.bool.settings_banner_enabled);
    }

    public boolean isInterstitialEnabled() {
        return getBool("interstitialEnabled", R.bool.settings_interstitial_enabled);
    }

    public boolean isNativeAdEnabled() {
        return getBool("nativeAdEnabled", R.bool.settings_native_ad_enabled);
    }

    /**
     * Seconds after start before the first banner.
     */
    public int getFirstBannerTime() {
        return getInt("firstBannerTime", R.integer.settings_first_banner_time);
    }

    /**
     * Seconds between interstitials.
     */
    public int getNextInterstitialTime() {
        return getInt("nextInterstitialTime", R.integer.settings_next_interstitial_time);
    }

    /**
     * Seconds after start before the upgrade box shows.
     */
    public long getFirstProUpgradeTime() {
        // The int from getInt is widened to long; the value is not changed.
        return getInt("firstProUpgradeTime", R.integer.settings_first_pro_upgrade_time);
    }

    public String getAdmobBannerId() {
        return getString("admobBannerId", R.string.settings_admob_banner_id);
    }

    public String getAdmobInterstitialId() {
        return getString("admobInterstitialId", R.string.settings_admob_interstitial_id);
    }

    public String getMopubBannerAdUnitId() {
        return getString("mopubBannerAdUnitId", R.string.settings_mopub_banner_ad_unit_id);
    }

    public String getMopubInterstitialAdUnitId() {
        return getString("mopubInterstitialAdUnitId", R.string.settings_mopub_interstitial_ad_unit_id);
    }

    public String getAirpushAppId() {
        return getString("airpushAppId", R.string.settings_airpush_app_id);
    }

    public String getAirpushApiKey() {
        return getString("airpushApiKey", R.string.settings_airpush_api_key);
    }

    public String getAvocarrotApiKey() {
        return getString("avocarrotApiKey", R.string.settings_avocarrot_api_key);
    }

    public String getAvocarrotListPlacementKey() {
        return getString("avocarrotListPlacementKey", R.string.settings_avocarrot_list_placement_key);
    }

    public String getGaId() {
        return getString("gaId", R.string.settings_ga_id);
    }

    // ///////////////////////////////////////
    // Backend

    /**
     * Fetches this app's config (GET apps/{appId}/config?vendorId=..) and keeps the values it
     * sets; the callback gets the user record the config carries, if any.
     */
    public void fetchConfig(final ConfigCallback callback) {
        requestConfig(getAppId(), new ApiClient.BodyCallback() {
            @Override
            public void onSuccess(String body) {
                UserEntry user = null;
                try {
                    JSONObject json = new JSONObject(body);
                    // The config is stored before the user record is read, so the new settings
                    // take effect before the callback runs.
                    applyConfig(json);
                    JSONObject userJson = json.optJSONObject("user");
                    if (userJson != null) {
                        user = ApiClient.toEntry(userJson, UserEntry.class);
                    }
                } catch (JSONException e) {
                    // A malformed body goes through onFailure, so it is logged and the callback is
                    // told once, with false and the parse error.
                    onFailure(e);
                    return;
                }
                // The callback is optional; without one the config is still applied.
                if (callback != null) {
                    callback.onResult(true, user, null);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppLog.error("Fetch config has error:" + error);
                if (callback != null) {
                    callback.onResult(false, null, error);
                }
            }
        });
    }

    /**
     * Fetches another app's config; hasUpdated tells whether it carries that app's details.
     */
    public void fetchConfigFor(String appId, final ConfigCallback callback) {
        requestConfig(appId, new ApiClient.BodyCallback() {
            @Override
            public void onSuccess(String body) {
                AppInfo appInfo = null;
                try {
                    // Only the "app" object is read here, and the other app's config values are
                    // never passed to applyConfig.
                    JSONObject appJson = new JSONObject(body).optJSONObject("app");
                    if (appJson != null) {
                        appInfo = ApiClient.toEntry(appJson, AppInfo.class);
                    }
                } catch (JSONException e) {
                    onFailure(e);
                    return;
                }
                if (callback != null) {
                    // hasUpdated is true only when the answer has an "app" object; a valid body
                    // without one gives false with a null error.
                    callback.onConfigFetched(appInfo != null, appInfo, null);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onConfigFetched(false, null, error);
                }
            }
        });
    }

    /**
     * Reports this start (POST accessLogs) and hands back the entry the backend answers with.
     */
    public void sendAccessLog(final AccessLogCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", getAppId());
        params.put("vendorId", getVendorId());
        // This may be null before any token has been stored; it is put into the map as a null
        // value.
        params.put("deviceToken", getDeviceToken());
        AppComponents.getInstance().getApiClient().post("accessLogs", params, new ApiClient.BodyCallback() {
            @Override
            public void onSuccess(String body) {
                AccessLogEntry entry = null;
                Throwable error = null;
                try {
                    // A parse failure does not go to onFailure; the callback gets a null entry
                    // together with the exception in the same single call.
                    entry = ApiClient.parseEntry(body, AccessLogEntry.class);
                } catch (JSONException e) {
                    error = e;
                }
                callback.onResult(entry, error);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onResult(null, error);
            }
        });
    }

    private void requestConfig(String appId, ApiClient.BodyCallback callback) {
        Map<String, String> query = new HashMap<>();
        // Calling getVendorId here can create and store the vendor id on the first config request.
        query.put("vendorId", getVendorId());
        // For example, an appId of "abc" requests apps/abc/config with the vendorId as a query
        // parameter.
        AppComponents.getInstance().getApiClient().get("apps/" + appId + "/config", query, callback);
    }

    /**
     * Keeps each value of the config that the backend may set, so it holds on later starts too.
     */
    void applyConfig(JSONObject config) {
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys outside SERVER_KEYS are skipped, so a config containing "appId" or "baseUrl"
            // cannot change them.
            if (SERVER_KEYS.contains(key)) {
                Object value = config.opt(key);
                // opt returns null for an absent key, and a JSON null means remove; removing the
                // key makes the getter fall back to the build value.
                if (value == null || value == JSONObject.NULL) {
                    editor.remove(key);
                } else {
                    // Every value is stored as text, so 50 becomes "50" and true becomes "true",
                    // and the typed getters parse it again when read.
                    editor.putString(key, String.valueOf(value));
                }
            }
        }
        // All changes are written in one apply, and readFlags then sees them, because apply
        // updates memory before the disk write finishes.
        editor.apply();
        readFlags();
    }

    private void readFlags() {
        forceRate = getBool("forceRate", R.bool.settings_force_rate);
        forceShare = getBool("forceShare", R.bool.settings_force_share);
    }

    // ///////////////////////////////////////
    // Lookup

    private String getRaw(String key) {
        // A system property always wins, even over a value the config has stored.
        String value = System.getProperty("orion." + key);
        // Before init, prefs is null, so only system properties are consulted.
        if (value == null && prefs != null) {
            value = prefs.getString(key, null);
        }
        return value;
    }

    private String getString(String key, int res) {
        String value = getRaw(key);
        // With no override, the value comes from the build resource; this and the other fallbacks
        // need init to have set the context.
        return value != null ? value : context.getString(res);
    }

    private boolean getBool(String key, int res) {
        String value = getRaw(key);
        if (value != null) {
            // Only "true" in any case, or "1", counts as true; any other stored text, such as
            // "yes", gives false rather than the build default.
            return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
        }
        return context.getResources().getBoolean(res);
    }

    private int getInt(String key, int res) {
        String value = getRaw(key);
        if (value != null) {
            try {
                // Parsing as a double accepts stored forms like "12.7" or "1e3", which give 12 and
                // 1000; values beyond the int range are clamped by the cast.
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                // Text that is not a number is logged and then falls through to the build value
                // below.
                AppLog.error("Setting " + key + " is not a number: " + value);
            }
        }
        return context.getResources().getInteger(res);
    }
}
