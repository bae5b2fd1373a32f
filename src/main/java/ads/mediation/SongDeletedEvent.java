package ads.mediation;

/**
 * A song has been deleted from the device.
 */
public class SongDeletedEvent {
}
