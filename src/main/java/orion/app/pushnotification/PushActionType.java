/*
 * Maps a push action string to one of five int constants, case-insensitively.
 */
package orion.app.pushnotification;

import android.text.TextUtils;

public final class PushActionType {
    public static final int NONE = 0;
    public static final int SHOW = 1;
    public static final int PLAY = 2;
    public static final int POPUP = 3;
    public static final int LINK = 4;

    /**
     * Null, empty and unrecognised actions all give NONE: "play" returns 2, while "Rate" returns
     * 0.
     */
    public static int parseType(String action) {
        final int type;
        if (TextUtils.isEmpty(action)) {
            type = NONE;
        } else {
            if (action.equalsIgnoreCase("Show")) {
                type = SHOW;
            } else if (action.equalsIgnoreCase("Play")) {
                type = PLAY;
            } else if (action.equalsIgnoreCase("Popup")) {
                type = POPUP;
            } else if (action.equalsIgnoreCase("Link")) {
                type = LINK;
            } else {
                type = NONE;
            }
        }

        return type;
    }
}
