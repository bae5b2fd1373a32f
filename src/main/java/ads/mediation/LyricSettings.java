/*
 * Keeps a user's lyric modes and flags in memory and syncs them with a remote settings record
 * found by app id and user id. loadSettings fetches that record and fills the fields from its
 * values map. Each setter updates its field, and saveSetting then fetches the record again, merges
 * the change in and pushes the whole map back. Modes are stored as numbers: 0 is OFF, 1 is LINE
 * and 2 is LYRIC. Results of every remote call arrive through callbacks.
 */
package ads.mediation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LyricSettings
{
    private static LyricSettings instance = null;

    /**
     * These stay null until they are loaded or set; the getters report null as OFF.
     */
    private LyricMode videoPlayingMode;
    private LyricMode musicPlayingMode;
    private boolean equalizerEnabled;
    private boolean videoLyricEnabled;

    private ServiceQuery settingsApi;
    /**
     * Every key saved since the last load, with its latest value. Each push carries them all, so a
     * save whose fetch ran before another's push does not put back the other key's old value.
     */
    private final Map<String, Object> savedValues = new HashMap<String, Object>();

    private LyricSettings() {
        ApiServiceFactory factory = new ApiServiceFactory(AppComponents.getInstance().getApiClient());
        settingsApi = factory.create();
    }

    public static LyricSettings getInstance()
    {
        if (instance == null) {
            instance = new LyricSettings();
        }
        return instance;
    }

    /**
     * Depends only on the video mode. The videoLyricEnabled flag plays no part here.
     */
    public boolean isLyricEnabled() {
        return (getVideoPlayingMode() != LyricMode.OFF);
    }

    public void setVideoLyricEnabled(boolean enabled) {
        videoLyricEnabled = enabled;
        saveSetting("enabledMusicVideoLyric", enabled);
    }

    public LyricMode getMusicPlayingMode()
    {
        return musicPlayingMode != null ? musicPlayingMode : LyricMode.OFF;
    }

    /**
     * Unlike getMusicPlayingMode, this getter writes OFF into the field when the field is null.
     */
    public LyricMode getVideoPlayingMode()
    {
        if (videoPlayingMode == null) {
            videoPlayingMode = LyricMode.OFF;
        }
        return videoPlayingMode;
    }

    /**
     * LINE maps to 1, LYRIC to 2, and anything else, including null, to 0. The field keeps the
     * given value even when it is null.
     */
    public void setMusicPlayingMode(LyricMode mode)
    {
        musicPlayingMode = mode;
        int value = 0; //OFF
        if (mode == LyricMode.LINE) {
            value = 1;
        } else if (mode == LyricMode.LYRIC) {
            value = 2;
        }
        saveSetting("modeMusicPlayingLyric", value);
    }

    public void setVideoPlayingMode(LyricMode mode)
    {
        videoPlayingMode = mode;
        int value = 0; //OFF
        if (mode == LyricMode.LINE) {
            value = 1;
        } else if (mode == LyricMode.LYRIC) {
            value = 2;
        }
        saveSetting("modeVideoPlayingLyric", value);
    }

    /**
     * Clearing the pending keys first means later saves carry only keys saved after this load. The
     * fields change only when a record with a values map arrives. A failure leaves them as they
     * were.
     */
    public void loadSettings()
    {
        savedValues.clear();
        AppSettings appSettings = AppSettings.getInstance();
        JSONObject json = JsonHelper.create(appSettings.getAppId(), "appId");
        JsonHelper.put(json, UserSession.getInstance().getUserId(), "userId");
        settingsApi.load(0, 1, null, json, new ListCallback<UserSettings>() {
            @Override
            public void onLoaded(List<UserSettings> items) {
                if (!CollectionUtils.isEmpty(items)) {
                    // Only the first returned record is used.
                    UserSettings settings = items.get(0);
                    if (settings.values != null) {
                        equalizerEnabled = ParamMapHelper.getBoolean(settings.values, "enabledMusicEqualizer");
                        videoLyricEnabled = ParamMapHelper.getBoolean(settings.values, "enabledMusicVideoLyric");
                        int value = ParamMapHelper.getInt(settings.values, "modeMusicPlayingLyric");
                        // Any stored value other than 1 or 2 gives OFF, for example 0 or 3.
                        if (value == 1) {
                            musicPlayingMode = LyricMode.LINE;
                        } else if (value == 2) {
                            musicPlayingMode = LyricMode.LYRIC;
                        } else {
                            musicPlayingMode = LyricMode.OFF;
                        }
                        // The video player's lyric button also saves this mode by its name.
                        Object stored = settings.values.get("modeVideoPlayingLyric");
                        // "LINE" gives 1 and "LYRIC" gives 2. Any other value is read as a number.
                        value = "LINE".equals(stored) ? 1 : "LYRIC".equals(stored) ? 2
                                : ParamMapHelper.getInt(settings.values, "modeVideoPlayingLyric");
                        videoPlayingMode = value == 1 ? LyricMode.LINE : value == 2 ? LyricMode.LYRIC : LyricMode.OFF;
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppLog.error("Load current user settings has error:" + throwable);
            }

        });
    }

    /**
     * Read-modify-write: the current record is fetched, this key and the others saved since the
     * last load are merged into its values, and the whole map is pushed back. Other stored keys
     * are therefore kept.
     */
    public void saveSetting(final String key, final Object value)
    {
        // The key is recorded before the fetch, so a push started by any other pending save also
        // carries it.
        savedValues.put(key, value);
        AppSettings appSettings = AppSettings.getInstance();
        JSONObject json = JsonHelper.create(appSettings.getAppId(), "appId");
        JsonHelper.put(json, UserSession.getInstance().getUserId(), "userId");
        settingsApi.load(0, 1, null, json, new ListCallback<UserSettings>() {
            @Override
            public void onLoaded(List<UserSettings> items) {
                // When no record exists, the id stays null and the map starts empty, so the push
                // sends a null id.
                Map<String, Object> settings = new HashMap<String, Object>();
                String settingsId = null;
                if (!CollectionUtils.isEmpty(items)) {
                    UserSettings temp = items.get(0);
                    settingsId = temp.id;
                    if (temp.values != null) {
                        settings = temp.values;
                    }
                }
                ParamMapHelper.put(settings, key, value);
                // This runs after the put, so a key saved twice before this callback takes its
                // latest value. Saving mode 1 and then mode 2 makes the first callback push 2 as
                // well.
                settings.putAll(savedValues);
                pushSettings(settingsId, settings);
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppLog.error("Load current user settings has error:" + throwable);
            }

        });
    }

    /**
     * Sends the full values map together with the id, app id and user id. The outcome is only
     * logged; the in-memory fields are neither refreshed nor reverted.
     */
    private void pushSettings(String id, Map<String, Object> settings)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        ParamMapHelper.put(params, "id", id);
        ParamMapHelper.put(params, "appId", AppSettings.getInstance().getAppId());
        ParamMapHelper.put(params, "userId", UserSession.getInstance().getUserId());
        ParamMapHelper.put(params, "values", settings);

        settingsApi.update(params, new EntryCallback<UserSettings>() {
            @Override
            public void onSuccess(UserSettings obj) {
                AppLog.info("Update current user settings has successful");
            }

            @Override
            public void onError(Throwable throwable) {
                AppLog.error("Update current user settings has error:" + throwable);
            }

        });
    }
}
