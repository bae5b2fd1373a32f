package ads.mediation;

/**
 * Named event with a value and the source that raised it.
 */
public class PlayerEvent {
    /**
     * Known values for name; the constructor accepts any string.
     */
    public static final String EVENT_OPEN = "open";
    public static final String EVENT_PLAY = "play";
    public static final String EVENT_TOGGLE_BEAT = "toggleBeat";
    public static final String EVENT_CREATE_GCM_TOKEN = "createGCMToken";

    public String name;
    public String value;
    public String source;

    public PlayerEvent(String mName, String mValue, String mSource) {
        name = mName;
        value = mValue;
        source = mSource;
    }
}
