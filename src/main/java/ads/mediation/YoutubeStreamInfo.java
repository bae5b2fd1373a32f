package ads.mediation;

/**
 * What one YouTube stream format is: its id (itag), container extension, video height (-1 for
 * an audio-only stream) and size in bytes (0 when unknown).
 */
public class YoutubeStreamInfo {
	public int itag;
	public String extension;
	public int height = -1;
	public boolean audioOnly;
	/**
	 * Set only for video-only streams of the adaptive formats.
	 */
	public boolean adaptive;
	public long size;
	/**
	 * The same value as size.
	 */
	public long fileSize;

	public int getHeight() {
		return height;
	}

	public String getExtension() {
		return extension;
	}
}
