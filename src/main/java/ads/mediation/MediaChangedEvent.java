package ads.mediation;

/**
 * Songs or videos on the device have changed; the device library reloads.
 */
public class MediaChangedEvent {
}
