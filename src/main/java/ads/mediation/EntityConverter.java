package ads.mediation;

import android.text.TextUtils;

import orion.app.entity.DownloadEntity;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.song.model.SongEntry;

/**
 * Converts between the app's entries, the player's tracks and the download records.
 */
public class EntityConverter {

	/**
	 * A song as a track of the audio queue.
	 */
	public static AudioTrack toSongModel(SongEntry song) {
		AudioTrack track = new AudioTrack();
		track.setSongId(song.id);
		track.setTitle(song.title != null ? song.title : song.name);
		track.setArtist(song.artist);
		track.setAlbum(song.albumName);
		track.setLocalPath(song.filePath);
		track.setStreamUrl(song.streamUrl);
		track.youtubeVideoId = song.youtubeId;
		track.soundCloudTrackId = song.soundCloudId;
		track.permalink = song.getPermalink();
		track.coverUrl = song.coverArtUrl;
		track.imageUrl = !TextUtils.isEmpty(song.artworkUrl) ? song.artworkUrl : song.thumbnail;
		track.commentCount = song.commentCount;
		track.lyric = song.lyric;
		return track;
	}

	/**
	 * A track of the audio queue back as a song.
	 */
	public static SongEntry toSongEntry(AudioTrack track) {
		SongEntry song = new SongEntry();
		song.id = track.getSongId();
		song.title = track.getTitle();
		song.artist = track.getArtist();
		song.albumName = track.getAlbum();
		song.filePath = track.getLocalPath();
		song.streamUrl = track.getStreamUrl();
		song.youtubeId = track.youtubeVideoId;
		song.soundCloudId = track.soundCloudTrackId;
		song.coverArtUrl = track.coverUrl;
		song.artworkUrl = track.imageUrl;
		song.commentCount = track.commentCount;
		song.lyric = track.lyric;
		return song;
	}

	/**
	 * The download record of a song; it downloads from the song's resolved download URL, else its
	 * stream URL.
	 */
	public static DownloadEntity toDownloadFromSong(SongEntry song) {
		DownloadEntity entity = new DownloadEntity();
		entity.setCreatedAt(System.currentTimeMillis());
		entity.setSongId(song.id);
		entity.setTitle(song.title);
		entity.setRootObjectType(song.getTypeName());
		entity.setArtistName(song.artist);
		entity.setAlbumTitle(song.albumName);
		entity.setThumbnail(!TextUtils.isEmpty(song.artworkUrl) ? song.artworkUrl : song.coverArtUrl);
		entity.setDuration(song.duration);
		entity.setYoutubeId(song.youtubeId);
		entity.setSoundCloudId(song.soundCloudId);
		entity.setStreamUrl(song.streamUrl);
		entity.setDownloadPath(!TextUtils.isEmpty(song.downloadUrl) ? song.downloadUrl : song.streamUrl);
		entity.setLyric(song.lyric);
		return entity;
	}

	/**
	 * The download record of a video; a video that is not on YouTube downloads from its URL.
	 */
	public static DownloadEntity toDownloadFromVideo(MusicVideoEntry video) {
		DownloadEntity entity = new DownloadEntity();
		entity.setCreatedAt(System.currentTimeMillis());
		entity.setSongId(!TextUtils.isEmpty(video.id) ? video.id : video.youtubeId);
		entity.setTitle(video.title);
		entity.setRootObjectType(video.getTypeName());
		entity.setThumbnail(!TextUtils.isEmpty(video.imageUrl) ? video.imageUrl : video.thumbnailUrl);
		entity.setDuration(video.duration);
		entity.setYoutubeId(video.youtubeId);
		entity.setDownloadPath(video.getVideoUrl());
		entity.setLyric(video.lyric);
		return entity;
	}

	/**
	 * A downloaded song, playing from its file.
	 */
	public static SongEntry toSongFromDownload(DownloadEntity entity) {
		SongEntry song = new SongEntry();
		song.id = entity.getSongId();
		song.title = entity.getTitle();
		song.artist = entity.getArtistName();
		song.albumName = entity.getAlbumTitle();
		song.artworkUrl = entity.getThumbnail();
		song.duration = entity.getDuration() != null ? entity.getDuration() : 0;
		song.filePath = entity.getFilePath();
		song.streamUrl = entity.getStreamUrl();
		song.youtubeId = entity.getYoutubeId();
		song.soundCloudId = entity.getSoundCloudId();
		song.lyric = entity.getLyric();
		return song;
	}

	/**
	 * A downloaded video, playing from its file.
	 */
	public static MusicVideoEntry toVideoFromDownload(DownloadEntity entity) {
		MusicVideoEntry video = new MusicVideoEntry();
		video.id = entity.getSongId();
		video.title = entity.getTitle();
		video.imageUrl = entity.getThumbnail();
		video.duration = entity.getDuration() != null ? entity.getDuration() : 0;
		video.localPath = entity.getFilePath();
		video.youtubeId = entity.getYoutubeId();
		video.lyric = entity.getLyric();
		return video;
	}
}
