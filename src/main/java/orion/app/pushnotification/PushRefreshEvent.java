package orion.app.pushnotification;

public class PushRefreshEvent {
}
