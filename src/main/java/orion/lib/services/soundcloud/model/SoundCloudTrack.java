/*
 * One track as deserialized from SoundCloud JSON. duration is in milliseconds, since
 * SoundcloudService divides it by 1000.
 */
package orion.lib.services.soundcloud.model;

public class SoundCloudTrack {
	public String id;
	public String title;
	public String artist;
	public long duration;
	public String artwork_url;
	public long playback_count;
	public long favoritings_count;
	public boolean downloadable;
	
	public String download_url;
	
	public String stream_url;
	
	public String filePath;
	public String mediaUriPath;
}
