/*
 * Wraps the track list of a category explore reply. SoundcloudService treats a null or empty list
 * as no results.
 */
package orion.lib.services.soundcloud.model;

import java.util.List;

public class TrackExploreResponse {
	public List<SoundCloudTrack> tracks;
}
