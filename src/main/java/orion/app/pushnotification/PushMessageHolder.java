/*
 * Wraps a push GcmResponse in a simple mutable holder object.
 */
package orion.app.pushnotification;

public class PushMessageHolder {
    public GcmResponse response;

    public PushMessageHolder(GcmResponse response) {
        this.response = response;
    }
}
