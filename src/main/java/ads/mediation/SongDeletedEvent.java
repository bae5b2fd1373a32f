package ads.mediation;

/**
 * A song has been deleted from the device: a change of the MediaStore, so the device lists reload.
 */
public class SongDeletedEvent extends MediaChangedEvent {
}
