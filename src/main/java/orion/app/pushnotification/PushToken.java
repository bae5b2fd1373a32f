/*
 * Wraps a push token string in a simple mutable holder object.
 */
package orion.app.pushnotification;

public class PushToken {
    public String token;

    public PushToken(String token) {
        this.token = token;
    }
}
