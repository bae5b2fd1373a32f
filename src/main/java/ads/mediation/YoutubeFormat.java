package ads.mediation;

/**
 * One stream of a YouTube video: where it is and what it is.
 */
public class YoutubeFormat {
	private final String url;
	private final YoutubeStreamInfo streamInfo;

	public YoutubeFormat(String url, YoutubeStreamInfo streamInfo) {
		this.url = url;
		this.streamInfo = streamInfo;
	}

	public String getUrl() {
		return url;
	}

	public YoutubeStreamInfo getStreamInfo() {
		return streamInfo;
	}

	/**
	 * The same as getStreamInfo.
	 */
	public YoutubeStreamInfo getFormatInfo() {
		return streamInfo;
	}
}
