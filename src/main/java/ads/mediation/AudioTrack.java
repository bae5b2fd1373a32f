package ads.mediation;

import orion.lib.musicplayercore.Track;

/**
 * A song in the audio queue, with what the player shows of it and the ids it can be played,
 * counted or reported by.
 */
public class AudioTrack extends Track {
	public String youtubeVideoId;
	public String soundCloudTrackId;
	/**
	 * SoundCloud page of the song; played through SoundcloudResolveTask when there is no stream URL.
	 */
	public String permalink;
	public String coverUrl;
	public String imageUrl;
	/**
	 * Lyrics as plain text or with [mm:ss.xx] line times.
	 */
	public String lyric;
	public int commentCount;
}
