/*
 * Carries a parsed push to EventBus subscribers.
 */
package orion.app.pushnotification;

public class GcmResponseEvent {
    public final GcmResponse response;

    public GcmResponseEvent(GcmResponse response) {
        this.response = response;
    }
}
