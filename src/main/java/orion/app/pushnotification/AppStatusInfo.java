/*
 * Carries one status report as an integer code, one of the ST_ constants numbered 1 to 10, with an
 * integer value and a message; this constructor always leaves the attached GcmResponse null.
 */
package orion.app.pushnotification;

public class AppStatusInfo {
    public static final int ST_SHOULD_UPDATE = 1;
    public static final int ST_REQUIRED_UPDATE = 2;
    public static final int ST_REQUIRED_DOWNLOAD = 3;
    public static final int ST_CLOSE_DOWNLOAD_REQUIRED = 4;
    public static final int ST_USER_ROLE = 5;
    public static final int ST_QUEUE_USERS_COUNT = 6;
    public static final int ST_BETA_USERS_LIMIT = 7;
    public static final int ST_BLOCKED_USER = 8;
    public static final int ST_JOINED = 9;
    public static final int ST_APP_PUSH = 10;

    public final int code;
    public final int value;
    public final String message;
    /**
     * Final and only ever set to null by the constructor here, so readers must expect no response.
     */
    public final GcmResponse response;

    public AppStatusInfo(int code, int value, String message) {
        this.code = code;
        this.value = value;
        this.message = message;
        this.response = null;
    }
}
